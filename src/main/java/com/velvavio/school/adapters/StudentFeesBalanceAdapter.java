/*
 * Shows balance masters as rows with name, amount, paid and pending, and reports summed paid and
 * pending values. Paid for a master comes from the first fee's amount detail through
 * HomeFragment.getPaymentDetails, and pending from HomeFragment.balanceMasterPending; the rows and
 * the summary use the same helpers, so they agree.
 */
package com.velvavio.school.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velvavio.school.R;
import com.velvavio.school.data.StudentFee;
import com.velvavio.school.data.StudentFeeBalance;
import com.velvavio.school.fragments.HomeFragment;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class StudentFeesBalanceAdapter extends RecyclerView.Adapter<StudentFeesBalanceAdapter.ViewHolder> {

    public interface OnBalanceFeeSummaryListener {
        /**
         * Receives raw double totals; formatting is left to the implementer.
         */
        void onBalanceSummaryCalculated(double totalPaid, double totalPending);
    }

    Context context;
    List<StudentFeeBalance> balances;

    // The current session's fees are accepted from the caller but not needed for these rows.
    public StudentFeesBalanceAdapter(Context context, List<StudentFeeBalance> balances, List<StudentFee> currentSessionFees) {
        // Only context and balances are kept; the row layout is inflated from this context.
        this.context = context;
        this.balances = balances;
    }

    /**
     * The listener is called right away and not kept; it gets the sum of paid(master) and
     * balanceMasterPending(master) over every master, and zero for both when the list is empty.
     */
    public void setOnBalanceFeeSummaryListener(OnBalanceFeeSummaryListener listener) {
        double totalPaid = 0, totalPending = 0;
        for (StudentFeeBalance master : balances) {
            totalPaid += paid(master);
            totalPending += HomeFragment.balanceMasterPending(master);
        }
        listener.onBalanceSummaryCalculated(totalPaid, totalPending);
    }

    private static double paid(StudentFeeBalance master) {
        List<StudentFee> fees = master.getStudentFeesBalanceMaster();
        if (fees == null || fees.isEmpty()) return 0;
        // Only the first fee is read, and element 0 of the array from getPaymentDetails is taken
        // as the paid amount; a null or empty fee list counts as 0.
        return HomeFragment.getPaymentDetails(fees.get(0).getAmountDetail())[0];
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_student_fee_balance, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        StudentFeeBalance master = balances.get(position);
        // US grouping keeps separators fixed whatever the device locale; for example 12500.5 is
        // shown as "12,500.5".
        NumberFormat format = NumberFormat.getNumberInstance(Locale.US);
        holder.name.setText(master.getName());
        holder.amount.setText("Amount: ₹" + format.format(master.getAmount()));
        holder.paid.setText("Paid: ₹" + format.format(paid(master)));
        holder.pending.setText("Pending: ₹" + format.format(HomeFragment.balanceMasterPending(master)));
    }

    @Override
    public int getItemCount() {
        return balances.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView name, amount, paid, pending;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tvBalanceName);
            amount = itemView.findViewById(R.id.tvBalanceAmount);
            paid = itemView.findViewById(R.id.tvBalancePaid);
            pending = itemView.findViewById(R.id.tvBalancePending);
        }
    }
}
