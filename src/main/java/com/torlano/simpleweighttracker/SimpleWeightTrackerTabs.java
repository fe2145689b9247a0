package com.torlano.simpleweighttracker;

import android.app.ActionBar;
import android.app.ActionBar.Tab;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.Menu;

/**
 * Launcher activity: one action-bar tab per fragment, the selected one filling the content.
 */
public class SimpleWeightTrackerTabs extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// The journal's modify button passes inDate, inPoids and inNote as extras.
		Bundle extras = getIntent().getExtras();
		Fragment entryFragment = new WeightEntryFragment();
		// The entry fragment always gets a bundle, empty when started from the launcher, so its
		// arguments are never null.
		entryFragment.setArguments(extras != null ? extras : new Bundle());
		// The first tab added is selected, so the entry form shows at start.
		addTab(actionBar, R.string.tab_saisie, entryFragment);
		addTab(actionBar, R.string.tab_journal, new WeightJournalFragment());
		addTab(actionBar, R.string.tab_imc, new BodyMetricsFragment());
		addTab(actionBar, R.string.tab_parametres, new WeightSettingsFragment());
	}

	/**
	 * Each fragment is created once per activity and captured by its listener, so reselecting a
	 * tab shows the same instance again.
	 */
	private void addTab(ActionBar actionBar, int title, final Fragment fragment) {
		actionBar.addTab(actionBar.newTab().setText(title).setTabListener(new ActionBar.TabListener() {
			@Override
			public void onTabSelected(Tab tab, FragmentTransaction ft) {
				// Replacing rather than adding keeps only the selected tab's fragment in the
				// content frame.
				ft.replace(android.R.id.content, fragment);
			}

			@Override
			public void onTabUnselected(Tab tab, FragmentTransaction ft) {
			}

			@Override
			public void onTabReselected(Tab tab, FragmentTransaction ft) {
			}
		}));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
}
