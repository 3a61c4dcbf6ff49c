package con.garnonia.tivu.utility;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.CalendarContract;

import com.garnonia.tivu.R;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * The Class CalendarUtility.
 */
public class CalendarUtility {

	/**
	 * Adds the programme in the cursor to the first calendar of the device.
	 *
	 * @param programma a getDettaglioProgramma row, already on its first row
	 * @param context the context
	 * @return true when the calendar took the event
	 */
	public static boolean addCalendario(Cursor programma, Context context) {
		SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		ContentResolver resolver = context.getContentResolver();
		// No calendar, an unreadable time or a missing permission all mean the event was not added.
		try {
			long inizio = dateFormatter.parse(programma.getString(programma.getColumnIndex("tpa_ora"))).getTime();
			long fine = dateFormatter.parse(programma.getString(programma.getColumnIndex("tpa_ora_fine"))).getTime();

			Cursor calendari = resolver.query(CalendarContract.Calendars.CONTENT_URI,
					new String[] { CalendarContract.Calendars._ID }, null, null, null);
			if (calendari == null) {
				return false;
			}
			if (!calendari.moveToFirst()) {
				calendari.close();
				return false;
			}
			long calendarioId = calendari.getLong(0);
			calendari.close();

			ContentValues evento = new ContentValues();
			evento.put(CalendarContract.Events.CALENDAR_ID, calendarioId);
			evento.put(CalendarContract.Events.TITLE, programma.getString(programma.getColumnIndex("tpa_titolo")));
			evento.put(CalendarContract.Events.DESCRIPTION, context.getString(R.string.aggiunta_evento_description,
					programma.getString(programma.getColumnIndex("tpa_emittente"))));
			evento.put(CalendarContract.Events.DTSTART, inizio);
			evento.put(CalendarContract.Events.DTEND, fine);
			evento.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
			return resolver.insert(CalendarContract.Events.CONTENT_URI, evento) != null;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
