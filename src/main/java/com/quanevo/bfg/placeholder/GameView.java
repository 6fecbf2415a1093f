/*
 * Hosts the game's OpenGL ES 1 surface. It wires one GameInputProcessor into one GameViewRender,
 * renders continuously, and forwards touch, focus, resource-ready and permission-ready events,
 * plus the message-processor hookup, to those two objects. Pause and resume are handled as focus
 * loss and focus gain, and focus gain also hides the system bars again.
 */
package com.quanevo.bfg.placeholder;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.View;

import com.quanevo.bfg.placeholder.input.GameInputProcessor;

public class GameView extends GLSurfaceView 
{
	public  GameInputProcessor m_GameInputProcessor;
    public  GameViewRender     m_GameViewRender;
    public GameView(Context context) {
		super(context);
        setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                              View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | 
                              View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                              View.SYSTEM_UI_FLAG_HIDE_NAVIGATION 	|
                              View.SYSTEM_UI_FLAG_IMMERSIVE  |			 
                              View.SYSTEM_UI_FLAG_FULLSCREEN);
        
        m_GameInputProcessor = new GameInputProcessor();
        // setEGLContextClientVersion has to run before setRenderer, because setRenderer starts the
        // GL thread. setPreserveEGLContextOnPause keeps the context across pauses when the device
        // allows it.
        setEGLContextClientVersion(1);
        m_GameViewRender     = new GameViewRender();
        // The renderer gets the same input processor that this view feeds touch events into, so
        // events queued on the UI thread are drained on the GL thread each frame.
        m_GameViewRender.SetGameViewInputProcessor(m_GameInputProcessor);
        setRenderer(m_GameViewRender);
        setRenderMode(RENDERMODE_CONTINUOUSLY);
        setPreserveEGLContextOnPause(true);
	}
	
	/**
	 * This does not override View.onFocusChanged, whose signature is different. Here it is reached
	 * from onPause and onResume.
	 */
	protected void onFocusChanged(boolean hasFocus){
		m_GameInputProcessor.onFocusChanged(hasFocus);
        if (hasFocus) {
            hideSystemUI();
        }
	}
	
	@Override
	public void onPause() {
	    onFocusChanged(false);
	}
	
	@Override
	public void onResume() {
		onFocusChanged(true);		
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent ev) {
		m_GameInputProcessor.onTouchEvent(ev);
		// Returning true claims every touch sequence, so this view keeps receiving the later move
		// and up events.
		return true;
    }
	
	public void onObbResourceReady()
	{
		m_GameViewRender.onResourcesReady();		
	}
	
	public void onViewPermissionReady()
	{
		m_GameViewRender.onPermissionReady();
	}
	
	public void SetGameNativeMsgProcessor(GameNativeMsgProcessor GameNativeMsgProcessor)
	{
		m_GameViewRender.SetGameNativeMsgProcessor(GameNativeMsgProcessor);
	}

    /**
     * IMMERSIVE_STICKY, unlike the constructor's IMMERSIVE flag, lets bars that were swiped in
     * hide again by themselves. This runs on every focus gain and after the text field is hidden.
     */
    public void hideSystemUI() {
        setSystemUiVisibility(SYSTEM_UI_FLAG_LAYOUT_STABLE
                // Set the content to appear under the system bars so that the
                // content doesn't resize when the system bars hide and show.
                | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                // Hide the nav bar and status bar
                | SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | SYSTEM_UI_FLAG_FULLSCREEN
                // Keep the app content behind the bars even if user swipes them up.
                | SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
