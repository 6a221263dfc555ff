/*
 * Signs a user in against the school API, stores the returned user and student record in shared
 * preferences, and opens the student dashboard. The login button checks both fields, sends the
 * credentials, and branches on the returned profiles list: more than one entry opens a sibling
 * picker, otherwise a single user and student pair is used. The chosen profile goes through
 * saveData first, then getClassSectionDetail sends a second request whose reply saveClassData
 * stores. The dashboard is started at once, without waiting for that second reply. saveData is
 * public and static and needs only a Context.
 */
package com.velvavio.school;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvavio.school.adapters.SiblingSelectionAdapter;
import com.velvavio.school.api.ApiClient;
import com.velvavio.school.api.ApiSet;
import com.velvavio.school.data.ClassData;
import com.velvavio.school.data.ClassSectionData;
import com.velvavio.school.data.SectionData;
import com.velvavio.school.data.SessionData;
import com.velvavio.school.data.Student;
import com.velvavio.school.data.StudentDetailsModel;
import com.velvavio.school.data.StudentModel;
import com.velvavio.school.data.StudentSession;
import com.velvavio.school.data.User;
import com.velvavio.school.fragments.HomeFragment;
import com.velvavio.school.students.NewDashboard;
import com.velvavio.school.utils.Constants;
import com.velvavio.school.utils.Utility;

import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Login extends Activity {
    Button btn_login;
    boolean isPasswordVisible = false;
    ImageView btn_showPassword;
    EditText et_password, et_userName;
    /**
     * Created once in onCreate and shared by the login request and getClassSectionDetail, so it
     * must be set before the button listener can fire.
     */
    public ApiSet apiSet;
    ProgressBar progressBarLogin;
    Locale myLocale;
    /**
     * Log tag for every log call here; saveData repeats the same literal because it is static and
     * takes any Context.
     */
    public static final String TAG = "smartschool_tag";
    ImageView passwordIcon,usernameIcon,logoIV;
    TextView tv_forgotPass,privacyTV;

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Title removal has to come before setContentView below, because Android rejects window
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.login_activity);


        // Initialize Retrofit and ApiSet
        apiSet = ApiClient.getClient().create(ApiSet.class);

        btn_login = findViewById(R.id.btn_login);

        // Initialize EditTexts
        et_userName = findViewById(R.id.et_username_login);
        et_password = findViewById(R.id.et_password_login);

        et_userName.setText("");
        et_password.setText("");

        btn_login.setOnClickListener(v -> {
            String username = et_userName.getText().toString();
            String password = et_password.getText().toString();

            // Checks run in this order, so empty username and empty password give the combined
            // hint, and an empty username alone gives the username hint. Only the empty string
            // counts as empty: a value of spaces passes and is sent.
            if (username.equals("") && password.equals("")) {
                Toast.makeText(Login.this, getApplicationContext().getString(R.string.usernamePasswordHint), Toast.LENGTH_SHORT).show();
            } else if (username.equals("")) {
                Toast.makeText(Login.this, getApplicationContext().getString(R.string.userNameHint), Toast.LENGTH_SHORT).show();
            } else if (password.equals("")) {
                Toast.makeText(Login.this, getApplicationContext().getString(R.string.userPasswordHint), Toast.LENGTH_SHORT).show();
            } else
                apiSet.loginUser(username, password).enqueue(new Callback<StudentModel>() {
                    // Retrofit on Android delivers this callback on the main thread, which is why
                    // it can show Toasts, build a dialog and start activities directly.
                    @Override
                    public void onResponse(@NonNull Call<StudentModel> call, @NonNull Response<StudentModel> response) {
                        if (response.body() != null) {
                            // A parsed body with status false is a rejected login and gets the
                            // same message as a missing body.
                            if (response.body().getStatus()) {
                                List<StudentModel.ProfileData> profiles = response.body().getProfiles();

                                // If multiple profiles (siblings) found, show selection dialog
                                if (profiles != null && profiles.size() > 1) {
                                    // The sibling picker lists every profile. Nothing is saved and
                                    // the screen does not change until one is tapped, so closing
                                    // the dialog leaves the user on the login screen.
                                    final Dialog dialog = new Dialog(Login.this);
                                    dialog.setContentView(R.layout.dialog_sibling_selection);
                                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    
                                    RecyclerView rvSiblings = dialog.findViewById(R.id.rv_siblings);
                                    rvSiblings.setLayoutManager(new LinearLayoutManager(Login.this));
                                    // Tapping a sibling runs the same steps as the single-profile
                                    // branch: save the profile, request its class and section,
                                    // open the dashboard, and close this screen.
                                    SiblingSelectionAdapter adapter = new SiblingSelectionAdapter(profiles, selectedProfile -> {
                                        // Sibling selected
                                        dialog.dismiss();
                                        // saveData must run before getClassSectionDetail, because
                                        // the later reply writes studentId again and its value
                                        // must be the one that remains.
                                        saveData(Login.this, selectedProfile.getUser(), selectedProfile.getStudent());
                                        getClassSectionDetail(selectedProfile.getUser().getUserId(),
                                                selectedProfile.getStudent().getUpdatedSessionid());
                                        
                                        Intent intent = new Intent(getApplicationContext(), NewDashboard.class);
                                        startActivity(intent);
                                        // finish removes the login screen from the back stack, so
                                        // Back from the dashboard does not return here.
                                        finish();
                                    });
                                    rvSiblings.setAdapter(adapter);
                                    dialog.show();
                                } else {
                                    // Single profile - default logic
                                    User user = response.body().getUser();
                                    Student student = response.body().getStudent();
                                    // A one-entry profiles list takes precedence over the
                                    // top-level user and student. For example, with profiles of
                                    // size 1 the pair comes from profiles.get(0). With a null or
                                    // empty list the top-level fields are kept.
                                    if (profiles != null && profiles.size() == 1) {
                                        user = profiles.get(0).getUser();
                                        student = profiles.get(0).getStudent();
                                    }
                                    // Either object may still be null, for example with an empty
                                    // profiles list and no top-level user. In that case nothing is
                                    // saved and the user stays on this screen.
                                    if (user == null || student == null) {
                                        Toast.makeText(Login.this, "Invalid Login Details", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    saveData(Login.this, user, student);
                                    getClassSectionDetail(user.getUserId(), student.getUpdatedSessionid());
                                    Intent intent = new Intent(getApplicationContext(), NewDashboard.class);
                                    startActivity(intent);
                                    finish();
                                }

                            } else
                                Toast.makeText(Login.this, "Invalid Login Details", Toast.LENGTH_SHORT).show();
                        } else {
                            // Retrofit leaves the body null for non-2xx HTTP responses as well as
                            // for empty ones, so server errors also end up here.
                            Toast.makeText(Login.this, "Invalid Login Details", Toast.LENGTH_SHORT).show();
                            Log.d(TAG, "onLoginResponse Null");
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<StudentModel> call, @NonNull Throwable t) {
                        // Connectivity is checked only after the call has failed, to choose
                        // between the offline message and the generic one. Other causes, such as a
                        // response that cannot be parsed, are logged.
                        if (!isNetworkAvailable()) {
                            Toast.makeText(Login.this, "Required Internet Connection", Toast.LENGTH_SHORT).show();
                        } else {
                            Log.e(TAG, "onFailure: " + t);
                            Toast.makeText(Login.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        });

        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Android applies setStatusBarColor only when the window draws the system bar backgrounds,
        // which the flag on the previous line enables.
        window.setStatusBarColor(getResources().getColor(R.color.textHeading));


    }

    /**
     * Returns true only when there is an active network that reports itself connected.
     * getActiveNetworkInfo returns null when there is no default network, and that case gives
     * false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null &&
                activeNetwork.isConnected();
    }


    /**
     * Fetches the class, section and session for the chosen student, using the user id and updated
     * session id that were just saved. The login screen has usually finished by the time the reply
     * arrives.
     */
    private void getClassSectionDetail(final String userId, String sessionID) {
        apiSet.getClassSection(userId,sessionID)
                .enqueue(new Callback<StudentDetailsModel>() {
                    @Override
                    public void onResponse(@NonNull Call<StudentDetailsModel> call, @NonNull Response<StudentDetailsModel> response) {
                        // A null body, a null list or an empty list writes nothing and shows no
                        // message, so any class keys from an earlier login stay in place.
                        if (response.body() != null && response.body().getStudentSession() != null
                                && !response.body().getStudentSession().isEmpty()) {

                            // Only the first student session in the list is used. Any further
                            // entries are ignored.
                            StudentSession studentSession = response.body().getStudentSession().get(0);
                            ClassData classData = response.body().getStudentSession().get(0).getClassData();
                            SectionData sectionData = response.body().getStudentSession().get(0).getSectionData();
                            SessionData sessionData = response.body().getStudentSession().get(0).getSessionData();
                            ClassSectionData classSectionData=response.body().getStudentSession().get(0).getClassSecData();
                            String lastStudentSessionId = response.body().getLastStudentSessionId();
                            // Stored before the per-object values, and independently of them.
                            Utility.setSharedPreference(getApplicationContext(), Constants.lastStudentSessionId, lastStudentSessionId);
                            saveClassData(studentSession, classData, sectionData, sessionData,classSectionData);
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<StudentDetailsModel> call, @NonNull Throwable t) {
                        Log.e(TAG, "onFailure: " + t);
                        // Uses the application context because this activity has normally already
                        // called finish when the reply comes in.
                        Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Writes the student session ids and, for each nested object that is present, its ids and
     * names. sData is dereferenced unchecked, so it must not be null.
     */
    private void saveClassData(StudentSession sData, ClassData cData, SectionData sectData, SessionData seData,ClassSectionData csData) {
        Utility.setSharedPreference(getApplicationContext(), Constants.studentSessionId, sData.getId());
        // Overwrites the studentId that saveData wrote from the student's own id. Because this
        // reply arrives later, this value is the one that remains.
        Utility.setSharedPreference(getApplicationContext(), "studentId", sData.getStudentId());
        Utility.setSharedPreference(getApplicationContext(), "classId", sData.getClassId());
        Utility.setSharedPreference(getApplicationContext(), "sectionId", sData.getSectionId());

        // Each object below is optional. When one is null its keys are not written and keep
        // whatever an earlier save left in them.
        if (seData != null) {
            Utility.setSharedPreference(getApplicationContext(), Constants.sessionId, seData.getId());
            Utility.setSharedPreference(getApplicationContext(), Constants.session, seData.getSession());
        }
        if (cData != null) {
            Utility.setSharedPreference(getApplicationContext(), Constants.classDataId, cData.getId());
            Utility.setSharedPreference(getApplicationContext(), Constants.className, cData.getclassName());
            Log.d(TAG, "saveClassData: "+cData.getclassName()+" :"+ cData.getId());

        }
        if (sectData != null) {
            Utility.setSharedPreference(getApplicationContext(), Constants.sectionDataId, sectData.getId());
            Utility.setSharedPreference(getApplicationContext(), "section", sectData.getSection());
        }
        if(csData != null) {
            Utility.setSharedPreference(getApplicationContext(), Constants.classSectionDataId, csData.getClassSecid());
            Log.d(TAG, "saveClassData: "+csData.getClassSecid());
        }
    }


    /**
     * Copies a user and a student into individual shared-preference keys under the given context,
     * one key per field.
     */
    public static void saveData(Context context, User u, Student s) {
        // Null safety check to prevent NullPointerException
        if (u == null || s == null) {
            // Either both objects are written or neither, so one child's user is never stored
            // beside another child's student by this call.
            Log.e("smartschool_tag", "saveData: user or student object is null, skipping save");
            return;
        }
        
        Utility.setSharedPreference(context, "id", u.getId());
        Utility.setSharedPreference(context, "userId", u.getUserId());
        Utility.setSharedPreference(context, "username", u.getUsername());
        Utility.setSharedPreference(context, "password", u.getPassword());
        Utility.setSharedPreference(context, "childs", u.getChilds());
        Utility.setSharedPreference(context, "role", u.getRole());
        Utility.setSharedPreference(context, "verification_code", u.getVerificationCode());
        Utility.setSharedPreference(context, "lang_id", u.getLangId());
        // The user's is_active is written here and then overwritten by the student's is_active
        // further down. The student value is the one that remains.
        Utility.setSharedPreference(context, "is_active", u.getIsActive());
        Utility.setSharedPreference(context, "created_at", u.getCreatedAt());
        Utility.setSharedPreference(context, "updated_at", u.getUpdatedAt());

        // Holds the student's own id only until saveClassData replaces it with the student
        // session's student id.
        Utility.setSharedPreference(context, "studentId", s.getId());
        Utility.setSharedPreference(context, "parentId", s.getParentId());
        Utility.setSharedPreference(context, "admissionNo", s.getAdmissionNo());
        Utility.setSharedPreference(context, "rollNo", s.getRollNo());
        Utility.setSharedPreference(context, "admissionDate", s.getAdmissionDate());
        Utility.setSharedPreference(context, "firstname", s.getFirstname());
        Utility.setSharedPreference(context, "middlename", s.getMiddlename());
        Utility.setSharedPreference(context, "lastname", s.getLastname());
        Utility.setSharedPreference(context, "isRTE", s.getRte());
        Utility.setSharedPreference(context, "image", s.getImage());
        Utility.setSharedPreference(context, "mobileNumber", s.getMobileno());
        Utility.setSharedPreference(context, "email", s.getEmail());
        Utility.setSharedPreference(context, "state", s.getState());
        Utility.setSharedPreference(context, "city", s.getCity());
        Utility.setSharedPreference(context, "pincode", s.getPincode());
        Utility.setSharedPreference(context, Constants.religion, s.getReligion());
        Utility.setSharedPreference(context, Constants.caste, s.getCast());
        Utility.setSharedPreference(context, "dateOfBirth", s.getDob());
        Utility.setSharedPreference(context, "gender", s.getGender());
        Utility.setSharedPreference(context, "currentAddress", s.getCurrentAddress());
        Utility.setSharedPreference(context, "permanentAddress", s.getPermanentAddress());
        Utility.setSharedPreference(context, "categoryId", s.getCategoryId());
        Utility.setSharedPreference(context, Constants.routeId, s.getRouteId());
        Utility.setSharedPreference(context, "schoolHouseId", s.getSchoolHouseId());
        Utility.setSharedPreference(context, "schoolHouseName", s.getSchoolHouseName());

        Utility.setSharedPreference(context, "bloodGroup", s.getBloodGroup());
        Utility.setSharedPreference(context, "vehrouteId", s.getVehrouteId());
        Utility.setSharedPreference(context, "hostelRoomId", s.getHostelRoomId());
        Utility.setSharedPreference(context, "adharNo", s.getAdharNo());
        Utility.setSharedPreference(context, "samagraId", s.getSamagraId());
        Utility.setSharedPreference(context, "bankAccountNo", s.getBankAccountNo());
        Utility.setSharedPreference(context, "bankName", s.getBankName());
        Utility.setSharedPreference(context, "ifscCode", s.getIfscCode());
        Utility.setSharedPreference(context, "guardianIs", s.getGuardianIs());
        Utility.setSharedPreference(context, "fatherName", s.getFatherName());
        Utility.setSharedPreference(context, "fatherContact", s.getFatherPhone());
        Utility.setSharedPreference(context, "fatherOccupation", s.getFatherOccupation());
        Utility.setSharedPreference(context, "motherName", s.getMotherName());
        Utility.setSharedPreference(context, "motherContact", s.getMotherPhone());
        Utility.setSharedPreference(context, "motherOccupation", s.getMotherOccupation());
        Utility.setSharedPreference(context, "guardianName", s.getGuardianName());
        Utility.setSharedPreference(context, "guardianRelation", s.getGuardianRelation());
        Utility.setSharedPreference(context, "guardianPhone", s.getGuardianPhone());
        Utility.setSharedPreference(context, "guardianOccupation", s.getGuardianOccupation());
        Utility.setSharedPreference(context, "guardianAddress", s.getGuardianAddress());
        Utility.setSharedPreference(context, "guardianEmail", s.getGuardianEmail());
        Utility.setSharedPreference(context, "fatherPic", s.getFatherPic());
        Utility.setSharedPreference(context, "motherPic", s.getMotherPic());
        Utility.setSharedPreference(context, "guardianPic", s.getGuardianPic());
        Utility.setSharedPreference(context, "is_active", s.getIsActive());

        Utility.setSharedPreference(context, "previousSchool", s.getPreviousSchool());
        Utility.setSharedPreference(context, Constants.height, s.getHeight());
        Utility.setSharedPreference(context, Constants.weight, s.getWeight());
        Utility.setSharedPreference(context, "measurementDate", s.getMeasurementDate());
        Utility.setSharedPreference(context, "disReason", s.getDisReason());
        Utility.setSharedPreference(context, Constants.note, s.getNote());
        Utility.setSharedPreference(context, "disNote", s.getDisNote());
        Utility.setSharedPreference(context, "appKey", s.getAppKey());
        Utility.setSharedPreference(context, "parentAppKey", s.getParentAppKey());
        Utility.setSharedPreference(context, "disableAt", s.getDisableAt());
        Utility.setSharedPreference(context, "studentCreatedAt", s.getCreatedAt());
        Utility.setSharedPreference(context, "studentUpdatedAt", s.getUpdatedAt());
        Utility.setSharedPreference(context, Constants.roomNo, s.getRoomNo());
        Utility.setSharedPreference(context, Constants.vehicleNo, s.getVehicleNo());
        Utility.setSharedPreference(context, Constants.vehicleModel, s.getVehicleModel());
        Utility.setSharedPreference(context, Constants.driverName, s.getDriverName());
        Utility.setSharedPreference(context, Constants.driverLicence, s.getDriverLicence());
        Utility.setSharedPreference(context, Constants.driverContact, s.getDriverContact());
        Utility.setSharedPreference(context, Constants.vehicleRouteTitle, s.getVehicleRouteTitle());

        Utility.setSharedPreference(context, Constants.schoolName, s.getSchoolName());
        Utility.setSharedPreference(context, Constants.categoryName, s.getCategoryName());
        // The same value that the login flow passes to getClassSectionDetail as the session id.
        Utility.setSharedPreference(context, "session_id", s.getUpdatedSessionid());

        Utility.setSharedPreference(context, Constants.driver_location, s.getDriver_current_location());
        HomeFragment.resetCacheTimes(context); // the dashboard's cached figures were another child's
    }

}
