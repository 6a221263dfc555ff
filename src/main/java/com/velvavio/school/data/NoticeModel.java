/*
 * Gson wrapper for getNotices; NotificationList hands this list straight to its adapter.
 */
package com.velvavio.school.data;

import java.util.ArrayList;

public class NoticeModel {
    private ArrayList<Notice> notices;

    public ArrayList<Notice> getNotices() {
        return notices;
    }
}
