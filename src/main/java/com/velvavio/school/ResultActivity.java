/*
 * Lists the exams available for the current student session and shows an empty-state panel when
 * there are none. onCreate sets up the list, then getExamName requests the exams by the student
 * session id that Login's saveClassData stored in shared preferences. Each reply either fills the
 * list and attaches a new adapter, or calls showEmptyState. The back button only closes the
 * screen.
 */
package com.velvavio.school;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvavio.school.adapters.ResultNameAdapter;
import com.velvavio.school.api.ApiClient;
import com.velvavio.school.api.ApiSet;
import com.velvavio.school.data.ExamNameData;
import com.velvavio.school.data.ExamNameModel;
import com.velvavio.school.utils.Constants;
import com.velvavio.school.utils.Utility;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ResultActivity extends AppCompatActivity {

    RecyclerView recyclerViewExamName;
    LinearLayout layoutEmptyState;
    ResultNameAdapter adapterExam;
    /**
     * Owned by this activity and handed to the adapter. It is cleared and refilled on each
     * successful reply, not replaced.
     */
    List<ExamNameData> examNameDataList;
    ImageView backExamName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_exam_name);

        backExamName = findViewById(R.id.btnBack);
        recyclerViewExamName = findViewById(R.id.recyclerViewExamCategories);
        layoutEmptyState = findViewById(R.id.layoutEmptyState);

        recyclerViewExamName.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Lets the RecyclerView skip re-measuring itself when the adapter's contents change, since
        // its size is set by the layout.
        recyclerViewExamName.setHasFixedSize(true);

        examNameDataList = new ArrayList<>();
        // Called after the list is created, because the reply fills examNameDataList.
        getExamName();
        backExamName.setOnClickListener(view -> finish());
    }

    private void getExamName() {
        ApiSet apiSet = ApiClient.getClient().create(ApiSet.class);

        // The session id is read from shared preferences on each call. If Login never stored it,
        // the request goes out with whatever value Utility returns for a missing key.
        apiSet.getExamName(Utility.getSharedPreferences(ResultActivity.this, Constants.studentSessionId))
                .enqueue(new Callback<ExamNameModel>() {
                    @Override
                    public void onResponse(@NonNull Call<ExamNameModel> call,
                                           @NonNull Response<ExamNameModel> response) {
                        // An unsuccessful HTTP status, a null body or a null exam list all go to
                        // the empty state, just like an empty list.
                        if (response.isSuccessful() && response.body() != null &&
                                response.body().getExamNameData() != null) {

                            List<ExamNameData> allExams = response.body().getExamNameData();

                            if (allExams.isEmpty()) {
                                showEmptyState();
                            } else {
                                recyclerViewExamName.setVisibility(View.VISIBLE);
                                layoutEmptyState.setVisibility(View.GONE);

                                // Clearing first keeps a repeated reply from adding the same exams
                                // twice.
                                examNameDataList.clear();
                                examNameDataList.addAll(allExams);

                                adapterExam = new ResultNameAdapter(examNameDataList,
                                        ResultActivity.this);
                                recyclerViewExamName.setAdapter(adapterExam);
                            }
                        } else {
                            showEmptyState();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<ExamNameModel> call,
                                          @NonNull Throwable t) {
                        // Network and parsing failures both show this message and then the empty
                        // panel, so the list is never left blank and unexplained.
                        Toast.makeText(ResultActivity.this, "Failed to fetch results.",
                                Toast.LENGTH_SHORT).show();
                        showEmptyState();
                    }
                });
    }

    /**
     * Hides the list and shows the empty panel. The reverse is done only in the success branch of
     * getExamName.
     */
    private void showEmptyState() {
        recyclerViewExamName.setVisibility(View.GONE);
        layoutEmptyState.setVisibility(View.VISIBLE);
    }
}
