/*
 * Soft-keyboard connection that turns a one-character delete before the cursor into a backspace
 * key down and key up in the game input queue, then still lets the base class perform the delete.
 */
package com.quanevo.bfg.placeholder.input;

import android.view.View;
import android.view.inputmethod.BaseInputConnection;

import com.quanevo.bfg.placeholder.App;
import com.quanevo.bfg.placeholder.GameActivity;

public class GameInputConnection  extends BaseInputConnection {
    public GameInputConnection(View targetView, boolean fullEditor) {
        super(targetView, fullEditor);
    }

    @Override
    public boolean deleteSurroundingText(int beforeLength, int afterLength) {
        // Only (1, 0) counts; wider deletes such as (2, 0) or (1, 1) go to the base class alone.
        if (beforeLength == 1 && afterLength == 0) {
            App app = App.getApp();
            GameActivity gameActivity = app.getGameActivity();
            // 8 is the backspace character code
            gameActivity.mView.m_GameInputProcessor.onKeyEvent(GameInputProcessor.EEventTypeKeyDown, 8);
            gameActivity.mView.m_GameInputProcessor.onKeyEvent(GameInputProcessor.EEventTypeKeyUp, 8);
        }
        return super.deleteSurroundingText(beforeLength, afterLength);
    }
}
