/*
 * The run starts the login, waits once for any outcome, optionally picks a sibling, then waits
 * again before building the dashboard from the intent Login started. waitFor lets the background
 * network replies land by pumping the main looper between short sleeps.
 */
package com.velvavio.school;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;
import com.velvavio.school.students.NewDashboard;
import com.velvavio.school.utils.Constants;
import com.velvavio.school.utils.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/**
 * Does the host's part for run.sh, not a test: builds Login, enters the login given on the command
 * line, presses the button (picks the given sibling when asked) and prints the screen that opens
 * and its header. Talks to the server at Constants.schoolUrl (the stand-in that run.sh starts).
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void run() throws Exception {
        // Picasso takes its Context from this provider, which Robolectric does not start on its
        // own, so the screens' image loads need it set up first.
        Robolectric.setupContentProvider(PicassoProvider.class);
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.et_username_login)).setText(System.getProperty("login.username", ""));
        ((EditText) login.findViewById(R.id.et_password_login)).setText(System.getProperty("login.password", ""));
        login.findViewById(R.id.btn_login).performClick();

        // Any of three outcomes ends the wait: Login finishing (one child), a sibling dialog, or a
        // toast with an error.
        waitFor(() -> login.isFinishing() || ShadowDialog.getLatestDialog() != null || ShadowToast.getLatestToast() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (!login.isFinishing() && dialog != null) {
            RecyclerView siblings = dialog.findViewById(R.id.rv_siblings);
            // login.child counts from 1, so "2" selects adapter position 1; a value that is not a
            // number throws NumberFormatException.
            int child = Integer.parseInt(System.getProperty("login.child", "1")) - 1;
            print("Siblings: " + siblings.getAdapter().getItemCount() + ", picking " + (child + 1));
            siblings.findViewHolderForAdapterPosition(child).itemView.performClick();
        }
        if (!login.isFinishing()) {
            print("Login says: " + ShadowToast.getTextOfLatestToast());
            return;
        }
        // Robolectric only records the intent Login started, so the dashboard is built from it by
        // hand.
        Intent next = shadowOf(login).getNextStartedActivity();
        // The header is read from preferences, so the dashboard is built only once the class name
        // has been stored.
        waitFor(() -> !Utility.getSharedPreferences(login, Constants.className).isEmpty());
        NewDashboard home = Robolectric.buildActivity(NewDashboard.class, next).setup().get();
        print("Screen: " + next.getComponent().getClassName());
        print("Name: " + ((TextView) home.findViewById(R.id.tvStudentName)).getText());
        print(((TextView) home.findViewById(R.id.tvStudentDetails)).getText().toString());
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Gives up silently after 10 s, and the caller goes on with whatever state was reached.
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static void print(String line) {
        System.out.println("[app] " + line);
    }
}
