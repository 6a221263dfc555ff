/*
 * Builds a UPI payment link from fixed payee details and an amount passed in the "amount" extra,
 * then hands it to any installed app that can open upi links. The activity has no layout and
 * finishes right after, whether or not an app was found.
 */
package com.velvavio.school;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class PaytmUPIActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Replace these placeholders with the school's payee details; the amount comes from the "amount" extra
        String merchantId = "YOUR_MERCHANT_ID"; // Paytm merchant ID
        String vpa = "payee@oksbi";
        String transactionNote = "Payment for goods/services";
        String transactionRefId = "TXN123456789"; // Unique transaction reference
        // Inserted into the link exactly as received, with no formatting or checking.
        String amount = getIntent().getStringExtra("amount"); // Amount in INR

        // Construct UPI URI with Paytm-specific parameters
        Uri paytmUri = Uri.parse("upi://pay?pa=" + vpa +
                "&pn=Paytm%20Merchant" +
                "&mc=" + merchantId +
                "&tid=" + transactionRefId +
                "&tr=" + transactionRefId +
                "&tn=" + transactionNote +
                "&am=" + amount +
                "&cu=INR");

        // ACTION_VIEW on a upi: link lets the system pick any app registered for that scheme. The
        // same reference value is sent as both tid and tr.
        Intent upiPayIntent = new Intent(Intent.ACTION_VIEW);
        upiPayIntent.setData(paytmUri);

        // Verify that an installed app can handle this intent
        if (upiPayIntent.resolveActivity(getPackageManager()) != null) {
            // resolveActivity returns null when no installed app can handle the link, and that
            // case goes to the Toast instead.
            startActivity(upiPayIntent);
        } else {
            Toast.makeText(PaytmUPIActivity.this, "Paytm app not installed", Toast.LENGTH_SHORT).show();
        }

        // The app is started with startActivity rather than for a result, so this screen never
        // learns the outcome of the payment.
        finish(); // Close activity after launching the payment app
    }
}
