/*
 * Lets the user record one weight entry: either a new one prefilled with the latest stored weight
 * and today's date, or an existing one prefilled from the fragment arguments. onActivityCreated
 * opens a WeightDatabase, sets the unit label, then calls setupForm and setupWeightButtons, so the
 * form fields exist before any step button reads them. The step buttons rewrite the weight text in
 * place using decimal arithmetic. Choosing the validation menu item calls saveEntry, which checks
 * the weight, the note length and the date before inserting, and onDestroy closes the database
 * opened earlier.
 */
package com.torlano.simpleweighttracker;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class WeightEntryFragment extends Fragment {
	private TextView dateLabel, weightLabel;
	private DatePicker datePicker;
	/**
	 * Hold the date pushed into the date picker, with month zero-based as Calendar returns it.
	 */
	private int year, month, day;
	private WeightDatabase database;
	SimpleDateFormat dateFormat;
	private EditText weightInput, noteInput;
	View rootView;
	int weightUnit;
	Context context;
	/**
	 * Latest stored weight read in setupForm, or 0.0 when the database returns no cursor.
	 */
	double lastWeight;
	private Button minusMinusButton, minusButton, plusButton, plusPlusButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		// Needed so the host calls onPrepareOptionsMenu and onOptionsItemSelected below, which
		// provide the save action.
		setHasOptionsMenu(true);
		return inflater.inflate(R.layout.poidsinputfragment, container, false);
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		rootView = getView();
		context = getActivity();
		super.onActivityCreated(savedInstanceState);

		if((getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE ) != 0) {
			getActivity().finish();
		}
		AppInit.init(context);
		// The database must be open before setupForm runs, because setupForm queries it for the
		// latest weight in the new-entry case.
		database = new WeightDatabase(getActivity());
		database.open();
		dateFormat = database.getDateFormat(getActivity());
		weightLabel = (TextView) rootView.findViewById(R.id.lblPoids);
		weightUnit = database.getUnitSystem();
		// Unit system 0 means pounds and any other value means kilograms; the same value is passed
		// to insertWeight, so each entry records the unit it was typed in.
		if(weightUnit ==0)
			weightLabel.setText(this.getResources().getString(R.string.poids_en) + " " + this.getResources().getString(R.string.lbs_symbole) );
		else
			weightLabel.setText(this.getResources().getString(R.string.poids_en) + " " + this.getResources().getString(R.string.kg_symbole) );
		setupForm();
		setupWeightButtons();

		// récupération du bouton
		Button adminButton = (Button) rootView.findViewById(R.id.btn_admin);
		// implémentation du listener
		adminButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),Admin.class);
				// Démarrage de l'activité
				startActivity(intent);
			}
		});
	}

	/**
	 * Each of the four handlers parses the current weight text as a BigDecimal and adds its fixed
	 * step, so decimal steps stay exact: "70.3" plus 0.1 gives "70.4" and "70" minus 0.5 gives
	 * "69.5", with no binary rounding residue as double addition could leave.
	 */
	private void setupWeightButtons() {
		minusMinusButton = (Button) rootView.findViewById(R.id.btnMoinsMoinsPoids);
		minusButton = (Button) rootView.findViewById(R.id.btnMoinsPoids);
		plusButton = (Button) rootView.findViewById(R.id.btnPlusPoids);
		plusPlusButton = (Button) rootView.findViewById(R.id.btnPlusPlusPoids);
		minusMinusButton.setText("-" + String.valueOf(0.5));
		minusButton.setText("-" + String.valueOf(0.1));
		plusButton.setText("+" + String.valueOf(0.1));
		plusPlusButton.setText("+" + String.valueOf(0.5));
		
		minusMinusButton.setOnClickListener(new View.OnClickListener()
		{public void onClick(View v){
			// An empty field is left unchanged.
			boolean isEmpty = weightInput.getText().toString().matches("");
			if (!isEmpty)
			{
				// The step is built from a string so it holds exactly -0.5; the sum keeps the
				// larger scale of the two operands, so "70.50" minus 0.5 gives "70.00".
				BigDecimal variation = new BigDecimal("-0.5");
				try {
					BigDecimal resultat = new BigDecimal(weightInput.getText().toString()).add(variation);
					weightInput.setText(String.valueOf(resultat));
				} catch (NumberFormatException e) {
					// Text that is no number, such as a lone ".", is left unchanged too.
				}
			}
		}
		});		

		minusButton.setOnClickListener(new View.OnClickListener()
		{public void onClick(View v){
			boolean isEmpty = weightInput.getText().toString().matches("");
			if (!isEmpty)
			{
				BigDecimal variation = new BigDecimal("-0.1");
				try {
					BigDecimal resultat = new BigDecimal(weightInput.getText().toString()).add(variation);
					weightInput.setText(String.valueOf(resultat));
				} catch (NumberFormatException e) {
					// Text that is no number, such as a lone ".", is left unchanged too.
				}
			}
		}
		});		

		plusPlusButton.setOnClickListener(new View.OnClickListener()
		{public void onClick(View v){
			boolean isEmpty = weightInput.getText().toString().matches("");
			if (!isEmpty)
			{
				BigDecimal variation = new BigDecimal("0.5");
				try {
					BigDecimal resultat = new BigDecimal(weightInput.getText().toString()).add(variation);
					weightInput.setText(String.valueOf(resultat));
				} catch (NumberFormatException e) {
					// Text that is no number, such as a lone ".", is left unchanged too.
				}
			}
		}
		});		


		plusButton.setOnClickListener(new View.OnClickListener()
		{public void onClick(View v){
			boolean isEmpty = weightInput.getText().toString().matches("");
			if (!isEmpty)
			{
				BigDecimal variation = new BigDecimal("0.1");
				try {
					BigDecimal resultat = new BigDecimal(weightInput.getText().toString()).add(variation);
					weightInput.setText(String.valueOf(resultat));
				} catch (NumberFormatException e) {
					// Text that is no number, such as a lone ".", is left unchanged too.
				}
			}
		}
		});		
	}

	/**
	 * Reads the arguments bundle, which must be present. A missing "inDate" key yields 0 and
	 * selects the new-entry branch; a positive inDate, a timestamp in seconds, marks an edit and
	 * supplies the weight and note to show.
	 */
	public void setupForm() {
		datePicker = (DatePicker) rootView.findViewById(R.id.laDatePicker);
		weightInput = (EditText) rootView.findViewById(R.id.lePoidsEdittext);
		noteInput = (EditText) rootView.findViewById(R.id.laNoteEdittext);
		weightInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		noteInput.setInputType(InputType.TYPE_CLASS_TEXT);

		// attributs récupérés lors de l'appui sur le bouton modifier
		Bundle extras = getArguments(); 
		int inDate = extras.getInt("inDate");
		if (inDate > 0) {
			double inPoids = extras.getDouble("inPoids", 0);
			String inNote = extras.getString("inNote");
			weightInput.setText(String.valueOf(inPoids));
			noteInput.setText(inNote);

			Calendar calendar = Calendar.getInstance();
			// The cast applies to inDate before the multiplication, so the milliseconds are
			// computed as a long; a seconds value around 1,700,000,000 times 1000 would overflow
			// an int.
			calendar.setTimeInMillis((long) inDate*1000);
			year = calendar.get(Calendar.YEAR);
			month = calendar.get(Calendar.MONTH);
			day = calendar.get(Calendar.DATE);
		} else {
			// Set current date as the date in date picker
			final Calendar date = Calendar.getInstance();
			year = date.get(Calendar.YEAR);
			month = date.get(Calendar.MONTH);
			day = date.get(Calendar.DATE);
			
			// When a cursor is returned, its current row is read directly, so getLatestWeight is
			// expected to leave it positioned on the newest entry; with no cursor the weight field
			// stays empty.
			Cursor cursor = database.getLatestWeight(); 
			if (cursor == null) {
				lastWeight =  0.0;
			}
			else {
				((Activity) context).startManagingCursor(cursor);
				lastWeight = cursor.getDouble(cursor.getColumnIndex("ladate_poids_valeur"));

				// Whole numbers are shown without a trailing ".0": 72.0 becomes "72", while 72.5
				// stays "72.5".
				if (Math.floor(lastWeight) == lastWeight){
					// on affiche l'entier si le nombre est sans décimale
					weightInput.setText(String.valueOf((long)lastWeight));
				} else {
					weightInput.setText(String.valueOf(lastWeight));
				}
			}
			noteInput.setText("");
		}
		// With a null listener, later picker changes are not copied back into year, month and day;
		// saveEntry reads the picker directly instead.
		datePicker.init(year, month, day, null);
	}

	/**
	 * Set the date picker's date in date view
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;
			// Show selected date
			dateLabel.setText(new StringBuilder().append(month + 1).append("-").append(day).append("-").append(year).append(" "));
			// set selected date into datepicker also
			datePicker.init(year, month, day, null);
		}
	};

	/**
	 * Both the picked date and today go through dateToTimestamp, so they compare on the same
	 * scale: a date equal to today is accepted and any later date is rejected.
	 */
	public void saveEntry() {
		int date = database.dateToTimestamp(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
		final Calendar c = Calendar.getInstance();
		int thisyear = c.get(Calendar.YEAR);
		int thismonth = c.get(Calendar.MONTH);
		int thisday = c.get(Calendar.DATE);
		int now = database.dateToTimestamp(thisyear, thismonth, thisday);
		String onScreenMessage = "";
		String strPoids = weightInput.getText().toString();
		try {
			// Parsed only to validate the text; the value is parsed again when it is inserted.
			Double.parseDouble(strPoids);
		} catch (NumberFormatException e) {
			// Text that is no number, such as a lone ".", is reported as a missing weight.
			strPoids = "";
		}
		String note = noteInput.getText().toString();
		if (strPoids.length() > 0 && note.length()<101 && date <= now){  // Champ poids non vide, note inférieure à 101 car, et date correcte
			long result = database.insertWeight(date,Double.parseDouble(strPoids), note, weightUnit );
			// insertWeight results above 0 count as success; 0 or a negative value shows the
			// failure message.
			if (result > 0) 
				onScreenMessage = this.getResources().getString(R.string.message_saisie_ok);
			else
				onScreenMessage = this.getResources().getString(R.string.message_saisie_pb);

		} else {
			// Every failing check appends its own message, so an empty weight together with a
			// 150-character note shows both texts in one toast.
			if (strPoids.length() ==0) {
				onScreenMessage += this.getResources().getString(R.string.message_saisie_poids_manque);
			}
			if (note.length() >= 101) {
				onScreenMessage += this.getResources().getString(R.string.message_saisie_note_longue);
			}
			if (date > now) {
				onScreenMessage += this.getResources().getString(R.string.message_saisie_date_erreur);
			}
		}
		Toast.makeText(context, onScreenMessage, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onDestroy()
	{ 
		super.onDestroy();  
		// The null check covers a destroy that happens before onActivityCreated has created the
		// database.
		if(database != null)
			database.close();  
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {

		menu.findItem(R.id.menu_validation).setVisible(true);
		MenuItem item = menu.findItem(R.id.menu_home);
		// mutate gives this item its own drawable state, so the alpha change does not spread to
		// other views sharing the same icon; 130 of 255 is about half opacity.
		item.setEnabled(false);
		// opacité d'affichage a 50% car désactivé
		item.getIcon().mutate().setAlpha(130);

		super.onPrepareOptionsMenu(menu);

	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		super.onOptionsItemSelected(item);
		// Only the validation item triggers a save; false is returned for every item.
		if (item.getItemId() == R.id.menu_validation){
			saveEntry();
		}
		return false;
	}
}
