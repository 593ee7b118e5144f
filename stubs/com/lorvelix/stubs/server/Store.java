// Part of the backend stand-in (see LocalServer): the one in-memory store behind the REST API,
// the object store and the IM WebSocket, with the views the app's models read. Callers hold its
// lock (synchronized on the store) while they read or change it.
package com.lorvelix.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Store {
    static final String CONFIG_VERSION = "1";
    /** devices one account may be logged in on at once */
    static final int MAX_DEVICES = 3;

    final SecureRandom random = new SecureRandom();
    private int nextUid = 100001;
    private int nextGroup = 200001;
    int nextStory = 300001;
    int nextComment = 400001;
    int nextAlbum = 500001;
    long nextGame = 600001;
    int nextNotice = 1;
    /** nine digits, so that ids also order as strings */
    long nextMessage = 100000001;

    final Map<String, String> smsCodes = new HashMap<>();
    final Map<String, String> mobiles = new HashMap<>();
    final Map<String, JsonObject> accounts = new LinkedHashMap<>();
    final Map<String, String> passwords = new HashMap<>();
    final Map<String, JsonObject> settings = new HashMap<>();
    final Map<String, List<JsonObject>> devices = new HashMap<>();
    /** "a>b" (a follows b) -> FollowInfoModel */
    final Map<String, JsonObject> follows = new LinkedHashMap<>();
    final Set<String> blocks = new HashSet<>();
    final List<JsonObject> reports = new ArrayList<>();

    final Map<String, JsonObject> groups = new LinkedHashMap<>();
    /** group id -> uid -> MemberInfo (role 0 applied, 1 member, 2 manager, 9 creator) */
    final Map<String, Map<String, JsonObject>> members = new HashMap<>();
    /** "uid>group id" */
    final Set<String> subscriptions = new HashSet<>();
    /** group id -> join requests already handled */
    final Map<String, List<JsonObject>> audited = new HashMap<>();

    final Map<String, JsonObject> stories = new LinkedHashMap<>();
    final Map<String, JsonObject> comments = new LinkedHashMap<>();
    final Set<String> goodStories = new HashSet<>();
    final Set<String> goodComments = new HashSet<>();
    final Map<String, Integer> homeCursor = new HashMap<>();
    final Map<String, JsonObject> albums = new LinkedHashMap<>();
    final Set<String> albumLikes = new HashSet<>();
    final Map<String, JsonObject> games = new HashMap<>();
    final Map<String, List<JsonObject>> notices = new HashMap<>();

    final List<JsonObject> singleMessages = new ArrayList<>();
    final Map<String, List<JsonObject>> groupMessages = new HashMap<>();
    final Set<String> stsTokens = new HashSet<>();

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static long nowSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    String token() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }

    // ---- accounts ------------------------------------------------------------------------------

    JsonObject newAccount(String mobile) {
        String uid = String.valueOf(nextUid++);
        JsonObject a = new JsonObject();
        a.addProperty("uid", uid);
        for (String k : new String[]{"nickname", "avatar", "audit_avatar", "audit_nickname", "birthday", "astro",
                "province", "city", "geo_lat", "geo_lng", "intro", "suspend_expire_date", "unlock_time", "user_type"}) {
            a.addProperty(k, "");
        }
        for (String k : new String[]{"gender", "audit_stat", "suspend", "status", "is_certificate", "bg_id", "group_id", "energy", "gold"}) {
            a.addProperty(k, "0");
        }
        a.addProperty("ctime", now());
        accounts.put(uid, a);
        mobiles.put(mobile, uid);
        JsonObject s = new JsonObject();
        for (String k : new String[]{"comment_allow", "comment_home", "notice_chat_allow", "notice_comment_allow", "notice_good_allow", "chat_allow"}) {
            s.addProperty(k, 1);
        }
        s.addProperty("notice_msg", 1);
        s.addProperty("notice_no_disturb", -1);
        s.addProperty("notice_no_start_time", "23:00");
        s.addProperty("notice_no_end_time", "08:00");
        settings.put(uid, s);
        return a;
    }

    /** the uid whose device holds this app token, or null */
    String authenticate(String uid, String token) {
        if (uid == null || token == null) return null;
        for (JsonObject d : devicesOf(uid)) {
            if (token.equals(d.get("server_token").getAsString())) {
                d.addProperty("online_time", now());
                return uid;
            }
        }
        return null;
    }

    /** whether this uid has a device logged in with this IM token */
    boolean imTokenValid(String uid, String imToken) {
        if (uid == null || imToken == null) return false;
        for (JsonObject d : devicesOf(uid)) {
            if (imToken.equals(d.get("im_token").getAsString())) return true;
        }
        return false;
    }

    List<JsonObject> devicesOf(String uid) {
        List<JsonObject> list = devices.get(uid);
        if (list == null) {
            list = new ArrayList<>();
            devices.put(uid, list);
        }
        return list;
    }

    JsonObject account(String uid) {
        JsonObject a = uid == null ? null : accounts.get(uid);
        if (a == null) throw new ApiError(40004, "no such user");
        return a;
    }

    /** "-1" self, "0" none, "1" viewer follows uid, "2" uid follows viewer, "3" both */
    String relation(String viewer, String uid) {
        if (viewer == null) return "0";
        if (viewer.equals(uid)) return "-1";
        boolean out = follows.containsKey(viewer + ">" + uid);
        boolean in = follows.containsKey(uid + ">" + viewer);
        return out && in ? "3" : out ? "1" : in ? "2" : "0";
    }

    int countFollows(String uid, boolean fans) {
        int n = 0;
        for (String k : follows.keySet()) {
            if (fans ? k.endsWith(">" + uid) : k.startsWith(uid + ">")) n++;
        }
        return n;
    }

    /** AccountInfo as the viewer sees it */
    JsonObject accountView(String uid, String viewer) {
        JsonObject a = account(uid).deepCopy();
        a.addProperty("relation", relation(viewer, uid));
        a.addProperty("follow_num", String.valueOf(countFollows(uid, false)));
        a.addProperty("fans_num", String.valueOf(countFollows(uid, true)));
        int storyNum = 0;
        int good = 0;
        for (JsonObject s : stories.values()) {
            if (s.get("uid").getAsString().equals(uid) && "0".equals(s.get("group_id").getAsString())
                    && "0".equals(s.get("union_id").getAsString())) {
                storyNum++;
                good += s.get("good_num").getAsInt();
            }
        }
        a.addProperty("story_num", String.valueOf(storyNum));
        a.addProperty("good_num", String.valueOf(good));
        int groupNum = 0;
        for (Map<String, JsonObject> m : members.values()) {
            JsonObject mi = m.get(uid);
            if (mi != null && mi.get("role").getAsInt() > 0) groupNum++;
        }
        a.addProperty("group_num", String.valueOf(groupNum));
        List<String> steps = new ArrayList<>();
        if (!a.get("nickname").getAsString().isEmpty()) steps.add("nickname");
        if (!a.get("avatar").getAsString().isEmpty()) steps.add("avatar");
        if (!"0".equals(a.get("gender").getAsString())) steps.add("gender");
        if (!a.get("user_type").getAsString().isEmpty()) steps.add("user_type");
        a.addProperty("reg_steps", String.join(",", steps));
        return a;
    }

    /** RegStepInfo: 1 = still to do */
    JsonObject regSteps(JsonObject view) {
        String done = view.get("reg_steps").getAsString();
        JsonObject r = new JsonObject();
        for (String k : new String[]{"avatar", "nickname", "gender", "user_type"}) {
            r.addProperty(k, done.contains(k) ? 0 : 1);
        }
        r.addProperty("user_tags", 0);
        return r;
    }

    static int gender(JsonObject account) {
        try {
            return Integer.parseInt(account.get("gender").getAsString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** UserInfoModel */
    JsonObject userInfo(String uid) {
        JsonObject a = account(uid);
        JsonObject u = new JsonObject();
        u.addProperty("uid", uid);
        u.addProperty("avatar", a.get("avatar").getAsString());
        u.addProperty("nickname", a.get("nickname").getAsString());
        u.addProperty("gender", gender(a));
        u.addProperty("intro", a.get("intro").getAsString());
        return u;
    }

    /** SimpleUserModel */
    JsonObject simpleUser(String uid, String viewer) {
        JsonObject u = userInfo(uid);
        u.remove("intro");
        u.addProperty("relation", relation(viewer, uid));
        return u;
    }

    /** the UGC Account: all strings */
    JsonObject ugcAccount(String uid) {
        JsonObject a = account(uid);
        JsonObject u = new JsonObject();
        for (String k : new String[]{"uid", "avatar", "nickname", "gender"}) u.add(k, a.get(k));
        return u;
    }

    // ---- groups --------------------------------------------------------------------------------

    JsonObject newGroup(String owner) {
        String gid = String.valueOf(nextGroup++);
        JsonObject g = new JsonObject();
        g.addProperty("group_id", gid);
        g.addProperty("uid", owner);
        g.addProperty("group_type", 1);
        g.addProperty("is_public", 1);
        g.addProperty("join_stat", 1);
        g.addProperty("join_distance", -1);
        g.addProperty("channel_status", 0);
        g.addProperty("status", 0);
        g.addProperty("audit_stat", 0);
        g.addProperty("is_vip", 0);
        g.addProperty("tags", "");
        g.addProperty("intro", "");
        g.addProperty("topic", "");
        g.addProperty("recommend_group_id", "0");
        g.addProperty("union_id", "0");
        g.addProperty("game_id", 0);
        g.addProperty("ctime", now());
        groups.put(gid, g);
        members.put(gid, new LinkedHashMap<String, JsonObject>());
        addMember(gid, owner, 9, 0);
        return g;
    }

    JsonObject group(String gid) {
        JsonObject g = gid == null ? null : groups.get(gid);
        if (g == null) throw new ApiError(40404, "the group does not exist");
        return g;
    }

    JsonObject addMember(String gid, String uid, int role, int method) {
        JsonObject m = new JsonObject();
        m.addProperty("uid", uid);
        m.addProperty("group_id", gid);
        m.addProperty("role", role);
        m.addProperty("ctime", now());
        m.addProperty("join_method", method);
        members.get(gid).put(uid, m);
        return m;
    }

    /** -1 guest, 0 applied, 1 member, 2 manager, 9 creator */
    int role(String gid, String uid) {
        Map<String, JsonObject> m = members.get(gid);
        JsonObject mi = m == null || uid == null ? null : m.get(uid);
        return mi == null ? -1 : mi.get("role").getAsInt();
    }

    List<String> memberUids(String gid, int minRole) {
        List<String> out = new ArrayList<>();
        Map<String, JsonObject> m = members.get(gid);
        if (m == null) return out;
        for (JsonObject mi : m.values()) {
            if (mi.get("role").getAsInt() >= minRole) out.add(mi.get("uid").getAsString());
        }
        return out;
    }

    /** GroupInfoModel as the viewer sees it */
    JsonObject groupView(String gid, String viewer) {
        JsonObject g = group(gid).deepCopy();
        g.addProperty("role", String.valueOf(role(gid, viewer)));
        g.addProperty("members_num", memberUids(gid, 1).size());
        int applied = members.get(gid).size() - memberUids(gid, 1).size();
        g.addProperty("apply_num", applied);
        return g;
    }

    JsonArray groupViews(List<String> gids, String viewer) {
        JsonArray out = new JsonArray();
        for (String gid : gids) out.add(groupView(gid, viewer));
        return out;
    }

    /** metres between two points (haversine) */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371000;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }

    // ---- notices -------------------------------------------------------------------------------

    /** a notice for uid: type 0 comment, 1 like; extra fields are merged into the body */
    void notice(String uid, String from, int type, String message, JsonObject extra) {
        if (uid.equals(from)) return;
        JsonObject body = extra == null ? new JsonObject() : extra;
        body.addProperty("notice_id", nextNotice++);
        body.addProperty("type", type);
        body.addProperty("uid", from);
        body.addProperty("message", message);
        body.addProperty("content", message);
        body.addProperty("ctime", nowSeconds());
        body.addProperty("is_private", 0);
        body.addProperty("yours", 1);
        JsonObject user = accountView(from, uid);
        user.addProperty("anti_spam", "0_0_0");
        body.add("user_info", user);
        JsonObject item = new JsonObject();
        item.addProperty("action", "notification");
        item.addProperty("type", "user");
        item.addProperty("request_id", "notice_" + body.get("notice_id").getAsInt());
        item.add("body", body);
        List<JsonObject> list = notices.get(uid);
        if (list == null) {
            list = new ArrayList<>();
            notices.put(uid, list);
        }
        list.add(item);
    }

    static JsonArray array(Iterable<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) a.add(e);
        return a;
    }

    /** items [start, start + limit) */
    static <T> List<T> page(List<T> list, int start, int limit) {
        if (start < 0) start = 0;
        if (limit <= 0) limit = 20;
        return new ArrayList<>(list.subList(Math.min(start, list.size()), Math.min(start + limit, list.size())));
    }
}
