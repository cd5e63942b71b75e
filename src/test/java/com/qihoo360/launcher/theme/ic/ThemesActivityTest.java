/*
 * Robolectric tests that drive ThemesActivity end to end: the upgrade dialog, a download that ends
 * in an install intent, a checksum failure, page taps, the handler's message codes and the parse
 * rules of UpgradeInfo. The main looper is paused, so the tests advance it explicitly with
 * runUntil or idle while background threads do the network work. Every test starts only after
 * setup has seen the upgrade-check dialog.
 */
package com.qihoo360.launcher.theme.ic;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.qihoo360.launcher.theme.zc5010.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import unnamed.DownloadNotifier;
import unnamed.ThemeHelper;
import unnamed.ThemesHandler;
import unnamed.UpgradeInfo;

/** Needs the stubs server of the README. */
@RunWith(RobolectricTestRunner.class)
public class ThemesActivityTest {
    /**
     * Shadow of the paused main looper; handler messages run only when a test advances it.
     */
    private final ShadowLooper looper = shadowOf(Looper.getMainLooper());
    private ActivityController<ThemesActivity> controller;
    private ThemesActivity activity;
    private ThemesHandler handler;
    private ShadowNotificationManager notifications;
    private Boolean result;

    // One task at a time, so no state is missed.
    private void runUntil(BooleanSupplier condition) throws InterruptedException {
        // Runs up to 500 rounds of one task plus a 10 ms sleep, about five seconds in total,
        // giving worker threads time between tasks. It fails if the condition is still false at
        // the end.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            looper.runOneTask();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private UpgradeInfo parse(String json) throws Exception {
        // Parses JSON into an UpgradeInfo without any network access, through the same parseFrom
        // the activity uses.
        return UpgradeInfo.parseFrom(activity, new ByteArrayInputStream(json.getBytes()));
    }

    @Before
    public void startAndWaitForUpgradeCheck() throws InterruptedException {
        controller = Robolectric.buildActivity(ThemesActivity.class).setup();
        activity = controller.get();
        handler = ThemesActivity.getHandler(activity);
        notifications = shadowOf(activity.getSystemService(NotificationManager.class));
        // The activity's background check ends in a dialog, so each test waits for that dialog
        // before it starts.
        runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
    }

    @Test
    public void checkOffersDownloadThatEndsInInstaller() throws InterruptedException {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.download_launcher_msg), shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The test expects the download notification under the hash code of the package name.
        int id = activity.getPackageName().hashCode();
        runUntil(() -> notifications.getNotification(id) != null);
        assertEquals("Launcher", notifications.getNotification(id).tickerText);
        // While the download runs, the progress dialog must appear and message 4 must be pending.
        runUntil(() -> activity.progressDialog != null);
        assertTrue(handler.hasMessages(4));

        runUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // Drains the messages left after the install intent before the end state is checked.
        looper.idle();
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(new File(install.getData().getPath()).length() > 0);
        assertEquals(0, notifications.size());
        assertFalse(handler.hasMessages(4));
    }

    @Test
    public void wrongChecksumFailsAndDeletesFile() throws InterruptedException {
        File target = new File(activity.getCacheDir(), "l.apk");
        // The checksum "0123" can never equal a 32-digit MD5 hex string, so this download must
        // fail. The start callback is null here.
        new DownloadNotifier(activity, "", target, activity.getString(R.string.default_launcher_url), "0123",
                (success, file) -> result = success, null).start();
        runUntil(() -> result != null);
        assertFalse(result);
        assertFalse(target.exists());
    }

    @Test
    public void tapShowsNextPageAndPreparesPagesAroundIt() {
        ViewGroup pages = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // One tap from page 0 shows page 1, and the refresh must fill pages 0 through 2, so the
        // preview array needs at least three entries.
        pages.performClick();
        looper.idle();
        assertEquals(1, activity.currentIndex);
        for (int i = 0; i < 3; i++) {
            assertNotNull(((ImageView) pages.getChildAt(i)).getDrawable());
        }
    }

    @Test
    public void failedCheckOrMarketStopsHeartbeatAndParseRules() throws Exception {
        // Message 4 is queued first so the test can see that message 2, a failed check, removes it
        // and shows the checking-error toast.
        handler.sendEmptyMessage(4);
        handler.sendEmptyMessage(2);
        looper.idle();
        assertEquals(activity.getString(R.string.download_checking_error), ShadowToast.getTextOfLatestToast());
        assertFalse(handler.hasMessages(4));

        // With a market descriptor, message 1 starts an activity for its url "u:m" and again
        // removes message 4.
        activity.upgradeInfo = parse("{\"downType\":\"market\",\"market\":{\"intentUri\":\"m:l\",\"package\":\"p\",\"url\":\"u:m\"}}");
        handler.sendEmptyMessage(4);
        handler.sendEmptyMessage(1);
        looper.idle();
        assertEquals("u:m", shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(handler.hasMessages(4));
        // From here on, intents that cannot be resolved are not started, so the next message 1
        // falls back to a dialog, making two dialogs counting the one from setup.
        shadowOf(activity.getApplication()).checkActivities(true);
        handler.sendEmptyMessage(1);
        looper.idle();
        assertEquals(2, ShadowAlertDialog.getShownDialogs().size());

        // Empty input and an empty object parse to null, truncated JSON throws, and a market entry
        // without a url cannot open the market.
        assertNull(parse(""));
        assertNull(parse("{}"));
        assertThrows(JSONException.class, () -> parse("{\"url\""));
        assertFalse(parse("{\"downType\":\"market\",\"market\":{\"intentUri\":\"m:l\",\"package\":\"p\"}}").openInMarket(activity));
    }

    @Test
    public void resumeClearsNotificationAndDestroyEmptiesCache() {
        // Posts a notification under the download's id, so the resume that sends message 3 must
        // cancel it.
        activity.getSystemService(NotificationManager.class).notify(activity.getPackageName().hashCode(), new Notification());
        controller.pause().resume();
        looper.idle();
        assertEquals(0, notifications.size());

        // Cached before destroy; after message 6 the helper must load a new instance.
        Object cached = ThemeHelper.getPreview(activity, R.drawable.preview1);
        controller.pause().stop().destroy();
        looper.idle();
        assertNotSame(cached, ThemeHelper.getPreview(activity, R.drawable.preview1));
    }
}
