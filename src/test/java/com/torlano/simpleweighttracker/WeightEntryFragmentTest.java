/*
 * Drives the entry form through the launcher activity by filling its fields, clicking the
 * validation menu item, and then reading the toast and the weights table. The tests cover one
 * record per day, the combined validation message, the weight step buttons and the admin button.
 * The first test changes the JVM default time zone, so restoreTimeZone puts back the zone captured
 * when the test instance was built.
 */
package com.torlano.simpleweighttracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class WeightEntryFragmentTest {

	private final TimeZone defaultTimeZone = TimeZone.getDefault();

	@After
	public void restoreTimeZone() {
		TimeZone.setDefault(defaultTimeZone);
	}

	/**
	 * Each call starts a new activity, but saved weights persist for the rest of the test, so
	 * successive saves build on each other.
	 */
	private SimpleWeightTrackerTabs save(Calendar date, String weight, String note) {
		SimpleWeightTrackerTabs activity = Robolectric.setupActivity(SimpleWeightTrackerTabs.class);
		((DatePicker) activity.findViewById(R.id.laDatePicker)).updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DATE));
		((EditText) activity.findViewById(R.id.lePoidsEdittext)).setText(weight);
		((EditText) activity.findViewById(R.id.laNoteEdittext)).setText(note);
		shadowOf(activity).clickMenuItem(R.id.menu_validation);
		return activity;
	}

	@Test
	public void savesOneRecordADayAtMidnightInTheAfternoonToo() {
		// A zone where it is now about 15:00, so that a 12-hour field would give noon.
		int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// This gives the hours to add to UTC to reach 15:00, folded into 0..23. For a UTC hour of
		// 20, (-5 % 24 + 24) % 24 = 19.
		int offset = ((15 - utcHour) % 24 + 24) % 24;
		// Offsets above 14 are made negative, since real zones run from -12 to +14: 19 becomes -5,
		// which gives GMT-05:00.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset > 14 ? offset - 24 : offset)));
		Calendar today = Calendar.getInstance();
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DATE, -1);

		save(yesterday, "70.5", "before");
		save(today, "73", "first");
		assertEquals("Weight saved.", ShadowToast.getTextOfLatestToast());
		// A second save on the same day replaces that day's record instead of adding one.
		SimpleWeightTrackerTabs activity = save(today, "72", "second");

		Cursor weights = new WeightDatabase(activity).open().getAllWeights();
		assertEquals(2, weights.getCount());
		// Rows come newest first, so the first row is today's second save.
		assertEquals(72.0, weights.getDouble(weights.getColumnIndex("ladate_poids_valeur")), 0);
		assertEquals("second", weights.getString(weights.getColumnIndex("ladate_note")));
		// Unit 1, kilograms, matches the metric system in the default settings row.
		assertEquals(1, weights.getInt(weights.getColumnIndex("ladate_unite_mesure")));
		Calendar stored = Calendar.getInstance();
		// The stored date is in seconds, hence the factor of 1000.
		stored.setTimeInMillis(weights.getLong(weights.getColumnIndex("ladate")) * 1000);
		assertEquals(today.get(Calendar.DATE), stored.get(Calendar.DATE));
		// Hour 0 in an afternoon zone shows that the date is stored at midnight, not noon.
		assertEquals(0, stored.get(Calendar.HOUR_OF_DAY));
		weights.moveToNext();
		assertEquals(70.5, weights.getDouble(weights.getColumnIndex("ladate_poids_valeur")), 0);

		// A new form shows today and the latest weight, whole without ".0", in the settings' unit.
		SimpleWeightTrackerTabs newForm = Robolectric.setupActivity(SimpleWeightTrackerTabs.class);
		assertEquals("72", ((EditText) newForm.findViewById(R.id.lePoidsEdittext)).getText().toString());
		assertEquals("", ((EditText) newForm.findViewById(R.id.laNoteEdittext)).getText().toString());
		assertEquals(today.get(Calendar.DATE), ((DatePicker) newForm.findViewById(R.id.laDatePicker)).getDayOfMonth());
		assertEquals("Weight in kg", ((TextView) newForm.findViewById(R.id.lblPoids)).getText().toString());
	}

	@Test
	public void failedRulesSaveNothingAndShareOneToast() {
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		// These are 101 'x' characters, one past the 100-character limit.
		String longNote = new String(new char[101]).replace('\0', 'x');
		SimpleWeightTrackerTabs activity = save(tomorrow, "", longNote);

		// All three failed rules join into one toast, each sentence ending with a space.
		assertEquals("Enter a weight. The note is longer than 100 characters. The date is after today. ", ShadowToast.getTextOfLatestToast());
		assertNull(new WeightDatabase(activity).open().getAllWeights());

		// A lone point is no weight: it is reported, and the step buttons leave it.
		activity = save(Calendar.getInstance(), ".", "");
		assertEquals("Enter a weight. ", ShadowToast.getTextOfLatestToast());
		assertNull(new WeightDatabase(activity).open().getAllWeights());
		activity.findViewById(R.id.btnPlusPoids).performClick();
		assertEquals(".", ((EditText) activity.findViewById(R.id.lePoidsEdittext)).getText().toString());
	}

	@Test
	public void stepButtonsChangeTheWeightExactly() {
		SimpleWeightTrackerTabs activity = Robolectric.setupActivity(SimpleWeightTrackerTabs.class);
		EditText weight = (EditText) activity.findViewById(R.id.lePoidsEdittext);
		activity.findViewById(R.id.btnPlusPoids).performClick();
		// An empty field stays empty rather than starting from zero.
		assertEquals("", weight.getText().toString());

		weight.setText("70.3");
		activity.findViewById(R.id.btnPlusPoids).performClick();
		// The steps are 0.1 and 0.5, and the text keeps one decimal with no rounding tail.
		assertEquals("70.4", weight.getText().toString());
		activity.findViewById(R.id.btnPlusPlusPoids).performClick();
		assertEquals("70.9", weight.getText().toString());
		activity.findViewById(R.id.btnMoinsPoids).performClick();
		assertEquals("70.8", weight.getText().toString());
		activity.findViewById(R.id.btnMoinsMoinsPoids).performClick();
		assertEquals("70.3", weight.getText().toString());
	}

	@Test
	public void adminButtonOpensAdminWithTheDatabaseVersion() {
		SimpleWeightTrackerTabs activity = Robolectric.setupActivity(SimpleWeightTrackerTabs.class);
		activity.findViewById(R.id.btn_admin).performClick();
		// The shadow records the started intent instead of launching it, so Admin is built from it
		// below.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Admin.class.getName(), started.getComponent().getClassName());

		Admin admin = Robolectric.buildActivity(Admin.class, started).setup().get();
		// setContentView with a bare TextView makes that view the first child of the content
		// frame.
		TextView version = (TextView) ((ViewGroup) admin.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("Database version: 1", version.getText().toString());
	}
}
