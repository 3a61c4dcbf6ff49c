/*
 * Lists programmes filtered by the category and genre intent extras and the selected day, with the
 * same weekday buttons as the single-channel screen. As there, the intent holds the state:
 * updateGiornoProgrammi writes GiornoSelezionato, and showListaProgrammiXCategoria reads it back
 * to rebuild the list, closing the cursor of the adapter it replaces. Tapping a row loads that
 * programme's detail into currentProgrammaSelected and shows the detail dialog, which
 * onPrepareDialog fills from that cursor. The calendar button and togglePreferito both add the
 * programme to the calendar and report the outcome in an alert.
 */
package com.garnonia.tivu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.analytics.tracking.android.EasyTracker;
import com.garnonia.tivu.database.DatabaseTivuHelper;
import com.garnonia.tivu.listadapters.CanaleAdapter;

import con.garnonia.tivu.utility.CalendarUtility;
import con.garnonia.tivu.utility.SchedaProgrammaUtility;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ListaProgrammiMistiActivity extends ListActivity implements AdapterView.OnItemClickListener
{

    /**
     * Detail row read by onPrepareDialog; canaleClicked positions it on its first row before the
     * dialog is shown, and addCalendario leaves it closed.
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
	
    /**
     * Today's button is highlighted while the first query still uses the GiornoSelezionato extra,
     * which is -1 when absent.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.risultati_categorie);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        selezionaOggi();
        showListaProgrammiXCategoria();
    }
    
	/**
	 * Only forwards to addCalendario, so the view must carry the programme id two parents up.
	 */
	public void togglePreferito(View v){
		addCalendario(v);
	}    
   
    /**
     * A missing day extra becomes -1 and a non-numeric one makes parseInt throw; a null or empty
     * category or genre leaves its part out of the title.
     */
    public void showListaProgrammiXCategoria()
    {
    	DatabaseTivuHelper dbhelper = new DatabaseTivuHelper(this.getApplicationContext(),"tivu",null,1);
		
		String giorno = this.getIntent().getStringExtra("GiornoSelezionato");
		int giornoSelezionato = Integer.parseInt((giorno!=null?giorno:"-1"));
		
		String categoria = this.getIntent().getStringExtra("SelectedCategoria");
		String genere = this.getIntent().getStringExtra("SelectedGenere");
		
		// Without a category the title starts again from the screen's label, the application name.
		if (categoria!=null && !categoria.equalsIgnoreCase(""))
			this.setTitle(getString(R.string.categorie)+": "+categoria);		
		else
			this.setTitle(R.string.app_name);
		// The genre is appended to the title just set.
		if (genere!=null && !genere.equalsIgnoreCase(""))
			this.setTitle(this.getTitle()+" -> "+genere);
		
		// categoria and genere go to the query exactly as read, null included.
		Cursor result = dbhelper.getProgrammiCategoria(categoria,genere,giornoSelezionato);
    	
    	ListAdapter listaStringa = new CanaleAdapter(this,result);
        ListView listaCanali = (ListView) findViewById(android.R.id.list);
        listaCanali.setItemsCanFocus(false);
        // The cursor of the day shown until now is done with.
        if (listaCanali.getAdapter()!=null)
        	((CursorAdapter) listaCanali.getAdapter()).getCursor().close();
        if (listaStringa!=null)
        	listaCanali.setAdapter(listaStringa);		
		
        dbhelper.close();
    }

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
     * getPositionForView maps the tapped view to its row, and a CursorAdapter's getItem returns
     * its cursor moved to that row, which is why it is cast to SQLiteCursor and read directly for
     * tpa_id.
     */
    public void canaleClicked(View canale)
    {
    	DatabaseTivuHelper dbhelper = new DatabaseTivuHelper(this.getApplicationContext(),"tivu",null,1);
		
    	ListView listaCanali = (ListView) findViewById(android.R.id.list);
    	SQLiteCursor currentRowDB = (SQLiteCursor) listaCanali.getAdapter().getItem(listaCanali.getPositionForView(canale));
    	
    	Integer idProgramma = currentRowDB.getInt(currentRowDB.getColumnIndex("tpa_id"));
    	
    	currentProgrammaSelected = dbhelper.getDettaglioProgramma(idProgramma);
		currentProgrammaSelected.moveToFirst();
		
        showDialog(R.layout.scheda_programma);  
        dbhelper.close();
    }

	/**
	 * Left empty, so item clicks delivered through this listener change nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> l, View v, int position, long id) {
	}
	
	/**
	 * Same flow as in the single-channel screen: the id comes from the tag two parents up, the
	 * message turns to the error text only when the calendar insert returns false, and the detail
	 * cursor is closed at once.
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
				
	    builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
	    	   		  public void onClick(DialogInterface dialog, int id) {
	    	   		  }
	    	   		  });
	    	   		AlertDialog alert = builder.create();
	    	   		alert.show();
        
    }  

    /**
     * A negative request code means CreditsActivity returns no result here.
     */
    public void showCredits(View v){
 	   Intent creditsIntent = new Intent(this,CreditsActivity.class);
 	   this.startActivityForResult(creditsIntent,-1);
    }
    
	/**
	 * The tapped button's String tag becomes GiornoSelezionato; resetting all buttons first keeps
	 * a single orange one before the list is rebuilt for that day.
	 */
	public void updateGiornoProgrammi(View v){
		String idGiorno = (String)v.getTag();
		
		resettaSelezioneGiorno();
		
		v.setBackgroundResource(R.drawable.tivu_orange_rounded_bg);
		this.getIntent().putExtra("GiornoSelezionato",idGiorno);

		this.showListaProgrammiXCategoria();
	}	    
    
    /**
     * DAY_OF_WEEK gives 1 for Sunday through 7 for Saturday, so on a Friday only the button tagged
     * "6" turns orange; nothing is reset here.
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
     * Turns all seven weekday buttons blue ahead of marking the tapped one.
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
    
}
