/*
 * Handles Firebase Cloud Messaging callbacks. When an incoming message carries a notification
 * payload, it posts a system notification showing that title and body, and tapping it opens
 * MainActivity in a fresh task. On Android O and later, the notification channel is created before
 * each post, using the id and name from Settings. New registration tokens are only passed to the
 * superclass.
 */
package ielts.vocabulary.function.firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import ielts.vocabulary.MainActivity;
import ielts.vocabulary.advanced.R;
import ielts.vocabulary.settings.Settings;
import ielts.vocabulary.support.LogHelper;

public class FirebaseMsgService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Builds an expanded-text notification with sound, vibration and auto-cancel, then posts it
     * under an id taken from the current time.
     */
    private void showNotification(final String messageTitle, final String messageBody) {
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        final Intent intent = new Intent(getBaseContext(), MainActivity.class);
        // NEW_TASK is required to start an activity from a service context. CLEAR_TASK removes the
        // existing task, so MainActivity becomes its root.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Masking to the low 28 bits gives a non-negative request code. For example, millis
        // 0x18F3A2B4C5D becomes 0xA2B4C5D, so successive notifications get distinct
        // PendingIntents.
        int id = (int) (System.currentTimeMillis() & 0xfffffff);
        PendingIntent pendingIntent;
        // FLAG_IMMUTABLE exists from API 23, and Android 12 requires mutability to be declared.
        // Older devices fall back to FLAG_UPDATE_CURRENT.
        if (Build.VERSION.SDK_INT >= 23) {
            pendingIntent = PendingIntent.getActivity(getBaseContext(), id, intent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(getBaseContext(), id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        // The cast keeps the low 32 bits, which may be negative. Each call posts a separate
        // notification, but two messages in the same millisecond would share an id and the second
        // would replace the first.
        int notificationId = (int) System.currentTimeMillis() ;
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(messageBody);
        Settings.Companion companion = Settings.Companion;
        // setLargeIcon is called twice in this chain, and the later call with bm is the one that
        // takes effect.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getBaseContext(),companion.getChannelId())
                .setSmallIcon(R.drawable.ic_book)
                .setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.mipmap.ic_launcher))
                .setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary))
                .setContentTitle(messageTitle).setStyle(bigTextStyle)
                .setContentText(messageBody).setLargeIcon(bm).setAutoCancel(true).setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_MAX);
        mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        // Values alternate delay and vibrate in milliseconds: wait 1s, vibrate 1s, pause 1s,
        // vibrate 1s.
        long[] pattern = new long[]{
                1000,
                1000,
                1000,
                1000
        };
        mBuilder.setVibrate(pattern);
        NotificationManager mNotifyMgr = (NotificationManager) getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel whose id already exists leaves its importance unchanged, so this
        // level counts only when the channel is first created.
        int importance = NotificationManager.IMPORTANCE_LOW;
        // Channels exist from API 26. Earlier versions use the builder's priority, sound and
        // vibration directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(companion.getChannelId(), companion.getChannelName(), importance);
            mNotifyMgr.createNotificationChannel(notificationChannel);
        }
        Notification notification = mBuilder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        mNotifyMgr.notify(notificationId, notification);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (remoteMessage.getNotification() != null) {
            String messageTitle = remoteMessage.getNotification() == null ? "" : remoteMessage.getNotification().getTitle();
            String messageBody = remoteMessage.getNotification() == null ? "" : remoteMessage.getNotification().getBody();
            LogHelper.Companion.logWithTag("Notification", remoteMessage.getNotification().toString());
            showNotification(messageTitle, messageBody);
        }
    }

    @Override
    public void onNewToken(@NonNull String s) {
        super.onNewToken(s);
    }
}
