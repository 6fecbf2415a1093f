/*
 * Focusable view that reports itself as a text editor so the soft keyboard attaches to it. It
 * forwards key events as character codes to the game's input processor. Key presses arrive through
 * onKey, and the input connection it creates sends one-character deletes to the same queue.
 */
package com.quanevo.bfg.placeholder.input;

import android.content.Context;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.quanevo.bfg.placeholder.App;
import com.quanevo.bfg.placeholder.GameActivity;

public class GameInputView extends View implements View.OnKeyListener {
    InputConnection ic;

    public GameInputView(Context context) {
        super(context);
        setFocusableInTouchMode(true);
        setFocusable(true);
        setOnKeyListener(this);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        App app = App.getApp();
        GameActivity gameActivity = app.getGameActivity();
        // getUnicodeChar is 0 for keys that produce no character; such zero codes are still queued
        // on down and up.
        int charCode = event.getUnicodeChar();

        // Committed text from ACTION_MULTIPLE carries its characters in getCharacters; only the
        // first UTF-16 unit is kept.
        if (event.getCharacters() != null && !event.getCharacters().isEmpty()) {
            charCode = event.getCharacters().charAt(0);
        }

        // Enter and Delete are sent as carriage return and backspace characters
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            charCode = 13;
        }
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            charCode = 8;
        }

        switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN:
                gameActivity.mView.m_GameInputProcessor.onKeyEvent(GameInputProcessor.EEventTypeKeyDown, charCode);
                return true;
            case KeyEvent.ACTION_UP:
                gameActivity.mView.m_GameInputProcessor.onKeyEvent(GameInputProcessor.EEventTypeKeyUp, charCode);
                return true;
            case KeyEvent.ACTION_MULTIPLE:
                // ACTION_MULTIPLE queues only a key down with no matching key up, and skips zero
                // codes.
                if (charCode != 0) {
                    gameActivity.mView.m_GameInputProcessor.onKeyEvent(GameInputProcessor.EEventTypeKeyDown, charCode);
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Each call creates a new connection; ic keeps only the latest one.
        ic = new GameInputConnection(this, false);
        // Text input with the visible-password variation; the no-extract and no-fullscreen flags
        // keep the game visible while the keyboard is open.
        outAttrs.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
        outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN;
        return ic;
    }

    @Override
    public boolean onCheckIsTextEditor() {
        return true;
    }

}
