/*
 * Describes the player's role for reports, payments and activities. Server, role id, name, level
 * and VIP level have setters, while role type, type id, gender, fight power, party id, extra info
 * and creation time only have getters. Level, fight power and creation time are strings, and VIP
 * level is an int that starts at 0. SubmitExtraDataParams can build one from role JSON.
 */
package com.meltevia.integrate.bean;

/**
 * 角色信息
 */
public class RoleParams {
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private int vipLevel;
    private String roleType;
    private String roleTypeId;
    private String roleGender;
    private String fightPower;
    private String partyId;
    private String rExInfo;
    private String createRoleTime;

    public String getServerId() { return serverId; }
    public void setServerId(String serverId) { this.serverId = serverId; }
    public String getServerName() { return serverName; }
    public void setServerName(String serverName) { this.serverName = serverName; }
    public String getRoleId() { return roleId; }
    public void setRoleId(String roleId) { this.roleId = roleId; }
    public String getRoleName() { return roleName; }
    public void setRoleName(String roleName) { this.roleName = roleName; }
    public String getRoleLevel() { return roleLevel; }
    public void setRoleLevel(String roleLevel) { this.roleLevel = roleLevel; }
    public int getVipLevel() { return vipLevel; }
    public void setVipLevel(int vipLevel) { this.vipLevel = vipLevel; }
    public String getRoleType() { return roleType; }
    public String getRoleTypeId() { return roleTypeId; }
    public String getRoleGender() { return roleGender; }
    public String getFightPower() { return fightPower; }
    public String getPartyId() { return partyId; }
    public String getrExInfo() { return rExInfo; }
    public String getCreateRoleTime() { return createRoleTime; }
}
