/*
 * Lists every stored weight entry in a ListView bound to a database cursor, or shows a centred
 * empty-list message when the database returns no cursor. Each row gets a delete button, which
 * removes the entry by id and requeries the cursor, and an edit button, which reopens the tabs
 * activity with the row's date, weight and note as extras. A ViewBinder replaces the default text
 * of the date view with the row's formatted date, weight and unit. The database opened in
 * onActivityCreated is closed in onDestroy.
 */
package com.torlano.simpleweighttracker;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;

public class WeightJournalFragment extends Fragment  {

	private WeightDatabase database;
	Cursor cursor;
	View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		return inflater.inflate(R.layout.poidsjournalfragment, container, false);


	};
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		rootView = getView();
		super.onActivityCreated(savedInstanceState);
		if((getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE ) != 0) {
			getActivity().finish();
		}
		// chargement du message si la liste est vide
		final TextView EmptyListMessage = (TextView) rootView.findViewById(R.id.listepoidsvide_journal);
		// Hidden up front and made visible only when getAllWeights returns null.
		EmptyListMessage.setVisibility(View.GONE);
		database = new WeightDatabase(getActivity());
		database.open();
		final SimpleDateFormat dateFormat = database.getDateFormat(getActivity());
		cursor = database.getAllWeights();
		if (cursor == null) {
			// On affiche le message qui dit que la liste est vide
			EmptyListMessage.setVisibility(View.VISIBLE);
			EmptyListMessage.setText(this.getResources().getString(R.string.cettelisteestvide_journal));
			EmptyListMessage.setGravity(Gravity.CENTER_HORIZONTAL);
		}

		else {
			EmptyListMessage.setVisibility(View.GONE);
			// The activity then deactivates, requeries and closes the cursor along with its own
			// lifecycle.
			getActivity().startManagingCursor(cursor);       
			// "ladate" is mapped twice; the ViewBinder below takes over the poidsdate view, so
			// only poidsdate_integer receives the raw column text.
			String[] from = new String[] { "ladate", "ladate","ladate_note"};
			int[] to = new int[] { R.id.poidsdate_integer,R.id.poidsdate, R.id.poidsnote};
			SimpleCursorAdapter dataAdapter = new SimpleCursorAdapter(getActivity(), R.layout.poidsjournalfragmentrow, cursor, from, to){ 
				@Override 
				public void bindView(View row, Context context, final Cursor cursor) { 
					super.bindView(row, context, cursor);
					// The id is read while the cursor sits on this row and is captured by the
					// listener, so a later click deletes this row even after the shared cursor has
					// moved.
					final String id = cursor.getString(cursor.getColumnIndex("_id"));
					ImageButton btndelete = (ImageButton) row.findViewById(R.id.btnSuppr);
					// implémentation du listener
					btndelete.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							database.deleteWeightById(Integer.parseInt(id));
							// requery reloads the cursor, and the adapter redraws the list without
							// the deleted row.
							cursor.requery();		
						}
					});
					ImageButton btnmodify = (ImageButton) row.findViewById(R.id.btnModif);
					// The position goes in the tag because the cursor passed to bindView is shared
					// and moves as other rows are bound; the click handler moves it back to this
					// row before reading values.
					btnmodify.setTag(cursor.getPosition());
					btnmodify.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// récupération de la position du bouton appuyé
							int position = Integer.parseInt((v.getTag().toString()));
							// pointage du curseur sur la position retournée par le bouton appuyé
							cursor.moveToPosition(position);
							// ouverture de la vue des insertions dans le cas d'une modification
							Intent intent = new Intent(getActivity(),SimpleWeightTrackerTabs.class);
							Bundle b = new Bundle();
							// These keys match those WeightEntryFragment.setupForm reads from its
							// arguments, where a positive "inDate" selects edit mode.
							b.putInt("inDate", cursor.getInt(cursor.getColumnIndexOrThrow("ladate")));
							b.putDouble("inPoids", cursor.getDouble(cursor.getColumnIndexOrThrow("ladate_poids_valeur")));
							b.putString("inNote", cursor.getString(cursor.getColumnIndexOrThrow("ladate_note")));
							intent.putExtras(b);
							// Démarrage de l'activité
							startActivity(intent);
						}
					});
					super.bindView(row, context, cursor);
				} 
			}; 
			dataAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder(){
				@Override
				public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
					// Returning true tells the adapter this view is fully bound; returning false
					// for every other view leaves the default text binding in place.
					if(view.getId() == R.id.poidsdate){
						int index = cursor.getColumnIndex("ladate"); 
						int timestamp = cursor.getInt(index);
						String strpoids = cursor.getString(cursor.getColumnIndex("ladate_poids_valeur"));
						double poidsdouble = Double.parseDouble(strpoids);
						String poids = String.valueOf(poidsdouble);
						// A whole weight such as 80.0 shows as "80", while 80.5 keeps its decimal.
						if (Math.floor(poidsdouble) == poidsdouble){
							// on affiche l'entier si le nombre est sans décimale
							poids = String.valueOf((int)poidsdouble);
						}
						String lamesure = "";
						// The symbol comes from the row's own stored unit, with 0 meaning pounds,
						// so each entry shows the unit it was saved with even after the unit
						// setting changes.
						if (cursor.getInt(cursor.getColumnIndex("ladate_unite_mesure")) == 0)
							lamesure = WeightJournalFragment.this.getResources().getString(R.string.lbs_symbole);
						else
							lamesure = WeightJournalFragment.this.getResources().getString(R.string.kg_symbole);
						String datetext =  database.formatTimestamp(timestamp, dateFormat, 1);
						// Html.fromHtml renders the date underlined and bold; the four
						// non-breaking spaces before the weight are not collapsed the way plain
						// spaces would be.
						String htmlText = "<u><b>" + datetext + "</b></u>&nbsp;&nbsp;&nbsp;&nbsp;"
						+ poids + " " + lamesure ;
						TextView textView = (TextView) view;
						textView.setText(Html.fromHtml(htmlText));
						return true;
					} 
					else return false;
				}
			}
					);
			ListView listJournal = (ListView) rootView.findViewById(R.id.poidsjournalListView);
			listJournal.setAdapter(dataAdapter);
		}
	}

	@Override
	public void onDestroy()
	{ 
		super.onDestroy();   
		if(database != null)
			database.close();  
	}
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.menu_home);
		item.setEnabled(false);
		// opacité d'affichage a 50% car désactivé
		item.getIcon().mutate().setAlpha(130);

		super.onPrepareOptionsMenu(menu);

	}
}
