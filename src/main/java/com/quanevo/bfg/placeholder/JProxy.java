/*
 * Static helpers for storage paths, OBB file naming, system info, network state, analytics events,
 * and forwarding calls to the game activity. Two paths are cached in static strings after their
 * first non-empty result, and everything else is read fresh on each call. Many methods reach the
 * activity through App.getApp().getGameActivity(), so that activity has to exist when they are
 * called.
 */
package com.quanevo.bfg.placeholder;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.inputmethod.InputMethodManager;

import com.quanevo.bfg.placeholder.ObbProvider.ObbProviderType;
import com.quanevo.bfg.placeholder.StorageUtils.StorageInfo;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class JProxy {
	/**
	 * An empty string means the value has not been computed yet, and both getters use isEmpty() as
	 * their cache check.
	 */
	public static String m_srDocumentsPath = "";
	public static String m_srExternalResourcesPath = "";
	public static final String MORE_GAMES_URL = "http://studio.example/category/games/";

	/**
	 * Returns the app's files directory, computed on the first call and reused afterwards.
	 */
	public static String getDocumentsPath() {
		if (!m_srDocumentsPath.isEmpty()) {
			return m_srDocumentsPath;
		}
		m_srDocumentsPath = App.getApp().getFilesDir().getAbsolutePath();
		return m_srDocumentsPath;
	}

	public static String getMainObbFileName() {
        // Stays empty, and is returned empty, if the package lookup below throws
        // NameNotFoundException.
        String obbname = "";
		try {
			App app = App.getApp();
			PackageManager pm = app.getPackageManager();
			String packageName = app.getPackageName();
			pm.getPackageInfo(packageName, 0);
            String obbVersionName = Integer.toString(12);
			String ext = ".obb";
			ObbProviderType providerType = ObbProvider.getObbProviderType();
			if (providerType == ObbProviderType.INTERNAL_APK) {
                ext = ".jet";
			}

			// Builds main.12.<package>. For the internal-APK provider the dots become underscores
			// and .jet is appended. For example, package a.b gives main_12_a_b.jet, while other
			// providers give main.12.a.b.obb.
			obbname ="main."+obbVersionName+"."+packageName;

			if (providerType == ObbProviderType.INTERNAL_APK)
            {

                // Replacing the dots before the extension is appended keeps the dot in .jet
                // intact.
                obbname = obbname.replace('.', '_');
            }
			obbname += ext;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return obbname;
	}

	/**
	 * The internal-APK provider returns only the file name. EXTERNAL and GOOGLE return a full path
	 * under the external storage obb folder. Any other provider type returns an empty string.
	 */
	public static String getExternalResourcesPathMainObb() {
		String filename = "";
		ObbProviderType providerType = ObbProvider.getObbProviderType();
		if (providerType == ObbProviderType.INTERNAL_APK) {
			filename = getMainObbFileName();
		} else {
			if (providerType == ObbProviderType.EXTERNAL
					|| providerType == ObbProviderType.GOOGLE) {
				App app = App.getApp();
				String packageName = app.getPackageName();
				String obbFilePath = getMainObbFileName();
				filename = Environment.getExternalStorageDirectory().toString()
						+ "/android/obb/" + packageName + "/" + obbFilePath;
			}

		}
		return filename;
	}

	/**
	 * Creates a Pictures folder and a game-named subfolder inside it if they are missing, ignoring
	 * the mkdir results. Returns the subfolder path with a trailing slash.
	 */
	public static String getExternalImagesPath() {
        String ret = Environment.getExternalStorageDirectory().toString();
        File Grandparent = new File(ret+"/Pictures");
        if (!Grandparent.exists())
            Grandparent.mkdir();

        File parent = new File(ret+"/Pictures/Hidden - Mystery Tales: Her Own Eyes");
        if (!parent.exists())
            parent.mkdir();
        ret+="/Pictures/Hidden - Mystery Tales: Her Own Eyes";

		return ret+"/";
	}

    /**
     * Registers a JPEG file with the media store by its path so that it appears in the gallery.
     * The file is expected to be written already.
     */
    public static void setImageToGallery(String path)
    {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.MediaColumns.DATA, path);
        Context ctx	= App.getApp().getApplicationContext();
        ctx.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

    }

    /**
     * Returns true only for an existing regular file, so directories count as missing.
     */
    public static boolean checkIfFileExist(String full_name)
    {
        File file = new File(full_name);
        if (!file.exists() || file.isDirectory())
            return false;
        return true;
    }

    /**
     * Looks on each storage volume for <volume>/android/obb/<package>/1024.pak and caches the
     * first folder that contains it. If no volume has it, the cache stays empty and every later
     * call scans again.
     */
    public static String getExternalResourcesPath() {
        if (!m_srExternalResourcesPath.isEmpty()) {

            return m_srExternalResourcesPath;
        }

        String packageName = App.getApp().getPackageName();
        List<StorageInfo> storageList = StorageUtils.getStorageList();
        for (int i = 0; i < storageList.size(); i++)
        {
            StorageInfo si = storageList.get(i);
            String obbFolder = si.path + "/android/obb/" + packageName;
            String pakFile   = obbFolder + "/1024.pak";
            if(checkIfFileExist(pakFile))
            {
                m_srExternalResourcesPath = obbFolder;
                return m_srExternalResourcesPath;
            }
        }

        return m_srExternalResourcesPath;
    }



	/**
	 * Builds a multi-line diagnostics report from JVM properties and Build fields. A property that
	 * is not set appears as null.
	 */
	public static String getSystemInfo() {
		String ret = "System info:";
		ret += "\nOS vendor: " + System.getProperty("java.vendor");
		ret += "\nOS vendor url: " + System.getProperty("java.vendor.url");
		ret += "\nOS name: " + System.getProperty("os.name");
		ret += "\nOS architecture: " + System.getProperty("os.arch");
		ret += "\nOS kernel version: " + System.getProperty("os.version")
				+ " (" + Build.VERSION.INCREMENTAL + ")";
		ret += "\nOS codename : " + Build.VERSION.CODENAME + " "
				+ Build.VERSION.RELEASE;
		ret += "\nOS API Level: " + Build.VERSION.SDK_INT;
		ret += "\nManufacturer: " + Build.MANUFACTURER;
		ret += "\nDevice: " + Build.DEVICE;
		ret += "\nModel (Product): " + Build.MODEL + " (" + Build.PRODUCT + ")";

		return ret;
	}

	public static AssetManager getAssetManager() {
		return App.getApp().getGameActivity().getAssets();
	}

	// Check the network connection
	public static boolean hasConnection() {
		ConnectivityManager cm = (ConnectivityManager) App.getApp()
				.getBaseContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiNetwork = cm
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifiNetwork != null && wifiNetwork.isConnected()) {
			return true;
		}

		NetworkInfo mobileNetwork = cm
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (mobileNetwork != null && mobileNetwork.isConnected()) {
			return true;
		}

		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if (activeNetwork != null && activeNetwork.isConnected()) {
			return true;
		}

		return false;
	}

	/**
	 * The intent is started from the application context, which requires FLAG_ACTIVITY_NEW_TASK.
	 * Any failure, such as no app that can open the page, is only printed.
	 */
	public static void ShowMoreGames()
	{
	    try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(MORE_GAMES_URL));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            App.getApp().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();

        }
	}

	public static void ExitGame()
	{
		App.getApp().getGameActivity().ExiGame();
	}

	public static void rateDialog()
	{
		App.getApp().getGameActivity().rateDialog();
	}

    public static void rateGame()
    {
        App.getApp().getGameActivity().rateApp();
    }

	public static void sendMail(String letter)
	{
		App.getApp().getGameActivity().sendMail(letter);
	}

	public static void showPage(String page)
	{
		App.getApp().getGameActivity().showPage(page);
	}

	/**
	 * Reads the activity's field directly, on whichever thread calls this.
	 */
	public static boolean isUnlocked()
    {
        return
	    App.getApp().getGameActivity().m_bIsUnlocked;
    }

	public static boolean isAppRated()
    {return
            App.getApp().getGameActivity().isAppRated();
	}

	public static void unlockGame() {
		App.getApp().getGameActivity().unlockGame();
	}

	/**
	 * setKeepScreenOn changes a view, so the call is posted to the UI thread. This and
	 * EnableSleepTimer can therefore be called from any thread, including the GL thread.
	 */
	public static void DisableSleepTimer()
	{
		App.getApp().getGameActivity().runOnUiThread(new Runnable()
		{
			public void run()
			{
				App.getApp().getGameActivity().mView.setKeepScreenOn(true);
			}
		});
	}

	public static void EnableSleepTimer()
	{
		App.getApp().getGameActivity().runOnUiThread(new Runnable()
		{
			public void run()
			{
				App.getApp().getGameActivity().mView.setKeepScreenOn(false);
			}
		});
	}
	/**
	 * Returns the lowercase ISO language code of the default locale, for example en.
	 */
	public static String getSystemLanguage()
	{
		return  Locale.getDefault().getLanguage();
	}

    public static void showVirtualKeyboard(Boolean visible)
    {
        App app = App.getApp();
        InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A null visible throws on unboxing. On hide, the token is the activity window's, which
        // holds the focused view if there is one.
        if(visible)
        {
            // A SHOW_FORCED toggle opens the keyboard when it is hidden, but closes it if it is
            // already shown.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
        else
        {
            imm.hideSoftInputFromWindow(App.getApp().getGameActivity().getWindow().getDecorView().getWindowToken(), 0);
        }

    }
	/**
	 * Logs an analytics event by name only. The overload below adds one key/value pair.
	 */
	public static void sendFlurry(String event)
	{
		// Log an event
		FlurryAgent.logEvent(event);

	}

    public static void sendFlurry(String event,String key, String name)
    {
        Map<String,String> parameters = new HashMap<String,String>();
        parameters.put(key, name);
        FlurryAgent.logEvent(event, parameters);

    }
}
