/*
 * Biometric lock step hosted by LockActivity that starts a prompt as soon as its view is built and
 * lets the user start it again with a retry button. Authentication callbacks arrive through an
 * executor that posts to a Handler on the thread that created the fragment, so they update the
 * description view directly. On success it stores a flag through PreferenceUtil and asks the host
 * activity to finish with an OK result. Errors and failed attempts only change the description
 * text.
 */
package com.project.jjan.eggtalk.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.biometric.BiometricPrompt;
import androidx.fragment.app.Fragment;

import com.project.jjan.eggtalk.R;
import com.project.jjan.eggtalk.activity.LockActivity;
import com.project.jjan.eggtalk.util.PreferenceUtil;

import java.util.concurrent.Executor;

public class LockBioAuthFragment extends Fragment implements View.OnClickListener {
    private Context mContext;

    private Handler handler = new Handler();
    /**
     * Each callback Runnable is queued on the handler rather than run inline.
     */
    private Executor executor = (command) -> handler.post(command);
    private BiometricPrompt biometricPrompt;
    private BiometricPrompt.PromptInfo promptInfo;

    private TextView mTvDescription;
    private ImageButton mBtnRetry;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Later cast to LockActivity, so this fragment must be hosted only by that activity or the
        // cast throws ClassCastException.
        mContext = this.getContext();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View baseView = inflater.inflate(R.layout.fragment_lock_bio_auth, container, false);

        initView(baseView);
        initListener();
        setViewValue();

        // The prompt is built in initView, so this call must stay after it.
        showBiometricPrompt();

        return baseView;
    }

    private void initView(View baseView) {
        mTvDescription = baseView.findViewById(R.id.tvDescription);

        biometricPrompt = new BiometricPrompt(this, executor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                // Errors include the user pressing the cancel button; only the message is shown,
                // and the retry button is the way back in.
                mTvDescription.setText(errString);
            }

            @Override
            public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                // Saved before the host finishes, so the flag is stored even though the fragment
                // is about to go away.
                PreferenceUtil.setLockBioMetric(mContext, "1");
                mTvDescription.setText("성공!");
                ((LockActivity) mContext).setResultOkFinish();
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                // A biometric that is read but not recognized does not close the system prompt, so
                // the user can try again without the retry button.
                mTvDescription.setText("실패...");
            }
        });
        // The negative button text is required here; build() throws if it is missing and device
        // credentials are not allowed.
        promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle("생체 인증")
                .setSubtitle("생체 정보를 인증해주세요.")
                .setNegativeButtonText("취소")
                .build();

        mBtnRetry = baseView.findViewById(R.id.btnRetry);
    }

    private void initListener() {
        mBtnRetry.setOnClickListener(this);
    }

    private void setViewValue() {

    }

    private void showBiometricPrompt() {
        biometricPrompt.authenticate(promptInfo);
    }

    @Override
    public void onClick(View v) {
        // Only mBtnRetry is registered with this listener, so any click restarts authentication
        // with the same promptInfo.
        showBiometricPrompt();
    }
}
