/*
 * Carries one join request as parsed from the reply, with getters only for the server fields and
 * setters only for the three client flags. Those flags are transient, so Java serialization leaves
 * them out and they start false.
 */
package com.lorvelix.bigbang.ui.model;

import com.lorvelix.bigbang.base.interfaces.IBaseModel;

/**
 * One request to join a group (api/group/auditmembers). The three flags are kept by the client:
 * audit marks a pending request, refuse and agreement what the manager did with it.
 */
public class AuditMember implements IBaseModel {
    private String uid;
    private String avatar;
    private String nickname;
    /**
     * role is 0 when the reply omits it.
     */
    private int role;
    private String geo;
    private String ctime;
    /**
     * Field names keep the reply's snake_case keys, and the getters follow them.
     */
    private String join_method;
    private String anti_spam;
    /**
     * Nothing here keeps the three flags exclusive; each one is set on its own.
     */
    private transient boolean audit;
    private transient boolean refuse;
    private transient boolean agreement;

    public String getUid() {
        return uid;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public int getRole() {
        return role;
    }

    public String getGeo() {
        return geo;
    }

    public String getCtime() {
        return ctime;
    }

    public String getJoin_method() {
        return join_method;
    }

    public String getAnti_spam() {
        return anti_spam;
    }

    public boolean isAudit() {
        return audit;
    }

    public void setAudit(boolean audit) {
        this.audit = audit;
    }

    public boolean isRefuse() {
        return refuse;
    }

    public void setRefuse(boolean refuse) {
        this.refuse = refuse;
    }

    public boolean isAgreement() {
        return agreement;
    }

    public void setAgreement(boolean agreement) {
        this.agreement = agreement;
    }
}
