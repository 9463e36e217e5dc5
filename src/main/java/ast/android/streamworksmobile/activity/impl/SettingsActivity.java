/*
 * Shows the app settings as a preference screen loaded from XML: a read-only app version, the
 * device's default time zone, and a list for choosing the standard mandator. The list is built
 * from RuntimeSetting.getMandators(), with names as the shown entries and ids as the stored
 * values. Picking an entry saves its id in private shared preferences and makes the matching
 * Mandator both the standard and the last mandator in RuntimeSetting. The current standard
 * mandator's name is shown as the list summary.
 */
package ast.android.streamworksmobile.activity.impl;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import ast.android.streamworksmobile.R;
import ast.android.streamworksmobile.data.Mandator;
import ast.android.streamworksmobile.setting.RuntimeSetting;

import java.util.TimeZone;

/**
 * Class represents the activity screen that shows the programm settings. So you can 
 * change the standard mandator.
 *
 */
public class SettingsActivity extends PreferenceActivity {

	private ListPreference listPreference;
	private EditTextPreference versionPreference;
	private EditTextPreference timezonePreference;

	/**
	 * addPreferencesFromResource and findPreference are deprecated on PreferenceActivity, hence
	 * the suppression.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings_screen);
		// The keys must match those declared in settings_screen, and the casts assume the declared
		// preference types.
		listPreference = (ListPreference) findPreference("list_preference");
		versionPreference = (EditTextPreference) findPreference("version");
		timezonePreference = (EditTextPreference) findPreference("timezone");
		
		// initView must follow the three lookups above, since it uses each of them.
		initView();
		selectSavedMandator();
	}

	/**
	 * Initialise UI components
	 */
	private void initView() {

		// Each title is painted black and each summary dark gray, always over the full string
		// length.
		Spannable standardMandator = new SpannableString("Standard Mandator");
		standardMandator.setSpan(new ForegroundColorSpan(Color.BLACK), 0,
				standardMandator.length(), 0);
		listPreference.setTitle(standardMandator);

		Spannable version = new SpannableString("Version");
		version.setSpan(new ForegroundColorSpan(Color.BLACK), 0,
				version.length(), 0);

		versionPreference.setTitle(version);
		// Disabled and not persistent, so the row only displays a value and writes nothing to
		// shared preferences.
		versionPreference.setEnabled(false);
		versionPreference.setPersistent(false);

		Spannable timezone = new SpannableString("Timezone");
		timezone
				.setSpan(new ForegroundColorSpan(Color.BLACK), 0, timezone.length(), 0);

		timezonePreference.setTitle(timezone);
		timezonePreference.setEnabled(false);
		timezonePreference.setPersistent(false);

		String text = null;
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(
					getPackageName(), PackageManager.GET_META_DATA);
			// versionName is the version string declared for this package; a failed lookup only
			// prints the stack trace.
			text = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		Spannable versionSum = new SpannableString(text);
		versionSum.setSpan(new ForegroundColorSpan(Color.DKGRAY), 0, versionSum
				.length(), 0);
		versionPreference.setSummary(versionSum);

		TimeZone userTimezone = TimeZone.getDefault();
		// getDisplayName gives the long name of the default zone in the default locale.
		String timeZoneName = userTimezone.getDisplayName();
		Spannable timeZoneSum = new SpannableString(timeZoneName);
		timeZoneSum.setSpan(new ForegroundColorSpan(Color.DKGRAY), 0,
				timeZoneSum.length(), 0);
		timezonePreference.setSummary(timeZoneSum);

		// Both arrays share indexes, so the name at i pairs with the id at i; with no mandators
		// the list has no entries.
		CharSequence[] entries = new String[RuntimeSetting.getMandators().size()];
		CharSequence[] entriesValues = new String[RuntimeSetting
				.getMandators().size()];
		for (int i = 0; i < RuntimeSetting.getMandators().size(); i++) {
			entries[i] = RuntimeSetting.getMandators().get(i).getName();
			entriesValues[i] = RuntimeSetting.getMandators().get(i).getId();
		}
		listPreference.setEntries(entries);
		listPreference.setEntryValues(entriesValues);

		listPreference
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(final Preference preference,
							Object newValue) {

						SharedPreferences customSharedPreference = getSharedPreferences(
								"StreamworksMobileSettings", Activity.MODE_PRIVATE);
						SharedPreferences.Editor editor = customSharedPreference
								.edit();
						// The chosen id goes to the StreamworksMobileSettings file under mandator;
						// commit writes it synchronously.
						editor.putString("mandator", newValue.toString());
						editor.commit();

						// Finds the mandator whose id equals the chosen value; if none matches,
						// the id is still saved but RuntimeSetting and the summary stay unchanged.
						for (Mandator m : RuntimeSetting.getMandators()) {
							if (m.getId().equals(newValue.toString())) {
								RuntimeSetting.setStandardMandator(m);
								RuntimeSetting.setLastMandator(m);

								Spannable mandatorSum = new SpannableString(m
										.getName());
								mandatorSum.setSpan(new ForegroundColorSpan(
										Color.DKGRAY), 0, mandatorSum.length(), 0);
								preference.setSummary(mandatorSum);
								break;
							}
						}
						// Returning true lets the ListPreference accept and keep the new value as
						// well.
						return true;
					}
				});

	}

	/**
	 * Selects the standard mandator which is saved in shared preferences.
	 */
	private void selectSavedMandator() {
		// With no standard mandator set, the summary is left as it is.
		if (RuntimeSetting.getStandardMandator() != null) {
			Spannable mandatorSum = new SpannableString(RuntimeSetting
					.getStandardMandator().getName());
			mandatorSum.setSpan(new ForegroundColorSpan(Color.DKGRAY), 0,
					mandatorSum.length(), 0);
			listPreference.setSummary(mandatorSum);
		}
	}
}
