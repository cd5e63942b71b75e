/*
 * Dispatches numeric message codes for a themes screen. It refreshes pages near the current index,
 * picks between a market link and a download dialog for an upgrade, reports a checking error, and
 * replaces the progress dialog. It also drives a heartbeat loop: code 4 re-sends itself every 2000
 * ms until code 1 (when the market opens), code 2 or code 5 removes it.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.qihoo360.launcher.theme.ic.ThemesActivity;
import com.qihoo360.launcher.theme.zc5010.R;

public class ThemesHandler extends Handler {
    /**
     * Every case acts on this activity, which the handler holds for as long as it lives.
     */
    final ThemesActivity activity;

    public ThemesHandler(ThemesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // Refreshes three pages around the current index: currentIndex 5 refreshes 4, then
                // 5, then 6.
                activity.refreshPage(activity.currentIndex - 1);
                activity.refreshPage(activity.currentIndex);
                activity.refreshPage(activity.currentIndex + 1);
                break;
            case 1: {
                // getUpgradeInfo may be null, so the market path is taken only with parsed info
                // that passes canOpenMarket and opens; otherwise the download dialog is shown.
                if (ThemesActivity.getUpgradeInfo(activity) != null && ThemesActivity.getUpgradeInfo(activity).canOpenMarket()
                        && ThemesActivity.getUpgradeInfo(activity).openInMarket(activity)) {
                    // Only a successful market open ends the heartbeat here; the dialog branch
                    // leaves code 4 running.
                    removeMessages(4);
                } else {
                    ThemesActivity.showDownloadDialog(activity, activity.getString(R.string.download_launcher_msg), activity);
                }
                break;
            }
            case 2: {
                AppUtils.showToast(activity, R.string.download_checking_error);
                // A checking error also ends the heartbeat loop.
                removeMessages(4);
                break;
            }
            case 3: {
                // The old dialog is dismissed first, so this path never stacks two progress
                // dialogs. If the package is still downloading, a fresh one is shown; otherwise
                // the notification keyed by the package-name hash is cancelled.
                AppUtils.dismissDialog(activity.progressDialog, activity);
                if (ThemesActivity.isDownloading(activity, activity.getPackageName())) {
                    activity.progressDialog = AppUtils.showProgressDialog(activity, activity.getString(R.string.theme_begin_download), activity.getString(R.string.is_downloading), true, true);
                } else {
                    AppUtils.cancelNotification(activity, activity.getPackageName().hashCode());
                }
                break;
            }
            case 4: {
                // keep recording a heartbeat while the download is running
                AppUtils.putLong(activity, "last_downloading_timestamp", System.currentTimeMillis());
                // Re-posting itself makes code 4 a loop, so successive stored timestamps differ by
                // roughly 2000 ms. It stops only when another case calls removeMessages(4).
                sendEmptyMessageDelayed(4, 2000);
                break;
            }
            case 5: {
                removeMessages(4);
                break;
            }
            case 6: {
                ThemeHelper.reset();
                break;
            }
        }
    }
}
