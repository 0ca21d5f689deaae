/*
 * Compares the server's SoftInfo version with the installed versionCode and offers an update
 * dialog when the server's is newer. Choosing to update downloads the APK on a worker thread,
 * saves it to app storage and opens the system installer. Declining, or a failed download, calls
 * initInfo when the context is WiMartActivity. checkUpdate blocks its caller until the lookup
 * finishes or times out; a true result means the dialog will decide what happens next.
 */
package com.cyneria.wimart.logic;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.cyneria.wimart.activity.WiMartActivity;
import com.cyneria.wimart.model.SoftInfo;
import com.cyneria.wimart.util.AppConstant;
import com.cyneria.wimart.util.AssistantUtil;
import com.cyneria.wimart.util.DownNet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * 检测软件版本更新
 */
public class UpdateApkVersion {

    private static final String TAG = "UpdateApkVersion";

    private Context mContext;

    /**
     * Written by the lookup thread and read by the caller after join, which is why it is volatile.
     * It stays null when the lookup fails or times out.
     */
    private volatile SoftInfo softInfo = null;

    private Dialog progressDialog;

    public UpdateApkVersion(Context context) {
        this.mContext = context;
    }

    /**
     * 检测更新。服务器的version_code大于当前versionCode时弹出更新提示并返回true；
     * 已是最新版本或取不到版本信息时返回false。
     */
    public boolean checkUpdate() {
        // The callers run on the UI thread and use the answer at once, so GetSoftInfo runs on its
        // own thread and is waited for, a little longer than SoapHelper's 5 s timeout at most.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    List<SoftInfo> list = new GetSoftInfo().init(null);
                    if (list != null && list.size() > 0) {
                        softInfo = list.get(0);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "获取版本信息失败：" + e);
                }
            }
        });
        thread.start();
        try {
            // If the lookup is still running after 6000 ms, softInfo is still null and the check
            // reports no update.
            thread.join(6000);
        } catch (InterruptedException e) {
            Log.e(TAG, e.toString());
        }
        if (softInfo == null) {
            return false;
        }
        try {
            // For example, server "12" against an installed 11 shows the dialog and returns true.
            // A non-numeric server value is logged and gives false.
            int iServerCode = Integer.parseInt(softInfo.getVersion_code().trim());
            int iVersionCode = mContext.getPackageManager()
                    .getPackageInfo(mContext.getPackageName(), 0).versionCode;
            if (iServerCode > iVersionCode) {
                showNoticeDialog();
                return true;
            }
        } catch (Exception e) {
            Log.e(TAG, "版本号比较失败：" + e);
        }
        return false;
    }

    /**
     * 更新提示
     */
    private void showNoticeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("软件版本更新");
        builder.setMessage(softInfo.getRemark());
        builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                downloadApk();
            }
        });
        builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                goOn();
            }
        });
        builder.create().show();
    }

    /**
     * 不更新时启动页继续加载数据
     */
    private void goOn() {
        // Other contexts get no follow-up when the update is skipped or fails.
        if (mContext instanceof WiMartActivity) {
            ((WiMartActivity) mContext).initInfo();
        }
    }

    /**
     * 下载新版本，完成后打开安装界面
     */
    private void downloadApk() {
        progressDialog = AssistantUtil.ShowMyDialog(mContext);
        // The result is posted to the main looper because the dialog, the toast and the activity
        // start must run on the UI thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            public void run() {
                final File apkFile = download();
                handler.post(new Runnable() {
                    public void run() {
                        progressDialog.dismiss();
                        if (apkFile != null) {
                            installApk(apkFile);
                        } else {
                            AssistantUtil.ShowToast2(mContext, "下载更新失败，请稍后再试", Toast.LENGTH_SHORT);
                            goOn();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * APP_UPDATE_URL + soft_link 保存到应用的外部文件目录（没有时用缓存目录），失败返回null
     */
    private File download() {
        try {
            String sLink = softInfo.getSoft_link().trim();
            File dir = mContext.getExternalFilesDir(null);
            if (dir == null) {
                dir = mContext.getCacheDir();
            }
            // The file is named after the last path segment of soft_link; for example,
            // "files/app.apk" gives "app.apk". A link without '/' keeps its whole text, since
            // lastIndexOf returns -1.
            File apkFile = new File(dir, sLink.substring(sLink.lastIndexOf('/') + 1));
            byte[] data = new DownNet().downloadResource(mContext, AppConstant.APP_UPDATE_URL + sLink);
            OutputStream os = new FileOutputStream(apkFile);
            // The stream is closed even when the write fails. Any exception between reading the
            // link and writing the file returns null.
            try {
                os.write(data);
            } finally {
                os.close();
            }
            return apkFile;
        } catch (Exception e) {
            Log.e(TAG, "下载更新失败：" + e);
            return null;
        }
    }

    /**
     * 安装APK
     */
    private void installApk(File apkFile) {
        // The installer is opened on a file Uri of the saved APK with the package-archive MIME
        // type.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        // NEW_TASK lets the installer start from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
