/*
 * Robolectric tests for the results screens. exams() answers the exam-name endpoint, opens
 * ResultActivity and waits until the screen shows either its list or its empty state. The tests
 * check the listing and the empty or failed cases, the back button and that tapping an exam opens
 * StudentResultActivity with its name and ids. That screen's subject marks and total are then
 * checked.
 */
package com.velvavio.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ResultsTest extends TestSupport {
    /**
     * Both exams share id "1" but have different exam_group_class_batch_exam_id values, so the tap
     * test can tell which field is sent on as exam_id.
     */
    private static final String EXAMS = "{'examNameData':[{'id':'1','exam':'Term 1','exam_group_class_batch_exam_id':'11'},"
            + "{'id':'1','exam':'Term 2','exam_group_class_batch_exam_id':'12'}]}";

    private ResultActivity exams(String answer) throws InterruptedException {
        answer("api/getExamName", answer);
        ResultActivity screen = Robolectric.buildActivity(ResultActivity.class).setup().get();
        View list = screen.findViewById(R.id.recyclerViewExamCategories);
        View empty = screen.findViewById(R.id.layoutEmptyState);
        // The wait accepts either outcome, because an empty or failed answer shows the empty state
        // and may never set an adapter.
        waitFor(() -> ((RecyclerView) list).getAdapter() != null || empty.getVisibility() == View.VISIBLE);
        return screen;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void examsListedEmptyOrFailedShowEmptyStateAndBackFinishes() throws Exception {
        signIn();
        ResultActivity screen = exams(EXAMS);
        RecyclerView list = screen.findViewById(R.id.recyclerViewExamCategories);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Term 2", text(list.findViewHolderForAdapterPosition(1).itemView, R.id.tvExamName));
        assertEquals(View.GONE, screen.findViewById(R.id.layoutEmptyState).getVisibility());
        assertTrue(requests.get(0).getBody().readUtf8().contains("student_session_id=52"));
        screen.findViewById(R.id.btnBack).performClick();
        assertTrue(screen.isFinishing());

        // An empty exam list and malformed JSON ("{") must both show the empty state and hide the
        // list.
        for (String answer : new String[] {"{'examNameData':[]}", "{"}) {
            screen = exams(answer);
            assertEquals(answer, View.VISIBLE, screen.findViewById(R.id.layoutEmptyState).getVisibility());
            assertEquals(View.GONE, screen.findViewById(R.id.recyclerViewExamCategories).getVisibility());
        }
        // Only one toast was shown in total, and it is the failure message, so the empty list
        // shows no toast and only the malformed answer does.
        assertEquals("Failed to fetch results.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void tappedExamOpensItsSubjectsMarksAndTotal() throws Exception {
        signIn();
        ResultActivity screen = exams(EXAMS);
        RecyclerView list = screen.findViewById(R.id.recyclerViewExamCategories);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tvExamName).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(StudentResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Term 2", next.getStringExtra("exam_name"));
        // exam_id is 12, the second exam's exam_group_class_batch_exam_id, not its shared id "1".
        // student_id "1" matches the child signIn saved.
        assertEquals("12", next.getStringExtra("exam_id"));
        assertEquals("1", next.getStringExtra("student_id"));

        answer("api/getExamResult", "{'subjects':[{'subject':'Maths','marks':45,'maxMarks':50},"
                + "{'subject':'Science','marks':42.5,'maxMarks':50}]}");
        StudentResultActivity result = Robolectric.buildActivity(StudentResultActivity.class, next).setup().get();
        RecyclerView subjects = result.findViewById(R.id.recyclerViewSubjects);
        waitFor(() -> subjects.getAdapter() != null);
        View science = subjects.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Term 2", text(result.getWindow().getDecorView(), R.id.tvExamName));
        assertEquals("Science", text(science, R.id.tvSubject));
        // Fractional marks keep their decimal, as in "42.5 / 50".
        assertEquals("42.5 / 50", text(science, R.id.tvMarks));
        // The total adds every subject: 45 + 42.5 = 87.5 out of 50 + 50 = 100.
        assertEquals("Total: 87.5 / 100", text(result.getWindow().getDecorView(), R.id.tvTotal));
        // Index 1 is the result request, after the exam-name request at index 0.
        assertTrue(requests.get(1).getBody().readUtf8().contains("exam_id=12&student_id=1"));
    }
}
