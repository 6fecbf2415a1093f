/*
 * Part of the small replacement, in stubs/, of Google's expansion-file downloader library, which
 * no registry here serves; written from its caller, GooglePlayObbDownloaderClient.
 */
package com.google.android.vending.expansion.downloader;

public class Helpers
{
    /** The text of a state that the download service reports (stubs/res). */
    public static int getDownloaderStringResourceIDFromState(int state)
    {
        switch (state) {
            case IDownloaderClient.STATE_FAILED_UNLICENSED:
                return R.string.state_failed_unlicensed;
            case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
                return R.string.state_paused_need_cellular_permission;
            case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
                return R.string.state_paused_wifi_disabled_need_cellular_permission;
            default:
                // The library gives each other state its own text.
                return R.string.state_unknown;
        }
    }
}
