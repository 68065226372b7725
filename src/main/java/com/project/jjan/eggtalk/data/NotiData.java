/*
 * Holds one captured notification on its way into storage. The tests build one per chat message
 * and pass it to DBHelper.insertNoti, and the chat queries later read it back as KakaoChatData.
 * The constructor fixes every value and they are only read afterwards; infoText and summaryText
 * have no getter.
 */
package com.project.jjan.eggtalk.data;

/**
 * One captured notification, as it is stored in the noti table.
 */
public class NotiData {
    /**
     * The tests pass -1 here for a row that is not stored yet.
     */
    private long idx;
    private String packageName;
    private String packageLabel;
    private String title;
    private String text;
    /**
     * For chat messages this carries the room name: the tests put the room here and read it back
     * as the room of the stored message.
     */
    private String subText;
    private String infoText;
    private String summaryText;
    private String largeIconFilePath;
    private String pictureFilePath;
    private boolean isGroup;
    private boolean isView;

    /**
     * infoText and summaryText are kept here but not in the database; every caller passes them
     * empty.
     */
    public NotiData(long idx, String packageName, String packageLabel, String title, String text, String subText,
                    String infoText, String summaryText, String largeIconFilePath, String pictureFilePath,
                    boolean isGroup, boolean isView)
    {
        this.idx = idx;
        this.packageName = packageName;
        this.packageLabel = packageLabel;
        this.title = title;
        this.text = text;
        this.subText = subText;
        this.infoText = infoText;
        this.summaryText = summaryText;
        this.largeIconFilePath = largeIconFilePath;
        this.pictureFilePath = pictureFilePath;
        this.isGroup = isGroup;
        this.isView = isView;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPackageLabel() {
        return packageLabel;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getSubText() {
        return subText;
    }

    public String getLargeIconFilePath() {
        return largeIconFilePath;
    }

    public String getPictureFilePath() {
        return pictureFilePath;
    }

    public boolean isGroup() {
        return isGroup;
    }

    public boolean isView() {
        return isView;
    }
}
