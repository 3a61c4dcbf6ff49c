/*
 * Hosts the main swipe screen: a ViewPager with four tabs whose fragments are created lazily and
 * kept in fields of this activity, so the activity can forward clicks to them. Layout click
 * handlers land here: a tapped channel opens its program list, and a tapped program loads its
 * detail row into currentProgrammaSelected and shows it in a dialog. A star icon toggles a
 * favourite channel, and a calendar icon adds the program as a calendar event. Back presses go
 * first to the categories fragment, which may consume them, and onCreate also resets the shared
 * favourite map and starts the Presage ad SDK.
 */
package com.garnonia.tivu;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.google.ads.InterstitialAd;
import com.garnonia.tivu.database.DatabaseTivuHelper;
import com.garnonia.tivu.database.FavListMap;
import com.garnonia.tivu.fragments.CategorieFragment;
import com.garnonia.tivu.fragments.HomeFragment;
import com.garnonia.tivu.fragments.PreferitiFragment;
import com.garnonia.tivu.fragments.SchedaProgrammaFragment;
import com.garnonia.tivu.fragments.StaseraFragment;

import con.garnonia.tivu.utility.CalendarUtility;
import con.garnonia.tivu.utility.SchedaProgrammaUtility;

import io.presage.Presage;
import io.presage.utils.IADHandler;

import java.util.HashMap;

public class FragmentPagerSupport extends FragmentActivity {

	private static final int NUM_PAGES = 4;
	private InterstitialAd interstitial;
	private ViewPager mPager;
	private PagerAdapter mPagerAdapter;
	/**
	 * Cursor for the program last opened; programmaClicked sets it and showSchedaDialog reads it,
	 * so it must be on its row before the dialog is built. addCalendario also replaces it and
	 * closes it after use.
	 */
	Cursor currentProgrammaSelected = null;
	/**
	 * Each fragment field stays null until ViewPagerAdapter.getItem builds that page; click
	 * handlers and onBackPressed reach the fragments through these fields.
	 */
	HomeFragment homeFragment = null;
	StaseraFragment staseraFragment = null;
	PreferitiFragment preferitiFragment = null;
	CategorieFragment categorieFragment = null;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mainswipe);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Each creation of this activity starts with an empty favourite map, held statically by
		// FavListMap.
		FavListMap.setListaFav(new HashMap<String, String>());

		Log.d(this.getClass().getName(), "Creation Fragmnets Manager");
		
		ViewPager vpPager = (ViewPager) findViewById(R.id.pager);
        vpPager.setClipToPadding(false);
        vpPager.setPageMargin(2);
        // The adapter is an inner class, so getItem can read and fill the fragment fields of this
        // activity.
        vpPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));
        // The ad SDK is given a context before start() is called.
        Presage.getInstance().setContext(this.getBaseContext());
        Presage.getInstance().start();
    }


//single ViewPager Adapter
	public class ViewPagerAdapter extends FragmentPagerAdapter {
		 Context context;
		 /**
		  * Must match the length of tabtitles, since getPageTitle indexes it directly; a position
		  * of 4 or more would throw ArrayIndexOutOfBoundsException there.
		  */
		 final int PAGE_COUNT = 4;
		 private String tabtitles[]=new String[]{"Ora in Onda", "Stasera", "Preferiti", "Categorie"};
	        
		 public ViewPagerAdapter(FragmentManager fm) {
	            super(fm);
	        }

	        @Override
	        public int getCount() {
	            return PAGE_COUNT;
	        }

	        @Override
	        public Fragment getItem(int position) {
	        	
	        	// Positions 0 to 3 map to the now-on-air, tonight, favourites and categories
	        	// pages, in the order of tabtitles; any other position returns null.
	        	switch(position){
	        		case 0:
	        			if(homeFragment == null){
	        				homeFragment = new HomeFragment();
	        			}
	        			return homeFragment;
	        		case 1:
	        			if(staseraFragment == null){
	        				staseraFragment = new  StaseraFragment();
	        			}
	        			return staseraFragment;
	        		case 2:
	        			if(preferitiFragment == null){
	        				preferitiFragment = new  PreferitiFragment();
	        			}
	        			return preferitiFragment;
	        		case 3:
	        			if(categorieFragment == null){
	        				categorieFragment = new  CategorieFragment();
	        			}
	        			return categorieFragment;
	        	}    	

	        	return null;
	        }
	        
	        public CharSequence getPageTitle(int position){
		       return tabtitles[position];
		 }

		
	    }

  
    

	/**
	 * Asks the ad SDK to serve an interstitial; the handler only logs whether an ad was found, not
	 * found or closed.
	 */
	public void updateInterstitial(){
		Presage.getInstance().adToServe("interstitial", new IADHandler() {
            @Override
            public void onAdNotFound() {
                Log.i("PRESAGE", "ad not found");
            }

            @Override
            public void onAdFound() {
                Log.i("PRESAGE", "ad found");
            }

            @Override
            public void onAdClosed() {
                Log.i("PRESAGE", "ad closed");
            }
        });
	}
	
	/**
	 * Makes the same interstitial request as updateInterstitial, with the same logging handler.
	 */
	public void displayInterstitial(){
		Presage.getInstance().adToServe("interstitial", new IADHandler() {
            @Override
            public void onAdNotFound() {
                Log.i("PRESAGE", "ad not found");
            }

            @Override
            public void onAdFound() {
                Log.i("PRESAGE", "ad found");
            }

            @Override
            public void onAdClosed() {
                Log.i("PRESAGE", "ad closed");
            }
        });
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	

	/**
	 * Layout click handler for row icons; the row two levels above the icon carries the tag,
	 * either a channel name or a program id.
	 */
	public void togglePreferito(View v) {
		View parent = (View) v.getParent().getParent();
		ImageView selected = ((ImageView) v);
		
        Log.d(this.getClass().getName(), "Toggle Preferito Image: " + selected.getTag());

        // The icon's own tag decides the action: "calendario" adds a calendar event, and any other
        // tag toggles the channel named by the row tag.
        if(selected.getTag().toString().equals("calendario")) {
        	addCalendario(v);
        } else {
    		DatabaseTivuHelper dbhelper = new DatabaseTivuHelper(getApplicationContext(), "tivu", null, 1);
    		// The returned boolean is used as the new favourite state and picks the active or
    		// inactive star image.
    		boolean result = dbhelper.toggleCanalePreferito((String) parent.getTag());
    		if(result) {
    			selected.setImageResource(R.drawable.stellaattiva2x);
    		} else {
    			selected.setImageResource(R.drawable.stelladisattiva2x);
    		}
        }
	}

	@SuppressLint("NewApi")
	public void addCalendario(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(FragmentPagerSupport.this);
		// The success message is set first and replaced only if adding the event fails.
		builder.setMessage(R.string.aggiunta_evento_success);

		DatabaseTivuHelper dbhelper = new DatabaseTivuHelper(getApplicationContext(), "tivu", null, 1);

		//get new id selected program index
		Integer idProgramma = (Integer) ((View) v.getParent().getParent()).getTag();
		// This overwrites currentProgrammaSelected and then closes it, so any later reader must
		// load it again.
		currentProgrammaSelected = dbhelper.getDettaglioProgramma(idProgramma);
		currentProgrammaSelected.moveToFirst();
		Log.d(this.getClass().getName(), "Id Programma Selezionato PER AGGIUNTA AGENDA: " + idProgramma);

		boolean eventoaggiunto = CalendarUtility.addCalendario(currentProgrammaSelected, getApplicationContext());
		currentProgrammaSelected.close();

		if(!eventoaggiunto) {
			builder.setMessage(R.string.aggiunta_evento_error);
		}


		dbhelper.close();


		// The OK listener is empty; tapping the button just dismisses the dialog.
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});

		AlertDialog alert = builder.create();

		alert.show();
	}

	public void canaleClicked(View v) {
		Log.d(this.getClass().getName(), "Selected item: " + v.toString() + " - " + v.getTag());
		// An Integer tag marks a program row; any other tag is cast to a String channel name and
		// opens that channel's program list.
		if(v.getTag() instanceof Integer) {
			programmaClicked(v);
		} else {
			Intent listaProgrammiCanale = new Intent(this, ListaProgrammiActivity.class);
			listaProgrammiCanale.putExtra("SelectedCanale", (String) v.getTag());
			startActivityForResult(listaProgrammiCanale, -1);
		}
	}

	public void programmaClicked(View v) {

		//get new id selected program index
		DatabaseTivuHelper dbhelper = new DatabaseTivuHelper(getApplicationContext(), "tivu", null, 1);
		Integer idProgramma = (Integer) v.getTag();
		Log.d(this.getClass().getName(), "Id Programma Selezionato: " + idProgramma);

		// The cursor is moved to its first row before showSchedaDialog reads it.
		currentProgrammaSelected = dbhelper.getDettaglioProgramma(idProgramma);
		currentProgrammaSelected.moveToFirst();
		dbhelper.close();
		showSchedaDialog();

	}

	public void showCredits(View v) {
		Intent creditsIntent = new Intent(this, CreditsActivity.class);
		startActivityForResult(creditsIntent, -1);
	}

	public void forceUpdate(View v) {
		// Requires the home page to have been built, since only getItem sets homeFragment.
		homeFragment.getCanali(v);
	}


	 void showSchedaDialog() {
	        // Create and show the dialog.
	        DialogFragment dialogSchedaProgramma = SchedaProgrammaFragment.newInstance(0);
	        dialogSchedaProgramma.show(getSupportFragmentManager(), "dialogSchedaProgramma");
	        
	        // Running the pending transaction now creates the dialog fragment's dialog, so
	        // getDialog() below returns it instead of null.
	        getSupportFragmentManager().executePendingTransactions();
	        SchedaProgrammaUtility.prepareSchedaProgrammaDialog(dialogSchedaProgramma.getDialog(), currentProgrammaSelected, getApplicationContext());
	    }

	@Override
	public void onBackPressed() {
		//Catching back button only on CategorieFragment
		if(categorieFragment != null){
			// backPressedInternal returns false when the fragment did not handle the press, and
			// only then does normal back handling run.
			if(!categorieFragment.backPressedInternal()){
				//Passing back button to parent
				super.onBackPressed();
			}
		// Catching back button on other Fragments
		} else {
			super.onBackPressed();
		}
		
	}
	
	public void categoriaClicked(View v) {
		// Forwards layout clicks to the categories fragment, so the categories page must already
		// have been built.
		categorieFragment.categoriaClicked(v);
	}
}
