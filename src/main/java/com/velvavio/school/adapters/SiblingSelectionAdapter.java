/*
 * Lists sibling profiles by full name and admission number. Tapping a row passes that row's
 * profile to the listener given to the constructor. The list is held by reference, and a null list
 * counts as empty.
 */
package com.velvavio.school.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velvavio.school.R;
import com.velvavio.school.data.StudentModel;

import java.util.List;

public class SiblingSelectionAdapter extends RecyclerView.Adapter<SiblingSelectionAdapter.ViewHolder> {

    private final List<StudentModel.ProfileData> profiles;
    private final OnProfileClickListener listener;

    /**
     * Implemented by the owner to react to a chosen profile; the adapter itself only forwards the
     * tap.
     */
    public interface OnProfileClickListener {
        void onProfileClick(StudentModel.ProfileData profile);
    }

    public SiblingSelectionAdapter(List<StudentModel.ProfileData> profiles, OnProfileClickListener listener) {
        this.profiles = profiles;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_sibling, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        StudentModel.ProfileData profile = profiles.get(position);
        
        String firstName = profile.getStudent().getFirstname();
        String lastName = profile.getStudent().getLastname();
        // First name "A" with last name "B" gives "A B". A null or empty last name gives just "A",
        // with no trailing space. A null first name would print as "null", since string
        // concatenation converts it.
        String fullName = firstName + (lastName != null && !lastName.isEmpty() ? " " + lastName : "");
        
        holder.tvName.setText(fullName);
        // getStudent() is called once for each field, so a profile with no student throws here.
        holder.tvDetails.setText("Admission No: " + profile.getStudent().getAdmissionNo());

        // The listener is checked at tap time, so a null listener makes rows inert instead of
        // failing.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onProfileClick(profile);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, so onBindViewHolder is not reached for it.
        return profiles != null ? profiles.size() : 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName, tvDetails;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_sibling_name);
            tvDetails = itemView.findViewById(R.id.tv_sibling_details);
        }
    }
}
