/*
 * Shows the programme schedule of one channel, picked by the "SelectedCanale" intent extra, under
 * a horizontal carousel of channel logos and a row of weekday buttons. The activity's intent holds
 * the screen state: updateCarousel writes the new channel into it and updateGiornoProgrammi writes
 * the day, and later reads of those extras see the latest choice. Each list rebuild opens a new
 * database helper and swaps in a ProgrammaAdapter over a new cursor, closing the one shown before.
 * It then posts a delayed scroll to the row chosen by ListaProgrammiUtility. Tapping a programme
 * loads its detail into currentProgrammaSelected before showDialog, and onPrepareDialog fills the
 * dialog from that cursor.
 */
package com.garnonia.tivu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.garnonia.tivu.database.DatabaseTivuHelper;
import com.garnonia.tivu.listadapters.ProgrammaAdapter;

import con.garnonia.tivu.utility.CalendarUtility;
import con.garnonia.tivu.utility.ImageUtility;
import con.garnonia.tivu.utility.ListaProgrammiUtility;
import con.garnonia.tivu.utility.SchedaProgrammaUtility;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ListaProgrammiActivity extends ListActivity
{

	/**
	 * Detail row of the programme last tapped, set by showSchedaProgramma and addCalendario and
	 * read by onPrepareDialog; it has to sit on its first row before showDialog runs.
	 */
	Cursor currentProgrammaSelected = null;
	/**
	 * Logo that is currently highlighted. generateCarousel sets it only when a logo's code equals
	 * the selected channel, so it stays null when the carousel lacks that channel; updateCarousel
	 * dims the previous choice only when there is one.
	 */
	ImageView selectedImageView = null;
	
	/**
	 * Reports an app view whose screen name ends with the channel code from the intent, so each
	 * channel is counted under its own name.
	 */
	@Override
	public void onStart() {
	  super.onStart();
	  Tracker easyTracker = EasyTracker.getInstance(this);
	  easyTracker.set("&cd","an Lista Programmi " + this.getIntent().getStringExtra("SelectedCanale"));
	  easyTracker.send(MapBuilder.createAppView().build());
	}

	@Override
	public void onStop() {
	  super.onStop();
	  EasyTracker.getInstance(this).activityStop(this);
	}
	
	/**
	 * The layout must be set before updateListaProgrammi and generateCarousel, since both look up
	 * views in it; the platform requires FEATURE_NO_TITLE to be requested before setContentView.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.lista_programmi);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	
		updateListaProgrammi();
		generateCarousel(this.getIntent().getStringExtra("SelectedCanale"));
	}

    /**
     * Rebuilds the list for the channel and day held in the intent. A missing day extra becomes
     * -1, the same value updateCarousel passes, and is handed to getProgrammiCanale as is; a day
     * extra that is not a number makes parseInt throw NumberFormatException.
     */
    public void updateListaProgrammi()
    {
		DatabaseTivuHelper dbhelper = new DatabaseTivuHelper(this.getApplicationContext(),"tivu",null,1);
		Cursor result;

		String canaleSelezionato = this.getIntent().getStringExtra("SelectedCanale");
		String giorno = this.getIntent().getStringExtra("GiornoSelezionato");
		int giornoSelezionato = Integer.parseInt((giorno!=null?giorno:"-1"));
		
		result = dbhelper.getProgrammiCanale(canaleSelezionato,giornoSelezionato);

		int positionOffsetItem=0;
		// Only a non-empty cursor yields an offset and a channel name; with no rows the title is
		// left unchanged and the list scrolls to position 0. moveToFirst puts the cursor on row 0
		// to read tpa_emittente, whatever position getCurrentOraInOndaRow left it at.
		if (result.getCount()>0){
			positionOffsetItem = ListaProgrammiUtility.getCurrentOraInOndaRow(result);
			result.moveToFirst();
			setTitle("Programmi di " + result.getString(result.getColumnIndex("tpa_emittente")));
		}
		
        ListAdapter listaStringa = new ProgrammaAdapter(this,result);
        final ListView listaProgrammi = (ListView) findViewById(android.R.id.list);
        listaProgrammi.setItemsCanFocus(false);
        // The cursor of the list shown until now is done with.
        if (listaProgrammi.getAdapter()!=null)
        	((CursorAdapter) listaProgrammi.getAdapter()).getCursor().close();
        if (listaStringa!=null)
        	listaProgrammi.setAdapter(listaStringa);		
        
        dbhelper.close();
        
        // Copied into a final local so the anonymous Runnable can capture it; posting the scroll
        // 1000 ms later lets it run after the list has taken its new adapter.
        final int positionOffset = positionOffsetItem;
        Log.d(getClass().getName(), "OFFSET " + positionOffset + " su " + result.getCount());
        listaProgrammi.postDelayed(new Runnable() {
            @Override
            public void run() {
                listaProgrammi.smoothScrollToPosition(positionOffset);
            }
        }, 1000);
    }

    /**
     * Handles a tap on a carousel logo. Storing the code in the intent makes onStart and a later
     * weekday tap, through updateListaProgrammi, use the new channel. The list is reloaded with
     * day -1 regardless of the GiornoSelezionato extra, and the weekday buttons are reset so that
     * only today's is orange.
     */
    public void updateCarousel(String codice, ImageView v)
    {
		this.getIntent().putExtra("SelectedCanale",codice);

		resettaSelezioneGiorno();
		selezionaOggi();

		DatabaseTivuHelper dbhelper = new DatabaseTivuHelper(this.getApplicationContext(),"tivu",null,1);
		Cursor result;
		result = dbhelper.getProgrammiCanale(codice,-1);
		
		int positionOffsetItem=0;
		if (result.getCount()>0){
			positionOffsetItem = ListaProgrammiUtility.getCurrentOraInOndaRow(result);
			result.moveToFirst();
			setTitle("Programmi di " + result.getString(result.getColumnIndex("tpa_emittente")));
		}
		
        ListAdapter listaStringa = new ProgrammaAdapter(this,result);
        final ListView listaProgrammi = (ListView) findViewById(android.R.id.list);
        listaProgrammi.setItemsCanFocus(false);
        // The cursor of the list shown until now is done with.
        if (listaProgrammi.getAdapter()!=null)
        	((CursorAdapter) listaProgrammi.getAdapter()).getCursor().close();
        if (listaStringa!=null)
        	listaProgrammi.setAdapter(listaStringa);		
        
		// Moves the highlight: the old logo drops to alpha 80 on gray, the tapped one goes to full
		// alpha 255 on white and becomes selectedImageView, so the next tap can dim it.
		if (selectedImageView != null) {
			selectedImageView.setAlpha(80);
			selectedImageView.setBackgroundResource(R.drawable.tivu_gray_rounded_bg);
		}
        v.setAlpha(255);
        v.setBackgroundResource(R.drawable.tivu_white_rounded_bg);
        selectedImageView = v;
        
        dbhelper.close();
        
        // Same deferred scroll as in updateListaProgrammi, here with a 600 ms delay.
        final int positionOffset = positionOffsetItem;
        Log.d(getClass().getName(), "OFFSET " + positionOffset + " su " + result.getCount());
        listaProgrammi.postDelayed(new Runnable() {
            @Override
            public void run() {
                listaProgrammi.smoothScrollToPosition(positionOffset);
            }
        }, 600);
    }
    
    /**
     * Adds one ImageView per channel row to carouselList. Rows come from the favourites query when
     * the ParentView extra equals "preferiti" in any letter case, otherwise from all channels.
     * Each logo's listener captures that row's code for updateCarousel. Nothing removes existing
     * children, so a second call would add every logo again.
     */
    public void generateCarousel(String selectedCanale){
    	DatabaseTivuHelper dbhelper = new DatabaseTivuHelper(this.getApplicationContext(),"tivu",null,1);
		Cursor result;
		
		String parentView = this.getIntent().getStringExtra("ParentView");
		if (parentView!=null && parentView.equalsIgnoreCase("preferiti"))
			result = dbhelper.getCanaliPreferitiLogo();
		else
			result = dbhelper.getCanaliLogo();
    	
		LinearLayout carouselCanali = (LinearLayout) findViewById(R.id.carouselList);
		final HorizontalScrollView hsw = (HorizontalScrollView) findViewById(R.id.carousel);

		int selectedElementIndex=0;
		
		// Marks today's weekday button orange when the carousel is first built.
		selezionaOggi();
		
		int elementIndex = 0;
		float imageWidthDP = 61;
		float imageHeightDP = 38;
		float paddingDp = 5;
		float density = getResources().getDisplayMetrics().density; 
		// Converts dp to pixels, rounding to the nearest pixel; at density 2.0, 61 dp gives
		// (int)122.5 = 122 px, 38 dp gives 76 px and 5 dp gives 10 px.
		final int width = (int)(imageWidthDP * density + 0.5f);
		final int height = (int)(imageHeightDP * density + 0.5f);
		final int padding = (int)(paddingDp * density + 0.5f);
		// The cursor starts before its first row, so moveToNext visits every row once; an empty
		// result adds no logos and leaves the offset at 0.
		while(result.moveToNext()){
			String nomeImmagine = result.getString(result.getColumnIndex("tca_logo"));
			final String codiceCanale = result.getString(result.getColumnIndex("tca_codice"));
			
			
			final ImageView current = new ImageView(getApplicationContext());
			
			current.setPadding(padding,padding,padding,padding);
			Bitmap bitmap = ImageUtility.readBitmap(getApplicationContext(),nomeImmagine);
			current.setBackgroundResource(R.drawable.tivu_gray_rounded_bg);
			ViewGroup.LayoutParams parametri = new ViewGroup.LayoutParams(width,height);
			current.setLayoutParams(parametri);
			current.setAlpha(80);
			
			// A null selectedCanale, or a channel the carousel lacks, never matches, so no logo is
			// highlighted and selectedImageView keeps its previous value (null when first built).
			if (codiceCanale.equals(selectedCanale)){
				current.setBackgroundResource(R.drawable.tivu_white_rounded_bg);
				selectedImageView = current;
				current.setAlpha(255);
				selectedElementIndex=elementIndex;
			}

			current.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					updateCarousel(codiceCanale,(ImageView)v);
					
				}
			});
			current.setImageBitmap(bitmap);
			carouselCanali.addView(current);
			
			// Setto il margine a sinistra di ciascun elemento pari a 5 px
			LinearLayout.LayoutParams currentLP = new LinearLayout.LayoutParams(current.getLayoutParams());
			currentLP.setMargins(5, 0,	0,	0);
			current.setLayoutParams(currentLP);
			elementIndex++;
		}
		
		Log.d(getClass().toString(),"LOGORECT = " + hsw.getScrollX() + " - " + hsw.getMeasuredWidth() + " - " + hsw.getHeight());

		// Scroll distance is the logo width times the selected index; at density 2.0 the third
		// logo (index 2) gives 244 px. The 500 ms delay lets the scroll view lay out its new
		// children first.
		final int offset = width*selectedElementIndex;
		hsw.postDelayed(new Runnable() {
            @Override
            public void run() {
                hsw.smoothScrollBy(offset, 0);
            }
        }, 500);
		
		result.close();
		dbhelper.close();
    }

    /**
     * The dialog id is itself a layout resource, so showDialog(R.layout.scheda_programma) builds a
     * dialog with that layout. The platform keeps it per id, so creation runs once and
     * onPrepareDialog refreshes the content on every show.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog scheda = new Dialog(this);
        scheda.setContentView(id);
        return scheda;    
    }
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) 
    {
        super.onPrepareDialog(id, dialog);

        SchedaProgrammaUtility.prepareSchedaProgrammaDialog(dialog, currentProgrammaSelected,this.getApplicationContext());
    }  
    
	/**
	 * Handles a weekday button: its String tag becomes the GiornoSelezionato extra that
	 * updateListaProgrammi parses. All buttons are reset first so only the tapped one stays
	 * orange.
	 */
	public void updateGiornoProgrammi(View v){
		String idGiorno = (String)v.getTag();
		
		resettaSelezioneGiorno();
		
		v.setBackgroundResource(R.drawable.tivu_orange_rounded_bg);
		this.getIntent().putExtra("GiornoSelezionato",idGiorno);

		this.updateListaProgrammi();
	}	
	
    /**
     * The tapped view's tag must be an Integer programme id; the cursor is moved to its first row
     * before showDialog leads to onPrepareDialog.
     */
    public void showSchedaProgramma(View v)
    {
    	DatabaseTivuHelper dbhelper = new DatabaseTivuHelper(this.getApplicationContext(),"tivu",null,1);
    	
    	Integer idProgramma = (Integer)v.getTag();

    	currentProgrammaSelected = dbhelper.getDettaglioProgramma(idProgramma);
		currentProgrammaSelected.moveToFirst();
		
        showDialog(R.layout.scheda_programma);  
        dbhelper.close();
    }   
    
    /**
     * DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday and is compared as a string with each
     * button's tag; on a Wednesday oggi is "4", so the button tagged "4" turns orange. It only
     * sets orange and never resets, and a button without a String tag makes the comparison throw.
     */
    public void selezionaOggi(){
	    Date now = new Date();
		Calendar calendarDate = new GregorianCalendar();
		calendarDate.setTime(now);
		String oggi = String.valueOf(calendarDate.get(Calendar.DAY_OF_WEEK));	    	
    	
		Button btnLunedi =(Button)this.findViewById(R.id.lunedi);
    	Button btnMartedi =(Button)this.findViewById(R.id.martedi);
    	Button btnMercoledi =(Button)this.findViewById(R.id.mercoledi);
    	Button btnGiovedi =(Button)this.findViewById(R.id.giovedi);
    	Button btnVenerdi =(Button)this.findViewById(R.id.venerdi);
    	Button btnSabato =(Button)this.findViewById(R.id.sabato);
    	Button btnDomenica =(Button)this.findViewById(R.id.domenica);
    	
    	if (((String)btnLunedi.getTag()).equalsIgnoreCase(oggi))
    		btnLunedi.setBackgroundResource(R.drawable.tivu_orange_rounded_bg);
    	if (((String)btnMartedi.getTag()).equalsIgnoreCase(oggi))
    		btnMartedi.setBackgroundResource(R.drawable.tivu_orange_rounded_bg);
    	if (((String)btnMercoledi.getTag()).equalsIgnoreCase(oggi))
    		btnMercoledi.setBackgroundResource(R.drawable.tivu_orange_rounded_bg);
    	if (((String)btnGiovedi.getTag()).equalsIgnoreCase(oggi))
    		btnGiovedi.setBackgroundResource(R.drawable.tivu_orange_rounded_bg);
    	if (((String)btnVenerdi.getTag()).equalsIgnoreCase(oggi))
    		btnVenerdi.setBackgroundResource(R.drawable.tivu_orange_rounded_bg);
    	if (((String)btnSabato.getTag()).equalsIgnoreCase(oggi))
    		btnSabato.setBackgroundResource(R.drawable.tivu_orange_rounded_bg);
    	if (((String)btnDomenica.getTag()).equalsIgnoreCase(oggi))
    		btnDomenica.setBackgroundResource(R.drawable.tivu_orange_rounded_bg);
    }  
    
    /**
     * Puts all seven weekday buttons back to blue, so that a following selezionaOggi or a tapped
     * button leaves a single one orange.
     */
    public void resettaSelezioneGiorno(){
		Button btnLunedi =(Button)this.findViewById(R.id.lunedi);
    	Button btnMartedi =(Button)this.findViewById(R.id.martedi);
    	Button btnMercoledi =(Button)this.findViewById(R.id.mercoledi);
    	Button btnGiovedi =(Button)this.findViewById(R.id.giovedi);
    	Button btnVenerdi =(Button)this.findViewById(R.id.venerdi);
    	Button btnSabato =(Button)this.findViewById(R.id.sabato);
    	Button btnDomenica =(Button)this.findViewById(R.id.domenica);
    	
    	btnLunedi.setBackgroundResource(R.drawable.tivu_blu_rounded_bg);
    	btnMartedi.setBackgroundResource(R.drawable.tivu_blu_rounded_bg);
    	btnMercoledi.setBackgroundResource(R.drawable.tivu_blu_rounded_bg);
    	btnGiovedi.setBackgroundResource(R.drawable.tivu_blu_rounded_bg);
    	btnVenerdi.setBackgroundResource(R.drawable.tivu_blu_rounded_bg);
    	btnSabato.setBackgroundResource(R.drawable.tivu_blu_rounded_bg);
    	btnDomenica.setBackgroundResource(R.drawable.tivu_blu_rounded_bg);  	
    }
    
    /**
     * The programme id sits on the tag of the view two levels above the tapped button. The message
     * starts as success and switches to the error text only when CalendarUtility.addCalendario
     * returns false. The detail cursor is closed right after, which leaves the field closed until
     * showSchedaProgramma loads it again.
     */
    public void addCalendario(View v)
    {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.aggiunta_evento_success);
		
    	DatabaseTivuHelper dbhelper = new DatabaseTivuHelper(this.getApplicationContext(),"tivu",null,1);
    	Integer idProgramma = (Integer)((View)v.getParent().getParent()).getTag();

    	currentProgrammaSelected = dbhelper.getDettaglioProgramma(idProgramma);
		currentProgrammaSelected.moveToFirst();
		
		Log.d(getClass().getName(), "Id Programma Selezionato PER AGGIUNTA AGENDA: " + idProgramma);
		boolean eventoaggiunto = CalendarUtility.addCalendario(currentProgrammaSelected,this.getApplicationContext());
		currentProgrammaSelected.close();
		if (!eventoaggiunto)
			builder.setMessage(R.string.aggiunta_evento_error);
		
		dbhelper.close();
		
	    // The listener does nothing; pressing the button just dismisses the alert.
	    builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
	    	   		  public void onClick(DialogInterface dialog, int id) {
	    	   		  }
	    	   		  });
	    	   		AlertDialog alert = builder.create();
	    	   		alert.show();
        
    }  
    
    /**
     * Opens CreditsActivity; with a negative request code no result is delivered back.
     */
    public void showCredits(View v){
 	   Intent creditsIntent = new Intent(this,CreditsActivity.class);
 	   this.startActivityForResult(creditsIntent,-1);
    }
    
    
}
