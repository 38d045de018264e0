package solutions.hubner.isa7;

/**
 * Process-wide flags: whether MainScreen is showing, which FBMessagingService's runnables check
 * before they touch it, and whether the settings were read at boot.
 */
public class ActivityVisible {
    private static boolean activityVisible;
    private static boolean bootRead;

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }

    public static boolean isBootRead() {
        return bootRead;
    }

    public static void bootWasRead(boolean read) {
        bootRead = read;
    }
}
