/*
 * Holds upgrade metadata parsed from a JSON stream and decides how it is delivered: through a
 * market app or link, or by direct download from a built URL. parseFrom reads the whole stream
 * into a string, returns null for empty text or an empty object, and fills fields using opt
 * defaults. canOpenMarket checks that the market fields form a usable route. openInMarket checks
 * it again before building and starting a VIEW intent.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeInfo {
    private static final String DOWNLOAD_TYPE_MARKET = "market";
    private static final String DOWNLOAD_TYPE_APP_DIRECT = "app";
    /**
     * Set through optInt with a default of 0, so it is never null after parseFrom.
     */
    private Integer versionCode;
    private String versionName;

    private String url;
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    private String checksum;
    private String releaseNotes;
    private String appName;

    /**
     * Defaults to "app"; only the exact value "market" enables the market path.
     */
    private String downType;
    private String marketPackage;
    private String marketIntentUri;
    private String marketUrl;

    private String packageName;

    public void setVersionCode(Integer versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setReleaseNotes(String releaseNotes) {
        this.releaseNotes = releaseNotes;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    /**
     * The stream is read to its end. Malformed JSON throws JSONException and read failures throw
     * IOException; neither returns null.
     */
    public static UpgradeInfo parseFrom(Context context, InputStream inputStream) throws IOException, JSONException {
        StringWriter writer = new StringWriter();
        IoUtils.copy(inputStream, writer);
        String jsonStr = writer.toString();
        // Empty input returns null instead of letting the JSON parser throw on an empty string.
        if (jsonStr == null || jsonStr.length() == 0) {
            return null;
        }
        JSONObject json = new JSONObject(jsonStr);
        // Input of {} parses to length 0 and also yields null.
        if (json != null && json.length() > 0) {
            UpgradeInfo info = new UpgradeInfo();
            // The opt calls never throw on missing keys. versionCode falls back to 0, plain
            // optString to an empty string, and forceUpgrade to false.
            info.setVersionCode(json.optInt("versionCode", 0));
            info.setVersionName(json.optString("versionName"));
            // Only the URL built by AppUtils.buildDownloadUrl, with "theme" and the package name,
            // is stored; the raw value is not.
            info.setUrl(AppUtils.buildDownloadUrl(json.optString("url"), "theme", context.getPackageName()));
            info.setChecksum(json.optString("checksum"));
            info.setReleaseNotes(json.optString("releaseNotes"));
            info.setForceUpgrade(json.optBoolean("forceUpgrade", false));
            JSONObject appJson = json.optJSONObject("app");
            if (appJson != null) {
                info.setPackageName(appJson.optString("packageName"));
                info.setAppName(appJson.optString("name"));
            }
            // Market fields are read only for "market", so for any other type they stay null and
            // canOpenMarket is false.
            info.downType = json.optString("downType", DOWNLOAD_TYPE_APP_DIRECT);
            if (DOWNLOAD_TYPE_MARKET.equals(info.downType)) {
                JSONObject marketJson = json.optJSONObject("market");
                if (marketJson != null) {
                    info.marketIntentUri = marketJson.optString("intentUri");
                    info.marketPackage = marketJson.optString("package");
                    info.marketUrl = marketJson.optString("url");
                }
            }

            return info;

        }
        return null;
    }

    public void setForceUpgrade(boolean forceUpgrade) {
        this.forceUpgrade = forceUpgrade;
    }

    private boolean forceUpgrade = false;

    /**
     * Requires type "market" and a non-empty intent URI, plus either no marketPackage or a
     * marketUrl to fall back on. Example: package set and url empty gives false; package empty and
     * url empty gives true.
     */
    public boolean canOpenMarket() {
        return DOWNLOAD_TYPE_MARKET.equals(downType)
                && !TextUtils.isEmpty(marketIntentUri)
                && (TextUtils.isEmpty(marketPackage)
                || !TextUtils.isEmpty(marketUrl));
    }

    public boolean openInMarket(Context context) {
        if (!canOpenMarket()) {
            return false;
        }
        boolean opened = false;
        try {
            Intent marketIntent = null;
            // Without a package, the URI goes to any activity that handles it.
            if (TextUtils.isEmpty(marketPackage)) {
                marketIntent = new Intent(Intent.ACTION_VIEW);
                marketIntent.setData(Uri.parse(marketIntentUri));
            } else {
                // If the market app is installed, the intent is pinned to it. Otherwise marketUrl
                // opens instead, with NEW_TASK so it can start from a non-activity context.
                if (AppUtils.isPackageInstalled(context, marketPackage)) {
                    marketIntent = new Intent(Intent.ACTION_VIEW);
                    marketIntent.setPackage(marketPackage);
                    marketIntent.setData(Uri.parse(marketIntentUri));
                } else {
                    marketIntent = new Intent(Intent.ACTION_VIEW, Uri
                            .parse(marketUrl));
                    marketIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                }
            }
            context.startActivity(marketIntent);
            opened = true;
        } catch (Throwable e) {
            // no activity could handle the intent; report failure
        }
        // True only when startActivity returned without throwing.
        return opened;
    }
}
