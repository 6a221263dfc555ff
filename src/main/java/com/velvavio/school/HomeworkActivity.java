/*
 * Lists homework for the student's class, section and session. onCreate prepares the list, sends
 * one asynchronous request and, when a body comes back, hands its homework list to
 * HomeworkAdapter; a network failure shows a short message instead.
 */
package com.velvavio.school;

import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvavio.school.adapters.HomeworkAdapter;
import com.velvavio.school.api.ApiClient;
import com.velvavio.school.api.ApiSet;
import com.velvavio.school.data.HomeworkModel;
import com.velvavio.school.utils.Constants;
import com.velvavio.school.utils.Utility;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeworkActivity extends AppCompatActivity {

    RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework);

        findViewById(R.id.btnBack).setOnClickListener(v -> finish());
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        ApiSet apiSet = ApiClient.getClient().create(ApiSet.class);
        // Three preference values go with the request: class id, section id, and the value stored
        // under the Constants.sessionId key; unlike the attendance screen, this one sends the
        // session id, not the student session id.
        apiSet.getHomeworks(Utility.getSharedPreferences(this, "classId"),
                Utility.getSharedPreferences(this, "sectionId"),
                Utility.getSharedPreferences(this, Constants.sessionId)).enqueue(new Callback<HomeworkModel>() {
            @Override
            public void onResponse(@NonNull Call<HomeworkModel> call, @NonNull Response<HomeworkModel> response) {
                if (response.body() != null) {
                    // Only a present body fills the list; a response with no body leaves the list
                    // empty without a message.
                    recyclerView.setAdapter(new HomeworkAdapter(response.body().getHomework()));
                }
            }

            @Override
            public void onFailure(@NonNull Call<HomeworkModel> call, @NonNull Throwable t) {
                Toast.makeText(HomeworkActivity.this, "Failed to load homework.", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
