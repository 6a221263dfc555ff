/*
 * Shows notices one per row, with the title, the message rendered from HTML and the date text,
 * taken from the list given to the constructor. Binding only sets text; rows get no click
 * handling.
 */
package com.velvavio.school.adapters;

import android.annotation.SuppressLint;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velvavio.school.R;
import com.velvavio.school.data.Notice;
import com.velvavio.school.students.NotificationList;

import java.util.ArrayList;

public class NotificationViewAdapter
        extends RecyclerView.Adapter<NotificationViewAdapter.ViewHolder> {

    private ArrayList<Notice> noticeList;
    private NotificationList context; // Hold a reference to the Activity

    public NotificationViewAdapter(NotificationList context, ArrayList<Notice> noticeList) {
        this.context = context;
        this.noticeList = noticeList;
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.notice_rv_item, parent, false);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") int position) {

        // Each bind reads the entry at the position once for each of the three fields.
        holder.name.setText(noticeList.get(position).getTitle());
        // The message is parsed as HTML, so markup such as bold tags shows as styling rather than
        // as literal tags.
        holder.message.setText(Html.fromHtml(noticeList.get(position).getMessage()));
        holder.date.setText(noticeList.get(position).getDate());

    }

    @Override
    public int getItemCount() {
        // The count comes straight from the held list, which must not be null.
        return noticeList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView name, message, date, publish_date,  id_2;

        /**
         * Only the title, date and content views are looked up; the other declared fields stay
         * null.
         */
        public ViewHolder(View itemView) {
            super(itemView);

            // IDs from notice_rv_item.xml
            name    = itemView.findViewById(R.id.tvNoticeTitle);
            date    = itemView.findViewById(R.id.tvNoticeDate);
            message = itemView.findViewById(R.id.tvNoticeContent);
        }
    }
}
