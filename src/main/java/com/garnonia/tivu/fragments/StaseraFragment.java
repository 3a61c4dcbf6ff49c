/*
 * Lists tonight's programmes by channel and lets one button switch between tonight and the
 * following night. showStasera loads offset 0 at each start. showDomaniSera is wired to the button
 * in onStart; it flips showingStasera and reloads with an offset of one day or zero. Each reload
 * closes the cursor of the list it replaces, so only the shown day's cursor stays open.
 */
package com.garnonia.tivu.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.analytics.tracking.android.EasyTracker;
import com.garnonia.tivu.R;
import com.garnonia.tivu.database.DatabaseTivuHelper;
import com.garnonia.tivu.listadapters.CanaleAdapter;

public class StaseraFragment extends ListFragment{
	Cursor currentProgrammaSelected = null;
	/**
	 * True while offset 0 is shown; it decides both the next offset and the icon.
	 */
	boolean showingStasera = true;
	@Override
	public void onStart() {
		super.onStart();

		EasyTracker.getInstance(getActivity().getApplicationContext()).activityStart(getActivity());
		
		// Always loads offset 0 on start, so the flag and the button icon go back to tonight.
		showStasera();
		showingStasera = true;
		// The view with id settingbutton is the day switch here; its icon is reset to the plus
		// image to match offset 0.
		ImageView domaniSeraButton = (ImageView) getView().findViewById(
				R.id.settingbutton);
		domaniSeraButton.setImageResource(R.drawable.button24plus);
		// Set after showStasera, so the list already has an adapter, which showDomaniSera needs
		// for its cast-and-close without a null check.
		domaniSeraButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				showDomaniSera(v);
			}
		});
		
		AdView adView = (AdView) getView().findViewById(R.id.adView);
		adView.loadAd(new AdRequest());
	}
	
	@Override
	public void onStop() {
		super.onStop();

		EasyTracker.getInstance(getActivity().getApplicationContext()).activityStop(getActivity());
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.stasera, container, false);
	}
	
	public void showStasera() {
		DatabaseTivuHelper dbhelper = new DatabaseTivuHelper(getActivity().getApplicationContext(), "tivu", null, 1);
		Cursor result = dbhelper.getStasera(0L);
		ListAdapter listaStringa = new CanaleAdapter(
				getActivity(), result);
		ListView listaCanali = (ListView) getView().findViewById(
				android.R.id.list);
		// Tag "stasera" marks this list; showDomaniSera sets no tag, so the tag stays.
		listaCanali.setTag("stasera");

		listaCanali.setItemsCanFocus(false);

		// The cursor of the list shown until now is done with.
		if (listaCanali.getAdapter() != null)
			((CursorAdapter) listaCanali.getAdapter()).getCursor().close();
		if (listaStringa != null)
			listaCanali.setAdapter(listaStringa);

		dbhelper.close();
	}
	
	public void showDomaniSera(View v) {
		DatabaseTivuHelper dbhelper = new DatabaseTivuHelper(getActivity().getApplicationContext(), "tivu", null, 1);
		ImageView curView = (ImageView) v;
		// 1000*60*60*24 is 86,400,000, computed as int, which is within int range, and widened to
		// long.
		long dayMillis = 1000*60*60*24; //24 ore

		// Each press flips showingStasera and swaps the icon. The offset stays one day when
		// tonight was shown and becomes 0 when tomorrow was.
		if (showingStasera){
			curView.setImageResource(R.drawable.button24minus);
			showingStasera = false;
		}
		else {
			dayMillis = 0;
			curView.setImageResource(R.drawable.button24plus);
			showingStasera = true;

		}
		
		// Example: the first press after start queries offset 86,400,000 ms and shows the minus
		// icon; the second press queries 0 and shows the plus icon again.
		Cursor result = dbhelper.getStasera(dayMillis);
		ListAdapter listaStringa = new CanaleAdapter(getActivity(),result);
		ListView listaCanali = (ListView) getView().findViewById(android.R.id.list);
		
		listaCanali.setItemsCanFocus(false);
		
		// The cursor of the day shown until now is done with.
		((CursorAdapter) listaCanali.getAdapter()).getCursor().close();
		if (listaStringa != null)
			listaCanali.setAdapter(listaStringa);
		
		dbhelper.close();		
	}
}
