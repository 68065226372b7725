/*
 * A small screen shown over the system's notification listener settings, telling the user to
 * switch the app on there. A tap closes it.
 */
package com.project.jjan.eggtalk.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.project.jjan.eggtalk.R;

public class PopupActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popup);
    }

    public void onClick(View v) {
        finish();
    }
}
