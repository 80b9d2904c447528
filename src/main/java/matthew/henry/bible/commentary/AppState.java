package matthew.henry.bible.commentary;

/**
 * State shared by the app's screens while the process lives.
 */
public class AppState {
    public static int launchCount;
}
