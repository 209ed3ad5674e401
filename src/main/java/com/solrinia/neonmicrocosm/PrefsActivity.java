/*
 * Builds a settings screen in code and reads and writes every option in the default
 * SharedPreferences under the key constants declared here. onCreate checks the paid flag and
 * builds the hierarchy. It then makes the second and third cell colors depend on the more-colors
 * checkbox and registers a change listener, which onDestroy removes. Color entries open an HSV
 * picker that reports back through onColorChanged, while the theme list and the reset action write
 * several keys at once. Stored changes come back through onSharedPreferenceChanged, which rewrites
 * the matching summary through the Preference fields kept from the latest build.
 */
package com.solrinia.neonmicrocosm;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.Toast;

import com.solrinia.graphics.ui.AboutDialogBuilder;
import com.solrinia.graphics.ui.HSVPickerDialog;
import com.solrinia.graphics.ui.HSVPickerDialog.OnColorChangedListener;
import com.solrinia.graphics.ui.UiUtil;

/**
 * Serves as its own preference-change listener and as the color listener handed to each
 * HSVPickerDialog. Stored values and visible summaries therefore stay in step through callbacks
 * rather than through direct updates from the click handlers.
 */
public class PrefsActivity
	extends 
		PreferenceActivity
	implements 
		OnSharedPreferenceChangeListener,
		OnColorChangedListener {
	
	/**
	 * Screen traits measured once in onCreate and passed unchanged to every HSVPickerDialog built
	 * from the click handlers.
	 */
	private boolean widescreen, tablet;

	// prefs
	public static final String TOTAL_PARTICLES = "parts";
	/**
	 * Particle count and camera speed are kept as strings, not numbers, because the ListPreference
	 * entries that edit them save their entry values as strings. The defaults match that type.
	 */
	public static final String TOTAL_PARTICLES_DEF = "600";
	public static final String DEPTH_OF_FIELD = "dof";
	public static final boolean DEPTH_OF_FIELD_DEF = true;
	public static final String BG_COLOR = "bg_color";
	/**
	 * Colors are stored as packed ARGB ints. Each *_DEF color is what reads return when nothing is
	 * stored and what resetToDefaults writes, and theme 0 writes the same four values.
	 */
	public static final int BG_COLOR_DEF = 0xFF2A3A7C;
	public static final String CELL_COLOR = "cell_color";
	public static final int CELL_COLOR_DEF = 0xFF3C5AB4;
	public static final String MORE_COLORS = "more_colors";
	public static final boolean MORE_COLORS_DEF = true;
	public static final String CELL_COLOR_2 = "cell_color2";
	public static final int CELL_COLOR_2_DEF = 0xFF3A6AA1;
	public static final String CELL_COLOR_3 = "cell_color3";
	public static final int CELL_COLOR_3_DEF = 0xFF2E5F95;
	public static final String JITTER = "jitter";
	public static final boolean JITTER_DEF = true;
	public static final String TOUCH = "touch";
	public static final boolean TOUCH_DEF = false;
	public static final String APP_DRAWER_SLOWMO = "slowmo";
	public static final boolean APP_DRAWER_SLOWMO_DEF = false;
	public static final String TRIPLE_TAP = "tripleTap";
	public static final boolean TRIPLE_TAP_DEF = true;
	public static final String CAM_SPEED = "cam_speed";
	/**
	 * Must be spelled exactly like one of the five strings cameraSpeedPrefToString recognizes; for
	 * example "0.0003" would leave the camera speed summary empty.
	 */
	public static final String CAM_SPEED_DEF = "0.00030";

	/**
	 * Set in onCreate before the hierarchy is built. It decides whether the color pickers and the
	 * touch option are enabled, which summary text and theme list appear, and whether the two
	 * promotional entries are added.
	 */
	public boolean mIsPaid;	
	
	/**
	 * Kept so onSharedPreferenceChanged can update their summaries. createPreferenceHierarchy
	 * reassigns them on every build, so after a reset they refer to the entries of the new screen.
	 */
	ListPreference numPartsPref;
	PreferenceScreen bgColorPref;
	PreferenceScreen cellColorPref;
	PreferenceScreen cellColor2Pref;
	PreferenceScreen cellColor3Pref;
	ListPreference camSpeedPref;
	/**
	 * The same default SharedPreferences the built entries persist to; read for summaries and
	 * picker start colors, and written by the theme listener and onColorChanged.
	 */
	SharedPreferences sharedPref;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
  
		// isPaid
		mIsPaid = PaidVariable.isPaid(this);
		// opened from a shortcut
        if (getIntent().getExtras() != null && getIntent().getExtras().getBoolean("com.solrinia.lwshortcut.FROM_SHORTCUT")) {
        	setFloatingWindow();
		}
        
        // Read before the hierarchy exists so the picker click handlers find them already set.
        widescreen = UiUtil.isWidescreen(this);
		tablet = UiUtil.isTablet(this);
        
		// Must be assigned before createPreferenceHierarchy, which reads the stored colors and
		// list values from it for the first summaries.
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		
        // Builds every entry with summaries taken from the current stored values.
        setPreferenceScreen(createPreferenceHierarchy());   
        // Runs after setPreferenceScreen so the MORE_COLORS checkbox can be found by key in the
        // screen just set.
        setChildDependencies();		
    	// Registered only after the first build, so the entry fields the callback updates already
    	// exist.
    	sharedPref.registerOnSharedPreferenceChangeListener(this);
	}

	private void setFloatingWindow() { /* nothing here, just a stub helper method */}

	@Override
	protected void onDestroy() {
    	// Pairs with the registration in onCreate so the shared preferences stop calling back into
    	// this finished activity.
    	sharedPref.unregisterOnSharedPreferenceChangeListener(this);
    	super.onDestroy();
	}
	
	/**
	 * Greys out colors 2 and 3 while the MORE_COLORS checkbox is off. The null checks cover a call
	 * before any build has assigned the fields.
	 */
	protected void setChildDependencies() {
        // cell colors 2 and 3 depend on the more colors checkbox
        if (cellColor2Pref != null) cellColor2Pref.setDependency(MORE_COLORS);
        if (cellColor3Pref != null) cellColor3Pref.setDependency(MORE_COLORS);
	}
		
	/**
	 * Returns a summary whose first six characters are spaces painted in the color as both text
	 * and background, so they show as a solid swatch. The unpaid version adds a seventh, unpainted
	 * space and the unpaid2 text after it. The paid string is exactly six long, so the span end of
	 * 6 fits both cases.
	 */
	private Spannable getColoredSummary(int color) {		
		
		Spannable summary;
		if (mIsPaid) {
			summary = new SpannableString("      ");
		} else {
			summary = new SpannableString("       " + getString(R.string.unpaid2)); 
		}
		summary.setSpan(new ForegroundColorSpan(color), 0, 6, 0);
		summary.setSpan(new BackgroundColorSpan(color), 0, 6, 0);
		
		return summary;
	}
	
	/**
	 * Converts camera speed preference value to a human readable string
	 * @param prefValue
	 * @return Human readable string
	 */
	private String cameraSpeedPrefToString(String prefValue) {
		// Maps by exact string match to a position in speeds_choices, so that array must list its
		// labels in the same order as these five values. The default "0.00030" gives
		// textValues[2], and any other string gives an empty summary.
		String[] textValues = getResources().getStringArray(R.array.speeds_choices);
		return  prefValue.equals("0.00005") ? textValues[0] :
				prefValue.equals("0.00015") ? textValues[1] :
				prefValue.equals("0.00030") ? textValues[2] :
				prefValue.equals("0.00045") ? textValues[3] :
				prefValue.equals("0.00065") ? textValues[4] : "";
	}	


	/** gets preference hierarchy
	 * @return root preference hierarchy
	 */
	private PreferenceScreen createPreferenceHierarchy() {
				         
		// This is read for the row layout of colors 2 and 3. It is recycled at the end of this
		// method, so it must not be used after that. getResourceId returns 0 when the theme does
		// not define preferenceLayoutChild.
		TypedArray a = obtainStyledAttributes(R.styleable.ChildPrefAttrs); 
				        
	    // Root
		PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);

		// Unpaid version link
		if (!mIsPaid) {
	        // Added only in the unpaid version, ahead of every category, as a plain tappable entry
	        // with no stored key.
	        PreferenceScreen unpaidInfo = getPreferenceManager().createPreferenceScreen(this);
	        unpaidInfo.setTitle(R.string.get_paid);
			Spannable summary = new SpannableString(getString(R.string.summ_get_paid));
			summary.setSpan(new ForegroundColorSpan(0xFFFF0040), 0, summary.length(), 0); 
			unpaidInfo.setSummary(summary);
	        unpaidInfo.setOnPreferenceClickListener( new OnPreferenceClickListener() {
	
				@Override
				public boolean onPreferenceClick(Preference preference) {
					// Market
					String url = "market://search?q=pub:\"D'Keesto Software\"";
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					// Opens a market search through an ACTION_VIEW intent on a market: URI.
					// Returning false lets the default click handling of the entry run as well.
					startActivity(i);
					return false;
				}
			});
	        root.addPreference(unpaidInfo);   
	        
	        // Embers ad
	        Preference embersAd = new Preference(this);
	        // Its look comes entirely from the custom layout; no title or summary is set here.
	        embersAd.setLayoutResource(R.layout.embers_ad_pref);
	        
	        embersAd.setOnPreferenceClickListener( new OnPreferenceClickListener() {
	
				@Override
				public boolean onPreferenceClick(Preference preference) {
					// Market
					String url = "market://details?id=com.solrinia.digitalembersfree";
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					startActivity(i);
					return false;
				}
			});
	        
	        root.addPreference(embersAd);
		}

        // Category
        PreferenceCategory colorCat = new PreferenceCategory(this);
        colorCat.setTitle(R.string.cat_color);
        root.addPreference(colorCat);
        
		// Color Themes
		PreferenceScreen colorThemePref = getPreferenceManager().createPreferenceScreen(this);
		colorThemePref.setTitle(R.string.color_theme);
		colorThemePref.setSummary(R.string.summ_color_theme);
		
        // The list shown depends on mIsPaid, but the choice reaches mThemeListener only as a
        // position. Position n in either array therefore applies case n of that listener.
        colorThemePref.setOnPreferenceClickListener( new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Show themes dialog
				AlertDialog dialog = new AlertDialog.Builder(PrefsActivity.this)
	            .setTitle( R.string.color_theme )
	            .setItems( getResources().getStringArray(mIsPaid ? R.array.color_theme_choices : R.array.color_theme_choices_unpaid), mThemeListener )
	            .create();
	            
	            dialog.show();
	            
				return true;
			}
        	
        });
        
        colorCat.addPreference(colorThemePref);
		
		// Background color
		bgColorPref = getPreferenceManager().createPreferenceScreen(this);
		bgColorPref.setTitle(R.string.bg_color);
		bgColorPref.setOnPreferenceClickListener( new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				
				// Opens the picker with the stored color, or the default if none is stored,
				// together with the key to write. This activity is passed as the listener, so the
				// chosen color arrives in onColorChanged.
				new HSVPickerDialog(PrefsActivity.this, PrefsActivity.this, 
						sharedPref.getInt(BG_COLOR, BG_COLOR_DEF), BG_COLOR, 
						widescreen, tablet, R.string.ok, R.string.choose_color).show();
							
				return false;
			}
		});
		// Unpaid builds disable the entry so the picker cannot open, while the swatch and the
		// unpaid note still show the current color.
		bgColorPref.setEnabled(mIsPaid);
	    bgColorPref.setSummary(getColoredSummary(sharedPref.getInt(BG_COLOR, BG_COLOR_DEF)));
		colorCat.addPreference(bgColorPref);

		// Cell color
		cellColorPref = getPreferenceManager().createPreferenceScreen(this);
		cellColorPref.setTitle(R.string.cell_color);
		cellColorPref.setOnPreferenceClickListener( new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				
				new HSVPickerDialog(PrefsActivity.this, PrefsActivity.this, 
						sharedPref.getInt(CELL_COLOR, CELL_COLOR_DEF), CELL_COLOR, 
						widescreen, tablet, R.string.ok, R.string.choose_color).show();
							
				return false;
			}
		});
		cellColorPref.setEnabled(mIsPaid);
	    cellColorPref.setSummary(getColoredSummary(sharedPref.getInt(CELL_COLOR, CELL_COLOR_DEF)));
		colorCat.addPreference(cellColorPref);
		
		// More cell colors
		CheckBoxPreference moreColorsPref = new CheckBoxPreference(this);
		// This checkbox persists itself under MORE_COLORS, and setChildDependencies refers to it
		// by that key, so renaming the key breaks the dependency.
		moreColorsPref.setKey(MORE_COLORS);
		// When the key has no stored value yet, the checkbox takes this default as it joins the
		// hierarchy.
		moreColorsPref.setDefaultValue(MORE_COLORS_DEF);
		moreColorsPref.setTitle(R.string.more_colors);
		moreColorsPref.setSummary(R.string.summ_more_colors);		
		colorCat.addPreference(moreColorsPref);
		
		// Cell color 2
		cellColor2Pref = getPreferenceManager().createPreferenceScreen(this);
		cellColor2Pref.setTitle(R.string.cell_color_2);
		cellColor2Pref.setOnPreferenceClickListener( new OnPreferenceClickListener () {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				
				new HSVPickerDialog(PrefsActivity.this, PrefsActivity.this, 
						sharedPref.getInt(CELL_COLOR_2, CELL_COLOR_2_DEF), CELL_COLOR_2, 
						widescreen, tablet, R.string.ok, R.string.choose_color).show();
				
				return false;
			}
			
		});
       
		cellColor2Pref.setSummary(getColoredSummary(sharedPref.getInt(CELL_COLOR_2, CELL_COLOR_2_DEF)));
		
		cellColor2Pref.setEnabled(mIsPaid);
		// Colors 2 and 3 both take their row layout from the same theme attribute read into a at
		// the start of this method.
		cellColor2Pref.setLayoutResource(a.getResourceId(R.styleable.ChildPrefAttrs_android_preferenceLayoutChild, 0));

		colorCat.addPreference(cellColor2Pref);
		
		// Cell color 3
		cellColor3Pref = getPreferenceManager().createPreferenceScreen(this);
		cellColor3Pref.setTitle(R.string.cell_color_3);
		cellColor3Pref.setOnPreferenceClickListener( new OnPreferenceClickListener () {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				
				new HSVPickerDialog(PrefsActivity.this, PrefsActivity.this, 
						sharedPref.getInt(CELL_COLOR_3, CELL_COLOR_3_DEF), CELL_COLOR_3, 
						widescreen, tablet, R.string.ok, R.string.choose_color).show();
				
				return false;
			}
			
		});
		
		cellColor3Pref.setSummary(getColoredSummary(sharedPref.getInt(CELL_COLOR_3, CELL_COLOR_3_DEF)));
		
		cellColor3Pref.setEnabled(mIsPaid);
		cellColor3Pref.setLayoutResource(a.getResourceId(R.styleable.ChildPrefAttrs_android_preferenceLayoutChild, 0));

		colorCat.addPreference(cellColor3Pref);

		
		
	    // Category Motion
	    PreferenceCategory motionCat = new PreferenceCategory(this);
	    motionCat.setTitle(R.string.cat_motion);
	    root.addPreference(motionCat);
		
		// Camera speed
		camSpeedPref = new ListPreference(this);
		camSpeedPref.setEntries(R.array.speeds_choices);
		camSpeedPref.setEntryValues(R.array.speeds_values);
		camSpeedPref.setDialogTitle(R.string.cam_speed);
		camSpeedPref.setKey(CAM_SPEED);
		camSpeedPref.setTitle(R.string.cam_speed);
		// Filled from the stored value at build time; later changes are applied in
		// onSharedPreferenceChanged.
		camSpeedPref.setSummary(cameraSpeedPrefToString(sharedPref.getString(CAM_SPEED, CAM_SPEED_DEF)));
		motionCat.addPreference(camSpeedPref);   
		
		CheckBoxPreference enableTouchPref = new CheckBoxPreference(this);
		enableTouchPref.setKey(TOUCH);
		enableTouchPref.setDefaultValue(TOUCH_DEF);
		enableTouchPref.setTitle(R.string.spawn);
		enableTouchPref.setSummary( (mIsPaid) ? R.string.summ_spawn : R.string.summ_spawn_unpaid );
		// Touch spawning can be toggled only in the paid version, which also chooses the summary
		// text shown.
		enableTouchPref.setEnabled(mIsPaid);
		motionCat.addPreference(enableTouchPref);
		
		CheckBoxPreference jitterPref = new CheckBoxPreference(this);
		jitterPref.setKey(JITTER);
		jitterPref.setDefaultValue(JITTER_DEF);
		jitterPref.setTitle(R.string.jitter);
		jitterPref.setSummary(R.string.summ_jitter);
		motionCat.addPreference(jitterPref);
		
		// Added only on API 11 and later, though resetToDefaults writes its key on every version.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {			
			CheckBoxPreference appDrawerSlowMoPref = new CheckBoxPreference(this);
			appDrawerSlowMoPref.setKey(APP_DRAWER_SLOWMO);
			appDrawerSlowMoPref.setDefaultValue(APP_DRAWER_SLOWMO_DEF);
			appDrawerSlowMoPref.setTitle(R.string.honeycomb_app_drawer);
			appDrawerSlowMoPref.setSummary(R.string.summ_honeycomb_app_drawer);
			motionCat.addPreference(appDrawerSlowMoPref);
		}

		// Category Performance
	    PreferenceCategory performanceCat = new PreferenceCategory(this);
	    performanceCat.setTitle(R.string.cat_performance);
	    root.addPreference(performanceCat);		
		
		// Total Parts
		numPartsPref = new ListPreference(this);
		numPartsPref.setEntries(R.array.parts_choices);
		numPartsPref.setEntryValues(R.array.parts_values);
		numPartsPref.setDialogTitle(R.string.total_parts);
		numPartsPref.setKey(TOTAL_PARTICLES);
		numPartsPref.setTitle(R.string.total_parts);
		// Shows the raw stored value, so the default reads "600" rather than a label from
		// parts_choices.
		numPartsPref.setSummary(sharedPref.getString(TOTAL_PARTICLES, TOTAL_PARTICLES_DEF));
	    performanceCat.addPreference(numPartsPref);   
		
        // DOF
        CheckBoxPreference depthOfFieldPref = new CheckBoxPreference(this);
        depthOfFieldPref.setKey(DEPTH_OF_FIELD);
        depthOfFieldPref.setDefaultValue(DEPTH_OF_FIELD_DEF);
        depthOfFieldPref.setTitle(R.string.dof);
        performanceCat.addPreference(depthOfFieldPref);
		
        // Category Settings
        PreferenceCategory settingsCat = new PreferenceCategory(this);
        settingsCat.setTitle(R.string.cat_settings);
        root.addPreference(settingsCat);
		
        // Triple Tap
        CheckBoxPreference tripleTapPref = new CheckBoxPreference(PrefsActivity.this);
        tripleTapPref.setKey(TRIPLE_TAP);
        tripleTapPref.setDefaultValue(TRIPLE_TAP_DEF);
        tripleTapPref.setTitle(R.string.triple_tap);
        tripleTapPref.setSummary(R.string.summ_triple_tap);
        settingsCat.addPreference(tripleTapPref);
		          
		// Defaults
		PreferenceScreen setDefaultsPref = getPreferenceManager().createPreferenceScreen(this);
		setDefaultsPref.setTitle(R.string.defaults);
		setDefaultsPref.setOnPreferenceClickListener( new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				// confirm before restoring default preferences
		        AlertDialog dialog = new AlertDialog.Builder(PrefsActivity.this)
	            .setTitle( R.string.reset )
	            .setMessage( getString(R.string.defaults_warning) )
	            .setPositiveButton(R.string.ok,
	                    new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int whichButton) {
	                            // Runs only from the confirm button; cancel just closes the
	                            // dialog.
	                            resetToDefaults();
	                        }
	                    })
	              .setNegativeButton( R.string.cancel,
	                    new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int whichButton) {
	
	                            /* User clicked cancel */
	
	                        }
	                    })
	            .create();
	            
	            dialog.show();				
				return true;
			}
			
		});
		settingsCat.addPreference(setDefaultsPref);
		
		// About section
        PreferenceCategory aboutCat = new PreferenceCategory(this);
        aboutCat.setTitle(R.string.cat_about);
        root.addPreference(aboutCat);
		
        // About
        PreferenceScreen aboutPref = getPreferenceManager().createPreferenceScreen(this);
        aboutPref.setTitle(R.string.about);
        aboutPref.setOnPreferenceClickListener( new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Passes the launcher icon and the about_message text to the shared about dialog.
				AboutDialogBuilder.showAboutDialog(PrefsActivity.this, getResources().getDrawable(R.drawable.ic_launcher), getString(R.string.about_message));
				return true;
			}
			
		});
        aboutCat.addPreference(aboutPref);
        
        a.recycle();
        
        return root;
	}
	
	/**
	 * Writes the default under every key, including APP_DRAWER_SLOWMO even where that entry is not
	 * shown, and then rebuilds the screen. The rebuild is what makes the checkboxes and lists show
	 * the new values.
	 */
	private void resetToDefaults() {

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(TOTAL_PARTICLES, TOTAL_PARTICLES_DEF);
        editor.putBoolean(DEPTH_OF_FIELD, DEPTH_OF_FIELD_DEF);
        editor.putInt(BG_COLOR, BG_COLOR_DEF);
        editor.putInt(CELL_COLOR, CELL_COLOR_DEF);
        editor.putBoolean(MORE_COLORS, MORE_COLORS_DEF);
        editor.putInt(CELL_COLOR_2, CELL_COLOR_2_DEF);
        editor.putInt(CELL_COLOR_3, CELL_COLOR_3_DEF);
        editor.putString(CAM_SPEED, CAM_SPEED_DEF);
        editor.putBoolean(APP_DRAWER_SLOWMO, APP_DRAWER_SLOWMO_DEF);
        editor.putBoolean(TOUCH, TOUCH_DEF);
        editor.putBoolean(JITTER, JITTER_DEF);
        editor.putBoolean(TRIPLE_TAP, TRIPLE_TAP_DEF);

        // commit stores everything before the rebuild reads it back. The theme call after it
        // writes the same four default colors again and passes a null dialog, which the listener
        // never reads.
        editor.commit();
        
        // reset color theme to default
        mThemeListener.onClick(null, 0);

        // Replaces the whole hierarchy and reassigns the entry fields. setChildDependencies has to
        // follow because the new color entries start without a dependency.
        setPreferenceScreen(createPreferenceHierarchy());
        setChildDependencies();
        
        Toast.makeText(getBaseContext(), getString(R.string.defaults_set), Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Applies a color theme by list position, and each case writes all four color keys together.
	 * Case 0 writes the *_DEF colors, while a position above 10 matches no case, so the commit
	 * stores nothing new.
	 */
	DialogInterface.OnClickListener mThemeListener = new DialogInterface.OnClickListener() {
		public void onClick( DialogInterface dialog, int item ) {
			
			Editor editor = sharedPref.edit();
			
			switch (item) {
			case 0: // Default
				editor.putInt(BG_COLOR, BG_COLOR_DEF);
				editor.putInt(CELL_COLOR, CELL_COLOR_DEF);
				editor.putInt(CELL_COLOR_2, CELL_COLOR_2_DEF);
				editor.putInt(CELL_COLOR_3, CELL_COLOR_3_DEF);
				break;
			case 1:
				editor.putInt(BG_COLOR, 0xFF0C2E5E);
				editor.putInt(CELL_COLOR, 0xFF1D2FBE);
				editor.putInt(CELL_COLOR_2, 0xFF1C4DB6);
				editor.putInt(CELL_COLOR_3, 0xFF2722B9);				
				break;
			case 2:
				editor.putInt(BG_COLOR, 0xFF4E1C1C);
				editor.putInt(CELL_COLOR, 0xFFAE4747);
				editor.putInt(CELL_COLOR_2, 0xFF954553);
				editor.putInt(CELL_COLOR_3, 0xFF8B2C3D);		
				break;
			case 3:
				editor.putInt(BG_COLOR, 0xFF5E0D0D);
				editor.putInt(CELL_COLOR, 0xFFBE1D1D);
				editor.putInt(CELL_COLOR_2, 0xFFB61D2A);
				editor.putInt(CELL_COLOR_3, 0xFFB9233E);		
				break;
			case 4:
				editor.putInt(BG_COLOR, 0xFF2E7C29);
				editor.putInt(CELL_COLOR, 0xFF3CB43C);
				editor.putInt(CELL_COLOR_2, 0xFF48A13A);
				editor.putInt(CELL_COLOR_3, 0xFF2E9534);	
				break;
			case 5:
				editor.putInt(BG_COLOR, 0xFF217321);
				editor.putInt(CELL_COLOR, 0xFF55BE44);
				editor.putInt(CELL_COLOR_2, 0xFF66C24F);
				editor.putInt(CELL_COLOR_3, 0xFF209B18);		
				break;
			case 6:
				editor.putInt(BG_COLOR, 0xFF223C73);
				editor.putInt(CELL_COLOR, 0xFF5B6AB1);
				editor.putInt(CELL_COLOR_2, 0xFF699EBD);
				editor.putInt(CELL_COLOR_3, 0xFF4F4185);	
				break;
			case 7:
				editor.putInt(BG_COLOR, 0xFF223C73);
				editor.putInt(CELL_COLOR, 0xFF4552BE);
				editor.putInt(CELL_COLOR_2, 0xFF519FC2);
				editor.putInt(CELL_COLOR_3, 0xFF6D199B);	
				break;
			case 8:
				editor.putInt(BG_COLOR, 0xFF741F1F);
				editor.putInt(CELL_COLOR, 0xFFDD8B27);
				editor.putInt(CELL_COLOR_2, 0xFFBF2828);
				editor.putInt(CELL_COLOR_3, 0xFFA85D21);
				break;
			case 9:
				editor.putInt(BG_COLOR, 0xFF971717);
				editor.putInt(CELL_COLOR, 0xFFF48C0E);
				editor.putInt(CELL_COLOR_2, 0xFFE01515);
				editor.putInt(CELL_COLOR_3, 0xFFD76A12);
				break;
			case 10:
				editor.putInt(BG_COLOR, 0xFF232323);
				editor.putInt(CELL_COLOR, 0xFFFFFFFF);
				editor.putInt(CELL_COLOR_2, 0xFF979797);
				editor.putInt(CELL_COLOR_3, 0xFF333333);
				break;
			}		
			
			// One commit for all four colors, after which the change listener refreshes the swatch
			// summaries.
			editor.commit();
		}
	};
	
    /**
     * Called for stored changes while registered. Only the six keys with computed summaries are
     * handled, and checkbox keys fall through because those entries show their own state. Each
     * branch rereads the value from the field rather than from the object passed in.
     */
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, 
    		String key) {
    	
    	if (key.equals(TOTAL_PARTICLES)) {
    		numPartsPref.setSummary(sharedPref.getString(TOTAL_PARTICLES, "150"));
    	} else if (key.equals(CAM_SPEED)) {
			camSpeedPref.setSummary(cameraSpeedPrefToString(sharedPref.getString(CAM_SPEED, CAM_SPEED_DEF)));
    	} else if (key.equals(BG_COLOR)) {
    		bgColorPref.setSummary(getColoredSummary(sharedPref.getInt(BG_COLOR, BG_COLOR_DEF)));
    	} else if (key.equals(CELL_COLOR)) {
    		cellColorPref.setSummary(getColoredSummary(sharedPref.getInt(CELL_COLOR, CELL_COLOR_DEF)));
    	} else if (key.equals(CELL_COLOR_2)) {
    		cellColor2Pref.setSummary(getColoredSummary(sharedPref.getInt(CELL_COLOR_2, CELL_COLOR_2_DEF)));
    	} else if (key.equals(CELL_COLOR_3)) {
    		cellColor3Pref.setSummary(getColoredSummary(sharedPref.getInt(CELL_COLOR_3, CELL_COLOR_3_DEF)));
    	}
    }

	/**
	 * Stores the picked color under whatever key the picker was given, which is one of the four
	 * color keys opened above. The commit then triggers onSharedPreferenceChanged, which repaints
	 * that entry's swatch.
	 */
	@Override
	public void onColorChanged(int color, String key) {
		Editor editor = sharedPref.edit();
		editor.putInt(key, color);
		editor.commit();
	}
}
