/*
 * Two-level category browser: the list first shows categories from the local "tivu" database, and
 * tapping one replaces the list with that category's genres. A second tap, or a tap on a category
 * with too few genres, opens the mixed program list filtered by the chosen category and genre. The
 * fields level, categoria and genere hold the drill-down state; categoriaClicked advances it and
 * onBackPressed resets it to the first level. The category cursor stays open in listaCategorie, so
 * the first level can be restored without querying again.
 */
package com.garnonia.tivu;

import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.garnonia.tivu.database.DatabaseTivuHelper;
import com.garnonia.tivu.listadapters.CategorieAdapter;

public class CategorieActivity extends ListActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * 1 means the list shows categories and 2 means it shows genres of categoria; clicks use it to
	 * decide whether a tag names a category or a genre.
	 */
	private int level = 1;
	private String categoria = "";
	private String genere = "";

	private Cursor listaCategorie = null;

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
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.categorie);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		updateListaCategorie();
	}

	public void categoriaClicked(View v) {

		Intent listaProgrammi = new Intent(this,
				ListaProgrammiMistiActivity.class);

		if (level == 1) {
			// A "Tutti" tag, in any letter case, clears the filter, which is stored as an empty
			// string.
			categoria = ((String) v.getTag()).equalsIgnoreCase("Tutti") ? ""
					: (String) v.getTag();
		} else {
			genere = ((String) v.getTag()).equalsIgnoreCase("Tutti") ? ""
					: (String) v.getTag();
		}

		DatabaseTivuHelper dbhelper = new DatabaseTivuHelper(
				getApplicationContext(), "tivu", null, 1);

		Cursor resultGenere = dbhelper.getGenere(categoria);

		// Genres are shown only at level 1 and only when the query returns more than two rows:
		// three genres switch the list, while two go straight to the program list. At level 2
		// every click opens the program list.
		if (resultGenere.getCount() > 2 && level == 1) {
			ListAdapter listaStringa = new CategorieAdapter(this, resultGenere,
					true);
			ListView listaCanali = (ListView) findViewById(android.R.id.list);
			listaCanali.setTag("home");
			listaCanali.setItemsCanFocus(false);

			if (listaStringa != null) {
				listaCanali.setAdapter(listaStringa);
			}

			TextView categoriaSelezionata = (TextView) findViewById(R.id.categoriaSelezionata);
			categoriaSelezionata.setText(categoria);

			level = 2;

		} else {
			listaProgrammi.putExtra("SelectedCategoria", categoria);
			listaProgrammi.putExtra("SelectedGenere", genere);
			startActivityForResult(listaProgrammi, -1);
			// The genre cursor is closed only on this branch because no adapter took it; on the
			// genre branch it stays with the adapter until onBackPressed closes it.
			resultGenere.close();
		}

		dbhelper.close();

	}

	public void onItemClick(AdapterView<?> l, View v, int position, long id) {
	}

	@Override
	public void onBackPressed() {
		if (level == 2) {

			categoria = "";
			genere = "";

			level = 1;

			TextView categoriaSelezionata = (TextView) findViewById(R.id.categoriaSelezionata);
			categoriaSelezionata.setText(R.string.categorie);

			// listaCategorie is reused rather than queried again, so it must still be open from
			// updateListaCategorie.
			ListAdapter listaStringa = new CategorieAdapter(this,
					listaCategorie, true);

			ListView listaCanali = (ListView) findViewById(android.R.id.list);
			// The genres of level 2 are done with.
			((CursorAdapter) listaCanali.getAdapter()).getCursor().close();

			if (listaStringa != null) {
				listaCanali.setAdapter(listaStringa);
			}
		} else {
			super.onBackPressed();
		}
	}

	public void updateListaCategorie() {
		DatabaseTivuHelper dbhelper = new DatabaseTivuHelper(
				getApplicationContext(), "tivu", null, 1);

		listaCategorie = dbhelper.getCategorie();

		ListAdapter listaStringa = new CategorieAdapter(this, listaCategorie,
				true);
		ListView listaCanali = (ListView) findViewById(android.R.id.list);
		listaCanali.setTag("home");
		listaCanali.setItemsCanFocus(false);

		if (listaStringa != null) {
			listaCanali.setAdapter(listaStringa);
		}

		dbhelper.close();
	}
}
