package com.torlano.simpleweighttracker;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.Settings;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Interface à la base de données et aux différents contenus
 * 
 */
public class WeightDatabase {

	/**
	 * Created in open(), so close() before open() throws a NullPointerException.
	 */
	private DatabaseHelper dbHelper;
	
	// Package-private so that AppInit can create the settings table.
	SQLiteDatabase database;
	
	private final Context context;
	
	public WeightDatabase(Context context){
		this.context = context;
	}
	
	/**
	 * Must be called before any query or insert, since every method uses database directly.
	 * Returns this so construction and opening can be chained.
	 */
	public WeightDatabase open(){
		dbHelper = new DatabaseHelper(context);
		database = dbHelper.getWritableDatabase();
		return this;
	}
	
	public void close(){
		dbHelper.close();
	}
	
	/**
	 * Converti une date en un timestamp en minuit
	 * @param year   Annee
	 * @param month  Mois
	 * @param day    Jour du mois
	 * @return Date convertie en tiemstamp UNIX
	 */
	int dateToTimestamp(int year, int month, int day) {
		Calendar myCal = Calendar.getInstance();
		myCal.set(Calendar.YEAR, year);
		myCal.set(Calendar.MONTH, month);
		myCal.set(Calendar.DAY_OF_MONTH, day);
		// HOUR_OF_DAY, so that the result is midnight in the afternoon too.
		myCal.set(Calendar.HOUR_OF_DAY, 0);
		myCal.set(Calendar.MINUTE, 0);
		myCal.set(Calendar.SECOND, 0);
		myCal.set(Calendar.MILLISECOND, 0);
		// Seconds since the epoch stored as int. For example, 1 000 000 000 000 ms becomes 1 000
		// 000 000 s.
		return (int) (myCal.getTimeInMillis() / 1000);
	}
	
	/** 
	 * Recupere les preferences de format de date utilisees par l'interface graphique de l'utilisateur
	 * Si cette option est vide, on utilise le format de date moyen
	 * @param context Le context ou est appele la methode
	 * @return Simple Format Date avec le format de date utilise par l'utilisateur
	 */
	SimpleDateFormat getDateFormat(Context context) {
		// A null or empty system pattern falls back to the locale's medium date format.
		String dateFormatPattern = Settings.System.getString(context.getContentResolver(), Settings.System.DATE_FORMAT);
		SimpleDateFormat dateFormat;
		if (TextUtils.isEmpty(dateFormatPattern)) {
			// The cast relies on the platform returning a SimpleDateFormat instance.
			dateFormat = (SimpleDateFormat) android.text.format.DateFormat.getMediumDateFormat(context);
		} else {
			dateFormat = new SimpleDateFormat(dateFormatPattern);
		}
		return dateFormat;
	}

	/**
	 * Conversion d'un timestamp en date formatee
	 * @param timestamp   timestamp UNIX de la date a convertir
	 * @param dateFormat  preferences de l'utilisateur pour les fomats de date
	 * @param withWeekday flag determinant l'ajout du nom du jour de la semaine
	 * @return String     Date formatee en fonction des preferences de l'utilisateur
	 */
	String formatTimestamp(int timestamp, SimpleDateFormat dateFormat, int withWeekday) {
		// returns  formatted date string with optional day of week
		Date date = new Date(((long)timestamp) * 1000);
		String formattedDate = dateFormat.format(date);
		// Any positive withWeekday prefixes the abbreviated day name in the default locale. Zero
		// or a negative value leaves the date alone.
		if(withWeekday >0)formattedDate =   new SimpleDateFormat("EEE").format(date) + " " + formattedDate;
		return formattedDate;
	}
	
	/**
	 * Insertion d'une nouvelle mesure de poids en base de données
	 * @param date            Date de la mesure
	 * @param ladate_poids_valeur Valeur du poids enregistree
	 * @param ladate_note         Note ou commentaire
	 * @param ladate_unite_mesure Unité du poids : livre ou kilogramme
	 * @return L'identifiant de l'enregistrement associee à la date et la valeur enregistree
	 */
	public long insertWeight(int date, double ladate_poids_valeur, String ladate_note, int ladate_unite_mesure) {
		// only one record per day is allowed
		deleteWeightByDate(date);
		ContentValues initialValues = new ContentValues();
		initialValues.put("ladate", date);
		initialValues.put("ladate_poids_valeur", ladate_poids_valeur);
		initialValues.put("ladate_note", ladate_note);
		initialValues.put("ladate_unite_mesure", ladate_unite_mesure);
		// Returns the new row id, or -1 if the insert fails.
		return database.insert("Poids", null, initialValues);
	}
	
	/**
	 * Effacement d'une mesure de poids par date
	 * @param date Date à effacer
	 * @return true si une mesure de poids a ete effacee, false sinon
	 */
	public boolean deleteWeightByDate(int date) {
		// The id and date are ints concatenated into the where clause, so no quoting is involved.
		return database.delete("Poids", "ladate =" + String.valueOf(date), null) > 0;
	}
	
	/**
	 * Effacement d'une mesure de poids en fonction de son identifiant
	 * @param id  Identifiant de la mesure de poids
	 * @return true si une mesure de poids a ete effacee, false sinon
	 */
	public boolean deleteWeightById(int id) {
		return database.delete("Poids", "rowId =" + id, null) > 0;
	}
	
	/**
	 * Recupere l'ensemble des mesures de poids enregistrees
	 * @return Curseur vers les enregistrements des poids
	 */
	public Cursor getAllWeights() {
		// The "_id" alias is the column name that Android cursor adapters expect for the row id.
		Cursor cursor = database.query("Poids", new String[] { "rowId _id", "ladate",
				"ladate_poids_valeur", "ladate_note", "ladate_unite_mesure" }, null, null, null, null,
				"ladate DESC");
		// An empty result is returned as null rather than an empty cursor, so callers must test
		// for null. A non-null cursor is already positioned on its first row.
		if (cursor != null) {
			if (!cursor.moveToFirst()) {
				cursor.close();
				cursor = null;
			}
		}
		return cursor;
	}
	
	/**
	 * Recupere les mesures de poids depuis une date donnee
	 * @param startdate  Date de debut 
	 * @return Curseur vers les mesures de poids depuis la date
	 */
	public Cursor getWeightsSince(int startdate) {
		Cursor cursor = null;
		// Ascending order, oldest first, unlike getAllWeights.
		String sqlQuery = "SELECT ladate,ladate_poids_valeur FROM Poids WHERE ladate >= " + String.valueOf(startdate) + " ORDER BY ladate ASC";
		cursor = database.rawQuery(sqlQuery, null);
		if (cursor != null) {
			if (!cursor.moveToFirst()) {
				cursor.close();
				cursor = null;
			}
		}
		return cursor;
	}
	
	/**
	 * An aggregate query always yields exactly one row, so this never returns null for lack of
	 * data. With no matching rows, lemax, lemin, datemin and datemax are SQL NULL and nbre_records
	 * is 0.
	 */
	public Cursor getWeightStats(int startdate) {
		Cursor cursor = null;
		String sqlQuery = "SELECT max(ladate_poids_valeur) as lemax,min(ladate_poids_valeur) as lemin,count(rowId) as nbre_records, min(ladate) as datemin,max(ladate) as datemax FROM Poids WHERE ladate >= "+ String.valueOf(startdate);
		cursor = database.rawQuery(sqlQuery, null);
		if (cursor != null) {
			if (!cursor.moveToFirst()) {
				cursor.close();
				cursor = null;
			}
		}
		return cursor;
	}
	
	/**
	 * Recupere la date au format normalise en fonction des preferences de l'utilisateur
	 * @param timecode  Timestamp UNIX de la date
	 * @param context   Contexte 
	 * @return Date formatee
	 */
	String getFormattedDate(int timecode, Context context) {
		String date = "";
		Calendar myCal = Calendar.getInstance();
		myCal.setTimeInMillis(((long)timecode) * 1000);
		int MyDay = myCal.get(Calendar.DAY_OF_MONTH);
		int MyMonth = myCal.get(Calendar.MONTH) + 1;
		// Subtracting 2000 gives a two-digit year only for years 2000 to 2099. For example, 2014
		// becomes 14.
		int MyYear = myCal.get(Calendar.YEAR) - 2000; // 2 digits
		String myCountryString = "";
		try {
			myCountryString = context.getResources().getConfiguration().locale.getISO3Country();
		} catch (NullPointerException e) {
			myCountryString = "";
		}
		// Only the US uses month-first order. For example, the 5th of March 2014 becomes "3.5.14"
		// in the US and "5.3.14" elsewhere.
		if (myCountryString.equals("USA")) {
			date = String.valueOf(MyMonth) + "." + String.valueOf(MyDay) + "." + String.valueOf(MyYear);
		} else {
			date = String.valueOf(MyDay) + "." + String.valueOf(MyMonth) + "." + String.valueOf(MyYear);
		}
		return date;
	}

	/**
	 * Mise à jour  des parametres utilisateur
	 * par exemple apres un changement de preference
	 * @param moyen_mesure        Système de mesure : impérial ou métrique
	 * @param taille              Taille de l'utilisateur
	 * @param sexe                Sexe de l'utilisateur
	 * @param datenaissance       Date de naissance
	 * @param poids_objectif      Objectif de poids
	 * @return long               Nombre d'enregistrements mis à jour
	 */   
	public long updateParams(int moyen_mesure, double taille,int sexe,int datenaissance,double poids_objectif) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("systeme_mesure", moyen_mesure);
		initialValues.put("taille", taille);
		initialValues.put("sexe", sexe);
		initialValues.put("datenaissance", datenaissance);
		initialValues.put("poids_objectif", poids_objectif);
		// With a null where clause, every row of PoidsParams is updated. If the table has no row,
		// nothing is written and 0 is returned.
		return database.update("PoidsParams", initialValues, null, null);
	}
	
	// Return all parameters as cursor
	public Cursor getParams() {
		Cursor cursor = database.query("PoidsParams", null, null, null, null, null, null);
		if (cursor != null) {
			if (!cursor.moveToFirst()) {

				cursor.close();
				cursor = null;
			}
		}
		return cursor;
	}

	// Return system of measurement as int (-1 if no table entry found or error)
	public int getUnitSystem() {
		int unitSystem = -1;
		Cursor cursor;
		cursor = database.query("PoidsParams", new String[] { "systeme_mesure" }, null, null, null, null, null);
		if (cursor != null) {
			try {
				// -1 stays when the table has no row. Otherwise 0 is imperial and 1 is metric, as
				// read by toMeters and the fragment.
				if (cursor.moveToFirst()) unitSystem = cursor.getInt(0);
			} finally {
				cursor.close();
			}
		}
		return unitSystem;
	}
	
	// Returns latest weight measurement as cursor
	public Cursor getLatestWeight() {
		Cursor cursor = database.query("Poids", new String[] { "rowId _id", "ladate",
				"ladate_poids_valeur", "ladate_note", "ladate_unite_mesure" }, null, null, null, null,
				"ladate DESC", "1");
		if (cursor != null) {
			if (!cursor.moveToFirst()) {
				cursor.close();
				cursor = null;
			}
		}
		return cursor;
	}
	
	// Return weight conversion to kg from lbs
	double toKilograms(double weightValue, int weightUnits) {
		double kilograms = 0.0;
		if (weightUnits == 0) // lbs
			kilograms = weightValue * 0.45359237;
		else if (weightUnits == 1) // kg
			kilograms = weightValue;
		else
			kilograms = 0.0;
		return kilograms;
	}

	// Return height conversion to m
	double toMeters(double heightValue, int heightUnits) {
		double meters = 0.0;
		if (heightUnits == 0) // imperial
			meters = heightValue * 0.3048;
		else if (heightUnits == 1) // cm
			meters = heightValue / 100;
		else
			meters = 0.0;
		return meters;
	}
	
	
	public Boolean hasParamsTable() {
		Cursor cursor = null;
		// This checks sqlite_master for the table, so it works before PoidsParams exists without
		// throwing.
		String sqlQuery = "select DISTINCT tbl_name from sqlite_master where tbl_name = 'PoidsParams'";
		cursor = database.rawQuery(sqlQuery, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.close();
				cursor = null;
				return true;
			}
		}
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}
		return false;
	}
	
	public int getAge() { // in years, e.g 24
		Cursor cursor;
		int age = 0;
		int datenaissance = 0;
		cursor = database.query("PoidsParams", new String[] { "datenaissance" }, null, null, null, null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) datenaissance = cursor.getInt(0);
			} finally {
				cursor.close();
			}
			Calendar myCal = Calendar.getInstance(); // time now
			int compDate = dateToTimestamp(myCal.get(Calendar.YEAR), myCal.get(Calendar.MONTH), myCal.get(Calendar.DAY_OF_MONTH));
			// Age uses 365-day years and truncates toward zero. For example, 946 080 000 s divided
			// by 31 536 000 is exactly 30 years.
			age = (int) (((double) compDate - datenaissance) / (60 * 60 * 24 * 365.0)); // seconds per year
		}
		return age;
	}
	
	public int getBirthDate() {
		Cursor cursor = null;
		int datenaissance = 0;
		// A failing query, such as a missing table, is caught here and returns 0 instead of
		// throwing.
		try {
			cursor = database.query("PoidsParams", new String[] { "datenaissance" }, null, null, null, null, null);
		} catch (Exception e) {
			cursor = null;
		}
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) datenaissance = cursor.getInt(0);
			} finally {
				cursor.close();
				cursor = null;
			}
		}
		return datenaissance;
	}

	public int getSex() {
		Cursor cursor;
		int sex = 0;
		cursor = database.query("PoidsParams", new String[] { "sexe" }, null, null, null, null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst())
					sex = cursor.getInt(0); // sex: 0: not set, 1: male, 2: female
			} finally {
				cursor.close();
				cursor = null;
			}
		}
		return sex;
	}

	
	public int getDatabaseVersion(){
		return database.getVersion();
	}
	
	
	private static class DatabaseHelper extends SQLiteOpenHelper {
		
		DatabaseHelper(Context context){
			// The schema version comes from a string resource and must parse as an integer, or
			// construction throws NumberFormatException.
			super(context, "Poids", null, Integer.parseInt(context.getResources().getString(R.string.version_database)));
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE Poids (ladate INTEGER, ladate_poids_valeur NUMERIC, ladate_note TEXT, ladate_unite_mesure INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	
		}

	}
}
