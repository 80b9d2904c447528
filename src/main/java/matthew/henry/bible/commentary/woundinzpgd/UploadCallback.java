package matthew.henry.bible.commentary.woundinzpgd;

/**
 * Told when the site has taken the device's push token.
 */
public interface UploadCallback {
    void onSuccess(String token);
}
