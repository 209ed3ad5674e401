/*
 * Starts InfoActivity under Robolectric and checks that it shows the instructions and an OK
 * button, and that clicking OK finishes the activity.
 */
package com.solrinia.neonmicrocosm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {
	@Test
	public void showsTheInstructionsAndOkClosesIt() {
		InfoActivity activity = Robolectric.buildActivity(InfoActivity.class).setup().get();
		// The content frame's first child is the layout's root, and its first child holds the
		// instructions text.
		ViewGroup content = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(activity.getString(R.string.main_info), ((TextView) content.getChildAt(0)).getText().toString());
		TextView ok = activity.findViewById(R.id.btn_ok);
		assertEquals(activity.getString(R.string.ok), ok.getText().toString());
		// Checked before the click, so the finish is known to come from OK.
		assertFalse(activity.isFinishing());
		ok.performClick();
		assertTrue(activity.isFinishing());
	}
}
