/*
 * Shows the student's attendance for the current month as a list of days plus present and absent
 * counts. onCreate wires the views, then either decodes the saved JSON answer or requests this
 * month from the API; both paths end in showMonth, which filters, counts and fills the views.
 */
package com.velvavio.school;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.velvavio.school.adapters.AttendanceAdapter;
import com.velvavio.school.api.ApiClient;
import com.velvavio.school.api.ApiSet;
import com.velvavio.school.data.AttendanceModel;
import com.velvavio.school.data.Attendances;
import com.velvavio.school.utils.Constants;
import com.velvavio.school.utils.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AttendenceActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    TextView tvPresent, tvAbsent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendence);

        findViewById(R.id.btnBack).setOnClickListener(v -> finish());
        tvPresent = findViewById(R.id.tvPresent);
        tvAbsent = findViewById(R.id.tvAbsent);
        recyclerView = findViewById(R.id.recyclerView);
        // The layout manager is set before any adapter arrives, since a RecyclerView without one
        // lays out no rows.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // HomeFragment saves its whole answer here; it is fetched only when nothing is saved.
        String saved = Utility.getSharedPreferences(this, "attendanceFullData");
        // An empty string means nothing is saved; otherwise the saved answer is shown without a
        // network call, and the return keeps the fetch from also running.
        if (!saved.equals("")) {
            showMonth(new Gson().fromJson(saved, AttendanceModel.class));
            return;
        }
        ApiSet apiSet = ApiClient.getClient().create(ApiSet.class);
        // The request sends the student session id and the current month's full name, formatted in
        // the device locale.
        apiSet.getAttendence(Utility.getSharedPreferences(this, Constants.studentSessionId),
                new SimpleDateFormat("MMMM", Locale.getDefault()).format(new Date())).enqueue(new Callback<AttendanceModel>() {
            @Override
            public void onResponse(@NonNull Call<AttendanceModel> call, @NonNull Response<AttendanceModel> response) {
                if (response.body() != null) {
                    showMonth(response.body());
                }
            }

            @Override
            public void onFailure(@NonNull Call<AttendanceModel> call, @NonNull Throwable t) {
                // A failed call only shows this message; the labels keep their layout text and the
                // list stays empty.
                Toast.makeText(AttendenceActivity.this, "Failed to load attendance.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    // Keeps the current month's days and counts them as HomeFragment does.
    private void showMonth(AttendanceModel model) {
        // Dates are compared as text, so a day is kept only when its date string starts with this
        // year-month prefix; undated days and days from other months are dropped.
        String currentYearMonth = new SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(new Date());
        List<Attendances> days = new ArrayList<>();
        int present = 0, absent = 0;
        if (model.getStudentAttendance() != null) {
            for (Attendances day : model.getStudentAttendance()) {
                if (day.getDate() == null || !day.getDate().startsWith(currentYearMonth)) continue;
                days.add(day);
                // Ids 1, 2, 3 and 6 count as present and 4 as absent; any other id is listed but
                // counted in neither. For example ids 1, 6, 4 and 5 give Present: 2 and Absent: 1.
                if (Arrays.asList("1", "2", "3", "6").contains(day.getAttendenceTypeId())) present++;
                else if ("4".equals(day.getAttendenceTypeId())) absent++;
            }
        }
        tvPresent.setText("Present: " + present);
        tvAbsent.setText("Absent: " + absent);
        // Each call builds a new adapter over the filtered list, replacing any earlier one.
        recyclerView.setAdapter(new AttendanceAdapter(days));
    }
}
