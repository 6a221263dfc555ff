/*
 * Lists downloadable school content for the student's class and section. onCreate wires the back
 * button and list, then makes one background API call; its answer goes to SchoolContentAdapter,
 * and a failure only shows a short message.
 */
package com.velvavio.school;

import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvavio.school.adapters.SchoolContentAdapter;
import com.velvavio.school.api.ApiClient;
import com.velvavio.school.api.ApiSet;
import com.velvavio.school.data.SchoolContentModel;
import com.velvavio.school.utils.Utility;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DownloadActivity extends AppCompatActivity {

    RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);

        findViewById(R.id.btnBack).setOnClickListener(v -> finish());
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        ApiSet apiSet = ApiClient.getClient().create(ApiSet.class);
        // Class and section ids come from shared preferences as saved elsewhere in the app; this
        // screen reads them but never sets them.
        apiSet.getSchoolContent(Utility.getSharedPreferences(this, "classId"),
                Utility.getSharedPreferences(this, "sectionId")).enqueue(new Callback<SchoolContentModel>() {
            @Override
            public void onResponse(@NonNull Call<SchoolContentModel> call, @NonNull Response<SchoolContentModel> response) {
                if (response.body() != null) {
                    // The callback runs on the main thread, so the adapter is set here directly; a
                    // response without a body leaves the list empty.
                    recyclerView.setAdapter(new SchoolContentAdapter(response.body().getContent(), DownloadActivity.this));
                }
            }

            @Override
            public void onFailure(@NonNull Call<SchoolContentModel> call, @NonNull Throwable t) {
                Toast.makeText(DownloadActivity.this, "Failed to load downloads.", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
