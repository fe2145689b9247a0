/*
 * Shows the user's body mass index and an estimated body fat percentage, each with a reading table
 * whose matching row is highlighted. onActivityCreated binds the views, reads the first settings
 * row and the latest weight through WeightDatabase, converts them to kilograms and metres, and
 * computes BMI. The fat estimate is computed only when BMI was, and it uses getImgThresholds for
 * the sex and age band. When inputs are missing, that section's table is hidden and a combined
 * error message is shown instead. The database opened in onActivityCreated stays open until
 * onDestroy closes it.
 */
package com.torlano.simpleweighttracker;

import android.app.Fragment;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

/**
 *	Fragment pour l'affichage des mesures de l'IMC et du taux de gras
 */
public class BodyMetricsFragment extends Fragment {
	
	/**
	 * Inflated layout, taken from getView in onActivityCreated; every findViewById below depends
	 * on it.
	 */
	View rootView;
	
	// Champs du fragment correspondant a l'affichage de l'ImC et de l'IMG :
	TextView imcValue;
	TextView imcError;
	TextView imgValue;
	TextView imgError;
	// Table de correspondance IMC et IMG
	TableLayout imcTable;
	TableLayout imgTable;
	TextView imcTableTitle;
	TextView imgTableTitle;
	// Champs correspondant aux valeurs calculees en fonctions de la classe d'age
	TextView img1Value;
	TextView img2Value;
	TextView img3Value;
	TextView img4Value;
	
	// Champs correspondant à la valeur associee a l'IMG dans les tables
	TextView img1Text;
	TextView img2Text;
	TextView img3Text;
	TextView img4Text;
	
	TextView imc1Value;
	TextView imc2Value;
	TextView imc3Value;
	TextView imc4Value;
	TextView imc5Value;
	TextView imc6Value;
	TextView imc7Value;
	
	TextView imc1Text;
	TextView imc2Text;
	TextView imc3Text;
	TextView imc4Text;
	TextView imc5Text;
	TextView imc6Text;
	TextView imc7Text;
	
	
	/**
	 * Opened in onActivityCreated and closed in onDestroy; its query methods return cursors
	 * already moved to the first row, or null when there is no row.
	 */
	WeightDatabase weightDatabase;
	
	/**
	 * Read from the settings row; unitSystem also selects the height unit for toMeters, where 0
	 * multiplies by 0.3048 and 1 divides centimetres by 100.
	 */
	int unitSystem;
	double height;
	int sex;
	int age;
	int birthDate;
	double weight;
	int weightUnit; // lb or kg
	
	/**
	 * Shown in the two headline fields; each is set to 0.0 when its calculation is skipped, so the
	 * text then reads 0.0.
	 */
	double bmi;
	double img;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Without this flag the host does not call onPrepareOptionsMenu for this fragment.
		setHasOptionsMenu(true);
		
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.poidsimcfragment, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		// getView already returns the view built in onCreateView, so binding can start here.
		rootView = getView();
		super.onActivityCreated(savedInstanceState);
		
		// quit when the application is debuggable
		if ((getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0){
			getActivity().finish();
		}
		// bind UI elements
		imcValue = (TextView) rootView.findViewById(R.id.imcvaleur);
	    imcError = (TextView) rootView.findViewById(R.id.imcerreur);
	    imgValue = (TextView) rootView.findViewById(R.id.imgvaleur);
	    imgError = (TextView) rootView.findViewById(R.id.imgerreur);
	    
	    imcTable = (TableLayout) rootView.findViewById(R.id.tablectureimc);
	    imgTable = (TableLayout) rootView.findViewById(R.id.tablectureimg);
	    imcTableTitle = (TextView) rootView.findViewById(R.id.titre_tab_lecture_imc);
	    imgTableTitle = (TextView) rootView.findViewById(R.id.titre_tab_lecture_img);
	    
	    img1Value = (TextView) rootView.findViewById(R.id.img1val);
	    img2Value = (TextView) rootView.findViewById(R.id.img2val);
	    img3Value = (TextView) rootView.findViewById(R.id.img3val);
	    img4Value = (TextView) rootView.findViewById(R.id.img4val);
	    
	    img1Text = (TextView) rootView.findViewById(R.id.img1text);
	    img2Text = (TextView) rootView.findViewById(R.id.img2text);
	    img3Text = (TextView) rootView.findViewById(R.id.img3text);
	    img4Text = (TextView) rootView.findViewById(R.id.img4text);
	    
	    imc1Value = (TextView) rootView.findViewById(R.id.imc1val);
	    imc2Value = (TextView) rootView.findViewById(R.id.imc2val);
	    imc3Value = (TextView) rootView.findViewById(R.id.imc3val);
	    imc4Value = (TextView) rootView.findViewById(R.id.imc4val);
	    imc5Value = (TextView) rootView.findViewById(R.id.imc5val);
	    imc6Value = (TextView) rootView.findViewById(R.id.imc6val);
	    imc7Value = (TextView) rootView.findViewById(R.id.imc7val);
	    
	    imc1Text = (TextView) rootView.findViewById(R.id.imc1text);
	    imc2Text = (TextView) rootView.findViewById(R.id.imc2text);
	    imc3Text = (TextView) rootView.findViewById(R.id.imc3text);
	    imc4Text = (TextView) rootView.findViewById(R.id.imc4text);
	    imc5Text = (TextView) rootView.findViewById(R.id.imc5text);
	    imc6Text = (TextView) rootView.findViewById(R.id.imc6text);
	    imc7Text = (TextView) rootView.findViewById(R.id.imc7text);
	    
	    String ErrorMsgBirthDate = getResources().getString(R.string.message_erreur_manque_datenaissance);
	    String ErrorMsgSex = getResources().getString(R.string.message_erreur_manque_sexe);
	    String ErrorMsgHeight = getResources().getString(R.string.message_erreur_manque_taille);
	    String ErrorMsgWeight = getResources().getString(R.string.message_erreur_manque_poids);
	    String ErrorMsgIMC = getResources().getString(R.string.message_erreur_manque_imc);
	    String ErrorMsgAge = getResources().getString(R.string.message_erreur_age);
	    
	    // The connection is kept in a field so onDestroy can close it.
	    weightDatabase = new WeightDatabase(getActivity()); 
		weightDatabase.open();
	    Cursor myCursor = weightDatabase.getParams();
	    // getParams returns null when the settings table has no row; then nothing is computed and
	    // all views keep their layout defaults.
	    if (myCursor != null) {
			// Hands the cursor to the activity, which manages its lifecycle; no explicit close is
			// done here.
			getActivity().startManagingCursor(myCursor); 
			// No moveToFirst is needed because getParams already positioned the cursor on the
			// first row.
			unitSystem = myCursor.getInt(myCursor.getColumnIndex("systeme_mesure")); 
			// unit system int, 0: Imperial, 1: Metric (cm)
			height = myCursor.getDouble(myCursor.getColumnIndex("taille")); 
			sex = myCursor.getInt(myCursor.getColumnIndex("sexe")); 
			// sexe: 0: not set, 1: male, 2: female
			birthDate = myCursor.getInt(myCursor.getColumnIndex("datenaissance")); // birthday as timestamp
			// getAge reads the birth date again and truncates elapsed seconds divided by 365-day
			// years; for example, 10950 days gives 30.
			age = weightDatabase.getAge();
			// get latest weight data
			myCursor = weightDatabase.getLatestWeight();
			if (myCursor == null) {
				weight = 0.0;
			} else {
				getActivity().startManagingCursor(myCursor); 
				// The weight stays in its stored unit; for toKilograms, weightUnit 0 means pounds
				// and 1 means kilograms.
				weight = myCursor.getDouble(myCursor.getColumnIndex("ladate_poids_valeur"));
				weightUnit = myCursor.getInt(myCursor.getColumnIndex("ladate_unite_mesure"));
			}
			
			/*** Calcul de l'IMC ***/
			boolean calculIMC = false;
			String errorMessage = "";
			// le calcul s'abstient si l'age est inferieur a 18 ans
			if (height > 0.0 && weight > 0.0 && age>=18){
				imcError.setVisibility(View.GONE);
				imcTable.setVisibility(View.VISIBLE);
				imcTableTitle.setVisibility(View.VISIBLE);
				calculIMC = true;
				 // conversion en Kg (weigh) et en mètre( height) avant calcul
				double massefinale = weightDatabase.toKilograms(weight,weightUnit);
				double tailleFinale = weightDatabase.toMeters(height,unitSystem);
				// Worked example: 154 lb at unit 0 gives 154 × 0.45359237 ≈ 69.85 kg, and 175 cm
				// at system 1 gives 1.75 m, so BMI ≈ 69.85 / 3.0625 ≈ 22.8, which highlights the
				// third row.
				bmi = massefinale / (tailleFinale * tailleFinale);
				highlightImcCategory(bmi);
			}
			else {
				// Messages are appended in the order height, weight, age, so several can appear
				// together in one text.
				if(height==0){ errorMessage += ErrorMsgHeight;}
				if(weight==0){ errorMessage += ErrorMsgWeight;}
				if(age<18){ errorMessage += ErrorMsgAge;}
				imcError.setVisibility(View.VISIBLE);
				imcError.setText(errorMessage);
			    imcTable.setVisibility(View.GONE);
			    imcTableTitle.setVisibility(View.GONE);
			    // Reset so the headline shows 0.0; with calculIMC still false, the fat branch
			    // below is skipped as well.
			    bmi = 0.0;
			}
			
			/*** Calcul de l'IMG ***/ 
			// L'IMG n'est calculee que si le calcul de l'IMC l'a ete et si de plus l'utilisateur a renseigne son sexe, sa date de naissance et a un age superieur a 18 ans
			if(calculIMC && sex > 0 && birthDate != 1402833600){
				// Worked example: for BMI 22.8, age 30 and a man (sex 1), the result is 27.36 +
				// 6.9 − 0 − 5.4 = 28.86; a woman (sex 2) with the same BMI and age gets 28.86 −
				// 10.8 = 18.06.
				img = ((1.20 * bmi) + (0.23 * age) - (10.8 * (sex - 1) ) - 5.4); // sexe - 1 : 0 pour homme et 1 pour femme
				
				imgError.setVisibility(View.GONE); // masque le message d'erreur 
				
				// Besides returning the three cut-offs as strings, this call also sets the table
				// and title visibility, hiding them when no age band matches.
				String[] thresholds = getImgThresholds(sex, age);
				
				// Four row labels: below the first cut-off, between consecutive cut-offs, and
				// above the last.
				img1Value.setText("< " + thresholds[0]);
				img2Value.setText(thresholds[0] + " - " + thresholds[1]);

				img3Value.setText(thresholds[1] + " - " + thresholds[2]);
				img4Value.setText("> " + thresholds[2]);
				
				// Bands are half-open with the lower bound included. A man aged 30 at 28.86 falls
				// in 21–33, the second row; a woman's 18.06 against 8, 19 and 25 also lands in the
				// second row.
				if(img < Integer.parseInt(thresholds[0])) { 
					img1Value.setTextColor( getResources().getColor(R.color.couleur_principale));
					img1Value.setTypeface(null,Typeface.BOLD);
					img1Value.setPaintFlags(img1Value.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);
					
					img1Text.setTextColor( getResources().getColor(R.color.couleur_principale));
					img1Text.setTypeface(null,Typeface.BOLD);
					img1Text.setPaintFlags(img1Text.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);
				} else if (img >= Integer.parseInt(thresholds[0]) &&  img < Integer.parseInt(thresholds[1])) {
					img2Value.setTextColor( getResources().getColor(R.color.couleur_principale));
					img2Value.setTypeface(null,Typeface.BOLD);
					img2Value.setPaintFlags(img2Value.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);
					
					img2Text.setTextColor( getResources().getColor(R.color.couleur_principale));
					img2Text.setTypeface(null,Typeface.BOLD);
					img2Text.setPaintFlags(img2Text.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);
				} else if ( img >= Integer.parseInt(thresholds[1]) && img < Integer.parseInt(thresholds[2]) ){
					img3Value.setTextColor( getResources().getColor(R.color.couleur_principale));
					img3Value.setTypeface(null,Typeface.BOLD);
					img3Value.setPaintFlags(img3Value.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);
					
					img3Text.setTextColor( getResources().getColor(R.color.couleur_principale));
					img3Text.setTypeface(null,Typeface.BOLD);
					img3Text.setPaintFlags(img3Text.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);
				}

				// This is a separate if rather than an else-if; with increasing cut-offs the
				// ranges above never overlap this one, so one row is marked.
				if(img >= Integer.parseInt(thresholds[2])) { 
					img4Value.setTextColor( getResources().getColor(R.color.couleur_principale));
					img4Value.setTypeface(null,Typeface.BOLD);
					img4Value.setPaintFlags(img4Value.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);
					
					img4Text.setTextColor( getResources().getColor(R.color.couleur_principale));
					img4Text.setTypeface(null,Typeface.BOLD);
					img4Text.setPaintFlags(img4Text.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);
				}
			}
			else
			{ 
				// pour les messages de non calcul de l'IMG, cas de figure suivants : sexe non renseigne, IMC non calcule, date de naissance non renseignee
				errorMessage = ""; 
				// Messages are appended in the order sex, missing BMI, birth date; a skipped BMI
				// alone is enough to add the BMI message.
				if(sex==0){ errorMessage += ErrorMsgSex;}
				if(calculIMC==false){ 
					errorMessage += ErrorMsgIMC;
				}
				if(birthDate==1402833600){errorMessage += ErrorMsgBirthDate;}
				imgError.setVisibility(View.VISIBLE);
				imgError.setText(errorMessage);
			    imgTable.setVisibility(View.GONE);
			    imgTableTitle.setVisibility(View.GONE);
			    img = 0.0;	
			}
			
			// String.format uses the default locale, so the decimal separator follows the device
			// language, for example 22,8 in French.
			imcValue.setText(getResources().getString(R.string.IMC) + " = " + String.format("%.1f", bmi));
		    imgValue.setText(getResources().getString(R.string.IMG) + " = " + String.format("%.1f", img) + " %");
	    }
	}
	
	/**
	 * Marks one of the seven BMI rows with colour, bold and underline, and the last branch catches
	 * 40 and above; BMI 22.8 marks row 3. Styles are only added here and are never cleared.
	 */
	private void highlightImcCategory(double bmi) {
		// Categories IMC : < 16.5, < 18.5, < 25, < 30, < 35, < 40, >= 40
		if(bmi < 16.5){ 
			// OR-ing in the underline flag keeps paint flags already set on the view.
			imc1Value.setTextColor( getResources().getColor(R.color.couleur_principale));
			imc1Value.setTypeface(null,Typeface.BOLD);
			imc1Value.setPaintFlags(imc1Value.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);
			
			imc1Text.setTextColor( getResources().getColor(R.color.couleur_principale));
			imc1Text.setTypeface(null,Typeface.BOLD);
			imc1Text.setPaintFlags(imc1Text.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);
		}
		else if(bmi < 18.5){ 
			imc2Value.setTextColor( getResources().getColor(R.color.couleur_principale));
			imc2Value.setTypeface(null,Typeface.BOLD);
			imc2Value.setPaintFlags(imc2Value.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);
			
			imc2Text.setTextColor( getResources().getColor(R.color.couleur_principale));
			imc2Text.setTypeface(null,Typeface.BOLD);
			imc2Text.setPaintFlags(imc2Text.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);
		}
		else if(bmi < 25.0){ 
			imc3Value.setTextColor( getResources().getColor(R.color.couleur_principale));
			imc3Value.setTypeface(null,Typeface.BOLD);
			imc3Value.setPaintFlags(imc3Value.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);
			
			imc3Text.setTextColor( getResources().getColor(R.color.couleur_principale));
			imc3Text.setTypeface(null,Typeface.BOLD);
			imc3Text.setPaintFlags(imc3Text.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);
		}
		else if(bmi < 30.0){ 
			imc4Value.setTextColor( getResources().getColor(R.color.couleur_principale));
			imc4Value.setTypeface(null,Typeface.BOLD);
			imc4Value.setPaintFlags(imc4Value.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);
			
			imc4Text.setTextColor( getResources().getColor(R.color.couleur_principale));
			imc4Text.setTypeface(null,Typeface.BOLD);
			imc4Text.setPaintFlags(imc4Text.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);
		}
		else if( bmi < 35.0){ 
			imc5Value.setTextColor( getResources().getColor(R.color.couleur_principale));
			imc5Value.setTypeface(null,Typeface.BOLD);
			imc5Value.setPaintFlags(imc5Value.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);
			
			imc5Text.setTextColor( getResources().getColor(R.color.couleur_principale));
			imc5Text.setTypeface(null,Typeface.BOLD);
			imc5Text.setPaintFlags(imc5Text.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);
		}
		else if( bmi < 40.0){ 
			imc6Value.setTextColor( getResources().getColor(R.color.couleur_principale));
			imc6Value.setTypeface(null,Typeface.BOLD);
			imc6Value.setPaintFlags(imc6Value.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);
			
			imc6Text.setTextColor( getResources().getColor(R.color.couleur_principale));
			imc6Text.setTypeface(null,Typeface.BOLD);
			imc6Text.setPaintFlags(imc6Text.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);
		}
		else if(bmi >= 40.0){ 
			imc7Value.setTextColor( getResources().getColor(R.color.couleur_principale));
			imc7Value.setTypeface(null,Typeface.BOLD);
			imc7Value.setPaintFlags(imc7Value.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);
			
			imc7Text.setTextColor( getResources().getColor(R.color.couleur_principale));
			imc7Text.setTypeface(null,Typeface.BOLD);
			imc7Text.setPaintFlags(imc7Text.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);
		}
	}
	
	/**
	 * Returns the three fat-percentage cut-offs for sex 1 or 2 and the half-open age bands 20–39,
	 * 40–59 and 60–79, as strings the caller parses. For any other sex or age, such as 18, 19 or
	 * 80, "0" is returned three times.
	 */
	private String[] getImgThresholds(int sex, int age) {
		// Seuils de lecture de l'IMG selon le sexe et la classe d'age ; la table n'est affichee que si une classe correspond
		
		String[] thresholds = {"0", "0", "0"};
		
		// The table is hidden first so that only a matching band below makes it visible again.
		imgTable.setVisibility(View.GONE);
		imgTableTitle.setVisibility(View.GONE);
		// hommes
		if (sex == 1){
			if (age >= 20 && age < 40){
				thresholds[0] = "21";
				thresholds[1] = "33";
				thresholds[2] = "39";
				imgTable.setVisibility(View.VISIBLE);
			    imgTableTitle.setVisibility(View.VISIBLE);
			} else if(age >= 40 && age < 60){
				thresholds[0] = "23";
				thresholds[1] = "35";
				thresholds[2] = "40";
				imgTable.setVisibility(View.VISIBLE);
			    imgTableTitle.setVisibility(View.VISIBLE);
			}
			else if(age >= 60 && age < 80){
				thresholds[0] = "24";
				thresholds[1] = "36";
				thresholds[2] = "42";
				imgTable.setVisibility(View.VISIBLE);
			    imgTableTitle.setVisibility(View.VISIBLE);
			}
		}
		// femmes
		else if (sex == 2){
			// sexe = 1 pour homme et 2 pour femme lorsqu'il est defini. 
			if (age >= 20 && age < 40){
				thresholds[0] = "8";
				thresholds[1] = "19";
				thresholds[2] = "25";
				imgTable.setVisibility(View.VISIBLE);
			    imgTableTitle.setVisibility(View.VISIBLE);
			} else if(age >= 40 && age < 60){
				thresholds[0] = "11";
				thresholds[1] = "22";
				thresholds[2] = "27";
				imgTable.setVisibility(View.VISIBLE);
			    imgTableTitle.setVisibility(View.VISIBLE);
			}
			else if(age >= 60 && age < 80){
				thresholds[0] = "13";
				thresholds[1] = "25";
				thresholds[2] = "30";
				imgTable.setVisibility(View.VISIBLE);
			    imgTableTitle.setVisibility(View.VISIBLE);
			}
		} 
		
		return thresholds;
	}
	
	@Override
	public void onDestroy() {
		// The null check covers a fragment destroyed before onActivityCreated opened the database.
		super.onDestroy();
		
		if(weightDatabase != null){
			weightDatabase.close();
		}
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// This is only reached because setHasOptionsMenu was set in onCreateView; it relies on the
		// host menu defining menu_home.
		MenuItem itemHome = menu.findItem(R.id.menu_home);
		itemHome.setEnabled(false);
		// mutate gives this item its own drawable state, so dimming it to alpha 130 of 255 does
		// not spread to other users of the same icon.
		itemHome.getIcon().mutate().setAlpha(130);
		super.onPrepareOptionsMenu(menu);
	}
}
