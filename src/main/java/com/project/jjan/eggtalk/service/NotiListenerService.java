/*
 * Receives every posted notification and keeps only those from KakaoTalk or Facebook Messenger,
 * each only when its preference switch is on. For each one kept, it reads the title, text and sub
 * text, and saves the sender's large icon as a PNG under the app files directory. It remembers the
 * reply actions of each room in MyApplication's notificationWears list and inserts a row through
 * DBHelper. It then reads that row back and pushes it either to the room-list observable or to the
 * chat observable, depending on which activity is alive. The sub text is the room name; when it is
 * empty, the title is used instead.
 */
package com.project.jjan.eggtalk.service;

import android.app.Notification;
import android.app.RemoteInput;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import androidx.annotation.RequiresApi;

import com.project.jjan.eggtalk.MyApplication;
import com.project.jjan.eggtalk.data.KakaoChatData;
import com.project.jjan.eggtalk.data.KakaoRoomData;
import com.project.jjan.eggtalk.data.NotiData;
import com.project.jjan.eggtalk.data.NotificationWear;
import com.project.jjan.eggtalk.sqlite.DBHelper;
import com.project.jjan.eggtalk.util.KakaoChatObservable;
import com.project.jjan.eggtalk.util.KakaoRoomObservable;
import com.project.jjan.eggtalk.util.PreferenceUtil;

import java.io.FileOutputStream;

public class NotiListenerService extends NotificationListenerService
{
    @Override
    public void onNotificationPosted(StatusBarNotification sbn)
    {
        super.onNotificationPosted( sbn );

        Context context = getApplicationContext();

        String packageName = sbn.getPackageName();

		// The package must match exactly and the matching messenger must be enabled in
		// preferences; otherwise the notification is ignored.
		boolean isKakaoTalk = PreferenceUtil.isUseKakaoTalk( context ) && packageName.equals( "com.kakao.talk" );
		boolean isMessenger = PreferenceUtil.isUseFaceMessenger( context ) && packageName.equals( "com.facebook.orca" );
		if( !isKakaoTalk && !isMessenger )
		{
			// 사용 중인 메신저의 알림이 아닌 경우
			return;
		}

        Notification n = sbn.getNotification();
        Bundle extra = n.extras;

        String title = extra.getString( Notification.EXTRA_TITLE, "" );


        // Without a title there is no sender or room name to store, and the icon file name would
        // be built from an empty title.
        if( title.isEmpty() )
		{
			return;
		}
		// Messenger posts a notification with this fixed title; it is skipped so that it is not
		// stored as a chat message.
		if( isMessenger && title.equals( "활성 챗 헤드" ) )
		{
			return;
		}



        String packageLabel = getPackageLabel( packageName );
        String text = extra.getString( Notification.EXTRA_TEXT, "" );
        String          subText = extra.getString( Notification.EXTRA_SUB_TEXT, "" );

        // A non-empty sub text marks a group room. For a one-to-one chat, the sender's title
        // becomes the room name. For example, title "A" with no sub text gives room "A" and
        // isGroup false.
        boolean isGroup = !subText.isEmpty();
        if( subText.isEmpty() )
        {
            subText = title;
        }

        // The path is the files directory plus package plus title plus ".png", for example
        // ".../com.kakao.talk.A.png". Each new message from the same sender overwrites that file.
        // The path is stored in the row even when no icon is written.
        String largeIconFilePath = context.getFilesDir().getPath() + "/" + packageName + "." + title + ".png";
        // 프로필 사진이 있는 경우에만 파일로 남긴다.
        try
        {
            // When the extra holds a Bitmap instead of an Icon, the cast at this assignment throws
            // ClassCastException. The catch block then reads the same extra as a Bitmap.
            Icon icon = extra.getParcelable( Notification.EXTRA_LARGE_ICON );
            if( icon != null )
            {
                if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
                {
                    saveLargeIconFile( context, icon, largeIconFilePath );
                }
            }
        }
        catch( Exception e )
        {
            Bitmap bitmap = extra.getParcelable( Notification.EXTRA_LARGE_ICON );
            if( bitmap != null )
            {
                // Both save helpers are marked RequiresApi M, so icons are written only on Android
                // M or newer.
                if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
                {
                    savePictureFile( bitmap, largeIconFilePath );
                }
            }
        }

		// Keeps the data Android needs to send an inline reply: the action's PendingIntent, its
		// RemoteInputs and the notification extras. These are collected only from the first
		// notification seen for a room.
		if( n.actions != null )
		{
			boolean isContains = false;
			// The duplicate check compares the room name only, not the package. Two messengers
			// with the same room name therefore share entries.
			for( NotificationWear notificationWear : MyApplication.getInstance().notificationWears )
			{
				if( notificationWear.roomName.equals( subText ) )
				{
					isContains = true;
				}
			}

			if( !isContains )
			{
				if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH )
				{
					// The loop runs fully before anything is recorded, so every action with
					// RemoteInputs in this notification adds its own entry.
					for( Notification.Action act : n.actions )
					{
						RemoteInput[] remoteInputs = act.getRemoteInputs();
						if( remoteInputs != null )
						{
							NotificationWear notificationWear = new NotificationWear();
							notificationWear.roomName = subText;

							notificationWear.pendingIntent = act.actionIntent;
							notificationWear.remoteInputs = remoteInputs;
							notificationWear.bundle = sbn.getNotification().extras;
							MyApplication.getInstance().notificationWears.add( notificationWear );
						}
					}
				}
			}
		}

        // The row id is passed as -1 because SQLite assigns it. The picture path is left empty,
        // and is_view is false, so the message counts as unread.
        NotiData noti = new NotiData( -1L, packageName, packageLabel, title, text, subText, "", "", largeIconFilePath, "", isGroup, false );
        long idx = DBHelper.getInstance( context ).insertNoti( noti );
        // At most one observable gets the new data. If neither activity is alive, nothing is
        // pushed and the row is read from the database later.
        if( MyApplication.getInstance().isLifeMainActivity() )
        {
            KakaoRoomData kakaoRoom = DBHelper.getInstance( context ).selectKakaoRoom( idx );
            KakaoRoomObservable.getInstance().updateValue( kakaoRoom );

        }
        else if( MyApplication.getInstance().isLifeKakaoChatActivity() )
        {
            KakaoChatData kakaoChat = DBHelper.getInstance( context ).selectKakaoChat( idx );
            KakaoChatObservable.getInstance().updateValue( kakaoChat );
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn)
    {
        super.onNotificationRemoved( sbn );
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        return super.onStartCommand( intent, flags, startId );
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Returns the app's user-visible label, or an empty string when the package cannot be found.
     */
    private String getPackageLabel(String packageName)
    {
        final PackageManager pm = this.getPackageManager();
        ApplicationInfo      applicationInfo = null;
        try
        {
            applicationInfo = pm.getApplicationInfo( packageName, 0 );
        }
        catch( PackageManager.NameNotFoundException e )
        {
            e.printStackTrace();
            return "";
        }
        return pm.getApplicationLabel( applicationInfo ).toString();
    }

    @RequiresApi( api = Build.VERSION_CODES.M )
    private void saveLargeIconFile(Context context, Icon icon, String path)
    {
        try
        {
            Drawable drawable = icon.loadDrawable( context );
            // If the icon does not load as a BitmapDrawable, the cast throws. The exception is
            // only logged, and no file is written.
            BitmapDrawable bitmapDrawable = (BitmapDrawable)drawable;

            Bitmap bitmap = bitmapDrawable.getBitmap();

            FileOutputStream fos = new FileOutputStream( path );
            bitmap.compress( Bitmap.CompressFormat.PNG, 100, fos );
            fos.close();
            // The bitmap is recycled only after it has been compressed and the stream closed.
            bitmap.recycle();
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }

    @RequiresApi( api = Build.VERSION_CODES.M )
    private void savePictureFile(Bitmap bitmap, String path)
    {
        try
        {
            // Opening the stream truncates any earlier file at this path, so the newest icon
            // replaces the old one.
            FileOutputStream fos = new FileOutputStream( path );
            bitmap.compress( Bitmap.CompressFormat.PNG, 100, fos );
            fos.close();
            bitmap.recycle();
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }
}
