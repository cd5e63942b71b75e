/*
 * Thin wrapper that builds a DownloadTask and starts it on its own thread, with getTask exposing
 * that thread. Because Thread.start may be called only once, a second start() throws
 * IllegalThreadStateException.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import java.io.File;

public class Downloader {
    private final DownloadTask task;

    public Downloader(Context context, File target, String url, String checksum, Handler handler, ResultListener resultListener) {
        task = new DownloadTask(target, url, checksum, handler, resultListener);
    }

    public DownloadTask getTask() {
        return task;
    }

    public void start() {
        task.start();
    }
}
