/*
 * Builds, posts and cancels the app's notifications. Each show method first makes sure the channel
 * exists, then fills a NotificationCompat builder, attaches a PendingIntent for taps and posts
 * through NotificationManagerCompat. Message notifications carry a circle-cropped avatar and are
 * keyed by title, the live notification holds fixed id 1 as an ongoing entry with a stop action,
 * and the others take random ids so they stack. The nested service handles that stop action by
 * cancelling the live notification and ending the process.
 */
package com.talroren.liveshai.library;

import android.app.Activity;
import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.talroren.liveshai.R;
import com.talroren.liveshai.activities.LiveActivity;
import com.talroren.liveshai.activities.StartActivity;

import com.talroren.liveshai.app.utils.CommonUtils;

import java.util.Date;
import java.util.Random;

import org.apache.commons.io.FilenameUtils;

public class MyNotificationManager {

    /**
     * Receives the live notification's stop action; IntentService runs onHandleIntent on a worker
     * thread, one intent at a time.
     */
    public static class NotificationActionService extends IntentService {
        public NotificationActionService() {
            // The simple class name becomes the name of the worker thread.
            super(NotificationActionService.class.getSimpleName());
        }

        @Override
        public void onHandleIntent(Intent intent) {
            // Falls back to 0 when the extra is missing; showLiveNotification always puts 1.
            int notificationId = intent.getIntExtra("notificationId", 0);

            Context context = this.getApplicationContext();
            // The null tag matches because showLiveNotification also posts with a null tag. The
            // cancel must come before the kill below, since an ongoing notification stays posted
            // after its process dies.
            NotificationManagerCompat.from(context).cancel(null, notificationId);
            // When LiveActivity's static instance is null, no activity is finished, but the
            // process is still killed.
            Activity activity = LiveActivity.instance;
            if (activity != null) {
                activity.finishAffinity();
            }
            // Nothing after these two calls runs once the process is gone, so any cleanup has to
            // happen above.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }

    /**
     * One shared instance supplies PendingIntent request codes and notification ids for every show
     * method in the process.
     */
    public static Random random = new Random();

    /**
     * dataTime must not be null, since its time becomes the shown timestamp. img is cut to its
     * base name before loading, so "/cache/avatar.png" becomes "avatar".
     */
    public static void showMessageNotification(Context context, String title, String body, Date dataTime, String img, String messageJson) {

        createNotificationChannel(context);
        Bitmap bp = CommonUtils.loadBitmap(context, FilenameUtils.getBaseName(img), R.drawable.ic_account_default);
        // The mask needs an alpha channel, so the cropped avatar goes into a new ARGB_8888 bitmap
        // of the same size.
        Bitmap output = Bitmap.createBitmap(bp.getWidth(), bp.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        // Crop the avatar to a circle by drawing it through an oval mask
        final int color = Color.RED;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bp.getWidth(), bp.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // Clears the canvas to transparent so everything outside the oval stays see-through.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawOval(rectF, paint);

        // SRC_IN keeps source pixels only where the destination is opaque, so the avatar shows
        // inside the oval and nowhere else. The red itself is never visible; any opaque colour
        // would mask the same way.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bp, rect, rect, paint);

        // The source is freed once drawn into output, so bp must not be used after this line.
        bp.recycle();

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // The channel id here is the app name string, the same id that createNotificationChannel
        // registers, so on Android O and later the notification lands in that channel.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, context.getString(R.string.app_name));
        mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        mBuilder.setLargeIcon(output);
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(body);
        mBuilder.setShowWhen(true);
        mBuilder.setWhen(dataTime.getTime());

        Intent intent = new Intent(context, StartActivity.class);
        intent.putExtra("message", messageJson);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Together these flags start StartActivity as the root of a fresh task and discard the
        // activities the task held. The activity receives the JSON in the "message" extra.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // A random request code keeps each message's pending intent apart, so each notification
        // opens its own message.
        PendingIntent contentIntent = PendingIntent.getActivity(context, random.nextInt(), intent, 0);

        mBuilder.setContentIntent(contentIntent);
        mBuilder.setSound(soundUri);
        // Notification.FLAG_AUTO_CANCEL
        mBuilder.setAutoCancel(true);
        mBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
        // Collapsed, the body shows as a single line; expanded, BigTextStyle shows it in full.
        bigStyle.bigText(body);
        mBuilder.setStyle(bigStyle);

        NotificationManagerCompat mNotificationManager = NotificationManagerCompat.from(context);

        // The tag is the title and the id is always 5, so a message with the same title replaces
        // the earlier one. Two messages titled "A" leave one notification, while "A" then "B"
        // leave two. Cancelling one needs the tag overload of cancelNotification.
        mNotificationManager.notify(title, 5, mBuilder.build());
    }

    /**
     * Runs before every post. Creating a channel again with an existing id keeps that channel and
     * does not change its importance.
     */
    public static void createNotificationChannel(Context context) {

        // Channels exist only from Android O. Below that nothing is created, the builder's channel
        // id is ignored, and setPriority applies instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = context.getString(R.string.app_name);
            String description = context.getString(R.string.app_name);
            // On Android O and later this importance governs sound and heads-up display, and the
            // builders' PRIORITY_DEFAULT has no effect.
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // The app name string serves as both channel id and description, matching the id that
            // every builder in this class passes.
            NotificationChannel channel = new NotificationChannel(description, name, importance);
            channel.setDescription(description);
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Posts at fixed id 1 with a null tag, so a repeat call replaces the live notification rather
     * than adding a second one.
     */
    public static void showLiveNotification(Context context, String message) {

        createNotificationChannel(context);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, context.getString(R.string.app_name));
        mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        mBuilder.setContentTitle(context.getString(R.string.app_name));
        mBuilder.setContentText(message);
        Intent intent = new Intent(context, LiveActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with flags 0 returns the same PendingIntent on a repeat call; that is
        // harmless here because this intent carries no extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
        mBuilder.setContentIntent(contentIntent);
        // Notification.FLAG_ONGOING_EVENT
        mBuilder.setOngoing(true);
        String cancelTitle = context.getString(R.string.message_stop);
        Intent cancelIntent = new Intent(context, NotificationActionService.class)
                .setAction("action_stop");
        // One value serves as both the posted id and the extra the stop service cancels, so the
        // two always agree. Because the notification is ongoing, it can't be swiped away; it stays
        // until that service, cancelAllNotifications or cancelNotification(context, 1) removes it.
        int notificationId = 1;
        cancelIntent.putExtra("notificationId", notificationId);

        // A repeat call matches the earlier PendingIntent, whose extra already holds the same id.
        PendingIntent stopIntent = PendingIntent.getService(context, 0,
                cancelIntent, 0);
        mBuilder.addAction(R.drawable.ic_stop_circle_outline_black_24dp,
                cancelTitle, stopIntent);

        mBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        NotificationManagerCompat mNotificationManager = NotificationManagerCompat.from(context);
        mNotificationManager.notify(null, notificationId, mBuilder.build());
    }

    /**
     * liveModelJson reaches StartActivity in the "LIVE_MODEL" extra. Every call posts under a
     * fresh random id, so these notifications stack rather than replace each other.
     */
    public static void showLiveModelNotification(Context context, String message, String liveModelJson) {

        createNotificationChannel(context);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, context.getString(R.string.app_name));
        mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        mBuilder.setContentTitle(context.getString(R.string.app_name));
        mBuilder.setContentText(message);

        Intent intent = new Intent(context, StartActivity.class);
        intent.putExtra("LIVE_MODEL", liveModelJson);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(context, random.nextInt(), intent, 0);

        mBuilder.setContentIntent(contentIntent);
        mBuilder.setSound(soundUri);
        mBuilder.setAutoCancel(true);
        mBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);

        NotificationManagerCompat mNotificationManager = NotificationManagerCompat.from(context);

        // The random id is not kept, so this entry goes away only by tapping it or through
        // cancelAllNotifications.
        mNotificationManager.notify(null, random.nextInt(), mBuilder.build());
    }

    /**
     * url must not be null, since contains is called on it.
     */
    public static void showUrlNotification(Context context, String message, String url) {

        createNotificationChannel(context);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, context.getString(R.string.app_name));
        mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        mBuilder.setContentTitle(context.getString(R.string.app_name));
        mBuilder.setContentText(message);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Uri.parse does not validate the string; the system decides which app, if any, opens it.
        // Host matching below is a plain substring test anywhere in the url, and when the app
        // isn't installed the intent stays open to any handler of the link.
        intent.setData(Uri.parse(url));
        // Prefer the installed app for known links
        if (url.contains("instagram.com") && CommonUtils.isPackageInstalled(context, "com.instagram.android")) {
            intent.setPackage("com.instagram.android");
        } else if (url.contains("youtube.com") && CommonUtils.isPackageInstalled(context, "com.google.android.ic_youtube")) {
            intent.setPackage("com.google.android.ic_youtube");
        }
        PendingIntent contentIntent = PendingIntent.getActivity(context, random.nextInt(), intent, 0);

        mBuilder.setContentIntent(contentIntent);
        mBuilder.setSound(soundUri);
        mBuilder.setAutoCancel(true);
        mBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);

        NotificationManagerCompat mNotificationManager = NotificationManagerCompat.from(context);

        mNotificationManager.notify(null, random.nextInt(), mBuilder.build());
    }

    /**
     * Opens StartActivity without extras. With NEW_TASK alone, an existing task is not cleared,
     * unlike in the message and live model variants.
     */
    public static void showNotification(Context context, String message) {

        createNotificationChannel(context);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, context.getString(R.string.app_name));
        mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        mBuilder.setContentTitle(context.getString(R.string.app_name));
        mBuilder.setContentText(message);

        Intent intent = new Intent(context, StartActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(context, random.nextInt(), intent, 0);

        mBuilder.setContentIntent(contentIntent);
        mBuilder.setSound(soundUri);
        mBuilder.setAutoCancel(true);
        mBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);

        NotificationManagerCompat mNotificationManager = NotificationManagerCompat.from(context);

        mNotificationManager.notify(null, random.nextInt(), mBuilder.build());
    }

    public static void cancelAllNotifications(Context context) {
        // Also clears the side channel's notifications on API 19 and lower.
        NotificationManagerCompat.from(context).cancelAll();
    }

    /**
     * A null tag reaches only notifications posted without one, such as the live notification at
     * id 1. Title-tagged message notifications need the overload below.
     */
    public static void cancelNotification(Context context, int idNotifi) {
        NotificationManagerCompat mNotificationManager = NotificationManagerCompat.from(context);
        mNotificationManager.cancel(null, idNotifi);
    }

    /**
     * Tag and id must both match, for example the title and 5 for a message notification.
     */
    public static void cancelNotification(Context context, String tag, int idNotifi) {
        NotificationManagerCompat mNotificationManager = NotificationManagerCompat.from(context);
        mNotificationManager.cancel(tag, idNotifi);
    }
}
