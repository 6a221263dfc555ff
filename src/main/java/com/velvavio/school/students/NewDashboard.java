/*
 * Hosts the home screen inside a navigation drawer: onCreate inflates the layout, adds a
 * HomeFragment to content_frame and wires the drawer's school-info entry to open
 * SchoolInfoActivity.
 */
package com.velvavio.school.students;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.velvavio.school.R;
import com.velvavio.school.SchoolInfoActivity;
import com.velvavio.school.fragments.HomeFragment;

public class NewDashboard extends AppCompatActivity {

    public DrawerLayout drawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_dashboard);

        drawer = findViewById(R.id.drawer_layout);
        // After recreation the fragment manager restores the old HomeFragment on its own, so
        // adding one here again would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_frame, new HomeFragment())
                    .commit();
        }

        findViewById(R.id.nav_school_info).setOnClickListener(v -> {
            // The drawer is closed before the new screen starts, so it is already shut on return.
            drawer.closeDrawer(GravityCompat.START);
            startActivity(new Intent(this, SchoolInfoActivity.class));
        });
    }
}
