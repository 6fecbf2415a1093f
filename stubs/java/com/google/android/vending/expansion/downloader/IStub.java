/*
 * Part of the small replacement, in stubs/, of Google's expansion-file downloader library, which
 * no registry here serves; written from its caller, GooglePlayObbDownloaderClient.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

/** The client's end of the connection to the download service. */
public interface IStub
{
    Messenger getMessenger();

    void connect(Context c);

    void disconnect(Context c);
}
