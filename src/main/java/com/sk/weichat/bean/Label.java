/*
 * Names one friend tag and stores its members as a single comma-separated string of userIds.
 */
package com.sk.weichat.bean;

/**
 * 好友标签，userIdList 为标签内成员的 userId，以逗号分隔
 */
public class Label {
    private String groupId;
    private String groupName;
    /**
     * Kept unsplit: the caller must split "a,b,c" on commas to get three ids, and the value is
     * null until set.
     */
    private String userIdList;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getUserIdList() {
        return userIdList;
    }

    public void setUserIdList(String userIdList) {
        this.userIdList = userIdList;
    }
}
