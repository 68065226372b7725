/*
 * Collects static Android helpers that screens call directly: short toasts and logging,
 * non-cancelable progress dialogs, soft-keyboard control, Glide image loading from files, URLs or
 * drawable names, RecyclerView and dialog window setup, a silent notification, date and time
 * formatting, and starting or finishing activities for a result. The only shared state is the two
 * SimpleDateFormat fields behind getDateString and getTimeString. The Glide loaders only queue a
 * request, so the ImageView is filled later. showNotification hands the built notification to the
 * system.
 */
package com.project.jjan.eggtalk.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.Log;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.project.jjan.eggtalk.Constant;
import com.project.jjan.eggtalk.R;
import com.project.jjan.eggtalk.activity.LockActivity;
import com.project.jjan.eggtalk.data.NotiData;
import com.project.jjan.eggtalk.view.ListDecoration;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 해당 클래스에는 자주 사용될 함수들만 generalizing 합니다.
 */
public class FunctionUtil {

    /**
     * Every debug line goes out under the single tag Constant.TAG, so filtering logcat by that tag
     * shows the output of all callers.
     */
    public static void log(String log) {
        Log.d(Constant.TAG, log);
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The dialog is returned without being shown, so the caller must call show() and later
     * dismiss(). setCancelable(false) and setCanceledOnTouchOutside(false) together mean neither
     * Back nor an outside tap closes it.
     */
    public static ProgressDialog getProgressDialogSpinner(Context context, String message) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(R.string.app_name);
        progressDialog.setMessage(message);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        return progressDialog;
    }

    /**
     * Same non-cancelable setup as the spinner variant, but with a bar whose values the caller
     * sets.
     */
    public static ProgressDialog getProgressDialogHorizontal(Context context, String message) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(R.string.app_name);
        progressDialog.setMessage(message);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        return progressDialog;
    }

    /**
     * The negative button is the only way out for the user, since Back and outside taps are
     * disabled; onCancelClickListener runs when it is pressed.
     */
    public static ProgressDialog getProgressDialogHorizontal(Context context, String message, String cancelMessage, DialogInterface.OnClickListener onCancelClickListener) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(R.string.app_name);
        progressDialog.setMessage(message);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, cancelMessage, onCancelClickListener);
        return progressDialog;
    }

    public static void showSoftKeyboard(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService can return null, and the request is then skipped silently; flag 0 asks
        // for the keyboard without forcing it.
        if (imm != null) {
            imm.showSoftInput(editText, 0);
        }
    }

    public static void hideSoftKeyboard(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Hiding goes through the EditText's window token, so it only has an effect while that
            // view is attached to a window.
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * Disk and memory caching are both off, so a file rewritten at the same path is decoded again
     * instead of a stale cached bitmap being shown; a missing or unreadable file shows ic_talk.
     */
    public static void setImageViewForFile(Context context, String filePath, ImageView imageView) {
        File targetFile = new File(filePath);
        Glide.with(context)
                .load(targetFile)
                .apply(new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .error(R.drawable.ic_talk))
                .into(imageView);
    }

    /**
     * Same uncached file load, but decoded at width x height pixels through override, and with no
     * error drawable set.
     */
    public static void setImageViewForFile(Context context, String filePath, ImageView imageView, int width, int height) {
        File targetFile = new File(filePath);
        Glide.with(context)
                .load(targetFile)
                .apply(new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .override(width, height))
                .into(imageView);
    }

    /**
     * cache true stores results on disk with the ALL strategy and keeps the memory cache; cache
     * false turns both off, so every call fetches the URL again.
     */
    public static void setImageViewForUrl(Context context, String url, ImageView imageView, boolean cache) {
        Glide.with(context)
                .load(url)
                .apply(new RequestOptions()
                        .diskCacheStrategy(cache ? DiskCacheStrategy.ALL : DiskCacheStrategy.NONE)
                        .skipMemoryCache(!cache))
                .into(imageView);
    }

    /**
     * id is a drawable resource name, not a numeric id. getIdentifier returns 0 when this package
     * has no drawable of that name, and that case, like a null or empty name, returns without
     * touching the ImageView, which keeps its previous image.
     */
    public static void setImageViewForResourceId(Context context, String id, ImageView imageView) {
        if (id == null || id.isEmpty()) {
            return;
        }
        int resourceId = context.getResources().getIdentifier(id, "drawable", context.getPackageName());
        if (resourceId == 0) {
            return;
        }
        Glide.with(context)
                .load(resourceId)
                .apply(new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .skipMemoryCache(true))
                .into(imageView);
    }

    /**
     * Same lookup and early returns as setImageViewForResourceId, but dontTransform stops Glide
     * from adding the crop or fit it would derive from the ImageView, leaving the view's own scale
     * type to fit the image.
     */
    public static void setImageViewForResourceIdDontTransform(Context context, String id, ImageView imageView) {
        if (id == null || id.isEmpty()) {
            return;
        }
        int resourceId = context.getResources().getIdentifier(id, "drawable", context.getPackageName());
        if (resourceId == 0) {
            return;
        }
        Glide.with(context)
                .load(resourceId)
                .apply(new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .skipMemoryCache(true)
                        .dontTransform())
                .into(imageView);
    }

    public static void setRecyclerViewCommonSetting(Context context, RecyclerView recyclerView, boolean useDecoration) {
        // setHasFixedSize(true) tells RecyclerView that adapter changes do not change its own
        // size, so it can skip remeasuring itself.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        if (useDecoration) {
            // Each call adds another ListDecoration, so calling this twice on the same
            // RecyclerView draws the decoration twice.
            recyclerView.addItemDecoration(new ListDecoration(context));
        }
    }

    /**
     * 뒤집힌 RecyclerView 를 맞추기 위해서
     */
    public static void setRecyclerViewReverseSetting(Context context, RecyclerView recyclerView, boolean useDecoration) {
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        // Reverse layout puts adapter position 0 at the bottom and stacks later positions upward.
        linearLayoutManager.setReverseLayout(true);
        linearLayoutManager.setStackFromEnd(false);
        recyclerView.setLayoutManager(linearLayoutManager);
        if (useDecoration) {
            recyclerView.addItemDecoration(new ListDecoration(context));
        }
    }

    public static void setRecyclerViewGridSetting(Context context, RecyclerView recyclerView, int spanCount) {
        recyclerView.setHasFixedSize(true);
        // Items fill spanCount equal columns row by row; with 3, positions 0, 1 and 2 form the
        // first row.
        recyclerView.setLayoutManager(new GridLayoutManager(context, spanCount));
    }

    public static void setRecyclerViewStaggeredGridSetting(RecyclerView recyclerView, int spanCount) {
        // Unlike the other setups, fixed size is false here. Items fill spanCount vertical columns
        // independently, so rows need not line up.
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL));
    }

    public static void setDialogCommonSetting(Dialog dialog, boolean cancelable, boolean fullWidth, boolean fullHeight, int gravity) {
        // The transparent background removes the default window frame, so only the dialog layout's
        // own background shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // This flag covers only outside taps; the Back key still follows the dialog's own
        // setCancelable.
        dialog.setCanceledOnTouchOutside(cancelable);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = fullWidth ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = fullHeight ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = gravity;
        // The attributes are read, edited and written back so the new size and gravity take
        // effect. For example, fullWidth true, fullHeight false and Gravity.BOTTOM give a
        // full-width panel at the bottom of the screen.
        dialog.getWindow().setAttributes(layoutParams);
    }

    public static void showNotification(Context context, NotiData data) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification.Builder builder = null;
        // Android 8.0 and above need a channel. Creating one with an existing id leaves its
        // importance, sound and vibration as first created, so changing them here does not change
        // a channel that already exists on a device.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("parse_noti", "카톡 메시지 받기", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setLightColor(context.getResources().getColor(R.color.colorAccent));
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            // Sound and vibration are turned off on the channel here and on the builder in the
            // pre-8.0 branch, so both paths post silently.
            notificationChannel.setSound(null, null);
            notificationChannel.enableVibration(false);
            notificationManager.createNotificationChannel(notificationChannel);
            builder = new Notification.Builder(context, notificationChannel.getId());
        } else {
            builder = new Notification.Builder(context);
            builder.setSound(null);
            builder.setVibrate(null);
        }

        builder.setSmallIcon(R.mipmap.ic_launcher_round);
        // Auto-cancel removes the notification once the user taps it.
        builder.setAutoCancel(true);
        builder.setOngoing(false);
        builder.setContentTitle(data.getTitle());
        builder.setContentText(data.getText());
        builder.setSubText(data.getSubText());
        // The fixed id means each new notification replaces the previous one instead of adding
        // another.
        notificationManager.notify(Constant.NOTIFICATION_ID_PARSING, builder.build());
    }

    /**
     * context must be an Activity or the cast throws ClassCastException; getSize reports the app's
     * usable display area in pixels.
     */
    public static Point getDeviceSize(Context context) {
        android.view.Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    public static Date getToday() {
        return new Date(System.currentTimeMillis());
    }

    /**
     * Both patterns use the default locale read when the class loads: a four-digit year, then
     * month and day separated by slashes, and a 24-hour clock with seconds.
     */
    private static SimpleDateFormat mSdfDate = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
    private static SimpleDateFormat mSdfTime = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

    public static String getDateString(Date date) {
        return mSdfDate.format(date);
    }

    public static String getTimeString(Date date) {
        return mSdfTime.format(date);
    }

    /**
     * The lock type is passed under the extra key lockType.
     */
    public static void runLockActivity(Activity activity, String type) {
        Intent intent = new Intent(activity, LockActivity.class);
        intent.putExtra("lockType", type);
        // REQUEST_ACTIVITY_LOCK is what the caller's onActivityResult has to match to get the lock
        // result.
        activity.startActivityForResult(intent, Constant.REQUEST_ACTIVITY_LOCK);
    }

    /**
     * Reports RESULT_OK with no data intent to the activity that started this one for a result,
     * then closes this one.
     */
    public static void setResultOkFinish(Activity activity) {
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
