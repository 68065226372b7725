/*
 * The lock screen. The "lockType" extra picks the fragment it shows: "I" the PIN, "P" the pattern,
 * "B" the biometric prompt. The fragment calls setResultOkFinish once the user is let in (or a new
 * secret is set up); back leaves without RESULT_OK. The list and the other screens that asked then
 * close, while Settings puts the lock choice it had back.
 */
package com.project.jjan.eggtalk.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.project.jjan.eggtalk.R;
import com.project.jjan.eggtalk.fragment.LockBioAuthFragment;
import com.project.jjan.eggtalk.fragment.LockPatternFragment;
import com.project.jjan.eggtalk.fragment.LockPinNumberFragment;
import com.project.jjan.eggtalk.util.FunctionUtil;

public class LockActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock);

        // A recreated activity gets its fragment back from the FragmentManager.
        if (savedInstanceState == null) {
            String lockType = getIntent().getStringExtra("lockType");

            Fragment fragment;
            if ("P".equals(lockType)) {
                fragment = new LockPatternFragment();
            } else if ("B".equals(lockType)) {
                fragment = new LockBioAuthFragment();
            } else {
                fragment = new LockPinNumberFragment();
            }

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.layoutFragment, fragment)
                    .commit();
        }
    }

    public void setResultOkFinish() {
        FunctionUtil.setResultOkFinish(this);
    }
}
