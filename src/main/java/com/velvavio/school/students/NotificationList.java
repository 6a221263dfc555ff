/*
 * Shows the school notices in a list: onCreate sets up the RecyclerView, then fetches getNotices
 * asynchronously and attaches a NotificationViewAdapter when the reply arrives. Because ApiClient
 * posts callbacks to the main thread, both callbacks can touch views directly. A failed request
 * only shows a toast and leaves the list empty.
 */
package com.velvavio.school.students;

import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvavio.school.R;
import com.velvavio.school.adapters.NotificationViewAdapter;
import com.velvavio.school.api.ApiClient;
import com.velvavio.school.api.ApiSet;
import com.velvavio.school.data.NoticeModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationList extends AppCompatActivity {

    RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_list);

        findViewById(R.id.btnBack).setOnClickListener(v -> finish());
        recyclerView = findViewById(R.id.recyclerView);
        // The layout manager must be set before any adapter arrives, or RecyclerView lays out
        // nothing.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        ApiSet apiSet = ApiClient.getClient().create(ApiSet.class);
        apiSet.getNotices().enqueue(new Callback<NoticeModel>() {
            @Override
            public void onResponse(@NonNull Call<NoticeModel> call, @NonNull Response<NoticeModel> response) {
                // An HTTP error status still lands in onResponse but with a null body, so this
                // check leaves the list empty without a message.
                if (response.body() != null) {
                    recyclerView.setAdapter(new NotificationViewAdapter(NotificationList.this, response.body().getNotices()));
                }
            }

            @Override
            public void onFailure(@NonNull Call<NoticeModel> call, @NonNull Throwable t) {
                Toast.makeText(NotificationList.this, "Failed to load notices.", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
