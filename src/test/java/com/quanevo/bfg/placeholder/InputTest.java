/*
 * Checks how touches, window focus and text entry reach the engine, by reading the engine calls
 * recorded for each. Touches wait for the next drawn frame and arrive as onInputEvent with pointer
 * id, action, start point, current point and -1. Keys use the same call, with -1 for the pointer
 * and all four coordinates. Focus changes are not held for a frame: they reach the engine at once
 * and mute or unmute the music stream.
 */
package com.quanevo.bfg.placeholder;

import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InputTest extends GameHarness
{
	@Test
	public void touchesReachTheEngineOnTheNextFrameWithTheirStartAndCurrentPoints() throws Exception
	{
		startGame();
		drawFrames(1);
		activity.mView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
		activity.mView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 30, 40, 0));
		activity.mView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 60, 0));
		assertEquals(Collections.emptyList(), engineCalls("onInputEvent"));
		drawFrames(1);
		// The actions are MotionEvent's values, 0 for down, 2 for move and 1 for up, and every
		// event keeps the down point 10, 20 as its start.
		assertEquals(Arrays.asList("onInputEvent(0, 0, 10, 20, 10, 20, -1)", "onInputEvent(0, 2, 10, 20, 30, 40, -1)",
				"onInputEvent(0, 1, 10, 20, 50, 60, -1)"), engineCalls("onInputEvent"));
	}

	@Test
	public void anUpWithNoRecordedDownStartsWhereItEndsAndHoldsUpNoLaterTouch() throws Exception
	{
		startGame();
		drawFrames(1);
		activity.mView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 60, 0));
		drawFrames(1);
		activity.mView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
		drawFrames(1);
		// An up with no down before it uses its own point, 50, 60, as the start, and the next down
		// still goes through.
		assertEquals(Arrays.asList("onInputEvent(0, 1, 50, 60, 50, 60, -1)", "onInputEvent(0, 0, 10, 20, 10, 20, -1)"),
				engineCalls("onInputEvent"));
	}

	@Test
	public void twoFingersMoveAsOneMultitouchEventAndAThirdIsIgnored() throws Exception
	{
		startGame();
		activity.mView.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 20));
		// Pointer index 1 sits in the action bits, so the engine gets action 5,
		// ACTION_POINTER_DOWN, for pointer 1; the third finger's down gives no call.
		activity.mView.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				10, 20, 100, 200));
		activity.mView.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (2 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				10, 20, 100, 200, 300, 300));
		activity.mView.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 15, 25, 105, 205, 305, 305));
		drawFrames(1);
		assertEquals(Arrays.asList("onInputEvent(0, 0, 10, 20, 10, 20, -1)", "onInputEvent(1, 5, 100, 200, 100, 200, -1)"),
				engineCalls("onInputEvent"));
		// The move becomes one call with the start and current points of the first two fingers;
		// the third finger's move is left out.
		assertEquals(Collections.singletonList("onInputMultitouchEvent(10, 20, 15, 25, 100, 200, 105, 205)"),
				engineCalls("onInputMultitouchEvent"));
	}

	@Test
	public void focusChangesReachTheEngineAtOnceAndMuteTheMusic() throws Exception
	{
		startGame();
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// Clearing the calls made during start-up lets the focus calls be read by position.
		ShadowGameCoreLib.reset();
		controller.windowFocusChanged(false);
		assertEquals(Collections.singletonList("onInputEventForce(-1, 5000)"), ShadowGameCoreLib.calls);
		assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
		controller.windowFocusChanged(true);
		assertEquals("onInputEventForce(-1, 5010)", ShadowGameCoreLib.calls.get(1));
		assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void textEntrySendsKeysEnterDeleteAndCommittedTextAsKeyDownAndUp() throws Exception
	{
		startGame();
		GameCoreLib.showTextInput();
		// showTextInput posts its work to the main thread, so the looper is run before the field
		// is checked.
		shadowOf(Looper.getMainLooper()).idle();
		View field = InputUtils.mTextEdit;
		assertEquals(View.VISIBLE, field.getVisibility());
		assertTrue(field.hasFocus());

		for (int keyCode : new int[] {KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_DEL}) {
			field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
			field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		}
		// A single character event for é, with no separate up, gives only one 1000 call.
		field.dispatchKeyEvent(new KeyEvent(SystemClock.uptimeMillis(), "\u00e9", 0, 0));
		InputConnection connection = field.onCreateInputConnection(new EditorInfo());
		// Between them, the two deleteSurroundingText calls give one pair with code 8, the same
		// pair the DEL key gave.
		connection.deleteSurroundingText(1, 0);
		connection.deleteSurroundingText(2, 0);
		drawFrames(1);
		// Each key gives a 1000 call and then a 1010 call, in the order the down and up were
		// dispatched, with its character code: 97 for A, 13 for Enter, 8 for Delete.
		assertEquals(Arrays.asList(key(1000, 97), key(1010, 97), key(1000, 13), key(1010, 13), key(1000, 8), key(1010, 8),
				key(1000, 0xe9), key(1000, 8), key(1010, 8)), engineCalls("onInputEvent"));

		GameCoreLib.hideTextInput();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.INVISIBLE, field.getVisibility());
	}

	private static String key(int type, int code)
	{
		return "onInputEvent(-1, " + type + ", -1, -1, -1, -1, " + code + ")";
	}

	/** A touch with pointers 0, 1, ... at the given x, y pairs. */
	private static MotionEvent touch(int action, int... xy)
	{
		// Values are read in pairs, so touch(ACTION_MOVE, 15, 25, 105, 205, 305, 305) makes three
		// pointers with ids 0 to 2; an odd trailing value is dropped.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Precisions of 1 and zeros everywhere else leave no meta state, buttons, device, source
		// or flags.
		return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}
}
