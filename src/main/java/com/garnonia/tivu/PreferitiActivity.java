/*
 * Shows the user's favourite channels in a list and lets the user open a channel's programme list,
 * flip a channel's favourite star or jump to other screens through the options menu. onCreate
 * fills the list once through updateListaCanali, which reads the favourite channels from the
 * database into a CanaleAdapter. Clicks on a row's channel view and on its star arrive as methods
 * that take the clicked View, and both read the channel identifier from a view tag. Analytics
 * tracking starts in onStart and stops in onStop, matching the time the screen is visible.
 */
package com.garnonia.tivu;

import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.analytics.tracking.android.EasyTracker;
import com.garnonia.tivu.database.DatabaseTivuHelper;
import com.garnonia.tivu.listadapters.CanaleAdapter;

public class PreferitiActivity extends ListActivity implements AdapterView.OnItemClickListener{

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
		// Must come before setContentView, because Android refuses window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.preferiti);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        updateListaCanali();
		
	};
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	
    	
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.menu, menu);
	    return true;
	};
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
        case R.id.home:
        	
        	

            Intent home = new Intent(this, TivuAndroidActivity.class);
            // A negative request code means no result is delivered back, so this and the other
            // menu cases act as plain launches.
            startActivityForResult(home, -1);
            
            return true;
            
        case R.id.stasera:
        	
            Intent stasera = new Intent(this, StaseraActivity.class);
            startActivityForResult(stasera, -1);   	
       
            
        	return true;
        case R.id.preferiti:
        	
            // Opens this screen again, which rebuilds the favourites list in its onCreate.
            Intent preferiti = new Intent(this, PreferitiActivity.class);
            startActivityForResult(preferiti, -1);   	
       
            
        	return true;
       
        case R.id.categorie:
        	
            Intent categorie = new Intent(this, CategorieActivity.class);
            startActivityForResult(categorie, -1);   	
       
            
        	return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
    
    

    
	public void canaleClicked(View v) {
		
		//Apro la lista di programmi del canale
    	
    	Intent listaProgrammiCanale = new Intent(this, ListaProgrammiActivity.class);
    	
    	// The clicked view's tag must be a String channel identifier, or this cast fails.
    	listaProgrammiCanale.putExtra("SelectedCanale", (String) v.getTag());
    	listaProgrammiCanale.putExtra("ParentView", "preferiti");
    		 
    	
    	startActivityForResult(listaProgrammiCanale, -1);
    	
		
        	
	}

	public void togglePreferito(View v) {
		
		// The star sits two levels below the row view, and the row's tag holds the channel
		// identifier, so changing how the row layout nests its views would break this lookup.
		View parent = (View)v.getParent().getParent();
		ImageView selected = (ImageView)v;
		
		DatabaseTivuHelper dbhelper = new DatabaseTivuHelper( getApplicationContext(), "tivu", null, 1 );
		
		
		// The returned flag is the channel's new favourite state, and it picks the star image
		// below. Only the image changes here; the list adapter is left as it is.
		boolean result = dbhelper.toggleCanalePreferito((String)parent.getTag());
		
		if (result) {
			selected.setImageResource(R.drawable.stellaattiva2x);	
		} else {
			selected.setImageResource(R.drawable.stelladisattiva2x);
		}
		
		Log.d(this.getClass().getName(), "Toggle Preferito: " + result + " - " + parent.getTag());
	}
	
	

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		Intent intent = new Intent(this, ListaProgrammiActivity.class);
		startActivityForResult(intent, -1);   	
		
	}

	/**
	 * Queries the favourite channels, wraps the cursor in a CanaleAdapter and installs it on the
	 * ListActivity's list view. The helper is closed after the adapter has taken the cursor.
	 */
	public void updateListaCanali() {
		
		
		//Ricavo la lista dei canali preferiti
		DatabaseTivuHelper dbhelper = new DatabaseTivuHelper( getApplicationContext(), "tivu", null, 1 );
		
		Cursor resultCursor = dbhelper.getCanaliPreferiti();
		
		ListAdapter listaStringa = new CanaleAdapter(this, resultCursor, true);
		
		//Mostro lista canali
		 
		ListView lv = (ListView) findViewById(android.R.id.list);
		lv.setTag("home");
		// Focus stays on whole rows rather than moving to views inside them.
		lv.setItemsCanFocus(false);
		if ( listaStringa != null) {
			lv.setAdapter(listaStringa);
		}
		
		dbhelper.close();
		
	}
}
