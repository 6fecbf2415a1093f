/*
 * Part of the small replacement, in stubs/, of Google's expansion-file downloader library, which
 * no registry here serves; written from its caller, GooglePlayObbDownloaderClient.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/** The download service as its client sees it. */
public interface IDownloaderService
{
    /** Tells the service where to send the client's state messages. */
    void onClientUpdated(Messenger clientMessenger);
}
