package com.talroren.liveshai.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.talroren.liveshai.library.MyNotificationManager;

/**
 * Runs while a player keeps playing after its screen was left: LiveActivity and ShowActivity start it next to the
 * ongoing live notification (id 1) and stop it when they come back. When the user swipes the app away from the
 * recent tasks, the notification is removed and the process ends, and with it the playback.
 */
public class SwipOutService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        MyNotificationManager.cancelNotification(getApplicationContext(), 1);
        stopSelf();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
