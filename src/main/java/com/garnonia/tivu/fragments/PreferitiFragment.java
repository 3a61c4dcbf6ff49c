/*
 * Shows the favourite channels as a list fragment. onCreateView inflates the preferiti layout, and
 * onStart runs once that view exists. onStart starts the analytics tracking, rebuilds the list
 * from the database and loads an ad into the layout's adView. updateListaCanali builds a fresh
 * CanaleAdapter over the favourites cursor on every call, and closes the previous adapter's cursor
 * before swapping, so each start shows the current favourites. onStop stops the tracking that
 * onStart began.
 */
package com.garnonia.tivu.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.analytics.tracking.android.EasyTracker;
import com.garnonia.tivu.R;
import com.garnonia.tivu.database.DatabaseTivuHelper;
import com.garnonia.tivu.listadapters.CanaleAdapter;

/**
 * Favourite channels on air now, as a fragment: the Preferiti tab of FragmentPagerSupport.
 */
public class PreferitiFragment extends ListFragment {
	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(getActivity()).activityStart(getActivity());
		updateListaCanali();

		AdView adView = (AdView) getView().findViewById(R.id.adView);
		adView.loadAd(new AdRequest());
	}

	@Override
	public void onStop() {
		super.onStop();

		EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.preferiti, container, false);
	}

	/**
	 * Reads getView(), so it must run after onCreateView has returned a view; called earlier, it
	 * fails on the null view.
	 */
	public void updateListaCanali() {
		DatabaseTivuHelper dbhelper = new DatabaseTivuHelper(getActivity().getApplicationContext(), "tivu", null, 1);
		Cursor result = dbhelper.getCanaliPreferiti();
		ListAdapter listaStringa = new CanaleAdapter(getActivity(), result, true);
		ListView listaCanali = (ListView) getView().findViewById(android.R.id.list);
		listaCanali.setTag("home");

		listaCanali.setItemsCanFocus(false);
		// The cursor of the list shown until now is done with.
		if (listaCanali.getAdapter() != null)
			((CursorAdapter) listaCanali.getAdapter()).getCursor().close();
		listaCanali.setAdapter(listaStringa);

		dbhelper.close();
	}
}
