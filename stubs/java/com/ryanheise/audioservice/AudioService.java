package com.ryanheise.audioservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

/**
 * Stand-in for the audio_service plugin's foreground media service (a Flutter plugin that Maven
 * Central does not serve): the running instance and its wake lock, which the media-service handler
 * reads.
 */
public class AudioService extends Service {
    public static AudioService instance;
    public PowerManager.WakeLock wakeLock;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        wakeLock = ((PowerManager) getSystemService(POWER_SERVICE))
                .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "AudioService:playback");
        wakeLock.acquire();
    }

    @Override
    public void onDestroy() {
        if (wakeLock.isHeld()) wakeLock.release();
        instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
