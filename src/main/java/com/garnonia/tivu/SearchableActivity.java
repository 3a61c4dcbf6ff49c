/*
 * Runs a programme search when the screen is launched with a search intent and lists the matches,
 * then lets the user open a programme's detail card or add the programme to the calendar. onCreate
 * takes the query from the intent and passes it to executeSearch, which binds the resulting
 * database cursor to a CanaleAdapter. The currentProgrammaSelected field links the click handlers
 * to the dialog callbacks: canaleClicked loads a programme's details into it before calling
 * showDialog, and onPrepareDialog fills the card from it. addCalendario reuses the same field for
 * the calendar entry and closes that cursor afterwards.
 */
package com.garnonia.tivu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.analytics.tracking.android.EasyTracker;
import com.garnonia.tivu.database.DatabaseTivuHelper;
import com.garnonia.tivu.listadapters.CanaleAdapter;

import con.garnonia.tivu.utility.CalendarUtility;
import con.garnonia.tivu.utility.SchedaProgrammaUtility;

public class SearchableActivity extends ListActivity implements AdapterView.OnItemClickListener {

	/**
	 * Detail cursor of the last programme picked. canaleClicked or addCalendario sets it and
	 * onPrepareDialog reads it, so it must be loaded before the dialog is shown.
	 */
	Cursor currentProgrammaSelected = null;
	
	@Override
	public void onStart() {
	  super.onStart();
	  EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
	  super.onStop();
	  EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ricerca);
        //Disabilito l'orientamento
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //Eseguo la ricerca richiesta
        
		Intent intent = getIntent();
		// With any other launch action the list stays empty, because nothing else in onCreate
		// fills it.
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			  String query = intent.getStringExtra(SearchManager.QUERY);
			  executeSearch(query);
		}
		
	};
	
	
	public void executeSearch(String query) {
		
		DatabaseTivuHelper dbhelper = new DatabaseTivuHelper( getApplicationContext(), "tivu", null, 1 );
		
		Cursor result = dbhelper.getResultSearch(query, null);
		
		// Each search builds a new adapter over a fresh cursor, replacing whatever the list showed
		// before.
		ListAdapter listaStringa = new CanaleAdapter(this, result);
		
		//Mostro lista programmi
		 
		ListView lv = (ListView) findViewById(android.R.id.list);
		lv.setItemsCanFocus(false);
		if ( listaStringa != null) {
			lv.setAdapter(listaStringa);
		}
		
		dbhelper.close();
		
		
	}


	public void togglePreferito(View v) {
		
		// On this screen the row's star button adds the programme to the calendar instead of
		// marking a favourite.
		addCalendario(v);
		
	}
    
    public void showListaProgrammiXCategoria() {
		
		DatabaseTivuHelper dbhelper = new DatabaseTivuHelper( getApplicationContext(), "tivu", null, 1 );
		
		//Ricavo la lista di programmi
		
		Cursor result = dbhelper.getProgrammiCategoria(getIntent().getStringExtra("SelectedCategoria"), "", -1);
		
		ListAdapter listaStringa = new CanaleAdapter(this, result);
		
		//Mostro lista programmi
		 
		ListView lv = (ListView) findViewById(android.R.id.list);
		lv.setItemsCanFocus(false);
		if ( listaStringa != null) {
			lv.setAdapter(listaStringa);
		}
		dbhelper.close();
		
	}
    
    
    @Override
    protected Dialog onCreateDialog(int id) {
        // The id passed in is a layout resource and becomes the dialog's content directly, which
        // is why showDialog is called with R.layout.scheda_programma.
        Dialog scheda = new Dialog(this);
        scheda.setContentView(id);
    	 
        return scheda;
    };
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Android calls this on every showDialog, while onCreateDialog runs only once per id, so
        // content that changes with each programme has to be filled in here.
        super.onPrepareDialog(id, dialog);
        
        SchedaProgrammaUtility.prepareSchedaProgrammaDialog(dialog, currentProgrammaSelected, getApplicationContext());
        
        
	};

    
	public void canaleClicked(View v) {
		
		DatabaseTivuHelper dbhelper = new DatabaseTivuHelper( getApplicationContext(), "tivu", null, 1 );
		
		ListView lv = (ListView) findViewById(android.R.id.list);
			
		// getPositionForView maps the tapped child back to its row, and the adapter's item for
		// that row is a cursor positioned on it, so tpa_id read here is the programme id of the
		// tapped row.
		SQLiteCursor currentRowDB = (SQLiteCursor)lv.getAdapter().getItem(lv.getPositionForView(v));
		
		Integer idProgramma = currentRowDB.getInt(currentRowDB.getColumnIndex("tpa_id"));
	
		currentProgrammaSelected = dbhelper.getDettaglioProgramma(idProgramma);
		
		// The cursor has to be on its first row before onPrepareDialog reads columns from it.
		currentProgrammaSelected.moveToFirst(); 
	 	
 		showDialog(R.layout.scheda_programma);
        
 		dbhelper.close();
	}

	

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		
	}
	
	
	public void addCalendario(View v) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The success text is set first and replaced only when the calendar insert reports
		// failure.
		builder.setMessage(R.string.aggiunta_evento_success);
		
		boolean eventoaggiunto = false;
		
		DatabaseTivuHelper dbhelper = new DatabaseTivuHelper( getApplicationContext(), "tivu", null, 1 );
		
		// The button's grandparent row carries the programme id as an Integer tag.
		Integer idProgramma = (Integer)((View)v.getParent().getParent()).getTag();
	
		currentProgrammaSelected = dbhelper.getDettaglioProgramma(idProgramma);
		
		currentProgrammaSelected.moveToFirst(); 
	 	
		Log.d(this.getClass().getName(), "Id Programma Selezionato PER AGGIUNTA AGENDA: " + idProgramma);
			
		eventoaggiunto = CalendarUtility.addCalendario(currentProgrammaSelected, getApplicationContext());
		// The cursor is closed once the event is written, so the field holds a closed cursor until
		// canaleClicked loads a new one.
		currentProgrammaSelected.close();
		
		if (!eventoaggiunto)
			builder.setMessage(R.string.aggiunta_evento_error);
		
		dbhelper.close();
		
		// The OK button only dismisses the alert.
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
		     
			}
		});

		AlertDialog alert = builder.create();
		
		alert.show();
		
		
	}	
}
