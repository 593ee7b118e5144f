// Part of the backend stand-in (see LocalServer): groups (create, lists, info, join, audit, members,
// roles, kick, quit, settings, dismiss, tags, nearby by distance, subscriptions) and the IM-side
// HTTP calls (room info, online users, message history).
package com.lorvelix.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class GroupApi {
    /** groups one user may own */
    static final int MAX_OWNED_GROUPS = 3;
    /** how far api/group/nearby looks, in metres */
    static final double NEARBY_RADIUS = 50_000;

    private final Store store;
    private final ImServer im;

    GroupApi(Store store, ImServer im) {
        this.store = store;
        this.im = im;
    }

    void register(Map<String, LocalServer.Api> apis) {
        apis.put("api/check/addgroup", r -> {
            checkCanCreate(r.me());
            return null;
        });
        apis.put("api/group/add", this::create);
        apis.put("api/group/info", this::info);
        apis.put("api/group/join", this::join);
        apis.put("api/group/auditmembers", this::auditMembers);
        apis.put("api/group/audit", this::audit);
        apis.put("api/group/members", this::members);
        apis.put("api/group/memberuids", r -> {
            r.me();
            String gid = store.group(r.need("group_id")).get("group_id").getAsString();
            JsonObject uids = new JsonObject();
            for (String uid : store.memberUids(gid, 1)) uids.addProperty(uid, String.valueOf(store.role(gid, uid)));
            JsonObject out = new JsonObject();
            out.add("uids", uids);
            return out;
        });
        apis.put("api/group/users", r -> {
            r.me();
            JsonObject out = new JsonObject();
            out.add("list", strings(im.onlineUids(store.group(r.need("group_id")).get("group_id").getAsString())));
            return out;
        });
        apis.put("api/group/manager", this::manager);
        apis.put("api/group/kick", this::kick);
        apis.put("api/group/quit", this::quit);
        apis.put("api/group/change", this::change);
        apis.put("api/group/update", this::update);
        apis.put("api/group/dismiss", this::dismiss);
        apis.put("api/group/discovery", this::discovery);
        apis.put("api/group/nearby", this::nearby);
        apis.put("api/group/mylist", r -> mine(r.me(), null));
        apis.put("api/tags/group", r -> {
            String tag = r.need("tag");
            List<String> found = new ArrayList<>();
            for (JsonObject g : store.groups.values()) {
                for (String t : g.get("tags").getAsString().split(",")) {
                    if (t.trim().equals(tag)) found.add(g.get("group_id").getAsString());
                }
            }
            return groupList(r, Store.page(found, r.i("start", 0), r.i("limit", 10)));
        });
        apis.put("api/group/subscribe", r -> {
            store.subscriptions.add(r.me() + ">" + store.group(r.need("group_id")).get("group_id").getAsString());
            return null;
        });
        apis.put("api/group/unsubscribe", r -> {
            store.subscriptions.remove(r.me() + ">" + r.need("group_id"));
            return null;
        });
        apis.put("api/group/subscribelist", r -> {
            List<String> gids = new ArrayList<>();
            for (String s : store.subscriptions) {
                String[] ab = s.split(">");
                if (ab[0].equals(r.me()) && store.groups.containsKey(ab[1])) gids.add(ab[1]);
            }
            return mine(r.uid, Store.page(gids, r.i("start", 0), r.i("limit", 10)));
        });
        apis.put("api/group/messages2", r -> {
            r.me();
            List<JsonObject> list = store.groupMessages.get(store.group(r.need("group_id")).get("group_id").getAsString());
            List<JsonObject> newest = new ArrayList<>(list == null ? new ArrayList<JsonObject>() : list);
            Collections.reverse(newest);
            JsonObject out = new JsonObject();
            out.add("list", Store.array(Store.page(newest, 0, 50)));
            return out;
        });
        apis.put("api/message/list", this::messageList);
        apis.put("api/message/users", this::messageUsers);
    }

    // ---- create and read -------------------------------------------------------------------------

    private void checkCanCreate(String me) {
        if (store.account(me).get("nickname").getAsString().isEmpty()) {
            throw new ApiError(40199, "complete your profile before creating a group", 100);
        }
        int owned = 0;
        for (JsonObject g : store.groups.values()) if (g.get("uid").getAsString().equals(me)) owned++;
        if (owned >= MAX_OWNED_GROUPS) throw new ApiError(40199, "you can create at most " + MAX_OWNED_GROUPS + " groups", 100);
    }

    private JsonElement create(Req r) {
        String me = r.me();
        checkCanCreate(me);
        String name = r.need("name").trim();
        if (AccountApi.censored(name)) throw ApiError.rule("this group name can't be used");
        for (JsonObject g : store.groups.values()) {
            if (g.get("name").getAsString().equals(name)) throw ApiError.rule("a group with this name already exists");
        }
        int type = r.i("group_type", 1);
        if (type == 2 && (!r.has("group_lat") || !r.has("group_lng"))) throw ApiError.rule("a location group needs its location");
        if (!r.str("act").equals("create")) return null;
        JsonObject g = store.newGroup(me);
        g.addProperty("name", name);
        g.addProperty("audit_stat", 1); // the name passed the censor check
        g.addProperty("avatar", r.str("avatar"));
        g.addProperty("group_type", type);
        for (String k : new String[]{"location", "poi", "city", "province"}) g.addProperty(k, r.str(k));
        g.addProperty("group_lat", r.d("group_lat"));
        g.addProperty("group_lng", r.d("group_lng"));
        if (type == 2) g.addProperty("join_distance", r.i("join_distance", -1));
        JsonObject out = new JsonObject();
        out.add("group_info", store.groupView(g.get("group_id").getAsString(), me));
        return out;
    }

    /** GroupModel on the API host, GroupIMModel on the IM hosts: both in one reply */
    private JsonElement info(Req r) {
        String me = r.me();
        String gid = store.group(r.need("group_id")).get("group_id").getAsString();
        JsonObject g = store.groupView(gid, me);
        JsonObject out = new JsonObject();
        out.add("group_info", g);
        JsonObject owner = new JsonObject();
        JsonObject o = store.account(g.get("uid").getAsString());
        for (String k : new String[]{"uid", "nickname", "avatar"}) owner.add(k, o.get(k));
        out.add("owner_info", owner);
        JsonObject member = store.members.get(gid).get(me);
        if (member != null) out.add("member_info", member);
        String rec = g.get("recommend_group_id").getAsString();
        if (store.groups.containsKey(rec)) out.add("recommend_group_info", store.groupView(rec, me));
        out.add("info", im.liveInfo(gid));
        List<JsonObject> messages = store.groupMessages.get(gid);
        List<JsonObject> last = messages == null ? new ArrayList<JsonObject>() : messages.subList(Math.max(0, messages.size() - 10), messages.size());
        out.add("messages", Store.array(last));
        out.addProperty("statusType", g.get("status").getAsInt() < 0 ? "suspend" : "normal");
        return out;
    }

    private JsonElement members(Req r) {
        String me = r.me();
        String gid = store.group(r.need("group_id")).get("group_id").getAsString();
        List<JsonObject> list = new ArrayList<>();
        for (String uid : store.memberUids(gid, r.i("need_audit", 0) == 1 ? 0 : 1)) {
            JsonObject a = store.account(uid);
            JsonObject m = new JsonObject();
            m.addProperty("uid", uid);
            m.addProperty("nickname", a.get("nickname").getAsString());
            m.addProperty("avatar", a.get("avatar").getAsString());
            m.addProperty("role", String.valueOf(store.role(gid, uid)));
            m.addProperty("geo", a.get("city").getAsString());
            m.addProperty("online_time", lastOnline(uid));
            list.add(m);
        }
        // creator, managers, then members, each in joining order
        Collections.sort(list, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return b.get("role").getAsInt() - a.get("role").getAsInt();
            }
        });
        JsonObject out = new JsonObject();
        out.add("list", Store.array(Store.page(list, r.i("start", 0), r.i("limit", 20))));
        out.add("group", store.groupView(gid, me));
        return out;
    }

    private String lastOnline(String uid) {
        String last = "";
        for (JsonObject d : store.devicesOf(uid)) {
            String t = d.get("online_time").getAsString();
            if (t.compareTo(last) > 0) last = t;
        }
        return last;
    }

    // ---- membership ------------------------------------------------------------------------------

    private JsonElement join(Req r) {
        String me = r.me();
        JsonObject g = store.group(r.need("group_id"));
        String gid = g.get("group_id").getAsString();
        int role = store.role(gid, me);
        if (role < 0) {
            int distance = g.get("join_distance").getAsInt();
            if (g.get("group_type").getAsInt() == 2 && distance > 0) {
                double[] pos = r.position();
                if (pos == null) throw new ApiError(40399, "turn on location to join this group");
                if (Store.distance(pos[0], pos[1], g.get("group_lat").getAsDouble(), g.get("group_lng").getAsDouble()) > distance) {
                    throw new ApiError(40399, "you are too far away to join this group");
                }
            }
            boolean verify = g.get("join_stat").getAsInt() == 0;
            store.addMember(gid, me, verify ? 0 : 1, 1);
            if (verify) {
                // tell the owner and managers: type 3 = a request to join
                JsonObject body = new JsonObject();
                body.addProperty("type", 3);
                body.addProperty("uid", me);
                body.addProperty("message", store.account(me).get("nickname").getAsString() + " asks to join " + g.get("name").getAsString());
                body.addProperty("ctime", Store.nowSeconds());
                body.add("group_info", store.groupView(gid, null));
                for (String uid : store.memberUids(gid, 2)) im.pushUser(uid, "notification", body);
            } else {
                roleChanged(gid, me);
            }
        }
        JsonObject out = store.groupView(gid, me);
        out.add("member", store.members.get(gid).get(me));
        return out;
    }

    /** the caller's role in the group, which must be at least min */
    private int need(String gid, String me, int min) {
        int role = store.role(gid, me);
        if (role < min) {
            throw ApiError.rule(min >= 9 ? "only the owner can do this" : min >= 2 ? "only the owner or a manager can do this" : "not a member of this group");
        }
        return role;
    }

    private JsonElement auditMembers(Req r) {
        String gid = store.group(r.need("group_id")).get("group_id").getAsString();
        need(gid, r.me(), 2);
        List<JsonObject> pending = new ArrayList<>();
        for (JsonObject m : store.members.get(gid).values()) {
            if (m.get("role").getAsInt() == 0) pending.add(auditMember(m));
        }
        List<JsonObject> handled = store.audited.get(gid);
        JsonObject out = new JsonObject();
        out.add("audit_list", Store.array(pending));
        out.add("other_list", Store.array(handled == null ? new ArrayList<JsonObject>() : handled));
        return out;
    }

    private JsonObject auditMember(JsonObject m) {
        String uid = m.get("uid").getAsString();
        JsonObject a = store.account(uid);
        JsonObject am = new JsonObject();
        am.addProperty("uid", uid);
        am.addProperty("nickname", a.get("nickname").getAsString());
        am.addProperty("avatar", a.get("avatar").getAsString());
        am.add("role", m.get("role"));
        am.addProperty("geo", a.get("city").getAsString());
        am.add("ctime", m.get("ctime"));
        am.add("join_method", m.get("join_method"));
        am.addProperty("anti_spam", "0_0_0");
        return am;
    }

    private JsonElement audit(Req r) {
        String gid = store.group(r.need("group_id")).get("group_id").getAsString();
        need(gid, r.me(), 2);
        boolean approve = r.i("audit", 0) == 1;
        List<JsonObject> handled = store.audited.get(gid);
        if (handled == null) {
            handled = new ArrayList<>();
            store.audited.put(gid, handled);
        }
        for (String uid : r.list("uids")) {
            JsonObject m = store.members.get(gid).get(uid);
            if (m == null || m.get("role").getAsInt() != 0) throw ApiError.rule("this request has already been handled");
            if (approve) {
                m.addProperty("role", 1);
                roleChanged(gid, uid);
            } else {
                store.members.get(gid).remove(uid);
            }
            JsonObject record = auditMember(m);
            record.addProperty("role", approve ? 1 : -1);
            handled.add(0, record);
        }
        return null;
    }

    private JsonElement manager(Req r) {
        String gid = store.group(r.need("group_id")).get("group_id").getAsString();
        need(gid, r.me(), 9);
        String uid = r.need("uid");
        int role = r.i("role", 1);
        if (role != 1 && role != 2) throw ApiError.rule("role is 1 or 2");
        int current = store.role(gid, uid);
        if (current != 1 && current != 2) throw ApiError.rule("not a member of this group");
        store.members.get(gid).get(uid).addProperty("role", role);
        roleChanged(gid, uid);
        return null;
    }

    private JsonElement kick(Req r) {
        String gid = store.group(r.need("group_id")).get("group_id").getAsString();
        int mine = need(gid, r.me(), 2);
        for (String uid : r.list("uids")) {
            if (store.role(gid, uid) >= mine) throw ApiError.rule("no permission");
        }
        for (String uid : r.list("uids")) removeMember(gid, uid);
        return null;
    }

    private JsonElement quit(Req r) {
        String gid = store.group(r.need("group_id")).get("group_id").getAsString();
        int role = need(gid, r.me(), 0);
        if (role == 9) throw ApiError.rule("the owner can't quit; dismiss the group instead");
        removeMember(gid, r.uid);
        JsonObject out = new JsonObject();
        out.addProperty("group_id", gid);
        return out;
    }

    private void removeMember(String gid, String uid) {
        store.members.get(gid).remove(uid);
        JsonObject a = store.accounts.get(uid);
        if (a != null && a.get("group_id").getAsString().equals(gid)) a.addProperty("group_id", "0");
        roleChanged(gid, uid);
        if (store.group(gid).get("is_public").getAsInt() == 0) im.removeFromRoom(gid, uid);
    }

    /** "notice"/group change_role to the room: the user's role now ("-1" none) */
    private void roleChanged(String gid, String uid) {
        JsonObject data = new JsonObject();
        data.addProperty("uid", uid);
        data.addProperty("role", String.valueOf(store.role(gid, uid)));
        im.notice(gid, "change_role", data);
    }

    // ---- settings --------------------------------------------------------------------------------

    private JsonElement change(Req r) {
        JsonObject g = store.group(r.need("group_id"));
        String gid = g.get("group_id").getAsString();
        need(gid, r.me(), 2);
        if (r.has("is_public")) {
            g.addProperty("is_public", r.i("is_public", 1) == 1 ? 1 : 0);
            JsonObject data = new JsonObject();
            data.addProperty("is_public", g.get("is_public").getAsInt());
            im.notice(gid, "change_setting", data);
        }
        if (r.has("channel_status")) {
            int status = r.i("channel_status", 0);
            if (status < -1 || status > 1) throw ApiError.rule("channel_status is -1, 0 or 1");
            g.addProperty("channel_status", status);
        }
        if (r.has("join_stat")) g.addProperty("join_stat", r.i("join_stat", 1) == 0 ? 0 : 1);
        if (r.has("join_distance")) g.addProperty("join_distance", r.i("join_distance", -1));
        im.pushGroupInfo(gid);
        return null;
    }

    private JsonElement update(Req r) {
        JsonObject g = store.group(r.need("group_id"));
        String gid = g.get("group_id").getAsString();
        need(gid, r.me(), 2);
        if (r.has("name")) {
            String name = r.str("name").trim();
            if (name.isEmpty() || AccountApi.censored(name)) throw ApiError.rule("this group name can't be used");
            g.addProperty("name", name);
        }
        if (r.has("intro")) {
            if (AccountApi.censored(r.str("intro"))) throw ApiError.rule("this description can't be used");
            g.addProperty("intro", r.str("intro"));
        }
        if (r.has("tags")) g.addProperty("tags", String.join(",", r.list("tags")));
        if (r.has("avatar")) g.addProperty("avatar", r.str("avatar"));
        if (r.has("recommend_group_id")) {
            String rec = r.str("recommend_group_id");
            if (!rec.equals("0") && !rec.isEmpty()) store.group(rec);
            g.addProperty("recommend_group_id", rec.isEmpty() ? "0" : rec);
        }
        return null;
    }

    private JsonElement dismiss(Req r) {
        String gid = store.group(r.need("group_id")).get("group_id").getAsString();
        need(gid, r.me(), 9);
        for (String uid : new ArrayList<>(store.members.get(gid).keySet())) {
            JsonObject a = store.accounts.get(uid);
            if (a != null && a.get("group_id").getAsString().equals(gid)) a.addProperty("group_id", "0");
            im.removeFromRoom(gid, uid);
        }
        store.groups.remove(gid);
        store.members.remove(gid);
        return null;
    }

    // ---- lists -----------------------------------------------------------------------------------

    /** every group (a private one shows its lock), the newest first */
    private JsonElement discovery(Req r) {
        final String me = r.me();
        List<String> gids = new ArrayList<>(store.groups.keySet());
        Collections.reverse(gids);
        return groupList(r, Store.page(gids, r.i("start", 0), r.i("limit", 20)));
    }

    /** location groups within NEARBY_RADIUS of the caller, the nearest first */
    private JsonElement nearby(Req r) {
        r.me();
        final double[] pos = r.position();
        List<String> gids = new ArrayList<>();
        if (pos != null) {
            for (JsonObject g : store.groups.values()) {
                if (g.get("group_type").getAsInt() == 2 && distance(pos, g) <= NEARBY_RADIUS) gids.add(g.get("group_id").getAsString());
            }
            Collections.sort(gids, new Comparator<String>() {
                @Override
                public int compare(String a, String b) {
                    return Double.compare(distance(pos, store.group(a)), distance(pos, store.group(b)));
                }
            });
        }
        return groupList(r, Store.page(gids, r.i("start", 0), r.i("limit", 10)));
    }

    private static double distance(double[] pos, JsonObject g) {
        return Store.distance(pos[0], pos[1], g.get("group_lat").getAsDouble(), g.get("group_lng").getAsDouble());
    }

    private JsonObject groupList(Req r, List<String> gids) {
        JsonObject out = new JsonObject();
        out.add("group_list", store.groupViews(gids, r.uid));
        return out;
    }

    /** GroupListModel of group_list [{group_id, role}] and groups {id: info}; gids null: my groups */
    private JsonElement mine(String me, List<String> gids) {
        if (gids == null) {
            gids = new ArrayList<>();
            List<String> owned = new ArrayList<>();
            for (String gid : store.groups.keySet()) {
                int role = store.role(gid, me);
                if (role == 9) owned.add(gid);
                else if (role >= 1) gids.add(gid);
            }
            gids.addAll(0, owned);
        }
        JsonArray list = new JsonArray();
        JsonObject groups = new JsonObject();
        for (String gid : gids) {
            JsonObject item = new JsonObject();
            item.addProperty("group_id", gid);
            item.addProperty("role", String.valueOf(store.role(gid, me)));
            list.add(item);
            groups.add(gid, store.groupView(gid, me));
        }
        JsonObject out = new JsonObject();
        out.add("group_list", list);
        out.add("groups", groups);
        return out;
    }

    // ---- single chat history ---------------------------------------------------------------------

    /** messages between the caller and talk_uid older than last_message_id, the newest first */
    private JsonElement messageList(Req r) {
        String me = r.me();
        String peer = r.need("talk_uid");
        String before = r.str("last_message_id", "0");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject m : store.singleMessages) {
            String from = m.get("uid").getAsString();
            String to = m.get("to_uid").getAsString();
            boolean between = from.equals(me) && to.equals(peer) || from.equals(peer) && to.equals(me);
            if (between && (before.equals("0") || before.isEmpty() || m.get("message_id").getAsString().compareTo(before) < 0)) found.add(0, m);
        }
        JsonObject out = new JsonObject();
        out.add("list", Store.array(Store.page(found, 0, r.i("limit", 20))));
        return out;
    }

    /** the signed-in user's single chats: each peer with its unread count and the last message */
    private JsonElement messageUsers(Req r) {
        String me = r.me();
        Map<String, JsonObject> users = new HashMap<>();
        for (JsonObject m : store.singleMessages) {
            String from = m.get("uid").getAsString();
            String to = m.get("to_uid").getAsString();
            if (!from.equals(me) && !to.equals(me)) continue;
            String peer = from.equals(me) ? to : from;
            JsonObject u = users.get(peer);
            if (u == null) {
                u = new JsonObject();
                u.addProperty("fuid", peer);
                u.addProperty("new_message_count", 0);
                users.put(peer, u);
            }
            u.add("last_message", m);
            if (!from.equals(me) && m.get("is_read").getAsInt() == 0) {
                u.addProperty("new_message_count", u.get("new_message_count").getAsInt() + 1);
            }
        }
        JsonObject out = new JsonObject();
        out.add("users", Store.array(new ArrayList<>(users.values())));
        return out;
    }

    private static JsonArray strings(List<String> list) {
        JsonArray a = new JsonArray();
        for (String s : list) a.add(s);
        return a;
    }
}
