// Part of the backend stand-in (see LocalServer): stories (posts) and their comments and likes,
// albums and room games, and search over users, groups and tags.
package com.lorvelix.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class ContentApi {
    /** album categories: type_id, parent_type_id, name (parents have parent "0") */
    private static final String[][] ALBUM_TYPES = {
            {"1", "0", "互动游戏"}, {"11", "1", "你画我猜"}, {"12", "1", "看图猜词"},
            {"2", "0", "趣味测试"}, {"21", "2", "性格测试"}, {"22", "2", "默契测试"},
            {"3", "0", "图集"}, {"31", "3", "风景"}, {"32", "3", "萌宠"}};

    private final Store store;
    private final ImServer im;

    ContentApi(Store store, ImServer im) {
        this.store = store;
        this.im = im;
    }

    void register(Map<String, LocalServer.Api> apis) {
        apis.put("api/story/add", this::addStory);
        apis.put("api/story/info", this::storyInfo);
        apis.put("api/story/related", this::related);
        apis.put("api/story/delete", this::deleteStories);
        apis.put("api/story/good", this::likeStory);
        apis.put("api/user/story", r -> {
            String uid = store.account(r.need("uid")).get("uid").getAsString();
            JsonObject out = storyList(r, stories(null, uid, r.str("last_story_id")), "list", false);
            out.add("account", store.ugcAccount(uid));
            return out;
        });
        apis.put("api/home/story", r -> {
            List<JsonObject> all = stories(null, null, "");
            int start = r.i("refresh", 1) == 1 ? 0 : store.homeCursor.containsKey(r.me()) ? store.homeCursor.get(r.uid) : 0;
            List<JsonObject> page = Store.page(all, start, r.i("limit", 20));
            store.homeCursor.put(r.uid, start + page.size());
            return storyList(r, page, "list", true);
        });
        apis.put("api/story/follow", r -> {
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject s : stories(null, null, r.str("last_story_id"))) {
                if (store.follows.containsKey(r.me() + ">" + s.get("uid").getAsString())) found.add(s);
            }
            return storyList(r, found, "list", false);
        });
        apis.put("api/story/goodlist", r -> {
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject s : store.stories.values()) {
                if (store.goodStories.contains(r.me() + ":" + s.get("story_id").getAsString())) found.add(0, s);
            }
            return storyList(r, Store.page(found, r.i("start", 0), r.i("limit", 20)), "story_list", false);
        });
        apis.put("api/group/story", r -> {
            JsonObject g = store.group(r.need("group_id"));
            String gid = g.get("group_id").getAsString();
            if (g.get("is_public").getAsInt() == 0 && store.role(gid, r.me()) < 1) throw ApiError.rule("this group is private");
            return storyList(r, stories(gid, null, r.str("last_story_id")), "list", false);
        });
        apis.put("api/comment/list", this::commentList);
        apis.put("api/comment/add", this::addComment);
        apis.put("api/comment/delete", this::deleteComment);
        apis.put("api/comment/good", r -> {
            JsonObject c = comment(r.need("comment_id"));
            like(store.goodComments, r.me() + ":" + c.get("comment_id").getAsString(), c, r.i("good", 1) == 1);
            return null;
        });
        apis.put("api/user/recordids", this::records);

        apis.put("api/album/hotype", r -> {
            r.me();
            JsonObject out = new JsonObject();
            out.add("list", albumTypes("0"));
            return out;
        });
        apis.put("api/album/list", this::albumList);
        apis.put("api/album/guess", this::albumList);
        apis.put("api/album/recommend", r -> {
            List<JsonObject> found = publicAlbums("", "");
            sortByLikes(found);
            return albumList(r.me(), Store.page(found, 0, 20));
        });
        apis.put("api/album/mylist", this::myAlbums);
        apis.put("api/album/add", r -> saveAlbum(r, null));
        apis.put("api/album/update", r -> saveAlbum(r, ownAlbum(r)));
        apis.put("api/album/info", this::albumInfo);
        apis.put("api/album/like", r -> {
            like(store.albumLikes, r.me() + ":" + album(r.need("album_id")).get("album_id").getAsString(), null, true);
            return null;
        });
        apis.put("api/album/unlike", r -> {
            store.albumLikes.remove(r.me() + ":" + r.need("album_id"));
            return null;
        });
        apis.put("api/album/public", r -> {
            ownAlbum(r).addProperty("is_public", r.str("is_public").equals("1") ? "1" : "0");
            return null;
        });
        apis.put("api/album/delete", r -> {
            store.albums.remove(ownAlbum(r).get("album_id").getAsString());
            return null;
        });
        apis.put("api/album/group", this::albumGroups);
        apis.put("api/game/add", r -> saveGame(r, null));
        apis.put("api/game/update", r -> {
            JsonObject game = store.games.get(r.need("game_id"));
            if (game == null) throw ApiError.rule("no such game");
            return saveGame(r, game);
        });

        apis.put("api/search/group", r -> search(r, true, false, false));
        apis.put("api/search/user", r -> search(r, false, true, false));
        apis.put("api/search/tag", r -> search(r, false, false, true));
        apis.put("api/search/all", r -> search(r, true, true, true));
        apis.put("api/union/mylist", r -> {
            r.me();
            JsonObject out = new JsonObject();
            out.add("union_list", new JsonArray());
            return out;
        });
    }

    // ---- stories ---------------------------------------------------------------------------------

    private JsonElement addStory(Req r) {
        String me = r.me();
        JsonObject sendTo = r.obj("send_to");
        List<String> groups = new ArrayList<>();
        if (sendTo.has("group_ids")) for (JsonElement e : sendTo.getAsJsonArray("group_ids")) groups.add(e.getAsString());
        boolean toUser = sendTo.has("to_user") && sendTo.get("to_user").getAsInt() == 1;
        if (!toUser && groups.isEmpty()) throw ApiError.rule("choose where to post");
        for (String gid : groups) {
            store.group(gid);
            if (store.role(gid, me) < 1) throw ApiError.rule("you can only post to your groups");
        }
        JsonArray res = r.arr("res");
        if (res.size() == 0) throw ApiError.rule("the post is empty");
        for (JsonElement e : res) {
            JsonObject item = e.getAsJsonObject();
            if (item.has("content") && AccountApi.censored(item.get("content").getAsString())) throw ApiError.rule("the post contains words that can't be used");
        }
        int from = store.nextStory;
        JsonObject ids = new JsonObject();
        if (toUser) {
            JsonObject user = new JsonObject();
            user.add(me, storyId(newStory(r, me, "0", from)));
            ids.add("user", user);
        }
        JsonObject group = new JsonObject();
        for (String gid : groups) group.add(gid, storyId(newStory(r, me, gid, from)));
        if (!groups.isEmpty()) ids.add("group", group);
        JsonObject out = new JsonObject();
        out.add("story_ids", ids);
        return out;
    }

    private static JsonObject storyId(JsonObject story) {
        JsonObject o = new JsonObject();
        o.add("story_id", story.get("story_id"));
        return o;
    }

    /** one copy of a post on the user's timeline (group "0") or in a group */
    private JsonObject newStory(Req r, String me, String gid, int from) {
        JsonObject s = new JsonObject();
        String id = String.valueOf(store.nextStory++);
        s.addProperty("story_id", id);
        s.addProperty("uid", me);
        s.addProperty("from_uid", Integer.parseInt(me));
        s.addProperty("from_story_id", from);
        s.addProperty("group_id", gid);
        s.addProperty("union_id", "0");
        s.addProperty("story_type", r.str("story_type", "1"));
        s.addProperty("tags", r.str("tags"));
        s.addProperty("poi", r.str("poi"));
        s.addProperty("geo_location", r.str("poi"));
        s.addProperty("city", r.header("X-App-City") == null ? "" : r.header("X-App-City"));
        s.addProperty("at_uids", "");
        s.addProperty("audit_stat", "0");
        s.addProperty("comment_num", 0);
        s.addProperty("good_num", 0);
        s.addProperty("view_num", "0");
        s.addProperty("ctime", Store.now());
        s.add("res", r.arr("res"));
        s.add("digest", r.obj("digest"));
        JsonObject sendTo = r.obj("send_to");
        if (!sendTo.has("union_ids")) sendTo.add("union_ids", new JsonArray());
        s.add("send_to", sendTo);
        store.stories.put(id, s);
        return s;
    }

    /** stories newest first: of a group (gid) or a user's timeline (uid, or everyone's), before a cursor */
    private List<JsonObject> stories(String gid, String uid, String before) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject s : store.stories.values()) {
            boolean place = gid != null ? s.get("group_id").getAsString().equals(gid) : s.get("group_id").getAsString().equals("0");
            if (place && (uid == null || s.get("uid").getAsString().equals(uid))
                    && (before.isEmpty() || before.equals("0") || Integer.parseInt(s.get("story_id").getAsString()) < Integer.parseInt(before))) {
                out.add(0, s);
            }
        }
        return out;
    }

    /** StoryListModel: the page under listKey and the authors keyed by uid */
    private JsonObject storyList(Req r, List<JsonObject> stories, String listKey, boolean paged) {
        List<JsonObject> page = paged ? stories : Store.page(stories, 0, r.i("limit", 20));
        JsonObject accounts = new JsonObject();
        for (JsonObject s : page) accounts.add(s.get("uid").getAsString(), store.ugcAccount(s.get("uid").getAsString()));
        JsonObject out = new JsonObject();
        out.add(listKey, Store.array(page));
        out.add("accounts", accounts);
        return out;
    }

    private JsonObject story(String id) {
        JsonObject s = id == null ? null : store.stories.get(id);
        if (s == null) throw ApiError.rule("this post has been deleted");
        return s;
    }

    private JsonElement storyInfo(Req r) {
        String me = r.me();
        JsonObject s = story(r.need("story_id"));
        String gid = s.get("group_id").getAsString();
        if (!gid.equals("0") && store.groups.containsKey(gid) && store.group(gid).get("is_public").getAsInt() == 0
                && store.role(gid, me) < 1) {
            throw ApiError.rule("this group is private");
        }
        s.addProperty("view_num", String.valueOf(Integer.parseInt(s.get("view_num").getAsString()) + 1));
        String author = s.get("uid").getAsString();
        JsonObject accounts = new JsonObject();
        accounts.add(author, store.ugcAccount(author));
        JsonArray top = new JsonArray();
        for (JsonObject c : comments(s.get("story_id").getAsString(), 0, 0)) {
            JsonObject copy = withSubComments(c);
            top.add(copy);
            accounts.add(c.get("uid").getAsString(), store.ugcAccount(c.get("uid").getAsString()));
            for (JsonElement sub : copy.getAsJsonArray("sub_comment_list")) {
                String uid = sub.getAsJsonObject().get("uid").getAsString();
                accounts.add(uid, store.ugcAccount(uid));
            }
        }
        JsonObject out = new JsonObject();
        out.add("story_info", s);
        out.add("accounts", accounts);
        out.add("comment_list", top);
        JsonObject setting = new JsonObject();
        setting.addProperty("comment_can", 1);
        setting.addProperty("comment_open", 1);
        out.add("comment_setting", setting);
        JsonObject groupInfos = new JsonObject();
        for (JsonElement e : s.getAsJsonObject("send_to").getAsJsonArray("group_ids")) {
            if (store.groups.containsKey(e.getAsString())) groupInfos.add(e.getAsString(), store.groupView(e.getAsString(), me));
        }
        out.add("group_infos", groupInfos);
        out.add("union_infos", new JsonObject());
        JsonObject account = store.ugcAccount(author);
        account.addProperty("relation", Integer.parseInt(store.relation(me, author)));
        out.add("story_account", account);
        if (!gid.equals("0") && store.role(gid, me) >= 0) {
            JsonObject m = store.members.get(gid).get(me).deepCopy();
            m.addProperty("apply_expires", "");
            m.addProperty("online_time", Store.now());
            out.add("user_group_info", m);
        }
        return out;
    }

    /** every copy of the same post */
    private JsonElement related(Req r) {
        r.me();
        JsonObject s = story(r.need("story_id"));
        JsonArray list = new JsonArray();
        for (JsonObject copy : copies(s)) {
            JsonObject item = new JsonObject();
            String gid = copy.get("group_id").getAsString();
            String uid = copy.get("uid").getAsString();
            boolean group = !gid.equals("0") && store.groups.containsKey(gid);
            item.addProperty("type", group ? "group" : "user");
            item.addProperty("avatar", (group ? store.group(gid) : store.account(uid)).get("avatar").getAsString());
            item.addProperty("name", group ? store.group(gid).get("name").getAsString() : store.account(uid).get("nickname").getAsString());
            item.addProperty("group_id", gid);
            item.addProperty("union_id", "0");
            item.addProperty("uid", uid);
            item.add("story_id", copy.get("story_id"));
            list.add(item);
        }
        JsonObject out = new JsonObject();
        out.add("list", list);
        return out;
    }

    private List<JsonObject> copies(JsonObject s) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : store.stories.values()) {
            if (c.get("from_uid").getAsInt() == s.get("from_uid").getAsInt() && c.get("from_story_id").getAsInt() == s.get("from_story_id").getAsInt()) {
                out.add(c);
            }
        }
        return out;
    }

    /** delete_ids: user_<uid>_<storyId>, group_<groupId>_<storyId>, union_<unionId>_<storyId> */
    private JsonElement deleteStories(Req r) {
        String me = r.me();
        for (String id : r.list("delete_ids")) {
            String[] p = id.split("_");
            JsonObject s = story(p[p.length - 1]);
            String gid = s.get("group_id").getAsString();
            boolean mine = s.get("uid").getAsString().equals(me);
            if (!mine && (gid.equals("0") || store.role(gid, me) < 2)) throw ApiError.rule("you can't delete this post");
            store.stories.remove(s.get("story_id").getAsString());
            for (JsonObject c : new ArrayList<>(store.comments.values())) {
                if (c.get("story_id").getAsString().equals(s.get("story_id").getAsString())) store.comments.remove(c.get("comment_id").getAsString());
            }
        }
        return null;
    }

    private JsonElement likeStory(Req r) {
        String me = r.me();
        JsonObject s = story(r.need("story_id"));
        boolean good = r.i("good", 1) == 1;
        if (like(store.goodStories, me + ":" + s.get("story_id").getAsString(), s, good) && good) {
            store.notice(s.get("uid").getAsString(), me, 1, "liked your post", storyNotice(s));
        }
        return null;
    }

    /** sets or clears a like; true when it changed */
    private static boolean like(Set<String> likes, String key, JsonObject counted, boolean good) {
        boolean changed = good ? likes.add(key) : likes.remove(key);
        if (changed && counted != null) counted.addProperty("good_num", counted.get("good_num").getAsInt() + (good ? 1 : -1));
        return changed;
    }

    private JsonObject storyNotice(JsonObject s) {
        JsonObject extra = new JsonObject();
        JsonObject info = new JsonObject();
        info.add("story_id", s.get("story_id"));
        info.add("story_type", s.get("story_type"));
        info.add("digest", s.get("digest"));
        extra.add("story_info", info);
        return extra;
    }

    // ---- comments --------------------------------------------------------------------------------

    /** comments of a story under a parent (0: top level) after a comment id, oldest first */
    private List<JsonObject> comments(String storyId, int parent, int after) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : store.comments.values()) {
            if (c.get("story_id").getAsString().equals(storyId) && c.get("parent_comment_id").getAsInt() == parent
                    && c.get("comment_id").getAsInt() > after) {
                out.add(c);
            }
        }
        return out;
    }

    /** a top-level comment's replies, newest first, older than a reply id (0: from the newest) */
    private List<JsonObject> replies(JsonObject c, int before) {
        List<JsonObject> subs = comments(c.get("story_id").getAsString(), c.get("comment_id").getAsInt(), 0);
        Collections.reverse(subs);
        subs.removeIf(sub -> before != 0 && sub.get("comment_id").getAsInt() >= before);
        return subs;
    }

    /** a top-level comment with its two latest replies */
    private JsonObject withSubComments(JsonObject c) {
        JsonObject copy = c.deepCopy();
        List<JsonObject> subs = replies(c, 0);
        List<JsonObject> latest = subs.subList(0, Math.min(2, subs.size()));
        List<String> ids = new ArrayList<>();
        for (JsonObject sub : latest) ids.add(sub.get("comment_id").getAsString());
        copy.add("sub_comment_list", Store.array(latest));
        copy.addProperty("latest_comment_ids", String.join(",", ids));
        return copy;
    }

    private JsonObject comment(String id) {
        JsonObject c = id == null ? null : store.comments.get(id);
        if (c == null) throw ApiError.rule("this comment has been deleted");
        return c;
    }

    private JsonElement commentList(Req r) {
        r.me();
        JsonObject parent = comment(r.need("parent_comment_id"));
        List<JsonObject> subs = Store.page(replies(parent, r.i("last_comment_id", 0)), 0, r.i("limit", 20));
        JsonObject accounts = new JsonObject();
        for (JsonObject c : subs) accounts.add(c.get("uid").getAsString(), store.ugcAccount(c.get("uid").getAsString()));
        JsonObject out = new JsonObject();
        out.add("list", Store.array(subs));
        out.add("accounts", accounts);
        return out;
    }

    private JsonElement addComment(Req r) {
        String me = r.me();
        JsonObject s = story(r.need("story_id"));
        String content = r.need("content").trim();
        if (AccountApi.censored(content)) throw ApiError.rule("the comment contains words that can't be used");
        String author = s.get("uid").getAsString();
        if (store.blocks.contains(author + ">" + me)) throw ApiError.rule("you can't comment on this post");
        int parentId = r.i("parent_comment_id", 0);
        JsonObject parent = parentId == 0 ? null : comment(String.valueOf(parentId));
        String replyUid = r.str("reply_uid", "0");
        JsonObject c = new JsonObject();
        String id = String.valueOf(store.nextComment++);
        c.addProperty("comment_id", Integer.parseInt(id));
        c.addProperty("story_id", Integer.parseInt(s.get("story_id").getAsString()));
        c.addProperty("story_uid", Integer.parseInt(author));
        c.addProperty("parent_comment_id", parentId);
        c.addProperty("reply_uid", replyUid.equals("0") ? "" : replyUid);
        c.addProperty("uid", me);
        c.addProperty("content", content);
        c.addProperty("ctime", Store.now());
        c.addProperty("audit_stat", 0);
        c.addProperty("comment_num", 0);
        c.addProperty("good_num", 0);
        c.addProperty("latest_comment_ids", "");
        c.add("sub_comment_list", new JsonArray());
        store.comments.put(id, c);
        s.addProperty("comment_num", s.get("comment_num").getAsInt() + 1);
        if (parent != null) parent.addProperty("comment_num", parent.get("comment_num").getAsInt() + 1);
        JsonObject extra = storyNotice(s);
        extra.add("comment_info", c);
        if (parent != null) extra.add("parent_comment_info", parent);
        store.notice(author, me, 0, content, extra);
        String replied = !replyUid.equals("0") && !replyUid.isEmpty() ? replyUid : parent != null ? parent.get("uid").getAsString() : author;
        if (!replied.equals(author) && store.accounts.containsKey(replied)) store.notice(replied, me, 0, content, extra.deepCopy());
        JsonObject out = new JsonObject();
        out.add("comment_info", c);
        return out;
    }

    private JsonElement deleteComment(Req r) {
        String me = r.me();
        JsonObject c = comment(r.need("comment_id"));
        JsonObject s = story(c.get("story_id").getAsString());
        if (!c.get("uid").getAsString().equals(me) && !s.get("uid").getAsString().equals(me)) throw ApiError.rule("you can't delete this comment");
        List<JsonObject> gone = comments(s.get("story_id").getAsString(), c.get("comment_id").getAsInt(), 0);
        gone.add(c);
        for (JsonObject x : gone) store.comments.remove(x.get("comment_id").getAsString());
        s.addProperty("comment_num", Math.max(0, s.get("comment_num").getAsInt() - gone.size()));
        int parent = c.get("parent_comment_id").getAsInt();
        if (parent != 0 && store.comments.containsKey(String.valueOf(parent))) {
            JsonObject p = store.comments.get(String.valueOf(parent));
            p.addProperty("comment_num", Math.max(0, p.get("comment_num").getAsInt() - 1));
        }
        return null;
    }

    /** what the caller liked and commented on */
    private JsonElement records(Req r) {
        String me = r.me();
        JsonArray goodStories = new JsonArray();
        JsonArray goodComments = new JsonArray();
        for (String k : store.goodStories) if (k.startsWith(me + ":")) goodStories.add(k.substring(me.length() + 1));
        for (String k : store.goodComments) if (k.startsWith(me + ":")) goodComments.add(k.substring(me.length() + 1));
        Set<String> commentedStories = new LinkedHashSet<>();
        Set<String> commentedComments = new LinkedHashSet<>();
        for (JsonObject c : store.comments.values()) {
            if (!c.get("uid").getAsString().equals(me)) continue;
            commentedStories.add(c.get("story_id").getAsString());
            if (c.get("parent_comment_id").getAsInt() != 0) commentedComments.add(c.get("parent_comment_id").getAsString());
        }
        JsonObject record = new JsonObject();
        record.add("good_story_ids", goodStories);
        record.add("good_comment_ids", goodComments);
        record.add("comment_story_ids", strings(commentedStories));
        record.add("comment_comment_ids", strings(commentedComments));
        JsonObject out = new JsonObject();
        out.add("user_record", record);
        return out;
    }

    private static JsonArray strings(Iterable<String> items) {
        JsonArray a = new JsonArray();
        for (String s : items) a.add(s);
        return a;
    }

    // ---- albums and games ------------------------------------------------------------------------

    private JsonArray albumTypes(String parent) {
        JsonArray out = new JsonArray();
        int order = 0;
        for (String[] t : ALBUM_TYPES) {
            if (!t[1].equals(parent)) continue;
            JsonObject type = new JsonObject();
            type.addProperty("type_id", t[0]);
            type.addProperty("parent_type_id", t[1]);
            type.addProperty("module_id", "1");
            type.addProperty("name", t[2]);
            type.addProperty("icon", "");
            type.addProperty("item_count", String.valueOf(publicAlbums(parent.equals("0") ? t[0] : parent, parent.equals("0") ? "" : t[0]).size()));
            type.addProperty("show_order", String.valueOf(order++));
            type.addProperty("status", "1");
            type.addProperty("group_num", albumGroupIds(t[0]).size());
            type.addProperty("ctime", "");
            out.add(type);
        }
        return out;
    }

    /** the parent of a sub-type id, "" when the id is no sub-type */
    private static String parentOf(String typeId) {
        for (String[] t : ALBUM_TYPES) if (t[0].equals(typeId) && !t[1].equals("0")) return t[1];
        return "";
    }

    private List<JsonObject> publicAlbums(String parentTypeId, String typeId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : store.albums.values()) {
            String type = a.get("type_id").getAsString();
            if (a.get("is_public").getAsString().equals("1") && (parentTypeId.isEmpty() || parentOf(type).equals(parentTypeId))
                    && (typeId.isEmpty() || type.equals(typeId))) {
                out.add(0, a);
            }
        }
        return out;
    }

    private int likes(JsonObject album) {
        int n = 0;
        for (String k : store.albumLikes) if (k.endsWith(":" + album.get("album_id").getAsString())) n++;
        return n;
    }

    private void sortByLikes(List<JsonObject> albums) {
        Collections.sort(albums, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return likes(b) - likes(a);
            }
        });
    }

    /** AlbumInfoModel as the viewer sees it (without the stored detail) */
    private JsonObject albumView(JsonObject a, String me) {
        JsonObject v = a.deepCopy();
        v.remove("detail");
        v.remove("type_id");
        String id = a.get("album_id").getAsString();
        v.addProperty("is_owner", a.get("uid").getAsString().equals(me) ? "1" : "0");
        v.addProperty("is_like", store.albumLikes.contains(me + ":" + id) ? "1" : "0");
        v.addProperty("total_like_count", String.valueOf(likes(a)));
        boolean used = false;
        for (JsonObject g : store.games.values()) used |= g.get("album_id").getAsString().equals(id);
        v.addProperty("is_use", used ? "1" : "0");
        v.add("user_info", store.userInfo(a.get("uid").getAsString()));
        return v;
    }

    /** AlbumListModel: list, albums by id, owners by uid */
    private JsonObject albumList(String me, List<JsonObject> albums) {
        JsonArray list = new JsonArray();
        JsonObject byId = new JsonObject();
        JsonObject accounts = new JsonObject();
        for (JsonObject a : albums) {
            JsonObject v = albumView(a, me);
            list.add(v);
            byId.add(a.get("album_id").getAsString(), v);
            accounts.add(a.get("uid").getAsString(), store.userInfo(a.get("uid").getAsString()));
        }
        JsonObject out = new JsonObject();
        out.add("list", list);
        out.add("albums", byId);
        out.add("accounts", accounts);
        return out;
    }

    private JsonElement albumList(Req r) {
        String parent = r.str("parent_type_id");
        List<JsonObject> found = publicAlbums(parent, r.str("type_id"));
        if (r.i("is_hot", 0) == 1) sortByLikes(found);
        JsonObject out = albumList(r.me(), Store.page(found, r.i("offset", 0), r.i("limit", 20)));
        out.add("type_list", parent.isEmpty() ? new JsonArray() : albumTypes(parent));
        return out;
    }

    /** my albums first, then the ones I like */
    private JsonElement myAlbums(Req r) {
        String me = r.me();
        List<JsonObject> mine = new ArrayList<>();
        List<JsonObject> liked = new ArrayList<>();
        for (JsonObject a : store.albums.values()) {
            if (a.get("uid").getAsString().equals(me)) mine.add(0, a);
            else if (store.albumLikes.contains(me + ":" + a.get("album_id").getAsString())) liked.add(0, a);
        }
        mine.addAll(liked);
        return albumList(me, mine);
    }

    private JsonObject album(String id) {
        JsonObject a = id == null ? null : store.albums.get(id);
        if (a == null) throw ApiError.rule("this album has been deleted");
        return a;
    }

    private JsonObject ownAlbum(Req r) {
        JsonObject a = album(r.need("album_id"));
        if (!a.get("uid").getAsString().equals(r.me())) throw ApiError.rule("this is not your album");
        return a;
    }

    private JsonElement saveAlbum(Req r, JsonObject a) {
        String me = r.me();
        String name = r.need("name").trim();
        if (AccountApi.censored(name)) throw ApiError.rule("this album name can't be used");
        JsonObject detail = r.obj("detail");
        if (!detail.has("photo_list") || detail.getAsJsonArray("photo_list").size() == 0) throw ApiError.rule("the album is empty");
        if (a == null) {
            a = new JsonObject();
            String id = String.valueOf(store.nextAlbum++);
            a.addProperty("album_id", id);
            a.addProperty("uid", me);
            a.addProperty("is_public", "0");
            a.addProperty("by_team", "0");
            a.addProperty("add_score", "0");
            a.addProperty("ctime", Store.now());
            a.addProperty("title_type", 0);
            a.addProperty("user_grade", "");
            a.addProperty("total_grade", 0);
            a.addProperty("total_grade_count", 0);
            a.addProperty("audit_stat", 1); // the name passed the censor check
            a.addProperty("audit_name", "");
            store.albums.put(id, a);
        }
        a.addProperty("name", name);
        a.addProperty("thumbnail", r.str("thumbnail"));
        String type = detail.has("album_type") ? detail.get("album_type").getAsString() : "";
        a.addProperty("type_id", parentOf(type).isEmpty() ? "" : type);
        detail.add("album_id", a.get("album_id"));
        detail.addProperty("album_name", name);
        a.add("detail", detail);
        JsonObject out = new JsonObject();
        out.add("album_info", albumView(a, me));
        return out;
    }

    private JsonElement albumInfo(Req r) {
        String me = r.me();
        JsonObject a = album(r.need("album_id"));
        if (a.get("is_public").getAsString().equals("0") && !a.get("uid").getAsString().equals(me)) throw ApiError.rule("this album is private");
        JsonObject detail = new JsonObject();
        detail.add("detail", a.get("detail"));
        JsonObject out = new JsonObject();
        out.add("album_info", albumView(a, me));
        out.add("album_detail", detail);
        return out;
    }

    /** groups whose current game comes from an album of this type (or a sub-type of it) */
    private List<String> albumGroupIds(String typeId) {
        List<String> out = new ArrayList<>();
        for (JsonObject g : store.games.values()) {
            String gid = g.get("group_id").getAsString();
            JsonObject album = store.albums.get(g.get("album_id").getAsString());
            String type = album == null ? g.get("album_type").getAsString() : album.get("type_id").getAsString();
            boolean current = store.groups.containsKey(gid) && g.get("game_id").getAsLong() == store.group(gid).get("game_id").getAsLong();
            if (current && (type.equals(typeId) || parentOf(type).equals(typeId)) && !out.contains(gid)) out.add(gid);
        }
        return out;
    }

    private JsonElement albumGroups(Req r) {
        r.me();
        JsonObject out = new JsonObject();
        out.add("list", store.groupViews(albumGroupIds(r.need("type_id")), r.uid));
        return out;
    }

    private JsonElement saveGame(Req r, JsonObject game) {
        String me = r.me();
        JsonObject g = store.group(r.need("group_id"));
        String gid = g.get("group_id").getAsString();
        if (store.role(gid, me) < 1) throw ApiError.rule("only members can set the room's board");
        JsonArray photos = r.arr("photo_list");
        if (photos.size() == 0) throw ApiError.rule("the board is empty");
        if (game == null) {
            game = new JsonObject();
            game.addProperty("game_id", store.nextGame++);
            game.addProperty("album_type", r.str("album_type"));
            game.addProperty("album_name", r.str("album_name"));
            game.add("creater_info", r.has("creater_info") ? r.obj("creater_info") : store.userInfo(me));
            store.games.put(game.get("game_id").getAsString(), game);
        }
        game.addProperty("album_id", r.str("album_id", game.has("album_id") ? game.get("album_id").getAsString() : ""));
        game.addProperty("group_id", Long.parseLong(gid));
        game.add("photo_list", photos);
        g.addProperty("game_id", game.get("game_id").getAsLong());
        im.setGame(gid, game.get("game_id").getAsLong());
        JsonObject out = new JsonObject();
        out.add("game_config", game);
        return out;
    }

    // ---- search ----------------------------------------------------------------------------------

    private JsonElement search(Req r, boolean groups, boolean users, boolean tags) {
        String me = r.me();
        String name = r.str("name").trim().toLowerCase();
        int start = r.i("start", 0);
        int limit = r.i("limit", 20);
        JsonObject out = new JsonObject();
        if (groups) {
            List<String> found = new ArrayList<>();
            for (JsonObject g : store.groups.values()) {
                if (!name.isEmpty() && (g.get("name").getAsString().toLowerCase().contains(name) || g.get("group_id").getAsString().equals(name))) {
                    found.add(g.get("group_id").getAsString());
                }
            }
            out.add("group_list", store.groupViews(Store.page(found, start, limit), me));
        }
        if (users) {
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject a : store.accounts.values()) {
                String uid = a.get("uid").getAsString();
                if (!name.isEmpty() && (a.get("nickname").getAsString().toLowerCase().contains(name) || uid.equals(name))) {
                    found.add(store.accountView(uid, me));
                }
            }
            out.add("user_list", Store.array(Store.page(found, start, limit)));
        }
        if (tags) {
            Set<String> found = new LinkedHashSet<>();
            List<String> sources = new ArrayList<>();
            for (JsonObject s : store.stories.values()) sources.add(s.get("tags").getAsString());
            for (JsonObject g : store.groups.values()) sources.add(g.get("tags").getAsString());
            for (String list : sources) {
                for (String t : list.split(",")) {
                    if (!t.trim().isEmpty() && t.trim().toLowerCase().contains(name)) found.add(t.trim());
                }
            }
            out.add("tag_list", strings(Store.page(new ArrayList<>(found), start, limit)));
            out.add("union_list", new JsonArray());
        }
        return out;
    }
}
