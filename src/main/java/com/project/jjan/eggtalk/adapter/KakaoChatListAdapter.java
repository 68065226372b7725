/*
 * Binds chat messages to RecyclerView rows, one row per KakaoChatData in a list the adapter holds
 * by reference, so addItem and addItemList change the caller's list and then notify the view of
 * the insert. Each bind colours the first URL in the text, shows or hides the attached picture,
 * and lays the row out in one of two mirrored forms depending on whether a sender name is present.
 * The ViewHolder reads the same list on clicks: a tap on the row opens the URL that getUrlString
 * finds again, and a tap on the picture goes to KakaoChatActivity, so the adapter must be created
 * with that activity as its context.
 */
package com.project.jjan.eggtalk.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.project.jjan.eggtalk.R;
import com.project.jjan.eggtalk.activity.KakaoChatActivity;
import com.project.jjan.eggtalk.data.KakaoChatData;
import com.project.jjan.eggtalk.util.FunctionUtil;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KakaoChatListAdapter extends RecyclerView.Adapter<KakaoChatListAdapter.ViewHolder> {
    /**
     * Used to load images, to start the browser and, cast to KakaoChatActivity, to receive picture
     * clicks.
     */
    private Context mContext;
    private List<KakaoChatData> mKakaoChatDatas;

    public KakaoChatListAdapter(Context context, List<KakaoChatData> items) {
        mContext = context;
        mKakaoChatDatas = items;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View view = inflater.inflate(R.layout.item_kakao_chat_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        KakaoChatData chatData = mKakaoChatDatas.get(position);

        String urlString = getUrlString(chatData.getText());
        if (!urlString.isEmpty()) {
            int urlIndex = chatData.getText().indexOf(urlString);
            int urlLength = urlString.length();
            SpannableString ss = new SpannableString(chatData.getText());
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#187FD9")), urlIndex, urlIndex + urlLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            viewHolder.tvText.setText(ss);
        } else {
            viewHolder.tvText.setText(chatData.getText());
        }

        viewHolder.tvTime.setText(chatData.getTime());
        viewHolder.tvSenderName.setText(chatData.getSenderName());
        FunctionUtil.setImageViewForFile(mContext, chatData.getSenderImageFilePath(), viewHolder.ivSenderImage);

        // Holders are recycled, so visibility is set in both branches; otherwise a row without a
        // picture could keep a previous row's image visible.
        if (!chatData.getPictureFilePath().isEmpty()) {
            viewHolder.ivPicture.setVisibility(View.VISIBLE);
            FunctionUtil.setImageViewForFile(mContext, chatData.getPictureFilePath(), viewHolder.ivPicture);
        } else {
            viewHolder.ivPicture.setVisibility(View.GONE);
        }

        // 발신자명이 없는 경우
        if (chatData.getSenderName().isEmpty()) {
            viewHolder.tvSenderName.setVisibility(View.GONE);
            viewHolder.ivSenderImage.setVisibility(View.GONE);
            // Own-message rows align to the end and use the "me" bubble; the other branch resets
            // each of these properties, so a recycled holder carries no leftover layout.
            viewHolder.layoutKakaoChat.setGravity(Gravity.END);
            viewHolder.tvText.setBackgroundResource(R.drawable.shape_view_chatbox_me);

            // [<시간><채팅내용>]로 뷰 갱신
            viewHolder.layoutChatContent.removeAllViews();
            // Time and text are removed and re-added rather than left in place, because a holder
            // bound earlier in the other form holds them in the opposite order.
            viewHolder.layoutChatContent.addView(viewHolder.tvTime);
            viewHolder.layoutChatContent.addView(viewHolder.tvText);

        // 상대 채팅인 경우
        } else {
            viewHolder.tvSenderName.setVisibility(View.VISIBLE);
            viewHolder.ivSenderImage.setVisibility(View.VISIBLE);
            viewHolder.tvText.setBackgroundResource(R.drawable.shape_view_chatbox_you);
            viewHolder.layoutKakaoChat.setGravity(Gravity.START);

            // [<채팅내용><시간>]로 뷰 갱신
            viewHolder.layoutChatContent.removeAllViews();
            viewHolder.layoutChatContent.addView(viewHolder.tvText);
            viewHolder.layoutChatContent.addView(viewHolder.tvTime);
        }
    }

    @Override
    public int getItemCount() {
        return mKakaoChatDatas.size();
    }


    public KakaoChatData getItem(int position) {
        return mKakaoChatDatas.get(position);
    }

    public void addItem(int position, KakaoChatData chatData) {
        mKakaoChatDatas.add(position, chatData);
        notifyItemInserted(position);       // refresh
    }

    public void addItemList(int position, List<KakaoChatData> list) {
        mKakaoChatDatas.addAll(position, list);
        notifyItemRangeInserted(position, list.size());   //refresh
    }

    // 신규 채팅이 시작되는 위치(position) 반환
    public int getNewChatPosition() {
        // Walks from the newest end and returns the last index whose isView() is false; e.g. flags
        // [true, true, false, false] give 3, while an empty or fully viewed list gives 0.
        for (int i=mKakaoChatDatas.size()-1 ; i>=0 ; i--) {
            if (!mKakaoChatDatas.get(i).isView())
                return i;
        }
        return 0;
    }


    // URL 추출
    private String getUrlString(String text) {
        // Matches http or https, an optional user:pass@, a host of word characters, dots and
        // hyphens, an optional port and a path whose query runs to the next whitespace; only the
        // first match is returned, or "" if none.
        Pattern p = Pattern.compile("https?://(\\w*:\\w*@)?[-\\w.]+(:\\d+)?(/([\\w/_.]*(\\?\\S+)?)?)?");
        Matcher m = p.matcher(text);
        if (m.find())
            return m.group();
        else
            return "";
    }

    // 기본 웹브라우저 실행
    private void runWebBrowser(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        mContext.startActivity(intent);
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        LinearLayout layoutKakaoChat, layoutChatContent;
        TextView tvSenderName, tvText, tvTime;
        ImageView ivSenderImage, ivPicture;

        public ViewHolder(View itemView) {
            super(itemView);

            // The whole row is the click target, so a tap anywhere in it, not only on the text,
            // runs the URL check.
            layoutKakaoChat = itemView.findViewById(R.id.layoutKakaoChat);
            layoutKakaoChat.setOnClickListener(this);

            layoutChatContent = itemView.findViewById(R.id.layoutChatContent);
            tvSenderName = itemView.findViewById(R.id.tvSenderName);
            tvText = itemView.findViewById(R.id.tvText);
            tvTime = itemView.findViewById(R.id.tvTime);
            ivSenderImage = itemView.findViewById(R.id.ivSenderImage);
            ivPicture = itemView.findViewById(R.id.ivPicture);
            ivPicture.setOnClickListener(this);

            // API 21(롤리팝) 이후부터 테두리 둥글게
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Reads mContext, which is why the holder is an inner class; clipToOutline makes
                // the picture follow this background's rounded shape.
                GradientDrawable drawable = (GradientDrawable) mContext.getDrawable(R.drawable.shape_imageview_rounding);
                ivPicture.setBackground(drawable);
                ivPicture.setClipToOutline(true);
            }
        }

        // 채팅 내용 및 이미지 클릭 이벤트 처리
        @Override
        public void onClick(View view) {
            // The position read at click time indexes mKakaoChatDatas directly, so the list must
            // still hold that item when the click arrives.
            int position = getAdapterPosition();
            KakaoChatData chatData = mKakaoChatDatas.get(position);

            // Both listeners are this holder, so the clicked view's id picks the action; any other
            // id does nothing.
            switch (view.getId()) {
                // 채팅 내용 클릭(URL이 있으면 웹브라우저 실행)
                case R.id.layoutKakaoChat:
                    // The URL is extracted again rather than stored at bind time, so the link
                    // opened is the same first match that onBindViewHolder coloured.
                    String urlString = getUrlString(chatData.getText());
                    if (urlString != null && !urlString.isEmpty())
                        runWebBrowser(urlString);
                    break;

                // 채팅한 이미지 클릭(전체화면 띄우기)
                case R.id.ivPicture:
                    ((KakaoChatActivity) mContext).runPictureActivity(chatData.getPictureFilePath());
                    break;
            }


        }
    }
}
