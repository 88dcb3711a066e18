package unnamed;

import android.app.NotificationChannel;

/** Makes the notification channels of the services. */
public class ChannelFactory {

    public static NotificationChannel create(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
