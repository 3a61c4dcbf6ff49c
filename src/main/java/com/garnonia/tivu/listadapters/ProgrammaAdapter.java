package com.garnonia.tivu.listadapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.garnonia.tivu.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Mappa la lista dei programmi.
 */

public class ProgrammaAdapter extends CursorAdapter {

	
	 public ProgrammaAdapter(Context context, Cursor c) {
		super(context, c);
	}
	 
	 public ProgrammaAdapter(Context context, Cursor c, boolean autoRequery) {
		super(context, c, autoRequery);
	 }

	@Override
	public void bindView(View row, Context context, Cursor cursor) {	
		
		// Dates from the cursor must match "yyyy-MM-dd HH:mm:ss". Otherwise the catch below leaves
		// them null, and the row shows no time.
		SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat italianFullDateFormatter = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		SimpleDateFormat italianOraDateFormatter = new SimpleDateFormat("HH:mm");
		// This takes the time at bind, so the on-air highlight only changes when the row is bound
		// again.
		Date ora = new Date();
		Date oraInizio = null;
		Date oraFine = null;
		try {
			
			// orario trasmissione
			oraInizio = dateFormatter.parse(cursor.getString(cursor.getColumnIndex("tpa_ora")));
			oraFine = dateFormatter.parse(cursor.getString(cursor.getColumnIndex("tpa_ora_fine")));
			
			// la prima serata va dalle 20:30 alle 22:00
			Date primaSerataInizio = italianOraDateFormatter.parse("20:30");
			Date primaSerataFine =   italianOraDateFormatter.parse("22:00");
			
			// colore la riga in base all'orario (prima serata, in onda in quel momento, giornata intera)
			((TextView) row.findViewById(R.id.titoloProgramma)).setTextColor(Color.parseColor("#005bb4"));
			((TextView) row.findViewById(R.id.genere)).setTextColor(Color.parseColor("#000000"));
			((TextView) row.findViewById(R.id.orario)).setTextColor(Color.parseColor("#000000"));
			row.setBackgroundResource(R.drawable.tivu_gray_vertical_bg);
			
			// This rebuilds the start as hour and minute only, so it lands on the same base day as
			// the 20:30 and 22:00 bounds and the date is ignored. Example: a start at 21:15 is
			// after 20:30 and before 22:00, so it counts as prima serata. A start at exactly 20:30
			// counts too: the start bound is inclusive, the end bound exclusive.
			Date oraInizioStasera = italianOraDateFormatter.parse(oraInizio.getHours() + ":" + oraInizio.getMinutes());
			// The on-air check takes priority over prima serata.
			if (ora.after(oraInizio) && ora.before(oraFine)){
				// sta andando in onda
				((TextView) row.findViewById(R.id.titoloProgramma)).setTextColor(Color.parseColor("#FFFFFF"));
				((TextView) row.findViewById(R.id.genere)).setTextColor(Color.parseColor("#FFFFFF"));
				((TextView) row.findViewById(R.id.orario)).setTextColor(Color.parseColor("#FFFFFF"));
				row.setBackgroundColor(Color.parseColor("#ff821a"));
			}else if (!oraInizioStasera.before(primaSerataInizio) && oraInizioStasera.before(primaSerataFine)){
				// prima serata
				((TextView) row.findViewById(R.id.titoloProgramma)).setTextColor(Color.parseColor("#FFFFFF"));
				((TextView) row.findViewById(R.id.genere)).setTextColor(Color.parseColor("#FFFFFF"));
				((TextView) row.findViewById(R.id.orario)).setTextColor(Color.parseColor("#FFFFFF"));
				row.setBackgroundResource(R.drawable.tivu_blu_horizontal_bg);
			}
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Integer codiceProgramma = cursor.getInt(cursor.getColumnIndex("tpa_id"));
		String nomeProgramma = cursor.getString(cursor.getColumnIndex("tpa_titolo"));
		String genereProgramma = cursor.getString(cursor.getColumnIndex("tpa_tipoprogr")) + " " + cursor.getString(cursor.getColumnIndex("tpa_genere"));
		String orarioProgramma = oraFine == null ? "" : italianFullDateFormatter.format(oraInizio) + " - " + italianOraDateFormatter.format(oraFine);			
		((TextView) row.findViewById(R.id.titoloProgramma)).setText(nomeProgramma);
		((TextView) row.findViewById(R.id.genere)).setText(genereProgramma);
		((TextView) row.findViewById(R.id.orario)).setText(orarioProgramma);
		// The row tag is the program id, read when the row is clicked.
		row.setTag(codiceProgramma);
		
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		final LayoutInflater inflater = LayoutInflater.from(context);
		final View row = inflater.inflate(R.layout.row_programma_nologo, null);
		row.setClickable(true);
		row.setFocusable(true);
		return row;
	}

}
