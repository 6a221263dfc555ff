/*
 * One exam entry from the getExamName reply; the snake_case field keeps its JSON key because Gson
 * matches keys to field names.
 */
package com.velvavio.school.data;

public class ExamNameData {
    private String id;
    private String exam;
    private String exam_group_class_batch_exam_id;

    public String getId() {
        return id;
    }

    public String getExam() {
        return exam;
    }

    public String getExam_group_class_batch_exam_id() {
        return exam_group_class_batch_exam_id;
    }
}
