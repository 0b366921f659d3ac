/*
 * Offers an update to the installed app and carries it out. A prompt shows the "msg" text of an
 * update map, and on confirmation a progress dialog opens while a background thread downloads the
 * file at the map's "url" into the external cache directory. The thread reports back through a
 * Handler using numeric message codes, so the progress bar updates, the install intent and the
 * error toasts run on the Handler's thread rather than the download thread. The map, progress
 * value, cancel flag and save path are instance fields shared between the UI callbacks and the
 * thread. startUpdate must run before any download, because it sets the map and creates the
 * progress bar and dialog the thread uses.
 */
package app.lottery;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.valnolix.main.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

// 软件更新：提示、下载并安装新版本
public class SoftUpdater {
    /**
     * Update description read by key: "msg" for the prompt text, "url" for the download address
     * and "name" for the saved file's name; startUpdate replaces it.
     */
    HashMap updateInfo;

    /**
     * Set by the progress dialog's cancel button and checked by the download loop after each
     * written chunk; nothing here sets it back to false, so one instance cannot download again
     * after a cancel.
     */
    private boolean cancelled = false;

    private ProgressBar progressBar;
    private Dialog dialog;

    /**
     * Percentage written by the download thread and read by the Handler when it receives message
     * 1.
     */
    private int progress;
    /**
     * Cache directory path with a trailing slash, set by the download thread; installApk rebuilds
     * the file path from it, so it is only set once a download has begun.
     */
    private String savePath;

    // 1: 刷新进度  2: 下载完成并安装  3: 文件未找到或下载出错  4: 显示更新提示
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // The no-argument Handler constructor binds to the Looper of the thread that creates
            // this object, so building SoftUpdater on the main thread keeps these view and toast
            // calls there even though the messages come from the download thread.
            switch(msg.what){
                case 1:
                    progressBar.setProgress(progress);
                    break;
                case 2:
                    installApk();
                    break;
                case 3:
                    Toast.makeText(context, R.string.soft_update_FileNotFound, Toast.LENGTH_LONG).show();
                    break;
                case 4:
                    showUpdateDialog();
                    break;
            }
        }
    };

    private Context context;
    /**
     * The context shows the dialogs and toasts and starts the installer, so it must be able to
     * host an AlertDialog, such as an Activity.
     */
    public SoftUpdater(Context ctx) { context = ctx; }

    private void startDownload(){
        new DownloadThread().start();
    }

    /**
     * Queries versionName for the package id written in the call, not the caller's own package; a
     * missing package, a null name or an empty name all return the placeholder "未知".
     */
    public static String getVersionName(Context context){
        String name;
        try {
            name = context.getPackageManager().getPackageInfo("com.valnolix.main",
                    0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            name = "";
            e.printStackTrace();
        }
        return ((name == null || name.length() == 0) ? "未知" : name);
    }

    /**
     * Puts a TextView holding the map's "msg" text into the container of a reused layout; the
     * update button passes the same map on to startUpdate.
     */
    private void showUpdateDialog(){
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.matrix_win_analyse, null);

        LinearLayout lo = (LinearLayout) view.findViewById(R.id.llContainer_analyse);
        TextView textView = new TextView(context);
        textView.setText((CharSequence)updateInfo.get("msg"));
        textView.setTextSize(14);
        lo.addView(textView);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.soft_update_title);
        builder.setView(view);

        builder.setPositiveButton(R.string.soft_update_updatebtn, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                startUpdate(updateInfo);
            }
        });

        builder.setNegativeButton(R.string.soft_update_later, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        Dialog dialog = builder.create();
        dialog.show();
    }

    //显示下载进度框并开始下载更新
    public void startUpdate(HashMap update){
        updateInfo = update;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.soft_updating);

        final LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.softupdate_progress, null);
        progressBar = (ProgressBar)v.findViewById(R.id.update_progress);

        builder.setView(v);
        builder.setNegativeButton(R.string.soft_update_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                cancelled = true;
            }
        });
        dialog = builder.create();
        dialog.show();
        // The thread starts only after the dialog and progress bar exist, because it writes to the
        // bar through the Handler and dismisses the dialog when it ends.
        this.startDownload();
    }

    /**
     * Streams the response into the cache file in 1 KB chunks, posting message 1 after every read,
     * 2 when the stream ends and 3 when the file cannot be opened or any I/O fails. If external
     * storage is not mounted, nothing is downloaded and only the dialog is dismissed.
     */
    private class DownloadThread extends Thread{
        public void run(){
            InputStream ins = null;
            FileOutputStream fos = null;
            try {
                if (android.os.Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    savePath = context.getExternalCacheDir() + "/";
                    URL url = new URL((String)updateInfo.get("url"));
                    HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                    conn.connect();
                    int length = conn.getContentLength();
                    ins = conn.getInputStream();

                    File file = new File(savePath);
                    if(!file.exists()){
                        file.mkdir();
                    }
                    File apkFile = new File(savePath, apkFileName());
                    fos = new FileOutputStream(apkFile);

                    int count = 0;
                    byte[] buf = new byte[1024];

                    int numread = 0;
                    do {
                        numread = ins.read(buf);
                        count += numread;
                        // Uses the declared content length; for example with length 4096, the
                        // first 1024-byte read gives 25 and the second gives 50. The final read
                        // adds its return value before the loop ends.
                        progress = (int)(((float)count / length) * 100);
                        handler.sendEmptyMessage(1);
                        // A read of zero or less ends the loop and requests installation; leaving
                        // through the cancel flag skips message 2 and keeps the partial file.
                        if(numread <= 0){
                            handler.sendEmptyMessage(2);
                            break;
                        }
                        fos.write(buf,0,numread);
                    } while (!cancelled);
                    fos.close();
                    ins.close();
                }
            } catch(FileNotFoundException e) {
                handler.sendEmptyMessage(3);
            } catch(IOException e){
                e.printStackTrace();
                handler.sendEmptyMessage(3);
            } finally {
                try {
                    if (fos != null) fos.close();
                    if (ins != null) ins.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            dialog.dismiss();
        }
    };

    // 只取更新信息中文件名的最后一段，保存在下载目录内
    private String apkFileName(){
        // Keeps only the last path segment of "name", so "dir/app-2.apk" is saved as "app-2.apk"
        // directly inside savePath.
        return new File((String)updateInfo.get("name")).getName();
    }

    private void installApk(){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        File apkFile = new File(savePath, apkFileName());

        // The authority is the app's package name plus ".provider", which must match a
        // FileProvider declared with that authority whose paths cover the external cache
        // directory.
        uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", apkFile);

        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK lets the installer start even when the stored context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
