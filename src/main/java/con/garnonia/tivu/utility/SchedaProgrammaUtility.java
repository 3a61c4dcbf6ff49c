package con.garnonia.tivu.utility;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnonia.tivu.R;
import com.garnonia.tivu.constants.NetConstants;
import com.garnonia.tivu.database.DatabaseTivuHelper;
import com.garnonia.tivu.net.NetHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * The Class SchedaProgrammaUtility.
 */
public class SchedaProgrammaUtility {

	/**
	 * Prepare scheda programma dialog.
	 *
	 * @param dialog the dialog
	 * @param currentProgrammaSelected the current programma selected
	 * @param context the context
	 */
	public static void prepareSchedaProgrammaDialog(Dialog dialog,
			Cursor currentProgrammaSelected,Context context) {
		SimpleDateFormat dateFormatter=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The start is shown with date and time and the end with time only, joined by " - ".
		SimpleDateFormat italianFullDateFormatter=new SimpleDateFormat("dd-MM-yyyy HH:mm");
		SimpleDateFormat italianOraDateFormatter=new SimpleDateFormat("HH:mm");
		Date oraInizio = null;
		Date oraFine = null;
		try {
			oraInizio=dateFormatter.parse(currentProgrammaSelected.getString(currentProgrammaSelected.getColumnIndex("tpa_ora")));
			oraFine=dateFormatter.parse(currentProgrammaSelected.getString(currentProgrammaSelected.getColumnIndex("tpa_ora_fine")));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		String nomeImmagine=currentProgrammaSelected.getString(currentProgrammaSelected.getColumnIndex("tca_logo"));
		String nomeProgramma= currentProgrammaSelected.getString(currentProgrammaSelected.getColumnIndex("tpa_titolo"));
		String genereProgramma= 	currentProgrammaSelected.getString(currentProgrammaSelected.getColumnIndex("tpa_tipoprogr"))+" "+
									currentProgrammaSelected.getString(currentProgrammaSelected.getColumnIndex("tpa_genere"));
		// A time that does not parse leaves both dates null, and the sheet then shows no time.
		String orarioProgramma= 	oraFine==null ? "" : italianFullDateFormatter.format(oraInizio)+" - "+
									italianOraDateFormatter.format(oraFine);
		String tramaProgramma= currentProgrammaSelected.getString(currentProgrammaSelected.getColumnIndex("tpa_trama_comp"));
		final TextView trama=(TextView) dialog.findViewById(R.id.trama);
		// A reused dialog shows the programme of its latest preparation; a plot that arrives later
		// fills only the sheet of its own programme.
		trama.setTag(currentProgrammaSelected);
		// Only when no stored plot exists: it is fetched from the server on a thread of its own, and
		// the sheet shows it when it arrives, or a placeholder if still empty. Only a fetched plot is
		// stored, keyed by start, end and preferred title, so a failed fetch is tried again.
		final boolean tramaDaScaricare= tramaProgramma==null || tramaProgramma.equalsIgnoreCase("");
		if(tramaDaScaricare) {
			tramaProgramma="Caricamento...";
			final Handler handler=new Handler();
			new Thread() {
				public void run() {
					String tramaCompleta= getTramaCompleta(currentProgrammaSelected);
					if(tramaCompleta==null || tramaCompleta.equalsIgnoreCase("")) tramaCompleta="Trama non disponibile";
					else {
						DatabaseTivuHelper dbhelper = new DatabaseTivuHelper(context,"tivu",null,1);
						dbhelper.insertTrama(tramaCompleta,
								currentProgrammaSelected.getString(currentProgrammaSelected.getColumnIndex("tpa_ora")),
								currentProgrammaSelected.getString(currentProgrammaSelected.getColumnIndex("tpa_ora_fine")),
								currentProgrammaSelected.getString(currentProgrammaSelected.getColumnIndex("tpa_titolo_pref")));
						dbhelper.close();
					}
					currentProgrammaSelected.close();
					final String testo="Trama: "+tramaCompleta;
					handler.post(new Runnable() {
						public void run() {
							if(trama.getTag()==currentProgrammaSelected) trama.setText(testo);
						}
					});
				}
			}.start();
		}
		dialog.setTitle("Scheda Programma");
		((TextView) dialog.findViewById(R.id.titoloProgramma)).setText("Titolo: "+nomeProgramma);
		((TextView) dialog.findViewById(R.id.genere)).setText("Genere: "+genereProgramma);
		((TextView) dialog.findViewById(R.id.orario)).setText("Orario: "+orarioProgramma);
		trama.setText("Trama: "+tramaProgramma);
		Bitmap bitmap=ImageUtility.readBitmap(context, nomeImmagine);
		ImageView logo=(ImageView) dialog.findViewById(R.id.headerLogo);
		logo.setBackgroundResource(R.drawable.tivu_white_rounded_bg);
		logo.setImageBitmap(bitmap);
		// Closes the caller's cursor, here or, while a plot is fetched, on that thread once it has
		// read it, so callers must not use it after this returns.
		if(!tramaDaScaricare) currentProgrammaSelected.close();
	}

	/**
	 * Gets the trama completa.
	 *
	 * @param currentRecord the current record
	 * @return the trama completa
	 */
	public static String getTramaCompleta(Cursor currentRecord) {
		String tramaProgramma=null;
		// The request runs on the calling thread, which must not be the main one.
		NetHelper serverCaller = new NetHelper(5000);
		Hashtable<String,String> parameters = new Hashtable<String,String>();
		Hashtable<String,String> headers = new Hashtable<String,String>();
		parameters.put("ora",currentRecord.getString(currentRecord.getColumnIndex("tpa_ora")));
		parameters.put("ora_fine",currentRecord.getString(currentRecord.getColumnIndex("tpa_ora_fine")));
		parameters.put("titolopref",currentRecord.getString(currentRecord.getColumnIndex("tpa_titolo_pref")));
		String tramaString = serverCaller.doPost(NetConstants.URLGETTRAME, parameters,headers);
		JSONObject tramaData = null;
		// Any failure, including a null response or a missing "palinsesto" object, is caught, and
		// the method returns null.
		try {
			tramaData = (new JSONObject(tramaString)).getJSONObject("palinsesto");
			Iterator<String> tramaKeys = tramaData.keys();
			// Only the "tc" value under the first key returned by keys() is used, trimmed.
			if(tramaKeys.hasNext()){
				String key = tramaKeys.next();
				tramaProgramma =tramaData.getJSONObject(key).getString("tc").trim();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tramaProgramma;
	}
}
