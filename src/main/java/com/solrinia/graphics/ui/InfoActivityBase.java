package com.solrinia.graphics.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.solrinia.graphics.R;

/**
 * Shows the instructions with an OK button that closes the screen.
 */
public class InfoActivityBase extends Activity {
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				finish();
			}
		});
	}
}
