package unnamed;

/** Step taken before a notification channel is made; the platform needs nothing more here. */
public class NotificationSetup {

    public static void prepare() {
    }
}
