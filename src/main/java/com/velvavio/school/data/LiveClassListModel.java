/*
 * Gson wrapper for getLiveClasses, holding one LiveClassModel per class.
 */
package com.velvavio.school.data;

import java.util.List;

public class LiveClassListModel {
    private List<LiveClassModel> liveClasses;

    public List<LiveClassModel> getLiveClasses() {
        return liveClasses;
    }
}
