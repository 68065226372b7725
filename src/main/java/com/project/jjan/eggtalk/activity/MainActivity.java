/*
 * Lists chat rooms read from the local database, loads more rows as the list scrolls, and inserts
 * or reorders rooms as KakaoRoomObservable reports them. onCreate sets up ads, the drawer, views,
 * listeners and the adapter in that order, registers as an observer, and asks for notification
 * listener access if it is missing. A shared lock flag on MyApplication ties the lifecycle
 * together. onPause raises it, onActivityResult lowers it for screens opened from here, and
 * onResume launches the lock screen when it is still raised and the lock type is not "N". The
 * drawer menu opens the pay, setting and etc screens and a store page.
 */
package com.project.jjan.eggtalk.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.navigation.NavigationView;
import com.project.jjan.eggtalk.Constant;
import com.project.jjan.eggtalk.MyApplication;
import com.project.jjan.eggtalk.R;
import com.project.jjan.eggtalk.adapter.KakaoRoomListAdapter;
import com.project.jjan.eggtalk.data.KakaoRoomData;
import com.project.jjan.eggtalk.dialog.CustomAlertDialog;
import com.project.jjan.eggtalk.sqlite.DBHelper;
import com.project.jjan.eggtalk.util.FunctionUtil;
import com.project.jjan.eggtalk.util.KakaoRoomObservable;
import com.project.jjan.eggtalk.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, Observer  {

    /**
     * Kept as a field so listeners and lambdas can reach the activity as a Context.
     */
    private Context mContext = this;

    //[START navigation drawer]
    private DrawerLayout drawer;
    //[END navigation drawer]

    //[START recyclerview]
    private RecyclerView mRvKakaoRoomList;
    //[END recyclerview]

    //[START adapter]
    private KakaoRoomListAdapter mKakaoRoomListAdapter;
    //[END adapter]

    //[START list load data]
    private long start = 0;
    /**
     * Page size for database reads. start is the row offset of the next page and is reset to 0 on
     * every onResume.
     */
    private long count = 20;
    //[END list load data]

    //[START notification]
    private Button mBtnNotiPermission;
    //[END notification]

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // When ads are removed, the banner is set to GONE instead of loaded, so the layout takes
        // back its space.
        if(!PreferenceUtil.isAdRemove(mContext)) {
            initAdmob();
        } else {
            hideAdmob();
        }

        initNavigationDrawer();

        initView();

        initListener();

        // Must run after initView, because it attaches the adapter to the RecyclerView found
        // there. The scroll callback from initListener reads mKakaoRoomListAdapter only when a
        // scroll happens, and by then it is set.
        setViewValue();

        // From here until onDestroy, update() receives room changes.
        KakaoRoomObservable.getInstance().addObserver(this);

        String lockType = PreferenceUtil.getLockType(mContext);
        // On a fresh start the lock flag is raised for any lock type other than "N", so the first
        // onResume shows the lock screen. With "N" the flag stays lowered.
        MyApplication.getInstance().setLock(!lockType.equals("N"));

        // Only the dialog is shown here; setViewValue and onResume handle the button's visibility.
        if(!isNotiPermissionAllowed()) {
            showNotiPermissionAlertDialog();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Marks this activity as in the foreground for code that reads MyApplication.
        MyApplication.getInstance().setLifeMainActivity(true);

        start = 0;
        // Reloads from the first page each time the activity returns. This replaces any pages
        // appended by scrolling, so rows changed elsewhere show up.
        mKakaoRoomListAdapter.refreshKakaoRoomDatas(DBHelper.getInstance(mContext).selectKakaoRoomList(start, count));

        // The flag is raised by onPause or onCreate and lowered by onActivityResult. A missing or
        // empty lock type counts as "N", which never shows the lock screen.
        if(MyApplication.getInstance().isLock()) {
            String lockType = PreferenceUtil.getLockType(mContext);

            if(lockType == null || lockType.isEmpty())
                lockType = "N";

            if(!lockType.equals("N"))
                FunctionUtil.runLockActivity(MainActivity.this, lockType);
        }

        // Checked again on every resume, because the user may have granted or revoked access in
        // system settings meanwhile.
        mBtnNotiPermission.setVisibility(isNotiPermissionAllowed() ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Raising the flag on every pause means that leaving and coming back triggers the lock on
        // resume, unless a result callback lowers it first.
        MyApplication.getInstance().setLock(true);

        MyApplication.getInstance().setLifeMainActivity(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        KakaoRoomObservable.getInstance().deleteObserver(this);
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the first back press instead of the activity.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The notification listener settings screen lowers the flag, and so does the tutorial.
        // The setting screen raises the flag, so returning from settings asks for the lock again.
        // Chat, pay and etc fall to the last branch. There a result other than RESULT_OK closes
        // this activity, and RESULT_OK lowers the flag so returning to the list does not relock.
        // onActivityResult runs before onResume, so the flag set here takes effect.
        if (requestCode == Constant.REQUEST_ACTIVITY_NOTIFICATION_LISTENER_SETTINGS) {
            MyApplication.getInstance().setLock(false);
        } else if (requestCode == Constant.REQUEST_ACTIVITY_TUTORIAL) {
            MyApplication.getInstance().setLock(false);
        } else if (requestCode == Constant.REQUEST_ACTIVITY_SETTING) {
            MyApplication.getInstance().setLock(true);
        } else {
            if (resultCode != Activity.RESULT_OK) {
                finish();
            } else {
                MyApplication.getInstance().setLock(false);
            }
        }
    }

    //[START admob]
    private void initAdmob() {
        // The completion callback is empty; the banner load below does not wait for initialization
        // to finish.
        MobileAds.initialize(mContext, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    private void hideAdmob() {
        AdView adView = findViewById(R.id.adView);
        adView.setVisibility(View.GONE);
    }
    //[END admob]

    //[START navigation drawer]
    private void initNavigationDrawer()  {
        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);

        //[START navigation drawer toggle]
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer,
                toolbar, R.string.open, R.string.closed);
        // Registering the toggle as a listener keeps the toolbar icon in step with the drawer.
        // syncState sets its starting state to match the drawer.
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        //[END navigation drawer toggle]

        navigationView.setNavigationItemSelectedListener(this);
    }
    //[END navigation drawer]

    //[START initialize view]
    private void initView() {
        mRvKakaoRoomList = findViewById(R.id.rvKakaoRoomList);
        // The scroll listener in initListener casts the layout manager set here to
        // LinearLayoutManager.
        FunctionUtil.setRecyclerViewCommonSetting(mContext, mRvKakaoRoomList, false);

        mBtnNotiPermission = findViewById(R.id.btnNotiPermission);
    }
    //[END initialize view]

    //[START initialize listener]
    private void initListener() {

        mRvKakaoRoomList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Guards against a scroll that arrives before the layout manager or adapter is
                // attached.
                if(recyclerView.getLayoutManager() != null && recyclerView.getAdapter() != null) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int position = linearLayoutManager.findLastCompletelyVisibleItemPosition();

                    int totalCount = recyclerView.getAdapter().getItemCount()-1;

                    // Loads the next page once the last item is fully visible. With 20 rows
                    // loaded, position 19 equals totalCount 19, so start becomes 20. Rows are then
                    // requested with start 20 and count 20 and inserted at adapter index 20.
                    if(position == totalCount) {
                        start = position + 1;

                        mKakaoRoomListAdapter.addItemList((int)start, DBHelper.getInstance(mContext).selectKakaoRoomList(start, count));
                    }
                }
            }
        });
    }
    //[END initialize listener]

    //[START set view value]
    private void setViewValue() {
        // Starts empty; onResume fills in the first page.
        mKakaoRoomListAdapter = new KakaoRoomListAdapter(mContext, new ArrayList<>());

        mRvKakaoRoomList.setAdapter(mKakaoRoomListAdapter);

        mBtnNotiPermission.setVisibility(isNotiPermissionAllowed() ? View.GONE : View.VISIBLE);
    }
    //[END set view value]

    //[START manage notification listener]
    private boolean isNotiPermissionAllowed() {
        boolean isAllowed = false;

        // Packages granted notification listener access. A null entry is skipped rather than
        // compared.
        Set<String> enabledPackages = NotificationManagerCompat.getEnabledListenerPackages(mContext);
        String name = getPackageName();
        for(String enabledPackage : enabledPackages) {
            if(enabledPackage == null) {
                continue;
            }

            if(enabledPackage.equals(name)) {
                isAllowed = true;
                break;
            }
        }

        return isAllowed;
    }

    private void runNotiPermissionActivity() {
        Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
        // This request code lowers the lock on return, so coming back from system settings does
        // not show the lock screen.
        startActivityForResult(intent, Constant.REQUEST_ACTIVITY_NOTIFICATION_LISTENER_SETTINGS);
    }
    //[END manage notification listener]

    //[START Pay Activity]
    private void runPayActivity() {
        Intent intent = new Intent(mContext, PayActivity.class);
        startActivityForResult(intent, Constant.REQUEST_ACTIVITY_PAY);
    }
    //[END Pay Activity]

    //[START Setting Activity]
    private void runSettingActivity() {
        Intent intent = new Intent(mContext, SettingActivity.class);
        startActivityForResult(intent, Constant.REQUEST_ACTIVITY_SETTING);
    }
    //[END Setting Activity]

    //[START Other App]
    private void runWebBrowser() {
        // Started without a request code, so onActivityResult is not called on return. The flag
        // raised by onPause stays raised, and onResume may show the lock screen.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/collection/cluster?clp=igM9ChkKEzU0ODcwMzU3NTkzMTYxNDY0MDIQCBgDEh4KGGNvbS5wcm9qZWN0LmpqYW4uZWdndGFsaxABGAMYAQ%3D%3D:S:ANO1ljI1zU4&gsr=CkCKAz0KGQoTNTQ4NzAzNTc1OTMxNjE0NjQwMhAIGAMSHgoYY29tLnByb2plY3Quamphbi5lZ2d0YWxrEAEYAxgB:S:ANO1ljJuVHk")));
    }
    //[END Other App]

    //[START etc activity]
    private void runEtcActivity() {
        Intent intent = new Intent(mContext, EtcActivity.class);
        startActivityForResult(intent, Constant.REQUEST_ACTIVITY_ETC);
    }
    //[END etc activity]

    //[START run kakaotalk room activity]
    public void runKakaoChatActivity(String packageName, String roomName, boolean isGroupChat) {
        // Extras carry the package, room name and group flag. The chat's result goes through the
        // last branch of onActivityResult.
        Intent intent = new Intent(mContext, KakaoChatActivity.class);
        intent.putExtra("packageName", packageName);
        intent.putExtra("roomName", roomName);
        intent.putExtra("isGroup", isGroupChat);

        startActivityForResult(intent, Constant.REQUEST_ACTIVITY_KAKAO_CHAT);
    }
    //[END run kakaotalk room activity]

    //[START delete group room]
    public void deleteKakaoRoom(String packageName, String roomName) {
        // Rooms may move while the dialog is open, so the row is looked up by name only once the
        // database rows are deleted.
        final CustomAlertDialog dialog = new CustomAlertDialog(mContext, "[" + roomName + "] 을(를) 삭제할까요?");
        dialog.setNegativeButton(true, "취소", null);
        dialog.setPositiveButton("삭제", v -> {
            DBHelper.getInstance(mContext).deleteRoom(packageName, roomName);
            mKakaoRoomListAdapter.removeRoom(mKakaoRoomListAdapter.getItemPosition(roomName));

            FunctionUtil.showToast(mContext, "[" + roomName + "] 이(가) 삭제되었습니다.");

            dialog.dismiss();
        });
        dialog.show();
    }
    //[END delete group room]

    //[START add kakaotalk room item to listview]
    private void addKakaoRoomData(KakaoRoomData roomData) {
        // A room not yet listed is inserted at the top, index 0.
        mKakaoRoomListAdapter.addItem(0, roomData);
    }
    //[END add kakaotalk room item to listview]

    //[START update kakaotalk room item position]
    private void updateRoomPosition(KakaoRoomData roomData) {
        mKakaoRoomListAdapter.refreshRoom(roomData);
    }
    //[END update kakaotalk room item position]

    //[START popup activity]
    private void showNotiPermissionPopupActivity() {
        Intent intent = new Intent(mContext, PopupActivity.class);
        // Sending at once starts PopupActivity. It is called after the settings screen starts, so
        // the popup is launched last. If sending fails, the popup is skipped and only the stack
        // trace is printed.
        PendingIntent pi = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        try {
            pi.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }
    //[END popup activity]

    //[START Ok Cancel Popup]
    private void showNotiPermissionAlertDialog() {
        final CustomAlertDialog dialog = new CustomAlertDialog(mContext, "[알톡] 사용을 위해 권한 설정 화면으로 이동합니다!");
        dialog.setNegativeButton(false, "", null);
        dialog.setPositiveButton("이동", v -> {
            runNotiPermissionActivity();
            showNotiPermissionPopupActivity();
            dialog.dismiss();
        });
        dialog.show();
    }
    //[END Ok Cancel Popup]

    @Override
    public void update(Observable observable, Object arg) {
        try {
            // The cast fails for any argument that is not a KakaoRoomData. That exception, and any
            // other, is caught and printed, and the list is left unchanged.
            KakaoRoomData room = (KakaoRoomData) arg;

            // The choice between refresh and insert rests on the room name alone; the package name
            // is not checked here.
            if (mKakaoRoomListAdapter.isExistsRoomName(room.getRoomName())) {
                updateRoomPosition(room);
            } else {
                addKakaoRoomData(room);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does the same as the dialog's positive button: opens notification listener settings, then
     * the popup.
     */
    public void onClick(View v) {
        runNotiPermissionActivity();
        showNotiPermissionPopupActivity();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Item ids that match none of these only close the drawer.
        if (menuItem.getItemId() == R.id.nav_ad_remove) {
            runPayActivity();
        } else if (menuItem.getItemId() == R.id.nav_settings) {
            runSettingActivity();
        } else if (menuItem.getItemId() == R.id.nav_other_app) {
            runWebBrowser();
        } else if (menuItem.getItemId() == R.id.nav_etc_announce) {
            runEtcActivity();
        }

        drawer.closeDrawer(GravityCompat.START);

        // Returning false leaves the tapped item unhighlighted in the NavigationView.
        return false;
    }
}
