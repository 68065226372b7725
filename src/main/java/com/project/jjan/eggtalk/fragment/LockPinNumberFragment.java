/*
 * Four-digit PIN keypad hosted by LockActivity, used both to verify a saved PIN and to set a new
 * one. Digit and backspace buttons all go through onClick to touchPinButton. It sends a key to
 * inputPinNumber while the first entry has fewer than four digits, and to checkPinNumber after
 * that. With a saved PIN, the fourth digit triggers a comparison that either finishes with an OK
 * result or clears the entry. Without one, the four digits must be confirmed by a second entry
 * before they are saved. The four text views are dot indicators shared by whichever entry is
 * current.
 */
package com.project.jjan.eggtalk.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.project.jjan.eggtalk.R;
import com.project.jjan.eggtalk.activity.LockActivity;
import com.project.jjan.eggtalk.util.PreferenceUtil;

import java.util.Locale;

public class LockPinNumberFragment extends Fragment implements View.OnClickListener {
    private Context mContext;

    /**
     * Read once in initView. An empty string means no PIN is set, and inputPinNumber calls
     * isEmpty() on it, so it must not be null.
     */
    private String mSavedPinNumber;
    /**
     * The first entry. In setup mode it stays fixed once it reaches four digits, and every later
     * key goes to mCheckedPinNumber.
     */
    private String mInputtedPinNumber = "";
    /**
     * Confirmation entry, used only in setup mode. It is cleared on a mismatch while
     * mInputtedPinNumber is kept.
     */
    private String mCheckedPinNumber = "";

    private TextView mTvDescription;
    private TextView mTv1, mTv2, mTv3, mTv4;
    private Button mBtn1, mBtn2, mBtn3, mBtn4, mBtn5, mBtn6, mBtn7, mBtn8, mBtn9, mBtn0;
    private ImageButton mBtnBackSpace;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Later cast to LockActivity, so this fragment must be hosted only by that activity.
        mContext = this.getContext();

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View baseView = inflater.inflate(R.layout.fragment_lock_pin_number, container, false);

        initView(baseView);
        initListener();
        setViewValue();

        return baseView;
    }

    private void initView(View baseView) {
        mSavedPinNumber = PreferenceUtil.getLockPinNumber(mContext);

        mTvDescription = baseView.findViewById(R.id.tvDescription);
        mTv1 = baseView.findViewById(R.id.tv1);
        mTv2 = baseView.findViewById(R.id.tv2);
        mTv3 = baseView.findViewById(R.id.tv3);
        mTv4 = baseView.findViewById(R.id.tv4);

        mBtn0 = baseView.findViewById(R.id.btn0);
        mBtn1 = baseView.findViewById(R.id.btn1);
        mBtn2 = baseView.findViewById(R.id.btn2);
        mBtn3 = baseView.findViewById(R.id.btn3);
        mBtn4 = baseView.findViewById(R.id.btn4);
        mBtn5 = baseView.findViewById(R.id.btn5);
        mBtn6 = baseView.findViewById(R.id.btn6);
        mBtn7 = baseView.findViewById(R.id.btn7);
        mBtn8 = baseView.findViewById(R.id.btn8);
        mBtn9 = baseView.findViewById(R.id.btn9);
        mBtnBackSpace = baseView.findViewById(R.id.btnBackspace);
    }

    private void initListener() {
        mBtn0.setOnClickListener(this);
        mBtn1.setOnClickListener(this);
        mBtn2.setOnClickListener(this);
        mBtn3.setOnClickListener(this);
        mBtn4.setOnClickListener(this);
        mBtn5.setOnClickListener(this);
        mBtn6.setOnClickListener(this);
        mBtn7.setOnClickListener(this);
        mBtn8.setOnClickListener(this);
        mBtn9.setOnClickListener(this);
        mBtnBackSpace.setOnClickListener(this);
    }

    private void setViewValue() {

    }

    @Override
    public void onClick(View view) {
        // Maps each keypad id to its digit and backspace to -1, the value both entry handlers
        // treat as delete.
        switch (view.getId()) {
            case R.id.btn0: {
                touchPinButton(0);
                break;
            }
            case R.id.btn1: {
                touchPinButton(1);
                break;
            }
            case R.id.btn2: {
                touchPinButton(2);
                break;
            }
            case R.id.btn3: {
                touchPinButton(3);
                break;
            }
            case R.id.btn4: {
                touchPinButton(4);
                break;
            }
            case R.id.btn5: {
                touchPinButton(5);
                break;
            }
            case R.id.btn6: {
                touchPinButton(6);
                break;
            }
            case R.id.btn7: {
                touchPinButton(7);
                break;
            }
            case R.id.btn8: {
                touchPinButton(8);
                break;
            }
            case R.id.btn9: {
                touchPinButton(9);
                break;
            }
            case R.id.btnBackspace: {
                touchPinButton(-1);
                break;
            }
        }
    }

    private void touchPinButton(int button) {
        // Routing depends only on the first entry's length. In verify mode a wrong PIN resets it
        // to empty, so it does not stay at four. In setup mode it stays at four, so every later
        // key, backspace included, edits the confirmation and the first entry can no longer be
        // changed.
        if (mInputtedPinNumber.length() >= 4) {
            checkPinNumber(button);
        } else {
            inputPinNumber(button);
        }
    }

    private void inputPinNumber(int button) {
        // Backspace on an empty entry does nothing.
        if (button < 0) {
            if (mInputtedPinNumber.length() > 0) {
                mInputtedPinNumber = mInputtedPinNumber.substring(0, mInputtedPinNumber.length() - 1);
            }
        } else {
            // Appends the digit; "12" followed by 3 becomes "123".
            mInputtedPinNumber = String.format(Locale.getDefault(), "%s%d", mInputtedPinNumber, button);
        }
        setInputtedPinNumberTextView();

        // Reached only on the fourth digit, since touchPinButton stops routing here once the
        // length is four.
        if (mInputtedPinNumber.length() == 4) {
            // 처음 입력하는 과정
            if (mSavedPinNumber.isEmpty()) {
                mTvDescription.setText("PIN 번호를 다시 한번 입력해주세요.");
                // The confirmation entry is still empty here, so this clears all four indicators
                // for the second entry.
                setCheckedPinNumberTextView();
            }
            // checking 과정
            else {
                if (!mInputtedPinNumber.equals(mSavedPinNumber)) {
                    mTvDescription.setTextColor(getResources().getColor(R.color.colorPastelRed));
                    mTvDescription.setText("PIN 번호가 틀렸습니다!");
                    // Clearing keeps the next keys in inputPinNumber. The indicators are redrawn
                    // from mCheckedPinNumber, which is still empty in verify mode, so all four
                    // show as empty.
                    mInputtedPinNumber = "";
                    setCheckedPinNumberTextView();
                } else {
                    setResultOkFinish();
                }
            }
        }
    }

    /**
     * Handles keys for the setup confirmation once the first entry holds four digits.
     */
    private void checkPinNumber(int button) {
        if (button < 0) {
            if (mCheckedPinNumber.length() > 0) {
                mCheckedPinNumber = mCheckedPinNumber.substring(0, mCheckedPinNumber.length() - 1);
            }
        } else {
            mCheckedPinNumber = String.format(Locale.getDefault(), "%s%d", mCheckedPinNumber, button);
        }
        setCheckedPinNumberTextView();

        // At four digits the confirmation is compared with the first entry. A mismatch clears only
        // the confirmation, so after "1234" then "1243" the next try must still match "1234".
        if (mCheckedPinNumber.length() >= 4) {
            if (!mCheckedPinNumber.equals(mInputtedPinNumber)) {
                mTvDescription.setTextColor(getResources().getColor(R.color.colorPastelRed));
                mTvDescription.setText("처음에 입력한 PIN 번호와 다릅니다!");
                mCheckedPinNumber = "";
                setCheckedPinNumberTextView();
            } else {
                // Only a matching second entry is saved. It is saved before finishing, so the next
                // time this screen opens it is read back as mSavedPinNumber.
                PreferenceUtil.setLockPinNumber(mContext, mInputtedPinNumber);
                setResultOkFinish();
            }
        }
    }

    /**
     * Fills indicators left to right, one filled dot per digit, so two digits shows ●●○○. A length
     * outside 0 to 4 leaves them unchanged.
     */
    private void setInputtedPinNumberTextView() {
        if (mInputtedPinNumber.length() == 0) {
            mTv1.setText("○");
            mTv2.setText("○");
            mTv3.setText("○");
            mTv4.setText("○");
        } else if (mInputtedPinNumber.length() == 1) {
            mTv1.setText("●");
            mTv2.setText("○");
            mTv3.setText("○");
            mTv4.setText("○");
        } else if (mInputtedPinNumber.length() == 2) {
            mTv1.setText("●");
            mTv2.setText("●");
            mTv3.setText("○");
            mTv4.setText("○");
        } else if (mInputtedPinNumber.length() == 3) {
            mTv1.setText("●");
            mTv2.setText("●");
            mTv3.setText("●");
            mTv4.setText("○");
        } else if (mInputtedPinNumber.length() == 4) {
            mTv1.setText("●");
            mTv2.setText("●");
            mTv3.setText("●");
            mTv4.setText("●");
        }
    }

    /**
     * Draws the confirmation entry on the same four views, so it replaces whatever the first entry
     * showed.
     */
    private void setCheckedPinNumberTextView() {
        if (mCheckedPinNumber.length() == 0) {
            mTv1.setText("○");
            mTv2.setText("○");
            mTv3.setText("○");
            mTv4.setText("○");
        } else if (mCheckedPinNumber.length() == 1) {
            mTv1.setText("●");
            mTv2.setText("○");
            mTv3.setText("○");
            mTv4.setText("○");
        } else if (mCheckedPinNumber.length() == 2) {
            mTv1.setText("●");
            mTv2.setText("●");
            mTv3.setText("○");
            mTv4.setText("○");
        } else if (mCheckedPinNumber.length() == 3) {
            mTv1.setText("●");
            mTv2.setText("●");
            mTv3.setText("●");
            mTv4.setText("○");
        } else if (mCheckedPinNumber.length() == 4) {
            mTv1.setText("●");
            mTv2.setText("●");
            mTv3.setText("●");
            mTv4.setText("●");
        }
    }

    /**
     * Enables or disables all ten digit keys and backspace together.
     */
    private void setEnabledPinButton(boolean isEnabled) {
        mBtn0.setEnabled(isEnabled);
        mBtn1.setEnabled(isEnabled);
        mBtn2.setEnabled(isEnabled);
        mBtn3.setEnabled(isEnabled);
        mBtn4.setEnabled(isEnabled);
        mBtn5.setEnabled(isEnabled);
        mBtn6.setEnabled(isEnabled);
        mBtn7.setEnabled(isEnabled);
        mBtn8.setEnabled(isEnabled);
        mBtn9.setEnabled(isEnabled);
        mBtnBackSpace.setEnabled(isEnabled);
    }

    /**
     * Requires LockActivity as the host; any other context makes the cast throw.
     */
    private void setResultOkFinish() {
        ((LockActivity) mContext).setResultOkFinish();
    }
}
