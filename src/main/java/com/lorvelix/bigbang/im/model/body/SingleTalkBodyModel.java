/*
 * Holds the uid of the other party in a one-to-one talk; setTalkUid returns this for chaining.
 */
package com.lorvelix.bigbang.im.model.body;

import com.lorvelix.im.sdk.model.IMBaseModel;

public class SingleTalkBodyModel implements IMBaseModel {

    private String talk_uid; //对话对象id

    public String getTalkUid() {
        return talk_uid;
    }

    public SingleTalkBodyModel setTalkUid(String talk_uid) {
        this.talk_uid = talk_uid;
        return this;
    }
}
