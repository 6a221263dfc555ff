/*
 * Lists live classes for the student's class and section. onCreate builds the views, then queues
 * one request whose callback fills the list through LiveClassAdapter or shows a toast when the
 * call fails.
 */
package com.velvavio.school;

import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvavio.school.adapters.LiveClassAdapter;
import com.velvavio.school.api.ApiClient;
import com.velvavio.school.api.ApiSet;
import com.velvavio.school.data.LiveClassListModel;
import com.velvavio.school.utils.Utility;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LiveClassActivity extends AppCompatActivity {

    RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_class);

        findViewById(R.id.btnBack).setOnClickListener(v -> finish());
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        ApiSet apiSet = ApiClient.getClient().create(ApiSet.class);
        // The call is queued with enqueue, so onCreate returns at once and the list fills later on
        // the main thread.
        apiSet.getLiveClasses(Utility.getSharedPreferences(this, "classId"),
                Utility.getSharedPreferences(this, "sectionId")).enqueue(new Callback<LiveClassListModel>() {
            @Override
            public void onResponse(@NonNull Call<LiveClassListModel> call, @NonNull Response<LiveClassListModel> response) {
                if (response.body() != null) {
                    // Unlike the other list adapters here, LiveClassAdapter takes this activity as
                    // its first argument, ahead of the list of live classes.
                    recyclerView.setAdapter(new LiveClassAdapter(LiveClassActivity.this, response.body().getLiveClasses()));
                }
            }

            @Override
            public void onFailure(@NonNull Call<LiveClassListModel> call, @NonNull Throwable t) {
                // Only network or conversion failures arrive here; HTTP error codes go to
                // onResponse instead.
                Toast.makeText(LiveClassActivity.this, "Failed to load live classes.", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
