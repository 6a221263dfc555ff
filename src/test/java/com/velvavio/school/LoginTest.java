/*
 * Robolectric tests for the login screen. enter() builds a fresh Login activity, types the
 * credentials and taps the button. The tests then read the toasts, the started activity and the
 * preferences that a login saves. The tests cover empty-field checks, refused logins, a parent
 * with one child and a parent with two children who must pick one from a dialog.
 */
package com.velvavio.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvavio.school.students.NewDashboard;
import com.velvavio.school.utils.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends TestSupport {
    /**
     * A class-section answer for a child in Class 3, section B, session 19. It carries student
     * session 53, class-section 6 and last student session 53, and the tests expect each of these
     * to be saved.
     */
    private static final String CLASS_SECTION = "{'studentSession':[{'id':'53','studentId':'2','classId':'3','sectionId':'2',"
            + "'classData':{'id':'3','className':'Class 3'},'sectionData':{'id':'2','section':'B'},"
            + "'sessionData':{'id':'19','session':'2026-27'},'classSecData':{'classSecid':'6'}}],'lastStudentSessionId':'53'}";

    /**
     * Holds the activity from the latest enter call, so started-activity checks look at that
     * instance only.
     */
    private Login login;

    private void enter(String username, String password) {
        login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.et_username_login)).setText(username);
        ((EditText) login.findViewById(R.id.et_password_login)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void emptyFieldsAndRefusedLoginToast() throws Exception {
        // Each row is username, password and the toast expected for that combination.
        String[][] cases = {{"", "", context().getString(R.string.usernamePasswordHint)},
                {"", "x", context().getString(R.string.userNameHint)},
                {"x", "", context().getString(R.string.userPasswordHint)}};
        for (String[] c : cases) {
            enter(c[0], c[1]);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // Blank input must be rejected before any request is sent, so the server has recorded
        // nothing yet.
        assertEquals(0, requests.size());

        answer("api/login", "{'status':false}");
        enter("parent1", "wrong");
        waitFor(() -> "Invalid Login Details".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Invalid Login Details", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset(); // an accepted login that names no child
        answer("api/login", "{'status':true}");
        enter("parent1", "pass123");
        // The wait is for any toast, not a specific text, so the assertion below is what proves
        // the message. No activity may start.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Invalid Login Details", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void oneChildIsSavedAndDashboardOpens() throws Exception {
        answer("api/login", "{'status':true,'profiles':[" + profile("2", "Kabir", "Mehta") + "]}");
        // The first attempt gets an empty studentSession list. The test only waits for that
        // request, then answers properly and logs in again on a new Login instance.
        answer("api/getClassSection", "{'studentSession':[]}");
        enter("parent1", "pass123");
        waitFor(() -> requestsTo("api/getClassSection") == 1);
        answer("api/getClassSection", CLASS_SECTION);
        enter("parent1", "pass123");
        // The section data id "2" comes from CLASS_SECTION's sectionData and serves as the sign
        // that saving has finished.
        waitFor(() -> pref(Constants.sectionDataId).equals("2"));

        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(NewDashboard.class.getName(), next.getComponent().getClassName());
        assertEquals("Kabir", pref("firstname"));
        assertEquals("parent1", pref("username"));
        String[][] saved = {{Constants.studentSessionId, "53"}, {"classId", "3"}, {"sectionId", "2"},
                {Constants.sessionId, "19"}, {Constants.className, "Class 3"}, {"section", "B"},
                {Constants.classSectionDataId, "6"}, {Constants.lastStudentSessionId, "53"}};
        // The key is passed as the assertion message, so a failure names the preference that
        // differs.
        for (String[] kv : saved) assertEquals(kv[0], kv[1], pref(kv[0]));
        // Index 1 is the first class-section request, after the login at index 0. It must name the
        // child's id "2" and the profile's updatedSessionid 19.
        assertTrue(requests.get(1).getBody().readUtf8().contains("user_id=2&session_id=19"));
    }

    @Test
    public void severalChildrenAskWhichOne() throws Exception {
        signIn(); // Riya's dashboard has fetched her fee due
        // Riya's due is 700 here and Kabir's later answer is 400, so the second dashboard's text
        // shows whether it fetched again for the child picked.
        answer("api/getStudentFeeTest", "{'studentFees':[{'name':'Annual','amount':700,'dueDate':'2000-01-10'}]}");
        TextView riyaDue = Robolectric.buildActivity(NewDashboard.class).setup().get().findViewById(R.id.feeDueTv);
        waitFor(() -> riyaDue.getText().toString().equals("₹ 700"));

        answer("api/login", "{'status':true,'profiles':[" + profile("1", "Riya", "Mehta") + ","
                + profile("2", "Kabir", "Mehta") + "]}");
        answer("api/getClassSection", CLASS_SECTION);
        enter("parent1", "pass123");
        waitFor(() -> ShadowDialog.getLatestDialog() != null);

        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.rv_siblings);
        // Both profiles are listed. Row 1 shows Kabir's full name and the admission number "A2"
        // that profile() builds from id 2.
        assertEquals(2, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder second = list.findViewHolderForAdapterPosition(1);
        assertEquals("Kabir Mehta", ((TextView) second.itemView.findViewById(R.id.tv_sibling_name)).getText().toString());
        assertEquals("Admission No: A2", ((TextView) second.itemView.findViewById(R.id.tv_sibling_details)).getText().toString());

        // Picking the second child must save his student id and class and then open the dashboard.
        second.itemView.performClick();
        waitFor(() -> pref(Constants.className).equals("Class 3"));
        assertEquals("2", pref("studentId"));
        assertEquals(NewDashboard.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        answer("api/getStudentFeeTest", "{'studentFees':[{'name':'Annual','amount':400,'dueDate':'2000-01-10'}]}");
        TextView kabirDue = Robolectric.buildActivity(NewDashboard.class).setup().get().findViewById(R.id.feeDueTv);
        waitFor(() -> kabirDue.getText().toString().equals("₹ 400"));
        assertEquals("₹ 400", kabirDue.getText().toString());
    }
}
