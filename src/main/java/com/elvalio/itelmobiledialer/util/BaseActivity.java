package com.elvalio.itelmobiledialer.util;

import androidx.appcompat.app.AppCompatActivity;

/** The base of the app's screens, each of which sets its own toolbar as action bar. */
public class BaseActivity extends AppCompatActivity {
}
