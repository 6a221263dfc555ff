/*
 * Robolectric tests for the list screens. Each test first gives a JSON answer for an endpoint,
 * then opens the activity and waits until its RecyclerView has an adapter. It then checks the
 * rows, the form body the screen posted and any activity a row click starts. The @Before sign-in
 * saves class 8, section 1, session 19 and student session 52, which is where the request bodies
 * expected below get their numbers.
 */
package com.velvavio.school;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvavio.school.students.NotificationList;
import com.velvavio.school.utils.Constants;
import com.velvavio.school.utils.Utility;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Each open call replaces both fields, so a test that opens a screen twice reads rows from the
 * second screen only.
 */
public class ListScreensTest extends TestSupport {
    private Activity screen;
    private RecyclerView list;

    @Before
    public void signedIn() {
        signIn();
    }

    /**
     * The adapter is only checked after waitFor because the screen gets its rows from the mock
     * server's answer. waitFor never fails on timeout, so a screen that never sets an adapter
     * shows up as a failure in the next row lookup.
     */
    private void open(Class<? extends Activity> type) throws InterruptedException {
        screen = Robolectric.buildActivity(type).setup().get();
        list = screen.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter() != null);
    }

    /**
     * findViewHolderForAdapterPosition returns null for a row that is not laid out, which would
     * surface here as a NullPointerException.
     */
    private View row(int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    /**
     * The body comes from the first recorded request to the path, and get() throws if the screen
     * never called it. Reading the Okio buffer consumes it, so each request's body can be read
     * once.
     */
    private String body(String path) {
        return requests.stream().filter(r -> r.getPath().equals("/" + path)).findFirst().get().getBody().readUtf8();
    }

    @Test
    public void noticesShowTitleDateAndRenderedMessage() throws Exception {
        answer("api/getNotices", "{'notices':[{'title':'Holiday','date':'2026-05-01','message':'School <b>closed</b> on Friday'}]}");
        open(NotificationList.class);
        assertEquals("Holiday", text(0, R.id.tvNoticeTitle));
        assertEquals("2026-05-01", text(0, R.id.tvNoticeDate));
        // The HTML in the message is expected to be rendered, not shown raw: "School <b>closed</b>
        // on Friday" becomes "School closed on Friday".
        assertEquals("School closed on Friday", text(0, R.id.tvNoticeContent));
    }

    @Test
    public void onlyContentWithFileDownloadsAndOpenPdfLoadsIt() throws Exception {
        // The second item has an empty file, so its download button should be GONE while the first
        // one's is VISIBLE.
        answer("api/getSchoolContent", "{'content':[{'title':'Notes','note':'Ch 1','file':'uploads/notes.pdf'},"
                + "{'title':'Circular','note':'Read','file':''}]}");
        open(DownloadActivity.class);
        assertEquals("class_id=8&section_id=1", body("api/getSchoolContent"));
        assertEquals("Circular", text(1, R.id.textTitle));
        assertEquals(View.GONE, row(1).findViewById(R.id.downloadBt).getVisibility());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.downloadBt).getVisibility());
        row(0).findViewById(R.id.downloadBt).performClick();

        Intent next = shadowOf(screen).getNextStartedActivity();
        // The PDF address is the mock server's base URL followed by the item's relative file path.
        String url = Constants.schoolUrl + "uploads/notes.pdf";
        assertEquals(OpenPdf.class.getName(), next.getComponent().getClassName());
        assertEquals(url, next.getStringExtra("imageUrl"));
        // The PDF screen is built from the captured intent itself, so the check covers both the
        // extra it reads and the URL its WebView loads.
        OpenPdf pdf = Robolectric.buildActivity(OpenPdf.class, next).setup().get();
        assertEquals(url, shadowOf((WebView) pdf.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    /**
     * Builds one live class whose date and start time are offset from now by `at` milliseconds,
     * using the given time pattern. Date and time both come from the same instant, so the pair
     * stays consistent around midnight.
     */
    private static String liveClass(String id, long at, String time) {
        Date when = new Date(System.currentTimeMillis() + at);
        return "{'id':'" + id + "','title':'T" + id + "','description':'d','durationMinutes':'40','meetingUrl':'https://meet.example/"
                + id + "','classDate':'" + new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(when)
                + "','startTime':'" + new SimpleDateFormat(time, Locale.getDefault()).format(when) + "'}";
    }

    @Test
    public void startedLiveClassJoinsAfterPostingAttendance() throws Exception {
        // Class 5 started an hour ago (-3,600,000 ms) with an HH:mm:ss time, and class 6 starts in
        // an hour with an HH:mm time. So only row 0 should offer Join, and both time formats are
        // parsed.
        answer("api/getLiveClasses", "{'liveClasses':[" + liveClass("5", -3600_000, "HH:mm:ss") + ","
                + liveClass("6", 3600_000, "HH:mm") + "]}");
        answer("api/addLiveClassAttendance", "{}");
        open(LiveClassActivity.class);
        assertEquals(View.GONE, row(1).findViewById(R.id.btnJoin).getVisibility());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.btnJoin).getVisibility());
        row(0).findViewById(R.id.btnJoin).performClick();
        // Joining is expected to post attendance first and only then open the meeting. The wait is
        // for the started activity, not for the request.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);

        // live_class_id is the clicked class's id. student_session_id 52 is the value signIn
        // saved.
        assertEquals("live_class_id=5&student_session_id=52", body("api/addLiveClassAttendance"));
        Intent meeting = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, meeting.getAction());
        assertEquals(Uri.parse("https://meet.example/5"), meeting.getData());
    }

    @Test
    public void homeworkOfTheClassIsListed() throws Exception {
        answer("api/getHomeworks", "{'homework':[{'subject':'Maths','homeworkDate':'2026-05-01','submitDate':'2026-05-03','description':'Ex 2'}]}");
        open(HomeworkActivity.class);
        assertEquals("class_id=8&section_id=1&session_id=19", body("api/getHomeworks"));
        assertEquals("Maths", text(0, R.id.tvSubject));
        // The submit date gets a "Submission Date: " prefix, while the homework date is not
        // asserted.
        assertEquals("Submission Date: 2026-05-03", text(0, R.id.tvSubmitDate));
        assertEquals("Ex 2", text(0, R.id.tvDescription));
    }

    @Test
    public void savedMonthIsListedWithTotalsAndOtherwiseFetched() throws Exception {
        // The month is taken from today, so three entries fall in the current month and the
        // 2000-01-04 entry does not.
        String month = new SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(new Date());
        String days = "{'studentAttendance':[{'date':'" + month + "-01','attendenceTypeId':'1','type':'Present'},"
                + "{'date':'" + month + "-02','attendenceTypeId':'4','type':'Absent'},"
                + "{'date':'" + month + "-03','attendenceTypeId':'6','type':'Half Day'},"
                + "{'date':'2000-01-04','attendenceTypeId':'4','type':'Absent'}]}";
        // The saved JSON goes straight into preferences, not through answer(), so its quotes are
        // swapped here.
        Utility.setSharedPreference(context(), "attendanceFullData", days.replace('\'', '"'));
        open(AttendenceActivity.class);
        // Only the three current-month days are listed. The Present total of 2 counts the Present
        // day and the Half Day, and the Absent total of 1 leaves out the year-2000 absence.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(month + "-02", text(1, R.id.tvDate));
        assertEquals("Absent", text(1, R.id.tvStatus));
        assertEquals("Present: 2", ((TextView) screen.findViewById(R.id.tvPresent)).getText().toString());
        assertEquals("Absent: 1", ((TextView) screen.findViewById(R.id.tvAbsent)).getText().toString());

        // With the saved data cleared, the screen has to fetch. The count of 1 shows that the
        // first open made no attendance request.
        Utility.setSharedPreference(context(), "attendanceFullData", "");
        answer("api/getAttendence", days);
        open(AttendenceActivity.class);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(1, requestsTo("api/getAttendence"));
        // The month parameter is the current month's full name in the default locale, for example
        // "May".
        assertEquals("student_session_id=52&month=" + new SimpleDateFormat("MMMM", Locale.getDefault()).format(new Date()),
                body("api/getAttendence"));
    }

    @Test
    public void timetableIsListed() throws Exception {
        answer("api/getTimeTable", "{'timetable':[{'day':'Monday','subject':'Maths','time':'09:00 - 09:40'}]}");
        open(TimeTableActivity.class);
        assertEquals("class_id=8&section_id=1", body("api/getTimeTable"));
        // The three cells are joined with spaces so one assertion covers day, subject and time.
        assertEquals("Monday Maths 09:00 - 09:40",
                text(0, R.id.tvDay) + " " + text(0, R.id.tvSubject) + " " + text(0, R.id.tvTime));
    }

    @Test
    public void lessonsAreListed() throws Exception {
        answer("api/getLessons", "{'lessons':[{'subject':'Science','lesson':'Plants'}]}");
        open(LessonsActivity.class);
        assertEquals("class_id=8&section_id=1", body("api/getLessons"));
        assertEquals("Science Plants", text(0, R.id.tvSubject) + " " + text(0, R.id.tvLesson));
    }
}
