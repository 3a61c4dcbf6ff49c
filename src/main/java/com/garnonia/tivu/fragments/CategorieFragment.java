/*
 * Shows a two-level category browser. Level 1 lists categories from the database, and picking a
 * category with more than two genres swaps the list to that category's genres at level 2. Any
 * other pick at level 1, and any genre picked at level 2, opens ListaProgrammiMistiActivity with
 * the chosen categoria and genere. The fields categoria, genere and level hold the browsing state.
 * onStart resets them to level 1, and backPressedInternal steps back from level 2 by reusing the
 * categories cursor kept in listaCategorie.
 */
package com.garnonia.tivu.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.analytics.tracking.android.EasyTracker;
import com.garnonia.tivu.ListaProgrammiMistiActivity;
import com.garnonia.tivu.R;
import com.garnonia.tivu.database.DatabaseTivuHelper;
import com.garnonia.tivu.listadapters.CategorieAdapter;

public class CategorieFragment extends ListFragment {

	private String categoria = "";
	private String genere = "";
	private int level = 1;

	/**
	 * Categories cursor kept open while level 2 shows, so going back needs no new query; it is
	 * closed only when the next start replaces it.
	 */
	private Cursor listaCategorie = null;

	@Override
	public void onStart() {
		super.onStart();

		EasyTracker.getInstance(getActivity()).activityStart(getActivity());
		categoria = "";
		genere = "";
		level = 1;

		((TextView) getView().findViewById(R.id.categoriaSelezionata))
				.setText(R.string.categorie);

		updateListaCategorie();

		AdView adView = (AdView) getView().findViewById(R.id.adView);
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.categorie, container, false);
	}

	public void updateListaCategorie() {
		DatabaseTivuHelper dbhelper = new DatabaseTivuHelper(getActivity()
				.getApplicationContext(), "tivu", null, 1);
		Cursor result = dbhelper.getCategorie();
		// The categories of the previous start are done with.
		if (listaCategorie != null)
			listaCategorie.close();
		listaCategorie = result;
		ListAdapter listaStringa = new CategorieAdapter(getActivity(), result,
				true);
		ListView listaCanali = (ListView) getView().findViewById(
				android.R.id.list);
		listaCanali.setTag("home");

		listaCanali.setItemsCanFocus(false);

		if (listaStringa != null)
			listaCanali.setAdapter(listaStringa);

		dbhelper.close();
	}

	public void categoriaClicked(View v) {
		Intent listaProgrammi = new Intent(getActivity(),
				ListaProgrammiMistiActivity.class);

		if (level == 1) {
			// A tag of "Tutti" in any case becomes "", meaning no filter; at level 1 this also
			// skips the genre level.
			categoria = ((String) v.getTag()).equalsIgnoreCase("Tutti") ? ""
					: (String) v.getTag();
		} else {
			genere = ((String) v.getTag()).equalsIgnoreCase("Tutti") ? ""
					: (String) v.getTag();
		}

		DatabaseTivuHelper dbhelper = new DatabaseTivuHelper(getActivity()
				.getApplicationContext(), "tivu", null, 1);
		// Queried at both levels; at level 2 it only serves the count check below and is closed in
		// the else branch.
		Cursor resultGenere = dbhelper.getGenere(categoria);

		// Example: "Film" with 5 genre rows at level 1 moves to level 2, while a category with 2
		// rows launches straight away with genere still "".
		if (resultGenere.getCount() > 2 && level == 1
				&& !categoria.equals(""))// carica i sottolivelli
		{
			ListAdapter listaStringa = new CategorieAdapter(getActivity(),
					resultGenere, true);
			ListView listaCanali = (ListView) getView().findViewById(
					android.R.id.list);
			listaCanali.setTag("home");

			listaCanali.setItemsCanFocus(false);

			if (listaStringa != null)
				listaCanali.setAdapter(listaStringa);

			TextView categoriaSelezionata = (TextView) getView().findViewById(
					R.id.categoriaSelezionata);
			categoriaSelezionata.setText(categoria.toUpperCase());

			level = 2;
		} else {
			listaProgrammi.putExtra("SelectedCategoria", this.categoria);
			listaProgrammi.putExtra("SelectedGenere", this.genere);
			startActivityForResult(listaProgrammi, -1);
			resultGenere.close();
		}

		dbhelper.close();
	}

	/**
	 * Returns true when it handled the back press by going from level 2 to level 1, and false when
	 * already at level 1.
	 */
	public boolean backPressedInternal() {
		if (level == 2) {
			categoria = "";
			genere = "";
			level = 1;

			TextView categoriaSelezionata = (TextView) getView().findViewById(R.id.categoriaSelezionata);

			categoriaSelezionata.setText(R.string.categorie);

			ListAdapter listaStringa =  new CategorieAdapter(getActivity(), listaCategorie, true);
			ListView listaCanali = (ListView) getView().findViewById(android.R.id.list);
			// The genres of level 2 are done with.
			((CursorAdapter) listaCanali.getAdapter()).getCursor().close();

			if (listaStringa != null)
				listaCanali.setAdapter(listaStringa);

			return true;
		}

		return false;
	}

}
