/*
 * Shows the channel list from the local database. When the database holds ten rows or fewer, or
 * when the launching intent sets actionRequired to "updateForced", it downloads data on a
 * TivuAsyncOps thread behind a progress dialog. The thread reports back through MsgHandler:
 * "refresh" messages change the dialog text, and "finished" makes updateListaCanali read the
 * database again. downloadRetryCount is reset to 1 on each start and caps downloads at one per
 * start, which stops updateListaCanali and getCanali from calling each other forever when a
 * download adds no rows. Menu items and click handlers open the other screens.
 */
package com.garnonia.tivu;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.analytics.tracking.android.EasyTracker;
import com.garnonia.tivu.constants.ThreadActionConstants;
import com.garnonia.tivu.database.DatabaseTivuHelper;
import com.garnonia.tivu.listadapters.CanaleAdapter;
import com.garnonia.tivu.thread.TivuAsyncOps;

public class TivuAndroidActivity extends ListActivity implements AdapterView.OnItemClickListener {
	ProgressDialog currentDialog = null;
	/**
	 * Downloads still allowed in this start; getCanali decrements it even when the thread fails to
	 * start.
	 */
	int downloadRetryCount = 1;

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
		downloadRetryCount = 1;
		
		String actionRequired = getIntent().getStringExtra("actionRequired");
		
		// equalsIgnoreCase means "UPDATEFORCED" also forces the download; a missing extra falls
		// back to the row-count check in updateListaCanali.
		if (actionRequired != null &&  actionRequired.equalsIgnoreCase("updateForced")){
			getCanali(getCurrentFocus());
		}
		else {
			updateListaCanali();
		}
				
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		AdView adView = (AdView)this.findViewById(R.id.adView);
		adView.loadAd(new AdRequest());
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        return true;
    }
    
    // Handle selections from the OptionsMenu
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.home:
                Intent homeList = new Intent(this, TivuAndroidActivity.class);
                // A negative request code makes startActivityForResult behave like startActivity,
                // so no result comes back; every launch in this class passes -1.
                startActivityForResult(homeList, -1);
                
                break;
                
            case R.id.stasera:
                Intent staseraList = new Intent(this, StaseraActivity.class);
                startActivityForResult(staseraList, -1);
                
                break;
                
            case R.id.preferiti:
                Intent preferitiList = new Intent(this, PreferitiActivity.class);
                startActivityForResult(preferitiList, -1);
                
                break;
                
            case R.id.categorie:
                Intent categorieList = new Intent(this, CategorieActivity.class);
                startActivityForResult(categorieList, -1);
                
                break;
                
                
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

	public void getCanali(View v){
		// Trace: the count is 1 and the database has 5 rows. The first call shows the dialog,
		// starts the thread and sets the count to 0. The second call, after "finished", does
		// nothing and leaves the list as it was.
		if(downloadRetryCount != 0){ // numero di tentativi
			currentDialog = ProgressDialog.show(this, "",
					"Aggiornamento...", true);
	
			TivuAsyncOps tivuThread = new TivuAsyncOps(getApplicationContext(),
					new MsgHandler());
			try {
				tivuThread.setThreadAction(ThreadActionConstants.UPDATE_ALL);
				tivuThread.setCurrentDialog(currentDialog);
				tivuThread.start();
			} catch (Exception e) {
				// If the thread cannot be set up or started, the dialog is closed here; the single
				// retry is still used up by the decrement below.
				currentDialog.dismiss();
			}

			downloadRetryCount--;
		}
	}
	
	public void canaleClicked(View v){

		Intent listaProgrammiCanale = new Intent(this, ListaProgrammiActivity.class);
		
		listaProgrammiCanale.putExtra("SelectedCanale",(String)v.getTag());
	
		startActivityForResult(listaProgrammiCanale, -1);

	}
	
	public void togglePreferito(View v){
		// The channel tag sits on the star's grandparent view, so the star must stay two levels
		// below the tagged row in the layout.
		View parent = (View) v.getParent().getParent();

		ImageView selected = (ImageView) v;

		DatabaseTivuHelper dbhelper = new DatabaseTivuHelper(getApplicationContext(), "tivu", null, 1);

		// The returned flag is the channel's new favourite state and picks the active or inactive
		// star.
		boolean result = dbhelper.toggleCanalePreferito((String)parent.getTag());

		if (result)
			selected.setImageResource(R.drawable.stellaattiva2x);
		else 
			selected.setImageResource(R.drawable.stelladisattiva2x);
	}

	public void showCredits(View v){
		Intent creditsIntent = new Intent(this, CreditsActivity.class);
		startActivityForResult(creditsIntent, -1);
	}

	private class MsgHandler extends Handler {
		/**
		 * Created in getCanali on the main thread, so this runs on that thread and may touch the
		 * dialog and the list.
		 */
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			if (bundle.containsKey("refresh")) {
				String value = bundle.getString("refresh");

				currentDialog.setMessage("Aggiornamento " + value);
			}

			if (bundle.containsKey("finished")) {
				updateListaCanali();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		Intent listaProgrammi = new Intent(this, ListaProgrammiActivity.class);
		startActivityForResult(listaProgrammi, -1);
	}

	public void updateListaCanali(){
		DatabaseTivuHelper dbhelper = new DatabaseTivuHelper(getApplicationContext(), "tivu", null, 1);
		Cursor result = dbhelper
				.getCanali();
		// Ten rows or fewer counts as a database not yet filled; the cursor is closed here because
		// no adapter will take it.
		if (result.getCount() <= 10)
		{
			result.close();
			getCanali(getCurrentFocus());

		} else {
			ListAdapter listaStringa = new CanaleAdapter(this, result);
			ListView listaCanali = (ListView) findViewById(android.R.id.list);
			listaCanali.setTag("home");

			listaCanali.setItemsCanFocus(false);

			// The cursor of the list shown until now is done with.
			if (listaCanali.getAdapter() != null)
				((CursorAdapter) listaCanali.getAdapter()).getCursor().close();
			if (listaStringa != null)
				listaCanali.setAdapter(listaStringa);
		}
		
		dbhelper.close();
	}
}
