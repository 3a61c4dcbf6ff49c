/*
 * Fragment version of the channel list. It shows channels from the database and, when there are
 * ten rows or fewer and no download is running, starts an UPDATE_ALL download on a TivuAsyncOps
 * thread behind a progress dialog. MsgHandler turns the thread's "refresh" messages into dialog
 * text and interstitial display. On "finished" it refreshes the list and asks the host to reload
 * the interstitial. downloadRetryCount and updating together keep a refill from starting downloads
 * in a loop, and checkUpdate runs an UPDATE_CHECK the same way. The host activity must be a
 * FragmentPagerSupport.
 */
package com.garnonia.tivu.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.analytics.tracking.android.EasyTracker;
import com.garnonia.tivu.FragmentPagerSupport;
import com.garnonia.tivu.ListaProgrammiActivity;
import com.garnonia.tivu.R;
import com.garnonia.tivu.constants.ThreadActionConstants;
import com.garnonia.tivu.database.DatabaseTivuHelper;
import com.garnonia.tivu.listadapters.CanaleAdapter;
import com.garnonia.tivu.thread.TivuAsyncOps;

public class HomeFragment extends ListFragment{
	ProgressDialog currentDialog = null;
	int downloadRetryCount = 1;
	
	/**
	 * True from the start of a download until its "finished" message or a failed start; while set,
	 * a short database is shown instead of being downloaded again.
	 */
	boolean updating = false;
	@Override
	public void onStart() {
		super.onStart();
		downloadRetryCount = 1;
		EasyTracker.getInstance(getActivity()).activityStart(getActivity());
		updateListaCanali();
		
		AdView adView = (AdView)getView().findViewById(R.id.adView);
		adView.loadAd(new AdRequest());
	}
	
	@Override
	public void onStop() {
		super.onStop();

		EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.main, container, false);
	}

	public boolean checkUpdate(){
		// Starts a check only when no dialog is showing, so calls made while one runs are ignored;
		// the return value is always true.
		if ((currentDialog == null) || (currentDialog.isShowing() == false)){
			
			currentDialog = ProgressDialog.show(getActivity(), "",
					"Aggiornamento...", true);
	
			TivuAsyncOps tivuThread = new TivuAsyncOps(getActivity().getApplicationContext(),
					new MsgHandler());
			try {
				tivuThread.setThreadAction(ThreadActionConstants.UPDATE_CHECK);
				tivuThread.setCurrentDialog(currentDialog);
				tivuThread.start();
			} catch (Exception e) {
				currentDialog.dismiss();
			}
		}
		return true;
	}

	public void getCanali(View v){
		Log.d(this.getClass().getName(), "Refreshing updating "+ this.updating+" downloadRetryCount "+ downloadRetryCount);
		if(downloadRetryCount != 0 ){ // numero di tentativi
			updating = true;
			currentDialog = ProgressDialog.show(getActivity(), "",
					"Aggiornamento...", true);
	
			TivuAsyncOps tivuThread = new TivuAsyncOps(getActivity().getApplicationContext(),
					new MsgHandler());
			try {
				tivuThread.setThreadAction(ThreadActionConstants.UPDATE_ALL);
				tivuThread.setCurrentDialog(currentDialog);
				tivuThread.start();
			} catch (Exception e) {
				currentDialog.dismiss();
				updating=false;
			}

			// Used up even when the thread fails to start, so a failed start is not retried until
			// the count is reset.
			downloadRetryCount--;
		}
	}
	
	private class MsgHandler extends Handler {
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			if (bundle.containsKey("refresh")) {
				String value = bundle.getString("refresh");

				currentDialog.setMessage("Aggiornamento " + value);
				
				// Any progress text containing "3" makes the host activity show its interstitial,
				// while the fragment still has one.
				if(value.indexOf("3")!=-1 && getActivity()!=null)
					showInterstitial();
				
				Log.d(this.getClass().getName(), "Refreshing: " + value+" Dialog show "+currentDialog);
			}

			if (bundle.containsKey("finished")) {
				// A list whose view is gone (the page swiped away, or the screen closed) is filled
				// again when it starts.
				if (getView() != null)
					updateListaCanali();
				if (getActivity() != null)
					reloadInterstitial();
				// Cleared only after updateListaCanali: with updating still true, a list of ten
				// rows or fewer is shown and the retry count reset to 1, instead of a new download
				// starting.
				updating=false;
			}
		}
	}

	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		startActivityForResult((new Intent(getActivity(),ListaProgrammiActivity.class)), -1);
	}

	public void updateListaCanali(){
		DatabaseTivuHelper dbhelper = new DatabaseTivuHelper(getActivity().getApplicationContext(), "tivu", null, 1);
		Cursor result = dbhelper.getCanali();
		
		// Trace: 5 rows at start lead to a download. On "finished" the 5 rows are shown because
		// updating is still true, and downloadRetryCount goes back to 1.
		if (result.getCount() <= 10 && ! updating)
		{
			result.close();
			getCanali(getActivity().getCurrentFocus());
		} else {
			ListAdapter listaStringa = new CanaleAdapter(getActivity(), result);
			ListView listaCanali = (ListView) getView().findViewById(android.R.id.list);
			listaCanali.setTag("home");

			listaCanali.setItemsCanFocus(false);

			// The cursor of the list shown until now is done with.
			if (listaCanali.getAdapter() != null)
				((CursorAdapter) listaCanali.getAdapter()).getCursor().close();
			if (listaStringa != null)
				listaCanali.setAdapter(listaStringa);
			this.downloadRetryCount=1;
		}
		
		dbhelper.close();
	}
	
	/**
	 * Both interstitial calls throw ClassCastException if the host activity is not a
	 * FragmentPagerSupport.
	 */
	public void showInterstitial(){
		((FragmentPagerSupport)getActivity()).displayInterstitial();
	}
	
	public void reloadInterstitial(){
		((FragmentPagerSupport)getActivity()).updateInterstitial();
	}
}
