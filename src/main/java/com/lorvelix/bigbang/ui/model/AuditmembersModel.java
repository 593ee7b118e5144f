/*
 * Holds two lists of AuditMember entries, audit_list and other_list, with plain accessors that
 * store and return the caller's list as is, with no copying or null checks.
 */
package com.lorvelix.bigbang.ui.model;

import com.lorvelix.bigbang.base.interfaces.IBaseModel;

import java.util.List;

public class AuditmembersModel implements IBaseModel {

    private List<AuditMember> audit_list;
    private List<AuditMember> other_list;

    public List<AuditMember> getAudit_list() {
        return audit_list;
    }

    public void setAudit_list(List<AuditMember> audit_list) {
        this.audit_list = audit_list;
    }

    public List<AuditMember> getOther_list() {
        return other_list;
    }

    public void setOther_list(List<AuditMember> other_list) {
        this.other_list = other_list;
    }
}
