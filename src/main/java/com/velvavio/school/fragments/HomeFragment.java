/*
 * Builds the student home screen: the name, class and photo come from stored preferences, while
 * the homework check, the fee total and the monthly attendance come from the API, each behind a
 * time-based cache kept in preferences. onViewCreated creates the ApiSet, binds views, wires
 * listeners, then runs decorate and the three fetches; onResume repeats decorate and the
 * attendance fetch unless a click that opened another screen set skipAttendanceRefresh. The fee
 * total passes through processFees, addDynamicCharges and addMiscCharges, then sums
 * calculatePending for each fee that is due plus balanceMasterPending for Balance Master rows.
 * Switching to a sibling rewrites the stored ids that every fetch reads, then restarts
 * NewDashboard.
 */
package com.velvavio.school.fragments;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.gson.Gson;
import com.velvavio.school.AttendenceActivity;
import com.velvavio.school.DownloadActivity;
import com.velvavio.school.HomeworkActivity;
import com.velvavio.school.LessonsActivity;
import com.velvavio.school.LiveClassActivity;
import com.velvavio.school.Login;
import com.velvavio.school.R;
import com.velvavio.school.ResultActivity;
import com.velvavio.school.TimeTableActivity;
import com.velvavio.school.adapters.SiblingSelectionAdapter;
import com.velvavio.school.api.ApiClient;
import com.velvavio.school.api.ApiSet;
import com.velvavio.school.data.AttendanceModel;
import com.velvavio.school.data.Attendances;
import com.velvavio.school.data.ClassData;
import com.velvavio.school.data.ClassSectionData;
import com.velvavio.school.data.FeesModel;
import com.velvavio.school.data.HomeworkModel;
import com.velvavio.school.data.HostelFees;
import com.velvavio.school.data.Miscellaneous;
import com.velvavio.school.data.RouteFees;
import com.velvavio.school.data.SectionData;
import com.velvavio.school.data.SessionData;
import com.velvavio.school.data.StudentDetailsModel;
import com.velvavio.school.data.StudentFee;
import com.velvavio.school.data.StudentFeeBalance;
import com.velvavio.school.data.StudentModel;
import com.velvavio.school.data.StudentSession;
import com.velvavio.school.students.NewDashboard;
import com.velvavio.school.students.NotificationList;
import com.velvavio.school.students.StudentFeesActivity;
import com.velvavio.school.students.StudentProfileDetailsNew;
import com.velvavio.school.utils.Constants;
import com.velvavio.school.utils.Utility;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fragment takes no arguments. Every student id and name it uses is read from preferences
 * through Utility, so whatever was saved last, by login or by the sibling switch at the end of
 * this class, decides which student is shown and queried.
 */
public class HomeFragment extends Fragment {

    /**
     * These preference keys store fetch times as millisecond strings. A blank or non-numeric value
     * is read as time zero, which is always older than any cache window. The attendance time key
     * is spelled as a literal in both resetCacheTimes and fetchAttendance, so the two spellings
     * must stay the same.
     */
    private static final String PREF_HOMEWORK_CACHE_TIME = "homeworkLastFetchedTime";
    private static final String PREF_FEE_CACHE_TIME = "feeDueLastFetchedTime";
    /**
     * Holds the fully formatted fee text rather than a number, so the cached branch of
     * fetchTotalDue can put it straight into feeDueTv without formatting it again.
     */
    private static final String PREF_FEE_CACHE_AMOUNT = "feeDueCachedAmount";

    /**
     * Click handlers set this just before they start another activity. The next onResume reads it
     * once, clears it and skips fetchAttendance. Handlers that leave it unset let the return from
     * their screen run the attendance fetch, which may still be answered from the cache.
     */
    private boolean skipAttendanceRefresh = false;

    // UI Components
    ImageView imgMindsteinLogo;
    ImageView drawer_indicator;
    CircleImageView imgUserProfile;
    ImageView imgBellIcon;
    ImageView btnRefreshText;
    ImageView btnSwitchAccount;

    TextView tvStudentName;
    TextView tvStudentDetails;
    TextView feeDueTv;
    TextView tvAttendanceLabel;
    ProgressBar attendanceProgressBar;
    ProgressBar attendanceLoadingSpinner;
    TextView tvPresent;
    TextView tvAbsent;

    MaterialCardView btnHomeworkDue;
    MaterialCardView btnUpcomingExams;
    LinearLayout attendanceCardsLayout;

    // Quick Action Buttons
    MaterialButton btnQuickHomework;
    MaterialButton btnQuickExams;
    MaterialButton btnQuickFees;
    MaterialButton btnQuickTimetable;
    MaterialButton btnAttendance;
    MaterialButton btnDownloadSection;
    MaterialButton btnLiveClass;
    MaterialButton btnQuickResults;
  MaterialButton btnQuickLessons;

    /**
     * Assigned in onViewCreated. Every fetch method calls it without a null check, so none of them
     * may run before the view has been created.
     */
    ApiSet apiSet;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // This method only inflates the layout. Views are looked up later in onViewCreated, so the
        // view fields stay null until then.
        return inflater.inflate(R.layout.fragment_home_content, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The client has to exist before the three fetch calls below, because each of them can
        // send a request straight away.
        apiSet = ApiClient.getClient().create(ApiSet.class);

        // initViews has to run before setupClickListeners and decorate, because both use the view
        // fields and most of those uses have no null check.
        initViews(view);
        setupClickListeners();

        decorate();
        getHomeworkStatus(); // Cached for one hour
        fetchTotalDue();     // Cached for twelve hours
        fetchAttendance();   // Skips the request if cached for the current month
    }

    @Override
    public void onResume() {
        super.onResume();
        // The guard stops work when there is no attached view. decorate reads preferences again,
        // so a name or photo changed on another screen shows up on return.
        if (!isAdded() || getView() == null) return;
        decorate();
        // Clearing the flag here means only one return from the launched screen is skipped. On
        // first display onResume runs right after onViewCreated, so fetchAttendance is entered
        // twice; its month and time cache decides whether the second entry sends a request.
        if (skipAttendanceRefresh) {
            skipAttendanceRefresh = false;
            return;

        }
        fetchAttendance();
    }

    /**
     * When an id is missing from the layout, findViewById returns null. That is why
     * setupClickListeners and fetchAttendance test some of these fields before using them.
     */
    private void initViews(View view) {
        imgMindsteinLogo = view.findViewById(R.id.imgMindsteinLogo);
        drawer_indicator = view.findViewById(R.id.drawer_indicator);
        imgUserProfile = view.findViewById(R.id.imgUserProfile);
        imgBellIcon = view.findViewById(R.id.imgBellIcon);
        btnRefreshText = view.findViewById(R.id.btnRefreshText);
        btnSwitchAccount = view.findViewById(R.id.btnSwitchAccount);

        tvStudentName = view.findViewById(R.id.tvStudentName);
        tvStudentDetails = view.findViewById(R.id.tvStudentDetails);
        feeDueTv = view.findViewById(R.id.feeDueTv);
        tvAttendanceLabel = view.findViewById(R.id.tvAttendanceLabel);
        attendanceProgressBar = view.findViewById(R.id.attendanceProgressBar);
        attendanceLoadingSpinner = view.findViewById(R.id.attendanceLoadingSpinner);
        tvPresent = view.findViewById(R.id.tvPresent);
        tvAbsent = view.findViewById(R.id.tvAbsent);
        btnHomeworkDue = view.findViewById(R.id.btnHomeworkDue);
        btnUpcomingExams = view.findViewById(R.id.btnUpcomingExams);
        attendanceCardsLayout = view.findViewById(R.id.attendanceCardsLayout);

        // Quick Action Buttons
        btnQuickHomework = view.findViewById(R.id.btnQuickHomework);
        btnQuickExams = view.findViewById(R.id.btnQuickExams);
        btnQuickFees = view.findViewById(R.id.btnQuickFees);
        btnQuickTimetable = view.findViewById(R.id.btnQuickTimetable);
        btnAttendance = view.findViewById(R.id.btnAttendance);
        btnDownloadSection = view.findViewById(R.id.btnDownloadSection);
        btnLiveClass = view.findViewById(R.id.btnLiveClass);
        btnQuickResults = view.findViewById(R.id.btnQuickResults);
        btnQuickLessons = view.findViewById(R.id.btnQuickLessons);
    }

    private void setupClickListeners() {

        // The drawer opens or closes only when the host is NewDashboard and its drawer field is
        // set. In any other host the tap does nothing.
        drawer_indicator.setOnClickListener(v -> {
            if (getActivity() instanceof NewDashboard) {
                NewDashboard activity = (NewDashboard) getActivity();
                if (activity.drawer != null) {
                    if (activity.drawer.isDrawerVisible(GravityCompat.START)) {
                        activity.drawer.closeDrawer(GravityCompat.START);
                    } else {
                        activity.drawer.openDrawer(GravityCompat.START);
                    }
                }
            }
        });

        // The photo and the name share this one listener, so both open the same profile screen and
        // both suppress the next attendance refresh.
        View.OnClickListener toProfile = v -> {

            skipAttendanceRefresh = true;
            startActivity(new Intent(requireContext(), StudentProfileDetailsNew.class));
        };
        imgUserProfile.setOnClickListener(toProfile);
        tvStudentName.setOnClickListener(toProfile);

        //for notice
        View.OnClickListener toNotice = v -> {
            //to avoid attendance refresh
            skipAttendanceRefresh = true;

            startActivity(new Intent(requireContext(), NotificationList.class));
        };
    // The notice listener also sets the skip flag, so coming back from the notification list does
    // not start an attendance fetch.
    imgBellIcon.setOnClickListener(toNotice);

        if (btnRefreshText != null) {
            btnRefreshText.setOnClickListener(v -> {
                // 1. Ensure context is available
                if (getContext() == null) {
                    return;
                }

                // 2. Start the rotation animation
                ObjectAnimator rotate = ObjectAnimator.ofFloat(btnRefreshText, "rotation", 0f, 360f);
                rotate.setDuration(1000);
                rotate.setRepeatCount(ObjectAnimator.INFINITE);
                rotate.setInterpolator(new LinearInterpolator());
                rotate.start();

                // 3. Disable the button to prevent multiple clicks
                btnRefreshText.setEnabled(false);

                // Blanking the stored times makes each fetch below read time zero and go to the
                // network instead of its cache. The attendance month key is left unchanged, but
                // the failed time check alone is enough to force a request.
                resetCacheTimes(requireContext());

                Toast.makeText(requireContext(), "Refreshing data...", Toast.LENGTH_SHORT).show();

                // Run the fetch methods
                getHomeworkStatus();
                fetchTotalDue();
                fetchAttendance();

                // Stop animation and re-enable after 2 seconds
                new Handler().postDelayed(() -> {
                    // The stop is driven by the timer, not by the three requests. Those run
                    // asynchronously and may finish before or after the animation ends.
                    if (btnRefreshText != null) {
                        rotate.cancel();
                        btnRefreshText.setRotation(0f); // Reset to original position
                        btnRefreshText.setEnabled(true); // Re-enable button
                    }
                }, 2000);
            });
        }

        // SWITCH ACCOUNT CLICK
        if (btnSwitchAccount != null) {
            // Switching needs a fresh profile list from the server, so the tap starts a login
            // request instead of opening a dialog directly.
            btnSwitchAccount.setOnClickListener(v -> fetchSiblingsAndShowDialog());
        }

        // The homework and live class buttons do not set skipAttendanceRefresh, so returning from
        // those screens lets onResume call fetchAttendance.
        btnHomeworkDue.setOnClickListener(v -> startActivity(new Intent(requireContext(), HomeworkActivity.class)));
        btnUpcomingExams.setOnClickListener(v -> {

            skipAttendanceRefresh = true;
            startActivity(new Intent(requireContext(), ResultActivity.class));
        });

        btnQuickHomework.setOnClickListener(v -> startActivity(new Intent(requireContext(), HomeworkActivity.class)));
        btnQuickExams.setOnClickListener(v -> {
            skipAttendanceRefresh = true;
            startActivity(new Intent(requireContext(), ResultActivity.class));

        });
        btnQuickFees.setOnClickListener(v -> {
            skipAttendanceRefresh = true;
            startActivity(new Intent(requireContext(), StudentFeesActivity.class));
        });
        btnQuickTimetable.setOnClickListener(v -> {
            skipAttendanceRefresh = true;
            startActivity(new Intent(requireContext(), TimeTableActivity.class));
        });

        // These buttons may be missing from the layout, so a listener is attached only when the
        // lookup found the view.
        if (btnAttendance != null) {
            btnAttendance.setOnClickListener(v -> {
                skipAttendanceRefresh = true;
                startActivity(new Intent(requireContext(), AttendenceActivity.class));
            });
        }
        if (btnDownloadSection != null) {
            btnDownloadSection.setOnClickListener(v -> {
                skipAttendanceRefresh = true;
                startActivity(new Intent(requireContext(), DownloadActivity.class));
            });
        }
        if (btnLiveClass != null) {
            btnLiveClass.setOnClickListener(v -> startActivity(new Intent(requireContext(), LiveClassActivity.class)));
        }
        if (btnQuickResults != null) {
            btnQuickResults.setOnClickListener(v -> {
                Log.d("HomeFragment", "onClick: btnQuickResults");
                startActivity(new Intent(requireContext(), ResultActivity.class));
            });
        }
        if (btnQuickLessons != null) {
            btnQuickLessons.setOnClickListener(v ->
            {
                skipAttendanceRefresh = true;
                startActivity(new Intent(requireContext(), LessonsActivity.class));
            });

        }
    }

    // --- DATA LOADING METHODS ---
    private void decorate() {
        // Every read below needs a context, so the method does nothing while the fragment is
        // detached.
        if (getContext() == null) return;

        // Get name components and combine them
        String firstname = Utility.getSharedPreferences(requireContext(), "firstname");
        String middlename = Utility.getSharedPreferences(requireContext(), "middlename");
        String lastname = Utility.getSharedPreferences(requireContext(), "lastname");

        StringBuilder nameBuilder = new StringBuilder();

        // 1. Add First Name
        if (firstname != null && !firstname.isEmpty() && !firstname.equalsIgnoreCase("null")) {
            nameBuilder.append(firstname);
        }

        // 2. Add Middle Name
        if (middlename != null && !middlename.isEmpty() && !middlename.equalsIgnoreCase("null")) {
            if (nameBuilder.length() > 0) nameBuilder.append(" ");
            nameBuilder.append(middlename);
        }

        // 3. Add Last Name
        if (lastname != null && !lastname.isEmpty() && !lastname.equalsIgnoreCase("null")) {
            if (nameBuilder.length() > 0) nameBuilder.append(" ");
            nameBuilder.append(lastname);
        }

        String name = nameBuilder.toString();

        // 1. Setup Class details
        String classDetails = "Class: " + Utility.getSharedPreferences(requireContext(), Constants.className) + " - "
                + Utility.getSharedPreferences(requireContext(), "section");

        // 2. Update UI
        tvStudentName.setText(name);
        tvStudentDetails.setText(classDetails);

        //  image load logic
        try {
            // The stored image value is a path added to the end of Constants.schoolUrl. When it is
            // null or empty no load starts and the view keeps its current drawable.
            String imgUrl = Utility.getSharedPreferences(requireContext(), "image");

            if (imgUrl != null && !imgUrl.isEmpty()) {
                Picasso.get()
                        .load(Constants.schoolUrl + imgUrl)
                        .fit()
                        .centerCrop()
                        .placeholder(R.drawable.ic_profile_placeholder)
                        .into(imgUserProfile);

            }
        } catch (Exception e) {
            Log.e("HomeFragment", "Error loading profile image", e);
        }
    }

    // Reset cache timers to force fresh data
    public static void resetCacheTimes(Context context) {
        Utility.setSharedPreference(context, PREF_HOMEWORK_CACHE_TIME, "");
        Utility.setSharedPreference(context, PREF_FEE_CACHE_TIME, "");
        Utility.setSharedPreference(context, "attendanceLastFetchedTime", "");
    }

    private void getHomeworkStatus() {
        if (getContext() == null) return;

        // --- SMART CACHING LOGIC START ---
        String lastFetch = Utility.getSharedPreferences(requireContext(), PREF_HOMEWORK_CACHE_TIME);
        // The zero default means a missing, blank or non-numeric timestamp counts as expired.
        long lastFetchTime = 0;
        if (lastFetch != null && !lastFetch.isEmpty()) {
            try { lastFetchTime = Long.parseLong(lastFetch); } catch (Exception e) {}
        }

        // One hour is 60 × 60 × 1000 = 3,600,000 ms. A call inside that window returns without a
        // request and without touching the UI.
        if ((System.currentTimeMillis() - lastFetchTime) < 60 * 60 * 1000) {
            return;
        }
        // --- SMART CACHING LOGIC END ---

        apiSet.getHomeworks(Utility.getSharedPreferences(requireContext(), "classId"),
                        Utility.getSharedPreferences(requireContext(), "sectionId"),
                        Utility.getSharedPreferences(requireContext(), Constants.sessionId))
                .enqueue(new Callback<HomeworkModel>() {
                    @Override
                    public void onResponse(Call<HomeworkModel> call, Response<HomeworkModel> response) {
                        // The timestamp is written only when the body is non-null and the fragment
                        // is attached. A failure or a late response leaves the old time, so the
                        // next call tries again.
                        if (response.body() != null && isAdded()) {
                            Utility.setSharedPreference(requireContext(), PREF_HOMEWORK_CACHE_TIME, String.valueOf(System.currentTimeMillis()));
                            int count = response.body().getHomework().size();
                            if (!Objects.equals(Utility.getSharedPreferences(requireContext(), Constants.prevHomeworkCount), "")) {
                                int prevCount = Integer.parseInt(Utility.getSharedPreferences(requireContext(), Constants.prevHomeworkCount));
                            }
                        }
                    }
                    @Override
                    public void onFailure(Call<HomeworkModel> call, Throwable t) {}
                });
    }

    private void fetchTotalDue() {
        if (getContext() == null) return;

        // 1. Get Session Data
        String studentSessionId = Utility.getSharedPreferences(requireContext(), Constants.studentSessionId);
        String sessionId = Utility.getSharedPreferences(requireContext(), Constants.sessionId);

        // Without a student session id there is nothing to query, so a zero amount is shown and
        // neither the cache nor the network is used.
        if (studentSessionId == null || studentSessionId.isEmpty()) {
            feeDueTv.setText("₹ 0");
            return;
        }

        // --- SMART CACHING LOGIC ---
        String cachedAmount = Utility.getSharedPreferences(requireContext(), PREF_FEE_CACHE_AMOUNT);
        String lastFetch = Utility.getSharedPreferences(requireContext(), PREF_FEE_CACHE_TIME);

        long lastFetchTime = 0;
        if (lastFetch != null && !lastFetch.isEmpty()) {
            try { lastFetchTime = Long.parseLong(lastFetch); } catch (Exception e) {}
        }

        // A cache hit needs both a stored text and a fetch time less than 720 minutes old
        // (43,200,000 ms). A stored text with a blank time, as left by resetCacheTimes, still goes
        // to the network.
        if (cachedAmount != null && !cachedAmount.isEmpty() &&
                (System.currentTimeMillis() - lastFetchTime) < 720 * 60 * 1000) {

            feeDueTv.setText(cachedAmount);
            return;
        }

        // --- API CALL ---
        apiSet.getStudentFeeTest(studentSessionId, sessionId).enqueue(new Callback<FeesModel>() {
            @Override
            public void onResponse(Call<FeesModel> call, Response<FeesModel> response) {
                // processFees leaves out Balance Master rows and adjusts monthly amounts. Each
                // remaining fee is added only if its due date is today or earlier. hasMiscData
                // tells calculatePending whether the server sent any miscellaneous groups.
                if (response.body() != null && isAdded()) {
                    FeesModel feesModel = response.body();
                    double grandTotalDue = 0.0;

                    // A. Process Regular Fees
                    if (feesModel.getStudentFees() != null) {
                        List<StudentFee> processedFees = processFees(feesModel);
                        boolean hasMiscData = (feesModel.getMiscellaneousFees() != null && !feesModel.getMiscellaneousFees().isEmpty());

                        for (StudentFee fee : processedFees) {
                            if (!isFeeCurrentlyDue(fee.getDueDate())) continue;
                            grandTotalDue += calculatePending(fee, hasMiscData);
                        }
                    }

                    // B. Process Balance Master
                    List<StudentFeeBalance> balanceList = feesModel.getStudentFeesBalance();
                    // Balance Master rows are totalled separately here, because processFees
                    // removed them from the per-fee list.
                    if (balanceList != null) {
                        for (StudentFeeBalance master : balanceList) {
                            if ("Balance Master".equals(master.getName())) {
                                grandTotalDue += balanceMasterPending(master);
                            }
                        }
                    }

                    // C. Update UI & Cache
                    NumberFormat format = NumberFormat.getInstance(new Locale("en", "IN"));
                    format.setMaximumFractionDigits(0);
                    String formattedNumber = format.format(grandTotalDue);

                    // CREATE THE FINAL TEXT
                    String finalText = requireContext().getString(R.string.fee_due_format, formattedNumber);

                    feeDueTv.setText(finalText);

                    // SAVE THIS FINAL TEXT TO CACHE
                    Utility.setSharedPreference(requireContext(), PREF_FEE_CACHE_AMOUNT, finalText);
                    Utility.setSharedPreference(requireContext(), PREF_FEE_CACHE_TIME, String.valueOf(System.currentTimeMillis()));

                } else if (isAdded()) {
                    feeDueTv.setText("₹ 0");
                }
            }

            @Override
            public void onFailure(Call<FeesModel> call, Throwable t) {
                // A failed request writes nothing to the cache, so any text stored earlier is left
                // for the next cache check.
                if (isAdded()) {
                    // If the request fails, show ₹ 0
                    feeDueTv.setText("₹ 0");
                }
            }
        });
    }

    // --- FEE CALCULATION HELPERS ---

    public static double balanceMasterPending(StudentFeeBalance master) {
        if (master.getAmount() < 1) return 0;
        List<StudentFee> studentFees = master.getStudentFeesBalanceMaster();
        if (studentFees == null || studentFees.isEmpty()) return 0;

        StudentFee balanceFee = studentFees.get(0);
        double finalAmount = master.getAmount();

        // Add Fine if Overdue
        if (!balanceFee.isPaid() && isOverdue(balanceFee.getDueDate())) {
            finalAmount += balanceFee.getFineAmount();
        }

        double[] p = getPaymentDetails(balanceFee.getAmountDetail());

        // Credit calculation logic
        double totalCredits = p[0] + p[1] + p[2];
        // The assigned discount counts only when the row's monthsFeeGroupId equals its own group
        // id; otherwise zero is used in the second credit total.
        double assignedDiscount = (balanceFee.getMonthsFeeGroupId() == balanceFee.getFeeGroupsId())
                ? balanceFee.getAssigned_discount() : 0;
        double totalDiscountDue = p[0] + p[2] + assignedDiscount;
        // Credits are the larger of two totals, not their sum. The first adds paid amount, paid
        // discount and paid fine. The second adds paid amount, paid fine and the assigned
        // discount.
        double effectiveCredits = Math.max(totalCredits, totalDiscountDue);

        double pending = finalAmount - effectiveCredits;
        // Overpayment is clamped to zero, so a credit never lowers the grand total.
        return pending > 0 ? pending : 0;
    }

    /**
     * Works out one fee's outstanding amount from its amount, miscellaneous charge, fine and
     * discount, set against the payments parsed from its JSON detail. The (int) casts cut payments
     * to whole units, so 999.75 paid counts as 999.
     */
    private double calculatePending(StudentFee fee, boolean hasMiscFees) {
        double[] p = getPaymentDetails(fee.getAmountDetail());
        double itemTotalFeePaid = (int)p[0];
        double itemTotalDiscountPaid = (int)p[1];
        double itemTotalFinePaid = (int)p[2];

        // Amount and miscellaneous are added as ints. When the server sent no miscellaneous data,
        // one is taken off and the result is clamped at zero. Separately, addMiscCharges stores
        // miscellaneous totals minus one.
        int totalFeeWithMisc = fee.getAmount() + fee.getMiscellaneous();

        // Adjust if ignoring misc
        if (!hasMiscFees) {
            totalFeeWithMisc--;
            if (totalFeeWithMisc < 0) totalFeeWithMisc = 0;
        }

        // When nothing is charged and nothing is paid, the fee contributes zero straight away.
        if (totalFeeWithMisc <= 0 && itemTotalFeePaid == 0) {
            return 0.0;
        }

        int finalFine;
        int finalDiscount;
        boolean overdue = isOverdue(fee.getDueDate());

        // The discount and the fine apply only while paid amount plus paid discount is below the
        // total, or when the total is zero. A fee that is already fully covered gets neither.
        if ((itemTotalFeePaid + itemTotalDiscountPaid < totalFeeWithMisc) || totalFeeWithMisc == 0) {
            finalDiscount = fee.getAssigned_discount();

            // Name checks for discount
            String nameUpper = (fee.getName() != null) ? fee.getName().toUpperCase() : "";
            // Names are upper-cased before the check, so any letter case of ANNUAL, ADMISSION,
            // BALANCE or MAINTAINCE loses the assigned discount here.
            if (nameUpper.contains("ANNUAL") || nameUpper.contains("ADMISSION") ||
                    nameUpper.contains("BALANCE") || nameUpper.contains("MAINTAINCE")) {
                finalDiscount = 0;
            }

            // Fine Logic
            finalFine = overdue ? fee.getFineAmount() : 0;
        } else {
            finalFine = 0;
            finalDiscount = 0;
        }

        // Worked example: amount 1500 plus miscellaneous 199, with miscellaneous data present,
        // gives 1699. A payment of 1000 with no discount is below that, so an assigned discount of
        // 100 applies. If the fee is overdue with a fine of 50, the total becomes 1749. Credits
        // are 1000 + 0 + max(0, 100) = 1100, leaving 649.
        totalFeeWithMisc += finalFine;

        // The larger of paid discount and assigned discount is used, so the two are never added
        // together.
        double maxDiscount = Math.max(itemTotalDiscountPaid, finalDiscount);
        int discountAdjustment = (int)(itemTotalFeePaid + itemTotalFinePaid + maxDiscount);

        int itemPending = totalFeeWithMisc - discountAdjustment;
        return Math.max(0, itemPending);
    }

    /**
     * Counts rows per fee group. The first group found with exactly twelve rows is stamped on
     * every row as monthsFeeGroupId; when no group has twelve rows, -1 is stamped. HashMap
     * iteration order is unspecified, so if two groups both have twelve rows either one may be
     * chosen. Balance Master rows are stamped too but are left out of the result.
     */
    private List<StudentFee> processFees(FeesModel response) {
        List<StudentFee> tempList = new ArrayList<>();
        if (response != null && response.getStudentFees() != null) {
            List<StudentFee> feeList = response.getStudentFees();
            Map<Integer, Integer> counts = new HashMap<>();
            for (StudentFee f : feeList) {
                int id = f.getFeeGroupsId();
                counts.put(id, counts.getOrDefault(id, 0) + 1);
            }
            // The fee group with twelve entries holds the monthly fees
            int monthFeeGroupId = -1;
            for (Map.Entry<Integer, Integer> entry : counts.entrySet()) {
                if (entry.getValue() == 12) {
                    monthFeeGroupId = entry.getKey();
                    break;
                }
            }
            for (StudentFee fee : feeList) {
                fee.setMonthsFeeGroupId(monthFeeGroupId);
                if (!"Balance Master".equals(fee.getName())) {
                    tempList.add(fee);
                }
            }
        }
        // The order matters. addDynamicCharges relies on the monthsFeeGroupId just stamped, and
        // both helpers change the StudentFee objects from the response in place rather than
        // copies.
        List<StudentFee> listWithCharges = addDynamicCharges(tempList, response);
        return addMiscCharges(listWithCharges, response);
    }

    /**
     * For each row in the monthly group whose code is a standard month label, this adds every
     * route and hostel fare that is active in that month. Months are compared by their place in
     * the session, April = 1 through March = 12, read from the second dash-separated part of the
     * create and delete strings. A month number outside 1–12 maps to 0, so the charge never
     * starts, and a delete in such a month is ignored.
     */
    private List<StudentFee> addDynamicCharges(List<StudentFee> originalList, FeesModel response) {
        List<StudentFee> modifiedList = new ArrayList<>();
        // Calendar month -> position in the April-to-March session
        Map<Integer, Integer> monthOrderMap = new HashMap<>();
        monthOrderMap.put(4, 1); monthOrderMap.put(5, 2); monthOrderMap.put(6, 3);
        monthOrderMap.put(7, 4); monthOrderMap.put(8, 5); monthOrderMap.put(9, 6);
        monthOrderMap.put(10, 7); monthOrderMap.put(11, 8); monthOrderMap.put(12, 9);
        monthOrderMap.put(1, 10); monthOrderMap.put(2, 11); monthOrderMap.put(3, 12);

        Map<Integer, String> standardMonths = new HashMap<>();
        standardMonths.put(1, "APRIL MONTH FEE"); standardMonths.put(2, "MAY MONTH FEE");
        standardMonths.put(3, "JUNE MONTH FEE"); standardMonths.put(4, "JULY MONTH FEE");
        standardMonths.put(5, "AUG MONTH FEE"); standardMonths.put(6, "SEP MONTH FEE");
        standardMonths.put(7, "OCT MONTH FEE"); standardMonths.put(8, "NOV MONTH FEE");
        standardMonths.put(9, "DEC MONTH FEE"); standardMonths.put(10, "JAN MONTH FEE");
        standardMonths.put(11, "FEB MONTH FEE"); standardMonths.put(12, "MARCH MONTH FEE");

        for (StudentFee fee : originalList) {
            if (fee.getMonthsFeeGroupId() == fee.getFeeGroupsId() && fee.getCode() != null) {
                double finalAmount = fee.getAmount();
                Integer currentMonthOrder = null;

                for (Map.Entry<Integer, String> entry : standardMonths.entrySet()) {
                    if (entry.getValue().equals(fee.getCode())) {
                        currentMonthOrder = entry.getKey();
                        break;
                    }
                }

                if (currentMonthOrder != null) {
                    if (response.getRouteFees() != null) {
                        for (RouteFees route : response.getRouteFees()) {
                            double fare = route.getFareAmount();
                            String createStr = route.getRouteCreate();
                            String deleteStr = route.getRouteDelete();

                            // A charge with no create string, or whose create string equals its
                            // delete string, is skipped. For example, a create month of 06 (place
                            // 3) and a delete month of 09 (place 6) add the fare to the June, July
                            // and August fees only.
                            if ((createStr == null || deleteStr == null || createStr.isEmpty() || !createStr.equals(deleteStr))
                                    && (createStr != null && !createStr.isEmpty())) {
                                String[] parts = createStr.split("-");
                                if (parts.length > 1) {
                                    int createM = Integer.parseInt(parts[1]);
                                    int createOrder = monthOrderMap.getOrDefault(createM, 0);

                                    if (createOrder > 0 && createOrder <= currentMonthOrder) {
                                        boolean stopped = false;
                                        if (deleteStr != null && !deleteStr.isEmpty()) {
                                            String[] delParts = deleteStr.split("-");
                                            if (delParts.length > 1) {
                                                int deleteM = Integer.parseInt(delParts[1]);
                                                int deleteOrder = monthOrderMap.getOrDefault(deleteM, 0);
                                                if (deleteOrder > 0 && deleteOrder <= currentMonthOrder) stopped = true;
                                            }
                                        }
                                        if (!stopped) finalAmount += fare;
                                    }
                                }
                            }
                        }
                    }
                    // Similar logic for Hostel Fees
                    if (response.getHostelFees() != null) {
                        for (HostelFees hostel : response.getHostelFees()) {
                            double fare = hostel.getFareAmount();
                            String createStr = hostel.getHostelCreate();
                            String deleteStr = hostel.getHostelDelete();

                            // Hostel rows follow exactly the same start and stop rules as routes,
                            // and their fares add onto the same running amount.
                            if ((createStr == null || deleteStr == null || createStr.isEmpty() || !createStr.equals(deleteStr))
                                    && (createStr != null && !createStr.isEmpty())) {
                                String[] parts = createStr.split("-");
                                if (parts.length > 1) {
                                    int createM = Integer.parseInt(parts[1]);
                                    int createOrder = monthOrderMap.getOrDefault(createM, 0);
                                    if (createOrder > 0 && createOrder <= currentMonthOrder) {
                                        boolean stopped = false;
                                        if (deleteStr != null && !deleteStr.isEmpty()) {
                                            String[] delParts = deleteStr.split("-");
                                            if (delParts.length > 1) {
                                                int deleteM = Integer.parseInt(delParts[1]);
                                                int deleteOrder = monthOrderMap.getOrDefault(deleteM, 0);
                                                if (deleteOrder > 0 && deleteOrder <= currentMonthOrder) stopped = true;
                                            }
                                        }
                                        if (!stopped) finalAmount += fare;
                                    }
                                }
                            }
                        }
                    }
                }
                // The combined amount is cast to int, dropping any fraction; for example 1500 plus
                // a fare of 350.5 becomes 1850. Monthly rows whose code matched no month are
                // written back unchanged.
                fee.setAmount((int)finalAmount);
            }
            // Every row is kept in its original order, whether or not it is in the monthly group.
            modifiedList.add(fee);
        }
        return modifiedList;
    }

    /**
     * Uses only the first miscellaneous group. Its fee and month strings are split on "=" into
     * matching slots, padded to four slots, and only the first four are read. A row's code alone
     * picks its month, whatever its group. For example, fees "200.0=150.0" with months
     * "APRIL,MAY=JUNE" give the May fee 200 − 1 = 199 and the July fee 0 − 1 = -1.
     */
    private List<StudentFee> addMiscCharges(List<StudentFee> dynamicFeeList, FeesModel response) {
        if (response.getMiscellaneousFees() == null || response.getMiscellaneousFees().isEmpty()) return dynamicFeeList;
        Miscellaneous miscFeeGroup = response.getMiscellaneousFees().get(0);
        String fullFeeString = miscFeeGroup.getConcatenatedMiscellaneousFees();
        String fullMonthString = miscFeeGroup.getConcatenatedMiscellaneousMonths();

        // If either concatenated string is missing, every row keeps the miscellaneous value it
        // already had.
        if (fullFeeString == null || fullMonthString == null) return dynamicFeeList;

        List<String> feeList = new ArrayList<>(Arrays.asList(fullFeeString.split("=")));
        List<String> monthList = new ArrayList<>(Arrays.asList(fullMonthString.split("=")));

        while (feeList.size() < 4) feeList.add("0.0");
        while (monthList.size() < 4) monthList.add("0");

        Map<String, String> monthMiscMap = new HashMap<>();
        monthMiscMap.put("APRIL", "APRIL MONTH FEE"); monthMiscMap.put("MAY", "MAY MONTH FEE");
        monthMiscMap.put("JUNE", "JUNE MONTH FEE"); monthMiscMap.put("JULY", "JULY MONTH FEE");
        monthMiscMap.put("AUG", "AUG MONTH FEE"); monthMiscMap.put("SEP", "SEP MONTH FEE");
        monthMiscMap.put("OCT", "OCT MONTH FEE"); monthMiscMap.put("NOV", "NOV MONTH FEE");
        monthMiscMap.put("DEC", "DEC MONTH FEE"); monthMiscMap.put("JAN", "JAN MONTH FEE");
        monthMiscMap.put("FEB", "FEB MONTH FEE"); monthMiscMap.put("MARCH", "MARCH MONTH FEE");

        for (StudentFee fee : dynamicFeeList) {
            String fullMonthName = null;
            for (Map.Entry<String, String> entry : monthMiscMap.entrySet()) {
                if (entry.getValue().equals(fee.getCode())) { fullMonthName = entry.getKey(); break; }
            }
            if (fullMonthName != null) {
                int totalMiscFee = 0;
                for (int i = 0; i < 4; i++) {
                    // The match is a substring test on the slot's month text. Each matching slot's
                    // fee is parsed as a double and cut to an int before it is added.
                    if (monthList.get(i).contains(fullMonthName)) {
                        totalMiscFee += (int) Double.parseDouble(feeList.get(i));
                    }
                }
                int finalMisc = totalMiscFee - 1;
                fee.setMiscellaneous(finalMisc);
            }
        }
        return dynamicFeeList;
    }

    /**
     * Expects a JSON object whose values are payment objects, and returns their summed amount,
     * amount_discount and amount_fine in that order. For example
     * {"1":{"amount":500,"amount_discount":50},"2":{"amount":300,"amount_fine":20}} gives [800,
     * 50, 20]. Null, empty or "0" gives zeros. On a parse error, the sums gathered before the
     * error are returned. It is static so balanceMasterPending can call it.
     */
    public static double[] getPaymentDetails(String amountDetailJson) {
        double[] p = {0.0, 0.0, 0.0};
        if (amountDetailJson == null || amountDetailJson.equals("0") || amountDetailJson.isEmpty()) return p;
        try {
            JSONObject jsonObject = new JSONObject(amountDetailJson);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONObject paymentObject = jsonObject.getJSONObject(key);
                if (paymentObject.has("amount")) p[0] += paymentObject.getDouble("amount");
                if (paymentObject.has("amount_discount")) p[1] += paymentObject.getDouble("amount_discount");
                if (paymentObject.has("amount_fine")) p[2] += paymentObject.getDouble("amount_fine");
            }
        } catch (Exception e) { Log.e("HomeFragment", "Error parsing payment details", e); }
        return p;
    }

    /**
     * Shows the current month's present and absent counts and percentage. The values come from
     * preferences when they were fetched for the same month within 30 minutes, and from the server
     * otherwise. The month name sent to the API and the yyyy-MM prefix used to filter records are
     * both formatted in the default locale.
     */
    private void fetchAttendance() {
        if (!isAdded() || getContext() == null) return;

        // Get View explicitly
        View rootView = getView();
        if (rootView == null) return;

        // Re-initialize views if they are null
        if (attendanceProgressBar == null || tvPresent == null || tvAbsent == null) {
            attendanceProgressBar = rootView.findViewById(R.id.attendanceProgressBar);
            attendanceLoadingSpinner = rootView.findViewById(R.id.attendanceLoadingSpinner);
            tvPresent = rootView.findViewById(R.id.tvPresent);
            tvAbsent = rootView.findViewById(R.id.tvAbsent);
            tvAttendanceLabel = rootView.findViewById(R.id.tvAttendanceLabel);
        }

        String id = Utility.getSharedPreferences(requireContext(), Constants.studentSessionId);
        // Without a student session id the method returns before the label, spinner or texts
        // change.
        if (id == null || id.isEmpty()) return;

        SimpleDateFormat monthNameSdf = new SimpleDateFormat("MMMM", Locale.getDefault());
        SimpleDateFormat yearMonthSdf = new SimpleDateFormat("yyyy-MM", Locale.getDefault());
        Date now = new Date();
        String currentMonthName = monthNameSdf.format(now);
        String currentYearMonth = yearMonthSdf.format(now);

        if (tvAttendanceLabel != null) tvAttendanceLabel.setText("Attendance (" + currentMonthName + ")");

        // --- SMART CACHING LOGIC START ---
        String lastMonthFetched = Utility.getSharedPreferences(requireContext(), "attendanceLastFetchedMonth");
        String lastFetched = Utility.getSharedPreferences(requireContext(), "attendanceLastFetchedTime");
        long lastFetchTime = 0;
        if (lastFetched != null && !lastFetched.isEmpty()) {
            try { lastFetchTime = Long.parseLong(lastFetched); } catch (Exception e) {}
        }

        // Both the month and the 30-minute window must match, so a new month makes the cache stale
        // even if it was fetched minutes ago. The cached counts are used only when all three
        // values exist and the present count is not empty; otherwise the method goes on to the
        // network.
        if (currentYearMonth.equals(lastMonthFetched) && (System.currentTimeMillis() - lastFetchTime) < (30 * 60 * 1000)) {
            // Load from Cache
            String pCount = Utility.getSharedPreferences(requireContext(), "attendancePresentCount");
            String aCount = Utility.getSharedPreferences(requireContext(), "attendanceAbsentCount");
            String pct = Utility.getSharedPreferences(requireContext(), "attendancePercentage");

            if (pCount != null && aCount != null && pct != null && !pCount.isEmpty()) {
                updateAttendanceUI(Integer.parseInt(pCount), Integer.parseInt(aCount), Integer.parseInt(pct));
                return; // Stop here, don't call API
            }
        }
        // --- SMART CACHING LOGIC END ---

        if (attendanceLoadingSpinner != null) attendanceLoadingSpinner.setVisibility(View.VISIBLE);
        if (attendanceProgressBar != null) attendanceProgressBar.setVisibility(View.INVISIBLE);
        if (tvPresent != null) tvPresent.setText("Loading...");
        if (tvAbsent != null) tvAbsent.setText("Loading...");

        apiSet.getAttendence(id, currentMonthName).enqueue(new Callback<AttendanceModel>() {
            @Override
            public void onResponse(Call<AttendanceModel> call, Response<AttendanceModel> response) {
                if (response.body() != null && isAdded()) {
                    List<Attendances> list = response.body().getStudentAttendance();
                    int p = 0;
                    int a = 0;
                    if (list != null) {

                        for (Attendances data : list) {
                            String date = data.getDate();
                            // Ensure date is not null before matching the month
                            if (date != null && date.startsWith(currentYearMonth)) {
                                String typeId = data.getAttendenceTypeId();
                                if (typeId == null) continue; // Skip if type id is null

                                switch (typeId) {
                                    case "1": case "2": case "3": case "6": p++; break;
                                    case "4": a++; break;
                                }
                            }
                        }
                    }
                    int total = p + a;
                    int perc = 0;
                    // The percentage rounds present / (present + absent) × 100; for example 17 and
                    // 3 give 85. With no counted days it stays 0 and no division happens.
                    if (total > 0) perc = Math.round(((float) p / total) * 100);

                    // The counts, month and time are all saved before the UI update. The month and
                    // time together decide whether the next call can use the cache. The full body
                    // is also stored as JSON.
                    Utility.setSharedPreference(requireContext(), "attendancePresentCount", String.valueOf(p));
                    Utility.setSharedPreference(requireContext(), "attendanceAbsentCount", String.valueOf(a));
                    Utility.setSharedPreference(requireContext(), "attendancePercentage", String.valueOf(perc));
                    Utility.setSharedPreference(requireContext(), "attendanceLastFetchedMonth", currentYearMonth);
                    Utility.setSharedPreference(requireContext(), "attendanceLastFetchedTime", String.valueOf(System.currentTimeMillis()));
                    Utility.setSharedPreference(requireContext(), "attendanceFullData", new Gson().toJson(response.body()));

                    updateAttendanceUI(p, a, perc);
                }
            }
            @Override
            public void onFailure(Call<AttendanceModel> call, Throwable t) {
                Log.e("HomeFragment", "Failed to load attendance", t);
                if (!isAdded()) return; // Stop if fragment destroyed

                // On failure the spinner is hidden and the bar is shown with whatever progress it
                // already had. The texts read Error and nothing is cached.
                if (attendanceLoadingSpinner != null) attendanceLoadingSpinner.setVisibility(View.GONE);
                if (attendanceProgressBar != null) {
                    attendanceProgressBar.setVisibility(View.VISIBLE);

                }

                if (tvPresent != null) tvPresent.setText("Error");
                if (tvAbsent != null) tvAbsent.setText("Error");
            }
        });
    }

    private void updateAttendanceUI(int p, int a, int perc) {
        // This is reached from both the cache path and network callbacks, so it stops if the
        // fragment is no longer attached. perc arrives already in the 0–100 range from the
        // calculation above.
        if (!isAdded()) return; // SAFETY CHECK

        if (attendanceLoadingSpinner != null) attendanceLoadingSpinner.setVisibility(View.GONE);
        if (attendanceProgressBar != null) {
            attendanceProgressBar.setVisibility(View.VISIBLE);
            attendanceProgressBar.setProgress(perc);
        }

        if (tvPresent != null) tvPresent.setText(p + " Present");
        if (tvAbsent != null) tvAbsent.setText(a + " Absent");
    }

    // --- DATE HELPER METHODS ---
    private boolean isFeeCurrentlyDue(String dueDateStr) {
        // A due date on or before today's midnight counts as due. A null, empty or unparseable
        // date also counts, so a fee with a bad date is included rather than dropped. The date is
        // parsed with the US locale.
        if (dueDateStr == null || dueDateStr.isEmpty()) return true;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            Date dueDate = sdf.parse(dueDateStr);
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            return !dueDate.after(cal.getTime());
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * The current moment is compared with midnight at the start of the due day, so a fee becomes
     * overdue during its due day itself. A fee due today is therefore both currently due and
     * overdue, which adds its fine. A missing or unparseable date is never overdue, so no fine is
     * added.
     */
    private static boolean isOverdue(String dueDateStr) {
        if (dueDateStr == null || dueDateStr.isEmpty()) return false;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Date dueDate = sdf.parse(dueDateStr);
            Date today = new Date();
            return today.after(dueDate);
        } catch (Exception e) {
            return false;
        }
    }

    // --- SWITCH ACCOUNT LOGIC ---
    private void fetchSiblingsAndShowDialog() {
        // Logs in again with the username and password stored in preferences to get the profile
        // list. If either is missing or empty, a relogin message is shown and no request is made.
        if (getContext() == null) return;

        String username = Utility.getSharedPreferences(requireContext(), "username");
        String password = Utility.getSharedPreferences(requireContext(), "password");

        if (username == null || password == null || username.isEmpty() || password.isEmpty()) {
            Toast.makeText(requireContext(), "Unable to fetch siblings. Please relogin.", Toast.LENGTH_SHORT).show();
            return;
        }

        // The dialog cannot be cancelled by the user. Each callback dismisses it only after
        // checking that the fragment is still attached.
        ProgressDialog pd = new ProgressDialog(requireContext());
        pd.setMessage("Fetching accounts...");
        pd.setCancelable(false);
        pd.show();

        apiSet.loginUser(username, password).enqueue(new Callback<StudentModel>() {
            @Override
            public void onResponse(Call<StudentModel> call, Response<StudentModel> response) {
                if (!isAdded()) return; // Stop if fragment destroyed
                if (pd.isShowing()) pd.dismiss();
                if (response.body() != null && response.body().getStatus()) {
                    List<StudentModel.ProfileData> profiles = response.body().getProfiles();
                    // The picker opens only when the login returns more than one profile; one
                    // profile or none shows a message instead.
                    if (profiles != null && profiles.size() > 1) {
                        showSiblingDialog(profiles);
                    } else {
                        Toast.makeText(requireContext(), "No other sibling accounts found.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(requireContext(), "Failed to fetch accounts.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<StudentModel> call, Throwable t) {
                if (!isAdded()) return; // Stop if fragment destroyed
                if (pd.isShowing()) pd.dismiss();
                Toast.makeText(requireContext(), "Network error.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Tapping a profile closes the picker and asks the server for that user's class and section in
     * the student's updated session. The saved preferences then decide which child every screen
     * shows after the restart below.
     */
    private void showSiblingDialog(List<StudentModel.ProfileData> profiles) {
        Dialog dialog = new Dialog(requireContext());
        dialog.setContentView(R.layout.dialog_sibling_selection);
        if (dialog.getWindow() != null) dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        RecyclerView rvSiblings = dialog.findViewById(R.id.rv_siblings);
        rvSiblings.setLayoutManager(new LinearLayoutManager(requireContext()));

        SiblingSelectionAdapter adapter = new SiblingSelectionAdapter(profiles, selectedProfile -> {
            dialog.dismiss();

            ProgressDialog pd = new ProgressDialog(requireContext());
            pd.setMessage("Switching account...");
            pd.setCancelable(false);
            pd.show();

            apiSet.getClassSection(selectedProfile.getUser().getUserId(), selectedProfile.getStudent().getUpdatedSessionid())
                    .enqueue(new Callback<StudentDetailsModel>() {
                        @Override
                        public void onResponse(Call<StudentDetailsModel> call, Response<StudentDetailsModel> response) {
                            if (!isAdded()) return; // Stop if fragment destroyed
                            if (pd.isShowing()) pd.dismiss();
                            if (response.body() != null) {
                                try {
                                    // All five get(0) reads run before any write, so an empty
                                    // session list throws, is caught below and shows a message
                                    // before anything is saved.
                                    StudentSession studentSession = response.body()
                                            .getStudentSession().get(0);
                                    ClassData classData = response.body()
                                            .getStudentSession().get(0).getClassData();
                                    SectionData sectionData = response.body()
                                            .getStudentSession().get(0).getSectionData();
                                    SessionData sessionData = response.body()
                                            .getStudentSession().get(0).getSessionData();
                                    ClassSectionData classSectionData = response.body()
                                            .getStudentSession().get(0).getClassSecData();

                                    // The child is saved only with its class details, so the two never belong to different children
                                    Login.saveData(requireContext(), selectedProfile.getUser(), selectedProfile.getStudent());
                                    String lastStudentSessionId = response.body().getLastStudentSessionId();
                                    Utility.setSharedPreference(requireContext(), Constants.lastStudentSessionId, lastStudentSessionId);
                                    Utility.setSharedPreference(requireContext(), Constants.studentSessionId, studentSession.getId());
                                    Utility.setSharedPreference(requireContext(), "studentId", studentSession.getStudentId());
                                    Utility.setSharedPreference(requireContext(), "classId", studentSession.getClassId());
                                    Utility.setSharedPreference(requireContext(), "sectionId", studentSession.getSectionId());

                                    if (sessionData != null) {
                                        Utility.setSharedPreference(requireContext(), Constants.sessionId, sessionData.getId());
                                        Utility.setSharedPreference(requireContext(), Constants.session, sessionData.getSession());
                                    }
                                    if (classData != null) {
                                        Utility.setSharedPreference(requireContext(), Constants.classDataId, classData.getId());
                                        Utility.setSharedPreference(requireContext(), Constants.className, classData.getclassName());
                                    }
                                    if (sectionData != null) {
                                        Utility.setSharedPreference(requireContext(), Constants.sectionDataId, sectionData.getId());
                                        Utility.setSharedPreference(requireContext(), "section", sectionData.getSection());
                                    }
                                    if (classSectionData != null) {
                                        Utility.setSharedPreference(requireContext(), Constants.classSectionDataId, classSectionData.getClassSecid());
                                    }

                                    // Every preference is written before the dashboard restarts,
                                    // so its new fragments read the chosen child. CLEAR_TOP with
                                    // NEW_TASK is used, and the current host activity is finished.
                                    Intent intent = new Intent(requireContext(), NewDashboard.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                    if (getActivity() != null) getActivity().finish();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(requireContext(), "Failed to save class details", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<StudentDetailsModel> call, Throwable t) {
                            if (!isAdded()) return; // Stop if fragment destroyed
                            if (pd.isShowing()) pd.dismiss();
                            Toast.makeText(requireContext(), "Network error saving details", Toast.LENGTH_SHORT).show();
                        }
                    });
        });

        // The adapter is attached before the dialog is shown, so the list is filled when the
        // dialog first appears.
        rvSiblings.setAdapter(adapter);
        dialog.show();
    }
}
