package unnamed;

import android.content.Context;

import androidx.core.app.NotificationCompat;

/** Builds the services' notifications. */
public class NotificationHelper {

    public static class Builder extends NotificationCompat.Builder {
        public Builder(Context context, String channelId) {
            super(context, channelId);
        }
    }
}
