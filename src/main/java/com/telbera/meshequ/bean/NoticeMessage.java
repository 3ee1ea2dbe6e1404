/*
 * Notice record with private fields behind plain getters and setters, plus getNoticeType, which
 * sorts the free-form server type into four actions by testing substrings of the lowercased text.
 * The tests run in a fixed order: empty, group, follow-like words, then share-like words. A type
 * that matches several words therefore takes the first kind that fits. isGroupMsg is the shared
 * group test and can also be called on its own.
 */
package com.telbera.meshequ.bean;

import java.io.Serializable;

/**
 * A notice in the message list. type is the server's kind of notice, e.g. "applyGroupManager";
 * getNoticeType() sorts it into the kinds the list acts on.
 */
public class NoticeMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The kinds of notice the message list acts on when a row is tapped. */
    public enum NoticeType {
        /** No kind, or one the list does not know: the content is shown. */
        TYPE_NULL,
        /** About a group (applications and their results): the content is shown. */
        TYPE_GROUP_RESULT,
        /** Someone followed the user: the fans list opens. */
        TYPE_ATTENTION,
        /** About a share (businessId is its id): the share opens. */
        TYPE_SHARE
    }

    private String id;
    private String title;
    private String content;
    private String type;
    private String status;
    /** "1" once read; "0" until the server says otherwise. */
    private String isRead = "0";
    /** Time in epoch milliseconds. */
    private long addTime;
    private String avatarUrl;
    /** Id of the thing the notice is about (group, share ...). */
    private String businessId;
    private String createUserId;

    /**
     * For example, "applyGroupManager" contains "group" and gives TYPE_GROUP_RESULT before any
     * other test runs, while "newFans" gives TYPE_ATTENTION.
     */
    public NoticeType getNoticeType() {
        if (type == null || type.length() == 0) {
            return NoticeType.TYPE_NULL;
        }
        // The group test runs before the others, so "groupShare" is a group notice, not a share
        // notice.
        if (isGroupMsg()) {
            return NoticeType.TYPE_GROUP_RESULT;
        }
        // Lowercasing makes the word matching case-insensitive; for example, "ShareComment" still
        // becomes a share notice.
        String t = type.toLowerCase();
        // Follow words are tested before share words, so "fansComment" gives TYPE_ATTENTION.
        if (t.contains("attention") || t.contains("concern") || t.contains("fans") || t.contains("focus")) {
            return NoticeType.TYPE_ATTENTION;
        }
        if (t.contains("share") || t.contains("praise") || t.contains("comment")) {
            return NoticeType.TYPE_SHARE;
        }
        // A non-empty type that matches no word, such as "system", falls back to TYPE_NULL, the
        // same as an empty type.
        return NoticeType.TYPE_NULL;
    }

    /** True for notices about a group, whose type names the group. */
    public boolean isGroupMsg() {
        // A null type is never a group notice, and the match is by substring, so any type
        // containing "group" in any case counts.
        return type != null && type.toLowerCase().contains("group");
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getIsRead() {
        return isRead;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getBusinessId() {
        return businessId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public String getCreateUserId() {
        return createUserId;
    }

    public void setCreateUserId(String createUserId) {
        this.createUserId = createUserId;
    }
}
