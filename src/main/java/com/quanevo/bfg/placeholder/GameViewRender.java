/*
 * Drives the game from the GL thread. Each frame it checks whether the native core can be started,
 * drains queued input and native messages, then renders. Native init waits until the UI thread has
 * reported resources and permission, a surface change has happened, and the screen is interactive.
 * Until then, frames still process input and messages and call render. If either processor is
 * unset, every frame throws, logs the exception and skips rendering, because onDrawFrame uses both
 * processors without null checks.
 */
package com.quanevo.bfg.placeholder;

import android.content.Context;
import android.graphics.Point;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;
import android.view.Display;

import com.quanevo.bfg.placeholder.input.GameInputProcessor;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class GameViewRender implements GLSurfaceView.Renderer
{
	private GameInputProcessor  m_GameInputProcessor;
	private GameNativeMsgProcessor m_GameNativeMsgProcessor;
	/**
	 * The resources and permission flags are written from the UI thread and read on the GL
	 * thread, hence volatile.
	 */
	private volatile boolean  m_bResourcesReady;
	/**
	 * m_bSurfaceReady and m_bNativeInited are written and read only on the GL thread, which is why
	 * they are not volatile.
	 */
	private boolean			  m_bSurfaceReady;
	private boolean			  m_bNativeInited;
	private volatile boolean  m_bPermissionReady;
	/**
	 * The size comes from the display's real size, taken in onSurfaceCreated, not from the values
	 * GLSurfaceView passes to onSurfaceChanged.
	 */
	private int				  m_nSurfaceWidth;
	private int				  m_nSurfaceHeight;
	
	public GameViewRender()
	{
		m_bResourcesReady = false;
		m_bSurfaceReady   = false;
		m_bNativeInited   = false;
		m_bPermissionReady= false;
		m_nSurfaceWidth	  = 0;
		m_nSurfaceHeight  = 0;
	}
	
	public void SetGameViewInputProcessor(GameInputProcessor GameInputProcessor)
	{
		m_GameInputProcessor = GameInputProcessor;
	}
	
	public void SetGameNativeMsgProcessor(GameNativeMsgProcessor GameNativeMsgProcessor)
	{
		m_GameNativeMsgProcessor = GameNativeMsgProcessor;
	}
	
	public void onResourcesReady()
	{
		m_bResourcesReady = true;
	}
	
	public void onPermissionReady()
	{
		m_bPermissionReady = true;
	}
	
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig ignoreConfig) {
		Log.d("GameViewRender","onSurfaceCreated");
        GameCoreLib.onSurfaceCreated();
        // getRealSize includes the areas behind the system bars, which matches the full-screen
        // layout flags set by GameView. For example, on a 1080x2340 panel the core receives
        // 1080x2340 even if the surface reports a smaller size.
        Display display = App.getApp().getGameActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getRealSize(size);
        m_nSurfaceWidth = size.x;
        m_nSurfaceHeight = size.y;
	}

	@Override
	public void onSurfaceChanged(GL10 ignoreGl, int ignoreWidth, int ignoreHeight) {
		Log.d("GameViewRender","onSurfaceChanged");
        m_bSurfaceReady   = true;
        GameCoreLib.onSurfaceChanged(m_nSurfaceWidth, m_nSurfaceHeight);
	}
	
	public boolean isInteractive()
	{
		PowerManager pm   = (PowerManager)App.getApp().getApplicationContext().getSystemService(Context.POWER_SERVICE);
		boolean isScreenOn=false;
		// PowerManager.isInteractive replaced isScreenOn at API 20 (KITKAT_WATCH), so the two
		// checks pick whichever method exists on the running version.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) 
		{
			isScreenOn = pm.isInteractive();
		}
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) 
		{
			isScreenOn = pm.isScreenOn();
		}
		return(isScreenOn);
	}
	
	/**
	 * Runs every frame until init happens, and once m_bNativeInited is set the whole check is
	 * skipped. In the frame where init runs, it first asks the billing service for purchases and,
	 * if a network is connected, shows more games, then starts the native core.
	 */
	private void checkForNativeInit()
	{
		if(!m_bNativeInited)
		{
			if(m_bResourcesReady)
			{
				if(m_bSurfaceReady)
				{
					if(m_bPermissionReady)
					{
						if(isInteractive())
						{
							App.getApp().getGameActivity().m_BillingService.getPurchases();
							
							
							if(JProxy.hasConnection())
							{
								App.getApp().getGameActivity().showMoreGames();
							}
							initNative();
						}	
					}					
				}
			}
		}
		
	}
	
	private void initNative()
	{
		// Native side expects the Java package path of the game classes
		GameCoreLib.init("com.quanevo.bfg.placeholder".replace('.', '/'), m_nSurfaceWidth, m_nSurfaceHeight);
		m_bNativeInited =true;
	}

	@Override
	public void onDrawFrame(GL10 ignored) {
        try
        {
            // The force-input lock is held for the whole frame, and finally releases it even when
            // a step throws, so its other users wait until render returns.
            m_GameInputProcessor.lockForceInput();
            try
            {
                checkForNativeInit();
                m_GameInputProcessor.processInputEvents();
                m_GameNativeMsgProcessor.processMessages();
                GameCoreLib.render();

            }
            finally {
                m_GameInputProcessor.unlockForceInput();
            }
        }
        catch (Exception e)
        {
            // An exception ends only this frame's work, and the next onDrawFrame starts again from
            // the init check.
            Log.e("App", "Exception: "+ Log.getStackTraceString(e));
        }

	}

}
