/*
 * Turns incoming Firebase Cloud Messaging data messages into on-screen notifications and registers
 * the device's messaging token. Received payloads are reduced to five string fields and passed to
 * NotificationDisplay. Registration fetches the current token asynchronously, stores it with the
 * app version in the app's shared preferences, then hands it to TokenUploader. Analytics events
 * record failed token fetches and successful uploads.
 */
package matthew.henry.bible.commentary.woundinzpgd;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Objects;

import matthew.henry.bible.commentary.jewelshaap.AnalyticsTracker;
import matthew.henry.bible.commentary.jewelshaap.AppPreferences;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class EndureViolenc extends FirebaseMessagingService
{

	private final AppPreferences appPreferences = AppPreferences.INSTANCE;

	private final AnalyticsTracker eventLogger = AnalyticsTracker.INSTANCE;

	private static EndureViolenc instance;

	/**
	 * Lazily creates one shared instance on first call and returns that same object afterwards.
	 */
	public static EndureViolenc getInstance()
	{

		if (instance == null)
		{
			instance = new EndureViolenc();
		}
		return instance;
	}

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage)
	{

		String title, description, link, extra, bigImg;

		// Each absent key becomes an empty string, so display always receives non-null arguments;
		// keys are case-sensitive, so "title" would not match "Title".
		title = remoteMessage.getData().get("Title") != null ? remoteMessage.getData().get("Title"):"";
		description = remoteMessage.getData().get("Description") != null ? remoteMessage.getData().get("Description"):"";
		link = remoteMessage.getData().get("Link") != null ? remoteMessage.getData().get("Link"):"";
		extra = remoteMessage.getData().get("Extra") != null ? remoteMessage.getData().get("Extra"):"";
		bigImg = remoteMessage.getData().get("BigImg") != null ? remoteMessage.getData().get("BigImg"):"";

		NotificationDisplay.INSTANCE.display(this, title, description, link, extra, bigImg);
	}

	@Override
	public void onNewToken(String s)
	{
		// Only delegates, so a refreshed token is neither stored nor uploaded here; that happens
		// only through registerDevice.
		super.onNewToken(s);
	}

	public void registerDevice(final Context context)
	{

		// Preferences are resolved before the asynchronous token request so the completion
		// callback can write to them.
		final SharedPreferences prefs = this.appPreferences.getPreferences(context);
		FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
			@Override
			public void onComplete(Task<String> task)
			{
				if (!task.isSuccessful())
				{
					eventLogger.trackEvent(context, "Register FCM", "Fail", Objects.requireNonNull(task.getException()).toString());
				}
				else
				{

					String regId = task.getResult();

					final int appVersion = appPreferences.getAppVersion(context);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("registration_id", regId);
					editor.putInt("appVersion", appVersion);
					// apply commits in the background, so the upload can start before the values
					// reach disk.
					editor.apply();

					// Only a successful upload is logged; no failure outcome is handled in this
					// callback.
					TokenUploader.INSTANCE.upload(regId, new UploadCallback() {
						@Override
						public void onSuccess(String token)
						{
							eventLogger.trackEvent(context, "Register FCM", "Ok", "Fine");
						}
					});
				}
			}
		});
	}


}
