package com.solrinia.graphics.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.Drawable;

import com.solrinia.graphics.R;

public final class AboutDialogBuilder {
	/**
	 * Shows the app's name with the icon, the message and an OK button that closes the dialog.
	 */
	public static void showAboutDialog(final Activity activity, final Drawable icon, final String message) {
		new AlertDialog.Builder(activity)
				.setIcon(icon)
				.setTitle(R.string.app_name)
				.setMessage(message)
				.setPositiveButton(R.string.ok, null)
				.show();
	}
}
