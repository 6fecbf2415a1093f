/*
 * Checks whether the main expansion (OBB) file is present at startup. If it is missing, this class
 * drives the Play expansion downloader: it starts the download service, creates a client stub and
 * shows a progress dialog that cannot be cancelled. onStart, onResume and onStop connect or
 * disconnect that stub only after onCreate has created it, so onCreate must run first. The service
 * reports back through onServiceConnected, onDownloadProgress and onDownloadStateChanged.
 * Completion dismisses the dialog and calls the activity's onObbResourceReady, which is the same
 * call onCreate makes when no download is needed or when starting one throws.
 */
package com.quanevo.bfg.placeholder.downloader;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Messenger;
import android.util.Log;

import com.quanevo.bfg.placeholder.App;
import com.quanevo.bfg.placeholder.GameActivity;
import com.quanevo.bfg.placeholder.JProxy;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

public class GooglePlayObbDownloaderClient implements IDownloaderClient {
    private static final String LOG_TAG = "ObbDownloaderClient";
    /**
     * Created only in onCreate when a download is started; the download callbacks update and
     * dismiss it.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Stays null unless onCreate started a download, and then the lifecycle methods below do
     * nothing.
     */
    private IStub mDownloaderClientStub;
    /**
     * Set in onServiceConnected; the mobile-data dialog uses it to change flags and resume the
     * service.
     */
    private IDownloaderService mRemoteService;

    private static final String EXP_PATH = "/Android/obb/";
    private static final XAPKFile[] xAPKS = {
            new XAPKFile(
                    true, // true signifies a main file
                    1, // the version of the APK that the file was uploaded against
                    172667765L // the length of the file in bytes
            )
    };

    /**
     * Checks whether the main OBB file is already present.
     *
     * @return true if the main OBB file exists
     */
    boolean expansionFilesDelivered() {
        String fullpath = JProxy.getExternalResourcesPathMainObb();

        Log.v(LOG_TAG, "GooglePlayObbDownloaderClient looking for: " + fullpath);

        if (JProxy.checkIfFileExist(fullpath)) {
            Log.v(LOG_TAG, "Main OBB: " + fullpath + " found");
        } else {
            Log.v(LOG_TAG, "Main OBB: " + fullpath + " NOT found");
            return false;
        }
        return true;
    }

    public void onCreate() {
        App app = App.getApp();
        GameActivity activity = app.getGameActivity();

        // When the file already exists, control skips to the onObbResourceReady call at the end of
        // the method.
        if (!expansionFilesDelivered()) {
            try {
                // Build PendingIntent used to open this activity when user
                // taps the notification.
                Intent originalIntent = activity.getIntent();
                // Relaunches this same activity class with the launch intent's action and
                // categories copied over; CLEAR_TOP closes any activities above a running instance
                // instead of stacking a new one.
                Intent startIntent = new Intent(activity, activity.getClass());
                startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startIntent.setAction(originalIntent.getAction());
                if(originalIntent.getCategories() != null) {
                    for (String entry : originalIntent.getCategories()) {
                        startIntent.addCategory(entry);
                    }
                }
                // FLAG_UPDATE_CURRENT lets a later call with request code 0 refresh an existing
                // pending intent rather than create a second one.
                PendingIntent pendingIntent =
                        PendingIntent.getActivity(activity, 0, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                Log.v(LOG_TAG, "Start the download service");

                // Start the download service (if required)
                int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(activity,
                        pendingIntent, GooglePlayObbDownloaderService.class);

                // If download has started, initialize this activity to show
                // download progress
                if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
                    Log.v(LOG_TAG, "initialize activity to show progress");
                    // The stub must exist before onStart and onResume run, because they connect it
                    // to the service.
                    mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, GooglePlayObbDownloaderService.class);
                    // Set up progressbar
                    mProgressDialog = new ProgressDialog(activity);
                    mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    mProgressDialog.setMessage("Downloading assets...");
                    mProgressDialog.setCancelable(false);
                    mProgressDialog.show();
                    // Returning here skips onObbResourceReady; readiness is reported later by
                    // STATE_COMPLETED in onDownloadStateChanged.
                    return;
                } else { // No download required, we are connected from the start.
                    Log.v(LOG_TAG, "No download required");
                }

            } catch (PackageManager.NameNotFoundException e) {
                // Both catch blocks only log, so a failure to start falls through to
                // onObbResourceReady as if the file were present.
                Log.e(LOG_TAG, "Cannot find own package! MAYDAY!");
                e.printStackTrace();
            } catch (Exception e) {
                Log.e(LOG_TAG, String.valueOf(e));
                e.printStackTrace();
            }
        }
        // Reached when the file exists, when no download is required, or after a caught exception.
        activity.onObbResourceReady();
    }

    public void onStart() {
        if (null != mDownloaderClientStub) {
            App app = App.getApp();
            GameActivity activity = app.getGameActivity();
            mDownloaderClientStub.connect(activity);
        }
    }

    public void onResume() {
        if (null != mDownloaderClientStub) {
            App app = App.getApp();
            GameActivity activity = app.getGameActivity();
            mDownloaderClientStub.connect(activity);
        }
    }

    public void onStop() {
        if (null != mDownloaderClientStub) {
            App app = App.getApp();
            GameActivity activity = app.getGameActivity();
            // Pairs with the connect in onStart and onResume; with no stub, a stop does nothing.
            mDownloaderClientStub.disconnect(activity);
        }
    }

    @Override
    public void onServiceConnected(Messenger m) {
        // Handing the stub's messenger to the proxy lets the service send progress and state
        // callbacks back to this object.
        mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
        mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
    }

    @Override
    public void onDownloadProgress(DownloadProgressInfo progress) {
        // Multiplying before dividing keeps whole percents; for example, 43,166,941 of 172,667,765
        // bytes gives 4,316,694,100 / 172,667,765 = 24.
        long progressPercent = (progress.mOverallProgress * 100 / progress.mOverallTotal);
        Log.v(LOG_TAG, "DownloadProgress:" + Long.toString(progressPercent) + "%");
        mProgressDialog.setProgress((int) progressPercent);
    }

    /**
     * Immutable description of one expected expansion file: whether it is the main file, its APK
     * version and its size in bytes.
     */
    private static class XAPKFile {
        public final boolean mIsMain;
        public final int mFileVersion;
        public final long mFileSize;

        XAPKFile(boolean isMain, int fileVersion, long fileSize) {
            mIsMain = isMain;
            mFileVersion = fileVersion;
            mFileSize = fileSize;
        }
    }

    @Override
    public void onDownloadStateChanged(int newState) {
        App app = App.getApp();
        GameActivity activity = app.getGameActivity();
        // Maps the state to a string resource; that text is logged and also shown in both dialogs
        // below.
        String stateString = activity.getString(Helpers.getDownloaderStringResourceIDFromState(newState));
        Log.v(LOG_TAG, "DownloadStateChanged : " + stateString);

        // States not listed here are only logged.
        switch (newState) {
            case IDownloaderClient.STATE_DOWNLOADING:
                Log.v(LOG_TAG, "Downloading...");
                break;

            case IDownloaderClient.STATE_COMPLETED:
                mProgressDialog.setMessage("preparing_assets");
                // The dialog is dismissed before the activity is told the resources are ready.
                mProgressDialog.dismiss();
                activity.onObbResourceReady();
                break;

            case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
            case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
                // Without Wi-Fi the service waits; the player may let it go on over mobile data.
                AlertDialog.Builder cellular = new AlertDialog.Builder(activity);
                cellular.setMessage(stateString);
                cellular.setPositiveButton("Download over mobile data", new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Setting the cellular flag first means the resumed download is allowed to
                        // continue over mobile data.
                        mRemoteService.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
                        mRemoteService.requestContinueDownload();
                    }
                });
                cellular.show();
                break;

            case IDownloaderClient.STATE_FAILED_UNLICENSED:
            case IDownloaderClient.STATE_FAILED_FETCHING_URL:
            case IDownloaderClient.STATE_FAILED_SDCARD_FULL:
            case IDownloaderClient.STATE_FAILED_CANCELED:
            case IDownloaderClient.STATE_FAILED:
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("Error");
                builder.setMessage(stateString);
                builder.setNeutralButton("close", new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mProgressDialog.dismiss();
                        // The dialog's only button ends the process; a failed download has no
                        // retry path.
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(0);
                    }
                });
                builder.show();
                break;
        }
    }
}
