/*
 * Lists this evening's programmes and lets the user switch to tomorrow evening, open a programme's
 * detail card, add a programme to the calendar or open the credits screen. showStasera fills the
 * list on creation with a zero day offset. showDomaniSera switches between offsets of zero and one
 * day, tracks the current one in showingStasera and swaps the button image to match. As on the
 * search screen, currentProgrammaSelected carries a detail cursor from the click handlers to
 * onPrepareDialog, and addCalendario closes that cursor after writing the calendar event.
 */
package com.garnonia.tivu;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.analytics.tracking.android.EasyTracker;
import com.garnonia.tivu.database.DatabaseTivuHelper;
import com.garnonia.tivu.listadapters.CanaleAdapter;

import con.garnonia.tivu.utility.CalendarUtility;
import con.garnonia.tivu.utility.SchedaProgrammaUtility;

public class StaseraActivity extends ListActivity implements AdapterView.OnItemClickListener {

	Cursor currentProgrammaSelected = null;
    /**
     * True while the list shows this evening. It starts true because onCreate calls showStasera
     * with a zero offset, and only showDomaniSera changes it.
     */
    boolean showingStasera = true;
	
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
        setContentView(R.layout.stasera);
        //Disabilito l'orientamento
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //Mostro direttamente stasera
        showStasera();
        
		  
		
	};
	

	public void togglePreferito(View v) {
		
		// On this screen the star button adds the programme to the calendar.
		addCalendario(v);
		
	}
	
	public void showStasera() {
		
		DatabaseTivuHelper dbhelper = new DatabaseTivuHelper( getApplicationContext(), "tivu", null, 1 );
		// The argument is a millisecond offset from today, and 0L selects this evening.
		Cursor result = dbhelper.getStasera(0L);
		
		ListAdapter listaStringa = new CanaleAdapter(this, result);
		
		//Mostro lista programmi
		 
		ListView lv = (ListView) findViewById(android.R.id.list);
		lv.setItemsCanFocus(false);
		if ( listaStringa != null) {
			lv.setAdapter(listaStringa);
		}
		dbhelper.close();
		
	}

	
	public void showDomaniSera(View v) {
		
		DatabaseTivuHelper dbhelper = new DatabaseTivuHelper( getApplicationContext(), "tivu", null, 1 );
		
		
		ImageView curView = (ImageView) v;
		
		// One day in milliseconds is 24 × 60 × 60 × 1000 = 86400000. Starting from tonight, the
		// first tap uses this offset and shows the minus image; the next tap resets the offset to
		// 0L and shows the plus image.
		long dayMillis = 86400000L;
		if (showingStasera) {
			curView.setImageResource(R.drawable.button24minus);
			showingStasera = false;
		} else {
			dayMillis = 0L;
			curView.setImageResource(R.drawable.button24plus);
			showingStasera = true;
		}
		
		Cursor result = dbhelper.getStasera(dayMillis);
		
		ListAdapter listaStringa = new CanaleAdapter(this, result);
		
		//Mostro lista programmi
		 
		ListView lv = (ListView) findViewById(android.R.id.list);
		lv.setItemsCanFocus(false);
		// The cursor of the day shown until now is done with.
		((CursorAdapter) lv.getAdapter()).getCursor().close();
		if ( listaStringa != null) {
			lv.setAdapter(listaStringa);
		}
		dbhelper.close();
		
	    
	}

	@Override
    protected Dialog onCreateDialog(int id) {
        // The id is used as a layout resource for the dialog content, which matches
        // showDialog(R.layout.scheda_programma) below.
        Dialog scheda = new Dialog(this);
        scheda.setContentView(id);
    	 
        return scheda;
    };
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // This runs on every showDialog, so the card is refilled from whichever programme was
        // loaded last.
        super.onPrepareDialog(id, dialog);
        
        SchedaProgrammaUtility.prepareSchedaProgrammaDialog(dialog, currentProgrammaSelected, getApplicationContext());
        
        
	};
	
	public void canaleClicked(View v) {
		
		DatabaseTivuHelper dbhelper = new DatabaseTivuHelper( getApplicationContext(), "tivu", null, 1 );
		
		// Here the clicked view itself carries the programme id as an Integer tag, unlike
		// addCalendario, which reads it two parents up.
		Integer idProgramma = (Integer)v.getTag();
	
		currentProgrammaSelected = dbhelper.getDettaglioProgramma(idProgramma);
		
		// Positions the cursor on its first row before the dialog reads it.
		currentProgrammaSelected.moveToFirst(); 
	 	
 		showDialog(R.layout.scheda_programma);
        
 		dbhelper.close();        
        
	}

	

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		
	}
	
	@SuppressLint("NewApi")
	public void addCalendario(View v) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The success text is set first and replaced only if CalendarUtility reports failure.
		builder.setMessage(R.string.aggiunta_evento_success);
		
		DatabaseTivuHelper dbhelper = new DatabaseTivuHelper( getApplicationContext(), "tivu", null, 1 );
		
		Integer idProgramma = (Integer)((View)v.getParent().getParent()).getTag();
	
		currentProgrammaSelected = dbhelper.getDettaglioProgramma(idProgramma);
		
		currentProgrammaSelected.moveToFirst(); 
	 	
		Log.d(this.getClass().getName(), "Id Programma Selezionato PER AGGIUNTA AGENDA: " + idProgramma);
			
		boolean eventoaggiunto = CalendarUtility.addCalendario(currentProgrammaSelected, getApplicationContext());
		// Closed right after the insert, so the field points at a closed cursor until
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
	
	public void showCredits(View v) {
		
        Intent creditsIntent = new Intent(this, CreditsActivity.class);
    	
        // The negative request code asks for no result, so this is a plain launch of the credits
        // screen.
        startActivityForResult(creditsIntent, -1);  		
		
		
	}
}
