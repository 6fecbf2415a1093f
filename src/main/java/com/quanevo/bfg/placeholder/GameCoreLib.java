/*
 * Declares the JNI entry points into the native game core and loads the three native libraries it
 * depends on when the class is first used. Lifecycle, render, message and input calls go from Java
 * into native code. showTextInput and hideTextInput are plain Java methods that post keyboard
 * tasks to the game activity's command handler.
 */
package com.quanevo.bfg.placeholder;

import android.util.Log;

public class GameCoreLib 
{
	public native static void init(String package_path,int surface_width,int surface_height);
    public native static void render();
    public native static void onSurfaceChanged(int surface_width,int surface_height);
    public native static void onSurfaceCreated();

	public native static void onMessage(int message_id);

	public native static void onInputEvent(int id,int action,int start_x,int start_y,int x,int y,int keycode);
    public native static void onInputEventForce(int id,int action);
	public native static void onInputMultitouchEvent(int start_x0,int start_y0,int x0,int y0,int start_x1,int start_y1,int x1,int y1);
	
	/**
	 * Both methods only queue an InputUtils task on the activity's commandHandler. The view work
	 * runs later, when that handler executes it.
	 */
	public static void	 showTextInput()	{App.getApp().getGameActivity().commandHandler.post(new InputUtils.ShowTextInputTask());}
	public static void	 hideTextInput()	{App.getApp().getGameActivity().commandHandler.post(new InputUtils.HideTextInputTask());}
	
	
	
	static 
	{
		try 
		{
			// Loads bass, then ffmpeg, then gamecore. If any load fails, the remaining loads are
			// skipped and the error is logged, and later calls to the native methods fail with
			// UnsatisfiedLinkError.
			System.loadLibrary("bass");
            System.loadLibrary("ffmpeg");
			System.loadLibrary("gamecore");
		} catch (UnsatisfiedLinkError e) 
        {
			Log.e("JNI", "ERROR: loadLibrary: " + e.getMessage());	
		}

        Log.d("TEST_LOG","gamecore load");
	}
}
