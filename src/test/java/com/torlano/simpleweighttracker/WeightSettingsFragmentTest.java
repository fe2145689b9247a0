/*
 * Checks that the settings tab saves its fields into the settings row and shows them again on a
 * freshly opened tab, and that a failed save leaves the row unchanged. Each openTab call builds a
 * new activity, so the reopened values come from the database, not from the old views.
 */
package com.torlano.simpleweighttracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WeightSettingsFragmentTest {

	private String text(SimpleWeightTrackerTabs activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void savedSettingsShowOnANewSettingsTab() {
		SimpleWeightTrackerTabs activity = SimpleWeightTrackerTabsTest.openTab(3);
		// Position 1 matches the default metric code, and the default height of 0 shows as an
		// empty field.
		assertEquals(1, ((Spinner) activity.findViewById(R.id.SpinnerSystemeMesure)).getSelectedItemPosition());
		assertEquals("", text(activity, R.id.EdittextTaille));
		assertEquals("Height in cm", text(activity, R.id.libtaille));
		assertEquals("Target weight in kg", text(activity, R.id.libpoidsobjectif));

		((Spinner) activity.findViewById(R.id.SpinnerSystemeMesure)).setSelection(0);
		((EditText) activity.findViewById(R.id.EdittextTaille)).setText("5.9");
		((Spinner) activity.findViewById(R.id.SpinnerSexe)).setSelection(2);
		((DatePicker) activity.findViewById(R.id.laDateNaissancePicker)).updateDate(1990, 4, 20);
		((EditText) activity.findViewById(R.id.EdittextObjectifPoids)).setText("150");
		shadowOf(activity).clickMenuItem(R.id.menu_validation);
		assertEquals("Settings saved.", ShadowToast.getTextOfLatestToast());

		SimpleWeightTrackerTabs reopened = SimpleWeightTrackerTabsTest.openTab(3);
		// Position 0 is the imperial system, which also switches the labels below to ft and lbs.
		assertEquals(0, ((Spinner) reopened.findViewById(R.id.SpinnerSystemeMesure)).getSelectedItemPosition());
		assertEquals("5.9", text(reopened, R.id.EdittextTaille));
		assertEquals(2, ((Spinner) reopened.findViewById(R.id.SpinnerSexe)).getSelectedItemPosition());
		DatePicker birthDate = (DatePicker) reopened.findViewById(R.id.laDateNaissancePicker);
		assertEquals(1990, birthDate.getYear());
		// Month 4 is May, zero-based like the picker's input, and it survives the round trip
		// through the stored date.
		assertEquals(4, birthDate.getMonth());
		assertEquals(20, birthDate.getDayOfMonth());
		// The target weight of 150 reads back without .0.
		assertEquals("150", text(reopened, R.id.EdittextObjectifPoids));
		assertEquals("Height in ft", text(reopened, R.id.libtaille));
		assertEquals("Target weight in lbs", text(reopened, R.id.libpoidsobjectif));

		// A lone point in the height is reported as a failure, and the saved row stays.
		((EditText) reopened.findViewById(R.id.EdittextTaille)).setText(".");
		shadowOf(reopened).clickMenuItem(R.id.menu_validation);
		assertEquals("The settings could not be saved.", ShadowToast.getTextOfLatestToast());
		assertEquals("5.9", text(SimpleWeightTrackerTabsTest.openTab(3), R.id.EdittextTaille));
	}

	@Test
	public void withoutASettingsRowNothingIsSaved() {
		SimpleWeightTrackerTabs activity = SimpleWeightTrackerTabsTest.openTab(3);
		WeightDatabase database = new WeightDatabase(activity).open();
		// The row is deleted after the tab has loaded, so only the save finds it missing and has
		// nothing to update.
		database.database.delete("PoidsParams", null, null);
		shadowOf(activity).clickMenuItem(R.id.menu_validation);

		assertEquals("The settings could not be saved.", ShadowToast.getTextOfLatestToast());
		// getParams returns null when no row exists.
		assertNull(database.getParams());
		database.close();
	}
}
