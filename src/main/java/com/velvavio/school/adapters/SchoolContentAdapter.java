/*
 * Shows school content as rows with a title and a note, and a button that appears only when the
 * entry has a file path. Pressing the button prefixes the path with the school base URL and opens
 * the OpenPdf screen with that URL under the "imageUrl" extra. Two helpers sit beside the binding.
 * One queues a URL with the system DownloadManager into the public Downloads folder. The other
 * replaces underscores in the last segment of a path.
 */
package com.velvavio.school.adapters;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.velvavio.school.OpenPdf;
import com.velvavio.school.R;
import com.velvavio.school.data.SchoolContent;
import com.velvavio.school.utils.Constants;

import java.util.List;

public class SchoolContentAdapter extends RecyclerView.Adapter<SchoolContentAdapter.ViewHolder> {
    private List<SchoolContent> schoolContents;
    private Context context;

    public SchoolContentAdapter(List<SchoolContent> contents, Context ctx) {
        this.schoolContents = contents;
        this.context = ctx;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_school_content, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SchoolContent content = schoolContents.get(position);
        holder.textTitle.setText(content.getTitle());
        holder.textDes.setText(content.getNote());

        // The file value must be non-null, because isEmpty is called on it below.
        final String file = content.getFile(); // file as URL or path
        Log.e("smartschool_tag", "file name : "+file);

        // Visibility is set in both branches because holders are recycled; otherwise a row could
        // keep the button state of an earlier row.
        if (!file.isEmpty()) {
            holder.downloadBt.setVisibility(View.VISIBLE);
        } else {
            holder.downloadBt.setVisibility(View.GONE);
        }

        holder.downloadBt.setOnClickListener(v -> {
            // Plain concatenation adds no separator, so the base URL or the stored path must
            // supply the slash between them.
            String fileUrl = Constants.schoolUrl + file;
            Log.d("smartschool_tag", "fileUrl : " + fileUrl);

            Intent intent = new Intent(context, OpenPdf.class);
            intent.putExtra("imageUrl", fileUrl);
            context.startActivity(intent);
        });

    }

    /**
     * Builds a request that shows a notification while running and after completion, and saves the
     * file under Downloads with the given name. Any exception from parsing, building or enqueueing
     * is caught and its message is shown in a toast.
     */
    private void downloadFileWithManager(Context context, String fileUrl, String fileName) {
        try {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(fileUrl));
            request.setDescription("Downloading " + fileName)
                    .setTitle(fileName)
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            // getSystemService can return null, so the download is enqueued only when the service
            // exists.
            if (downloadManager != null) {
                downloadManager.enqueue(request);
                Toast.makeText(context, "Download started: " + fileName, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, "Download service not available.", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "Failed to start download: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public int getItemCount() {
        return schoolContents.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView textTitle, textDes;
        Button downloadBt;

        public ViewHolder(View itemView) {
            super(itemView);
            textTitle = itemView.findViewById(R.id.textTitle);
            textDes = itemView.findViewById(R.id.text_description);
            downloadBt = itemView.findViewById(R.id.downloadBt);
        }
    }

    /**
     * Example: "docs/my_file.pdf" has its last slash at index 4, so the directory is "docs/" and
     * the name is "my_file.pdf", giving "docs/my file.pdf". An empty string gives index -1, so
     * both substrings are empty and the result is "".
     */
    String replaceUnderscoresInFileName(String filePath) {
        // A non-empty path with no slash is only a file name, so all its underscores are replaced
        // at once.
        if (!filePath.isEmpty() && !filePath.contains("/")) return filePath
                .replaceAll("_", " ");

        // Find the last slash
        int lastSeparatorIndex = filePath.lastIndexOf("/");

        // Get directory path and file name
        String directoryPath = filePath.substring(0, lastSeparatorIndex + 1);
        String fileName = filePath.substring(lastSeparatorIndex + 1);

        // Replace underscores in file name
        String modifiedFileName = fileName.replaceAll("_", " ");

        // Combine path with modified file name
        String finalFileName = directoryPath + modifiedFileName;
        // Logs each intermediate piece of the split at error level.
        Log.e("smartschool_tag", " lastSeparatorIndex: "+lastSeparatorIndex+
                " directoryPath: "+directoryPath+"filename: "+fileName+
                "modifiedfile: "+modifiedFileName+" final file name: "+finalFileName);
        return finalFileName;
    }

}
