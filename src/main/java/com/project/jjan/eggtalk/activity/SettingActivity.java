/*
 * Shows and edits the app's settings: screen-lock type, two messenger switches stored through
 * PreferenceUtil, Google sign-in linked to Firebase Auth, and backup or restore of the local
 * eggtalk.db file to Firebase Storage. onCreate sets up ads, Firebase, views and listeners, then
 * setViewValue loads saved state into the widgets. Lock changes use two fields: mSelectedLockType
 * holds the choice being made and mBeforeSelectedLockType the last confirmed one. While they
 * differ, LockActivity is open, the radio listener ignores changes, and onActivityResult either
 * commits or rolls back. Button clicks arrive through onClick and switch toggles through
 * onCheckedChanged.
 */
package com.project.jjan.eggtalk.activity;

import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.project.jjan.eggtalk.Constant;
import com.project.jjan.eggtalk.R;
import com.project.jjan.eggtalk.dialog.CustomAlertDialog;
import com.project.jjan.eggtalk.util.FunctionUtil;
import com.project.jjan.eggtalk.util.PreferenceUtil;

/**
 * 설정 Activity
 */
public class SettingActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * Set at construction and used as the Context for every preference, dialog and intent call in
     * this class.
     */
    private Context mContext = this;

    private TextView mTvUserInfo;
    private RadioGroup mRgLock;

    private Switch mSwcUseKakaoTalk;
    private Switch mSwcUseFaceMessenger;

    private Button mBtnBackup;
    private Button mBtnRestore;
    private Button mBtnGoogleLogin;

    /**
     * Both start as "" and are filled by setViewValue; the radio listener acts only while the two
     * values are equal.
     */
    private String mSelectedLockType = "";
    private String mBeforeSelectedLockType = "";

    // 구글 로그인 vars
    private GoogleSignInClient mGoogleSignInClient;
    private FirebaseAuth mAuth;
    private FirebaseStorage mStorage;
    /**
     * Must stay distinct from the request codes in Constant, which this screen also starts
     * activities with.
     */
    private final int RC_SIGN_IN = 1000;

    /**
     * 컴포넌트 및 기타 변수 등 초기화 함수
     * @param savedInstanceState Bundle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        // The saved ad-removal flag decides between loading the banner and hiding its view.
        if(!PreferenceUtil.isAdRemove(mContext))
            initAdmob();
        else
            hideAdmob();

        // Order matters: setViewValue reads mAuth and the view fields, so Firebase setup, initView
        // and initListener must run first.
        initFirebase();
        setActionBar();
        initView();
        initListener();
        setViewValue();
    }

    /**
     * 액션바 Up 버튼 클릭 이벤트 발생
     * @param item MenuItem
     * @return boolean
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The Up button sets an OK result and finishes through FunctionUtil; the call still falls
        // through to the superclass.
        if (id == android.R.id.home)
            FunctionUtil.setResultOkFinish(this);

        return super.onOptionsItemSelected(item);
    }

    /**
     * 다른 Activity 가 호출되고 다시 돌아왔을 때
     * @param requestCode int
     * @param resultCode int
     * @param data Intent
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 구글 로그인
        if (requestCode == RC_SIGN_IN) {
            // getResult throws ApiException when sign-in failed or was cancelled, and the UI is
            // then shown as signed out.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                firebaseAuthWithGoogle(account);
            } catch (ApiException e) {
                updateUI(null);
            }
        }
        // 화면 잠금 셋팅
        else if (requestCode == Constant.REQUEST_ACTIVITY_LOCK) {
            // 사용자가 화면잠금 설정을 취소하였을 때 라디오 버튼을 이전값으로 셋팅
            if (resultCode != RESULT_OK) {
                // Non-OK result, for example a cancelled setup: the radio goes back to the last
                // confirmed type. mBeforeSelectedLockType still differs from mSelectedLockType
                // here, so the listener skips this check() call. Only afterwards is the selection
                // reset; for example, a pending "P" over a confirmed "I" re-checks rbPinNumber and
                // sets the selection back to "I".
                if (mBeforeSelectedLockType.equals("I"))
                    mRgLock.check(R.id.rbPinNumber);
                else if (mBeforeSelectedLockType.equals("P"))
                    mRgLock.check(R.id.rbPattern);
                else if (mBeforeSelectedLockType.equals("B"))
                    mRgLock.check(R.id.rbBioAuth);
                else
                    mRgLock.check(R.id.rbNotUse);

                // 변수에 할당
                mSelectedLockType = mBeforeSelectedLockType;

            } else {
                // 기본값으로 설정
                PreferenceUtil.setLockType(mContext, mSelectedLockType);

                // 그 외 것들은 초기화
                if (mSelectedLockType.equals("I")) {
                    // OK result: the chosen type is saved, and the stored values of the other two
                    // methods are cleared so only the new method keeps data.
                    PreferenceUtil.setLockPattern(mContext, "");
                    PreferenceUtil.setLockBioMetric(mContext, "");
                } else if (mSelectedLockType.equals("P")) {
                    PreferenceUtil.setLockPinNumber(mContext, "");
                    PreferenceUtil.setLockBioMetric(mContext, "");
                } else if (mSelectedLockType.equals("B")) {
                    PreferenceUtil.setLockPinNumber(mContext, "");
                    PreferenceUtil.setLockPattern(mContext, "");
                }

                // 이전 값을 현재 변수로 바꾼다. 사용자가 설정을 안했으면 이전값으로 돌려야 하기 때문에
                mBeforeSelectedLockType = mSelectedLockType;
            }
        }
    }

    /**
     * 광고 SDK Admob 부트스트랩
     */
    private void initAdmob() {
        // Google Mobile Ads SDK 초기화
        MobileAds.initialize(mContext, initializationStatus -> {});

        // 배너 광고를 로드한다.
        AdView adView = findViewById(R.id.adView);
        // The banner loads independently of the empty initialization callback above.
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * 광고 가리기
     */
    private void hideAdmob() {
        AdView adView = findViewById(R.id.adView);
        adView.setVisibility(View.GONE);
    }

    /**
     * Firebase 초기화
     */
    private void initFirebase() {
        // Configure Google Sign In
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        // requestIdToken uses default_web_client_id so the returned account carries the ID token
        // that firebaseAuthWithGoogle exchanges.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        mAuth = FirebaseAuth.getInstance();
        mStorage = FirebaseStorage.getInstance();
    }

    /**
     * Action Bar 설정
     */
    private void setActionBar() {
        ActionBar ab = getSupportActionBar();
        // getSupportActionBar can return null depending on the theme, so the Up arrow is enabled
        // only when a bar exists.
        if (ab != null)
            ab.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * 컴포넌트와 변수들을 매핑시킨다.
     */
    private void initView() {
        mTvUserInfo = findViewById(R.id.tvUserInfo);
        mRgLock = findViewById(R.id.rgLock);
        mSwcUseKakaoTalk = findViewById(R.id.swcKakaoTalk);
        mSwcUseFaceMessenger = findViewById(R.id.swcFaceMessenger);
        mBtnBackup = findViewById(R.id.btnBackup);
        mBtnRestore = findViewById(R.id.btnRestore);
        mBtnGoogleLogin = findViewById(R.id.btnGoogleLogin);
    }

    /**
     * 컴포넌트 리스너들을 매핑시킨다.
     */
    private void initListener() {
        // 화면잠금 설정 그룹 체크 변화
        mRgLock.setOnCheckedChangeListener((group, checkedId) -> {
            // checkedId comes from the group's own radio buttons; the isChecked guard ignores
            // uncheck notifications.
            RadioButton rb = findViewById(checkedId);

            // 체크되었을 때
            if (rb.isChecked()) {
                // 이전 선택값과 현재 선택값이 같을 때 (설정 진행 중이 아닐 때)
                if (mBeforeSelectedLockType.equals(mSelectedLockType)) {
                    // Acts only when no lock setup is pending. Example: confirmed "N", and the
                    // user taps Pattern with no saved pattern. mSelectedLockType becomes "P",
                    // mBeforeSelectedLockType stays "N", and LockActivity opens. Later taps are
                    // ignored until onActivityResult handles the lock result.
                    if (checkedId == R.id.rbPinNumber) {
                        mSelectedLockType = "I";
                        String pinNumber = PreferenceUtil.getLockPinNumber(mContext);
                        // 이미 설정되어 있으면 액티비티를 띄우지 않고 종료
                        if (pinNumber != null && !pinNumber.isEmpty()) {
                            // A stored PIN already exists, so the choice is confirmed at once and
                            // LockActivity is not opened.
                            mBeforeSelectedLockType = "I";
                            return;
                        }
                    } else if (checkedId == R.id.rbPattern) {
                        mSelectedLockType = "P";
                        String pattern = PreferenceUtil.getLockPattern(mContext);
                        // 이미 설정되어 있으면 액티비티를 띄우지 않고 종료
                        if (pattern != null && !pattern.isEmpty()) {
                            mBeforeSelectedLockType = "P";
                            return;
                        }
                    } else if (checkedId == R.id.rbBioAuth) {
                        mSelectedLockType = "B";
                        String bioMetric = PreferenceUtil.getLockBioMetric(mContext);
                        // 이미 설정되어 있으면 액티비티를 띄우지 않고 종료
                        if (bioMetric != null && !bioMetric.isEmpty()) {
                            mBeforeSelectedLockType = "B";
                            return;
                        }
                    } else {
                        // Any other id, meaning rbNotUse, is confirmed immediately and all three
                        // stored secrets are wiped, so no activity is needed.
                        mSelectedLockType = "N";
                        mBeforeSelectedLockType = "N";

                        // 기본값 세팅 및 데이터 삭제
                        PreferenceUtil.setLockType(mContext, "N");
                        PreferenceUtil.setLockPinNumber(mContext, "");
                        PreferenceUtil.setLockPattern(mContext, "");
                        PreferenceUtil.setLockBioMetric(mContext, "");
                    }

                    // Reached only for I, P or B with nothing stored; the pending state lasts
                    // until the result for REQUEST_ACTIVITY_LOCK arrives.
                    if (!mSelectedLockType.equals("N"))
                        runLockActivity(mSelectedLockType);
                }
            }
        });

        // Both switches share this activity's onCheckedChanged, which tells them apart by view id.
        mSwcUseKakaoTalk.setOnCheckedChangeListener(this);
        mSwcUseFaceMessenger.setOnCheckedChangeListener(this);
    }

    /**
     * 저장된 셋팅값을 컴포넌트에게 부여
     */
    private void setViewValue () {
        // 유저정보 화면에 표시
        FirebaseUser currentUser = mAuth.getCurrentUser();
        // getCurrentUser is null when signed out, which shows the signed-out state.
        updateUI(currentUser);

        // 화면잠금 설정값 기본값 설정
        mSelectedLockType = PreferenceUtil.getLockType(mContext);
        // A missing or empty saved type is treated as "N".
        if (mSelectedLockType == null || mSelectedLockType.isEmpty()) mSelectedLockType = "N";

        // 기본값 동기화 때문에
        if (mSelectedLockType.equals("I"))
            mRgLock.check(R.id.rbPinNumber);
        else if (mSelectedLockType.equals("P"))
            mRgLock.check(R.id.rbPattern);
        else if (mSelectedLockType.equals("B"))
            mRgLock.check(R.id.rbBioAuth);
        else
            mRgLock.check(R.id.rbNotUse);

        // Assigned only after the check() calls above. While it is still "", it differs from
        // mSelectedLockType, so the listener skips those programmatic checks and loading never
        // opens LockActivity.
        mBeforeSelectedLockType = mSelectedLockType;

        // 그 외 기본값 설정
        mSwcUseKakaoTalk.setChecked(PreferenceUtil.isUseKakaoTalk(mContext));
        // The listeners are already attached, so these setChecked calls also write the same values
        // back through onCheckedChanged.
        mSwcUseFaceMessenger.setChecked(PreferenceUtil.isUseFaceMessenger(mContext));
    }

    /**
     * LockActivity 화면을 띄운다.
     * @param type  I: 핀번호, P: 패턴, B: 생채인증
     */
    private void runLockActivity(String type) {
        // The lockType extra carries I, P or B, and the result returns to onActivityResult under
        // REQUEST_ACTIVITY_LOCK.
        FunctionUtil.runLockActivity(this, type);
    }

    /**
     * 구글 로그인
     */
    private void loginGoogle () {
        // The chosen account comes back to onActivityResult under RC_SIGN_IN.
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /***
     * 구글 로그아웃
     */
    private void logoutGoogle () {
        // Ends the Firebase Auth session and the Google client's, so the next sign-in can pick
        // another account.
        mAuth.signOut();
        mGoogleSignInClient.signOut();
    }

    /**
     * Firebase 연동처리
     * @param acct GoogleSignInAccount
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        // The Google ID token becomes a Firebase credential. The listener is scoped to this
        // activity, so it is removed when the activity stops.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, task -> {
                    if (task.isSuccessful()) {
                        FirebaseUser currentUser = mAuth.getCurrentUser();
                        updateUI(currentUser);
                    } else {
                        updateUI(null);
                    }
                });
    }

    /**
     * 유저 정보 UI 표시 및 숨김
     * @param currentUser FirebaseUser
     */
    private void updateUI(FirebaseUser currentUser) {
        // Signed in shows the email, colors backup and restore with the accent color and relabels
        // the button to log out. The buttons stay clickable either way, because the backup and
        // restore methods check for a null user themselves.
        if (currentUser != null) {
            mTvUserInfo.setText(currentUser.getEmail());
            mBtnBackup.setTextColor(getResources().getColor(R.color.colorAccent));
            mBtnRestore.setTextColor(getResources().getColor(R.color.colorAccent));
            mBtnGoogleLogin.setText("구글 로그아웃");

        } else {
            mTvUserInfo.setText("");
            mBtnBackup.setTextColor(getResources().getColor(R.color.colorLightGray));
            mBtnRestore.setTextColor(getResources().getColor(R.color.colorLightGray));
            mBtnGoogleLogin.setText("구글 로그인");
        }
    }

    /**
     * 데이터베이스 백업
     * @param currentUser FirebaseUser
     */
    private void backupDbFile (FirebaseUser currentUser) {
        // 로그인 되어 있지 않으면 실행하지 않는다.
        if (currentUser == null) {
            // Without a user, only a prompt to sign in is shown and nothing is uploaded.
            new CustomAlertDialog(mContext, "구글 로그인을 해주세요!").show();
            return;
        }

        final CustomAlertDialog dlgConfirm = new CustomAlertDialog(mContext, "데이터를 백업 하시겠습니까?");
        dlgConfirm.setNegativeButton(true, "취소", null);
        dlgConfirm.setPositiveButton("백업", v -> {
            ProgressDialog progressDialog = FunctionUtil.getProgressDialogSpinner(mContext, "데이터를 백업중입니다...");
            progressDialog.show();

            // Each user has one object at eggtalk/<uid>.db, so every backup replaces the previous
            // one.
            String uid = currentUser.getUid();
            Uri fileUri = Uri.fromFile(getDatabasePath("eggtalk.db"));
            final StorageReference ref = mStorage.getReference().child("eggtalk/" + uid + ".db");

            ref.putFile(fileUri)
                    .addOnSuccessListener(taskSnapshot -> {
                        progressDialog.dismiss();
                        FunctionUtil.showToast(mContext, "백업이 완료되었습니다.");
                    })
                    .addOnFailureListener(e -> {
                        progressDialog.dismiss();
                        FunctionUtil.showToast(mContext, "백업 도중 오류가 발생했습니다.\n인터넷 연결을 확인해주세요.");
                    });

            // The confirm dialog closes as soon as the upload starts, and the progress dialog
            // stays until success or failure.
            dlgConfirm.dismiss();
        });
        dlgConfirm.show();
    }

    /**
     * 데이터베이스 복원
     * @param currentUser FirebaseUser
     */
    private void restoreDbFile (FirebaseUser currentUser) {
        // 로그인 되어 있지 않으면 실행하지 않는다.
        if (currentUser == null) {
            new CustomAlertDialog(mContext, "구글 로그인을 해주세요!").show();
            return;
        }

        // The restore writes the downloaded file over the local eggtalk.db path, replacing current
        // data.
        final CustomAlertDialog dlgConfirm = new CustomAlertDialog(mContext, "데이터를 복원 하시겠습니까?\n주의! 현재 저장된 자료들은 삭제됩니다.");
        dlgConfirm.setNegativeButton(true, "취소", null);
        dlgConfirm.setPositiveButton("복구", v -> {
            ProgressDialog progressDialog = FunctionUtil.getProgressDialogSpinner(mContext, "데이터를 복구중입니다...");
            progressDialog.show();

            String uid = currentUser.getUid();
            Uri fileUri = Uri.fromFile(getDatabasePath("eggtalk.db"));
            final StorageReference ref = mStorage.getReference().child("eggtalk/" + uid + ".db");

            // getFile streams the stored object into the local database file that fileUri points
            // to.
            ref.getFile(fileUri)
                    .addOnSuccessListener(fileDownloadTask -> {
                        progressDialog.dismiss();
                        FunctionUtil.showToast(mContext, "복원이 완료되었습니다.");
                    })
                    .addOnFailureListener(e -> {
                        progressDialog.dismiss();
                        FunctionUtil.showToast(mContext, "복원 도중 오류가 발생했습니다.\n인터넷 연결을 확인해주세요.");
                    });

            dlgConfirm.dismiss();
        });
        dlgConfirm.show();
    }

    /**
     * 알림 접근 권한 Activity 호출
     */
    private void runNotiPermissionActivity() {
        // onActivityResult has no branch for this request code, so this screen's result is ignored.
        startActivityForResult(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS), Constant.REQUEST_ACTIVITY_NOTIFICATION_LISTENER_SETTINGS);
    }

    /**
     * 알림 접근 권한 설정 팝업창 보여지게하기
     */
    private void showNotiPermissionPopupActivity() {
        Intent intent = new Intent(mContext, PopupActivity.class);
        // Launched right after the settings screen through a one-shot PendingIntent. If send is
        // cancelled, the exception is only printed.
        PendingIntent pi = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        try {
            pi.send();

        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }

    /**
     * 버튼 클릭 이벤트
     * @param view View
     */
    public void onClick (View view) {
        // The user is read on every click, so sign-in state is current for each branch.
        FirebaseUser currentUser = mAuth.getCurrentUser();

        switch (view.getId()) {
            case R.id.btnGoogleLogin:
                // With no user, the click starts sign-in. Otherwise it signs out and refreshes the
                // UI directly, since signOut has no callback here.
                if (currentUser == null) {
                    loginGoogle();
                } else {
                    logoutGoogle();
                    updateUI(null);
                }
                break;

            case R.id.btnBackup:
                backupDbFile(currentUser);
                break;

            case R.id.btnRestore:
                restoreDbFile(currentUser);
                break;

            case R.id.btnNotiPermission:
                runNotiPermissionActivity();
                showNotiPermissionPopupActivity();
                break;

            case R.id.layoutNotUse:
                // Tapping a row checks its radio button, which runs the same lock listener as
                // tapping the button itself.
                mRgLock.check(R.id.rbNotUse);
                break;

            case R.id.layoutPinNumber:
                mRgLock.check(R.id.rbPinNumber);
                break;

            case R.id.layoutPattern:
                mRgLock.check(R.id.rbPattern);
                break;

            case R.id.layoutBioAuth:
                mRgLock.check(R.id.rbBioAuth);
                break;

        }
    }

    /**
     * 스위치 상태에 따라 설정 값 추가
     * @param compoundButton CompoundButton
     * @param isChecked boolean
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Each toggle is saved immediately under the switch's view id; other ids are ignored.
        switch (compoundButton.getId()) {
            case R.id.swcKakaoTalk:
                PreferenceUtil.setUseKakaoTalk(mContext, isChecked);
                break;

            case R.id.swcFaceMessenger:
                PreferenceUtil.setUseFaceMessenger(mContext, isChecked);
                break;
        }
    }

}
