/*
 * Session id and label nested inside a StudentSession, both strings.
 */
package com.velvavio.school.data;

public class SessionData {
    private String id;
    private String session;

    public String getId() {
        return id;
    }

    public String getSession() {
        return session;
    }
}
