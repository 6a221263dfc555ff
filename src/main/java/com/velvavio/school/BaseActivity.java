package com.velvavio.school;

import androidx.appcompat.app.AppCompatActivity;

// The screens' common parent.
public class BaseActivity extends AppCompatActivity {
}
