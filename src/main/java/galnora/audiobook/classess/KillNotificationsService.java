package galnora.audiobook.classess;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * AudioActivity binds this service and then starts it before posting the player notification. It
 * removes that notification (id 22) when the app's task is removed or the service is destroyed, so
 * no player notification stays behind the app.
 */
public class KillNotificationsService extends Service {

    public static final int NOTIFICATION_ID = 22;
    private final IBinder binder = new KillBinder(this);

    public static class KillBinder extends Binder {
        public final KillNotificationsService service;

        public KillBinder(KillNotificationsService service) {
            this.service = service;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        CancelNotification();
        stopSelf();
    }

    @Override
    public void onDestroy() {
        CancelNotification();
        super.onDestroy();
    }

    private void CancelNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ID);
    }
}
