/*
 * Exercises WeightDatabase directly on top of the default settings row that AppInit creates. It
 * covers reading and deleting weights, settings updates and their fallbacks, date formatting and
 * unit conversion. Returned cursors are read without moveToFirst, so they come back already on
 * their first row, and an empty result comes back as null.
 */
package com.torlano.simpleweighttracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class WeightDatabaseTest {

	private Application application;
	private WeightDatabase database;

	@Before
	public void openDatabase() {
		application = RuntimeEnvironment.getApplication();
		AppInit.init(application);
		database = new WeightDatabase(application).open();
	}

	@After
	public void closeDatabase() {
		database.close();
	}

	@Test
	public void weightsReadBackByDate() {
		// Months are zero-based: 2 is March, as the formatted 05/03/2014 below shows.
		int first = database.dateToTimestamp(2014, 2, 5);
		int second = database.dateToTimestamp(2014, 2, 6);
		int third = database.dateToTimestamp(2014, 2, 9);
		database.insertWeight(first, 80.5, "a", 1);
		database.insertWeight(third, 79, "c", 1);
		database.insertWeight(second, 81, "b", 1);

		// Rows on or after the given date come back oldest first, with the date in column 0 and
		// the weight in column 1.
		Cursor since = database.getWeightsSince(second);
		assertEquals(2, since.getCount());
		assertEquals(second, since.getInt(0));
		since.moveToNext();
		assertEquals(third, since.getInt(0));
		assertEquals(79, since.getDouble(1), 0);

		// The aggregates cover only the rows from second onward, so 80.5 falls outside them.
		Cursor stats = database.getWeightStats(second);
		assertEquals(81, stats.getDouble(stats.getColumnIndex("lemax")), 0);
		assertEquals(79, stats.getDouble(stats.getColumnIndex("lemin")), 0);
		assertEquals(2, stats.getInt(stats.getColumnIndex("nbre_records")));
		assertEquals(second, stats.getInt(stats.getColumnIndex("datemin")));
		assertEquals(third, stats.getInt(stats.getColumnIndex("datemax")));

		Cursor latest = database.getLatestWeight();
		assertEquals(third, latest.getInt(latest.getColumnIndex("ladate")));
		assertEquals(3, database.getAllWeights().getCount());

		assertTrue(database.deleteWeightById(latest.getInt(latest.getColumnIndex("_id"))));
		assertTrue(database.deleteWeightByDate(first));
		// A second delete of the same date finds no row and returns false.
		assertFalse(database.deleteWeightByDate(first));
		Cursor all = database.getAllWeights();
		assertEquals(1, all.getCount());
		assertEquals(second, all.getInt(all.getColumnIndex("ladate")));
	}

	@Test
	public void emptyPoidsGivesNullOrZeroCount() {
		assertNull(database.getWeightsSince(0));
		assertNull(database.getLatestWeight());
		assertNull(database.getAllWeights());
		Cursor stats = database.getWeightStats(0);
		// Even with no weights the stats cursor holds one row, with a count of 0.
		assertEquals(1, stats.getCount());
		assertEquals(0, stats.getInt(stats.getColumnIndex("nbre_records")));
	}

	@Test
	public void settingsRowValues() {
		assertEquals(1, database.getUnitSystem());
		assertEquals(0, database.getSex());
		assertEquals(1402833600, database.getBirthDate());

		Calendar birth = Calendar.getInstance();
		birth.add(Calendar.YEAR, -30);
		birth.add(Calendar.MONTH, -1);
		int birthDate = database.dateToTimestamp(birth.get(Calendar.YEAR), birth.get(Calendar.MONTH), birth.get(Calendar.DATE));
		assertEquals(1, database.updateParams(0, 5.9, 2, birthDate, 150));
		assertEquals(0, database.getUnitSystem());
		assertEquals(2, database.getSex());
		assertEquals(birthDate, database.getBirthDate());
		assertEquals(30, database.getAge());
		Cursor params = database.getParams();
		// NUMERIC columns keep 5.9 as a real and store 150 as an integer, so the strings read back
		// carry no .0.
		assertEquals("5.9", params.getString(params.getColumnIndex("taille")));
		assertEquals("150", params.getString(params.getColumnIndex("poids_objectif")));

		// Without a settings row, the getters fall back to -1 for the unit system and 0 for the
		// birth date.
		database.database.delete("PoidsParams", null, null);
		assertEquals(-1, database.getUnitSystem());
		assertEquals(0, database.getBirthDate());
	}

	@Test
	public void datesAndUnitsConverted() {
		int date = database.dateToTimestamp(2014, 2, 5);
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
		assertEquals("05/03/2014", database.formatTimestamp(date, dateFormat, 0));
		// Style 1 puts the weekday abbreviation in front, and style 0 gives the pattern alone.
		assertEquals("Wed 05/03/2014", database.formatTimestamp(date, dateFormat, 1));

		assertEquals("3.5.14", database.getFormattedDate(date, application));
		// The default qualifiers put the month first and fr-rFR puts the day first, so the default
		// check must run before the switch.
		RuntimeEnvironment.setQualifiers("fr-rFR");
		assertEquals("5.3.14", database.getFormattedDate(date, application));

		// Unit 0 is pounds: 100 times 0.45359237 kg.
		assertEquals(45.359237, database.toKilograms(100, 0), 1e-9);
		// An unknown unit code such as 2 yields 0.
		assertEquals(0, database.toKilograms(100, 2), 0);
	}
}
