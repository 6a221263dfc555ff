/*
 * Shows one document in a WebView: the address comes from the "imageUrl" intent extra and is
 * loaded as given, and the back button closes the screen.
 */
package com.velvavio.school;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

public class OpenPdf extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_pdf);

        findViewById(R.id.btnBack).setOnClickListener(v -> finish());
        WebView webView = findViewById(R.id.webView);
        webView.loadUrl(getIntent().getStringExtra("imageUrl"));
    }
}
