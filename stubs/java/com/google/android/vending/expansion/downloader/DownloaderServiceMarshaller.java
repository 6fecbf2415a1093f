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

    /** The service behind the Messenger that binding to it gave. */
    public static IDownloaderService CreateProxy(Messenger service)
    {
        return clientMessenger -> {
            Message message = Message.obtain(null, MSG_REQUEST_CLIENT_UPDATE);
            message.replyTo = clientMessenger;
            try {
                service.send(message);
            } catch (RemoteException e) {
                Log.e("DownloaderService", "cannot reach the service", e);
            }
        };
    }
}
