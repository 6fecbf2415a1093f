/*
 * Part of the small replacement, in stubs/, of Google's expansion-file downloader library, which
 * no registry here serves; written from its caller, GooglePlayObbDownloaderClient.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/** The client of the download service: told of the service, its states and its progress. */
public interface IDownloaderClient
{
    int STATE_DOWNLOADING = 1;
    int STATE_COMPLETED = 2;
    int STATE_FAILED_UNLICENSED = 3;
    int STATE_FAILED_FETCHING_URL = 4;
    int STATE_FAILED_SDCARD_FULL = 5;
    int STATE_FAILED_CANCELED = 6;
    int STATE_FAILED = 7;
    int STATE_PAUSED_NEED_CELLULAR_PERMISSION = 8;
    int STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION = 9;

    void onServiceConnected(Messenger m);

    void onDownloadStateChanged(int newState);

    void onDownloadProgress(DownloadProgressInfo progress);
}
