/*
 * Carries the receiver uid for a voice invite; there is no no-argument constructor, so it must be
 * built with that uid.
 */
package com.lorvelix.bigbang.im.model.body;

import com.lorvelix.im.sdk.model.IMBaseModel;

public class VoiceInviteBodyModel implements IMBaseModel {

    private String to_uid;

    public VoiceInviteBodyModel(String toUid) {
        to_uid = toUid;
    }

    public String getToUid() {
        return to_uid;
    }

    public VoiceInviteBodyModel setToUid(String to_uid) {
        this.to_uid = to_uid;
        return this;
    }
}
