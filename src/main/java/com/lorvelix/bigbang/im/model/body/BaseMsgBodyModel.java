/*
 * Holds the common body of a chat message: id, int type, text, sender uid, creation time as text
 * and as a long, and media extra. Subclasses add the single-chat or group fields.
 */
package com.lorvelix.bigbang.im.model.body;

import com.lorvelix.bigbang.im.model.MsgExtraModel;
import com.lorvelix.im.sdk.model.IMBaseModel;
import com.google.gson.annotations.Expose;

public class BaseMsgBodyModel implements IMBaseModel {

    private String message_id;
    private int message_type;
    private String message;
    /**
     * Expose only takes effect on a Gson built with excludeFieldsWithoutExposeAnnotation; there
     * this field is read but not written, and fields without Expose are skipped in both
     * directions.
     */
    private @Expose(serialize = false) String uid;
    private @Expose(serialize = false) String ctime;
    /**
     * Unlike ctime, ctime_ts carries no Expose annotation.
     */
    private long ctime_ts;
    private MsgExtraModel extra;

    public String getMessageId() {
        return message_id;
    }

    public BaseMsgBodyModel setMessageId(String message_id) {
        this.message_id = message_id;
        return this;
    }

    public int getMessageType() {
        return message_type;
    }

    public String getMessage() {
        return message;
    }

    public BaseMsgBodyModel setMessageType(int message_type) {
        this.message_type = message_type;
        return this;
    }

    public BaseMsgBodyModel setMessage(String message) {
        this.message = message;
        return this;
    }

    public MsgExtraModel getExtra() {
        return extra;
    }

    public BaseMsgBodyModel setExtra(MsgExtraModel extra) {
        this.extra = extra;
        return this;
    }

    public String getUid() {
        return uid;
    }

    public BaseMsgBodyModel setUid(String uid) {
        this.uid = uid;
        return this;
    }

    public String getCtime() {
        return ctime;
    }

    public BaseMsgBodyModel setCtime(String ctime) {
        this.ctime = ctime;
        return this;
    }

    public long getCtimeTs() {
        return ctime_ts;
    }

    public BaseMsgBodyModel setCtimeTs(long ctime_ts) {
        this.ctime_ts = ctime_ts;
        return this;
    }
}
