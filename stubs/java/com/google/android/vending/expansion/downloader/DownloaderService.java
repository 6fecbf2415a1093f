/*
 * Part of the small replacement, in stubs/, of Google's expansion-file downloader library, which
 * no registry here serves; written from its caller, GooglePlayObbDownloaderClient.
 */
package com.google.android.vending.expansion.downloader;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.google.android.vending.licensing.LicenseChecker;

/**
 * The download service that the app's own service extends. Before any download it asks the
 * licensing server (LicenseChecker); each state it reaches goes to the client that asked for
 * updates. The download flags that the client sets would steer the download, which the refused
 * check never lets begin.
 */
public abstract class DownloaderService extends Service
{
    private int mState = 0;
    private int mFlags = 0;
    private Messenger mClient;
    private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper(), message -> {
        switch (message.what) {
            case DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE:
                mClient = message.replyTo;
                reportState();
                break;
            case DownloaderServiceMarshaller.MSG_SET_DOWNLOAD_FLAGS:
                mFlags = message.arg1;
                break;
            case DownloaderServiceMarshaller.MSG_REQUEST_CONTINUE_DOWNLOAD:
                startDownload();
                break;
        }
        return true;
    }));

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        startDownload();
        return START_NOT_STICKY;
    }

    private void startDownload()
    {
        // Every start ends in STATE_FAILED_UNLICENSED, since this LicenseChecker refuses at once;
        // the library's service fetches the files once licensed.
        new LicenseChecker().checkAccess(() -> setState(IDownloaderClient.STATE_FAILED_UNLICENSED));
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return mMessenger.getBinder();
    }

    private void setState(int state)
    {
        mState = state;
        reportState();
    }

    private void reportState()
    {
        if (mClient == null || mState == 0) {
            return;
        }
        try {
            mClient.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, mState, 0));
        } catch (RemoteException e) {
            Log.e("DownloaderService", "client gone", e);
            mClient = null;
        }
    }
}
