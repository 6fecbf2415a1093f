/*
 * Part of the small replacement, in stubs/, of Google's expansion-file downloader library, which
 * no registry here serves; written from its caller, GooglePlayObbDownloaderClient.
 */
package com.google.android.vending.expansion.downloader;

/** How far a download has come, in bytes. */
public class DownloadProgressInfo
{
    public long mOverallTotal;
    public long mOverallProgress;
}
