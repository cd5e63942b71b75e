/*
 * Receives a download's outcome and target file; DownloadTask calls it on its handler's thread
 * after deleting any failed file.
 */
package unnamed;

import java.io.File;

public interface ResultListener {
    void onDownloadResult(boolean success, File file);
}
