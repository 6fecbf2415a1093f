/*
 * Buffers touch, two-finger and key input from UI callbacks and hands it to the native game core
 * in batches. onTouchEvent and onKeyEvent append events to a list under m_mutex.
 * processInputEvents replays the list in arrival order to GameCoreLib and clears it under the same
 * lock, so the list is never read or changed without that lock. Focus changes skip the queue and
 * go straight to GameCoreLib under a separate force lock, which callers can also take through
 * lockForceInput and unlockForceInput. Only pointer ids 0 and 1 are tracked; their down positions
 * are stored so each event carries both a start point and a current point.
 */
package com.quanevo.bfg.placeholder.input;

import android.content.Context;
import android.graphics.Point;
import android.media.AudioManager;
import android.util.Log;
import android.view.MotionEvent;

import com.quanevo.bfg.placeholder.App;
import com.quanevo.bfg.placeholder.GameCoreLib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class GameInputProcessor {
    /**
     * Action codes passed to GameCoreLib: the focus codes by onFocusChanged, and the key codes
     * with queued key events.
     */
    public static final int EEventFocusLost = 5000;
    public static final int EEventFocusGain = 5010;

    public static final int EEventTypeKeyDown = 1000;
    public static final int EEventTypeKeyUp = 1010;

    /**
     * Values for CInputEvent.m_nType, which select the cast in processInputEvents.
     */
    private static final int EInputEvent_TouchType = 0;
    private static final int EInputEvent_MultiTouchType = 1;
    private static final int EInputEvent_KeyType = 2;

    private ArrayList<CInputEvent> m_vActiveInputEvents = new ArrayList<CInputEvent>();
    /**
     * Down position for each pointer id, removed on up or cancel; move and two-finger events read
     * it as their start point.
     */
    private Map<Integer, Point> m_vTouchBeginPoints = new HashMap<Integer, Point>();
    private AudioManager audioManager;

    public GameInputProcessor() {
        audioManager = (AudioManager) App.getApp().getBaseContext().getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * m_mutex guards the event list and the begin points; m_mutexForce serializes forced focus
     * events.
     */
    private final ReentrantLock m_mutex = new ReentrantLock();
    private final ReentrantLock m_mutexForce = new ReentrantLock();

    public void onFocusChanged(boolean hasFocus) {
        try {
            try {
                lockForceInput();
                int event;
                if (hasFocus) {
                    event = EEventFocusGain;
                } else {
                    event = EEventFocusLost;
                }
                // Mutes the music stream while focus is lost and unmutes it when focus returns.
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, !hasFocus);
                // Sent immediately with id -1 instead of being queued, so it does not wait for
                // processInputEvents.
                GameCoreLib.onInputEventForce(-1, event);
            } catch (Exception e) {
                Log.e("App", "Exception: " + Log.getStackTraceString(e));
            } finally {
                unlockForceInput();
            }

        } catch (Exception e) {
            Log.e("App", "Exception: " + Log.getStackTraceString(e));
        }
    }

    public void onTouchEvent(MotionEvent motionEvent) {
        try {
            m_mutex.lock();
            try {
                // For down and up actions, the action index selects the pointer that changed; for
                // moves, the loop below reads every pointer instead.
                final int pointerIndex = motionEvent.getActionIndex(); //< The index of the pointer which changed.
                final int pointerId = motionEvent.getPointerId(pointerIndex);   //< The pointer identifier of the pointer which changed.
                final int x = (int) motionEvent.getX(pointerIndex);
                final int y = (int) motionEvent.getY(pointerIndex);
                final int action = motionEvent.getActionMasked();

                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_POINTER_DOWN:

                        // Pointers with ids above 1 are ignored, so a third finger adds nothing to
                        // the queue.
                        if (pointerId == 0 || pointerId == 1) {
                            Point pos0 =new Point(x, y);
                            m_vTouchBeginPoints.put(pointerId, pos0);
                            CInputTouchEvent event = new CInputTouchEvent(pointerId, action, pos0, pos0);
                            m_vActiveInputEvents.add(event);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_POINTER_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (pointerId == 0 || pointerId == 1) {
                            // The begin point is null if no matching down was recorded; the event
                            // then starts where it ends.
                            Point pos0_begin = m_vTouchBeginPoints.get(pointerId);
                            // Removing the begin point keeps a later down with the same id from
                            // seeing an old start position.
                            m_vTouchBeginPoints.remove(pointerId);
                            Point pos0_pos = new Point(x, y);

                            CInputTouchEvent event = new CInputTouchEvent(pointerId, action, pos0_begin, pos0_pos);
                            m_vActiveInputEvents.add(event);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        final int COUNT = motionEvent.getPointerCount();
                        Point pos0_pos = null;
                        Point pos1_pos = null;
                        for (int i = 0; i < COUNT; i++) {
                            switch (motionEvent.getPointerId(i)) {
                                case 0:
                                    pos0_pos = new Point((int) motionEvent.getX(i), (int) motionEvent.getY(i));
                                    break;
                                case 1:
                                    pos1_pos = new Point((int) motionEvent.getX(i), (int) motionEvent.getY(i));
                                    break;
                                default:
                                    break;
                            }
                        }

                        // If ids 0 and 1 are both present, one two-finger event is queued. If only
                        // id 0 is present and COUNT is 1, a single-touch event is queued. If id 1
                        // is alone, nothing is queued.
                        if (pos0_pos != null && pos1_pos != null) {
                            Point pos0_begin = m_vTouchBeginPoints.get(0);

                            Point pos1_begin = m_vTouchBeginPoints.get(1);

                            CInputMultiTouchEvent event = new CInputMultiTouchEvent(pos0_begin, pos0_pos, pos1_begin, pos1_pos);
                            m_vActiveInputEvents.add(event);
                        } else if (pos0_pos != null && COUNT == 1) {
                            Point pos0_begin = m_vTouchBeginPoints.get(0);
                            CInputTouchEvent event = new CInputTouchEvent(pointerId, action, pos0_begin, pos0_pos);
                            m_vActiveInputEvents.add(event);
                        }
                        break;
                    default:
                        break;
                }
            } finally {
                m_mutex.unlock();
            }
        } catch (Exception e) {
            Log.e("App", "Exception: " + Log.getStackTraceString(e));
        }
    }

    public void onKeyEvent(int eventType, int keyValue) {
        try {
            m_mutex.lock();

            // Other event types are dropped without error, and the lock is still released below.
            if (eventType == EEventTypeKeyDown || eventType == EEventTypeKeyUp) {
                try {
                    CInputKeyEvent event = new CInputKeyEvent(eventType, keyValue);
                    m_vActiveInputEvents.add(event);
                } catch (Throwable e) {
                    // Releases the lock before rethrowing, so a failed add cannot leave m_mutex
                    // held.
                    m_mutex.unlock();
                    throw e;
                }
            }
            m_mutex.unlock();
        } catch (Exception e) {
            Log.e("App", "Exception: " + Log.getStackTraceString(e));
        }
    }

    /**
     * Each lock must be matched by unlockForceInput on the same thread, because ReentrantLock
     * throws IllegalMonitorStateException when another thread unlocks it.
     */
    public void lockForceInput() {
        m_mutexForce.lock();
    }

    public void unlockForceInput() {
        m_mutexForce.unlock();
    }

    public void processInputEvents() {
        try {
            m_mutex.lock();
            try {
                // Touch events send -1 as the key code; key events send -1 for the id and all
                // coordinates.
                for (int i = 0; i < m_vActiveInputEvents.size(); ++i) {
                    CInputEvent event = m_vActiveInputEvents.get(i);
                    switch (event.m_nType) {
                        case EInputEvent_TouchType:
                            CInputTouchEvent touchEvent = (CInputTouchEvent)event;
                            GameCoreLib.onInputEvent(touchEvent.m_nID, touchEvent.m_nAction, touchEvent.m_start.x,
                                    touchEvent.m_start.y, touchEvent.m_pos.x, touchEvent.m_pos.y, -1);
                            break;
                        case EInputEvent_MultiTouchType:
                            CInputMultiTouchEvent multiTouchEvent = (CInputMultiTouchEvent) event;
                            GameCoreLib.onInputMultitouchEvent(multiTouchEvent.m_Pointer0_start.x, multiTouchEvent.m_Pointer0_start.y,
                                    multiTouchEvent.m_Pointer0_pos.x, multiTouchEvent.m_Pointer0_pos.y,
                                    multiTouchEvent.m_Pointer1_start.x, multiTouchEvent.m_Pointer1_start.y,
                                    multiTouchEvent.m_Pointer1_pos.x, multiTouchEvent.m_Pointer1_pos.y);
                            break;
                        case EInputEvent_KeyType:
                            CInputKeyEvent keyEvent = (CInputKeyEvent)event;
                             GameCoreLib.onInputEvent(-1, keyEvent.m_nAction, -1, -1, -1, -1, keyEvent.m_nKeyCode);
                            break;

                    }
                }

                // Clearing under the same lock means each queued event is delivered once.
                m_vActiveInputEvents.clear();

            } finally {
                m_mutex.unlock();
            }
        } catch (Exception e) {
            Log.e("App", "Exception: " + Log.getStackTraceString(e));
        }
    }

    /**
     * Base event with a type tag; -1 means no subtype has set it.
     */
    private class CInputEvent {
        public int m_nType;
        private CInputEvent() {
            m_nType = -1;
        }
    }

    private class CInputTouchEvent  extends CInputEvent{
        private int m_nID;
        private int m_nAction;
        private Point m_start;
        private Point m_pos;

        private CInputTouchEvent(int nID, int nAction, Point begin, Point pos) {
            super();
            m_nType = EInputEvent_TouchType;
            m_nID = nID;
            m_nAction = nAction;
            // Falls back to the current position when no down was recorded; an up with no matching
            // down then starts and ends at the same (x, y).
            m_start = (begin != null) ? begin : pos;
            m_pos = pos;
        }
    }

    private class CInputMultiTouchEvent extends  CInputEvent {
        Point m_Pointer0_start;
        Point m_Pointer0_pos;
        Point m_Pointer1_start;
        Point m_Pointer1_pos;

        private CInputMultiTouchEvent(Point pointer0_start, Point pointer0_pos, Point pointer1_start, Point pointer1_pos) {
            super();
            m_nType = EInputEvent_MultiTouchType;
            // Each pointer falls back to its own current position when it has no recorded start.
            m_Pointer0_start = (pointer0_start != null) ? pointer0_start : pointer0_pos;
            m_Pointer0_pos = pointer0_pos;
            m_Pointer1_start = (pointer1_start != null) ? pointer1_start : pointer1_pos;
            m_Pointer1_pos = pointer1_pos;
        }
    }

    /**
     * m_nAction holds EEventTypeKeyDown or EEventTypeKeyUp, and m_nKeyCode holds the character
     * code.
     */
    private class CInputKeyEvent  extends CInputEvent {
        int m_nAction;
        private int m_nKeyCode;

        private CInputKeyEvent(int nAction, int keyCode) {
            super();
            m_nType = EInputEvent_KeyType;
            m_nAction = nAction;
            m_nKeyCode = keyCode;
        }
    }
}
