/*
 * Shows the stored database version as a single TextView that fills the screen.
 */
package com.torlano.simpleweighttracker;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Admin screen, opened from the entry form: shows the database version.
 */
public class Admin extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WeightDatabase database = new WeightDatabase(this).open();
		TextView versionText = new TextView(this);
		versionText.setText(getString(R.string.admin_version_database, database.getDatabaseVersion()));
		// The version is already copied into the text, so the database can be closed before the
		// view is shown.
		database.close();
		setContentView(versionText);
	}
}
