package com.garnonia.tivu.listadapters;

import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.garnonia.tivu.R;

/**
 * Mappa la lista delle categorie (o dei generi di una categoria).
 */

public class CategorieAdapter extends CursorAdapter {

	 public CategorieAdapter(Context context, Cursor c, boolean autoRequery) {
		super(context, c, autoRequery);
	 }

	@Override
	public void bindView(View row, Context context, Cursor cursor) {
		// The _id column holds the category, or the genre at level 2; categoriaClicked reads it
		// back from the row tag.
		String categoria = cursor.getString(cursor.getColumnIndex(BaseColumns._ID));
		((TextView) row.findViewById(R.id.categoriaprogramma)).setText(categoria);
		row.setTag(categoria);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		final LayoutInflater inflater = LayoutInflater.from(context);
		final View row = inflater.inflate(R.layout.row_categorie, null);
		row.setClickable(true);
		row.setFocusable(true);
		return row;
	}

}
