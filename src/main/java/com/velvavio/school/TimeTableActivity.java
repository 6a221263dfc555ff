/*
 * Lists the timetable for the student's class and section. onCreate sets up the list, queues one
 * request, and the callback either gives the timetable entries to TimeTableAdapter or, on failure,
 * shows a short message.
 */
package com.velvavio.school;

import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvavio.school.adapters.TimeTableAdapter;
import com.velvavio.school.api.ApiClient;
import com.velvavio.school.api.ApiSet;
import com.velvavio.school.data.TimeTableModel;
import com.velvavio.school.utils.Utility;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TimeTableActivity extends AppCompatActivity {

    RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_table);

        findViewById(R.id.btnBack).setOnClickListener(v -> finish());
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        ApiSet apiSet = ApiClient.getClient().create(ApiSet.class);
        // Both ids are read from shared preferences on each open, so the request follows whatever
        // class and section are currently saved.
        apiSet.getTimeTable(Utility.getSharedPreferences(this, "classId"),
                Utility.getSharedPreferences(this, "sectionId")).enqueue(new Callback<TimeTableModel>() {
            @Override
            public void onResponse(@NonNull Call<TimeTableModel> call, @NonNull Response<TimeTableModel> response) {
                if (response.body() != null) {
                    // The adapter is set only when a body arrives; rows appear in the order the
                    // response lists them.
                    recyclerView.setAdapter(new TimeTableAdapter(response.body().getTimetable()));
                }
            }

            @Override
            public void onFailure(@NonNull Call<TimeTableModel> call, @NonNull Throwable t) {
                Toast.makeText(TimeTableActivity.this, "Failed to load timetable.", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
