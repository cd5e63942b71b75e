/*
 * Main-thread handler that turns a DownloadTask's messages into notification updates. Message what
 * 2 carries a percentage in arg1 and refreshes the progress bar, and what 3 dismisses the
 * notifier. It is bound to the main looper so the worker thread can send to it.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class DownloadHandler extends Handler {
    private final DownloadNotifier notifier;

    public DownloadHandler(DownloadNotifier notifier) {
        super(Looper.getMainLooper());
        this.notifier = notifier;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 2) {
            // One shared ProgressRunnable is reused, so its percent is set just before it is
            // queued.
            notifier.progressUpdater.percent = msg.arg1;
            // At the front, so that the progress shows before an end message already queued.
            postAtFrontOfQueue(notifier.progressUpdater);
        } else if (msg.what == 3) {
            notifier.dismiss();
        }
    }
}
