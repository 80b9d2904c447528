/*
 * Feeds data messages to the push service and reads back the posted notifications and the stored
 * extra. It then checks that device registration logs a failure when it cannot complete under
 * Robolectric. Notifications are matched by title rather than position, and registration is
 * awaited by polling the log.
 */
package matthew.henry.bible.commentary.woundinzpgd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import matthew.henry.bible.commentary.activities.LaunchActivity;
import matthew.henry.bible.commentary.activities.WebPageActivity;
import matthew.henry.bible.commentary.jewelshaap.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void dataMessagesBecomeNotifications() {
        EndureViolenc service = Robolectric.setupService(EndureViolenc.class);
        // The first message fills every field, and its link "vid" should make a tap open the web
        // page screen with that key.
        service.onMessageReceived(new RemoteMessage.Builder("sender").addData("Title", "Psalm 23")
                .addData("Description", "The Lord is my shepherd").addData("Link", "vid").addData("Extra", "x1").build());
        assertEquals("x1", AppPreferences.INSTANCE.getPreferences(app).getString("ExtraData", null));
        // With only a title, the missing fields must arrive as empty strings: the tap falls back
        // to LaunchActivity and ExtraData is overwritten with "".
        service.onMessageReceived(new RemoteMessage.Builder("sender").addData("Title", "News").build());

        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(2, posted.size());
        // The test does not rely on the shadow's list order; the title decides which notification
        // is which.
        Notification linked = posted.get(0).extras.getString(Notification.EXTRA_TITLE).equals("Psalm 23") ? posted.get(0) : posted.get(1);
        Notification plain = linked == posted.get(0) ? posted.get(1) : posted.get(0);
        assertEquals("The Lord is my shepherd", linked.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // getSavedIntent returns the intent the tap would start.
        Intent tap = shadowOf(linked.contentIntent).getSavedIntent();
        assertEquals(WebPageActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("vid", tap.getStringExtra("whoUrl"));
        assertEquals("News", plain.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(LaunchActivity.class.getName(), shadowOf(plain.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals("", AppPreferences.INSTANCE.getPreferences(app).getString("ExtraData", null));
    }

    @Test
    public void registrationWithoutPlayServicesLogsTheFailure() throws InterruptedException {
        FirebaseApp.initializeApp(app);
        EndureViolenc.getInstance().registerDevice(app);
        // Registration completes asynchronously, so this waits at most 100 × 100 ms, about ten
        // seconds, running main-looper work between checks.
        for (int i = 0; i < 100 && !failed(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(failed());
    }

    private static boolean failed() {
        // Uses a prefix match on the Analytics tag because the failure line ends with a reason.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics"))
            if (item.msg.startsWith("Register FCM / Fail / "))
                return true;
        return false;
    }
}
