/*
 * Shows attendance days as rows of item_attendance, one per list entry, with the date and its type
 * text. RecyclerView creates holders in onCreateViewHolder and fills them by position in
 * onBindViewHolder; the adapter only reads the list.
 */
package com.velvavio.school.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velvavio.school.R;
import com.velvavio.school.data.Attendances;

import java.util.List;

public class AttendanceAdapter extends RecyclerView.Adapter<AttendanceAdapter.ViewHolder> {

    /**
     * Kept as passed, not copied; AttendenceActivity builds a fresh filtered list for each
     * adapter.
     */
    private final List<Attendances> attendances;

    public AttendanceAdapter(List<Attendances> attendances) {
        this.attendances = attendances;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_attendance, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Attendances attendance = attendances.get(position);
        holder.tvDate.setText(attendance.getDate());
        // The status shows the getType() text, while the activity counts days by
        // getAttendenceTypeId().
        holder.tvStatus.setText(attendance.getType());
    }

    @Override
    public int getItemCount() {
        return attendances.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvDate, tvStatus;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvDate = itemView.findViewById(R.id.tvDate);
            tvStatus = itemView.findViewById(R.id.tvStatus);
        }
    }
}
