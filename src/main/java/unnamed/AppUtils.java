/*
 * Static helpers with no state: building a download URL, looking up a package, cancelling a
 * notification, toasts, guarded dialog dismissal and writing a preference.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.Toast;

public class AppUtils {
    public static String buildDownloadUrl(String url, String from, String packageName) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + "from=" + from + "&package=" + packageName;
    }

    /**
     * A missing package shows up as NameNotFoundException, which maps to false.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void cancelNotification(Context context, int id) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void dismissDialog(Dialog dialog, Activity activity) {
        // Leaves a null or hidden dialog alone, and does nothing while the activity is finishing.
        if (dialog != null && dialog.isShowing() && !activity.isFinishing()) {
            dialog.dismiss();
        }
    }

    public static ProgressDialog showProgressDialog(Context context, String title, String message, boolean indeterminate, boolean cancelable) {
        return ProgressDialog.show(context, title, message, indeterminate, cancelable);
    }

    public static void putLong(Context context, String key, long value) {
        // Writes to the preferences file named after the context's package; apply() stores the
        // value asynchronously.
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
                .putLong(key, value).apply();
    }
}
