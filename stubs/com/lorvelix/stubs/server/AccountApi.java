// Part of the backend stand-in (see LocalServer): SMS codes and login, devices, users and follows,
// settings, reports and blocks, notices, the censor check, the configuration download and the STS
// credentials.
package com.lorvelix.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

final class AccountApi {
    /** what the censor check refuses (nicknames, group names, comments) */
    static final String[] BLOCKED_WORDS = {"fuck", "shit", "赌博", "色情", "毒品", "代开发票"};
    private static final String[] UPDATABLE = {"nickname", "gender", "avatar", "user_type", "intro", "birthday",
            "province", "city", "group_id", "bg_id"};
    private static final String[] SETTINGS = {"notice_msg", "notice_no_disturb", "notice_no_start_time", "notice_no_end_time",
            "comment_home", "chat_allow", "comment_allow", "notice_chat_allow", "notice_comment_allow", "notice_good_allow"};

    private final Store store;
    private final ImServer im;

    AccountApi(Store store, ImServer im) {
        this.store = store;
        this.im = im;
    }

    static boolean censored(String text) {
        String lower = text == null ? "" : text.toLowerCase();
        for (String w : BLOCKED_WORDS) if (lower.contains(w)) return true;
        return false;
    }

    void register(Map<String, LocalServer.Api> apis) {
        apis.put("api/sms/authcode", this::smsCode);
        apis.put("api/login/login1", this::login);
        apis.put("api/login/onekey", r -> login(r, r.need("token")));
        apis.put("api/login/logout", this::logout);
        apis.put("api/user/devicelist", r -> {
            JsonObject out = new JsonObject();
            out.add("device_list", deviceList(r.me()));
            return out;
        });
        apis.put("api/user/info", this::userInfo);
        apis.put("api/user/infos", r -> {
            r.me();
            JsonObject accounts = new JsonObject();
            for (String uid : r.list("uids")) {
                if (store.accounts.containsKey(uid)) accounts.add(uid, store.userInfo(uid));
            }
            JsonObject out = new JsonObject();
            out.add("accounts", accounts);
            return out;
        });
        apis.put("api/user/update", this::update);
        apis.put("api/user/password", r -> {
            JsonObject login = store.account(r.me());
            String mobile = null;
            for (Map.Entry<String, String> e : store.mobiles.entrySet()) if (e.getValue().equals(r.uid)) mobile = e.getKey();
            checkCode(mobile, r.need("code"));
            if (r.need("password").length() < 6) throw ApiError.rule("the password needs at least 6 characters");
            store.passwords.put(login.get("uid").getAsString(), r.str("password"));
            store.smsCodes.remove(mobile);
            return null;
        });
        apis.put("api/user/setting", r -> {
            JsonObject s = store.settings.get(r.me());
            for (String k : SETTINGS) if (r.has(k)) s.add(k, r.params.get(k));
            return null;
        });
        apis.put("api/user/settinginfo", r -> {
            JsonObject out = new JsonObject();
            out.add("user_setting", store.settings.get(r.me()));
            return out;
        });
        apis.put("api/report/user", r -> {
            JsonObject report = r.params.deepCopy();
            report.addProperty("from_uid", r.me());
            report.addProperty("ctime", Store.now());
            store.reports.add(report);
            return null;
        });
        apis.put("api/block/add", r -> {
            String uid = store.account(r.need("uid")).get("uid").getAsString();
            store.blocks.add(r.me() + ">" + uid);
            store.follows.remove(r.uid + ">" + uid);
            store.follows.remove(uid + ">" + r.uid);
            return null;
        });
        apis.put("api/follow/follow", this::follow);
        apis.put("api/follow/unfollow", r -> {
            String uid = store.account(r.need("fuid")).get("uid").getAsString();
            store.follows.remove(r.me() + ">" + uid);
            return relation(uid, r.uid);
        });
        apis.put("api/follow/fans", r -> followList(r, true));
        apis.put("api/follow/follows", r -> followList(r, false));
        apis.put("api/follow/friends", this::friends);
        apis.put("api/follow/newfollowcount", r -> {
            long since = Long.parseLong(r.str("time", "0"));
            int n = 0;
            for (Map.Entry<String, JsonObject> e : store.follows.entrySet()) {
                if (e.getKey().endsWith(">" + r.me()) && e.getValue().get("ctime_ts").getAsLong() > since) n++;
            }
            JsonObject out = new JsonObject();
            out.addProperty("count", n);
            return out;
        });
        apis.put("api/user/noticeCount", r -> {
            int last = r.i("last_notice_id", 0);
            int n = 0;
            for (JsonObject item : notices(r.me())) {
                if (item.getAsJsonObject("body").get("notice_id").getAsInt() > last) n++;
            }
            // the cursor stays: api/user/notices lists the counted ones from it
            JsonObject out = new JsonObject();
            out.addProperty("last_notice_id", last);
            out.addProperty("total_count", n);
            return out;
        });
        apis.put("api/user/notices", r -> {
            int last = r.i("last_notice_id", 0);
            List<JsonObject> newer = new ArrayList<>();
            for (JsonObject item : notices(r.me())) {
                if (item.getAsJsonObject("body").get("notice_id").getAsInt() > last) newer.add(0, item);
            }
            JsonObject out = new JsonObject();
            out.add("list", Store.array(Store.page(newer, 0, r.i("limit", 20))));
            out.addProperty("total_count", String.valueOf(newer.size()));
            return out;
        });
        apis.put("api/censor/check", r -> {
            JsonObject out = new JsonObject();
            boolean refused = censored(r.str("content"));
            out.addProperty("censor", refused ? 1 : 0);
            if (refused) r.message = "this text can't be used";
            out.addProperty("content", r.str("content"));
            return out;
        });
        apis.put("api/res/download", this::configuration);
        apis.put("api/alists/info", this::sts);
    }

    // ---- login -----------------------------------------------------------------------------------

    private JsonElement smsCode(Req r) {
        String mobile = r.need("mobile");
        if (!mobile.matches("\\d{8,20}")) throw ApiError.rule("invalid phone number");
        String code = String.format("%04d", store.random.nextInt(10000));
        store.smsCodes.put(mobile, code);
        // The code only reaches standard output, for whoever runs this to read; no text message
        // goes to the phone as it would from the real service.
        System.out.println("[stub-server] SMS to " + mobile + ": code " + code);
        return null;
    }

    private void checkCode(String mobile, String code) {
        String issued = mobile == null ? null : store.smsCodes.get(mobile);
        if (issued == null || !issued.equals(code)) throw ApiError.rule("wrong verification code");
    }

    private JsonElement login(Req r) {
        String mobile = r.need("mobile");
        checkCode(mobile, r.need("auth_code"));
        return login(r, mobile);
    }

    private JsonElement login(Req r, String mobile) {
        String deviceId = r.need("device_id");
        int isNew = 0;
        String uid = store.mobiles.get(mobile);
        if (uid == null) {
            uid = store.newAccount(mobile).get("uid").getAsString();
            isNew = 1;
        }
        List<JsonObject> devices = store.devicesOf(uid);
        JsonObject device = null;
        for (Iterator<JsonObject> it = devices.iterator(); it.hasNext(); ) {
            JsonObject d = it.next();
            String id = d.get("device_id").getAsString();
            if (id.equals(r.str("logout_device_id"))) {
                it.remove();
                im.disconnect(uid, d.get("im_token").getAsString());
            } else if (id.equals(deviceId)) {
                device = d;
            }
        }
        JsonObject out = new JsonObject();
        if (device == null && devices.size() >= Store.MAX_DEVICES) {
            // the code stays valid: the device list logs one device out and sends it again
            out.addProperty("code", "40501");
            out.addProperty("message", "logged in on too many devices; log one out first");
            out.add("login_device_list", deviceList(uid));
            return out;
        }
        if (device == null) {
            device = new JsonObject();
            devices.add(device);
        }
        device.addProperty("device_id", deviceId);
        device.addProperty("device_info", r.str("device_info"));
        device.addProperty("login_ip", "127.0.0.1");
        device.addProperty("login_time", Store.now());
        device.addProperty("online_time", Store.now());
        device.addProperty("uid", uid);
        device.addProperty("status", 1);
        device.addProperty("im_token", store.token());
        device.addProperty("server_token", store.token());
        device.addProperty("token_expires", String.valueOf(Store.nowSeconds() + 30L * 24 * 3600));
        store.smsCodes.remove(mobile);
        JsonObject account = store.accountView(uid, uid);
        JsonObject loginInfo = new JsonObject();
        loginInfo.addProperty("auth_code", "");
        loginInfo.addProperty("uid", uid);
        loginInfo.addProperty("login", "1");
        loginInfo.addProperty("mobile", mobile);
        loginInfo.addProperty("pwd", store.passwords.containsKey(uid) ? "1" : "0");
        loginInfo.addProperty("login_ip", "127.0.0.1");
        loginInfo.addProperty("login_time", Store.now());
        loginInfo.addProperty("online_time", Store.now());
        loginInfo.addProperty("suspend", "0");
        loginInfo.addProperty("suspend_expire_date", "");
        out.addProperty("is_new", isNew);
        out.add("device_info", device);
        out.add("account_info", account);
        out.add("login_info", loginInfo);
        out.add("all_reg_steps", store.regSteps(account));
        out.add("login_device_list", deviceList(uid));
        return out;
    }

    /** the devices logged in to an account, without their tokens */
    private JsonArray deviceList(String uid) {
        JsonArray out = new JsonArray();
        for (JsonObject d : store.devicesOf(uid)) {
            JsonObject copy = d.deepCopy();
            copy.remove("im_token");
            copy.remove("server_token");
            out.add(copy);
        }
        return out;
    }

    private JsonElement logout(Req r) {
        String token = r.header("X-App-Apptoken");
        for (Iterator<JsonObject> it = store.devicesOf(r.me()).iterator(); it.hasNext(); ) {
            JsonObject d = it.next();
            if (d.get("server_token").getAsString().equals(token)) {
                it.remove();
                im.disconnect(r.uid, d.get("im_token").getAsString());
            }
        }
        return null;
    }

    // ---- users -----------------------------------------------------------------------------------

    private JsonElement userInfo(Req r) {
        String me = r.me();
        String uid = store.account(r.need("uid")).get("uid").getAsString();
        JsonObject out = new JsonObject();
        JsonObject account = store.accountView(uid, me);
        out.add("account", account);
        out.add("account_info", store.simpleUser(uid, me));
        String gid = account.get("group_id").getAsString();
        if (store.groups.containsKey(gid)) out.add("group_info", store.groupView(gid, me));
        JsonObject follow = store.follows.get(me + ">" + uid);
        if (follow != null) out.add("follow_info", follow);
        return out;
    }

    private JsonElement update(Req r) {
        JsonObject a = store.account(r.me());
        for (String k : UPDATABLE) {
            if (!r.has(k)) continue;
            String v = r.str(k);
            if (k.equals("nickname") && (v.trim().isEmpty() || censored(v))) throw ApiError.rule("this nickname can't be used");
            if (k.equals("gender") && !v.equals("1") && !v.equals("2")) throw ApiError.rule("gender is 1 or 2");
            if (k.equals("group_id") && !v.equals("0") && store.role(v, r.uid) < 1) throw ApiError.rule("not a member of this group");
            a.addProperty(k, v);
            if (k.equals("nickname")) a.addProperty("audit_nickname", v);
            if (k.equals("birthday")) a.addProperty("astro", astro(v));
        }
        JsonObject out = new JsonObject();
        out.add("account_info", store.accountView(r.uid, r.uid));
        return out;
    }

    /** the star sign of a yyyy-MM-dd birthday */
    private static String astro(String birthday) {
        String[] signs = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座"};
        int[] firstDay = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
        try {
            String[] p = birthday.split("-");
            int month = Integer.parseInt(p[1]);
            int day = Integer.parseInt(p[2]);
            return signs[day < firstDay[month - 1] ? month - 1 : month % 12];
        } catch (RuntimeException e) {
            return "";
        }
    }

    private JsonElement follow(Req r) {
        String uid = store.account(r.need("fuid")).get("uid").getAsString();
        if (uid.equals(r.me())) throw ApiError.rule("you can't follow yourself");
        if (store.blocks.contains(uid + ">" + r.uid) || store.blocks.contains(r.uid + ">" + uid)) {
            throw ApiError.rule("you can't follow this user");
        }
        if (!store.follows.containsKey(r.uid + ">" + uid)) {
            JsonObject f = new JsonObject();
            f.addProperty("uid", uid);
            if (r.has("source_type")) {
                f.addProperty("source_type", r.i("source_type", 0));
                f.addProperty("source", r.str("source"));
            }
            f.addProperty("ctime", Store.now());
            f.addProperty("ctime_ts", Store.nowSeconds());
            store.follows.put(r.uid + ">" + uid, f);
            JsonObject data = new JsonObject();
            data.addProperty("from_uid", r.uid);
            JsonObject body = new JsonObject();
            body.addProperty("type", 1);
            body.add("data", data);
            im.pushUser(uid, "system_notice", body);
        }
        return relation(uid, r.uid);
    }

    private JsonObject relation(String uid, String me) {
        JsonObject out = new JsonObject();
        out.addProperty("id", uid);
        out.addProperty("good", 0);
        out.addProperty("relation", store.relation(me, uid));
        return out;
    }

    /** AccountListModel: newest first; fans (who follow me) or follows (whom I follow) */
    private JsonElement followList(Req r, boolean fans) {
        String me = r.me();
        List<JsonObject> items = new ArrayList<>();
        for (Map.Entry<String, JsonObject> e : store.follows.entrySet()) {
            String[] ab = e.getKey().split(">");
            if (!(fans ? ab[1] : ab[0]).equals(me)) continue;
            String other = fans ? ab[0] : ab[1];
            JsonObject follow = e.getValue().deepCopy();
            follow.addProperty("uid", other);
            JsonObject item = new JsonObject();
            item.add("account_info", store.simpleUser(other, me));
            item.add("follow_info", follow);
            items.add(item);
        }
        Collections.reverse(items);
        JsonObject out = new JsonObject();
        out.add("list", Store.array(Store.page(items, r.i("offset", 0), r.i("limit", 20))));
        return out;
    }

    private JsonElement friends(Req r) {
        String me = r.me();
        List<JsonObject> items = new ArrayList<>();
        for (String key : store.follows.keySet()) {
            String[] ab = key.split(">");
            if (!ab[0].equals(me) || !store.follows.containsKey(ab[1] + ">" + me)) continue;
            JsonObject a = store.account(ab[1]);
            JsonObject f = new JsonObject();
            for (String k : new String[]{"uid", "nickname", "gender", "avatar"}) f.add(k, a.get(k));
            f.addProperty("relation", "3");
            items.add(f);
        }
        JsonObject out = new JsonObject();
        out.add("list", Store.array(Store.page(items, r.i("offset", 0), r.i("limit", 20))));
        return out;
    }

    private List<JsonObject> notices(String uid) {
        List<JsonObject> list = store.notices.get(uid);
        return list == null ? new ArrayList<JsonObject>() : list;
    }

    // ---- configuration and credentials -----------------------------------------------------------

    private JsonElement configuration(Req r) {
        JsonObject all = new JsonObject();
        JsonObject avatars = new JsonObject();
        for (String kind : new String[]{"female", "male", "neutral"}) {
            JsonArray urls = new JsonArray();
            for (String key : ObjectStore.DEFAULT_AVATARS) {
                if (key.contains("/" + kind)) urls.add("https://" + ObjectStore.DOMAIN + "/" + key);
            }
            avatars.add(kind, urls);
        }
        all.add("reg_choose_avatar_list", avatars);
        JsonObject room = new JsonObject();
        JsonArray lbs = new JsonArray();
        String[][] options = {{"800m", "800"}, {"3km", "3000"}, {"8km", "8000"}};
        for (String[] o : options) {
            JsonObject opt = new JsonObject();
            opt.addProperty("name", o[0]);
            opt.addProperty("value", Integer.parseInt(o[1]));
            lbs.add(opt);
        }
        room.add("lbs_option", lbs);
        all.add("sys_room_setting", room);
        JsonObject hot = new JsonObject();
        JsonObject types = new JsonObject();
        types.addProperty("text", "分类");
        JsonArray typeList = new JsonArray();
        String[][] tagTypes = {{"兴趣", "音乐", "游戏", "动漫", "电影"}, {"生活", "美食", "旅行", "运动", "宠物"}};
        JsonArray hotTags = new JsonArray();
        for (String[] t : tagTypes) {
            JsonObject type = new JsonObject();
            type.addProperty("type", t[0]);
            JsonArray tags = new JsonArray();
            for (int i = 1; i < t.length; i++) {
                JsonObject tag = new JsonObject();
                tag.addProperty("tag", t[i]);
                tags.add(tag);
                if (i == 1) hotTags.add(tag);
            }
            type.add("tag_list", tags);
            typeList.add(type);
        }
        types.add("list", typeList);
        hot.add("types", types);
        JsonObject nearby = new JsonObject();
        nearby.addProperty("text", "附近");
        nearby.addProperty("is_show", 1);
        hot.add("nearby_group", nearby);
        hot.add("hot_tag_list", hotTags);
        all.add("content_hot_types_tags", hot);
        JsonObject limit = new JsonObject();
        limit.addProperty("day", 1);
        limit.addProperty("total", 10);
        JsonObject limits = new JsonObject();
        for (String k : new String[]{"user_create_group", "user_update_avatar", "user_update_gender", "user_update_nickname"}) {
            limits.add(k, limit);
        }
        all.add("system_item_count_limit", limits);

        JsonObject info = new JsonObject();
        for (String key : r.list("item_keys")) if (all.has(key)) info.add(key, all.get(key));
        JsonObject out = new JsonObject();
        out.addProperty("res_key", r.str("res_key"));
        out.addProperty("item_keys", r.str("item_keys"));
        out.add("res_info", info);
        return out;
    }

    /** temporary credentials for the object store; its PUTs are accepted with the token issued here */
    private JsonElement sts(Req r) {
        r.me();
        String token = store.token() + store.token();
        store.stsTokens.add(token);
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        String expiration = iso.format(new Date(System.currentTimeMillis() + 3600_000L));
        JsonObject sts = new JsonObject();
        sts.addProperty("access_key_id", "STS." + store.token());
        sts.addProperty("access_key_secret", store.token());
        sts.addProperty("security_token", token);
        sts.addProperty("expiration", expiration);
        JsonObject oss = new JsonObject();
        oss.addProperty("endpoint", ObjectStore.ENDPOINT);
        oss.addProperty("bucket", ObjectStore.BUCKET);
        oss.addProperty("download_domain", ObjectStore.DOMAIN);
        JsonObject out = new JsonObject();
        out.add("sts_info", sts);
        out.add("oss_info", oss);
        return out;
    }
}
