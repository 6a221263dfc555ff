/*
 * Loads one student's fee records for the stored session, works out each fee's amount, fine,
 * discount and remaining balance, and shows them in two lists under combined paid and pending
 * totals. onCreate starts a session-update check and the fee request, then builds the views and
 * the month-name table; the fee response is handled after onCreate returns, in a fixed order:
 * route and hostel fares, miscellaneous charges, the main fee list, then previous-session
 * balances. The route and hostel step writes fares into static fields and dates into shared
 * preferences, which the monthly-charge step reads back. The main fee step must run before the
 * balance step, because the balance adapter is given its list. Each adapter reports its own paid
 * and pending sums through a listener, and updateGrandTotals adds them into the two header texts.
 */
package com.velvavio.school.students;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvavio.school.BaseActivity;
import com.velvavio.school.Login;
import com.velvavio.school.PaytmUPIActivity;
import com.velvavio.school.R;
import com.velvavio.school.adapters.StudentFeesAdapter;
import com.velvavio.school.adapters.StudentFeesBalanceAdapter;
import com.velvavio.school.api.ApiClient;
import com.velvavio.school.api.ApiSet;
import com.velvavio.school.data.FeesModel;
import com.velvavio.school.data.HostelFees;
import com.velvavio.school.data.Miscellaneous;
import com.velvavio.school.data.RouteFees;
import com.velvavio.school.data.SessionInfo;
import com.velvavio.school.data.SessionInfoModel;
import com.velvavio.school.data.StudentFee;
import com.velvavio.school.data.StudentFeeBalance;
import com.velvavio.school.utils.Constants;
import com.velvavio.school.utils.Utility;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Also receives pay-now clicks from the fee list adapter and opens the UPI payment screen with
 * that fee's balance.
 */
public class StudentFeesActivity extends BaseActivity implements StudentFeesAdapter.OnPayNowClickListener {
    /**
     * Route fare of the last route entry in the latest fee response, or 0; addChargesByStartMonth
     * adds it to monthly fees from the route's start month. Being public and static, it outlives
     * this activity instance.
     */
    public static int fareRoute = 0;
    /**
     * Hostel fare of the last hostel entry in the latest response, or 0; used the same way as
     * fareRoute for the hostel dates.
     */
    public static int fareHostel = 0;
    private SessionInfo sessionInfo;
    /**
     * Session id stored under Constants.sessionId, read in onCreate and compared with the server's
     * update session id to decide whether to force a new login.
     */
    private String previousSessionID = "";
    /**
     * First read from the "session_id" preference, then replaced by the server value in
     * getSessionUpdates, which also writes it back to that preference.
     */
    private String updateSessionId;
    /**
     * Sum of the balances of all unpaid fees, rebuilt from zero on each getCalculationList call
     * and saved as TOTAL_DUE_AMOUNT.
     */
    private int totalDue = 0;
    private TextView tvTotalPaid, tvTotalPending;
    /**
     * Set from the current fee adapter's formatted strings; both stay 0 until that adapter
     * reports.
     */
    private double currentSessionPaid = 0, currentSessionPending = 0;
    /**
     * Reported as doubles by the balance adapter; both stay 0 until it reports or when no balance
     * list is shown.
     */
    private double balanceSessionPaid = 0, balanceSessionPending = 0;
    private List<HostelFees> hostelFeesList;
    private List<RouteFees> routeFeesList;
    /**
     * Date-sorted, calculated fee list set by processStudentFees and handed to the balance
     * adapter; it is null if the response had no student fees.
     */
    List<StudentFee> processedStudentFees;
    /**
     * These hold the last entry's dates from processRouteHostelFees; the same values are also
     * written to shared preferences, which is where addChargesByStartMonth reads them.
     */
    private String fareRouteCreatedAt = null;
    private String fareRouteDeletedAt = null;
    private String fareHostelCreatedAt = null;
    private String fareHostelDeletedAt = null;
    ImageView backFee;
    /**
     * Fees after route and hostel fares are added; the same objects as the source list, changed in
     * place.
     */
    private List<StudentFee> addedChargesStudentFeeList;
    /**
     * Null until the first response, then empty when there is no miscellaneous data;
     * getCalculationList uses its size to tell the adapter whether miscellaneous charges exist, so
     * it must be set before that call.
     */
    private List<StudentFee> addedMiscellaneousChargesStudentList;
    ApiSet apiSet = ApiClient.getClient().create(ApiSet.class);
    Map<Integer,String> monthMap;
    /**
     * Short month name to fee code; addMiscellaneousCharges looks up a fee's short name from its
     * code and searches the miscellaneous month entries for it.
     */
    Map<String,String> monthNameMap;
    /**
     * Only the first entry is read, by addMiscellaneousCharges.
     */
    private List<Miscellaneous> miscellaneousList;
    private RecyclerView recyclerView;
    private ProgressBar progressBarFee;
    private StudentFeesAdapter adapter;
    /**
     * Built only when the response carries a balance list and the device is at API level 24 or
     * above.
     */
    private StudentFeesBalanceAdapter studentFeeBalanceAdapter;
    private RecyclerView recyclerViewBalance;
    private List<StudentFeeBalance> studentFeeBalanceList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.students_fees_activity);
        Log.d("smartschool_tag", "this is fees activity test it is working properly");
        // The session callback compares with previousSessionID, which is assigned two lines below;
        // Retrofit delivers Android callbacks on the main thread, so neither callback runs before
        // onCreate returns, and the views found below are set by then.
        getSessionUpdates();
        updateSessionId = Utility.getSharedPreferences(getApplicationContext(), "session_id");
        previousSessionID = Utility.getSharedPreferences(getApplicationContext(), Constants.sessionId);
        // Starts the single request whose response drives all fee processing and both lists.
        fetchAllFeeData();
        // When no session id is stored, the activity finishes and starts itself again, once, with its
        // own intent.
        if (previousSessionID == "" && !getIntent().hasExtra("restarted")) {
            // putExtra changes and returns the current intent, so the restarted instance carries
            // the "restarted" flag and takes the else branch instead of restarting again.
            Intent intent = getIntent().putExtra("restarted", true);
            finish();
            startActivity(intent);
            Log.d("smartschool_tag", "onCreate: null");
        } else {
            // Compares the id saved by an earlier session-update response with the stored session
            // id; a mismatch shows the re-login dialog without waiting for the new response.
            if (!(updateSessionId).equals(previousSessionID)) {
                Log.d("smartschool_tag", "onCreate: not equal");
                showSessionUpdateDialog();
            }
        }
        tvTotalPaid = findViewById(R.id.tvTotalPaid);
        tvTotalPending = findViewById(R.id.tvTotalPending);
        backFee = findViewById(R.id.back_fee);
        backFee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Both preference values are reset to "0" on every open; nothing else in this class reads
        // them.
        Utility.setSharedPreference(this, "monthKeyOfMap", String.valueOf(0));
        Utility.setSharedPreference(this, "TotalMonths", String.valueOf(0));
        studentFeeBalanceList = new ArrayList<>();
        miscellaneousList = new ArrayList<>();
        hostelFeesList = new ArrayList<>();
        routeFeesList = new ArrayList<>();
        monthMap = new HashMap<>();
        monthNameMap = new HashMap<>();

        monthMap.put(1, "APRIL MONTH FEE");
        monthMap.put(2, "MAY MONTH FEE");
        monthMap.put(3, "JUNE MONTH FEE");
        monthMap.put(4, "JULY MONTH FEE");
        monthMap.put(5, "AUG MONTH FEE");
        monthMap.put(6, "SEP MONTH FEE");
        monthMap.put(7, "OCT MONTH FEE");
        monthMap.put(8, "NOV MONTH FEE");
        monthMap.put(9, "DEC MONTH FEE");
        monthMap.put(10, "JAN MONTH FEE");
        monthMap.put(11, "FEB MONTH FEE");
        monthMap.put(12, "MARCH MONTH FEE");

        monthNameMap.put("APRIL", "APRIL MONTH FEE");
        monthNameMap.put("MAY", "MAY MONTH FEE");
        monthNameMap.put("JUNE", "JUNE MONTH FEE");
        monthNameMap.put("JULY", "JULY MONTH FEE");
        monthNameMap.put("AUG", "AUG MONTH FEE");
        monthNameMap.put("SEP", "SEP MONTH FEE");
        monthNameMap.put("OCT", "OCT MONTH FEE");
        monthNameMap.put("NOV", "NOV MONTH FEE");
        monthNameMap.put("DEC", "DEC MONTH FEE");
        monthNameMap.put("JAN", "JAN MONTH FEE");
        monthNameMap.put("FEB", "FEB MONTH FEE");
        monthNameMap.put("MARCH", "MARCH MONTH FEE");
        recyclerView = findViewById(R.id.fees_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerViewBalance = findViewById(R.id.feesBalance_rv);
        // Hidden until processFeeBalance fills it; it stays hidden below API level 24 because the
        // filter there uses streams.
        recyclerViewBalance.setVisibility(View.GONE);
        recyclerViewBalance.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        Log.d("smartschool_tag","executing getRouteHostelFees");
    }



    /**
     * Adds the current-session and previous-balance sums, e.g. paid 12000 plus 3500.5 shows
     * ₹15,500.5 with US digit grouping. Called from both adapter listeners, so the header
     * refreshes whenever either reports, and a side not yet reported counts as 0.
     */
    private void updateGrandTotals() {
        double grandTotalPaid = currentSessionPaid + balanceSessionPaid;
        double grandTotalPending = currentSessionPending + balanceSessionPending;

        if (tvTotalPaid != null) {
            tvTotalPaid.setText("₹" + NumberFormat.getNumberInstance(Locale.US).format(grandTotalPaid));
        }
        if (tvTotalPending != null) {
            tvTotalPending.setText("₹" + NumberFormat.getNumberInstance(Locale.US).format(grandTotalPending));
        }
    }
    /**
     * Turns an adapter string back into a number by dropping commas, the rupee sign and plus and
     * minus signs, so "₹-1,250.00" gives 1250.0 and the result is never negative. Null, empty or
     * unparsable text gives 0.
     */
    private double parseFormattedAmount(String amountStr) {
        if (amountStr == null || amountStr.isEmpty()) return 0;
        try {
            return Double.parseDouble(amountStr.replace(",", "").replace("₹", "").replace("+", "").replace("-", "").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Only the first session entry of a successful, non-empty response is used; its id is stored
     * under "session_id" so the next onCreate can compare it before the server answers.
     */
    private void getSessionUpdates() {
        apiSet.getSessionUpdate().enqueue(new Callback<SessionInfoModel>() {
            @Override
            public void onResponse(Call<SessionInfoModel> call, Response<SessionInfoModel> response) {
                if (response.isSuccessful()) {
                    SessionInfoModel body = response.body();
                    if (body != null) {
                        List<SessionInfo> sessionInfoList = body.getSessionInfo();
                        if (sessionInfoList != null && !sessionInfoList.isEmpty()) {
                            sessionInfo = sessionInfoList.get(0);
                            updateSessionId = sessionInfo.getUpdateSession();
                            Utility.setSharedPreference(StudentFeesActivity.this, "session_id", updateSessionId);
                            // Objects.equals also handles a null id on either side.
                            if (!Objects.equals(previousSessionID, updateSessionId)) {
                                showSessionUpdateDialog();
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<SessionInfoModel> call, Throwable t) {
                // On failure the stored values stay as they were and no dialog is shown.
                Log.e("smartschool_tag", "Error fetching session update: " + t.getLocalizedMessage());
            }
        });
    }

    /**
     * The dialog cannot be cancelled and has one button, so the only way out is the re-login path:
     * clear all shared preferences, open Login with FLAG_ACTIVITY_CLEAR_TOP and an EXIT extra, and
     * finish this activity.
     */
    private void showSessionUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle("Session Update");
        builder.setMessage("Your session has been updated. Please login again.");
        builder.setPositiveButton(R.string.yes, (dialog, which) -> {
            Utility.clearSharedPreferences(this);
            Intent logout = new Intent(this, Login.class);
            logout.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            logout.putExtra("EXIT", true);
            startActivity(logout);
            finish();
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void fetchAllFeeData() {
        // The request is keyed by the stored student-session id and session id.
        apiSet.getStudentFeeTest(
                Utility.getSharedPreferences(this, Constants.studentSessionId),
                Utility.getSharedPreferences(this, Constants.sessionId)).enqueue(new Callback<FeesModel>() {
            @Override
            public void onResponse(Call<FeesModel> call, Response<FeesModel> response) {
                // A null body, including that of an error response, leaves both lists empty and
                // shows no message.
                if (response.body() != null) {
                    FeesModel data = response.body();
                    // Order matters: the first step stores route and hostel dates that
                    // processStudentFees reads back from preferences, the second sets the list
                    // addMiscellaneousCharges needs, and processStudentFees sets
                    // processedStudentFees for processFeeBalance.
                    processRouteHostelFees(data);
                    processMiscellaneousFees(data);
                    processStudentFees(data);
                    processFeeBalance(data);
                }
            }

            @Override
            public void onFailure(Call<FeesModel> call, Throwable t) {
                // Failures are only logged; the lists stay empty.
                Log.e("smartschool_tag", "Failed to fetch all fee data: " + t.getMessage());
            }
        });
    }

    /**
     * Copies route and hostel fares and their created and deleted dates from the response into the
     * static fares, the fields and the preferences, all of which feed addChargesByStartMonth.
     */
    private void processRouteHostelFees(FeesModel data) {
        // The static fares and stored dates are cleared first, so an empty or null list leaves
        // none from an earlier run in place.
        fareRoute = 0;
        fareHostel = 0;
        Utility.setSharedPreference(this, Constants.transport_route_created_at, "");
        Utility.setSharedPreference(this, Constants.transport_route_deleted_at, "");
        Utility.setSharedPreference(this, Constants.hostel_rooms_created_at, "");
        Utility.setSharedPreference(this, Constants.hostel_rooms_deleted_at, "");
        if (data.getRouteFees() != null) {
            routeFeesList = data.getRouteFees();
            Log.d("smartschool_tag", "processRouteHostelFees: routeFeesList size = " + routeFeesList.size());
            // Only the last item's fare and dates remain in the fields and preferences after the
            // loop.
            for (int i = 0; i < routeFeesList.size(); i++) {
                fareRoute = routeFeesList.get(i).getFareAmount();
                fareRouteCreatedAt = routeFeesList.get(i).getRouteCreate();
                fareRouteDeletedAt = routeFeesList.get(i).getRouteDelete();
                
                Log.d("smartschool_tag", "Route Fee Item " + i + " -> Fare: " + fareRoute + " | CreatedAt: " + fareRouteCreatedAt + " | DeletedAt: " + fareRouteDeletedAt);
                
                Utility.setSharedPreference(this, Constants.transport_route_created_at, fareRouteCreatedAt);
                Utility.setSharedPreference(this, Constants.transport_route_deleted_at, fareRouteDeletedAt);
            }
        } else {
            Log.d("smartschool_tag", "processRouteHostelFees: routeFeesList is NULL in API response");
        }

        // As in the route loop, the last hostel item's fare and dates win.
        if (data.getHostelFees() != null) {
            hostelFeesList = data.getHostelFees();
            Log.d("smartschool_tag", "processRouteHostelFees: hostelFeesList size = " + hostelFeesList.size());
            for (int i = 0; i < hostelFeesList.size(); i++) {
                fareHostel = hostelFeesList.get(i).getFareAmount();
                fareHostelCreatedAt = hostelFeesList.get(i).getHostelCreate();
                fareHostelDeletedAt = hostelFeesList.get(i).getHostelDelete();
                
                Log.d("smartschool_tag", "Hostel Fee Item " + i + " -> Fare: " + fareHostel + " | CreatedAt: " + fareHostelCreatedAt + " | DeletedAt: " + fareHostelDeletedAt);
                
                Utility.setSharedPreference(this, Constants.hostel_rooms_created_at, fareHostelCreatedAt);
                Utility.setSharedPreference(this, Constants.hostel_rooms_deleted_at, fareHostelDeletedAt);
            }
        } else {
            Log.d("smartschool_tag", "processRouteHostelFees: hostelFeesList is NULL in API response");
        }
    }

    /**
     * Builds the fee list with added charges, sorts it by due date, then computes and displays it;
     * processedStudentFees is set only after getCalculationList has marked each fee paid or
     * unpaid.
     */
    private void processStudentFees(FeesModel data) {
        if (data.getStudentFees() != null) {
            List<StudentFee> studentFee = processStudentFeesResponse(data);
            Comparator<StudentFee> dueDateComparator = (fee1, fee2) -> {
                String date1 = fee1.getDueDate();
                String date2 = fee2.getDueDate();
                // String order matches date order only for zero-padded year-month-day strings. A
                // null due date sorts last.
                return Comparator.<String>nullsLast(String::compareTo).compare(date1, date2);
            };
            // This order survives into processedStudentFees; the adapter instead gets the
            // unpaid-then-paid order built in getCalculationList.
            Collections.sort(studentFee, dueDateComparator);
            getCalculationList(studentFee);
            processedStudentFees = studentFee;
        }
    }

    private void processFeeBalance(FeesModel data) {
        if (data.getStudentFeesBalance() != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Keeps only previous-session entries named "Balance Master" with an amount above
                // 1; an amount of 1 or less is dropped.
                studentFeeBalanceList = data.getStudentFeesBalance()
                        .stream()
                        .filter(x -> x.getAmount() > 1 && "Balance Master".equals(x.getName()))
                        .collect(Collectors.toList());
                recyclerViewBalance.setVisibility(View.VISIBLE);
                // The balance adapter also receives the calculated current fees, which are null if
                // the response had no student fees.
                studentFeeBalanceAdapter = new StudentFeesBalanceAdapter(this, studentFeeBalanceList, processedStudentFees);
                studentFeeBalanceAdapter.setOnBalanceFeeSummaryListener(new StudentFeesBalanceAdapter.OnBalanceFeeSummaryListener() {
                    @Override
                    public void onBalanceSummaryCalculated(double totalPaid, double totalPending) {
                        balanceSessionPaid = totalPaid;
                        balanceSessionPending = totalPending;
                        updateGrandTotals();
                    }
                });
                recyclerViewBalance.setAdapter(studentFeeBalanceAdapter);
            }
        } else {
            // Shown only when the balance list is absent; an empty list gives an empty, visible
            // list and no message.
            Toast.makeText(this, "No Previous Session Balance", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A null list keeps the previous one, which starts empty.
     */
    private void processMiscellaneousFees(FeesModel data) {
        if (data.getMiscellaneousFees() != null) {
            miscellaneousList = data.getMiscellaneousFees();
        }
    }


    /**
     * Computes base amount, fine, discount and balance for each fee, marks it paid or unpaid, adds
     * unpaid balances to totalDue, and shows unpaid fees before paid ones, each group by due date.
     * The fees are changed in place through their setters.
     */
    private void getCalculationList(List<StudentFee> getStudentFee){
        List<StudentFee> unpaidFees = new ArrayList<>();
        List<StudentFee> paidFees = new ArrayList<>();

        totalDue = 0;

        // Parses both due dates; when either cannot be parsed the pair compares as equal.
        Comparator<StudentFee> dateComparator = (o1, o2) -> {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                Date d1 = sdf.parse(o1.getDueDate());
                Date d2 = sdf.parse(o2.getDueDate());
                if (d1 != null && d2 != null) {
                    return d1.compareTo(d2);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return 0;
        };

        for (StudentFee studentFee : getStudentFee) {
            // Balance Master fees get no calculation and are added to neither list, so they never
            // reach the adapter.
            if (studentFee.getName().equals("Balance Master")) {
                int addBalance = studentFee.getAmount();
                int totalDeductionAddedBalance = studentFee.getFineAmount();
                int deductedAmountBalance = studentFee.getAmount();
            } else {
                // One current date per fee, used for the overdue check when nothing has been paid.
                Date currentDate = new Date();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

                // The fee's own fine, used only when the payment records hold no fine.
                int fine = studentFee.getFineAmount();
                int finalAmount = 0;

                
                // For an unpaid monthly fee, an amount of exactly 1 with a positive miscellaneous
                // value means the fee is charged at that value, e.g. amount 1 and miscellaneous
                // 749 gives 749.
                if (!studentFee.isPaid() && studentFee.getMonthsFeeGroupId() == studentFee.getFeeGroupsId()) {
                    if (studentFee.getAmount() == 1 && studentFee.getMiscellaneous() > 0) {
                        finalAmount = studentFee.getMiscellaneous();
                    } else {
                        finalAmount = studentFee.getAmount();
                    }
                } else {
                    // Paid or not a monthly fee: prefer the amount actually paid
                    finalAmount = studentFee.getPaidAmount() > 0 ? studentFee.getPaidAmount() : studentFee.getAmount();
                }

                // Totals from the amount_detail payment records; they stay 0 when the detail is
                // null, empty or "0". The paid amount read just above is the fee's value before it
                // is replaced below.
                int totalPaidAmount = 0;
                int totalDeductAmount = 0;
                int totalFineAmount = 0;
                int totalDiscountAmount = 0;
                String paidDateString = null;
                Date paidDate = null;

                try {
                    if (studentFee.getAmountDetail() != null && !studentFee.getAmountDetail().equals("0") && !studentFee.getAmountDetail().isEmpty()) {
                        // amount_detail is a JSON object of payment records, each an object with
                        // amount, amount_fine, amount_discount and date; values that are not
                        // objects are skipped.
                        JSONObject amountDetailJson = new JSONObject(studentFee.getAmountDetail());
                        Iterator<String> keys = amountDetailJson.keys();

                        // Sum amounts, fines and discounts over all recorded payments
                        while (keys.hasNext()) {
                            String key = keys.next();
                            JSONObject item = amountDetailJson.optJSONObject(key);

                            if (item == null) continue;

                            int amount = item.optInt("amount", 0);
                            int amountFineVal = item.optInt("amount_fine", 0);
                            String amountDiscountStr = item.optString("amount_discount", "0");
                            int currentDiscount = 0;
                            try {
                                // The discount comes as text and is truncated to whole units, e.g.
                                // "99.75" gives 99; unparsable text counts as 0.
                                currentDiscount = (int) Double.parseDouble(amountDiscountStr);
                            } catch (NumberFormatException ignored) {}

                            // For records {amount 1000, amount_fine 50, amount_discount "100.00"}
                            // and {amount 500, amount_fine 0, amount_discount "0"}: paid 1500,
                            // deducted 1550, fine 50, discount 100.
                            totalPaidAmount += amount;
                            totalDeductAmount += (amount + amountFineVal);
                            totalFineAmount += amountFineVal;
                            totalDiscountAmount += currentDiscount;
                        }

                        // The payment with the highest numeric key gives the paid date
                        if (amountDetailJson.length() > 0) {
                            // Keys that are not integers are ignored; if none is an integer, no
                            // paid date is set.
                            int maxKey = -1;
                            Iterator<String> it = amountDetailJson.keys();
                            while (it.hasNext()) {
                                String k = it.next();
                                try {
                                    int iKey = Integer.parseInt(k);
                                    if (iKey > maxKey) maxKey = iKey;
                                } catch (NumberFormatException ignored) {}
                            }
                            if (maxKey != -1) {
                                JSONObject lastItem = amountDetailJson.optJSONObject(String.valueOf(maxKey));
                                if (lastItem != null) {
                                    // optString gives an empty string when date is missing, and
                                    // the parse step below skips empty text.
                                    paidDateString = lastItem.optString("date");
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    // Only the JSONObject constructor can throw here, so invalid JSON leaves all
                    // totals at 0 and no paid date.
                    Log.e("smartschool_tag", "JSON Error: " + e.getMessage());
                }

                // The recorded totals replace whatever paid and deducted amounts the fee had; the
                // deducted amount includes fines paid.
                studentFee.setPaidAmount(totalPaidAmount);
                studentFee.setDeductedAmount(totalDeductAmount);

                // An unparsable paid date stays null, which rules out a fine for a fee with
                // payments.
                try {
                    if (paidDateString != null && !paidDateString.isEmpty()) {
                        paidDate = dateFormat.parse(paidDateString);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                Date feeDueDate = null;
                try {
                    if (studentFee.getDueDate() != null && !studentFee.getDueDate().isEmpty()) {
                        feeDueDate = dateFormat.parse(studentFee.getDueDate());
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // A fine applies when a paid fee's last payment came after its due date, or an
                // unpaid fee is past due now; recorded fines are used, else the fee's own fine.
                // E.g. recorded fine 0 and fee fine 50 give 50. A payment on the due date itself
                // is not late, since before is strict.
                int setFineAmount = 0;
                if (studentFee.getPaidAmount() > 0) {
                    if (feeDueDate != null && paidDate != null && feeDueDate.before(paidDate)) {
                        setFineAmount = (totalFineAmount == 0) ? fine : totalFineAmount;
                    }
                } else {
                    if (feeDueDate != null && feeDueDate.before(currentDate)) {
                        setFineAmount = (totalFineAmount == 0) ? fine : totalFineAmount;
                    }
                }

                // A fee with no base amount never carries a fine.
                if (finalAmount == 0) {
                    setFineAmount = 0;
                }

                // Discounts count only for the monthly fee group; recorded discounts take
                // precedence, and the assigned discount applies only when none were recorded.
                int setDiscountAmount = 0;
                if (studentFee.getMonthsFeeGroupId() == studentFee.getFeeGroupsId()) {
                    if (studentFee.getAssigned_discount() != 0) {
                        setDiscountAmount = totalDiscountAmount > 0 ? totalDiscountAmount : studentFee.getAssigned_discount();
                    } else {
                        setDiscountAmount = totalDiscountAmount;
                    }
                }

                // Worked example: base 2000, fine 50, deducted 1550 and discount 100 give
                // obligation 2050, credits 1650 and balance 400.
                int totalObligation = finalAmount + setFineAmount;
                int totalCredits = totalDeductAmount + setDiscountAmount;
                int balance = totalObligation - totalCredits;

                Log.d("smartschool_tag", "Fee Calculation Log -> Name: " + studentFee.getName() + 
                    " | Month: " + studentFee.getCode() + 
                    " | Base Amount: " + finalAmount + 
                    " | Fine: " + setFineAmount + 
                    " | Paid: " + totalDeductAmount + 
                    " | Discount: " + setDiscountAmount + 
                    " | Obligation: " + totalObligation + 
                    " | Credits: " + totalCredits + 
                    " | Calculated Balance: " + balance);

                // An overpayment is clamped to 0, so the fee shows no negative balance and counts
                // as paid.
                if (balance < 0) balance = 0;
                studentFee.setCalculation(finalAmount, setFineAmount, setDiscountAmount, balance);

                // Paid status is recomputed from the balance, overriding the value that came with
                // the fee.
                if (balance <= 0) {
                    studentFee.setPaid(true);
                } else {
                    studentFee.setPaid(false);
                }

                // With the example above, 400 is added to totalDue.
                if (!studentFee.isPaid()) {
                    totalDue += balance;
                }

                if (studentFee.isPaid()) {
                    paidFees.add(studentFee);
                } else {
                    unpaidFees.add(studentFee);
                }
            }
        }
        // Each group is sorted by parsed due date; any exception from sorting is logged and the
        // adapter is still built.
        try {
            Collections.sort(unpaidFees, dateComparator);
            Collections.sort(paidFees, dateComparator);
        } catch (Exception e) {
            Log.e("smartschool_tag", "Sorting Error: " + e.getMessage());
        }
        List<StudentFee> allFees = new ArrayList<>();
        allFees.addAll(unpaidFees);
        allFees.addAll(paidFees);

        // A non-empty miscellaneous list tells the adapter that miscellaneous charges exist; a new
        // adapter replaces the old one on each response.
        adapter = new StudentFeesAdapter(this, allFees, addedMiscellaneousChargesStudentList.size() > 0);
        adapter.setOnFeeSummaryListener(new StudentFeesAdapter.OnFeeSummaryListener() {
            @Override
            public void onFeeSummaryCalculated(String totalPaid, String totalPending) {
                // The adapter reports formatted strings, which parseFormattedAmount turns back
                // into numbers before the header is updated.
                currentSessionPaid = parseFormattedAmount(totalPaid);
                currentSessionPending = parseFormattedAmount(totalPending);
                updateGrandTotals();
            }
        });
        recyclerView.setAdapter(adapter);
        // Stored as a whole-number string, e.g. "400".
        Utility.setSharedPreference(this,"TOTAL_DUE_AMOUNT",String.valueOf(totalDue));
    }

    @Override
    public void onPayNowClick(StudentFee studentFee) {
        Intent intent = new Intent(this, PaytmUPIActivity.class);
        intent.putExtra("amount", String.valueOf(studentFee.getBalance()));
        startActivity(intent);
    }

    /**
     * Finds the monthly fee group, tags every fee with it, drops Balance Master fees, then adds
     * route, hostel and miscellaneous charges.
     */
    private List<StudentFee> processStudentFeesResponse(FeesModel response) {
        List<StudentFee> studentFeeList = new ArrayList<>();

        if (response != null && response.getStudentFees() != null) {
            List<StudentFee> originalList  = response.getStudentFees();
            int[] feeGroupIds = new int[originalList.size()];
            for (int i = 0; i < originalList.size(); i++) {
                feeGroupIds[i] = originalList.get(i).getFeeGroupsId();
            }
            // Counts entries per fee group id; e.g. twelve entries with id 5 and two with id 7
            // give {5=12, 7=2}.
            HashMap<Integer, Integer> frequencyMap = new HashMap<>();

            for (int id : feeGroupIds) {
                if (frequencyMap.containsKey(id)) {
                    frequencyMap.put(id, frequencyMap.get(id) + 1);
                } else {
                    frequencyMap.put(id, 1);
                }
            }

            // The fee group that occurs 12 times is the monthly fee group
            int monthsFeeGroupId = -1;
            // Only an exact count of 12 qualifies; if several groups have 12, HashMap iteration
            // order decides, and with none the id stays -1.
            for (Map.Entry<Integer, Integer> entry : frequencyMap.entrySet()) {
                if (entry.getValue() == 12) {
                    monthsFeeGroupId = entry.getKey();
                    break;
                }
            }
            for (StudentFee studentFee : originalList) {
                // Balance Master fees are tagged too but left out of the result.
                studentFee.setMonthsFeeGroupId(monthsFeeGroupId);
                if (!studentFee.getName().equals("Balance Master")) {
                    studentFeeList.add(studentFee);
                }
            }
        }
        // Both steps change the same fee objects in place.
        addedChargesStudentFeeList = addChargesByStartMonth(studentFeeList);
        addedMiscellaneousChargesStudentList = addMiscellaneousCharges(addedChargesStudentFeeList);
        // An empty miscellaneous result means there was no miscellaneous data, so the list with
        // route and hostel fares is returned.
        if(addedMiscellaneousChargesStudentList.size()==0){
            return addedChargesStudentFeeList;
        }
        return addedMiscellaneousChargesStudentList;
    }

    /**
     * For each monthly fee, adds the route and hostel fares from their start month on and removes
     * them again from their end month on, using the dates stored by processRouteHostelFees. Other
     * fees pass through unchanged, and all fees keep their order.
     */
    private List<StudentFee> addChargesByStartMonth(List<StudentFee> studentFeeList) {
        List<StudentFee> addedChargesStudentFeeList = new ArrayList<>();

        String transport_route_created_at = Utility.getSharedPreferences(this, Constants.transport_route_created_at);
        String hostel_rooms_created_at = Utility.getSharedPreferences(this, Constants.hostel_rooms_created_at);
        String transport_route_deleted_at = Utility.getSharedPreferences(this, Constants.transport_route_deleted_at);
        String hostel_rooms_deleted_at = Utility.getSharedPreferences(this, Constants.hostel_rooms_deleted_at);
        // Fee code to position in the April-based year, the same pairs as monthMap.
        Map<Integer, String> map = new HashMap<>();
        Map<Integer, Integer> monthNumbersMap = new HashMap<>();
        map.put(1, "APRIL MONTH FEE"); 
        map.put(2, "MAY MONTH FEE");
        map.put(3, "JUNE MONTH FEE");
        map.put(4, "JULY MONTH FEE");
        map.put(5, "AUG MONTH FEE");
        map.put(6, "SEP MONTH FEE");
        map.put(7, "OCT MONTH FEE");
        map.put(8, "NOV MONTH FEE"); 
        map.put(9, "DEC MONTH FEE"); 
        map.put(10, "JAN MONTH FEE");
        map.put(11, "FEB MONTH FEE");
        map.put(12, "MARCH MONTH FEE");
        
        // Calendar month -> position in the April-based academic year
        monthNumbersMap.put(4, 1);
        monthNumbersMap.put(5, 2);
        monthNumbersMap.put(6, 3);
        monthNumbersMap.put(7, 4);
        monthNumbersMap.put(8, 5);
        monthNumbersMap.put(9, 6); 
        monthNumbersMap.put(10, 7);
        monthNumbersMap.put(11, 8);
        monthNumbersMap.put(12, 9);
        monthNumbersMap.put(1, 10);
        monthNumbersMap.put(2, 11);
        monthNumbersMap.put(3, 12);

        // Each month position gets the route fare and the hostel fare at most once, even if two
        // monthly fees share a code.
        Set<Integer> processedRouteMonths = new HashSet<>();
        Set<Integer> processedHostelMonths = new HashSet<>();

        for (StudentFee studentFee : studentFeeList) {
            if (studentFee != null && studentFee.getCode() != null
                    && studentFee.getMonthsFeeGroupId() == studentFee.getFeeGroupsId()) {
                int finalAmount = studentFee.getAmount();
                // Precondition: the code is one of map's twelve values, since the result is
                // unboxed into an int. E.g. "JULY MONTH FEE" gives 4.
                int monthKeyOfMap = getKeyByValue(map, studentFee.getCode());
                int monthNumberValueOfMap = getKeyByValue(monthNumbersMap, monthKeyOfMap);

                Log.d("smartschool_tag", "BusFeesLog: Start evaluation for monthKeyOfMap=" + monthKeyOfMap + ", code=" + studentFee.getCode());
                Log.d("smartschool_tag", "BusFeesLog: transport_route_created_at=" + transport_route_created_at + ", transport_route_deleted_at=" + transport_route_deleted_at + ", fareRoute=" + fareRoute);

                if (!processedRouteMonths.contains(monthKeyOfMap)) {
                    boolean routeAdded = false;
                    if (transport_route_created_at != null && !transport_route_created_at.isEmpty()) {
                        // Only the second dash-separated field, the month, is used; a created
                        // month of 6 maps to position 3, so JUNE and later fees get the fare while
                        // APRIL and MAY do not.
                        String[] transportRouteParts = transport_route_created_at.split("-");
                        if (transportRouteParts.length > 1) {
                            int transportRouteMonth = Integer.parseInt(transportRouteParts[1]);
                            Integer transportRouteMonthNumberValueOfMap = getValueByKey(monthNumbersMap, transportRouteMonth);
                            
                            Log.d("smartschool_tag", "BusFeesLog: transportRouteMonth=" + transportRouteMonth + ", transportRouteMonthNumberValueOfMap=" + transportRouteMonthNumberValueOfMap);

                            if (transportRouteMonth != 0 && transportRouteMonthNumberValueOfMap <= monthKeyOfMap) {
                                finalAmount += fareRoute;
                                routeAdded = true;
                                Log.d("smartschool_tag", "BusFeesLog: Added fareRoute! finalAmount=" + finalAmount);
                            }
                        }
                    }
                    
                    // The end date applies only to fees that got the fare, so the amount cannot
                    // drop below its base. An end month of 10 maps to position 7, so OCT onward
                    // loses the fare again; with the start above, the route is charged JUNE to
                    // SEP.
                    if (routeAdded && transport_route_deleted_at != null && !transport_route_deleted_at.isEmpty()) {
                        String[] transportRouteParts = transport_route_deleted_at.split("-");
                        if (transportRouteParts.length > 1) {
                            int transportRouteMonth = Integer.parseInt(transportRouteParts[1]);
                            Integer transportRouteMonthNumberValueOfMap = getValueByKey(monthNumbersMap, transportRouteMonth);
                            
                            Log.d("smartschool_tag", "BusFeesLog: deletedAt transportRouteMonth=" + transportRouteMonth + ", transportRouteMonthNumberValueOfMap=" + transportRouteMonthNumberValueOfMap);
                            
                            if (transportRouteMonth != 0 && transportRouteMonthNumberValueOfMap <= monthKeyOfMap) {
                                finalAmount -= fareRoute;
                                Log.d("smartschool_tag", "BusFeesLog: Subtracted fareRoute! finalAmount=" + finalAmount);
                            }
                        }
                    }
                    processedRouteMonths.add(monthKeyOfMap);
                } else {
                    Log.d("smartschool_tag", "BusFeesLog: monthKeyOfMap=" + monthKeyOfMap + " already processed for route fees");
                }

                if (!processedHostelMonths.contains(monthKeyOfMap)) {
                    boolean hostelAdded = false;
                    // Hostel dates follow the same rules as the route dates, and a date made only
                    // of spaces is also skipped.
                    if (hostel_rooms_created_at != null && !hostel_rooms_created_at.trim().isEmpty()) {
                        String[] hostelRoomsParts = hostel_rooms_created_at.split("-");
                        if (hostelRoomsParts.length > 1) {
                            int hostelRoomsMonth = Integer.parseInt(hostelRoomsParts[1]);
                            Integer hostelRoomsMonthNumberValueOfMap = getValueByKey(monthNumbersMap, hostelRoomsMonth);
                            
                            if (hostelRoomsMonth != 0 && hostelRoomsMonthNumberValueOfMap <= monthKeyOfMap) {
                                finalAmount += fareHostel;
                                hostelAdded = true;
                            }
                        }
                    }
                    
                    if (hostelAdded && hostel_rooms_deleted_at != null && !hostel_rooms_deleted_at.trim().isEmpty()) {
                        String[] hostelRoomsParts = hostel_rooms_deleted_at.split("-");
                        if (hostelRoomsParts.length > 1) {
                            int hostelRoomsMonth = Integer.parseInt(hostelRoomsParts[1]);
                            Integer hostelRoomsMonthNumberValueOfMap = getValueByKey(monthNumbersMap, hostelRoomsMonth);
                            
                            if (hostelRoomsMonth != 0 && hostelRoomsMonthNumberValueOfMap <= monthKeyOfMap) {
                                finalAmount -= fareHostel;
                            }
                        }
                    }
                    processedHostelMonths.add(monthKeyOfMap);
                }

                // The new amount is written into the fee object itself.
                studentFee.setAmount(finalAmount);
            }
            addedChargesStudentFeeList.add(studentFee);
        }
        return addedChargesStudentFeeList;
    }

    
    /**
     * A linear scan that returns the first key whose value equals the target, in map iteration
     * order, or null; every value in the map must be non-null.
     */
    public <K, V> K getKeyByValue(Map<K, V> map, V targetValue) {
        for (Map.Entry<K, V> entry : map.entrySet()) {
            if (entry.getValue().equals(targetValue)) {
                return entry.getKey();
            }
        }
        return null;
    }

    
    /**
     * A null map or key gives null; otherwise this is a plain map lookup.
     */
    public <K, V> V getValueByKey(Map<K, V> map, K targetKey) {
        if (map != null && targetKey != null) {
            return map.get(targetKey);
        }
        return null;
    }

    /**
     * Reads the first miscellaneous entry's two "="-separated strings as up to four parallel
     * charge and month-list pairs. Each fee whose code is a month fee gets the sum of the charges
     * whose month list contains its short month name, minus one. An empty result means no
     * miscellaneous data, and the caller treats it that way.
     */
    private List<StudentFee> addMiscellaneousCharges(List<StudentFee> originalList) {
        List<StudentFee> studentFeeList = new ArrayList<>();
        if (originalList == null || miscellaneousList == null || miscellaneousList.size() == 0) {
            return studentFeeList;
        }

        Log.d("smartschool_tag", "addMiscellaneousCharges: originalList != null && miscellaneousList != null && miscellaneousList.size() != 0");

        String strConcatenatedMiscellaneousFees = miscellaneousList.get(0).getConcatenatedMiscellaneousFees();
        String strConcatenatedMiscellaneousMonths = miscellaneousList.get(0).getConcatenatedMiscellaneousMonths();

        if (strConcatenatedMiscellaneousFees == null || strConcatenatedMiscellaneousMonths == null) {
            return studentFeeList;
        }

        // Entry i of the fee list pairs with entry i of the month list.
        List<String> concatenatedMiscellaneousFees = new ArrayList<>(Arrays.asList(strConcatenatedMiscellaneousFees.split("=")));
        List<String> concatenatedMiscellaneousMonthsList = new ArrayList<>(Arrays.asList(strConcatenatedMiscellaneousMonths.split("=")));

        int feesSize = concatenatedMiscellaneousFees.size();
        int monthsSize = concatenatedMiscellaneousMonthsList.size();

        if (concatenatedMiscellaneousFees.isEmpty() || concatenatedMiscellaneousMonthsList.isEmpty()) {
            if (feesSize < 4) {
                for (int i = feesSize; i < 4; i++) concatenatedMiscellaneousFees.add("0.00");
            }
            if (monthsSize < 4) {
                for (int i = monthsSize; i < 4; i++) concatenatedMiscellaneousMonthsList.add("0");
            }
        }

        // Pads both lists to at least four entries; a padded month entry "0" contains no month
        // name and a padded fee adds 0, so indices 0 to 3 can always be read.
        if (feesSize < 4) {
            for (int i = feesSize; i < 4; i++) concatenatedMiscellaneousFees.add("0.0");
        }
        if (monthsSize < 4) {
            for (int i = monthsSize; i < 4; i++) concatenatedMiscellaneousMonthsList.add("0");
        }

        for (StudentFee studentFee : originalList) {
            int extraCharge = 0;
            // Reverse lookup of the short month name from the fee code, e.g. "APRIL MONTH FEE"
            // gives "APRIL"; fees with other codes keep their miscellaneous value.
            String monthNameKeyOfMap = getKeyByValue(monthNameMap, studentFee.getCode());
            
            if (monthNameKeyOfMap != null) {
                // Matching is by substring within each month entry.
                if (concatenatedMiscellaneousMonthsList.get(0).contains(monthNameKeyOfMap)) {
                    // Charges are truncated to whole units, e.g. "250.50" adds 250.
                    extraCharge += (int) Double.parseDouble(concatenatedMiscellaneousFees.get(0));
                }
                if (concatenatedMiscellaneousMonthsList.get(1).contains(monthNameKeyOfMap)) {
                    extraCharge += (int) Double.parseDouble(concatenatedMiscellaneousFees.get(1));
                }
                if (concatenatedMiscellaneousMonthsList.get(2).contains(monthNameKeyOfMap)) {
                    extraCharge += (int) Double.parseDouble(concatenatedMiscellaneousFees.get(2));
                }
                if (concatenatedMiscellaneousMonthsList.get(3).contains(monthNameKeyOfMap)) {
                    extraCharge += (int) Double.parseDouble(concatenatedMiscellaneousFees.get(3));
                }
                // Stored one below the sum: APRIL matching charges 500.00 and 250.50 gives 750 and
                // stores 749. A month with no match stores -1, which getCalculationList ignores
                // because it uses the value only when it is positive.
                studentFee.setMiscellaneous(extraCharge - 1);
            }
            studentFeeList.add(studentFee);
        }
        return studentFeeList;
    }

    @Override
    public void onBackPressed() {
        // Closes the activity directly.
        finish();
    }
}
