/*
 * Shows and hides an on-screen text field for the game, as Runnables that GameCoreLib posts. A
 * single GameInputView is created on the first show, added to the activity layout and then reused.
 * Later shows only move and resize it, and hides make it invisible. The static mTextEdit is the
 * state shared between the two tasks.
 */
package com.quanevo.bfg.placeholder;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.quanevo.bfg.placeholder.input.GameInputView;

public class InputUtils 
{
    /**
     * Stays null until the first show, so a hide before that does nothing.
     */
    protected static View mTextEdit = null;

    static class HideTextInputTask implements Runnable 
    {
        @Override
        public void run()
        {
            if ( mTextEdit != null )
            {
                GameActivity activity = App.getApp().getGameActivity();
                View rootView = activity.mView.getRootView();
                InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is closed through the root view's window token. Then focus is
                // cleared, the field is hidden and immersive mode is restored.
                imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                mTextEdit.clearFocus();
                mTextEdit.setVisibility(View.INVISIBLE);
                activity.mView.hideSystemUI();
            }
        }
    }

    static class ShowTextInputTask implements Runnable 
    {
        /**
         * Added to h, so the field's layout height is h + 15. With the default h of 0 the field is
         * 15 pixels tall, and with the default w of 0 it has zero width.
         */
        static final int HEIGHT_PADDING = 15;
        /**
         * These public fields set the placement and are read when run() executes. GameCoreLib
         * posts a fresh task that keeps these defaults.
         */
        public int x = 50, y = 0, w = 0, h = 0;

        @Override
        public void run()
        {

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h + HEIGHT_PADDING);
            params.leftMargin = x;
            params.topMargin = y;
            if ( mTextEdit == null )
            {
                GameActivity activity = App.getApp().getGameActivity();
                mTextEdit = new GameInputView(activity);
                activity.getLayout().addView(mTextEdit, params);
            }
            else
            {
                mTextEdit.setLayoutParams(params);
            }

            mTextEdit.setVisibility(View.VISIBLE);
            mTextEdit.requestFocus();
            InputMethodManager imm = (InputMethodManager)App.getApp().getGameActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is requested after requestFocus so that it attaches to the now-focused
            // field.
            imm.showSoftInput(mTextEdit, 0);
        }
    }
}
