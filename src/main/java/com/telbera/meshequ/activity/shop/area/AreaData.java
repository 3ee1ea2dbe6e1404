/*
 * A plain mutable holder for one area-list entry: each String stays null until its setter runs,
 * and nothing is checked, trimmed or parsed on the way in or out.
 */
package com.telbera.meshequ.activity.shop.area;

/**
 * One entry of the area lists (applications, lending requests, problems): its title, author,
 * text, contact phone, time, and whether it has been handled.
 */
public class AreaData {

    private String title;
    private String author;
    private String content;
    private String phone;
    private String time;
    /**
     * Starts false, so a new entry counts as unhandled until setHandled(true) is called.
     */
    private boolean handled;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public boolean isHandled() {
        return handled;
    }

    public void setHandled(boolean handled) {
        this.handled = handled;
    }
}
