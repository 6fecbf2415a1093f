/*
 * Stand-in, in stubs/, for the game engine: GameCoreLib's native libraries (gamecore, bass,
 * ffmpeg) are the engine and its renderer, which are not rebuilt. This Robolectric shadow, listed
 * in robolectric.properties, replaces GameCoreLib's native methods and its static initializer
 * (no library is loaded). It records each call with its arguments and prints it, except render,
 * which it only counts. It has no game logic.
 */
package com.quanevo.bfg.placeholder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@Implements(GameCoreLib.class)
public class ShadowGameCoreLib
{
    /** Every call but render, in order, as "name(arg, arg, ...)". */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    public static final AtomicInteger frames = new AtomicInteger();

    /** Forgets what was recorded: its state carries over from one test class to the next. */
    public static void reset()
    {
        calls.clear();
        frames.set(0);
    }

    private static void record(String name, Object... args)
    {
        StringBuilder call = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) {
            call.append(i > 0 ? ", " : "").append(args[i]);
        }
        calls.add(call.append(')').toString());
        System.out.println("engine: " + call);
    }

    @Implementation
    protected static void __staticInitializer__() {}

    @Implementation
    protected static void init(String package_path, int surface_width, int surface_height)
    {
        record("init", package_path, surface_width, surface_height);
    }

    @Implementation
    protected static void render()
    {
        frames.incrementAndGet();
    }

    @Implementation
    protected static void onSurfaceChanged(int surface_width, int surface_height)
    {
        record("onSurfaceChanged", surface_width, surface_height);
    }

    @Implementation
    protected static void onSurfaceCreated()
    {
        record("onSurfaceCreated");
    }

    @Implementation
    protected static void onMessage(int message_id)
    {
        record("onMessage", message_id);
    }

    @Implementation
    protected static void onInputEvent(int id, int action, int start_x, int start_y, int x, int y, int keycode)
    {
        record("onInputEvent", id, action, start_x, start_y, x, y, keycode);
    }

    @Implementation
    protected static void onInputEventForce(int id, int action)
    {
        record("onInputEventForce", id, action);
    }

    @Implementation
    protected static void onInputMultitouchEvent(int start_x0, int start_y0, int x0, int y0, int start_x1, int start_y1, int x1, int y1)
    {
        record("onInputMultitouchEvent", start_x0, start_y0, x0, y0, start_x1, start_y1, x1, y1);
    }
}
