/*
 * Part of the small replacement, in stubs/, of Google's expansion-file downloader library, which
 * no registry here serves; written from its caller, GooglePlayObbDownloaderClient.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

public class DownloaderServiceMarshaller
{
    static final int MSG_REQUEST_CLIENT_UPDATE = 1;
    static final int MSG_SET_DOWNLOAD_FLAGS = 2;
    static final int MSG_REQUEST_CONTINUE_DOWNLOAD = 3;

    /** The service behind the Messenger that binding to it gave. */
    public static IDownloaderService CreateProxy(Messenger service)
    {
        return new IDownloaderService() {
            @Override
            public void onClientUpdated(Messenger clientMessenger)
            {
                send(service, MSG_REQUEST_CLIENT_UPDATE, 0, clientMessenger);
            }

            @Override
            public void setDownloadFlags(int flags)
            {
                send(service, MSG_SET_DOWNLOAD_FLAGS, flags, null);
            }

            @Override
            public void requestContinueDownload()
            {
                send(service, MSG_REQUEST_CONTINUE_DOWNLOAD, 0, null);
            }
        };
    }

    private static void send(Messenger service, int what, int arg, Messenger replyTo)
    {
        Message message = Message.obtain(null, what, arg, 0);
        message.replyTo = replyTo;
        try {
            service.send(message);
        } catch (RemoteException e) {
            Log.e("DownloaderService", "cannot reach the service", e);
        }
    }
}
