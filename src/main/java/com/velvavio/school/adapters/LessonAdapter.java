/*
 * Shows lessons as item_lesson rows, each with its subject and lesson text. The constructor keeps
 * the list, getItemCount reports its size, and onBindViewHolder fills the two text views of a
 * recycled row from the entry at that position.
 */
package com.velvavio.school.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velvavio.school.R;
import com.velvavio.school.data.Lesson;

import java.util.List;

public class LessonAdapter extends RecyclerView.Adapter<LessonAdapter.ViewHolder> {

    /**
     * Read only by position; it is never changed here.
     */
    private final List<Lesson> lessons;

    public LessonAdapter(List<Lesson> lessons) {
        this.lessons = lessons;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_lesson, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Lesson lesson = lessons.get(position);
        holder.tvSubject.setText(lesson.getSubject());
        // Both texts are set on every bind, so a reused row never keeps the previous lesson's
        // values.
        holder.tvLesson.setText(lesson.getLesson());
    }

    @Override
    public int getItemCount() {
        return lessons.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvSubject, tvLesson;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvSubject = itemView.findViewById(R.id.tvSubject);
            tvLesson = itemView.findViewById(R.id.tvLesson);
        }
    }
}
