/*
 * Pattern lock step hosted by LockActivity that either checks a stored pattern or sets up a new
 * one. When none is stored, a first pattern of at least four dots is held in memory. A second
 * identical drawing is then saved through PreferenceUtil. When one is stored, each completed
 * drawing is compared with it. Patterns are compared and stored as the toString() form of the dot
 * list. Success on either path calls LockActivity.setResultOkFinish.
 */
package com.project.jjan.eggtalk.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import com.project.jjan.eggtalk.R;
import com.project.jjan.eggtalk.activity.LockActivity;
import com.project.jjan.eggtalk.util.PreferenceUtil;

import java.util.List;
import java.util.Locale;

public class LockPatternFragment extends Fragment implements PatternLockViewListener {
    private Context mContext;
    private PatternLockView mPatternLockView;
    private TextView mTvDescription;

    /**
     * Read once when the view is built; null or empty puts the fragment in setup mode for its
     * whole life.
     */
    private String mSavedPattern;
    /**
     * The first setup drawing as a dot-list string. It stays empty until a drawing of four or more
     * dots is accepted. It is not reset when the second drawing differs, so later tries must match
     * this same first pattern.
     */
    private String mInputtedPattern = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this.getContext();

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View baseView = inflater.inflate(R.layout.fragment_lock_pattern, container, false);

        initView(baseView);
        initListener();
        setViewValue();

        return baseView;
    }

    private void initView(View baseView) {
        mSavedPattern = PreferenceUtil.getLockPattern(mContext);

        mTvDescription = baseView.findViewById(R.id.tvDescription);

        mPatternLockView = baseView.findViewById(R.id.patternLockView);
        mPatternLockView.addPatternLockListener(this);
        // Starts in the normal look; error paths switch it to WRONG, and the next accepted step
        // switches it back.
        mPatternLockView.setViewMode(PatternLockView.PatternViewMode.CORRECT);
        mPatternLockView.setTactileFeedbackEnabled(true);
    }

    private void initListener() {

    }

    private void setViewValue() {

    }

    @Override
    public void onCleared() {

    }

    @Override
    public void onStarted() {
        // Each new drag resets the text to the neutral prompt and color, clearing any earlier
        // error message.
        mTvDescription.setTextColor(getResources().getColor(R.color.colorDarkGray));
        mTvDescription.setText(getResources().getString(R.string.pattern_input_desdription));
    }

    @Override
    public void onProgress(List<PatternLockView.Dot> progressPattern) {
        // Shows the running dot count; three dots gives "3개!".
        mTvDescription.setText(String.format(Locale.getDefault(), "%d개!", progressPattern.size()));
    }

    @Override
    public void onComplete(List<PatternLockView.Dot> pattern) {
        touchPattern(pattern);
    }

    private void touchPattern(List<PatternLockView.Dot> pattern) {
        // Setup mode: an empty first entry means this drawing is the first one, otherwise it is
        // the confirmation.
        if (mSavedPattern == null || mSavedPattern.isEmpty()) {
            if (mInputtedPattern.isEmpty()) {
                inputPattern(pattern);
            } else {
                checkPattern(pattern);
            }
        } else {
            // Verify mode compares string forms. A wrong drawing shows the error state and clears
            // the grid; a correct one finishes at once.
            if (!mSavedPattern.equals(pattern.toString())) {
                mTvDescription.setTextColor(getResources().getColor(R.color.colorPastelRed));
                mTvDescription.setText("패턴이 틀렸습니다!");
                mPatternLockView.setViewMode(PatternLockView.PatternViewMode.WRONG);
                mPatternLockView.clearPattern();
            } else {
                setResultOkFinish();
            }
        }
    }

    private void inputPattern(List<PatternLockView.Dot> pattern) {
        // A drawing of three dots or fewer is rejected, and mInputtedPattern stays empty, so the
        // next drawing is again treated as the first entry.
        if (pattern.size() >= 4) {
            mInputtedPattern = pattern.toString();
            mTvDescription.setTextColor(getResources().getColor(R.color.colorPastelGreen));
            mTvDescription.setText("패턴을 한번 더 입력해주세요!");
            mPatternLockView.setViewMode(PatternLockView.PatternViewMode.CORRECT);
        } else {
            mTvDescription.setTextColor(getResources().getColor(R.color.colorPastelRed));
            mTvDescription.setText("패턴이 짧습니다!\n4개 이상으로 설정해주세요!");
            mPatternLockView.setViewMode(PatternLockView.PatternViewMode.WRONG);
        }
    }

    private void checkPattern(List<PatternLockView.Dot> pattern) {
        if (pattern.toString().equals(mInputtedPattern)) {
            mTvDescription.setTextColor(getResources().getColor(R.color.colorPastelGreen));
            mTvDescription.setText("인증되었습니다!");
            mPatternLockView.setViewMode(PatternLockView.PatternViewMode.CORRECT);
            // Saved before finishing, and this stored string is what touchPattern later compares
            // against in verify mode.
            PreferenceUtil.setLockPattern(mContext, pattern.toString());

            setResultOkFinish();
        } else {
            mTvDescription.setTextColor(getResources().getColor(R.color.colorPastelRed));
            mTvDescription.setText("처음에 입력한 패턴과 다릅니다!");
            mPatternLockView.setViewMode(PatternLockView.PatternViewMode.WRONG);
        }
    }

    /**
     * Requires LockActivity as the host; any other context makes the cast throw.
     */
    private void setResultOkFinish() {
        ((LockActivity) mContext).setResultOkFinish();
    }
}
