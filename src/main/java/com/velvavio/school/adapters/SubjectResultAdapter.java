/*
 * Shows subject results as rows of subject name and "marks / max" text, and offers the static
 * marks formatter that StudentResultActivity also uses for its total line. Rows are filled by
 * position from the list given to the constructor.
 */
package com.velvavio.school.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velvavio.school.R;
import com.velvavio.school.data.SubjectResult;

import java.text.DecimalFormat;
import java.util.List;

public class SubjectResultAdapter extends RecyclerView.Adapter<SubjectResultAdapter.ViewHolder> {

    private final List<SubjectResult> subjects;

    public SubjectResultAdapter(List<SubjectResult> subjects) {
        this.subjects = subjects;
    }

    // 45.0 -> "45", 42.5 -> "42.5"
    public static String marks(double value) {
        // The pattern keeps at most two decimals, rounding further digits in DecimalFormat's
        // default half-even mode, so 33.333 gives "33.33"; the decimal separator follows the
        // default locale.
        return new DecimalFormat("0.##").format(value);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_subject_result, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        SubjectResult subject = subjects.get(position);
        holder.tvSubject.setText(subject.getSubject());
        // For a subject at 42.5 of 50 the row reads "42.5 / 50".
        holder.tvMarks.setText(marks(subject.getMarks()) + " / " + marks(subject.getMaxMarks()));
    }

    @Override
    public int getItemCount() {
        return subjects.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvSubject, tvMarks;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvSubject = itemView.findViewById(R.id.tvSubject);
            tvMarks = itemView.findViewById(R.id.tvMarks);
        }
    }
}
