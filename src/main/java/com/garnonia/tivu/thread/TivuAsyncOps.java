/*
 * Runs one background update job on its own thread, chosen by the action string set before
 * start(): it fetches the channel list, fetches seven days of schedule, does both in sequence, or
 * reads the last-update record. Each job posts to the server through NetHelper with gzip accepted,
 * then writes the parsed JSON into the local "tivu" database. Progress and completion go to the
 * Handler given at construction. The progress dialog must be set before start, because run
 * dismisses it once the job ends, whichever action was chosen.
 */
package com.garnonia.tivu.thread;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.garnonia.tivu.constants.NetConstants;
import com.garnonia.tivu.constants.ThreadActionConstants;
import com.garnonia.tivu.database.DatabaseTivuHelper;
import com.garnonia.tivu.net.NetHelper;

import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class TivuAsyncOps.
 */
public class TivuAsyncOps extends Thread {
	
	/**
	 * Read once by run to pick the job, so it has to be set with setThreadAction before the thread
	 * starts.
	 */
	private String threadAction = "";
	private Context applicationContext = null;
	/**
	 * A null dialog makes the final dismiss in run throw after the job has already finished.
	 */
	private ProgressDialog currentDialog = null;
	private Handler msgHandler = null;
	
	/**
	 * Instantiates a new tivu async ops.
	 *
	 * @param applicationContext the application context
	 * @param msghandler the msghandler
	 */
	public TivuAsyncOps(Context applicationContext,Handler msghandler){
		super();
		this.applicationContext=applicationContext;
		this.msgHandler=msghandler;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Thread#run()
	 */
	@Override
	public void run() {
		super.run();
		if(threadAction.equals(ThreadActionConstants.UPDATE_CANALI)){
			updateCanali();
		}
		else if(threadAction.equals(ThreadActionConstants.UPDATE_PALINSESTO)){
			updatePalinsesto();
		}
		else if(threadAction.equals(ThreadActionConstants.UPDATE_ALL)){
			updateCanali();
			updatePalinsesto();
			// Only the combined action sends a completion message, under the key "finished" with
			// the value "true". Single actions signal the end only by closing the dialog.
			Message msg = msgHandler.obtainMessage();
	        Bundle b = new Bundle();
	        b.putString("finished", "true");
	        msg.setData(b);
	        msgHandler.sendMessage(msg);
		}
		else if(threadAction.equals(ThreadActionConstants.UPDATE_CHECK)){
			checkLastUpdate();				
		}
		currentDialog.dismiss();
	}
	
	/**
	 * Check last update.
	 */
	private void checkLastUpdate() {
		// Uses a 3-second timeout for this small request, against the 30 seconds used for the bulk
		// downloads.
		NetHelper serverCaller = new NetHelper(3000);
		Hashtable<String,String> parameters = new Hashtable<String,String>();
		Hashtable<String,String> headers = new Hashtable<String,String>();
		headers.put("Accept-Encoding","gzip,deflate");
		String lastUpdateString = serverCaller.doPost(NetConstants.URLGETLASTUPDATE, parameters,headers);
		Log.d(this.getClass().getName(),"LASTUPDATE "+lastUpdateString);
		if(lastUpdateString!=null){
			try {
				JSONObject objData = new JSONObject(lastUpdateString);
				JSONArray arrayData = objData.getJSONArray("lastupdate");
				
				arrayData.getJSONObject(0).getString("tc_lock");
				arrayData.getJSONObject(0).getString("tl_dateimport_tcanali");
				arrayData.getJSONObject(0).getString("tl_dateimport_tpalinsesti");
			} catch (JSONException e) {
				e.printStackTrace();
			}
						
		}
	}

	/**
	 * Update palinsesto.
	 */
	private void updatePalinsesto() {
		NetHelper serverCaller = new NetHelper(30000);
		Hashtable<String,String> parameters = new Hashtable<String,String>();
		Hashtable<String,String> headers = new Hashtable<String,String>();
		headers.put("Accept-Encoding","gzip,deflate");
		DatabaseTivuHelper dbhelper=new DatabaseTivuHelper(applicationContext,"tivu",null,1);
		// The old schedule is wiped before any download. If day 4 returns null, only days 1 to 3
		// remain stored and the loop stops there.
		dbhelper.cleanPalinsesto();
		JSONObject palinsestoData=null;
		for(int i=1;i<=7;i++){
			Message msg = msgHandler.obtainMessage();
	        Bundle b = new Bundle();
	        // The progress text is sent before each request, for example "3 / 7" ahead of the
	        // third day's download.
	        b.putString("refresh", i+" / 7");
	        msg.setData(b);
	        msgHandler.sendMessage(msg);
			// A null reply ends the whole update early, after closing the database.
			String palinsestoString = serverCaller.doPost(NetConstants.URLPALINSESTODAILY+"/"+i+"/1", parameters,headers);
			if(palinsestoString==null){
				dbhelper.close();
				return;
			}
			try {
				palinsestoData = new JSONObject(palinsestoString);
				dbhelper.insertPalinsesto(palinsestoData);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}	
		dbhelper.close();
	}

	/**
	 * Update canali.
	 */	
	private void updateCanali() {
		NetHelper serverCaller = new NetHelper(30000);
		Hashtable<String,String> parameters = new Hashtable<String,String>();
		Hashtable<String,String> headers = new Hashtable<String,String>();
		headers.put("Accept-Encoding","gzip,deflate");
		String canaliString = serverCaller.doPost(NetConstants.URLCANALI, parameters,headers);
		JSONObject canaliData = null;
		if(canaliString!=null){
			try {
				canaliData = new JSONObject(canaliString);
				// The channel table is cleared only after the reply parses as JSON, so a null or
				// malformed reply keeps the previous channels.
				DatabaseTivuHelper dbhelper=new DatabaseTivuHelper(applicationContext,"tivu",null,1);
				dbhelper.cleanCanali();
				dbhelper.insertCanali(canaliData);
				dbhelper.close();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * @return the threadAction
	 */
	public String getThreadAction() {
		return threadAction;
	}

	/**
	 * @param threadAction the threadAction to set
	 */
	public void setThreadAction(String threadAction) {
		this.threadAction = threadAction;
	}

	/**
	 * @return the currentDialog
	 */
	public ProgressDialog getCurrentDialog() {
		return currentDialog;
	}

	/**
	 * @param currentDialog the currentDialog to set
	 */
	public void setCurrentDialog(ProgressDialog currentDialog) {
		this.currentDialog = currentDialog;
	}
	
}
