/*
 * Shows live classes as cards with title, description and a date, time and duration line, and
 * shows a join button only once the class start time has passed. Tapping join first sends an
 * attendance record for the class and the student session id from shared preferences. It then
 * opens the meeting URL in an external viewer, whether or not that request succeeded. The
 * constructor keeps the list by reference, so the owner must notify the adapter after changing it.
 */
package com.velvavio.school.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.velvavio.school.R;
import com.velvavio.school.api.ApiClient;
import com.velvavio.school.api.ApiSet;
import com.velvavio.school.data.LiveClassModel;
import com.velvavio.school.data.ResponseDefault;
import com.velvavio.school.utils.Constants;
import com.velvavio.school.utils.Utility;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LiveClassAdapter extends RecyclerView.Adapter<LiveClassAdapter.ViewHolder> {

    private final Context context;
    private final List<LiveClassModel> liveClasses;

    public LiveClassAdapter(Context context, List<LiveClassModel> liveClasses) {
        this.context = context;
        this.liveClasses = liveClasses;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_live_class, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The RecyclerView position indexes the held list directly, so the list and the adapter's
        // notifications must stay in step.
        LiveClassModel model = liveClasses.get(position);
        holder.tvClassTitle.setText(model.getTitle());
        holder.tvClassDescription.setText(model.getDescription());

        // Shown as: date | start time (duration mins)
        String timeFormatStr = model.getClassDate() + " | " + model.getStartTime() + " (" + model.getDurationMinutes() + " mins)";
        // The duration is appended as a number followed by " mins", so 45 shows as "(45 mins)".
        holder.tvDateTime.setText(timeFormatStr);

        // ✅ Validation check for class start time (supports ss OR no ss)
        try {
            // Date and start time are joined with one space, so the class date must match the
            // yyyy-MM-dd part of either pattern below or parsing fails.
            String classDateTimeStr = model.getClassDate() + " " + model.getStartTime();
            // The pattern is chosen by counting colon-separated parts: "09:30" gives 2 and uses
            // HH:mm, "09:30:00" gives 3 and uses the seconds pattern, and any other count also
            // falls to the seconds pattern.
            SimpleDateFormat classDateFormat;

            // 🔍 Auto-detect format: two parts means no seconds
            if (model.getStartTime().split(":").length == 2) {
                // HH:mm
                classDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
            } else {
                // HH:mm:ss
                classDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            }

            // A string that doesn't match throws ParseException, and a null start time throws in
            // split above; both land in the catch. Parsing uses the device's default time zone.
            Date classStartDateTime = classDateFormat.parse(classDateTimeStr);
            Date currentDateTime = new Date();

            // Now strictly before start hides the button. At or after start it shows, with no
            // upper bound, so a class that has ended still shows join.
            if (currentDateTime.before(classStartDateTime)) {
                holder.btnJoin.setVisibility(View.GONE);
            } else {
                holder.btnJoin.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            e.printStackTrace();
            holder.btnJoin.setVisibility(View.GONE); // safety
        }

        // The listener is set again on every bind, so a recycled holder acts on its current model.
        holder.btnJoin.setOnClickListener(v -> {
            // The session id is read when the button is tapped, not when the row is bound.
            String studentSessionId = Utility.getSharedPreferences(context, Constants.studentSessionId);
            ApiSet apiSet = ApiClient.getClient().create(ApiSet.class);
            Call<ResponseDefault> call = apiSet.addLiveClassAttendance(model.getId(), studentSessionId);
            // The request runs asynchronously, and Retrofit on Android delivers these callbacks on
            // the main thread.
            call.enqueue(new Callback<ResponseDefault>() {
                @Override
                public void onResponse(Call<ResponseDefault> call, Response<ResponseDefault> response) {
                    // Neither the HTTP status nor the body is checked, so a rejected attendance
                    // call still opens the meeting.
                    launchMeetingIntent();
                }

                @Override
                public void onFailure(Call<ResponseDefault> call, Throwable t) {
                    launchMeetingIntent();
                }

                // Parsing or launching can fail, for example when no installed app handles the
                // URI; the exception is caught and a toast is shown instead.
                private void launchMeetingIntent() {
                    try {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(model.getMeetingUrl()));
                        context.startActivity(browserIntent);
                    } catch (Exception e) {
                        Toast.makeText(context, "Invalid Meeting URL", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        });
    }


    @Override
    public int getItemCount() {
        return liveClasses.size();
    }

    /**
     * Looks up the row's views once, so binding only sets text, visibility and listeners.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvClassTitle, tvClassDescription, tvDateTime;
        MaterialButton btnJoin;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvClassTitle = itemView.findViewById(R.id.tvClassTitle);
            tvClassDescription = itemView.findViewById(R.id.tvClassDescription);
            tvDateTime = itemView.findViewById(R.id.tvDateTime);
            btnJoin = itemView.findViewById(R.id.btnJoin);
        }
    }
}
