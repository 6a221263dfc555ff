/*
 * Wraps the getSessionUpdate reply, which arrives as a list of SessionInfo.
 */
package com.velvavio.school.data;

import java.util.List;

public class SessionInfoModel {
    private List<SessionInfo> sessionInfo;

    public List<SessionInfo> getSessionInfo() {
        return sessionInfo;
    }
}
