package com.quanevo.bfg.placeholder.downloader;

import com.google.android.vending.expansion.downloader.DownloaderService;

/**
 * The app's expansion-file download service, started by GooglePlayObbDownloaderClient when the
 * main OBB is missing.
 */
public class GooglePlayObbDownloaderService extends DownloaderService {
}
