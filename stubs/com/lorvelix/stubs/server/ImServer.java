// Part of the backend stand-in (see LocalServer): the IM gateway wss://chat-gateway.example:443.
// The upgrade's X-App-Uid / X-App-Imtoken headers are the login; frames are one JSON envelope
// {action, type, request_id, body} each; every frame with a request_id gets an ack with no type;
// chat messages are stored and pushed to the peer / the room and echoed to the sender; the room
// each connection joined carries its live state (mode, subject, speakers, photo board, video).
package com.lorvelix.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.exceptions.InvalidDataException;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.ServerHandshakeBuilder;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

import javax.net.ssl.SSLContext;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

final class ImServer extends WebSocketServer {

    /** what a connection is: its user and the room it joined */
    private static final class Conn {
        final String uid;
        final String imToken;
        String room;
        /** the peer whose chat is open (join_talk); their messages arrive read */
        String talk;

        Conn(String uid, String imToken) {
            this.uid = uid;
            this.imToken = imToken;
        }
    }

    /** the live state of a room */
    private static final class Room {
        int liveMode;
        String subject = "";
        final List<String> speakers = new ArrayList<>();
        final Set<String> invited = new HashSet<>();
        JsonElement photoList = new JsonArray();
        int photoIdx;
        long gameId;
        JsonObject video = new JsonObject();
        long ctimeTs;
    }

    private static final class ImError extends RuntimeException {
        final int code;
        final int subcode;

        ImError(int code, int subcode, String message) {
            super(message);
            this.code = code;
            this.subcode = subcode;
        }
    }

    private final Store store;
    private final Map<String, Room> rooms = new HashMap<>();
    private final CountDownLatch started = new CountDownLatch(1);

    ImServer(InetSocketAddress address, SSLContext ctx, Store store) {
        super(address);
        this.store = store;
        setReuseAddr(true);
        setWebSocketFactory(new DefaultSSLWebSocketServerFactory(ctx));
    }

    void startAndWait() throws InterruptedException {
        start();
        if (!started.await(10, TimeUnit.SECONDS)) throw new IllegalStateException("the IM server did not start");
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    /** the upgrade is the login: refused unless the headers name a logged-in device */
    @Override
    public ServerHandshakeBuilder onWebsocketHandshakeReceivedAsServer(WebSocket conn, Draft draft, ClientHandshake request)
            throws InvalidDataException {
        boolean ok;
        synchronized (store) {
            ok = store.imTokenValid(request.getFieldValue("X-App-Uid"), request.getFieldValue("X-App-Imtoken"));
        }
        if (!ok) throw new InvalidDataException(CloseFrame.POLICY_VALIDATION, "not logged in");
        return super.onWebsocketHandshakeReceivedAsServer(conn, draft, request);
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        conn.setAttachment(new Conn(handshake.getFieldValue("X-App-Uid"), handshake.getFieldValue("X-App-Imtoken")));
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        synchronized (store) {
            leaveRoom(conn);
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        System.out.println("[stub-server] im: " + ex);
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        JsonObject msg = JsonParser.parseString(text).getAsJsonObject();
        String action = str(msg, "action");
        String type = str(msg, "type");
        String requestId = msg.has("request_id") ? str(msg, "request_id") : null;
        JsonObject body = msg.has("body") && msg.get("body").isJsonObject() ? msg.getAsJsonObject("body") : new JsonObject();
        JsonObject ack = new JsonObject();
        synchronized (store) {
            try {
                handle(conn, action, type, requestId, body, msg.get("body"));
                ack.addProperty("ret", "succ");
                ack.addProperty("code", 0);
                ack.addProperty("message", "ok");
            } catch (ImError e) {
                ack.addProperty("ret", "fail");
                ack.addProperty("code", e.code);
                ack.addProperty("subcode", e.subcode);
                ack.addProperty("message", e.getMessage());
            }
        }
        if (requestId != null) send(conn, "response", null, requestId, ack);
    }

    private void handle(WebSocket conn, String action, String type, String requestId, JsonObject body, JsonElement rawBody) {
        Conn c = conn.getAttachment();
        String me = c.uid;
        if (action.equals("send_message") && type.equals("user")) {
            String to = str(body, "to_uid");
            store.account(to);
            if (store.blocks.contains(to + ">" + me)) throw new ImError(403, 0, "you can't message this user");
            JsonObject m = stored(body, me);
            m.addProperty("to_uid", to);
            boolean seen = false;
            for (WebSocket w : connections(to, null)) seen |= me.equals(((Conn) w.getAttachment()).talk);
            m.addProperty("is_read", seen ? 1 : 0);
            store.singleMessages.add(m);
            if (!to.equals(me)) for (WebSocket w : connections(to, null)) send(w, "send_message", "user", null, m);
            for (WebSocket w : connections(me, null)) send(w, "send_message", "user", requestId, m);
        } else if (action.equals("send_message") && type.equals("group")) {
            String gid = str(body, "group_id");
            if (!gid.equals(c.room)) throw new ImError(403, 0, "join the room first");
            JsonObject m = stored(body, me);
            List<JsonObject> list = store.groupMessages.get(gid);
            if (list == null) {
                list = new ArrayList<>();
                store.groupMessages.put(gid, list);
            }
            list.add(m);
            for (WebSocket w : connections(null, gid)) {
                send(w, "send_message", "group", ((Conn) w.getAttachment()).uid.equals(me) ? requestId : null, m);
            }
        } else if (action.equals("message_read")) {
            String from = str(body, "from_uid");
            String upTo = str(body, "message_id");
            for (JsonObject m : store.singleMessages) {
                if (str(m, "uid").equals(from) && str(m, "to_uid").equals(me) && str(m, "message_id").compareTo(upTo) <= 0) {
                    m.addProperty("is_read", 1);
                }
            }
        } else if (action.equals("join_group")) {
            String gid = str(body, "group_id");
            JsonObject g = store.groups.get(gid);
            if (g == null) throw new ImError(403, -3, "the room has been dismissed");
            if (g.get("status").getAsInt() < 0) throw new ImError(403, -1, "the room is suspended");
            if (g.get("is_public").getAsInt() == 0 && store.role(gid, me) < 1) throw new ImError(403, 0, "the room is private: ask to join");
            if (!gid.equals(c.room)) leaveRoom(conn);
            c.room = gid;
            JsonObject push = new JsonObject();
            push.addProperty("group_id", gid);
            push.addProperty("uid", me);
            push.addProperty("online_count", onlineUids(gid).size());
            if (body.has("from")) push.add("from", body.get("from"));
            toRoom(gid, "join_group", push);
        } else if (action.equals("exit_group")) {
            leaveRoom(conn);
        } else if (action.equals("join_talk") || action.equals("exit_talk") || action.equals("refuse_invite_voice")) {
            if (action.equals("refuse_invite_voice") && c.room != null) room(c.room).invited.remove(me);
            if (!action.equals("refuse_invite_voice")) c.talk = action.equals("join_talk") ? str(body, "talk_uid") : null;
        } else {
            String gid = c.room;
            if (gid == null) throw new ImError(403, 0, "join a room first");
            roomAction(conn, me, gid, action, body, rawBody);
        }
    }

    /** the control messages that act on the room this connection joined */
    private void roomAction(WebSocket conn, String me, String gid, String action, JsonObject body, JsonElement rawBody) {
        Room r = room(gid);
        int myRole = store.role(gid, me);
        boolean manager = myRole >= 2;
        if (action.equals("group_info")) {
            send(conn, "group_info", "group", null, roomInfo(gid));
        } else if (action.equals("join_voice")) {
            int channel = store.group(gid).get("channel_status").getAsInt();
            if (channel < 0) throw new ImError(403, 0, "voice is off in this room");
            if (channel == 1 && !manager && !r.invited.contains(me)) throw new ImError(403, 0, "the mic is by invitation only");
            r.invited.remove(me);
            if (!r.speakers.contains(me)) r.speakers.add(me);
            pushSpeakers(gid);
        } else if (action.equals("exit_voice")) {
            r.speakers.remove(me);
            pushSpeakers(gid);
        } else if (action.equals("invite_voice")) {
            if (!manager) throw new ImError(403, 0, "only the owner or a manager can invite");
            String to = str(body, "to_uid");
            r.invited.add(to);
            for (WebSocket w : connections(to, gid)) send(w, "invite_voice", "group", null, body);
        } else if (action.equals("kickoff_voice")) {
            if (!manager) throw new ImError(403, 0, "only the owner or a manager can do this");
            r.speakers.remove(str(body, "to_uid"));
            toRoom(gid, "kickoff_voice", body);
            pushSpeakers(gid);
        } else if (action.equals("kick_off")) {
            String to = str(body, "to_uid");
            if (!manager || store.role(gid, to) >= myRole) throw new ImError(403, 0, "no permission");
            List<WebSocket> out = connections(to, gid);
            body.addProperty("online_count", onlineUids(gid).size() - (out.isEmpty() ? 0 : 1));
            toRoom(gid, "kick_off", body);
            for (WebSocket w : out) leaveRoom(w);
        } else if (action.equals("message_handle")) {
            String id = str(body, "message_id");
            List<JsonObject> list = store.groupMessages.get(gid);
            JsonObject found = null;
            if (list != null) {
                for (JsonObject m : list) if (str(m, "message_id").equals(id)) found = m;
            }
            if (found == null) throw new ImError(404, 0, "no such message");
            if (!manager && !str(found, "uid").equals(me)) throw new ImError(403, 0, "no permission");
            list.remove(found);
            toRoom(gid, "message_handle", body);
        } else if (action.equals("get_video")) {
            send(conn, "get_video", "group", null, r.video);
        } else if (action.equals("set_live_mode") || action.equals("set_subject") || action.equals("set_photo_list")
                || action.equals("set_photo_idx") || action.equals("set_video")) {
            if (!manager) throw new ImError(403, 0, "only the owner or a manager can do this");
            if (action.equals("set_live_mode")) {
                r.liveMode = body.get("live_mode").getAsInt();
            } else if (action.equals("set_subject")) {
                r.subject = str(body, "subject");
            } else if (action.equals("set_photo_list")) {
                if (r.liveMode != 1) throw new ImError(405, 0, "switch the room to picture mode first");
                r.photoList = body.has("photo_list") ? body.get("photo_list") : new JsonArray();
                r.photoIdx = 0;
                if (body.has("game_id")) r.gameId = body.get("game_id").getAsLong();
            } else if (action.equals("set_photo_idx")) {
                r.photoIdx = body.get("photo_idx").getAsInt();
            } else {
                r.video = body;
            }
            toRoom(gid, action, rawBody == null ? body : rawBody);
        }
        // any other action: acknowledged, nothing to keep
    }

    private JsonObject stored(JsonObject body, String me) {
        JsonObject m = body.deepCopy();
        m.addProperty("message_id", String.valueOf(store.nextMessage++));
        m.addProperty("uid", me);
        m.addProperty("ctime", Store.now());
        m.addProperty("ctime_ts", Store.nowSeconds());
        return m;
    }

    private void leaveRoom(WebSocket conn) {
        Conn c = conn.getAttachment();
        if (c == null || c.room == null) return;
        String gid = c.room;
        c.room = null;
        if (!connections(c.uid, gid).isEmpty()) return;
        Room r = room(gid);
        if (r.speakers.remove(c.uid)) pushSpeakers(gid);
        JsonObject push = new JsonObject();
        push.addProperty("group_id", gid);
        push.addProperty("uid", c.uid);
        push.addProperty("online_count", onlineUids(gid).size());
        toRoom(gid, "exit_group", push);
    }

    private Room room(String gid) {
        Room r = rooms.get(gid);
        if (r == null) {
            r = new Room();
            rooms.put(gid, r);
        }
        return r;
    }

    private void pushSpeakers(String gid) {
        JsonObject body = new JsonObject();
        body.add("speakers", Store.array(strings(room(gid).speakers)));
        toRoom(gid, "online_speakers", body);
    }

    private static List<JsonElement> strings(List<String> list) {
        List<JsonElement> out = new ArrayList<>();
        for (String s : list) out.add(new com.google.gson.JsonPrimitive(s));
        return out;
    }

    // ---- used by the REST side (with the store's lock held) --------------------------------------

    /** GroupInfoBodyModel of a room; ctime_ts grows on every call */
    JsonObject roomInfo(String gid) {
        Room r = room(gid);
        JsonObject g = store.group(gid);
        r.ctimeTs = Math.max(System.currentTimeMillis(), r.ctimeTs + 1);
        JsonObject b = new JsonObject();
        b.addProperty("group_id", gid);
        b.addProperty("ctime_ts", r.ctimeTs);
        b.addProperty("is_public", g.get("is_public").getAsInt());
        b.addProperty("live_mode", r.liveMode);
        b.addProperty("subject", r.subject);
        b.add("speakers", Store.array(strings(r.speakers)));
        b.add("photo_list", r.photoList);
        b.addProperty("photo_idx", r.photoIdx);
        if (r.gameId != 0) b.addProperty("game_id", r.gameId);
        b.add("game_config_ids", new JsonArray());
        b.addProperty("channel_status", g.get("channel_status").getAsInt());
        return b;
    }

    /** the live part of GroupIMModel: subject, mode, online count, users on the mic */
    JsonObject liveInfo(String gid) {
        Room r = room(gid);
        JsonObject info = new JsonObject();
        info.addProperty("subject", r.subject);
        JsonObject game = r.gameId == 0 ? null : store.games.get(String.valueOf(r.gameId));
        info.addProperty("album_type", game == null ? "" : str(game, "album_type"));
        info.addProperty("live_mode", r.liveMode);
        info.addProperty("online_count", onlineUids(gid).size());
        JsonArray voice = new JsonArray();
        for (String uid : r.speakers) voice.add(store.userInfo(uid));
        info.add("voice_userinfos", voice);
        return info;
    }

    /** a room's game board, set by api/game/add and /update */
    void setGame(String gid, long gameId) {
        room(gid).gameId = gameId;
    }

    List<String> onlineUids(String gid) {
        List<String> out = new ArrayList<>();
        for (WebSocket w : connections(null, gid)) {
            String uid = ((Conn) w.getAttachment()).uid;
            if (!out.contains(uid)) out.add(uid);
        }
        return out;
    }

    /** "notice"/group: change_role {uid, role} or change_setting {is_public} */
    void notice(String gid, String type, JsonObject data) {
        JsonObject body = new JsonObject();
        body.addProperty("type", type);
        body.add("data", data);
        toRoom(gid, "notice", body);
    }

    void pushGroupInfo(String gid) {
        toRoom(gid, "group_info", roomInfo(gid));
    }

    /** takes a user out of a room they may no longer stay in */
    void removeFromRoom(String gid, String uid) {
        for (WebSocket w : connections(uid, gid)) leaveRoom(w);
    }

    /** closes the connections of a device that logged out */
    void disconnect(String uid, String imToken) {
        for (WebSocket w : connections(uid, null)) {
            if (imToken.equals(((Conn) w.getAttachment()).imToken)) {
                leaveRoom(w);
                w.close(CloseFrame.NORMAL, "logged out");
            }
        }
    }

    void pushUser(String uid, String action, JsonObject body) {
        for (WebSocket w : connections(uid, null)) send(w, action, "user", null, body);
    }

    private void toRoom(String gid, String action, JsonElement body) {
        for (WebSocket w : connections(null, gid)) send(w, action, "group", null, body);
    }

    /** open connections of a user (uid null: anyone) in a room (gid null: anywhere) */
    private List<WebSocket> connections(String uid, String gid) {
        List<WebSocket> out = new ArrayList<>();
        for (WebSocket w : getConnections()) {
            Conn c = w.getAttachment();
            if (c != null && w.isOpen() && (uid == null || uid.equals(c.uid)) && (gid == null || gid.equals(c.room))) out.add(w);
        }
        return out;
    }

    private static void send(WebSocket w, String action, String type, String requestId, JsonElement body) {
        JsonObject env = new JsonObject();
        env.addProperty("action", action);
        if (type != null) env.addProperty("type", type);
        if (requestId != null) env.addProperty("request_id", requestId);
        env.add("body", body);
        w.send(env.toString());
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }
}
