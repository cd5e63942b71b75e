/*
 * Builds an ongoing download notification whose custom layout shows the given description, and
 * wraps a Downloader that reports through a Handler shared with a progress runnable. The
 * constructor creates the Downloader with that handler and keeps its task. start() launches the
 * download, then tells the optional callback. dismiss() clears pending handler work and cancels
 * the notification keyed by the package-name hash.
 */
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.RemoteViews;

import com.qihoo360.launcher.theme.zc5010.R;

import java.io.File;

public class DownloadNotifier {
    Context context;
    Notification notification;
    Downloader downloader = null;
    DownloadCallback callback;
    ProgressRunnable progressUpdater = new ProgressRunnable(this);
    Handler handler = new DownloadHandler(this);
    /**
     * The notification id used by dismiss; ThemesHandler cancels with the same package-name hash,
     * so both must derive it the same way.
     */
    int packageHash;
    private DownloadTask downloadTask;


    public DownloadNotifier(Context c, String description, File target, String url,
                            String checksum, ResultListener resultListener, DownloadCallback callback) {
        context = c;
        this.callback = callback;
        this.downloader = new Downloader(c, target, url, checksum, handler, resultListener);
        this.downloadTask = downloader.getTask();
        packageHash = context.getPackageName().hashCode();
        notification = new Notification(android.R.drawable.stat_sys_download, description, System.currentTimeMillis());
        notification.contentView = new RemoteViews(context.getPackageName(), R.layout.file_downloading);
        notification.contentView.setCharSequence(R.id.file_downloading_message, "setText", description);
        // The ongoing flag keeps the user from clearing the notification while the download runs.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
    }

    final void dismiss() {
        //dismiss notification
        handler.removeCallbacks(progressUpdater);
        // Both the progress runnable and any queued code-2 message are dropped before cancelling,
        // so neither runs after the notification is gone.
        handler.removeMessages(2);
        AppUtils.cancelNotification(context, packageHash);
    }

    public void start() {
        downloader.start();
        // The callback is optional; when present, onStart fires only after downloader.start() has
        // returned.
        if (callback != null) {
            callback.onStart();
        }
    }

    public void setContentActivity(@SuppressWarnings("rawtypes") Class c) {
        Intent intent = new Intent(context, c);
        notification.contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
    }
}
