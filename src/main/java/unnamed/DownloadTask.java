/*
 * Worker thread that streams a URL into a file, hashes the bytes with MD5 as they are written, and
 * sends progress messages to a handler. At the end it deletes the file if anything failed or the
 * checksum did not match. It then sends what 3 and posts the result to the listener, so the
 * listener runs only after that message has been handled.
 */
package unnamed;

import android.os.Handler;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;

public class DownloadTask extends Thread {
    private final File target;
    private final String url;
    private final String checksum;
    private final Handler handler;
    private final ResultListener resultListener;

    DownloadTask(File target, String url, String checksum, Handler handler, ResultListener resultListener) {
        this.target = target;
        this.url = url;
        this.checksum = checksum;
        this.handler = handler;
        this.resultListener = resultListener;
    }

    @Override
    public void run() {
        // Any exception, whether from the network, the file or the digest lookup, counts as a
        // plain failure.
        boolean success;
        try {
            success = download();
        } catch (Exception e) {
            success = false;
        }
        if (!success) {
            // Leaves no partial or mismatched file behind.
            target.delete();
        }
        handler.sendEmptyMessage(3);
        // Copies the flag into a final local so the lambda can capture it.
        boolean result = success;
        handler.post(() -> resultListener.onDownloadResult(result, target));
    }

    private boolean download() throws Exception {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        URLConnection connection = new URL(url).openConnection();
        // The length is -1 when the server sends none; then only the initial 0% message goes out.
        long length = connection.getContentLength();
        long done = 0;
        int percent = 0;
        handler.obtainMessage(2, percent, 0).sendToTarget();
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                md5.update(buffer, 0, n);
                done += n;
                // Sends a message only when the whole percentage changes. For example, with a
                // length of 200000 the first 8192-byte read gives 819200/200000 = 4, so arg1 4 is
                // sent. The product is computed as a long, so large files do not overflow.
                if (length > 0 && done * 100 / length != percent) {
                    percent = (int) (done * 100 / length);
                    handler.obtainMessage(2, percent, 0).sendToTarget();
                }
            }
        }
        // A null or empty checksum accepts any content. Otherwise the digest is formatted as 32
        // zero-padded hex digits and compared ignoring case, so a short value like "0123" never
        // matches.
        return TextUtils.isEmpty(checksum)
                || checksum.equalsIgnoreCase(String.format("%032x", new BigInteger(1, md5.digest())));
    }
}
