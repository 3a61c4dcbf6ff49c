/*
 * Binds each cursor row, which holds a channel's tca_* columns together with a program's tpa_*
 * columns, to a row_canale_orainonda view. newView inflates the row and remembers the parent's tag
 * in parentViewTag, and bindView reads that value later. bindView fills in the logo, title, genre,
 * time span and channel-type label, and shows the star from FavListMap. It then restyles the row
 * for the evening view or for search and mixed lists. The row's tag holds the channel code by
 * default, but becomes the program id when the star button is turned into a calendar button.
 */
package com.garnonia.tivu.listadapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnonia.tivu.ListaProgrammiMistiActivity;
import com.garnonia.tivu.R;
import com.garnonia.tivu.SearchableActivity;
import com.garnonia.tivu.StaseraActivity;
import com.garnonia.tivu.database.FavListMap;

import con.garnonia.tivu.utility.ImageUtility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Mappa la lista dei canali.
 */

public class CanaleAdapter extends CursorAdapter {

    /**
     * Starts as "" and keeps the last non-null parent tag that newView saw, so bindView's
     * "stasera" check depends on an earlier newView call.
     */
    private String parentViewTag = "";

	
	 public CanaleAdapter(Context context, Cursor c) {
		super(context, c);
	}
	 
	 public CanaleAdapter(Context context, Cursor c, boolean autoRequery) {
		super(context, c, autoRequery);
	 }

	@Override
	public void bindView(View row, Context context, Cursor cursor) {	
		
		// Both times are read as "yyyy-MM-dd HH:mm:ss". On a parse failure they stay null, and the
		// row shows no time.
		SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat italianFullDateFormatter = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		SimpleDateFormat italianOraDateFormatter = new SimpleDateFormat("HH:mm");
		Date oraInizio = null;
		Date oraFine = null;
		try {
			// If tpa_ora fails to parse, tpa_ora_fine is never parsed and both times stay null. If
			// only tpa_ora_fine fails, oraInizio is set but oraFine stays null.
			oraInizio = dateFormatter.parse(cursor.getString(cursor.getColumnIndex("tpa_ora")));
			oraFine = dateFormatter.parse(cursor.getString(cursor.getColumnIndex("tpa_ora_fine")));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		String codiceCanale = cursor.getString(cursor.getColumnIndex("tca_codice"));
		String nomeImmagine = cursor.getString(cursor.getColumnIndex("tca_logo"));
		String nomeProgramma = cursor.getString(cursor.getColumnIndex("tpa_titolo"));
		// The two columns are joined with one space, for example "Film" and "Commedia" give "Film
		// Commedia".
		String genereProgramma = cursor.getString(cursor.getColumnIndex("tpa_tipoprogr")) + " " + cursor.getString(cursor.getColumnIndex("tpa_genere"));
		String preferito = null;
		
		
		/* 
		 * tca_tipo:
		 * 0 = solo digitale terrestre
		 * 1 = solo tivusat
		 */
		String tipo = cursor.getString(cursor.getColumnIndex("tca_tipo"));
		// Any code other than "0" or "1" sets the label to "". Rows are reused, so the label must
		// always be set, or an old row's text would remain.
		if (tipo.equals("0")){
			tipo = "solo dig. terrestre";
			((TextView) row.findViewById(R.id.tipocanale)).setText(tipo);	
		}else if (tipo.equals("1")){
			tipo = "solo tivùsat";
			((TextView) row.findViewById(R.id.tipocanale)).setText(tipo);	
		}else{
			((TextView) row.findViewById(R.id.tipocanale)).setText("");	
		}

		// A channel counts as a favourite only when the map holds a non-empty value for its code.
		// An empty string counts the same as no entry.
		if (FavListMap.getListaFav().get(codiceCanale)!=null && !FavListMap.getListaFav().get(codiceCanale).equalsIgnoreCase("")){
			preferito  = FavListMap.getListaFav().get(codiceCanale);
		}
		
		// Only oraFine is checked, because a non-null oraFine means oraInizio parsed first. For
		// example, a program from 20:30 to 22:00 shows "20:30 - 22:00".
		String orarioProgramma = oraFine == null ? "" : italianOraDateFormatter.format(oraInizio) + " - " + italianOraDateFormatter.format(oraFine);
		Bitmap bitmap = ImageUtility.readBitmap(context, nomeImmagine);
		ImageView logo = (ImageView) row.findViewById(R.id.logoCanale);
		logo.setImageBitmap(bitmap);
		((TextView) row.findViewById(R.id.oraInOnda)).setText(nomeProgramma);
		((TextView) row.findViewById(R.id.genere)).setText(genereProgramma);
		((TextView) row.findViewById(R.id.orario)).setText(orarioProgramma);
		
		
		// preferito
		if (preferito!=null){
			((ImageView) row.findViewById(R.id.preferito)).setImageResource(R.drawable.stellaattiva2x);			
		}else{
			((ImageView) row.findViewById(R.id.preferito)).setImageResource(R.drawable.stelladisattiva2x);			
		}
		((ImageView) row.findViewById(R.id.preferito)).setTag("preferito");
		// Click handling has to read this tag together with the button's tag ("preferito" or
		// "calendario"), since the blocks below may replace the channel code with a program id.
		row.setTag(codiceCanale);
		
		// Per avere il paddding convertito dai dp in px.
		final float scale = context.getResources().getDisplayMetrics().density;
		// The pixel value is truncated from dp * density + 0.5. For example, with a density of
		// 1.5, 3 * 1.5 + 0.5 = 5.0, which gives 5 px.
		final int dp = 3;
		
		// Vista di stasera: pulsante calendario al posto del preferito
		if (context instanceof StaseraActivity || parentViewTag.equals("stasera")){
			logo.setBackgroundResource(R.drawable.tivu_white_rounded_bg);
			((TextView) row.findViewById(R.id.oraInOnda)).setTextColor(Color.parseColor("#FFFFFF"));
			((TextView) row.findViewById(R.id.genere)).setTextColor(Color.parseColor("#FFFFFF"));
			((TextView) row.findViewById(R.id.orario)).setTextColor(Color.parseColor("#FFFFFF"));
			row.setBackgroundResource(R.drawable.tivu_blu_horizontal_bg);
			Integer codiceProgramma = cursor.getInt(cursor.getColumnIndex("tpa_id"));
			ImageView pulsanteAddCalendario = ((ImageView) row.findViewById(R.id.preferito));
			int pixels = (int) (dp * scale + 0.5f);
			pulsanteAddCalendario.setPadding(pixels, pixels, pixels, pixels);
			pulsanteAddCalendario.setImageResource(R.drawable.add_calendario);
			pulsanteAddCalendario.setTag("calendario");
			// Replaces the channel code set above with the program id.
			row.setTag(codiceProgramma);
		}
		
		// Ricerca e liste miste: data completa e pulsante calendario
		if (context instanceof SearchableActivity || context instanceof ListaProgrammiMistiActivity) {
			orarioProgramma = oraFine == null ? "" : italianFullDateFormatter.format(oraInizio) + " - " + italianOraDateFormatter.format(oraFine);				
			((TextView) row.findViewById(R.id.orario)).setText(orarioProgramma);
			ImageView pulsanteAddCalendario = ((ImageView) row.findViewById(R.id.preferito));
			int pixels = (int) (dp * scale + 0.5f);
			pulsanteAddCalendario.setPadding(pixels, pixels, pixels, pixels);
			pulsanteAddCalendario.setImageResource(R.drawable.add_calendario);
			pulsanteAddCalendario.setTag("calendario");
			Integer codiceProgramma = cursor.getInt(cursor.getColumnIndex("tpa_id"));
			row.setTag(codiceProgramma);
		}
		
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
        Log.d(this.getClass().getName(), "New View in Adapter: " + parent.getTag());
        
        // A parent without a tag leaves the earlier value in place instead of clearing it.
        if (parent.getTag() != null) {
            parentViewTag = parent.getTag().toString();
        }
        
		final LayoutInflater inflater = LayoutInflater.from(context);
		final View row = inflater.inflate(R.layout.row_canale_orainonda, null);
		// Marks the row as clickable and focusable for the list's click and focus handling.
		row.setClickable(true);
		row.setFocusable(true);

		return row;
	}



}
