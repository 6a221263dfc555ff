/*
 * Gson wrapper for getHomeworks; the list stays null when the key is missing.
 */
package com.velvavio.school.data;

import java.util.List;

public class HomeworkModel {
    private List<Homework> homework;

    public List<Homework> getHomework() {
        return homework;
    }
}
