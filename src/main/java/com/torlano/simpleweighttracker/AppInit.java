package com.torlano.simpleweighttracker;

import android.content.ContentValues;
import android.content.Context;

/**
 * First-run setup: creates the settings table with its single default row.
 */
public class AppInit {

	/**
	 * Safe to call on every start: the table and its row are created only when the table is
	 * missing, so repeated calls keep a single settings row.
	 */
	public static void init(Context context) {
		WeightDatabase weightDatabase = new WeightDatabase(context).open();
		if (!weightDatabase.hasParamsTable()) {
			weightDatabase.database.execSQL("CREATE TABLE PoidsParams (systeme_mesure INTEGER, taille NUMERIC, sexe INTEGER, datenaissance INTEGER, poids_objectif NUMERIC)");
			ContentValues initialValues = new ContentValues();
			initialValues.put("systeme_mesure", 1); // metric
			// With height and sex at 0, the body metrics tab reports them as not set.
			initialValues.put("taille", 0);
			initialValues.put("sexe", 0); // not set
			// BodyMetricsFragment reads this birth date as "not set".
			initialValues.put("datenaissance", 1402833600);
			initialValues.put("poids_objectif", 0);
			weightDatabase.database.insert("PoidsParams", null, initialValues);
		}
		weightDatabase.close();
	}
}
