/*
 * Shows one row per chat room and keeps the order the caller builds, with refreshRoom moving an
 * updated room to the top by removing its old row, found by name, and inserting the new data at 0.
 * Each bind shows the last message time as HH:mm when it falls on today and as yyyy/MM/dd
 * otherwise, a new-message badge, and icons for group rooms and two messenger packages. A tap
 * opens the room and a long press offers deletion, both through MainActivity, so the adapter must
 * be created with that activity as its context. refreshKakaoRoomDatas replaces the content of the
 * shared list and redraws every row.
 */
package com.project.jjan.eggtalk.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.project.jjan.eggtalk.R;
import com.project.jjan.eggtalk.activity.MainActivity;
import com.project.jjan.eggtalk.data.KakaoRoomData;
import com.project.jjan.eggtalk.util.FunctionUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class KakaoRoomListAdapter extends RecyclerView.Adapter<KakaoRoomListAdapter.ViewHolder> {
    private Context mContext;
    private List<KakaoRoomData> mKakaoRoomDatas;
    /**
     * Reused across binds; stored times must be in yyyy/MM/dd HH:mm form for mSdfDateTime to parse
     * them, while the other two only format.
     */
    private SimpleDateFormat mSdfDateTime, mSdfDate, mSdfTime;


    public KakaoRoomListAdapter(Context context, List<KakaoRoomData> items) {
        mContext = context;
        mKakaoRoomDatas = items;
        mSdfDateTime = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());
        mSdfDate = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
        mSdfTime = new SimpleDateFormat("HH:mm", Locale.getDefault());
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // 리사이클러뷰에 표시될 아이템뷰 추가
        View view = inflater.inflate(R.layout.item_kakao_room_list, parent, false);

        // ViewHolder 생성
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        KakaoRoomData roomData = mKakaoRoomDatas.get(position);

        viewHolder.tvRoomName.setText(roomData.getRoomName());
        viewHolder.tvText.setText(roomData.getText());

        // 오늘 도착한 메신저는 시간값, 아니면 0000/00/00
        String dateTimeString;
        // A value dated today shows only its HH:mm part, any other day only its yyyy/MM/dd part;
        // an unparseable value makes isToday false and getDateString return "", so the row shows
        // no time.
        if (isToday(roomData.getDateTime()))
            dateTimeString = getTimeString(roomData.getDateTime());
        else
            dateTimeString = getDateString(roomData.getDateTime());
        viewHolder.tvDateTime.setText(dateTimeString);

        // 단체방인 경우 말풍선 이미지로 표시
        if (!roomData.isGroup())
            FunctionUtil.setImageViewForFile(mContext, roomData.getRoomImageFilePath(), viewHolder.ivRoomImage);
        else
            FunctionUtil.setImageViewForResourceId(mContext, "ic_talk", viewHolder.ivRoomImage);

        // Zero or negative counts hide the badge, while e.g. 3 shows "3"; both branches set
        // visibility because holders are recycled.
        if (roomData.getNewCount() <= 0) {
            viewHolder.tvNewCount.setVisibility(View.GONE);
        } else {
            viewHolder.tvNewCount.setVisibility(View.VISIBLE);
            viewHolder.tvNewCount.setText(roomData.getNewCount() + "");
        }

        // 메신저 아이콘 표시
        if (roomData.getPackageName().equals("com.kakao.talk"))
            FunctionUtil.setImageViewForResourceId(mContext, "ic_kakaotalk", viewHolder.ivMessenger);
        else if (roomData.getPackageName().equals("com.facebook.orca"))
            FunctionUtil.setImageViewForResourceId(mContext, "ic_facemessenger", viewHolder.ivMessenger);
    }

    @Override
    public int getItemCount() {
        return mKakaoRoomDatas.size();
    }

    public void addItem(int position, KakaoRoomData roomData) {
        mKakaoRoomDatas.add(position, roomData);
        notifyItemInserted(position);       // refresh
    }

    public void addItemList(int position, List<KakaoRoomData> list) {
        mKakaoRoomDatas.addAll(position, list);
        notifyItemRangeInserted(position, list.size());   // refresh
    }

    private void removeItem(int position) {
        // Does the same removal and notify as removeRoom; this private one serves refreshRoom.
        mKakaoRoomDatas.remove(position);
        notifyItemRemoved(position);        // refresh
    }

    // 기존 방 정보는 삭제하고, 새로운 방 정보를 맨 상단에 삽입
    public void refreshRoom(KakaoRoomData roomData) {
        // E.g. with the room at 3, row 3 is removed and the new data is inserted at 0, so rows 0
        // to 2 each move down by one; notifying the removal before the insert keeps RecyclerView's
        // positions matching the list at each step.
        int oldRoomPosition = getItemPosition(roomData.getRoomName());
        removeItem(oldRoomPosition);
        addItem(0, roomData);
    }

    // 현재 방리스트에 해당 방이 있는지 여부 반환
    public boolean isExistsRoomName(String roomName) {
        // Names are compared with equals, so matching is exact and case-sensitive, and the package
        // name takes no part in it.
        for (KakaoRoomData room : mKakaoRoomDatas) {
            if (room.getRoomName().equals(roomName))
                return true;
        }
        return false;
    }

    // 해당 방 삭제
    public void removeRoom(int position) {
        mKakaoRoomDatas.remove(position);
        notifyItemRemoved(position);        // refresh
    }

    // 해당 방의 리스트 위치 알아오기
    public int getItemPosition(String roomName) {
        // Starts at -1 and increments before each check, so breaking on the first matching name
        // leaves its index; e.g. a match at the third room returns 2.
        int position = -1;
        for (KakaoRoomData room : mKakaoRoomDatas) {
            position++;
            if (room.getRoomName().equals(roomName))
                break;
        }
        return position;
    }

    // 카톡 채팅용: 해당 방의 대화 정보 액티비티 실행
    private void runKakaoChatActivity(KakaoRoomData roomData) {
        ((MainActivity) mContext).runKakaoChatActivity(roomData.getPackageName(), roomData.getRoomName(), roomData.isGroup());
    }

    // 아이템뷰 롱클릭 시 표시할 다이얼로그
    private void showAlertDialog(final KakaoRoomData roomData) {
        // Built on mContext, which has to be an activity for the dialog to show.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("이 채팅방을 어떻게 할까요?");
        String[] items = new String[] {"삭제", "취소"};
        // Index 0 is "삭제" (delete). Deletion is handed to MainActivity, which finds the row by
        // name when deletion is confirmed.
        builder.setItems(items, (dialogInterface, i) -> {
            if (i==0)
                ((MainActivity) mContext).deleteKakaoRoom(roomData.getPackageName(), roomData.getRoomName());
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    // 방정보 전체 갱신
    public void refreshKakaoRoomDatas(List<KakaoRoomData> roomDatas) {
        // The list held since construction is emptied and refilled, not replaced, so the caller's
        // reference sees the new rooms; notifyDataSetChanged then rebinds every row.
        mKakaoRoomDatas.clear();
        mKakaoRoomDatas.addAll(roomDatas);

        notifyDataSetChanged();
    }

    // 마지막 채팅이 금일 자 채팅인지 여부
    private boolean isToday(String dateTimeString) {
        try {
            // Text not in yyyy/MM/dd HH:mm form throws ParseException, which is logged and counted
            // as not today; comparing the formatted day strings ignores the time of day.
            Date dateTime = mSdfDateTime.parse(dateTimeString);
            Date today = FunctionUtil.getToday();
            if (mSdfDate.format(dateTime).equals(mSdfDate.format(today)))
                return true;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    // datetime 에서 날짜부분 추출
    private String getDateString(String dateTimeString) {
        try {
            // A parse failure is logged and "" is returned in place of a date.
            Date dateTime = mSdfDateTime.parse(dateTimeString);
            return mSdfDate.format(dateTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    // datetime 에서 시간부분 추출
    private String getTimeString(String dateTimeString) {
        try {
            Date dateTime = mSdfDateTime.parse(dateTimeString);
            return mSdfTime.format(dateTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ConstraintLayout layoutKakaoRoom;
        TextView tvRoomName, tvText, tvDateTime, tvNewCount;
        ImageView ivRoomImage, ivMessenger;

        public ViewHolder(View itemView) {
            super(itemView);

            // Tap and long press both go to this holder, which looks up the room by its adapter
            // position at the moment of the event.
            layoutKakaoRoom = itemView.findViewById(R.id.layoutKakaoRoom);
            layoutKakaoRoom.setOnClickListener(this);
            layoutKakaoRoom.setOnLongClickListener(this);

            tvRoomName = itemView.findViewById(R.id.tvRoomName);
            tvText = itemView.findViewById(R.id.tvText);
            tvDateTime = itemView.findViewById(R.id.tvDateTime);
            ivRoomImage = itemView.findViewById(R.id.ivRoomImage);
            tvNewCount = itemView.findViewById(R.id.tvNewCount);
            ivMessenger = itemView.findViewById(R.id.ivMessenger);
        }

        // 채팅방 클릭 이벤트 처리
        @Override
        public void onClick(View view) {
            // getAdapterPosition is NO_POSITION (-1) if the row was just removed: nothing to open.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION)
                return;
            // The position is read when the tap arrives, not at bind time, so rows shifted by
            // refreshRoom still open the room now shown there.
            KakaoRoomData roomData = mKakaoRoomDatas.get(position);
            runKakaoChatActivity(roomData);
        }

        // 롱클릭을 소비해 이어지는 클릭(채팅방 열기)이 발생하지 않도록 함
        @Override
        public boolean onLongClick(View view) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION)
                return true;
            KakaoRoomData roomData = mKakaoRoomDatas.get(position);
            showAlertDialog(roomData);
            return true;
        }
    }
}
