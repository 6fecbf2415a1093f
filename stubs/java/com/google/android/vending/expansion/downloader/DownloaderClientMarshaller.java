/*
 * Part of the small replacement, in stubs/, of Google's expansion-file downloader library, which
 * no registry here serves; written from its caller, GooglePlayObbDownloaderClient.
 */
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Messenger;

public class DownloaderClientMarshaller
{
    public static final int NO_DOWNLOAD_REQUIRED = 0;
    public static final int LVL_CHECK_REQUIRED = 1;

    static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;

    /**
     * Called when the expansion file is missing: starts the download service, which checks the
     * licence before anything is fetched. This replacement shows no notification, so
     * notificationClient is not used.
     */
    public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
            Class<?> serviceClass) throws NameNotFoundException
    {
        // Always starts the service and answers LVL_CHECK_REQUIRED; the library first checks for
        // finished files and may answer NO_DOWNLOAD_REQUIRED without starting it.
        context.startService(new Intent(context, serviceClass));
        return LVL_CHECK_REQUIRED;
    }

    /** The client's end: binds to the service and turns its state messages into calls on client. */
    public static IStub CreateStub(IDownloaderClient client, Class<?> serviceClass)
    {
        return new Stub(client, serviceClass);
    }

    private static class Stub implements IStub
    {
        private final Class<?> mServiceClass;
        private final Messenger mMessenger;
        private boolean mBound = false;
        private final ServiceConnection mConnection;

        Stub(IDownloaderClient client, Class<?> serviceClass)
        {
            mServiceClass = serviceClass;
            mMessenger = new Messenger(new Handler(Looper.getMainLooper(), message -> {
                if (message.what == MSG_ONDOWNLOADSTATE_CHANGED) {
                    client.onDownloadStateChanged(message.arg1);
                }
                return true;
            }));
            mConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service)
                {
                    client.onServiceConnected(new Messenger(service));
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {}
            };
        }

        @Override
        public Messenger getMessenger()
        {
            return mMessenger;
        }

        @Override
        public void connect(Context c)
        {
            if (!mBound) {
                mBound = c.bindService(new Intent(c, mServiceClass), mConnection, Context.BIND_DEBUG_UNBIND);
            }
        }

        @Override
        public void disconnect(Context c)
        {
            if (mBound) {
                c.unbindService(mConnection);
                mBound = false;
            }
        }
    }
}
