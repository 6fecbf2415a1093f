/*
 * The start, in stubs/: does the host's part of launching the game under Robolectric, which is its
 * host on these machines, and no more. It boots App and GameActivity from the manifest as Android
 * would, with the storage permission granted and the expansion file where Google Play puts it with
 * the install; then, since GLSurfaceView's own GL thread never reaches the renderer under
 * Robolectric, it plays that thread: surface created, surface changed and a number of frames, the
 * main looper idled between them; then pause, stop and destroy. The engine stand-in
 * (ShadowGameCoreLib) prints what reaches the engine.
 */
package com.quanevo.bfg.placeholder;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

public class Launcher
{
    static final int FRAMES = 60;

    public static void main(String[] args)
    {
        Result result = JUnitCore.runClasses(Host.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        // GLSurfaceView's GL thread is not a daemon and waits for a surface forever.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Host
    {
        @Test
        public void run() throws Exception
        {
            grantStorage();
            placeObb();
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            ActivityController<GameActivity> controller =
                    Robolectric.buildActivity(GameActivity.class, launch).setup();
            controller.windowFocusChanged(true);

            GameViewRender renderer = controller.get().mView.m_GameViewRender;
            createSurface(renderer);
            drawFrames(renderer, FRAMES);
            System.out.println("engine: " + ShadowGameCoreLib.frames.get() + " frames rendered");
            controller.pause().stop().destroy();
        }
    }

    static void grantStorage()
    {
        shadowOf(App.getApp()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Puts the main expansion file where Google Play delivers it with the install. */
    static void placeObb() throws IOException
    {
        File obb = new File(JProxy.getExternalResourcesPathMainObb());
        obb.getParentFile().mkdirs();
        obb.createNewFile();
    }

    /** The GL thread's first calls, once the surface exists. */
    static void createSurface(GameViewRender renderer)
    {
        renderer.onSurfaceCreated(null, null);
        // GLSurfaceView's GL thread passes a GL10 and the surface's size; this passes null and 0,
        // 0.
        renderer.onSurfaceChanged(null, 0, 0);
    }

    /** The GL thread's frames, with the main looper's work done between them. */
    static void drawFrames(GameViewRender renderer, int count)
    {
        for (int i = 0; i < count; i++) {
            renderer.onDrawFrame(null);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
