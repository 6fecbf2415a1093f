package com.quanevo.bfg.placeholder.UI;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.quanevo.bfg.placeholder.GameActivity;

/**
 * Asks the player to rate the game. "Rate" and "Never" mark the game rated, the value that
 * GameActivity.isAppRated() reads, so it is not asked again; "Later" only closes the dialog.
 */
public class RateAppDialog extends DialogFragment
{
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// The cast is unchecked: the dialog must be shown from a GameActivity, or this throws
		// ClassCastException.
		final GameActivity activity = (GameActivity) getActivity();
		return new AlertDialog.Builder(activity)
				.setTitle("Rate the game")
				.setMessage("If you enjoy the game, please take a moment to rate it. Thank you for your support!")
				.setPositiveButton("Rate", (dialog, which) -> {
					// The mark is stored before rateApp runs, so it holds even if the player never
					// comes back.
					neverAskAgain();
					activity.rateApp();
				})
				.setNegativeButton("Never", (dialog, which) -> neverAskAgain())
				.setNeutralButton("Later", null)
				.create();
	}

	private static void neverAskAgain()
	{
		// commit writes synchronously, so the flag is stored before the button handler goes on.
		GameActivity.m_SharedPreferences.edit().putInt("never_rate_dialog", 1).commit();
	}
}
