package com.zendetra.landlordmanage.common;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import org.apache.commons.lang3.StringUtils;

import com.zendetra.landlordmanage.bean.AppVersion;
import com.zendetra.landlordmanage.enums.YesNoEnums;
import com.zendetra.landlordmanage.utils.HttpUtil;

import java.io.File;
import java.io.IOException;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 版本更新: offers a newer version the server announced (request 000005) and, only when the user
 * asks for it, downloads its installation package through HttpUtil into
 * Constant.SDCARD_BASE_PATH/update/ and hands it to the system installer.
 * <p>
 * The download needs the storage permission: without it the manager asks for it on the activity
 * with request code {@link #REQUEST_CODE_STORAGE}, and the screen calls
 * {@link #showDownloadDialog()} once it is granted. {@link #isUpdataClick} and
 * {@link #isDownloading} let the screen tell whether the user accepted and whether a download is
 * running. Dialogs and toasts run on the main thread.
 */
public class ApkUpdateManager {
    private static final String TAG = "ApkUpdateManager";

    /** Request code of the storage permission the download asks for. */
    public static final int REQUEST_CODE_STORAGE = 100;
    /** Folder (under Constant.SDCARD_BASE_PATH) and name of the downloaded package. */
    private static final String APK_FOLDER = "update/";
    private static final String APK_NAME = "landlordmanage.apk";

    /** True once the user chose "立即更新". */
    public boolean isUpdataClick;
    /** True while the package is downloading. */
    public boolean isDownloading;

    private final Activity mActivity;
    private final String mApkUrl;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mForce;
    private AlertDialog mDownloadDialog;
    private ProgressBar mProgressBar;
    private TextView mProgressText;
    private Thread mDownloadThread;

    /**
     * @param activity the screen the dialogs show on (for a tab, its parent activity)
     * @param apkUrl   where the package is: a full URL, or a path under Constant.getHTTP_FILE_URL()
     */
    public ApkUpdateManager(Activity activity, String apkUrl) {
        if (activity == null) {
            throw new IllegalArgumentException("activity must not be null");
        }
        mActivity = activity;
        mApkUrl = apkUrl;
    }

    /**
     * Tells the user about the new version: its name and what it brings, with "立即更新", which
     * starts the download (asking for the storage permission first when needed), and, unless the
     * update is forced (isForce "1"), "以后再说", which only closes the notice. The caller has
     * already found the version newer than the installed one.
     */
    public void checkUpdateInfo(AppVersion version) {
        if (version == null || mActivity.isFinishing()) {
            return;
        }
        mForce = YesNoEnums.YES.getKey().equals(version.getIsForce());
        String title = "发现新版本";
        if (StringUtils.isNotBlank(version.getVersionname())) {
            title += " " + version.getVersionname();
        }
        String message = StringUtils.isNotBlank(version.getContent()) ? version.getContent()
                : "有新的版本可以更新，是否现在更新？";
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity).setTitle(title)
                .setMessage(message)
                .setCancelable(!mForce)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        isUpdataClick = true;
                        if (EasyPermissions.hasPermissions(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            showDownloadDialog();
                        } else {
                            EasyPermissions.requestPermissions(mActivity, "下载新版本需要授权手机存储权限",
                                    REQUEST_CODE_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        }
                    }
                });
        if (!mForce) {
            builder.setNegativeButton("以后再说", null);
        }
        builder.show();
    }

    /**
     * Shows the download's progress and starts the download, unless one is running (then it only
     * shows the progress again). "取消" (not offered for a forced update) stops it. A finished
     * download opens the installer; a failed one shows a toast.
     */
    public void showDownloadDialog() {
        if (mActivity.isFinishing()) {
            return;
        }
        if (isDownloading) {
            if (mDownloadDialog != null && !mDownloadDialog.isShowing()) {
                mDownloadDialog.show();
            }
            return;
        }
        final String url = downloadUrl();
        if (url == null) {
            toast("新版本的下载地址无效");
            return;
        }
        LinearLayout content = new LinearLayout(mActivity);
        content.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (20 * mActivity.getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        mProgressBar = new ProgressBar(mActivity, null, android.R.attr.progressBarStyleHorizontal);
        mProgressBar.setMax(100);
        mProgressText = new TextView(mActivity);
        mProgressText.setGravity(Gravity.END);
        mProgressText.setText("0%");
        content.addView(mProgressBar, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        content.addView(mProgressText, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity).setTitle("正在下载新版本")
                .setView(content)
                .setCancelable(false);
        if (!mForce) {
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    cancelDownload();
                }
            });
        }
        mDownloadDialog = builder.show();

        final File apk = new File(Constant.SDCARD_BASE_PATH + APK_FOLDER + APK_NAME);
        isDownloading = true;
        mDownloadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Outcomes of a download that was cancelled (and maybe replaced) meanwhile are
                // ignored: they only count while this thread is still the running download.
                final Thread self = Thread.currentThread();
                try {
                    HttpUtil.download(url, apk, new HttpUtil.DownloadListener() {
                        @Override
                        public void onProgress(final long done, final long total) {
                            mMainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mDownloadThread == self) {
                                        showProgress(done, total);
                                    }
                                }
                            });
                        }
                    });
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (finishDownload(self)) {
                                installApk(apk);
                            }
                        }
                    });
                } catch (final IOException e) {
                    Log.w(TAG, "download of " + url + " failed", e);
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (finishDownload(self)) {
                                toast("新版本下载失败，请稍后重试");
                            }
                        }
                    });
                }
            }
        });
        mDownloadThread.start();
    }

    /** The package's URL, or null when there is none. */
    private String downloadUrl() {
        if (StringUtils.isBlank(mApkUrl)) {
            return null;
        }
        String url = mApkUrl.trim();
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        String base = Constant.getHTTP_FILE_URL();
        return url.startsWith("/") ? base + url.substring(1) : base + url;
    }

    private void showProgress(long done, long total) {
        if (mProgressBar == null) {
            return;
        }
        if (total > 0) {
            int percent = (int) Math.min(100, done * 100 / total);
            mProgressBar.setIndeterminate(false);
            mProgressBar.setProgress(percent);
            mProgressText.setText(percent + "%");
        } else {
            mProgressBar.setIndeterminate(true);
            mProgressText.setText(done / 1024 + "KB");
        }
    }

    /**
     * Ends the state of the download run by thread and closes its dialog. False when that download
     * is no longer the running one (it was cancelled meanwhile; its outcome is then ignored).
     */
    private boolean finishDownload(Thread thread) {
        if (mDownloadThread != thread) {
            return false;
        }
        mDownloadThread = null;
        isDownloading = false;
        dismissDownloadDialog();
        return true;
    }

    /** Stops the running download; the user has to choose the update again. */
    private void cancelDownload() {
        if (mDownloadThread != null) {
            mDownloadThread.interrupt();
            mDownloadThread = null;
        }
        isDownloading = false;
        isUpdataClick = false;
        dismissDownloadDialog();
    }

    private void dismissDownloadDialog() {
        if (mDownloadDialog != null && mDownloadDialog.isShowing()) {
            mDownloadDialog.dismiss();
        }
        mDownloadDialog = null;
        mProgressBar = null;
        mProgressText = null;
    }

    /** Opens the system installer on the downloaded package. */
    private void installApk(File apk) {
        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(mActivity, "com.zendetra.landlordmanage.fileprovider", apk);
        } else {
            uri = Uri.fromFile(apk);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            mActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            toast("未找到可安装新版本的程序");
        }
    }

    private void toast(String text) {
        Toast.makeText(mActivity, text, Toast.LENGTH_SHORT).show();
    }
}
