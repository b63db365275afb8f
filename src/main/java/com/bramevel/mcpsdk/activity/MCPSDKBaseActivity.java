package com.bramevel.mcpsdk.activity;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

/** Base of the SDK's activities. */
public class MCPSDKBaseActivity extends AppCompatActivity {

    /** This activity as a context, for code that is given a view's or a fragment's habits. */
    public Context getContext() {
        return this;
    }
}
