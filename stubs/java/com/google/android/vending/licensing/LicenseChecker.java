/*
 * Stand-in, in stubs/, for Google Play's licensing server, which can't be reached here: it refuses
 * every check.
 */
package com.google.android.vending.licensing;

public class LicenseChecker
{
    public interface Callback
    {
        void dontAllow();
    }

    public void checkAccess(Callback callback)
    {
        callback.dontAllow();
    }
}
