/*
 * Fetches the school's details from the API and fills the name, address, phone, email and website
 * fields of the layout. Only the first entry of the returned list is shown, and it is kept in
 * schoolInfo. If the body is missing, the list is null or empty, or the call fails, the layout
 * stays as it was inflated and no message appears.
 */
package com.velvavio.school;

import android.os.Bundle;
import android.text.util.Linkify;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.velvavio.school.api.ApiClient;
import com.velvavio.school.api.ApiSet;
import com.velvavio.school.data.SchoolInfo;
import com.velvavio.school.data.SchoolInfoModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SchoolInfoActivity extends AppCompatActivity {


    /**
     * Set only in the success branch to the first returned entry, and null until then.
     */
    SchoolInfo schoolInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_info);
        // Runs after setContentView, because the callback looks up its TextViews in this layout.
        getSchoolInfo();
    }

    private void getSchoolInfo() {
        ApiSet apiSet = ApiClient.getClient().create(ApiSet.class);
        apiSet.getSchoolInfo().enqueue(new Callback<SchoolInfoModel>() {
            @Override
            public void onResponse(@NonNull Call<SchoolInfoModel> call, @NonNull Response<SchoolInfoModel> response) {
                if (response.body() != null && response.body().getSchoolInfo() != null
                        && !response.body().getSchoolInfo().isEmpty()) {
                    // Only the first element is used. For example, a reply with two entries shows
                    // the first and ignores the second.
                    schoolInfo = response.body().getSchoolInfo().get(0);
                    TextView
                            txtSchoolName = findViewById(R.id.textSchoolName),
                            txtAddress = findViewById(R.id.textAddress),
                            txtPhone = findViewById(R.id.textPhone),
                            txtEmail = findViewById(R.id.textEmail),
                            txtWebsite = findViewById(R.id.textWebsite);

                    txtSchoolName.setText(schoolInfo.getSchoolName());
                    txtAddress.setText("Address : "+schoolInfo.getAddress());
                    txtPhone.setText("Phone Number : "+schoolInfo.getPhone());
                    txtEmail.setText("Email : "+schoolInfo.getEmail());
                    txtWebsite.setText("Website : "+schoolInfo.getWebsite());
                    // Linkify scans the text already set, so it must come after setText. It turns
                    // any web address in the website line into a clickable link.
                    Linkify.addLinks(txtWebsite, Linkify.WEB_URLS);

                }
            }

            @Override
            public void onFailure(@NonNull Call<SchoolInfoModel> call, @NonNull Throwable t) {

            }
        });
    }
}
