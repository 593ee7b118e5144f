package com.lorvelix.bigbang.im.model;

import com.lorvelix.bigbang.base.interfaces.IBaseModel;

public class UnionInfo implements IBaseModel {
    /**
     * uid and union_id are ints here, while the IM models carry uid as a String.
     */
    public int uid;
    public String role; // 成员角色
    public int union_id; // 群id
    public String name; // 群名称
    public int status; // 群状态
    public String tags; // 标签（逗号分隔），用于群标签展示
    public String intro; // 群介绍
    public String avatar; // 群图标
    public String audit_avatar; // 审核中的群图标
    public int members_num; // 成员数
    public String ctime; // 用户入圈时间/群创建时间
    public int audit_stat; // 审核状态
    public String audit_name; // 审核中的群名称
    public String forbidden_expire_time; // 禁言到期时间
}
