/*
 * Shows the stored chat history for one room of one messaging package, paging it from DBHelper,
 * and lets the user reply when a captured notification for that room offers a reply action. The
 * room, package and group flag arrive as intent extras. onCreate loads the first page, subscribes
 * to KakaoChatObservable for live messages and marks the room's chats as viewed. Adapter index 0
 * holds the newest message: live and sent messages are inserted there, while further pages are
 * appended as the user scrolls. Lock handling matches the other screens.
 */
package com.project.jjan.eggtalk.activity;

import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.project.jjan.eggtalk.Constant;
import com.project.jjan.eggtalk.MyApplication;
import com.project.jjan.eggtalk.R;
import com.project.jjan.eggtalk.adapter.KakaoChatListAdapter;
import com.project.jjan.eggtalk.data.KakaoChatData;
import com.project.jjan.eggtalk.data.NotiData;
import com.project.jjan.eggtalk.data.NotificationWear;
import com.project.jjan.eggtalk.sqlite.DBHelper;
import com.project.jjan.eggtalk.util.FunctionUtil;
import com.project.jjan.eggtalk.util.KakaoChatObservable;
import com.project.jjan.eggtalk.util.PreferenceUtil;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class KakaoChatActivity extends AppCompatActivity implements Observer {

    private Context mContext = KakaoChatActivity.this;

    private String mPackageName;
    private String mRoomName;
    private boolean mIsGroup;
    private NotificationWear mNotificationWear;

    private LinearLayout mLayoutSend;
    private EditText mEtSend;
    private RecyclerView mRvKakaoChatList;
    private KakaoChatListAdapter mKakaoChatListAdapter;

    /**
     * Offset and page size for selectKakaoChatList; start moves forward each time another page is
     * requested.
     */
    private long start = 0;
    private long count = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kakao_chat);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mPackageName = bundle.getString("packageName");
            mRoomName = bundle.getString("roomName");
            mIsGroup = bundle.getBoolean("isGroup");

            // A bundle without a room name cannot identify a chat, so the user is told and finish
            // is requested.
            if (mRoomName == null || mRoomName.isEmpty()) {
                FunctionUtil.showToast(mContext, "데이터를 불러오는 도중 오류가 발생했습니다.");
                finish();
            }
        }

        if (!PreferenceUtil.isAdRemove(mContext)) {
            initAdmob();
        } else {
            hideAdmob();
        }

        setActionbar();
        initView();
        initListener();
        setViewValue();

        // Registers this activity so update() receives each chat message that KakaoChatObservable
        // publishes.
        KakaoChatObservable.getInstance().addObserver(KakaoChatActivity.this);

        // The launching screen raised the flag in its onPause, so it is cleared here or opening
        // the chat would immediately ask for the lock.
        MyApplication.getInstance().setLock(false);

        // Runs after setViewValue has filled the adapter, because the target position comes from
        // the loaded list; the room's chats are marked viewed only afterwards.
        scrollToNewChat();
        DBHelper.getInstance(mContext).updateAllChatView(mPackageName, mRoomName);
    }

    @Override
    public void onBackPressed() {
        FunctionUtil.setResultOkFinish(KakaoChatActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Records in MyApplication that this chat is in the foreground; onPause clears it again.
        MyApplication.getInstance().setLifeKakaoChatActivity(true);

        // 잠금
        if (MyApplication.getInstance().isLock()) {
            String lockType = PreferenceUtil.getLockType(mContext);
            // A missing or empty type counts as "N", for which no lock screen is launched.
            if (lockType == null || lockType.isEmpty()) {
                lockType = "N";
            }
            if (!lockType.equals("N")) {
                FunctionUtil.runLockActivity(KakaoChatActivity.this, lockType);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Raised on every pause so the next resume runs the lock check, unless a successful unlock
        // clears it first.
        MyApplication.getInstance().setLock(true);
        MyApplication.getInstance().setLifeKakaoChatActivity(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        KakaoChatObservable.getInstance().deleteObserver(KakaoChatActivity.this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the result code is checked here. OK clears the lock flag before onResume runs, so
        // the lock is not shown again; any other result closes the chat.
        if (resultCode != RESULT_OK) {
            finish();
        } else {
            MyApplication.getInstance().setLock(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                FunctionUtil.setResultOkFinish(KakaoChatActivity.this);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /*** ## UI ## ***/
    private void initAdmob() {
        MobileAds.initialize(mContext, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
    }

    private void hideAdmob() {
        AdView adView = findViewById(R.id.adView);
        adView.setVisibility(View.GONE);
    }

    private void setActionbar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void initView() {
        // 보내기 가능 여부를 필터한다.
        for (NotificationWear dto : MyApplication.getInstance().notificationWears) {
            if (dto.roomName.equals(mRoomName)) {
                mNotificationWear = dto;
            }
        }

        mLayoutSend = findViewById(R.id.layoutSend);
        mEtSend = findViewById(R.id.etSend);
        mRvKakaoChatList = findViewById(R.id.rvKakaoChatList);

        FunctionUtil.setRecyclerViewReverseSetting(mContext, mRvKakaoChatList, false);
    }

    private void initListener() {
        // 마지막 항목까지 스크롤하면 다음 채팅 데이터를 불러온다.
        mRvKakaoChatList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Returns early until both adapter and layout manager are attached, since the cast
                // and the item count below need them.
                if (recyclerView.getLayoutManager() == null || recyclerView.getAdapter() == null) {
                    return;
                }

                int position = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
                // Fires once the last item is fully visible. Example: with 20 items loaded,
                // reaching position 19 sets start to 20, so the next query reads up to 20 rows
                // from offset 20 and inserts them at adapter position 20.
                if (position == recyclerView.getAdapter().getItemCount() - 1) {
                    start = position + 1;
                    loadKakaoChatDatas();
                }
            }
        });
    }

    private void setViewValue() {
        // android.app.RemoteInput, which is needed to answer a notification, exists only from API
        // 20, so older devices get no input row at all.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            mLayoutSend.setVisibility(View.GONE);
        } else {
            mLayoutSend.setVisibility(View.VISIBLE);

            // The input is shown but disabled until a matching reply notification exists; update()
            // can enable it later.
            if (mNotificationWear == null) {
                mEtSend.setHint(getResources().getString(R.string.send_message_disabled_hint));
                mEtSend.setEnabled(false);
            } else {
                mEtSend.setHint(getResources().getString(R.string.send_message_enabled_hint));
                mEtSend.setEnabled(true);
            }
        }

        // 카카오톡 DB 조회
        List<KakaoChatData> kakaoChatDataList = DBHelper.getInstance(mContext).selectKakaoChatList(mPackageName, mRoomName, start, count);

        // 카카오톡 채팅 리스트 표시
        mKakaoChatListAdapter = new KakaoChatListAdapter(mContext, kakaoChatDataList);
        mRvKakaoChatList.setAdapter(mKakaoChatListAdapter);
    }

    private void loadKakaoChatDatas() {
        // Uses the start offset the scroll listener just set, and adds the page at that same
        // adapter index.
        List<KakaoChatData> kakaoChatDataList = DBHelper.getInstance(mContext).selectKakaoChatList(mPackageName, mRoomName, start, count);
        mKakaoChatListAdapter.addItemList((int)start, kakaoChatDataList);
    }

    private void addKakaoChatData(KakaoChatData kakaoChatData) {
        mKakaoChatListAdapter.addItem(0, kakaoChatData);
    }

    public void runPictureActivity(String pictureFilePath) {
        Intent intent = new Intent(mContext, PictureActivity.class);
        intent.putExtra("pictureFilePath", pictureFilePath);
        startActivityForResult(intent, Constant.REQUEST_ACTIVITY_PICTURE);
    }

    /*** ## 메세지 전송 ## ***/
    private void sendMessage(String message) {
        // Sending needs both platform support for RemoteInput and a reply action captured for this
        // room; otherwise nothing happens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH && mNotificationWear != null) {
            RemoteInput[] remoteInputs = new RemoteInput[mNotificationWear.remoteInputs.length];
            Intent replyIntent = new Intent();
            replyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            Bundle replyResults = new Bundle();
            int i = 0;
            // Every remote input of the notification receives the same text under its own result
            // key, so whichever key the receiving app reads holds the message.
            for (RemoteInput remoteInput : mNotificationWear.remoteInputs) {
                remoteInputs[i] = remoteInput;
                replyResults.putCharSequence(remoteInputs[i].getResultKey(), message);
                i++;
            }
            // Packs the answers into the intent as remote-input results, the form a notification's
            // reply PendingIntent reads them in.
            RemoteInput.addResultsToIntent(remoteInputs, replyIntent, replyResults);

            try {
                // Fires the notification's reply action with the filled intent; if it was
                // cancelled, nothing was sent: the user is told, and nothing is stored or cleared.
                mNotificationWear.pendingIntent.send(mContext, 0, replyIntent);
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
                FunctionUtil.showToast(mContext, "메세지를 보내지 못했습니다.");
                return;
            }

            // 보낸 메세지를 채팅 데이터로 만들기 위해 INSERT 한다. 그 후 KakaoChatData 객체를 새롭게 가져온다.
            String senderImageFilePath = mKakaoChatListAdapter.getItem(0).getSenderImageFilePath();
            // The sent text is stored like a captured notification for this room so that it joins
            // the saved history.
            NotiData data = new NotiData(-1, mPackageName, "카카오톡", "", message, mRoomName,
                    "", "", senderImageFilePath, "", mIsGroup, true);
            // The insert returns the new row id, which is read back as a KakaoChatData so the
            // adapter gets the same type it gets from the database elsewhere.
            long newIdx = DBHelper.getInstance(mContext).insertNoti(data);
            KakaoChatData newKakaoChatData = DBHelper.getInstance(mContext).selectKakaoChat(newIdx);
            mKakaoChatListAdapter.addItem(0, newKakaoChatData);

            // 아이템 추가 후 바로 하단으로 내린다.
            mRvKakaoChatList.scrollToPosition(0);

            // Cleared only after a sent reply; without RemoteInput support, a reply action or a
            // successful send, the typed text stays in place.
            mEtSend.setText("");
        }
    }

    private void scrollToNewChat() {
        int position = mKakaoChatListAdapter.getNewChatPosition();

        mRvKakaoChatList.scrollToPosition(position);
    }

    public void onClick(View v) {
        String message = mEtSend.getText().toString();
        // Empty input is ignored, so no blank message is sent or stored.
        if (!message.isEmpty()) {
            sendMessage(message);
        }
    }

    @Override
    public void update(Observable o, Object dto) {
        // The argument is cast directly, so publishers must pass a KakaoChatData; messages for
        // other rooms are ignored.
        KakaoChatData kakaoChatData = (KakaoChatData) dto;
        if (kakaoChatData.getRoomName().equals(mRoomName)) {
            addKakaoChatData(kakaoChatData);

            int firstVisiblePosition = ((LinearLayoutManager) mRvKakaoChatList.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
            // Follows the new message only when the user was already looking at the newest item;
            // someone reading older history keeps their place.
            if (firstVisiblePosition == 0) {
                mRvKakaoChatList.scrollToPosition(0);
            }

            // The message is already on screen, so its row is marked viewed right away.
            DBHelper.getInstance(mContext).updateChatView(kakaoChatData.getIdx());

            // A reply notification for this room may arrive after the screen opened; once found,
            // sending is enabled without reopening the chat.
            if (mNotificationWear == null) {
                for (NotificationWear wear : MyApplication.getInstance().notificationWears) {
                    if (wear.roomName.equals(mRoomName)) {
                        mNotificationWear = wear;
                        mEtSend.setHint(getResources().getString(R.string.send_message_enabled_hint));
                        mEtSend.setEnabled(true);
                    }
                }
            }
        }
    }
}
