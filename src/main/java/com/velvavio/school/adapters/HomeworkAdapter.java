/*
 * Shows homework entries as item_homework rows with subject, homework date, submission date and
 * description. ViewHolder finds the four text views once per row view, and onBindViewHolder
 * refills them for whichever entry a recycled row now shows.
 */
package com.velvavio.school.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velvavio.school.R;
import com.velvavio.school.data.Homework;

import java.util.List;

public class HomeworkAdapter extends RecyclerView.Adapter<HomeworkAdapter.ViewHolder> {

    /**
     * Kept as given; the count and every row come straight from this list.
     */
    private final List<Homework> homeworks;

    public HomeworkAdapter(List<Homework> homeworks) {
        this.homeworks = homeworks;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_homework, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Homework homework = homeworks.get(position);
        holder.tvSubject.setText(homework.getSubject());
        // Dates are shown as returned, after a fixed label, so their format is the server's; a
        // null date would show as "null" after the label.
        holder.tvHomeworkDate.setText("Homework Date: " + homework.getHomeworkDate());
        holder.tvSubmitDate.setText("Submission Date: " + homework.getSubmitDate());
        holder.tvDescription.setText(homework.getDescription());
    }

    @Override
    public int getItemCount() {
        return homeworks.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvSubject, tvHomeworkDate, tvSubmitDate, tvDescription;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvSubject = itemView.findViewById(R.id.tvSubject);
            tvHomeworkDate = itemView.findViewById(R.id.tvHomeworkDate);
            tvSubmitDate = itemView.findViewById(R.id.tvSubmitDate);
            tvDescription = itemView.findViewById(R.id.tvDescription);
        }
    }
}
