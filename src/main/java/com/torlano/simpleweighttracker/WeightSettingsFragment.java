/*
 * Shows and saves the user's profile settings: unit system, height, gender, birth date and target
 * weight. onActivityCreated finds the form views and hooks the unit spinner so the height and
 * target labels show the matching units. It then fills the form from the parameters row when the
 * database holds exactly one. Selecting the validation menu item calls saveSettings, which writes
 * all fields through updateParams and reports the outcome in a toast; onDestroy closes the
 * database opened here.
 */
package com.torlano.simpleweighttracker;

import android.app.Fragment;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

public class WeightSettingsFragment extends Fragment implements OnItemSelectedListener   {

	DatePicker birthDatePicker;
	Spinner genderSpinner,unitSpinner;
	TextView heightLabel,targetWeightLabel;
	EditText heightInput, targetWeightInput;
	WeightDatabase database;
	View rootView;
	private int year, month, day;
	Context context;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		return inflater.inflate(R.layout.poidsparametresfragment, container, false);

	};
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		rootView = getView();
		super.onActivityCreated(savedInstanceState);
		context = getActivity();
		
		if((getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE ) != 0) {
			getActivity().finish();
		}

		unitSpinner = (Spinner) rootView.findViewById(R.id.SpinnerSystemeMesure);
		heightInput = (EditText) rootView.findViewById(R.id.EdittextTaille);
		genderSpinner = (Spinner) rootView.findViewById(R.id.SpinnerSexe);
		birthDatePicker = (DatePicker) rootView.findViewById(R.id.laDateNaissancePicker);
		targetWeightInput = (EditText) rootView.findViewById(R.id.EdittextObjectifPoids);
		heightLabel = (TextView) rootView.findViewById(R.id.libtaille);
		targetWeightLabel = (TextView) rootView.findViewById(R.id.libpoidsobjectif);   

		// Position 0 selects pounds and feet, and any other position selects kilograms and
		// centimetres, matching the 0-means-pounds rule used for stored weights.
		unitSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
			                           int position, long id) {
				String heightText = WeightSettingsFragment.this.getResources().getString(R.string.taille);
				String targetWeightText = WeightSettingsFragment.this.getResources().getString(R.string.poids_objectif);
				String weightUnitText = WeightSettingsFragment.this.getResources().getString(R.string.kg_symbole);
				String heightUnitText = WeightSettingsFragment.this.getResources().getString(R.string.cm_symbole);

				if(position == 0) {
					weightUnitText = WeightSettingsFragment.this.getResources().getString(R.string.lbs_symbole);
					heightUnitText = WeightSettingsFragment.this.getResources().getString(R.string.ft_symbole);
				}
				heightLabel.setText(heightText + " " + heightUnitText);
				targetWeightLabel.setText(targetWeightText + " " + weightUnitText);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		heightInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		targetWeightInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		database = new WeightDatabase(getActivity());
		database.open();
		// A null cursor leaves every field with the layout's defaults.
		Cursor cursor = database.getParams(); 
		if (cursor == null) {
		}
		else {
			getActivity().startManagingCursor(cursor);
			// Fields load only when exactly one row exists; with zero rows or several rows the
			// form keeps its defaults.
			if (cursor.getCount()==1){
				unitSpinner.setSelection(cursor.getInt(cursor.getColumnIndex("systeme_mesure")));
				String strTaille = cursor.getString(cursor.getColumnIndex("taille"));			
				// A stored "0" marks the height as unset, so the field stays empty instead of
				// showing 0; gender and target weight below follow the same rule.
				if (!strTaille.equals("0"))
					heightInput.setText(strTaille);

				String strSexe = cursor.getString(cursor.getColumnIndex("sexe"));
				if (!strSexe.equals("0"))
					genderSpinner.setSelection(cursor.getInt(cursor.getColumnIndex("sexe")));

				Calendar calendar = Calendar.getInstance();
				// The birth date is stored in seconds; casting to long before multiplying keeps
				// the millisecond value from overflowing an int.
				calendar.setTimeInMillis((long) cursor.getInt(cursor.getColumnIndex("datenaissance"))*(1000));
				year = calendar.get(Calendar.YEAR);
				month = calendar.get(Calendar.MONTH);
				day = calendar.get(Calendar.DATE);
				birthDatePicker.init(year, month , day, null);
				String strObjectifPoids = cursor.getString(cursor.getColumnIndex("poids_objectif"));
				if (!strObjectifPoids.equals("0"))
					targetWeightInput.setText(strObjectifPoids);

			}
		}
	}

	/**
	 * Empty height or target fields are saved as 0, which the loader reads back as unset.
	 */
	public void saveSettings() {
		long result;
		try {
			// The spinner position is stored as-is, so the order of the unit choices fixes what 0
			// means.
			int systemeMesure = unitSpinner.getSelectedItemPosition();
			double taille = 0;
			if (heightInput.length()>0)
				taille = Double.parseDouble(heightInput.getText().toString());
			int sexe = genderSpinner.getSelectedItemPosition();
			int dateNaissance = database.dateToTimestamp(birthDatePicker.getYear(), birthDatePicker.getMonth(), birthDatePicker.getDayOfMonth());
			double poidsobjectif = 0;
			if (targetWeightInput.length()>0)
				poidsobjectif = Double.parseDouble(targetWeightInput.getText().toString());
			// A result above 0 counts as success, and a NumberFormatException leaves it at 0,
			// which shows the failure message.
			result = database.updateParams(systemeMesure,taille,sexe,dateNaissance,poidsobjectif);
		} catch (NumberFormatException e) {
			// Text that is no number, such as a lone ".", is reported as a failure.
			result = 0;
		}
		String onScreenMessage = "";
		if (result > 0)
			onScreenMessage = this.getResources().getString(R.string.message_update_params_OK);
		else 
			onScreenMessage = this.getResources().getString(R.string.message_update_params_KO);
		Toast.makeText(context, onScreenMessage, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onDestroy()
	{ 
		super.onDestroy();   
		if(database != null)
			database.close();  
	}
	/**
	 * The unit spinner uses its own listener set in onActivityCreated; these interface methods do
	 * nothing.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view,
	                           int position, long id) {
	}
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {

		// As in the entry screen, the save item is shown and the home item is disabled and dimmed
		// each time the menu is prepared.
		menu.findItem(R.id.menu_validation).setVisible(true);
		MenuItem item = menu.findItem(R.id.menu_home);
		item.setEnabled(false);
		// opacité d'affichage a 50% car désactivé
		item.getIcon().mutate().setAlpha(130);

		super.onPrepareOptionsMenu(menu);

	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		super.onOptionsItemSelected(item);
		// Only the validation item saves; false is returned for every item.
		if (item.getItemId() == R.id.menu_validation){
			saveSettings();
		}
		return false;
	}

}
