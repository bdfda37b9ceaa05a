/*
 * Broadcast receiver that posts a big-picture notification when the app is in the background and
 * the intent's extras mark it as "bigpicture". It reads the title, subtitle and notification_id
 * from the extras, loads the picture from a file named after the id through a FileProvider URI,
 * and makes a tap open AppActivity with that id and title. It reads the static flag
 * AppActivity.isActivityForegrounded, which the activity shares with it.
 */
package org.cocos2dx.javascript;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.luckydicegames.masti.R;

import java.io.File;

public class NotificationPublisher extends BroadcastReceiver {

    private static String TAG = "SR/NotificationPublisher";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive is called");
        // Read at delivery time, so the check reflects the activity's state when the broadcast
        // arrives, not when it was scheduled.
        if (AppActivity.isActivityForegrounded) {
            // No notification is posted while the app is in the foreground
            Log.d(TAG, "AppActivity isActivityForegrounded true");
        }
        else if (intent.getExtras().get("notification_type").equals("bigpicture")) {
            this.postBigPictureNotification(context, intent);
        }
        else{
            Log.e(TAG, "Not Supported Data For Notification");

        }

    }

    void postBigPictureNotification(Context context, Intent intent) {
        // The builder and the channel created below use this same id, so on Android O and later
        // the notification lands in the high-importance channel.
        String CHANNEL_ID = "big_picture_channel_0";
        CharSequence name = "big_picture_channel";


        Log.d("notification", "postBigPictureNotification");

        Bundle extra = intent.getExtras();

        String url = extra.getString("bigpicture_url");

        // The picture is expected to be already saved in the app's files directory
        String imageName = "notification" + extra.getInt("notification_id") + ".png";

        // The name is derived from the id, so notification_id 7 reads files/notification7.png.
        File newFile = new File(context.getFilesDir(), imageName);


        // The authority string must match the app's declared FileProvider; getUriForFile throws
        // IllegalArgumentException for a file outside its configured paths.
        Uri contentUri = FileProvider.getUriForFile(context, "com.luckydicegames.masti.fileprovider", newFile);

        Bitmap icon = null;
        // If decoding fails, icon stays null and the notification is still posted, just without a
        // picture.
        try {
            icon = MediaStore.Images.Media.getBitmap(context.getContentResolver(), contentUri);
        } catch (Exception e) {
            Log.i("Exception ", e.toString());
        }


        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentTitle(extra.getString("title"))
                .setContentText(extra.getString("subtitle"))
                .setSmallIcon(R.drawable.small_icon)
                .setLargeIcon(((BitmapDrawable) context.getResources().getDrawable(R.drawable.app_icon)).getBitmap())
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setAutoCancel(true);

        Intent resultIntent = new Intent(context, AppActivity.class);

        resultIntent.putExtra("notification_id", extra.getInt("notification_id"));
        resultIntent.putExtra("title", extra.getString("title"));

        // Using the notification id as the request code keeps one PendingIntent per id;
        // FLAG_CANCEL_CURRENT replaces any older one so the activity gets the latest extras.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, extra.getInt("notification_id"), resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setContentIntent(resultPendingIntent);


        builder.setStyle(new NotificationCompat.BigPictureStyle()
                .bigPicture(icon)
                .setSummaryText(extra.getString("subtitle"))
                .setBigContentTitle(extra.getString("title"))
        );

        Notification notification = builder.build();

        int notification_id = extra.getInt("notification_id");

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Clears all of this app's shown notifications, so only the newest one remains visible.
        notificationManager.cancelAll();

        // Channels exist only from API 26 and must exist before notify there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            notificationManager.createNotificationChannel(mChannel);
        }
        notificationManager.notify(notification_id, notification);
    }
}
