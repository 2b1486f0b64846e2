/*
 * Offers an in-app update in three stages: a confirm dialog, then a download of an APK from a
 * given URL to a fixed path on external storage with a progress dialog, then a check of the file's
 * package name and signatures against the running app before the system installer opens it. The
 * download runs on its own thread, and every dialog, progress or toast change is posted to the
 * supplied handler. downloadApk posts the progress dialog's setup before it starts the thread.
 * Because the handler's queue runs posts in order, the progress views exist before the first
 * percentage update runs. installApk and showDownloadFailed are called from the download thread.
 */
package com.veltanix.kuaizhuanqian.ui;

import android.accounts.NetworkErrorException;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.c.a.util.IoUtils;
import com.veltanix.ixiakan.R;
import com.veltanix.kuaizhuanqian.net.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;

import org.apache.http.client.ClientProtocolException;

public class AppUpdater {
    private String TAG = "UpdateUtil";
    Activity activity;
    Handler handler;
    /**
     * Starts at 2. checkUpdate loops only while this is 0 or below, throws when it is 0, and
     * otherwise returns it.
     */
    int checkResult = 2;
    /**
     * Kept in a field so the button listeners, which are built before create() returns, can
     * dismiss it.
     */
    Dialog updateDialog;
    /**
     * Built in downloadApk's first post and dismissed by the end-of-stream and failure posts,
     * which are queued after it on the same handler.
     */
    AlertDialog progressDialog;
    /**
     * Set when the progress dialog is built; each progress post writes the current percentage into
     * the bar and this text.
     */
    ProgressBar progressBar;
    TextView percentText;
    String apkUrl;

    /**
     * Stores the arguments, then throws NetworkErrorException when AppUtils reports no connection,
     * so the caller must catch it and gets no updater.
     */
    public AppUpdater(Activity activity, Handler handler, String url) throws NetworkErrorException {
        this.activity = activity;
        this.handler = handler;
        this.apkUrl = url;
        if (!AppUtils.isNetworkConnected(activity)) {
            throw new NetworkErrorException();
        }
    }

    /**
     * Starts a thread whose only work is to post showUpdateDialog to handler, so the dialog opens
     * on the handler's thread. With checkResult at its initial 2 the wait loop is skipped, and 2
     * is returned at once, before the user answers.
     */
    public int checkUpdate() throws NetworkErrorException {
        Log.i(TAG, " checkDown(final String url) ");
        Thread getNewInfoThread = new Thread() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showUpdateDialog();
                    }
                });
            }
        };
        getNewInfoThread.start();
        Log.i(TAG, "flag == " + checkResult);
        while (checkResult <= 0) {
            if (checkResult == 0) {
                throw new NetworkErrorException();
            }
        }
        return checkResult;
    }

    /**
     * Must run on the UI thread because it builds and shows a dialog. Confirm downloads apkUrl
     * only when AppUtils reports a mounted SD card and otherwise shows a toast; cancel only
     * dismisses.
     */
    public void showUpdateDialog() {
        updateDialog = new AlertDialog.Builder(activity)
                .setTitle("发现新版本！")
                .setMessage("是否安装新版本？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        updateDialog.dismiss();
                        if (AppUtils.isSdCardMounted())
                            downloadApk(apkUrl);
                        else
                            Toast.makeText(activity, "检测不到SD卡,请检查后再试", Toast.LENGTH_SHORT).show();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        updateDialog.dismiss();
                    }
                }).create();
        updateDialog.show();
        Log.i(TAG, "Thread====>" + Thread.currentThread().getName());
    }

    public void downloadApk(final String url) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                progressDialog = new AlertDialog.Builder(activity).create();
                progressDialog.show();
                // Touches outside do not close it, so it stays until the download ends or fails.
                progressDialog.setCanceledOnTouchOutside(false);
                View progressView = LayoutInflater.from(activity).inflate(R.layout.update_layout, null);
                progressBar = (ProgressBar) progressView.findViewById(R.id.update_progress);
                percentText = (TextView) progressView.findViewById(R.id.updata_percent);
                progressDialog.setContentView(progressView);
                Window window = progressDialog.getWindow();
                WindowManager.LayoutParams params = window.getAttributes();
                // Window size is set in pixels, the same on every screen density.
                params.width = 400;
                params.height = 300;
                window.setAttributes(params);
            }
        });
        new Thread(new Runnable() {
            // Set once from the response and used as the divisor for every progress percentage.
            int contentLength;

            @Override
            public void run() {
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    URL urlForFile = new URL(url);
                    URLConnection conn = urlForFile.openConnection();
                    conn.connect();
                    is = conn.getInputStream();
                    // getContentLength gives -1 when the server sends no length. That value, or 0,
                    // throws a RuntimeException that the last catch treats as a failed download,
                    // because the percentage needs a positive total.
                    contentLength = conn.getContentLength();
                    if (contentLength <= 0)
                        throw new RuntimeException("无法获知文件大小 ");
                    if (is == null)
                        throw new RuntimeException("stream is null");
                    // Creates ixiakan/apk on external storage if it is absent. Every download
                    // writes ixiakan.apk there, replacing any earlier file.
                    File targetDir = new File(Environment.getExternalStorageDirectory().getPath() + "/ixiakan/apk");
                    if (!targetDir.exists())
                        targetDir.mkdirs();
                    fos = new FileOutputStream(Environment.getExternalStorageDirectory().getPath() + "/ixiakan/apk/ixiakan.apk");
                    // Reads up to 1 KB per pass and posts one progress update for each chunk
                    // written.
                    byte buf[] = new byte[1024];
                    int downLoadFileSize = 0;
                    do {
                        int numRead = is.read(buf);
                        // End of stream: the file is closed before installApk so the signature
                        // check reads complete data. The finally block later calls closeSilently
                        // on the already closed stream.
                        if (numRead == -1) {
                            System.out.println("取不到剩余数据,结束");
                            fos.close();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                }
                            });
                            installApk();
                            break;
                        }
                        fos.write(buf, 0, numRead);
                        downLoadFileSize += numRead;
                        // long arithmetic keeps the percentage correct for large files
                        final int percent = (int) (downLoadFileSize * 100L / contentLength);
                        // Example: 524288 of 2097152 bytes gives 52428800 / 2097152 = 25, shown as
                        // "25%". percent is final so the posted runnable can capture it.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setProgress(percent);
                                percentText.setText(percent + "%");
                            }
                        });
                    } while (true);
                } catch (ClientProtocolException e) {
                    // ClientProtocolException extends IOException, so it has to be caught before
                    // it. All three branches log and report the same failure.
                    e.printStackTrace();
                    Log.i(TAG, e.toString());
                    showDownloadFailed();
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.i(TAG, e.toString());
                    showDownloadFailed();
                } catch (Exception e) {
                    // Also catches the RuntimeExceptions thrown above for a missing length or
                    // stream.
                    e.printStackTrace();
                    Log.i(TAG, e.toString());
                    showDownloadFailed();
                } finally {
                    // Runs on every path, including exceptions from connect, read or write.
                    IoUtils.closeSilently(fos);
                    IoUtils.closeSilently(is);
                }
            }
        }).start();
    }

    /** Runs on the download thread: closes the progress dialog and tells the user. */
    private void showDownloadFailed() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
                Toast.makeText(activity, "下载失败！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Runs on the download thread. A file that fails the signature check is deleted and a toast is
     * posted. Otherwise the system installer is started on the file's URI with the APK MIME type,
     * as a new task.
     */
    void installApk() {
        String apkPath = Environment.getExternalStorageDirectory().getPath() + "/ixiakan/apk/ixiakan.apk";
        if (!isSignedAsInstalledApp(apkPath)) {
            new File(apkPath).delete();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, "安装包校验失败", Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(i);
    }

    /**
     * True only when the archive parses, carries at least one signature, names this app's own
     * package, and has a signature array equal element by element and in order to the installed
     * one. A NameNotFoundException for the installed package yields false.
     */
    private boolean isSignedAsInstalledApp(String apkPath) {
        try {
            PackageManager pm = activity.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !activity.getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            Log.i(TAG, e.toString());
            return false;
        }
    }
}
