/*
 * Shows one row per student fee with its amounts, paid status and a pay button, and sums paid and
 * pending totals. The constructor adds up the totals once and takes the context as pay-now
 * listener when it implements that interface; setOnFeeSummaryListener reports the formatted
 * totals, and onBindViewHolder fills each row and routes pay clicks.
 */
package com.velvavio.school.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.velvavio.school.R;
import com.velvavio.school.data.StudentFee;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class StudentFeesAdapter extends RecyclerView.Adapter<StudentFeesAdapter.ViewHolder> {

    /**
     * Implemented by the hosting context to receive the fee whose Pay Now button was tapped.
     */
    public interface OnPayNowClickListener {
        void onPayNowClick(StudentFee studentFee);
    }

    /**
     * Receives the two totals already formatted with a rupee sign and US digit grouping.
     */
    public interface OnFeeSummaryListener {
        void onFeeSummaryCalculated(String totalPaid, String totalPending);
    }

    Context context;
    List<StudentFee> studentFees;
    boolean miscellaneousApplied;
    OnPayNowClickListener payNowClickListener;
    /**
     * Computed once in the constructor; later changes to studentFees are not reflected, and an
     * empty list gives zero for both.
     */
    int totalPaid = 0, totalPending = 0;

    public StudentFeesAdapter(Context context, List<StudentFee> studentFees, boolean miscellaneousApplied) {
        this.context = context;
        this.studentFees = studentFees;
        this.miscellaneousApplied = miscellaneousApplied;
        // The listener is taken only from the context; a context that does not implement the
        // interface leaves it null, and Pay Now taps then do nothing.
        if (context instanceof OnPayNowClickListener) {
            payNowClickListener = (OnPayNowClickListener) context;
        }
        for (StudentFee fee : studentFees) {
            totalPaid += fee.getPaidAmount();
            totalPending += fee.getBalance();
        }
    }

    /**
     * The listener is called at once with the totals and is not stored, so each call reports
     * exactly once and nothing later reaches it.
     */
    public void setOnFeeSummaryListener(OnFeeSummaryListener listener) {
        NumberFormat format = NumberFormat.getNumberInstance(Locale.US);
        // US grouping gives, for example, totals 125000 and 4500 as "₹125,000" and "₹4,500".
        listener.onFeeSummaryCalculated("₹" + format.format(totalPaid), "₹" + format.format(totalPending));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_student_fee, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        StudentFee fee = studentFees.get(position);
        holder.name.setText(fee.getName());
        holder.month.setText(fee.getCode());
        holder.dueDate.setText("Due Date: " + fee.getDueDate());
        holder.amount.setText("Amount: ₹" + fee.getBaseAmount());
        // Monthly rows store one less than the matched charge; other rows keep the default.
        if (miscellaneousApplied && fee.getMonthsFeeGroupId() == fee.getFeeGroupsId() && fee.getMiscellaneous() >= 0) {
            holder.miscellaneous.setVisibility(View.VISIBLE);
            // The row shows the stored value plus one; for example a stored 199 appears as
            // "Miscellaneous: ₹200". A negative value, a group-id mismatch or a false flag hides
            // the line.
            holder.miscellaneous.setText("Miscellaneous: ₹" + (fee.getMiscellaneous() + 1));
        } else {
            holder.miscellaneous.setVisibility(View.GONE);
        }
        holder.fine.setText("Fine: ₹" + fee.getAppliedFine());
        holder.discount.setText("Discount: ₹" + fee.getAppliedDiscount());
        holder.paid.setText("Paid: ₹" + fee.getPaidAmount());
        holder.balance.setText("Balance: ₹" + fee.getBalance());
        holder.status.setText(fee.isPaid() ? "Paid" : "Unpaid");
        holder.status.setTextColor(ContextCompat.getColor(context, fee.isPaid() ? R.color.paid : R.color.unpaid));
        // Paid rows hide the button, so only unpaid fees can be sent to the listener.
        holder.payNow.setVisibility(fee.isPaid() ? View.GONE : View.VISIBLE);
        // The click handler is set on every bind because holders are reused, so a tap always
        // passes the fee currently bound to that row.
        holder.payNow.setOnClickListener(v -> {
            if (payNowClickListener != null) payNowClickListener.onPayNowClick(fee);
        });
    }

    @Override
    public int getItemCount() {
        return studentFees.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView name, month, dueDate, amount, miscellaneous, fine, discount, paid, balance, status;
        Button payNow;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tvFeeName);
            month = itemView.findViewById(R.id.tvFeeMonth);
            dueDate = itemView.findViewById(R.id.tvDueDate);
            amount = itemView.findViewById(R.id.tvAmount);
            miscellaneous = itemView.findViewById(R.id.tvMiscellaneous);
            fine = itemView.findViewById(R.id.tvFine);
            discount = itemView.findViewById(R.id.tvDiscount);
            paid = itemView.findViewById(R.id.tvPaid);
            balance = itemView.findViewById(R.id.tvBalance);
            status = itemView.findViewById(R.id.tvStatus);
            payNow = itemView.findViewById(R.id.btnPayNow);
        }
    }
}
