/*
 * Posts a tappable notification asking the user to log on to an account. Tapping it opens the
 * log-on screen for that user through MainActivity.newLogOnIntent. The texts come from AppStrings,
 * and each call is logged at verbose level.
 */
package caltavel.notes.app;

import caltavel.android.log.TagJournal;
import caltavel.util.Assert;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.NotificationCompat;

import com.alobarproductions.notes.R;

public class AppNotification {
    private static final TagJournal journal = new TagJournal(NotesApplication.journal, AppNotification.class.getSimpleName());
    private final Context context;

    public AppNotification(Context context) {
        // Keeps only the application context, so holding this object does not keep an Activity
        // alive.
        this.context = Assert.assigned(context).getApplicationContext();
    }

    private static int getLogOnAccountId(String userUuid) {
        //
        // One ID per user, so a new notification for the same user replaces the still-existing one.
        //
        return userUuid.hashCode();
    }

    public void notifyLogOnAccount(String userUuid, String usernameOrDefault) {
        // Both arguments go through Assert.assigned first. userUuid also supplies the notification
        // ID.
        Assert.assigned(userUuid);
        Assert.assigned(usernameOrDefault);

        int notificationId = getLogOnAccountId(userUuid);
        journal.v("notifyLogOnAccount(userUuid: %s, username: %s, notificationId: %d)",
                userUuid,
                usernameOrDefault,
                notificationId);

        // The notification ID doubles as the request code, which keeps the PendingIntents of
        // different users distinct, because extras alone do not distinguish them. Flags 0 leaves
        // the extras of an existing matching PendingIntent unchanged.
        PendingIntent pending = PendingIntent.getActivity(
                context,
                notificationId,
                MainActivity.newLogOnIntent(context, userUuid),
                0);

        AppStrings strings = new AppStrings(context);

        Notification notification = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_account_box_white_24dp)
                .setContentTitle(strings.LogOnNotification_title())
                .setContentText(strings.LogOnNotification_text(usernameOrDefault))
                .setContentIntent(pending)
                .setAutoCancel(true)
                .build();

        NotificationManagerCompat.from(context).notify(notificationId, notification);
    }
}
