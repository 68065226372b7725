/*
 * Carries one stored chat message to the chat screen: the room it belongs to, who sent it, its
 * text or picture file, its time, and whether it has been seen. The constructor fixes every value,
 * and they are only read back afterwards; date has no getter.
 */
package com.project.jjan.eggtalk.data;

/**
 * One message of a chat room as the chat screen shows it; the sender is the notification's title
 * and the sender's picture its large icon.
 */
public class KakaoChatData {
    private long idx;
    private String roomName;
    /**
     * An empty senderName marks the user's own message; the tests expect such rows to show no name
     * or picture and to sit at the end of the row.
     */
    private String senderName;
    private String text;
    private String senderImageFilePath;
    private String pictureFilePath;
    private String date;
    private String time;
    private boolean isView;

    public KakaoChatData(long idx, String roomName, String senderName, String text, String senderImageFilePath,
                         String pictureFilePath, String date, String time, boolean isView)
    {
        this.idx = idx;
        this.roomName = roomName;
        this.senderName = senderName;
        this.text = text;
        this.senderImageFilePath = senderImageFilePath;
        this.pictureFilePath = pictureFilePath;
        this.date = date;
        this.time = time;
        this.isView = isView;
    }

    public long getIdx() {
        return idx;
    }

    public String getRoomName() {
        return roomName;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getText() {
        return text;
    }

    public String getSenderImageFilePath() {
        return senderImageFilePath;
    }

    public String getPictureFilePath() {
        return pictureFilePath;
    }

    public String getTime() {
        return time;
    }

    public boolean isView() {
        return isView;
    }
}
