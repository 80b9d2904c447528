/*
 * Turns one push message into a posted notification. It stores the extra value, makes sure the
 * channel exists, picks what a tap opens, optionally downloads a large picture, then posts under
 * an ID taken from the clock. The link and picture values must not be null, and an empty value
 * means absent.
 */
package matthew.henry.bible.commentary.woundinzpgd;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.io.InputStream;
import java.net.URL;

import matthew.henry.bible.commentary.activities.LaunchActivity;
import matthew.henry.bible.commentary.activities.WebPageActivity;
import matthew.henry.bible.commentary.jewelshaap.AppPreferences;

/**
 * Posts a push message as a notification.
 */
public class NotificationDisplay {
    public static final NotificationDisplay INSTANCE = new NotificationDisplay();
    private static final String CHANNEL_ID = "messages";

    public void display(Context context, String title, String description, String link, String extra, String bigImg) {
        // The value is written even when empty, so each message replaces the previous one.
        AppPreferences.INSTANCE.getPreferences(context).edit().putString("ExtraData", extra).apply();

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26. Repeating this call for an existing ID does not add a
        // second channel, so doing it for each message is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Messages", NotificationManager.IMPORTANCE_DEFAULT));

        // The link opens that page; without one, the tap opens the app.
        Intent intent = link.isEmpty() ? new Intent(context, LaunchActivity.class)
                : new Intent(context, WebPageActivity.class).putExtra("whoUrl", link);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // This value is both the request code and the notification ID. Distinct request codes keep
        // each tap intent and its extras apart, instead of FLAG_UPDATE_CURRENT overwriting one
        // shared intent.
        int id = (int) System.currentTimeMillis();
        PendingIntent tap = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(title)
                .setContentText(description)
                .setContentIntent(tap)
                .setAutoCancel(true);
        // The download runs on the calling thread, so posting waits for it.
        Bitmap picture = loadPicture(bigImg);
        if (picture != null)
            builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(picture));
        manager.notify(id, builder.build());
    }

    /** The picture at url, or null when url is empty or does not load. */
    private Bitmap loadPicture(String url) {
        if (url.isEmpty())
            return null;
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }
}
