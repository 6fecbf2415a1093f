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
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

public class Launcher
{
    static final int FRAMES = 60;

    public static void main(String[] args)
    {
        boolean ok = JUnitCore.runClasses(Host.class).wasSuccessful();
        // GLSurfaceView's GL thread is not a daemon and waits for a surface forever.
        System.exit(ok ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Host
    {
        @Test
        public void run() throws Exception
        {
            App app = App.getApp();
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            File obb = new File(JProxy.getExternalResourcesPathMainObb());
            obb.getParentFile().mkdirs();
            obb.createNewFile();

            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            ActivityController<GameActivity> controller =
                    Robolectric.buildActivity(GameActivity.class, launch).setup();
            controller.windowFocusChanged(true);

            GameViewRender renderer = controller.get().mView.m_GameViewRender;
            renderer.onSurfaceCreated(null, null);
            renderer.onSurfaceChanged(null, 0, 0);
            for (int i = 0; i < FRAMES; i++) {
                renderer.onDrawFrame(null);
                shadowOf(Looper.getMainLooper()).idle();
            }
            System.out.println("engine: " + ShadowGameCoreLib.frames.get() + " frames rendered");
            controller.pause().stop().destroy();
        }
    }
}
