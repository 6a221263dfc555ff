/*
 * Lists lessons for the student's class and section. onCreate sets up the list, then queues one
 * request; its callback turns the lesson list into a LessonAdapter, and a failed call is reported
 * with a toast.
 */
package com.velvavio.school;

import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvavio.school.adapters.LessonAdapter;
import com.velvavio.school.api.ApiClient;
import com.velvavio.school.api.ApiSet;
import com.velvavio.school.data.LessonModel;
import com.velvavio.school.utils.Utility;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LessonsActivity extends AppCompatActivity {

    RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lessons);

        findViewById(R.id.btnBack).setOnClickListener(v -> finish());
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        ApiSet apiSet = ApiClient.getClient().create(ApiSet.class);
        // Only class and section ids are sent, both read from shared preferences when the screen
        // opens.
        apiSet.getLessons(Utility.getSharedPreferences(this, "classId"),
                Utility.getSharedPreferences(this, "sectionId")).enqueue(new Callback<LessonModel>() {
            @Override
            public void onResponse(@NonNull Call<LessonModel> call, @NonNull Response<LessonModel> response) {
                if (response.body() != null) {
                    // getLessons() is passed to the adapter as returned; a missing body leaves the
                    // list without an adapter.
                    recyclerView.setAdapter(new LessonAdapter(response.body().getLessons()));
                }
            }

            @Override
            public void onFailure(@NonNull Call<LessonModel> call, @NonNull Throwable t) {
                Toast.makeText(LessonsActivity.this, "Failed to load lessons.", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
