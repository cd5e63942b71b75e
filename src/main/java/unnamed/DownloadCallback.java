/*
 * Single-method callback handed to DownloadNotifier; the activity's version sends its handler
 * messages 4 and 3.
 */
package unnamed;

public interface DownloadCallback {
    void onStart();
}
