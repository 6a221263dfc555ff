/*
 * Lists exam names, one per row. Tapping either the name or the row's arrow icon opens
 * StudentResultActivity for that exam. The exam name, exam group class batch exam id and entry id
 * are passed as intent extras.
 */
package com.velvavio.school.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velvavio.school.R;
import com.velvavio.school.StudentResultActivity;
import com.velvavio.school.data.ExamNameData;

import java.util.List;

public class ResultNameAdapter extends RecyclerView.Adapter<ResultNameAdapter.ViewHolder> {
    /**
     * Held by reference from the constructor, so changes made by the owner show up only after it
     * notifies the adapter.
     */
    List<ExamNameData> examNameData;
    Context context;

    public ResultNameAdapter(List<ExamNameData> examNameData, Context context) {
        this.examNameData = examNameData;
        this.context = context;
    }

    @NonNull
    @Override
    public ResultNameAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.exam_name_rv_item,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ResultNameAdapter.ViewHolder holder, int position) {
        ExamNameData exam = examNameData.get(position);
        holder.examname.setText(exam.getExam());

        // Standard click listener to reuse
        View.OnClickListener clickListener = v -> {
            // The extra keys must match the keys the receiving activity reads.
            Intent intent = new Intent(context, StudentResultActivity.class);
            intent.putExtra("exam_name", exam.getExam());
            intent.putExtra("exam_id", exam.getExam_group_class_batch_exam_id());
            // The "student_id" extra takes the entry's getId value.
            intent.putExtra("student_id", exam.getId());
            // Starting an activity from a non-Activity context without FLAG_ACTIVITY_NEW_TASK
            // throws, so the adapter needs an Activity context.
            context.startActivity(intent);
        };

        // Apply listener to Text
        holder.examname.setOnClickListener(clickListener);
        // Apply listener to Arrow ImageView for click action
        holder.arrow_forward.setOnClickListener(clickListener);
    }

    @Override
    public int getItemCount() {
        return examNameData.size();
    }

    /**
     * Declared as a non-static inner class, so each holder keeps a reference to its adapter.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView examname;
        ImageView arrow_forward;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            examname = itemView.findViewById(R.id.tvExamName);
            arrow_forward = itemView.findViewById(R.id.go_forward); // XML se bind kiya
        }
    }
}
