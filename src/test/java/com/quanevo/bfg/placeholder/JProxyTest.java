/*
 * Checks the services JProxy offers the engine: paths for each ObbProvider type, the file check,
 * system details, the intents it starts, the gallery insert, screen sleep, the keyboard, analytics
 * calls and exit, plus StorageInfo's display names. Several tests set ObbProvider.m_Type directly,
 * which works because getObbProviderType reads the resource only while the field is null.
 */
package com.quanevo.bfg.placeholder;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.inputmethod.InputMethodManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JProxyTest extends GameHarness
{
	@Test
	public void pathsForEachProviderType() throws Exception
	{
		startGame();
		String storage = Environment.getExternalStorageDirectory().toString();
		assertEquals(app.getFilesDir().getAbsolutePath(), JProxy.getDocumentsPath());

		assertEquals("main.12.com.quanevo.cc5.obb", JProxy.getMainObbFileName());
		// The default type and EXTERNAL both put the file in the package's folder under
		// android/obb on external storage.
		assertEquals(storage + "/android/obb/com.quanevo.cc5/main.12.com.quanevo.cc5.obb",
				JProxy.getExternalResourcesPathMainObb());
		ObbProvider.m_Type = ObbProvider.ObbProviderType.EXTERNAL;
		assertEquals(storage + "/android/obb/com.quanevo.cc5/main.12.com.quanevo.cc5.obb",
				JProxy.getExternalResourcesPathMainObb());
		ObbProvider.m_Type = ObbProvider.ObbProviderType.INTERNAL_APK;
		// INTERNAL_APK turns the dots into underscores and ends the name in .jet, and its path is
		// the bare name with no folder.
		assertEquals("main_12_com_quanevo_cc5.jet", JProxy.getMainObbFileName());
		assertEquals("main_12_com_quanevo_cc5.jet", JProxy.getExternalResourcesPathMainObb());

		String images = JProxy.getExternalImagesPath();
		// The images path is a folder under Pictures, ends in a slash, and exists by the time it
		// is returned.
		assertTrue(images.startsWith(storage + "/Pictures/") && images.endsWith("/"));
		assertTrue(new File(images).isDirectory());
	}

	@Test
	public void externalResourcesPathIsTheStorageThatHoldsTheResourcePack() throws Exception
	{
		// Marked as mounted before the start, so the resource path can be looked up on external
		// storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		startGame();
		// The path stays empty while the obb folder holds no .pak file, and an empty result is not
		// kept: it becomes the folder once one exists.
		assertEquals("", JProxy.getExternalResourcesPath());
		File folder = new File(Environment.getExternalStorageDirectory(), "android/obb/com.quanevo.cc5");
		assertTrue(new File(folder, "1024.pak").createNewFile());
		assertEquals(folder.getPath(), JProxy.getExternalResourcesPath());
	}

	@Test
	public void fileCheckCountsOnlyRegularFiles() throws Exception
	{
		// A temporary file gives a real regular file, while its parent folder and a name that does
		// not exist must both be refused.
		File file = File.createTempFile("pack", ".pak");
		assertTrue(JProxy.checkIfFileExist(file.getPath()));
		assertFalse(JProxy.checkIfFileExist(file.getParent()));
		assertFalse(JProxy.checkIfFileExist(file.getPath() + ".missing"));
	}

	@Test
	public void servicesTheEngineCalls() throws Exception
	{
		startGame();
		// The API level is the SDK that Robolectric runs this test on.
		assertTrue(JProxy.getSystemInfo().contains("\nOS API Level: 35"));
		assertTrue(JProxy.hasConnection());
		assertEquals(Locale.getDefault().getLanguage(), JProxy.getSystemLanguage());
		assertTrue(JProxy.getAssetManager() != null);

		JProxy.sendMail("player@studio.example");
		// sendMail starts a chooser, with the mail intent held inside it as EXTRA_INTENT.
		Intent chooser = shadowOf(app).getNextStartedActivity();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] {"player@studio.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		JProxy.showPage("https://studio.example/news");
		// showPage adds the package name to the page it opens as an id query parameter.
		assertEquals("https://studio.example/news?id=com.quanevo.cc5", shadowOf(app).getNextStartedActivity().getDataString());
		JProxy.ShowMoreGames();
		assertEquals(JProxy.MORE_GAMES_URL, shadowOf(app).getNextStartedActivity().getDataString());

		// Android's media provider, as it takes a file path from an app that targets API 27.
		List<ContentValues> gallery = new ArrayList<>();
		// A provider registered under the media authority records what setImageToGallery inserts.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
			@Override public boolean onCreate() { return true; }
			@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
			@Override public String getType(Uri uri) { return null; }
			@Override public Uri insert(Uri uri, ContentValues values) { gallery.add(values); return uri; }
			@Override public int delete(Uri uri, String s, String[] a) { return 0; }
			@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
		});
		JProxy.setImageToGallery("/sdcard/shot.jpg");
		ContentValues image = gallery.get(0);
		assertEquals("/sdcard/shot.jpg", image.getAsString(MediaStore.MediaColumns.DATA));
		assertEquals("image/jpeg", image.getAsString(MediaStore.Images.Media.MIME_TYPE));

		JProxy.DisableSleepTimer();
		// The keep-screen-on change is posted to the main thread, so the looper is idled before
		// each check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.mView.getKeepScreenOn());
		JProxy.EnableSleepTimer();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.mView.getKeepScreenOn());

		InputMethodManager keyboard = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
		GameCoreLib.showTextInput();
		shadowOf(Looper.getMainLooper()).idle();
		JProxy.showVirtualKeyboard(false); // no view has focus: Robolectric does not track it
		assertFalse(shadowOf(keyboard).isSoftInputVisible());
		JProxy.showVirtualKeyboard(true);
		assertTrue(shadowOf(keyboard).isSoftInputVisible());

		// These calls only have to not throw; nothing here reads what they send.
		JProxy.sendFlurry("level_started");
		JProxy.sendFlurry("level_started", "level", "3");

		JProxy.ExitGame();
		// ExitGame records that the first run is over, then kills the process.
		assertFalse(app.getSharedPreferences("activity_pref", 0).getBoolean("firstrun", true));
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void storageNamesTellInternalNumberedAndReadOnlyCardsApart()
	{
		// Internal storage gets its own name, number 1 gets no number, and a read-only card gets a
		// suffix after its number.
		assertEquals("Internal SD card", new StorageUtils.StorageInfo("/a", true, false, -1).getDisplayName());
		assertEquals("SD card", new StorageUtils.StorageInfo("/b", false, false, 1).getDisplayName());
		assertEquals("SD card 2 (Read only)", new StorageUtils.StorageInfo("/c", false, true, 2).getDisplayName());
	}
}
