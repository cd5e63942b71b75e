/*
 * Runnable that draws the current percent into the notifier's progress bar, determinate on a scale
 * of 0 to 100. It re-posts the notification under the notifier's packageHash id, so each call
 * replaces the previous notification. DownloadHandler sets percent just before queueing it.
 */
package unnamed;

import android.app.NotificationManager;
import android.content.Context;

import com.qihoo360.launcher.theme.zc5010.R;

public class ProgressRunnable implements Runnable {
    private final DownloadNotifier notifier;
    int percent;

    public ProgressRunnable(DownloadNotifier notifier) {
        this.notifier = notifier;
    }

    @Override
    public void run() {
        notifier.notification.contentView.setProgressBar(R.id.file_downloading_progress, 100, percent, false);
        ((NotificationManager) notifier.context.getSystemService(Context.NOTIFICATION_SERVICE))
                .notify(notifier.packageHash, notifier.notification);
    }
}
