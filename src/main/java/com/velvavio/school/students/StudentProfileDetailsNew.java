/*
 * Displays the stored profile as labelled lines, reading each value through
 * Utility.getSharedPreferences rather than from the network. The name line is built from three
 * keys, and every other line goes through show, which puts its label in front of the value.
 */
package com.velvavio.school.students;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.velvavio.school.R;
import com.velvavio.school.utils.Constants;
import com.velvavio.school.utils.Utility;

public class StudentProfileDetailsNew extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_profile_details);

        // Parts that are empty or the literal text null are skipped, and a space goes only between
        // kept parts: first, null, last gives "Name: first last".
        StringBuilder name = new StringBuilder();
        for (String key : new String[]{"firstname", "middlename", "lastname"}) {
            String part = Utility.getSharedPreferences(this, key);
            if (part.isEmpty() || part.equalsIgnoreCase("null")) continue;
            if (name.length() > 0) name.append(" ");
            name.append(part);
        }
        ((TextView) findViewById(R.id.tvName)).setText("Name: " + name);

        show(R.id.tvAdmissionNo, "Admission No", "admissionNo");
        show(R.id.tvRollNo, "Roll No", "rollNo");
        // This line reads the key held in Constants.className rather than a literal key.
        show(R.id.tvClass, "Class", Constants.className);
        show(R.id.tvSection, "Section", "section");
        show(R.id.tvDob, "Date of Birth", "dateOfBirth");
        show(R.id.tvGender, "Gender", "gender");
        show(R.id.tvFatherName, "Father's Name", "fatherName");
        show(R.id.tvFatherPhone, "Father's Phone", "fatherContact");
        show(R.id.tvMotherName, "Mother's Name", "motherName");
        show(R.id.tvMotherPhone, "Mother's Phone", "motherContact");
        show(R.id.tvAddress, "Address", "currentAddress");

        findViewById(R.id.btnBack).setOnClickListener(v -> finish());
    }

    /**
     * Unlike the name line, show filters nothing, so a stored text null is printed as is.
     */
    private void show(int viewId, String label, String key) {
        ((TextView) findViewById(viewId)).setText(label + ": " + Utility.getSharedPreferences(this, key));
    }
}
