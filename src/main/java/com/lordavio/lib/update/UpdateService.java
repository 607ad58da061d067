/*
 * Downloads an APK through the system DownloadManager into the public Downloads folder and reports
 * progress, completion or failure to one listener. After enqueuing, a content observer on the
 * downloads provider and a completion broadcast receiver both call checkStatus, which queries the
 * download by its id. The first terminal status nulls the listener and unregisters both watchers,
 * so completion or failure is reported once. If the system downloads app is disabled, a dialog
 * points the user to its settings and failure is reported at once.
 */
package com.lordavio.lib.update;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Toast;

public class UpdateService {
    private Context mContext;
    private DownloadManager mDownloadManager;
    /**
     * Id returned by enqueue; checkStatus filters its query by it.
     */
    private long downloadId;
    private String apkName;
    /**
     * Tracks the receiver registration so that stopWatching unregisters it at most once, since
     * unregistering a receiver that is not registered throws.
     */
    private boolean hasRegister = false;
    private UpdateStateListener stateListener;

    private DownloadContentObserver downloadChangeObserver;
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkStatus(context);
        }
    };

    /**
     * Leaves the context and listener null, so download needs the two-argument constructor.
     */
    public UpdateService(){

    }

    public UpdateService(Context context, UpdateStateListener listener){
        mContext = context;
        stateListener = listener;
    }

    public void download(String apkUrl, String apkName){
        int status = mContext.getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
        // Any of the three disabled states means the download provider cannot run the request.
        if (status == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER || status == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                || status == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED) {
            new AlertDialog.Builder(mContext)
                    .setTitle("温馨提示")
                    .setMessage("系统下载管理器被禁止，需手动打开")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            try {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.parse("package:com.android.providers.downloads"));
                                mContext.startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                                mContext.startActivity(intent);
                            }
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();
            // Failure is reported right away, without waiting for the user's choice in the dialog.
            stateListener.onFailure("下载失败");
        } else {

            // Kept because the success path rebuilds the file path from it.
            this.apkName = apkName;
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(apkUrl));
            request.setAllowedOverRoaming(false);
            request.setNotificationVisibility( DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDescription("下载完成后请点击打开");
            request.setVisibleInDownloadsUi(true);

            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, this.apkName);

            mDownloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);

            downloadId=  mDownloadManager.enqueue(request);

            // The main looper handler makes onChange, and therefore checkStatus, run on the main
            // thread.
            downloadChangeObserver = new DownloadContentObserver(new Handler(Looper.getMainLooper()));

            // Descendant notifications are on, so each row update for this app's downloads
            // triggers a status check.
            mContext.getContentResolver().registerContentObserver(Uri.parse("content://downloads/my_downloads"), true, downloadChangeObserver);

            // The same completion can be seen by both the receiver and the observer; the null
            // check on stateListener keeps the terminal callback to one.
            mContext.registerReceiver(mReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

            hasRegister = true;
        }

    }

    private void checkStatus(Context context){
        /**通过downloadId查询下载情况，mDownloadManager.query(query)返回一个cursor
         * 当文件不存在时，cursor为空，那么不要进行其他操作，终止方法。
         * 以免Cursor初始位置为-1时访问Cursor,导致CursorIndexOutOfBoundsException
         **/
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor c = mDownloadManager.query(query);
        if (c.moveToFirst()) {
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            // Pending and paused statuses fall through the switch without any report.
            switch (status) {
                case DownloadManager.STATUS_RUNNING:
                    //正在下载，回报进度

                    int totalBytes = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    // The total column holds -1 until the size is known, and UpdateManager filters
                    // that out by requiring a positive total.
                    int current = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    stateListener.onProgress(current, totalBytes);
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    //完成
                    if (stateListener != null) {
                        // The path is the public Downloads directory joined with apkName, matching
                        // the destination set in download.
                        stateListener.onComplete(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + apkName);
                        //要记得制空
                        stateListener = null;

                        stopWatching();
                    }
                    break;
                case DownloadManager.STATUS_FAILED:
                    if (stateListener != null) {
                        stateListener.onFailure("下载失败");
                        //要记得制空
                        stateListener = null;
                        Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
                        stopWatching();
                    }
                    break;
            }

        }
        // Closed on every path, including an empty result.
        c.close();
    }

    private void stopWatching() {
        if(downloadChangeObserver != null){
            mContext.getContentResolver().unregisterContentObserver(downloadChangeObserver);
        }
        if (hasRegister) {
            mContext.unregisterReceiver(mReceiver);
            hasRegister = false;
        }
    }

    /**
     * Forwards every provider change notification to checkStatus; selfChange is ignored.
     */
    private class DownloadContentObserver extends ContentObserver {

        public DownloadContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            checkStatus(mContext);
        }
    }
}
