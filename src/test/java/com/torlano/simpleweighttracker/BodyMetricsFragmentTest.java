/*
 * Checks the BMI and body-fat tab against settings and weights written straight into the database
 * beforehand. Each test opens the tab through SimpleWeightTrackerTabsTest.openTab(2), so the
 * fragment reads whatever was stored before that call. The assertions cover the values shown,
 * which rows take the highlight color, and the error texts and hidden tables when inputs are
 * missing.
 */
package com.torlano.simpleweighttracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class BodyMetricsFragmentTest {

	private WeightDatabase database;
	private int today;

	@Before
	public void openDatabase() {
		Application application = RuntimeEnvironment.getApplication();
		// Creates the settings table and its default row before this connection opens, since the
		// tests below update that row rather than insert one.
		AppInit.init(application);
		database = new WeightDatabase(application).open();
		Calendar now = Calendar.getInstance();
		// Calendar.MONTH is zero-based and is passed as it is, the same way every test calls
		// dateToTimestamp.
		today = database.dateToTimestamp(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE));
	}

	@After
	public void closeDatabase() {
		database.close();
	}

	private TextView view(SimpleWeightTrackerTabs activity, int id) {
		return (TextView) activity.findViewById(id);
	}

	@Test
	public void metricBmiAndBodyFatWithTheirRowsHighlighted() {
		Calendar birth = Calendar.getInstance();
		// Going back thirty years and one more month puts the last birthday safely in the past, so
		// the age is 30 on any day.
		birth.add(Calendar.YEAR, -30);
		birth.add(Calendar.MONTH, -1);
		database.updateParams(1, 175, 1, database.dateToTimestamp(birth.get(Calendar.YEAR), birth.get(Calendar.MONTH), birth.get(Calendar.DATE)), 0);
		database.insertWeight(today, 70, "", 1);
		SimpleWeightTrackerTabs activity = SimpleWeightTrackerTabsTest.openTab(2);
		int highlight = activity.getColor(R.color.couleur_principale);

		// 70 kg over 1.75 m squared is about 22.86, shown to one decimal.
		assertEquals("BMI = 22.9", view(activity, R.id.imcvaleur).getText().toString());
		assertEquals(highlight, view(activity, R.id.imc3val).getCurrentTextColor());
		assertEquals(highlight, view(activity, R.id.imc3text).getCurrentTextColor());
		assertNotEquals(highlight, view(activity, R.id.imc4val).getCurrentTextColor());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tablectureimc).getVisibility());

		assertEquals("Body fat = 28.9 %", view(activity, R.id.imgvaleur).getText().toString());
		assertEquals("< 21", view(activity, R.id.img1val).getText().toString());
		assertEquals("21 - 33", view(activity, R.id.img2val).getText().toString());
		assertEquals("> 39", view(activity, R.id.img4val).getText().toString());
		assertEquals(highlight, view(activity, R.id.img2val).getCurrentTextColor());
		assertNotEquals(highlight, view(activity, R.id.img1val).getCurrentTextColor());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tablectureimg).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.imgerreur).getVisibility());
	}

	@Test
	public void imperialHeightInFeet() {
		database.updateParams(0, 5.9, 0, 0, 0);
		database.insertWeight(today, 160, "", 0);
		SimpleWeightTrackerTabs activity = SimpleWeightTrackerTabsTest.openTab(2);

		// This matches 160 lbs (72.57 kg) over 5.9 ft (1.798 m) squared, about 22.44.
		assertEquals("BMI = 22.4", view(activity, R.id.imcvaleur).getText().toString());
	}

	@Test
	public void defaultSettingsShowWhatIsMissing() {
		SimpleWeightTrackerTabs activity = SimpleWeightTrackerTabsTest.openTab(2);

		// With only the default row, each missing input adds its own sentence ending in a space,
		// and both reading tables stay hidden.
		assertEquals("Height not set. No weight recorded. Age under 18. ", view(activity, R.id.imcerreur).getText().toString());
		assertEquals("Sex not set. No BMI. Birth date not set. ", view(activity, R.id.imgerreur).getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.tablectureimc).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.tablectureimg).getVisibility());
	}
}
