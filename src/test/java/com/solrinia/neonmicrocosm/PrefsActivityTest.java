/*
 * Opens PrefsActivity under Robolectric and checks its screen against the default shared
 * preferences. It covers categories and summaries, colour themes, the colour pickers, the
 * more-colours checkbox, lists and checkboxes, reset to defaults and the about dialog. Entries are
 * found by title and clicked through the list view as a tap would click them. The main looper is
 * drained after each step, so work posted there is done before the checks.
 */
package com.solrinia.neonmicrocosm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PrefsActivityTest {
	private PrefsActivity activity;
	private SharedPreferences prefs;

	@Before
	public void open() {
		activity = Robolectric.buildActivity(PrefsActivity.class).setup().get();
		prefs = PreferenceManager.getDefaultSharedPreferences(activity);
	}

	private static void idle() {
		// Runs the main looper's queued tasks, so dialog results and summary updates posted there
		// finish before the next check.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Preference find(int title) {
		// The root adapter lists categories and their entries in one flat list; categories are
		// skipped so a category title cannot match.
		ListAdapter entries = activity.getPreferenceScreen().getRootAdapter();
		for (int i = 0; i < entries.getCount(); i++) {
			Preference entry = (Preference) entries.getItem(i);
			if (!(entry instanceof PreferenceCategory)
					&& activity.getString(title).equals(String.valueOf(entry.getTitle()))) {
				return entry;
			}
		}
		// A missing title fails the test and names the string it looked for.
		throw new AssertionError("no entry " + activity.getString(title));
	}

	/** Clicks an entry of the screen's list, as a tap does. */
	private void click(int title) {
		Preference entry = find(title);
		ListAdapter entries = activity.getPreferenceScreen().getRootAdapter();
		for (int i = 0; i < entries.getCount(); i++) {
			if (entries.getItem(i) == entry) {
				// The position in the root adapter is the list row, so this is the same click a
				// tap on that row makes.
				activity.getListView().performItemClick(null, i, 0);
				idle();
				return;
			}
		}
	}

	private int swatch(int title) {
		Spanned summary = (Spanned) find(title).getSummary();
		BackgroundColorSpan[] spans = summary.getSpans(0, summary.length(), BackgroundColorSpan.class);
		// The colour of the summary's first background span, which is its swatch.
		return spans[0].getBackgroundColor();
	}

	private static AlertDialog latestAlert() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void opensWithItsCategoriesAndEntriesAndTheStoredValuesAsSummaries() {
		PreferenceScreen root = activity.getPreferenceScreen();
		int[] titles = {R.string.cat_color, R.string.cat_motion, R.string.cat_performance,
				R.string.cat_settings, R.string.cat_about};
		// Entries per category, in the order of the titles.
		int[] sizes = {6, 4, 2, 2, 1};
		assertEquals(titles.length, root.getPreferenceCount());
		for (int i = 0; i < titles.length; i++) {
			PreferenceCategory category = (PreferenceCategory) root.getPreference(i);
			assertEquals(activity.getString(titles[i]), category.getTitle());
			assertEquals(sizes[i], category.getPreferenceCount());
		}
		assertEquals(PrefsActivity.BG_COLOR_DEF, swatch(R.string.bg_color));
		assertEquals(PrefsActivity.CELL_COLOR_DEF, swatch(R.string.cell_color));
		assertEquals(PrefsActivity.CELL_COLOR_2_DEF, swatch(R.string.cell_color_2));
		assertEquals(PrefsActivity.CELL_COLOR_3_DEF, swatch(R.string.cell_color_3));
		// Camera speed opens on the third choice and the particle count on 600.
		assertEquals(activity.getResources().getStringArray(R.array.speeds_choices)[2],
				find(R.string.cam_speed).getSummary());
		assertEquals("600", find(R.string.total_parts).getSummary());
	}

	@Test
	public void aColourThemeWritesItsFourColours() {
		click(R.string.color_theme);
		AlertDialog dialog = latestAlert();
		assertEquals(Arrays.asList(activity.getResources().getStringArray(R.array.color_theme_choices)),
				itemsOf(dialog));
		assertEquals(11, itemsOf(dialog).size());
		// Item 9, the tenth of eleven themes, writes the four colours below to the four keys and
		// to their swatches.
		shadowOf(dialog).clickOnItem(9);
		idle();
		int[] theme = {0xFF971717, 0xFFF48C0E, 0xFFE01515, 0xFFD76A12};
		String[] keys = {"bg_color", "cell_color", "cell_color2", "cell_color3"};
		int[] titles = {R.string.bg_color, R.string.cell_color, R.string.cell_color_2, R.string.cell_color_3};
		for (int i = 0; i < 4; i++) {
			assertEquals(theme[i], prefs.getInt(keys[i], 0));
			assertEquals(theme[i], swatch(titles[i]));
		}
	}

	private static List<String> itemsOf(AlertDialog dialog) {
		List<String> items = new ArrayList<>();
		for (CharSequence item : shadowOf(dialog).getItems()) {
			items.add(item.toString());
		}
		return items;
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	@Test
	public void eachColourPickerWritesThePickedColourOnOkOnly() {
		int[] titles = {R.string.bg_color, R.string.cell_color, R.string.cell_color_2, R.string.cell_color_3};
		String[] keys = {"bg_color", "cell_color", "cell_color2", "cell_color3"};
		// Colour one is stored as green beforehand, so its picker opens on green.
		prefs.edit().putInt("cell_color", Color.GREEN).commit();
		float density = activity.getResources().getDisplayMetrics().density;
		// Picker layout in pixels: a 5 dp gap, a 50 dp hue strip and a 215 dp height, each scaled
		// by density.
		float gap = 5 * density, hueStrip = 50 * density, height = 215 * density;
		for (int i = 0; i < 4; i++) {
			click(titles[i]);
			Dialog dialog = ShadowDialog.getLatestDialog();
			ViewGroup frame = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
			View picker = frame.getChildAt(0);
			View ok = ((ViewGroup) frame.getChildAt(1)).getChildAt(0);
			int expected;
			if (i == 1) {
				// opens on the stored green and keeps it
				expected = Color.GREEN;
			} else {
				// hue strip halfway down: cyan; then the block's top right corner: full
				// saturation and value, dragged there from its middle
				touch(picker, MotionEvent.ACTION_DOWN, gap + 10, gap + height / 2);
				touch(picker, MotionEvent.ACTION_UP, gap + 10, gap + height / 2);
				// x at the hue strip plus two gaps plus 50 lands inside the colour block, to the
				// right of the strip.
				touch(picker, MotionEvent.ACTION_DOWN, hueStrip + 2 * gap + 50, gap + height / 2);
				// The drag ends far outside the block at (1000, 0), which counts as the block's
				// top right corner.
				touch(picker, MotionEvent.ACTION_MOVE, 1000, 0);
				touch(picker, MotionEvent.ACTION_UP, 1000, 0);
				expected = Color.CYAN;
			}
			// OK closes the dialog and writes the colour; for colour one, the unchanged green is
			// written.
			ok.performClick();
			idle();
			assertFalse(dialog.isShowing());
			assertEquals(expected, prefs.getInt(keys[i], 0));
			assertEquals(expected, swatch(titles[i]));
		}

		click(R.string.bg_color);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Cancelling a picker leaves the cyan that the loop wrote.
		dialog.cancel();
		idle();
		assertEquals(Color.CYAN, prefs.getInt("bg_color", 0));
	}

	@Test
	public void coloursTwoAndThreeFollowTheMoreColoursCheckbox() {
		assertTrue(find(R.string.cell_color_2).isEnabled());
		// more_colors starts checked. One click clears it and disables colours two and three; a
		// second click enables them again.
		click(R.string.more_colors);
		assertFalse(prefs.getBoolean("more_colors", true));
		assertFalse(find(R.string.cell_color_2).isEnabled());
		assertFalse(find(R.string.cell_color_3).isEnabled());
		click(R.string.more_colors);
		assertTrue(find(R.string.cell_color_2).isEnabled());
		assertTrue(find(R.string.cell_color_3).isEnabled());
	}

	@Test
	public void listsAndCheckboxesWriteTheirKeys() {
		click(R.string.cam_speed);
		assertEquals(5, itemsOf(latestAlert()).size());
		// Item 4, the last of five speeds, stores 0.00065.
		shadowOf(latestAlert()).clickOnItem(4);
		idle();
		assertEquals("0.00065", prefs.getString("cam_speed", null));
		assertEquals(activity.getResources().getStringArray(R.array.speeds_choices)[4],
				find(R.string.cam_speed).getSummary());

		click(R.string.total_parts);
		// Item 0 of the particle list stores 150.
		shadowOf(latestAlert()).clickOnItem(0);
		idle();
		assertEquals("150", prefs.getString("parts", null));
		assertEquals("150", find(R.string.total_parts).getSummary());

		int[] titles = {R.string.spawn, R.string.jitter, R.string.honeycomb_app_drawer, R.string.dof,
				R.string.triple_tap};
		String[] keys = {"touch", "jitter", "slowmo", "dof", "tripleTap"};
		// The default of each checkbox. One click must store the opposite, and the key names any
		// failure.
		boolean[] defaults = {false, true, false, true, true};
		for (int i = 0; i < keys.length; i++) {
			click(titles[i]);
			assertEquals(keys[i], !defaults[i], prefs.getBoolean(keys[i], defaults[i]));
		}
	}

	@Test
	public void resetWritesEveryDefaultAfterConfirmingAndCancelChangesNothing() {
		prefs.edit().putString("parts", "1000").putInt("bg_color", Color.RED)
				.putBoolean("jitter", false).putBoolean("touch", true).commit();
		click(R.string.defaults);
		// The negative button cancels, so the stored values stay.
		latestAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("1000", prefs.getString("parts", null));
		assertEquals(Color.RED, prefs.getInt("bg_color", 0));

		PreferenceScreen before = activity.getPreferenceScreen();
		click(R.string.defaults);
		AlertDialog dialog = latestAlert();
		assertEquals(activity.getString(R.string.defaults_warning),
				shadowOf(dialog).getMessage().toString());
		// Confirming writes every default, rebuilds the preference screen so the summaries show
		// them, and shows a toast.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("600", prefs.getString("parts", null));
		assertEquals(PrefsActivity.BG_COLOR_DEF, prefs.getInt("bg_color", 0));
		assertEquals(PrefsActivity.CELL_COLOR_3_DEF, prefs.getInt("cell_color3", 0));
		assertEquals("0.00030", prefs.getString("cam_speed", null));
		assertTrue(prefs.getBoolean("jitter", false));
		assertFalse(prefs.getBoolean("touch", true));
		// A new screen object, whose particle summary reads 600.
		assertNotSame(before, activity.getPreferenceScreen());
		assertEquals("600", find(R.string.total_parts).getSummary());
		assertEquals(activity.getString(R.string.defaults_set), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutShowsTheIconAndMessageUntilOk() {
		click(R.string.about);
		AlertDialog dialog = latestAlert();
		assertEquals(activity.getString(R.string.about_message), shadowOf(dialog).getMessage().toString());
		ImageView icon = dialog.findViewById(android.R.id.icon);
		assertEquals(View.VISIBLE, icon.getVisibility());
		// The icon shown is the launcher drawable.
		assertEquals(R.drawable.ic_launcher, shadowOf(icon.getDrawable()).getCreatedFromResId());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());
	}
}
