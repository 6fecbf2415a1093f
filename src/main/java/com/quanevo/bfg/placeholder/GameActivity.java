/*
 * Hosts the game. onCreate builds a hidden GameView in a RelativeLayout and wires it to a
 * GameNativeMsgProcessor. Once external storage permission is granted, it either starts the Google
 * Play OBB downloader or shows the view at once. Lifecycle callbacks are forwarded to the
 * downloader, the view, an ActivityObservable that carries the billing observer, and the analytics
 * facade. Unlock status and back presses reach the game as messages pushed onto the processor. The
 * unlock count is kept in this activity's preferences.
 */
package com.quanevo.bfg.placeholder;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.PermissionChecker;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.quanevo.analytics.AnalyticsWrapper;
import com.quanevo.bfg.placeholder.UI.MoreGames;
import com.quanevo.bfg.placeholder.UI.RateAppDialog;
import com.quanevo.bfg.placeholder.billing.ActivityObservable;
import com.quanevo.bfg.placeholder.billing.Billing;
import com.quanevo.bfg.placeholder.billing.BillingAmazon;
import com.quanevo.bfg.placeholder.billing.BillingGoogle;
import com.quanevo.bfg.placeholder.downloader.GooglePlayObbDownloaderClient;
import com.flurry.android.FlurryAgent;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

public class GameActivity extends FragmentActivity {
	
	protected	ViewGroup 						mLayout;
	protected	GooglePlayObbDownloaderClient 	mObbDownloader;
	protected 	ActivityObservable				m_Observable;
	public		GameView			 			mView;
	/**
	 * Last rotation other than ROTATION_0 seen in onPause; SetOrientation maps ROTATION_270 to
	 * reverse landscape and any other value to landscape.
	 */
	private 	int								m_nLastOrienation = Surface.ROTATION_90;
 	/**
 	 * Becomes true from a stored unlock count above zero or from the first purchase, and keeps
 	 * UnlockMessage from pushing the unlock message twice.
 	 */
 	public		boolean							m_bIsUnlocked 	 = false;
	/**
	 * Request code for the app settings screen, checked in onActivityResult; REQUEST_READ_WRITE
	 * belongs to the runtime permission dialog.
	 */
	private static final int PERMISSION_REQUEST_CODE = 1;
    private static final int REQUEST_READ_WRITE 	 = 200;
	public GameNativeMsgProcessor 	m_GameNativeMsgProcessor;
	protected	Billing				m_BillingService;
	public Bundle m_SaveBundle;
	/**
	 * Static, so it is shared by all instances. It is assigned in createMainGame, and the unlock
	 * and rating methods read it, so they need createMainGame to have run.
	 */
	public static SharedPreferences m_SharedPreferences;
	/**
	 * Separate file holding the firstrun flag used by requestPermission and ExiGame.
	 */
	protected SharedPreferences prefs = null;
	public final String TAG 				= getClass().getSimpleName();

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		m_SaveBundle = savedInstanceState;
		prefs = this.getSharedPreferences("activity_pref", MODE_PRIVATE);
        super.onCreate(savedInstanceState);
        // Registered first, so openQuitDialog and permissionIsGranted, which reach the activity
        // through App, find this instance.
        App.getApp().setGameActivity(this);
        m_Observable = new ActivityObservable(this);
        m_GameNativeMsgProcessor = new GameNativeMsgProcessor();
        mView = new GameView(getApplication());
        mView.setVisibility(View.INVISIBLE);
        mView.SetGameNativeMsgProcessor(m_GameNativeMsgProcessor);
        mLayout = new RelativeLayout(this);
        mLayout.addView(mView);
		// Needs mView and m_GameNativeMsgProcessor from above, since it may call into the view and
		// push an unlock message.
		createMainGame();
		// App.onCreate inits analytics once; an earlier game activity's onDestroy may have shut it down.
		if (!AnalyticsWrapper.isInited()) AnalyticsWrapper.init(getApplication());
		AnalyticsWrapper.requestDeepLink(this);
     }

    void createMainGame() {
    	
    	m_nLastOrienation = Surface.ROTATION_90;
    	boolean permissionIsOK = true;
    	// Below Android M, permissions are granted at install, so the view is told at once that
    	// they are ready.
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			if(checkPermission() == PackageManager.PERMISSION_GRANTED){
				Log.v("TEST_LOG","READ_EXTERNAL_STORAGE Permission is granted");
				mView.onViewPermissionReady();
				permissionIsOK = true;
			} else {
				// While the request is pending, OBB setup waits for permissionIsGranted, which the
				// permission callbacks call once access is granted.
				requestPermission(true);
				permissionIsOK = false;
			}
		} else {
			mView.onViewPermissionReady();
			permissionIsOK = true;
		}

    	if(permissionIsOK)
		{
			Log.v("GameActivity", "ObbProvider type: " + ObbProvider.getObbProviderTypeString());
			// Google Play builds fetch expansion files through the downloader; for other providers
			// resources count as ready, so the view is shown right away.
			if(ObbProvider.getObbProviderType() == ObbProvider.ObbProviderType.GOOGLE) {
				mObbDownloader = new GooglePlayObbDownloaderClient();
				mObbDownloader.onCreate();
			} else { // Amazon
				onObbResourceReady();
			}
		}


		// Billing follows the same provider choice and is registered before the observable's
		// onCreate runs.
		if(ObbProvider.getObbProviderType() == ObbProvider.ObbProviderType.GOOGLE) {
			m_BillingService = new BillingGoogle();
			m_Observable.addObserver(m_BillingService);
		} else { // Amazon
			m_BillingService = new BillingAmazon();
			m_Observable.addObserver(m_BillingService);
		}
        m_Observable.onCreate();
        // getPreferences gives a file private to this activity class, separate from activity_pref
        // in prefs.
        m_SharedPreferences = getPreferences(MODE_PRIVATE);

		String unlockedKey = getPackageName() + ".unlock";
		int nUnlocked = m_SharedPreferences.getInt(unlockedKey,0);
		// A stored count above zero means an earlier unlock, so the game is told at startup
		// without a new purchase.
		if(nUnlocked > 0)
		{
			m_GameNativeMsgProcessor.pushMessage(GameNativeMsgProcessor.EMsgGameUnlocked);
			m_bIsUnlocked = true;
		}

        setContentView(mLayout);
        
    }
    void showMoreGames()
    {    	
    	runOnUiThread(new Runnable() {
            public void run() {
            	Intent intent = new Intent(GameActivity.this, MoreGames.class);
            	startActivity(intent);
            }
         });
    }

    public void unlockGame()
    {
		// The product id is the package name plus .unlock, the same key under which the unlock
		// count is stored.
		String buyString = getPackageName() + ".unlock";
        m_BillingService.purchase(buyString, "");
    }
    
    /**
     * Only the array's length matters. The first element sets m_bIsUnlocked and raises the count;
     * later elements and later calls change nothing. Example: stored 0, locked, two purchases
     * gives one message and a stored 1. The count is written back even when it is unchanged.
     */
    public void UnlockMessage (String[] Purchases)
    {
		if(Purchases == null)
			return;

		String unlockedKey = getPackageName() + ".unlock";
		int nUnlocked = m_SharedPreferences.getInt(unlockedKey,0);
		for(int i = 0; i < Purchases.length; ++i) {
			if (m_bIsUnlocked == false) {
				m_bIsUnlocked = true;
				m_GameNativeMsgProcessor.pushMessage(GameNativeMsgProcessor.EMsgGameUnlocked);
				nUnlocked++;
			}
		}
        SharedPreferences.Editor editor = m_SharedPreferences.edit();
        editor.putInt(unlockedKey, nUnlocked);
        editor.commit();
    }

	public boolean isAppRated(){
		// A missing never_rate_dialog key reads as 0, which counts as not rated.
		return m_SharedPreferences.getInt("never_rate_dialog", 0) > 0;
	}
	
	public void rateDialog(){
    	runOnUiThread(new Runnable() {
            public void run() {
	            DialogFragment rateApp = new RateAppDialog();
	            rateApp.show(getSupportFragmentManager(), "missiles");
            }
         });
	}
	
	public void rateApp() {
		boolean forGooglePlay = (ObbProvider.getObbProviderType() == ObbProvider.ObbProviderType.GOOGLE);

		/// Start the store application if possible
		try {
			startActivity(openIntentForUrl(forGooglePlay ? "market://details" : "amzn://apps/android?p="));
		} catch (ActivityNotFoundException anfe) {
			/// Open the store page in the browser
			startActivity(openIntentForUrl(forGooglePlay ? "https://play.google.com/store/apps/details" : "https://www.amazon.com/gp/mas/dl/android?p="));
		}
	}
	
	private Intent openIntentForUrl(String url){
		// showPage also goes through here, so any URL it gets gains the ?id= package suffix.
		// NO_HISTORY keeps the opened activity out of the back stack.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", url, getPackageName())));
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
				Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		return intent;
	}

	public void showPage(String url) {
		startActivity(openIntentForUrl(url));
	}

    public void sendMail(String address)
    {
    	Intent intent = new Intent(Intent.ACTION_SEND);
    	// message/rfc822 limits the chooser to mail apps; the subject and body start empty.
    	intent.setType("message/rfc822");
    	intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
    	intent.putExtra(Intent.EXTRA_SUBJECT, "");
    	intent.putExtra(Intent.EXTRA_TEXT, "");
    	startActivity(Intent.createChooser(intent, "Send mail..."));
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	super.onWindowFocusChanged(hasFocus);  
    	mView.onFocusChanged(hasFocus);
    }
	public ViewGroup getLayout()
	{
		return mLayout;
	}

	protected void SetOrientation(){
		// Failures of the orientation request are printed, so they do not interrupt onStart.
		try {
			{
				int iOrientation = m_nLastOrienation == Surface.ROTATION_270 ?
						ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE :
						ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

				setRequestedOrientation(iOrientation);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStart() {
		// mObbDownloader is only set on the Google path after permission, hence the null check
		// here and in onResume and onStop.
		if(mObbDownloader != null) mObbDownloader.onStart();
		super.onStart();
		m_Observable.onStart();
		SetOrientation();
	}

	@Override
    protected void onPause() {
		super.onPause();
        mView.onPause();
        m_Observable.onPause();


		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int rotation = display.getRotation();
		// ROTATION_0 is not recorded, so the field keeps the last other rotation.
		if(rotation != Surface.ROTATION_0) m_nLastOrienation = rotation;
		AnalyticsWrapper.onPause(this);
    }

	@Override
    protected void onResume() {
		if(mObbDownloader != null) mObbDownloader.onResume();
        super.onResume();
		mView.onResume();
        m_Observable.onResume();

        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int rotation = display.getRotation();
        // At ROTATION_0 the UI thread sleeps 100 ms before the request; both branches request
        // sensor landscape.
        if (rotation == Surface.ROTATION_0){
			try {
				Thread.sleep(100);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			} catch (Exception e) {
				e.printStackTrace();
			}
        } else setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		AnalyticsWrapper.onResume(this);
    }
	
    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	m_Observable.onNewIntent(intent);
    }
    @Override
    protected void onStop() {
		if(mObbDownloader != null) mObbDownloader.onStop();
        super.onStop();
        m_Observable.onStop();
    }
 	@Override
    protected void onDestroy() {
 		super.onDestroy();
        m_Observable.onDestroy();
		// After this the facade ignores calls until init runs again.
		AnalyticsWrapper.shutdown(this);
    }

	@Override
	public void onBackPressed() {
		// The default back handling is not called, so the activity is not finished here; the game
		// receives EMsgBackPressed instead.
		openQuitDialog();
		m_Observable.onBackPressed();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the menu key so that it does nothing.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Returning from the settings screen: a granted permission starts resource setup,
			// otherwise the request is repeated with fromCreate false.
			if (requestCode == PERMISSION_REQUEST_CODE){
				if(checkPermission() == PackageManager.PERMISSION_GRANTED){
					permissionIsGranted();
				} else {
					requestPermission(false);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
		m_Observable.onActivityResult(requestCode, resultCode, data);

		HashMap<String, String> parameterMap = new HashMap<>();
		try {
			// A NullPointerException from Flurry's payment logging is caught and printed, so it
			// does not leave the callback.
			FlurryAgent.logPayment(resultCode, data, parameterMap);
		} catch (NullPointerException npe){
			npe.printStackTrace();
		}
    }

	private void openQuitDialog()
	{
		// Goes through App, so it uses whichever activity onCreate last registered.
		App.getApp().getGameActivity().m_GameNativeMsgProcessor.pushMessage(GameNativeMsgProcessor.EMsgBackPressed);
	}

    /**
     * Checks READ_EXTERNAL_STORAGE only; below Android M it reports granted without asking.
     */
    private int checkPermission() {
		int result = PackageManager.PERMISSION_DENIED;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			result = PermissionChecker.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE);
		} else {
			result = PackageManager.PERMISSION_GRANTED;
		}
		return result;
	}

    private void requestPermission(boolean fromCreate){
    	// firstrun defaults to true and is cleared in ExiGame, so until then a call from onCreate
    	// shows the system dialog even when no rationale is due. Calls from the callbacks pass
    	// false and rely on the rationale check alone.
    	boolean firstRun = prefs.getBoolean("firstrun", true);
    	if(fromCreate == false) firstRun = false;
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
    		if (shouldShowRequestPermissionRationale(android.Manifest.permission.READ_EXTERNAL_STORAGE) || firstRun) {
        		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        			requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_READ_WRITE);
            	}
        	} else {//user chose "deny and never ask again" earlier, so we need to ask user to allow permission manually from system settings
        		openApplicationSettings();
			}
    		
    		// The toast shows on every level except API 25 (N_MR1).
    		if (Build.VERSION.SDK_INT != Build.VERSION_CODES.N_MR1) {
				Toast.makeText(getApplicationContext(),"You must enable this permission to play the game.",Toast.LENGTH_SHORT).show();
			}
    	}
    }
    
    private void openApplicationSettings(){
        Intent appSettingsIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
        startActivityForResult(appSettingsIntent, PERMISSION_REQUEST_CODE);
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
    		switch (requestCode) {
            case REQUEST_READ_WRITE: {
                // The first result, for READ_EXTERNAL_STORAGE, decides; an empty array counts as
                // denied and asks again.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                	permissionIsGranted();
                } else {
                    requestPermission(false);
                    break;
                }
            }
        }
    	}
    	
    }

    public void permissionIsGranted(){
    	// Repeats the post-permission part of createMainGame and is reached from both permission
    	// callbacks.
    	App.getApp().getGameActivity().mView.onViewPermissionReady();
		Log.v("GameActivity","ObbProvider type: "+ObbProvider.getObbProviderTypeString());
    	if(ObbProvider.getObbProviderType() == com.quanevo.bfg.placeholder.ObbProvider.ObbProviderType.GOOGLE) {
			mObbDownloader = new GooglePlayObbDownloaderClient();
			mObbDownloader.onCreate();
		} else { // Amazon
			onObbResourceReady();
		}
    }
    
    public void ExiGame() {

		if(prefs.getBoolean("firstrun", true)){
			// commit writes synchronously, so the flag is stored before the process is killed.
			prefs.edit().putBoolean("firstrun", false).commit();
		}
		
		try {
			int pid = android.os.Process.myPid();
			// Killing the process skips finishing the activity, so onDestroy and the analytics
			// shutdown may not run.
			android.os.Process.killProcess(pid);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onObbResourceReady(){
		mView.setVisibility(View.VISIBLE);
		mView.onObbResourceReady();
	}

	/**
	 * handleMessage is empty, so messages sent to commandHandler are discarded.
	 */
	protected static class CommandHandler extends Handler {

		@Override
		public void handleMessage(Message message) {
		}
	}

	Handler commandHandler = new CommandHandler();

	private void printKeyHash() {

		// Print out the key hash
		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					"com.quanevo.dr4",
					PackageManager.GET_SIGNATURES);
			// Logs the Base64 of the SHA-1 digest of each signing certificate of the named
			// package.
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.d(TAG, "KeyHash: " + Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}

}
