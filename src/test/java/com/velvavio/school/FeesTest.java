/*
 * Checks how the fees screen turns one canned fee reply into per-row balance, fine, discount and
 * miscellaneous columns, a stored TOTAL_DUE_AMOUNT and the previous-session balance list. year()
 * builds a twelve-month tuition table and pay() its payment records, both as single-quoted JSON;
 * open() signs in, answers the session check with the signed-in session and loads the screen;
 * column() then reads one figure per visible row in list order. Unpaid rows come first by due date
 * and rows with nothing left follow, which is why the expected maps are not in calendar order.
 */
package com.velvavio.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.velvavio.school.students.StudentFeesActivity;
import com.velvavio.school.utils.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class FeesTest extends TestSupport {
    /**
     * Academic-year order; year() uses it for row order and for the due months.
     */
    private static final String[] MONTHS = {"APRIL", "MAY", "JUNE", "JULY", "AUG", "SEP", "OCT", "NOV", "DEC", "JAN", "FEB", "MARCH"};
    /**
     * A balance of 1500 with fine 100, due 2026-04-30 but paid 500 on 2026-05-02, so 1500-500+100
     * = 1100 stays pending.
     */
    private static final String MASTER = "{'name':'Balance Master','amount':1500,'studentFeesBalanceMaster':[{'name':'Balance Master',"
            + "'dueDate':'2026-04-30','fineAmount':100,'amountDetail':'" + pay("500 0 0 2026-05-02") + "'}]}";
    /**
     * Tuition plus a route charged JUNE to SEP (the deletion month OCT is not charged), a hostel
     * from FEB on, 300 miscellaneous on the 1-rupee DEC row, and the balance master.
     */
    private static final String YEAR_WITH_ROUTE_HOSTEL_AND_MISC = "{'studentFees':[" + year("APRIL", "'dueDate':'2026-04-10','amountDetail':'" + pay("1000 0 0 2026-04-05") + "'",
            "JUNE", "'dueDate':'2026-06-10','amountDetail':'" + pay("1000 0 0 2026-06-05") + "'",
            "JULY", "'dueDate':'2026-07-10','fineAmount':50", "DEC", "'amount':1")
            + "],'routeFees':[{'fareAmount':300,'routeCreate':'2026-06-01','routeDelete':'2026-10-01'}],"
            + "'hostelFees':[{'fareAmount':2000,'hostelCreate':'2027-02-01'}],"
            + "'miscellaneousFees':[{'concatenatedMiscellaneousFees':'300.00','concatenatedMiscellaneousMonths':'DEC'}],"
            + "'studentFeesBalance':[" + MASTER + "]}";
    /**
     * Starts with a comma so it can follow year(); callers add the amount and close the object.
     */
    private static final String ANNUAL = ",{'name':'Annual','code':'ANNUAL','feeGroupsId':7,'amount':";

    private StudentFeesActivity activity;

    private static String year(String... changes) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < 12; i++) {
            // Due dates use the row's position as the month, APRIL 2099-01 to MARCH 2099-12, so
            // default rows sort in academic order.
            s.append(i > 0 ? "," : "").append(String.format(Locale.US, "{'name':'Tuition','code':'%s MONTH FEE',"
                    + "'feeGroupsId':5,'amount':1000,'dueDate':'2099-%02d-01'", MONTHS[i], i + 1));
            // Changes come in pairs of month and extra fields appended after the defaults, so a
            // key like 'amount' appears twice and the expectations rely on the later value being
            // read.
            for (int c = 0; c < changes.length; c += 2) if (changes[c].equals(MONTHS[i])) s.append(',').append(changes[c + 1]);
            s.append('}');
        }
        return s.toString();
    }

    /** amountDetail of payments written "amount fine discount date". */
    private static String pay(String... payments) {
        StringBuilder s = new StringBuilder("{");
        for (int i = 0; i < payments.length; i++) {
            String[] p = payments[i].split(" ");
            // Payments are numbered from 1 and their quotes escaped for embedding in amountDetail,
            // e.g. pay("500 0 0 2026-05-02") gives one entry '1' with amount 500 and date
            // 2026-05-02.
            s.append(i > 0 ? "," : "").append(String.format("\\'%d\\':{\\'amount\\':%s,\\'amount_fine\\':%s,"
                    + "\\'amount_discount\\':%s,\\'date\\':\\'%s\\'}", i + 1, p[0], p[1], p[2], p[3]));
        }
        return s.append('}').toString();
    }

    private RecyclerView open(String fees) throws Exception {
        signIn();
        // Session 19 matches the one signIn stored, so no re-login dialog appears.
        answer("api/getSessionUpdate", "{'sessionInfo':[{'updateSession':'19'}]}");
        answer("api/getStudentFeeTest", fees);
        activity = Robolectric.buildActivity(StudentFeesActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.fees_rv);
        // The list can get its adapter before the data settles, so at least 300 ms must pass as
        // well.
        long settled = System.currentTimeMillis() + 300;
        waitFor(() -> list.getAdapter() != null && requestsTo("api/getSessionUpdate") > 0 && System.currentTimeMillis() > settled);
        return list;
    }

    /** The list's rows in order: month (or code) to the figure after ₹ in the row's view id, when shown. */
    private Map<String, String> column(int id) {
        RecyclerView list = activity.findViewById(R.id.fees_rv);
        Map<String, String> rows = new LinkedHashMap<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            String v = text(row, id);
            // Rows whose figure view is hidden are left out of the map, and the key drops " MONTH
            // FEE" so ANNUAL stays as its code.
            if (row.findViewById(id).getVisibility() == View.VISIBLE)
                rows.put(text(row, R.id.tvFeeMonth).replace(" MONTH FEE", ""), v.substring(v.indexOf('₹') + 1));
        }
        return rows;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void feesListUnpaidFirstWithBalanceTotals() throws Exception {
        open(YEAR_WITH_ROUTE_HOSTEL_AND_MISC);
        assertEquals("{JUNE=300, JULY=1350, MAY=1000, AUG=1300, SEP=1300, OCT=1000, NOV=1000, DEC=299, JAN=1000, "
                + "FEB=3000, MARCH=3000, APRIL=0}", column(R.id.tvBalance).toString());
        assertEquals("14549", pref("TOTAL_DUE_AMOUNT"));
        RecyclerView balance = activity.findViewById(R.id.feesBalance_rv);
        assertEquals(1, balance.getAdapter().getItemCount());
        assertEquals("Pending: ₹1,100", text(balance.findViewHolderForAdapterPosition(0).itemView, R.id.tvBalancePending));
        // Paid is 1000+1000 tuition plus 500 on the master; pending is 14549 plus the master's
        // 1100 = 15649.
        assertEquals("₹2,500", text(activity.getWindow().getDecorView(), R.id.tvTotalPaid));
        assertEquals("₹15,649", text(activity.getWindow().getDecorView(), R.id.tvTotalPending));
        // No dialog means the session check passed.
        assertNull(ShadowDialog.getLatestDialog());

        activity.findViewById(R.id.back_fee).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void changedSessionAsksToLogInAgain() throws Exception {
        signIn();
        // Session 20 differs from the signed-in 19, so the screen asks to log in again.
        answer("api/getSessionUpdate", "{'sessionInfo':[{'updateSession':'20'}]}");
        activity = Robolectric.buildActivity(StudentFeesActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Confirming clears the stored login and session, opens Login and finishes this screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", pref("username"));
        assertEquals("", pref(Constants.sessionId));
        assertEquals(Login.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutSessionIdTheScreenRestartsOnlyOnce() {
        activity = Robolectric.buildActivity(StudentFeesActivity.class).setup().get();
        // Without a session id the screen starts itself again and finishes; the restarted one must
        // not do so again.
        Intent again = shadowOf(activity).getNextStartedActivity();
        assertTrue(activity.isFinishing());
        StudentFeesActivity restarted = Robolectric.buildActivity(StudentFeesActivity.class, again).setup().get();
        assertNull(shadowOf(restarted).getNextStartedActivity());
        assertFalse(restarted.isFinishing());
    }

    @Test
    public void payNowSendsThatBalanceToUpi() throws Exception {
        RecyclerView list = open(YEAR_WITH_ROUTE_HOSTEL_AND_MISC);
        // Row 11 is the fully paid APRIL, so it has no Pay Now; row 1 is JULY, whose 1350 must
        // reach the UPI link as am=1350.
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(11).itemView.findViewById(R.id.btnPayNow).getVisibility());
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btnPayNow).performClick();
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(PaytmUPIActivity.class.getName(), pay.getComponent().getClassName());

        Robolectric.buildActivity(PaytmUPIActivity.class, pay).setup();
        // With no payment app registered, the screen only shows a toast.
        assertEquals("Paytm app not installed", ShadowToast.getTextOfLatestToast());

        ComponentName paytm = new ComponentName("net.one97.paytm", "net.one97.paytm.UpiPay");
        ShadowPackageManager packages = shadowOf(context().getPackageManager());
        packages.addActivityIfNotPresent(paytm);
        // A view filter for the upi scheme lets the package manager resolve the payment app on the
        // next build.
        IntentFilter upi = new IntentFilter(Intent.ACTION_VIEW);
        upi.addCategory(Intent.CATEGORY_DEFAULT);
        upi.addDataScheme("upi");
        packages.addIntentFilterForActivity(paytm, upi);
        PaytmUPIActivity upiActivity = Robolectric.buildActivity(PaytmUPIActivity.class, pay).setup().get();
        Intent sent = shadowOf(upiActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        assertTrue(sent.getDataString(), sent.getDataString().startsWith("upi://pay?") && sent.getDataString().contains("&am=1350&"));
    }

    @Test
    public void routeAndHostelChargeFromStartToDeletionMonthOnMonthlyRows() throws Exception {
        open("{'studentFees':[" + year() + ANNUAL + "2500,'dueDate':'2099-12-15'}],"
                + "'routeFees':[{'fareAmount':300,'routeCreate':'2026-08-15','routeDelete':'0000-00-00'}],"
                + "'hostelFees':[{'fareAmount':2000,'hostelCreate':'2026-04-01','hostelDelete':'2026-06-20'}]}");
        // The hostel runs from APRIL and stops before its deletion month JUNE; the route runs from
        // AUG, and '0000-00-00' means it never ends; ANNUAL gets neither, so
        // 3000*2+1000*2+1300*8+2500 = 20900.
        assertEquals("{APRIL=3000, MAY=3000, JUNE=1000, JULY=1000, AUG=1300, SEP=1300, OCT=1300, NOV=1300, DEC=1300, "
                + "JAN=1300, FEB=1300, MARCH=1300, ANNUAL=2500}", column(R.id.tvBalance).toString());
        assertEquals("20900", pref("TOTAL_DUE_AMOUNT"));
        // A reply without studentFeesBalance gives this toast.
        assertEquals("No Previous Session Balance", ShadowToast.getTextOfLatestToast());

        // A second load without route or hostel must drop their charges, leaving twelve 1000 rows.
        open("{'studentFees':[" + year() + "],'routeFees':[]}"); // the next child has neither
        assertEquals("12000", pref("TOTAL_DUE_AMOUNT"));
    }

    @Test
    public void miscellaneousSplitIsTheBaseOfItsOneRupeeMonths() throws Exception {
        open("{'studentFees':[" + year("SEP", "'amount':1", "NOV", "'amount':1", "DEC", "'amount':1") + ANNUAL + "2500}],'miscellaneousFees':"
                + "[{'concatenatedMiscellaneousFees':'500.00=200.00','concatenatedMiscellaneousMonths':'JUNE,DEC=SEP'}]}");
        // A 1-rupee row with a miscellaneous fee owes that fee less 1 (SEP 199, DEC 499); NOV has
        // none and owes 1; JUNE keeps 1000 with its 500 shown apart; 9000+199+1+499+2500 = 12199.
        assertEquals("{APRIL=1000, MAY=1000, JUNE=1000, JULY=1000, AUG=1000, SEP=199, OCT=1000, NOV=1, DEC=499, "
                + "JAN=1000, FEB=1000, MARCH=1000, ANNUAL=2500}", column(R.id.tvBalance).toString());
        assertEquals("{JUNE=500, SEP=200, DEC=500}", column(R.id.tvMiscellaneous).toString());
        assertEquals("12199", pref("TOTAL_DUE_AMOUNT"));
    }

    @Test
    public void fineOnlyWhenOverdueOrPaidLate() throws Exception {
        open("{'studentFees':[" + year("APRIL", "'dueDate':'2026-04-10','fineAmount':50", "MAY", "'fineAmount':50",
                "JUNE", "'dueDate':'2026-06-10','fineAmount':50,'amountDetail':'" + pay("1000 0 0 2026-06-05") + "'",
                "JULY", "'dueDate':'2026-07-10','fineAmount':50,'amountDetail':'" + pay("1000 0 0 2026-07-20") + "'",
                "AUG", "'dueDate':'2026-08-10','fineAmount':50,'amountDetail':'" + pay("600 30 0 2026-08-05", "400 0 0 2026-08-20") + "'",
                "SEP", "'dueDate':'2026-09-10','fineAmount':50,'amount':0") + "]}");
        // APRIL is overdue and unpaid, 1000+50; JULY was paid after its due date and owes the 50
        // fine; MAY, due in 2099, carries no fine; AUG's two payments with 30 fine recorded clear
        // it; SEP's amount is 0. The sum is 1050+50+7*1000 = 8100.
        assertEquals("{APRIL=1050, JULY=50, MAY=1000, OCT=1000, NOV=1000, DEC=1000, JAN=1000, FEB=1000, MARCH=1000, "
                + "JUNE=0, AUG=0, SEP=0}", column(R.id.tvBalance).toString());
        Map<String, String> fines = column(R.id.tvFine);
        assertEquals("0 0 30 0", fines.get("MAY") + " " + fines.get("JUNE") + " " + fines.get("AUG") + " " + fines.get("SEP"));
        assertEquals("8100", pref("TOTAL_DUE_AMOUNT"));
    }

    @Test
    public void recordedDiscountBeforeAssignedAndOnlyOnMonthlyRows() throws Exception {
        String recorded = pay("500 0 50.00 2026-04-05");
        open("{'studentFees':[" + year("APRIL", "'assigned_discount':100,'amountDetail':'" + pay("800 0 200 2026-04-05") + "'",
                "MAY", "'assigned_discount':100", "JUNE", "'amountDetail':'" + recorded + "'")
                + ANNUAL + "1000,'dueDate':'2099-12-15','assigned_discount':100,'amountDetail':'" + recorded + "'}]}");
        Map<String, String> discounts = column(R.id.tvDiscount), balances = column(R.id.tvBalance);
        // A discount recorded in a payment wins over assigned_discount (APRIL 200, so 1000-800-200
        // = 0), an assigned discount alone applies (MAY 900), and ANNUAL takes none, owing
        // 1000-500; 900+450+9*1000+500 = 10850.
        for (String[] row : new String[][]{{"APRIL", "200", "0"}, {"MAY", "100", "900"}, {"JUNE", "50", "450"}, {"ANNUAL", "0", "500"}})
            assertEquals(row[0], row[1] + " " + row[2], discounts.get(row[0]) + " " + balances.get(row[0]));
        assertEquals("10850", pref("TOTAL_DUE_AMOUNT"));
    }

    @Test
    public void balanceMasterRowsLeftOutOfTheFeesList() throws Exception {
        open("{'studentFees':[" + year() + ",{'name':'Balance Master','code':'BAL','feeGroupsId':9,'amount':5000,"
                + "'dueDate':'2020-04-01'}],'studentFeesBalance':[{'name':'Balance Master','amount':1},"
                + "{'name':'Transport Balance','amount':900,'studentFeesBalanceMaster':[{'name':'Transport Balance'}]},"
                + "{'name':'Balance Master','amount':700,'studentFeesBalanceMaster':[{'name':'Balance Master',"
                + "'assigned_discount':100,'dueDate':'2099-04-01','amountDetail':'" + pay("200 0 50 2026-04-05") + "'}]}]}");
        // The studentFees row named Balance Master is left out, so only the twelve tuition rows
        // remain.
        assertEquals(12, column(R.id.tvBalance).size());
        assertEquals("12000", pref("TOTAL_DUE_AMOUNT"));
        RecyclerView balance = activity.findViewById(R.id.feesBalance_rv);
        // Only the third balance entry, a Balance Master with a master list, makes a row: 700 less
        // 200 paid less the assigned 100 = 400.
        assertEquals(1, balance.getAdapter().getItemCount());
        assertEquals("Pending: ₹400", text(balance.findViewHolderForAdapterPosition(0).itemView, R.id.tvBalancePending));
        assertEquals("₹200", text(activity.getWindow().getDecorView(), R.id.tvTotalPaid));
        // Pending is the 12000 of tuition plus that 400.
        assertEquals("₹12,400", text(activity.getWindow().getDecorView(), R.id.tvTotalPending));
    }
}
