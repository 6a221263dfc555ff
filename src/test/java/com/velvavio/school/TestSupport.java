/*
 * Base class for the screen tests. Before each test it starts a MockWebServer and points
 * Constants.schoolUrl at it. The server's dispatcher records every request and replies with the
 * body a test stored through answer(), or with 404 when none was stored. The helpers wait for the
 * main looper to settle, read preferences and write the saved state of a signed-in child.
 */
package com.velvavio.school;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.gson.Gson;
import com.squareup.picasso.PicassoProvider;
import com.velvavio.school.data.StudentModel;
import com.velvavio.school.utils.Constants;
import com.velvavio.school.utils.Utility;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Serves the app's requests from answers a test sets, and saves what a login saves. */
@RunWith(RobolectricTestRunner.class)
public abstract class TestSupport {
    /**
     * Both collections are concurrent because the dispatcher runs on the server's threads while
     * the test thread reads them.
     */
    protected final Map<String, String> answers = new ConcurrentHashMap<>();
    protected final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
    private MockWebServer server;

    @Before
    public void startServer() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request);
                // The leading slash is dropped so answers are keyed as "api/login". An unanswered
                // path still gets recorded and gets a 404.
                String body = answers.get(request.getPath().substring(1));
                return body == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(body);
            }
        });
        server.start();
        // The base URL must be set before any activity is built, so the screens send their
        // requests to this server.
        Constants.schoolUrl = server.url("/").toString();
        // Sets up Picasso's provider so screens that load images through Picasso find it ready
        // under Robolectric.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /** Answers the path ("api/login") with the JSON, written with ' for ". */
    protected void answer(String path, String json) {
        answers.put(path, json.replace('\'', '"'));
    }

    protected int requestsTo(String path) {
        return (int) requests.stream().filter(r -> r.getPath().equals("/" + path)).count();
    }

    /**
     * Polls for up to 5000 ms, idling the main looper every 10 ms so callbacks posted from network
     * threads run. It returns quietly on timeout, and the final idle also runs work posted just as
     * the condition came true.
     */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected static String pref(String key) {
        return Utility.getSharedPreferences(context(), key);
    }

    /**
     * Builds a login profile in the quote-swapped form answer() expects. Both user and student use
     * the given id, the admission number is "A" plus the id, and the session is 19, so
     * profile("2", ...) gives admission number "A2".
     */
    protected static String profile(String id, String first, String last) {
        return "{'user':{'id':'u" + id + "','userId':'" + id + "','username':'parent1','password':'pass123'},"
                + "'student':{'id':'" + id + "','firstname':'" + first + "','middlename':'K','lastname':'" + last
                + "','admissionNo':'A" + id + "','rollNo':'7','gender':'Female','updatedSessionid':'19'}}";
    }

    /** Saves what a good login saves for the child: Login.saveData, then the class-section answer. */
    protected static void signIn() {
        // The profile is parsed into the app's own model so the same Login.saveData path as a real
        // login stores it.
        StudentModel.ProfileData p = new Gson().fromJson(profile("1", "Riya", "Mehta").replace('\'', '"'),
                StudentModel.ProfileData.class);
        Login.saveData(context(), p.getUser(), p.getStudent());
        String[][] classData = {{Constants.studentSessionId, "52"}, {"classId", "8"}, {"sectionId", "1"},
                {Constants.sessionId, "19"}, {Constants.className, "Class 8"}, {"section", "A"}};
        for (String[] kv : classData) Utility.setSharedPreference(context(), kv[0], kv[1]);
    }
}
