/*
 * Mutable holder for one chat room's summary: its name, latest message text, a date-time kept as a
 * string, a room image file path, a group flag, a count of new items and a package name, each with
 * a getter and setter and no validation.
 */
package com.project.jjan.eggtalk.data;

public class KakaoRoomData {
    private String roomName;
    private String roomImageFilePath;
    private String text;
    private String dateTime;
    private String packageName;
    private boolean isGroup;
    private int newCount;

    /**
     * Argument order differs from field order: text and dateTime come before roomImageFilePath,
     * and packageName is last, so callers passing several strings by position must follow this
     * order exactly.
     */
    public KakaoRoomData(String roomName, String text, String dateTime, String roomImageFilePath, boolean isGroup, int newCount, String packageName)
    {
        this.roomName = roomName;
        this.text = text;
        this.dateTime = dateTime;
        this.roomImageFilePath = roomImageFilePath;
        this.isGroup = isGroup;
        this.newCount = newCount;
        this.packageName = packageName;
    }

    public String getRoomName() {
        return roomName;
    }
    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getText() {
        return text;
    }
    public void setText(String text) {
        this.text = text;
    }

    public String getDateTime() {
        return dateTime;
    }
    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getRoomImageFilePath() {
        return roomImageFilePath;
    }
    public void setRoomImageFilePath(String roomImageFilePath) {
        this.roomImageFilePath = roomImageFilePath;
    }

    public boolean isGroup() {
        return isGroup;
    }
    /**
     * The boolean pair is named isGroup/setGroup in bean style, so property-based tools see it as
     * "group".
     */
    public void setGroup(boolean group) {
        isGroup = group;
    }

    public int getNewCount() {
        return newCount;
    }
    public void setNewCount(int newCount) {
        this.newCount = newCount;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
