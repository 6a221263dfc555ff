/*
 * Exercises the student dashboard and the screens it opens against canned server replies set with
 * answer(), checking both what is shown and the exact request bodies in requests. Most tests call
 * signIn() first; those that don't check the behaviour with no session. Replies arrive off the
 * main thread, so every check on fetched data waits on a visible result or a request count rather
 * than a fixed pause. Screens opened from the dashboard are only recorded, so started() pops the
 * next recorded intent.
 */
package com.velvavio.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.velvavio.school.students.NewDashboard;
import com.velvavio.school.students.NotificationList;
import com.velvavio.school.students.StudentFeesActivity;
import com.velvavio.school.students.StudentProfileDetailsNew;
import com.velvavio.school.utils.Constants;
import com.velvavio.school.utils.Utility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DashboardTest extends TestSupport {
    /**
     * Current year and month such as "2026-05", fixed at class load, so attendance records built
     * with it fall in the month the dashboard counts.
     */
    private static final String MONTH = new SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(new Date());

    /**
     * Kept so a test can drive the lifecycle of the dashboard it just built, as the pause/resume
     * and destroy calls below do.
     */
    private ActivityController<NewDashboard> controller;

    private NewDashboard dashboard() {
        controller = Robolectric.buildActivity(NewDashboard.class).setup();
        return controller.get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Each argument is "T date": its first character becomes attendenceTypeId and the text from
     * index 2 the date, so "1 2026-05-01" gives {'date':'2026-05-01','attendenceTypeId':'1'}; no
     * arguments give an empty list.
     */
    private static String attendance(String... days) {
        List<String> rows = new ArrayList<>();
        for (String d : days) rows.add("{'date':'" + d.substring(2) + "','attendenceTypeId':'" + d.charAt(0) + "'}");
        return "{'studentAttendance':[" + String.join(",", rows) + "]}";
    }

    /**
     * Body of the first recorded request to that path; reading a clone leaves the recorded buffer
     * intact for later reads, and get() throws if the path was never requested.
     */
    private String body(String path) {
        return requests.stream().filter(r -> r.getPath().equals("/" + path)).findFirst().get().getBody().clone().readUtf8();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so successive calls see successive
     * launches; with none pending it returns null and this throws.
     */
    private static String started(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void headerShowsNameAndClass() throws Exception {
        signIn();
        NewDashboard d = dashboard();
        assertEquals("Riya K Mehta", text(d, R.id.tvStudentName));
        assertEquals("Class: Class 8 - A", text(d, R.id.tvStudentDetails));
        // Homework is requested with the class, section and session ids stored by signIn.
        waitFor(() -> requestsTo("api/getHomeworks") == 1);
        assertEquals("class_id=8&section_id=1&session_id=19", body("api/getHomeworks"));

        // A middle name stored as the text "null" is dropped from the name; since only a pause and
        // resume follow, the header must be re-read on resume.
        Utility.setSharedPreference(context(), "middlename", "null");
        controller.pause().resume();
        assertEquals("Riya Mehta", text(d, R.id.tvStudentName));
    }

    @Test
    public void drawerIndicatorTogglesDrawerWhichLeadsToSchoolInfo() {
        NewDashboard d = dashboard();
        for (boolean open : new boolean[]{true, false}) {
            d.findViewById(R.id.drawer_indicator).performClick();
            // The drawer slides by animation, so 16 ms frames are stepped, at most 100 of them,
            // until it reaches the wanted state.
            for (int i = 0; i < 100 && d.drawer.isDrawerOpen(GravityCompat.START) != open; i++) {
                d.drawer.computeScroll();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            }
            assertEquals(open, d.drawer.isDrawerOpen(GravityCompat.START));
        }
        d.findViewById(R.id.nav_school_info).performClick();
        assertEquals(SchoolInfoActivity.class.getName(), started(d));
    }

    @Test
    public void schoolInfoShowsTheServersSchool() throws Exception {
        // An empty schoolInfo list comes first, so the screen must cope with no school before the
        // filled reply is checked on a fresh activity.
        answer("api/getSchoolInfo", "{'schoolInfo':[]}");
        Robolectric.buildActivity(SchoolInfoActivity.class).setup();
        waitFor(() -> requestsTo("api/getSchoolInfo") == 1);
        answer("api/getSchoolInfo", "{'schoolInfo':[{'schoolName':'Velvavio School','address':'1 Lake Rd',"
                + "'phone':'0441234','email':'office@velvavio.in','website':'velvavio.in'}]}");
        SchoolInfoActivity s = Robolectric.buildActivity(SchoolInfoActivity.class).setup().get();
        waitFor(() -> text(s, R.id.textSchoolName).equals("Velvavio School"));
        assertEquals("Velvavio School", text(s, R.id.textSchoolName));
        assertEquals("Address : 1 Lake Rd", text(s, R.id.textAddress));
        assertEquals("Phone Number : 0441234", text(s, R.id.textPhone));
        assertEquals("Email : office@velvavio.in", text(s, R.id.textEmail));
        assertEquals("Website : velvavio.in", text(s, R.id.textWebsite));
    }

    @Test
    public void feeDueSumsWhatIsStillDueByToday() throws Exception {
        String[] paid = {"{'1':{'amount':1000,'amount_fine':50}}", "{'1':{'amount':500,'amount_discount':100}}", ""};
        String[] months = {"APRIL", "MAY", "JUNE", "JULY", "AUG", "SEP", "OCT", "NOV", "DEC", "JAN", "FEB", "MARCH"};
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            // amountDetail is itself JSON inside a single-quoted string, so its quotes are
            // escaped; rows 0 to 2 (APRIL to JUNE) are past due, the rest due in 2999.
            rows.add("{'name':'Tuition','code':'" + months[i] + " MONTH FEE','amount':1000,'feeGroupsId':5,'fineAmount':50,"
                    + "'dueDate':'" + (i < 3 ? "2000-01-10" : "2999-01-10") + "','amountDetail':'"
                    + (i < 3 ? paid[i].replace("'", "\\'") : "") + "'}");
        }
        answer("api/getStudentFeeTest", "{'studentFees':[" + String.join(",", rows) + "],"
                + "'routeFees':[{'fareAmount':200,'routeCreate':'2026-05-01','routeDelete':'2026-06-01'}],"
                + "'studentFeesBalance':[{'name':'Balance Master','amount':800,'studentFeesBalanceMaster':"
                + "[{'dueDate':'2000-01-10','fineAmount':20,'amountDetail':'{\\'1\\':{\\'amount\\':300}}'}]}]}");
        signIn();
        NewDashboard d = dashboard();
        waitFor(() -> !text(d, R.id.feeDueTv).isEmpty());
        // April is paid in full (0), May owes 1000-500-100+50 fine = 450, June 1000+50 = 1050, the
        // route adds 200 to May only since its deletion month is not charged, and the balance
        // master adds 800-300+20 = 520; rows due in 2999 are not yet due, so 450+1050+200+520 =
        // 2220.
        assertEquals("₹ 2,220", text(d, R.id.feeDueTv));
        assertEquals("student_session_id=52&session_id=19", body("api/getStudentFeeTest"));
    }

    @Test
    public void feeDueIsZeroWithoutStudentSession() {
        // Without signIn there is no student session, so the fee figure stays at ₹ 0 and no fee
        // request is sent.
        NewDashboard d = dashboard();
        assertEquals("₹ 0", text(d, R.id.feeDueTv));
        assertEquals(0, requestsTo("api/getStudentFeeTest"));
    }

    @Test
    public void attendanceCountsThisMonthsRecords() throws Exception {
        // Seven records fall in this month and one in 2000, which must be ignored.
        answer("api/getAttendence", attendance("1 " + MONTH + "-01", "2 " + MONTH + "-02", "3 " + MONTH + "-03",
                "6 " + MONTH + "-04", "4 " + MONTH + "-05", "4 " + MONTH + "-06", "5 " + MONTH + "-07", "4 2000-01-08"));
        signIn();
        NewDashboard d = dashboard();
        waitFor(() -> text(d, R.id.tvPresent).endsWith("Present"));
        String month = new SimpleDateFormat("MMMM", Locale.getDefault()).format(new Date());
        assertEquals("Attendance (" + month + ")", text(d, R.id.tvAttendanceLabel));
        assertEquals("4 Present", text(d, R.id.tvPresent));
        assertEquals("2 Absent", text(d, R.id.tvAbsent));
        // The bar shows 4 present out of 4+2, 66.7% rounded to 67.
        assertEquals(67, ((ProgressBar) d.findViewById(R.id.attendanceProgressBar)).getProgress());
        // The month goes out as its full name, not a number.
        assertEquals("student_session_id=52&month=" + month, body("api/getAttendence"));
    }

    @Test
    public void refreshFetchesAllThreeAgain() throws Exception {
        String[] paths = {"api/getHomeworks", "api/getStudentFeeTest", "api/getAttendence"};
        answer(paths[0], "{'homework':[]}");
        answer(paths[1], "{'studentFees':[]}");
        answer(paths[2], attendance());
        signIn();
        NewDashboard d = dashboard();
        waitFor(() -> text(d, R.id.feeDueTv).equals("₹ 0") && text(d, R.id.tvPresent).equals("0 Present"));
        // Counts are taken after the first load, so the refresh must add exactly one request per
        // path.
        int[] before = new int[3];
        for (int i = 0; i < 3; i++) before[i] = requestsTo(paths[i]);

        // New replies make the refreshed figures differ from the first ones, so the wait below can
        // tell that a refresh happened.
        answer(paths[1], "{'studentFees':[{'name':'Annual','amount':700,'dueDate':'2000-01-10'}]}");
        answer(paths[2], attendance("1 " + MONTH + "-01"));
        d.findViewById(R.id.btnRefreshText).performClick();
        waitFor(() -> text(d, R.id.feeDueTv).equals("₹ 700") && text(d, R.id.tvPresent).equals("1 Present"));
        assertEquals("₹ 700", text(d, R.id.feeDueTv));
        assertEquals("1 Present", text(d, R.id.tvPresent));
        for (int i = 0; i < 3; i++) assertEquals(paths[i], before[i] + 1, requestsTo(paths[i]));
    }

    @Test
    public void switchAccount() throws Exception {
        // Before signIn the button only shows a toast asking to log in again.
        NewDashboard d = dashboard();
        d.findViewById(R.id.btnSwitchAccount).performClick();
        assertEquals("Unable to fetch siblings. Please relogin.", ShadowToast.getTextOfLatestToast());

        signIn();
        answer("api/getStudentFeeTest", "{'studentFees':[{'name':'Annual','amount':700,'dueDate':'2000-01-10'}]}");
        answer("api/getAttendence", attendance("1 " + MONTH + "-01"));
        NewDashboard riya = dashboard();
        waitFor(() -> text(riya, R.id.feeDueTv).equals("₹ 700") && text(riya, R.id.tvPresent).equals("1 Present"));
        // A profile list holding only the signed-in child means there is no other sibling.
        answer("api/login", "{'status':true,'profiles':[" + profile("1", "Riya", "Mehta") + "]}");
        riya.findViewById(R.id.btnSwitchAccount).performClick();
        waitFor(() -> "No other sibling accounts found.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("No other sibling accounts found.", ShadowToast.getTextOfLatestToast());

        answer("api/login", "{'status':true,'profiles':[" + profile("1", "Riya", "Mehta") + ","
                + profile("2", "Kabir", "Mehta") + "]}");
        answer("api/getClassSection", "{'studentSession':[{'id':'53','studentId':'2','classId':'3','sectionId':'2',"
                + "'classData':{'id':'3','className':'Class 3'},'sectionData':{'id':'2','section':'B'}}]}");
        answer("api/getStudentFeeTest", "{'studentFees':[{'name':'Annual','amount':400,'dueDate':'2000-01-10'}]}");
        answer("api/getAttendence", attendance("1 " + MONTH + "-01", "1 " + MONTH + "-02"));
        // Removing the canned class-section reply makes that request fail; its text is kept so it
        // can be put back.
        String classSection = answers.remove("api/getClassSection");
        pickSecondSibling(riya);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // the class section failed: no child switched
        assertEquals("Riya", pref("firstname"));
        answers.put("api/getClassSection", classSection);
        pickSecondSibling(riya);
        // Switching writes the second child's name, session row, class and section to preferences,
        // then starts a new dashboard and finishes this one.
        waitFor(() -> pref(Constants.className).equals("Class 3"));
        assertEquals("Kabir", pref("firstname"));
        assertEquals("53", pref(Constants.studentSessionId));
        assertEquals("B", pref("section"));
        assertEquals(NewDashboard.class.getName(), started(riya));
        assertTrue(riya.isFinishing());
        // The new dashboard fetches fees and attendance for the second child's session.
        NewDashboard kabir = dashboard();
        waitFor(() -> text(kabir, R.id.feeDueTv).equals("₹ 400") && text(kabir, R.id.tvPresent).equals("2 Present"));
        assertEquals("₹ 400", text(kabir, R.id.feeDueTv));
        assertEquals("2 Present", text(kabir, R.id.tvPresent));
    }

    /**
     * The list includes the signed-in child, so two profiles give two rows and position 1 is the
     * second child.
     */
    private static void pickSecondSibling(NewDashboard d) throws Exception {
        d.findViewById(R.id.btnSwitchAccount).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.rv_siblings) != null);
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.rv_siblings);
        assertEquals(2, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
    }

    @Test
    public void siblingsAnswerAfterTheDashboardIsGoneChangesNothing() throws Exception {
        signIn();
        answer("api/login", "{'status':true,'profiles':[" + profile("1", "Riya", "Mehta") + ","
                + profile("2", "Kabir", "Mehta") + "]}");
        dashboard().findViewById(R.id.btnSwitchAccount).performClick();
        // The dashboard is destroyed while the sibling request is in flight.
        controller.pause().stop().destroy();
        waitFor(() -> requestsTo("api/login") == 1);
        // The pause lets the reply arrive after the request was recorded, and idle runs anything
        // it posted, so a late reply must not switch the child.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Riya", pref("firstname"));
    }

    @Test
    public void buttonsStartTheirScreensAndProfileShowsTheChild() {
        signIn();
        NewDashboard d = dashboard();
        Object[][] buttons = {{R.id.imgUserProfile, StudentProfileDetailsNew.class}, {R.id.tvStudentName, StudentProfileDetailsNew.class},
                {R.id.imgBellIcon, NotificationList.class}, {R.id.btnHomeworkDue, HomeworkActivity.class},
                {R.id.btnUpcomingExams, ResultActivity.class}, {R.id.btnQuickHomework, HomeworkActivity.class},
                {R.id.btnQuickExams, ResultActivity.class}, {R.id.btnQuickFees, StudentFeesActivity.class},
                {R.id.btnQuickTimetable, TimeTableActivity.class}, {R.id.btnAttendance, AttendenceActivity.class},
                {R.id.btnDownloadSection, DownloadActivity.class}, {R.id.btnLiveClass, LiveClassActivity.class},
                {R.id.btnQuickResults, ResultActivity.class}, {R.id.btnQuickLessons, LessonsActivity.class}};
        // started() pops one intent per click, so each button is checked against its own launch.
        for (Object[] b : buttons) {
            d.findViewById((int) b[0]).performClick();
            assertEquals(((Class<?>) b[1]).getName(), started(d));
        }

        Activity p = Robolectric.buildActivity(StudentProfileDetailsNew.class).setup().get();
        // The profile screen reads the same signed-in child, including middle name K in the full
        // name.
        String[][] shown = {{"Name: Riya K Mehta", "" + R.id.tvName}, {"Admission No: A1", "" + R.id.tvAdmissionNo},
                {"Roll No: 7", "" + R.id.tvRollNo}, {"Class: Class 8", "" + R.id.tvClass},
                {"Section: A", "" + R.id.tvSection}, {"Gender: Female", "" + R.id.tvGender}};
        for (String[] s : shown) assertEquals(s[0], text(p, Integer.parseInt(s[1])));
    }
}
