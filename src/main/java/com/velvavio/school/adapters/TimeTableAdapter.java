/*
 * Shows timetable entries as item_time_table rows of day, subject and time, in list order.
 * ViewHolder looks up the three text views once per row view, and onBindViewHolder overwrites them
 * from the entry at the given position.
 */
package com.velvavio.school.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velvavio.school.R;
import com.velvavio.school.data.TimeTable;

import java.util.List;

public class TimeTableAdapter extends RecyclerView.Adapter<TimeTableAdapter.ViewHolder> {

    /**
     * Kept as given; getItemCount and every bind read it directly.
     */
    private final List<TimeTable> timeTables;

    public TimeTableAdapter(List<TimeTable> timeTables) {
        this.timeTables = timeTables;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_time_table, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        TimeTable timeTable = timeTables.get(position);
        holder.tvDay.setText(timeTable.getDay());
        holder.tvSubject.setText(timeTable.getSubject());
        // Day, subject and time are shown as the entries hold them, with no formatting or sorting
        // here.
        holder.tvTime.setText(timeTable.getTime());
    }

    @Override
    public int getItemCount() {
        return timeTables.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvDay, tvSubject, tvTime;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvDay = itemView.findViewById(R.id.tvDay);
            tvSubject = itemView.findViewById(R.id.tvSubject);
            tvTime = itemView.findViewById(R.id.tvTime);
        }
    }
}
