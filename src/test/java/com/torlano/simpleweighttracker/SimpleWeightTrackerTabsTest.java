/*
 * Starts the tabbed launcher activity under Robolectric and provides openTab, which the fragment
 * tests use to reach a given tab.
 */
package com.torlano.simpleweighttracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SimpleWeightTrackerTabsTest {

	/** Starts the launcher activity and selects its tab at position, as a tap on it does. */
	static SimpleWeightTrackerTabs openTab(int position) {
		SimpleWeightTrackerTabs activity = Robolectric.setupActivity(SimpleWeightTrackerTabs.class);
		// Fires the tab listener, which queues a replace of the content with that tab's fragment.
		activity.getActionBar().setSelectedNavigationItem(position);
		// Runs the queued fragment transaction, so the tab's views exist when the caller looks
		// them up.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void startsOnTheEntryFormWithTheDefaultSettingsRow() {
		SimpleWeightTrackerTabs activity = Robolectric.setupActivity(SimpleWeightTrackerTabs.class);
		assertFalse(activity.isFinishing());
		assertEquals(4, activity.getActionBar().getTabCount());
		assertNotNull(activity.findViewById(R.id.lePoidsEdittext));

		WeightDatabase database = new WeightDatabase(activity).open();
		Cursor params = database.getParams();
		// After start-up there is exactly one settings row, holding the metric code and the
		// default birth date value.
		assertEquals(1, params.getCount());
		assertEquals(1, params.getInt(params.getColumnIndex("systeme_mesure")));
		assertEquals(1402833600, params.getInt(params.getColumnIndex("datenaissance")));
		params.close();
		database.close();
	}
}
