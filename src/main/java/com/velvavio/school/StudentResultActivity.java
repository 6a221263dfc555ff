/*
 * Shows one exam's result: the exam name from the intent appears at once, and getExamResult
 * fetches the subject marks. The response's subjects fill the list, and their summed marks and
 * maximum marks form the total line; both use SubjectResultAdapter.marks, so numbers look the same
 * in rows and total.
 */
package com.velvavio.school;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvavio.school.adapters.SubjectResultAdapter;
import com.velvavio.school.api.ApiClient;
import com.velvavio.school.api.ApiSet;
import com.velvavio.school.data.ExamResultModel;
import com.velvavio.school.data.SubjectResult;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StudentResultActivity extends AppCompatActivity {

    TextView tvExamName, tvTotal;
    RecyclerView recyclerViewSubjects;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_result);

        tvExamName = findViewById(R.id.tvExamName);
        tvTotal = findViewById(R.id.tvTotal);
        recyclerViewSubjects = findViewById(R.id.recyclerViewSubjects);
        recyclerViewSubjects.setLayoutManager(new LinearLayoutManager(this));
        findViewById(R.id.btnBack).setOnClickListener(v -> finish());

        tvExamName.setText(getIntent().getStringExtra("exam_name"));
        // Exam id and student id come as intent extras from whoever started this screen and are
        // sent unchanged.
        getExamResult(getIntent().getStringExtra("exam_id"), getIntent().getStringExtra("student_id"));
    }

    private void getExamResult(String examId, String studentId) {
        ApiSet apiSet = ApiClient.getClient().create(ApiSet.class);
        apiSet.getExamResult(examId, studentId).enqueue(new Callback<ExamResultModel>() {
            @Override
            public void onResponse(@NonNull Call<ExamResultModel> call, @NonNull Response<ExamResultModel> response) {
                // Error codes, an empty body and a missing subjects list all give the same message
                // as a network failure, and the list and total stay unset.
                if (!response.isSuccessful() || response.body() == null || response.body().getSubjects() == null) {
                    Toast.makeText(StudentResultActivity.this, "Failed to fetch results.", Toast.LENGTH_SHORT).show();
                    return;
                }
                List<SubjectResult> subjects = response.body().getSubjects();
                // Sums are doubles so fractional marks survive; for subjects at 42.5 / 50 and 45 /
                // 50, marks becomes 87.5 and maxMarks 100.
                double marks = 0, maxMarks = 0;
                for (SubjectResult subject : subjects) {
                    marks += subject.getMarks();
                    maxMarks += subject.getMaxMarks();
                }
                recyclerViewSubjects.setAdapter(new SubjectResultAdapter(subjects));
                // With those sums the label reads "Total: 87.5 / 100", since the formatter drops a
                // zero fraction.
                tvTotal.setText("Total: " + SubjectResultAdapter.marks(marks) + " / " + SubjectResultAdapter.marks(maxMarks));
            }

            @Override
            public void onFailure(@NonNull Call<ExamResultModel> call, @NonNull Throwable t) {
                Toast.makeText(StudentResultActivity.this, "Failed to fetch results.", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
