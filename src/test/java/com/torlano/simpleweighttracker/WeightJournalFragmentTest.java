/*
 * Checks the journal tab with rows stored directly through WeightDatabase: newest first, each in
 * the unit it was saved in, and the message shown when the list is empty. It also checks the
 * delete and modify buttons on each row. The modify path is followed into a new entry form built
 * from the intent the journal starts, and that form's save is checked against the table.
 */
package com.torlano.simpleweighttracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class WeightJournalFragmentTest {

	private WeightDatabase database;
	/**
	 * Both dates are relative to now, so they fall before today on every run.
	 */
	private Calendar yesterday, lastWeek;

	@Before
	public void openDatabase() {
		database = new WeightDatabase(RuntimeEnvironment.getApplication()).open();
		yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DATE, -1);
		lastWeek = Calendar.getInstance();
		lastWeek.add(Calendar.DATE, -7);
	}

	@After
	public void closeDatabase() {
		database.close();
	}

	/**
	 * Calendar.MONTH is passed zero-based, as Calendar gives it.
	 */
	private int timestamp(Calendar date) {
		return database.dateToTimestamp(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DATE));
	}

	private void storeTwoWeights() {
		// Unit 0 is pounds and unit 1 is kilograms, so the two rows show lbs and kg.
		database.insertWeight(timestamp(lastWeek), 160.5, "in pounds", 0);
		database.insertWeight(timestamp(yesterday), 80, "in kilograms", 1);
	}

	private View row(SimpleWeightTrackerTabs activity, int position) {
		ListView list = (ListView) activity.findViewById(R.id.poidsjournalListView);
		// Builds a fresh row view from the adapter, so a row can be read and clicked without the
		// list being laid out.
		return list.getAdapter().getView(position, null, list);
	}

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listsEveryWeightNewestFirstInItsOwnUnit() {
		storeTwoWeights();
		SimpleWeightTrackerTabs activity = SimpleWeightTrackerTabsTest.openTab(1);

		assertEquals(2, ((ListView) activity.findViewById(R.id.poidsjournalListView)).getAdapter().getCount());
		View newest = row(activity, 0);
		// The row text begins with the weekday abbreviation in the default locale, followed by a
		// space.
		String weekday = new java.text.SimpleDateFormat("EEE").format(yesterday.getTime());
		assertTrue(text(newest, R.id.poidsdate).startsWith(weekday + " "));
		// 80 is shown without a decimal, while 160.5 keeps its one.
		assertTrue(text(newest, R.id.poidsdate).endsWith("80 kg"));
		assertEquals("in kilograms", text(newest, R.id.poidsnote));
		assertTrue(text(row(activity, 1), R.id.poidsdate).endsWith("160.5 lbs"));
		assertEquals(View.GONE, activity.findViewById(R.id.listepoidsvide_journal).getVisibility());
	}

	@Test
	public void emptyJournalShowsItsMessage() {
		SimpleWeightTrackerTabs activity = SimpleWeightTrackerTabsTest.openTab(1);
		TextView message = (TextView) activity.findViewById(R.id.listepoidsvide_journal);
		assertEquals(View.VISIBLE, message.getVisibility());
		assertEquals("No weight recorded yet.", message.getText().toString());
	}

	@Test
	public void deleteRemovesTheRow() {
		storeTwoWeights();
		SimpleWeightTrackerTabs activity = SimpleWeightTrackerTabsTest.openTab(1);
		// Row 0 is yesterday's kilogram record, the newest one.
		row(activity, 0).findViewById(R.id.btnSuppr).performClick();

		ListAdapter adapter = ((ListView) activity.findViewById(R.id.poidsjournalListView)).getAdapter();
		// The list refreshes at once, leaving only last week's pound record.
		assertEquals(1, adapter.getCount());
		assertTrue(text(row(activity, 0), R.id.poidsdate).endsWith("160.5 lbs"));
		Cursor weights = database.getAllWeights();
		assertEquals(1, weights.getCount());
		assertEquals("in pounds", weights.getString(weights.getColumnIndex("ladate_note")));
	}

	@Test
	public void modifyOpensTheEntryFormWithTheRecord() {
		storeTwoWeights();
		SimpleWeightTrackerTabs activity = SimpleWeightTrackerTabsTest.openTab(1);
		// Row 1 is the older record, last week's entry in pounds.
		row(activity, 1).findViewById(R.id.btnModif).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// Modify starts a new launcher activity rather than switching tabs in this one.
		assertEquals(SimpleWeightTrackerTabs.class.getName(), intent.getComponent().getClassName());

		SimpleWeightTrackerTabs form = Robolectric.buildActivity(SimpleWeightTrackerTabs.class, intent).setup().get();
		DatePicker date = (DatePicker) form.findViewById(R.id.laDatePicker);
		assertEquals(lastWeek.get(Calendar.DATE), date.getDayOfMonth());
		// DatePicker and Calendar both count months from 0.
		assertEquals(lastWeek.get(Calendar.MONTH), date.getMonth());
		EditText weight = (EditText) form.findViewById(R.id.lePoidsEdittext);
		assertEquals("160.5", weight.getText().toString());
		assertEquals("in pounds", ((EditText) form.findViewById(R.id.laNoteEdittext)).getText().toString());

		weight.setText("159");
		shadowOf(form).clickMenuItem(R.id.menu_validation);
		Cursor weights = database.getAllWeights();
		// Saving on the record's date replaces it: the count stays at 2, and the last (oldest) row
		// now holds 159.
		assertEquals(2, weights.getCount());
		weights.moveToLast();
		assertEquals(timestamp(lastWeek), weights.getInt(weights.getColumnIndex("ladate")));
		assertEquals(159, weights.getDouble(weights.getColumnIndex("ladate_poids_valeur")), 0);
	}
}
