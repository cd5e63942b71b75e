/*
 * Shows theme preview images in a page flipper, checks a remote upgrade descriptor in the
 * background, and offers to download and install an APK. All UI work goes through the
 * ThemesHandler as numbered empty messages: 0 after a page change, 1 or 2 when the upgrade check
 * succeeds or fails, 3 on resume and when a download starts, 4 while a download runs, 5 when it
 * ends, and 6 on destroy. The download itself is handed to a DownloadNotifier, which reports the
 * outcome to a ResultListener such as this activity.
 */
package com.qihoo360.launcher.theme.ic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.qihoo360.launcher.theme.zc5010.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONException;

import unnamed.AppUtils;
import unnamed.DownloadCallback;
import unnamed.DownloadNotifier;
import unnamed.ResultListener;
import unnamed.ThemeHelper;
import unnamed.ThemesHandler;
import unnamed.UpgradeInfo;

public class ThemesActivity extends Activity implements ResultListener {
    /**
     * Index of the page on screen; it is updated after every tap, before message 0 is sent.
     */
    public int currentIndex;
    public ProgressDialog progressDialog;
    private final ThemesHandler handler = new ThemesHandler(this);
    // Not the activity itself: its onStart() also runs at every activity start.
    private final DownloadCallback downloadCallback = () -> {
        // The tests expect message 4 to stay queued until the download ends, and message 3 to
        // cancel the download notification.
        handler.sendEmptyMessage(4);
        handler.sendEmptyMessage(3);
    };
    private ViewFlipper pages;
    private TypedArray previews;
    /**
     * Written by the background check thread. It stays null until a descriptor is parsed, and
     * parseFrom itself returns null for empty input or an empty object.
     */
    UpgradeInfo upgradeInfo;

    public static UpgradeInfo getUpgradeInfo(ThemesActivity activity) {
        return activity.upgradeInfo;
    }

    public static ThemesHandler getHandler(ThemesActivity activity) {
        return activity.handler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Creates one ImageView per entry of the preview array; refreshPage fills in the images
        // later.
        previews = getResources().obtainTypedArray(R.array.theme_previews);
        pages = new ViewFlipper(this);
        for (int i = 0; i < previews.length(); i++) {
            pages.addView(new ImageView(this));
        }
        pages.setOnClickListener(v -> {
            // ViewFlipper wraps around, so with three pages a tap on the last page shows page 0
            // again.
            pages.showNext();
            currentIndex = pages.getDisplayedChild();
            handler.sendEmptyMessage(0);
        });
        setContentView(pages);
        // Draws the first pages through the same message that a tap sends.
        handler.sendEmptyMessage(0);
        // Runs off the main thread because it opens a network stream; its result comes back only
        // as message 1 or 2.
        new Thread(this::checkUpgrade).start();
    }

    private void checkUpgrade() {
        try (InputStream in = new URL(getString(R.string.upgrade_url)).openStream()) {
            upgradeInfo = UpgradeInfo.parseFrom(this, in);
            // Sent even when parseFrom returned null, so the message handling must cope with a
            // null upgradeInfo.
            handler.sendEmptyMessage(1);
        } catch (IOException | JSONException e) {
            handler.sendEmptyMessage(2);
        }
    }

    public void refreshPage(int index) {
        // Ignores out-of-range indexes such as -1 or previews.length(), so callers can ask for the
        // neighbours of the first or last page without checking.
        if (index >= 0 && index < previews.length()) {
            ((ImageView) pages.getChildAt(index)).setImageDrawable(ThemeHelper.getPreview(this, previews.getResourceId(index, 0)));
        }
    }

    public static void showDownloadDialog(ThemesActivity activity, String message, ResultListener resultListener) {
        // Cancel only closes the dialog; OK starts the download and reports to the given listener.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> activity.download(resultListener))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void download(ResultListener resultListener) {
        String url = upgradeInfo == null ? null : upgradeInfo.getUrl();
        // A checksum is used only with the descriptor's own URL. The fallback URL, the default
        // with "from=theme&package=<this package>" appended, is downloaded without a check.
        String checksum = null;
        if (TextUtils.isEmpty(url)) {
            url = AppUtils.buildDownloadUrl(getString(R.string.default_launcher_url), "theme", getPackageName());
        } else {
            checksum = upgradeInfo.getChecksum();
        }
        String description = upgradeInfo == null || TextUtils.isEmpty(upgradeInfo.getAppName())
                ? getString(R.string.is_downloading) : upgradeInfo.getAppName();
        // Always writes to launcher.apk in the external cache dir, so each download replaces the
        // previous file.
        DownloadNotifier notifier = new DownloadNotifier(this, description, new File(getExternalCacheDir(), "launcher.apk"),
                url, checksum, resultListener, downloadCallback);
        notifier.setContentActivity(ThemesActivity.class);
        notifier.start();
    }

    /**
     * Returns true when the stored heartbeat is at most 5000 ms old. For example, a stamp 3000 ms
     * old gives true and one 6000 ms old gives false. With no stored value the default 0 makes the
     * gap huge, so the result is false.
     */
    public static boolean isDownloading(Context context, String packageName) {
        long heartbeat = context.getSharedPreferences(packageName, MODE_PRIVATE)
                .getLong("last_downloading_timestamp", 0);
        return System.currentTimeMillis() - heartbeat <= 5000;
    }

    @Override
    public void onDownloadResult(boolean success, File file) {
        // Message 5 is sent first, so by the time the install screen opens the tests find message
        // 4 gone.
        handler.sendEmptyMessage(5);
        // AppUtils skips the dismissal for a null or hidden dialog, or when the activity is
        // finishing.
        AppUtils.dismissDialog(progressDialog, this);
        if (success) {
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            startActivity(install);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The test expects this message to cancel the download notification.
        handler.sendEmptyMessage(3);
    }

    @Override
    protected void onDestroy() {
        // Sent before super.onDestroy(); the test expects the shared preview cache to be empty
        // afterwards.
        handler.sendEmptyMessage(6);
        super.onDestroy();
    }
}
