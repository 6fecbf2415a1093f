/*
 * Part of the small replacement, in stubs/, of Google's expansion-file downloader library, which
 * no registry here serves; written from its caller, GooglePlayObbDownloaderClient.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/** The download service as its client sees it. */
public interface IDownloaderService
{
    /** A download flag: the download may go on over mobile data. */
    int FLAGS_DOWNLOAD_OVER_CELLULAR = 1;

    /** Tells the service where to send the client's state messages. */
    void onClientUpdated(Messenger clientMessenger);

    void setDownloadFlags(int flags);

    /** Asks a paused download to go on. */
    void requestContinueDownload();
}
