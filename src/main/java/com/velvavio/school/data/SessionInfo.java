/*
 * Holds updateSession, the single value read from each getSessionUpdate entry.
 */
package com.velvavio.school.data;

public class SessionInfo {
    private String updateSession;

    public String getUpdateSession() {
        return updateSession;
    }
}
