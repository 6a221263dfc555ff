/*
 * Gson wrapper for getLessons; the list stays null when the reply lacks lessons.
 */
package com.velvavio.school.data;

import java.util.List;

public class LessonModel {
    private List<Lesson> lessons;

    public List<Lesson> getLessons() {
        return lessons;
    }
}
