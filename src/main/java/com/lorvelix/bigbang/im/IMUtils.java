/*
 * Static helpers for the message lists and message models of chat sessions. They find a session's
 * peer or group id, format local times, order message ids, search lists for messages, build local
 * ids and request ids, and create system tip messages. A "valid" message is one whose status is
 * MSG_STATUS_SUCCESS and whose sender is not ID_SENDER_SYSTEM. The tip messages built here have
 * that system sender, so the valid-message searches pass over them. The session-id helpers read
 * the current uid from SimpleIMManager, so they need that uid to be set first.
 */
package com.lorvelix.bigbang.im;

import android.text.TextUtils;

import com.lorvelix.bigbang.im.database.model.SimpleMsgModel;
import com.lorvelix.utils.CollectionUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class IMUtils {
    /**
     * @param msg SimpleMsgModel
     * @return 得到该消息所属sessionId
     */
    public static String getSessionIdFromMessage(SimpleMsgModel msg) {
        // A null message gives an empty string, not null.
        if(null == msg) {
            return "";
        }

        // In a single chat the session is keyed by the other party. With my uid "7", a message 7→9
        // gives "9", and so does 9→7. In group and other sessions, toId is the session.
        if(msg.getSessionType() == IMConstants.TYPE_SESSION_SINGLE) {
            if(TextUtils.equals(msg.getSenderId(), SimpleIMManager.getInst().getMyUid())) {
                return msg.getToId();
            } else {
                return msg.getSenderId();
            }
        } else {
            return  msg.getToId();
        }
    }

    /**
     * @param fromId 消息来源
     * @param toId 消息去处
     * @return 求出该聊天的会话对象id
     */
    public static String getSessionId(String fromId, String toId) {
        if(TextUtils.equals(fromId, SimpleIMManager.getInst().getMyUid())) {
            return toId;
        } else if(TextUtils.equals(toId, SimpleIMManager.getInst().getMyUid())) {
            return fromId;
        }
        return "";
    }

    //获取当地时间
    public static String getLocalFormatDate() {
        // A new SimpleDateFormat is made on each call because instances are not thread-safe. The
        // time uses the default time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return dateFormat.format(new Date());
    }

    public static String getLocalFormatDate(long time) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return dateFormat.format(new Date(time));
    }

    /**
     * Server message ids are numbers, ordered as numbers ("9" before "10"); ids that are not
     * numbers compare as text.
     */
    public static int compareMsgId(String a, String b) {
        try {
            // Numeric ids: "9" vs "10" gives Long.compare(9, 10) < 0. Local ids such as "-42"
            // parse as negative numbers, so they sort before server ids. If either side isn't a
            // number, both are compared as text.
            return Long.compare(Long.parseLong(a), Long.parseLong(b));
        } catch (NumberFormatException e) {
            return a.compareTo(b);
        }
    }

    //找到列表里有效的消息，有效指非服务器发的，消息状态为success，即对方可收到的消息
    public static String findFirstValidMsgId(List<SimpleMsgModel> msgList) {
        if (CollectionUtils.isEmpty(msgList)) {
            // An empty or null list gives "0", while findLastValidMsgId gives null. Callers must
            // handle each sentinel.
            return "0";
        }

        for(SimpleMsgModel msg : msgList) {
            if(msg.getStatus() == IMConstants.MSG_STATUS_SUCCESS
                    && !TextUtils.equals(msg.getSenderId(), IMConstants.ID_SENDER_SYSTEM)) {
                return msg.getId();
            }
        }
        return "0";
    }

    //找到列表里有效的消息，有效指非服务器发的，消息状态为success，即对方可收到的消息
    public static String findLastValidMsgId(List<SimpleMsgModel> msgList) {
        if (CollectionUtils.isEmpty(msgList)) {
            return null;
        }

        // Walks from the tail, so it returns the valid message latest in list order.
        for(int i = msgList.size()-1 ; i >= 0; i--) {
            SimpleMsgModel msg = msgList.get(i);
            if(msg.getStatus() == IMConstants.MSG_STATUS_SUCCESS
                    && !TextUtils.equals(msg.getSenderId(), IMConstants.ID_SENDER_SYSTEM)) {
                return msg.getId();
            }
        }
        return null;
    }

    /**
     * @param pos 从pos位置开始向前遍历，否则返回null
     * @return 返回pos位置前的最后一个有效消息
     */
    public static SimpleMsgModel getLastValidMsg(List<SimpleMsgModel> msgList, int pos) {
        if (CollectionUtils.isEmpty(msgList)) {
            return null;
        }

        // An out-of-range pos returns null. The scan starts at pos itself, so the message at pos
        // is returned if it is valid.
        if(pos >= msgList.size() || pos < 0) {
            return null;
        }

        SimpleMsgModel msg = null;
        for(int i = pos ; i >= 0; i--) {
            msg = msgList.get(i);
            if(!TextUtils.equals(msg.getSenderId(), IMConstants.ID_SENDER_SYSTEM)
                    && msg.getStatus() == IMConstants.MSG_STATUS_SUCCESS) {
                return msg;
            }
        }
        return null;
    }


    public static SimpleMsgModel getPreMsgByPos(List<SimpleMsgModel> msgList, int pos) {
        if (null == msgList) {
            return null;
        }

        // pos 0 has no predecessor. pos equal to size is allowed: with 3 items, pos 3 returns
        // index 2, the current last item.
        if(pos <= 0 || pos > msgList.size()) {
            return null;
        }
        return msgList.get(pos - 1);
    }

    public static int findMsgByRequestId(List<SimpleMsgModel> msgList, SimpleMsgModel msg) {
        if (CollectionUtils.isEmpty(msgList)) {
            return -1;
        }
        int pos = -1;
        // msg must not be null. The tail-first scan returns the highest index whose requestId
        // matches, or -1.
        for (int i = msgList.size() - 1; i >= 0; i--) {
            SimpleMsgModel tmpMsg = msgList.get(i);
            if (TextUtils.equals(tmpMsg.getRequestId(), msg.getRequestId())) {
                pos = i;
                break;
            }

        }
        return pos;
    }

    public static int findMsgPosById(List<SimpleMsgModel> msgList, String msgId) {
        if (CollectionUtils.isEmpty(msgList)) {
            return -1;
        }
        int pos = -1;
        for (int i = msgList.size() - 1; i >= 0; i--) {
            SimpleMsgModel tmpMsg = msgList.get(i);
            // TextUtils.equals treats two nulls as equal, so a null msgId matches the first
            // message with a null id, counting from the tail.
            if (TextUtils.equals(tmpMsg.getId(), msgId)) {
                pos = i;
                break;
            }
        }
        return pos;
    }

    public static SimpleMsgModel findMsgById(List<SimpleMsgModel> msgList, String msgId) {
        if (CollectionUtils.isEmpty(msgList)) {
            return null;
        }

        for (int i = msgList.size() - 1; i >= 0; i--) {
            SimpleMsgModel tmpMsg = msgList.get(i);
            if (TextUtils.equals(tmpMsg.getId(), msgId)) {
                return msgList.get(i);
            }
        }
        return null;
    }

    //本地消息id为"-"加上requestId
    public static String getLocalMessageId(long requestId) {
        // Request id 42 becomes "-42". compareMsgId parses it as -42, below any positive server
        // id.
        return "-" + requestId;
    }

    public static String getRequestId(String fromUid, String deviceId, long timeStamp) {
        // For example, device "d1", uid "7" and timestamp 100 give "d1a7_100".
        return deviceId + "a" + fromUid + "_" + timeStamp;
    }

    public static SimpleMsgModel generateTipMsg(String action, String toId, int msgType, int sessionType, String content) {
        SimpleMsgModel msgModel = new SimpleMsgModel();
        msgModel.setAction(action);
        msgModel.setToId(toId);
        // The system sender makes the valid-message helpers skip this tip.
        msgModel.setSenderId(IMConstants.ID_SENDER_SYSTEM);
        msgModel.setType(msgType);
        msgModel.setContent(content);
        msgModel.setSessionType(sessionType);

        // The tip is marked success although it is never sent. Only its sender keeps it out of the
        // valid-message searches.
        msgModel.setStatus(IMConstants.MSG_STATUS_SUCCESS);
        long currentTimeMillis = System.currentTimeMillis();
        String time = IMUtils.getLocalFormatDate(currentTimeMillis);
        msgModel.setTime(time);
        // Both times come from one clock read, so they agree. 1234567 ms gives a time stamp of
        // 1234 seconds.
        msgModel.setTimeStamp(currentTimeMillis / 1000L);
        return msgModel;
    }
}
