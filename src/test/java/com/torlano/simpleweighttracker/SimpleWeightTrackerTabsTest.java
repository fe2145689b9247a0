package com.torlano.simpleweighttracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SimpleWeightTrackerTabsTest {

	@Test
	public void startsOnTheEntryFormWithTheDefaultSettingsRow() {
		SimpleWeightTrackerTabs activity = Robolectric.setupActivity(SimpleWeightTrackerTabs.class);
		assertFalse(activity.isFinishing());
		assertEquals(4, activity.getActionBar().getTabCount());
		assertNotNull(activity.findViewById(R.id.lePoidsEdittext));

		WeightDatabase database = new WeightDatabase(activity).open();
		Cursor params = database.getParams();
		assertEquals(1, params.getCount());
		assertEquals(1, params.getInt(params.getColumnIndex("systeme_mesure")));
		assertEquals(1402833600, params.getInt(params.getColumnIndex("datenaissance")));
		params.close();
		database.close();
	}
}
