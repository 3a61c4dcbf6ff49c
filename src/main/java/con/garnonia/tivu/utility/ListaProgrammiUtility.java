package con.garnonia.tivu.utility;

import android.database.Cursor;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The Class ListaProgrammiUtility.
 */
public class ListaProgrammiUtility {

	/**
	 * Gets the current ora in onda row.
	 *
	 * @param result the result
	 * @return the current ora in onda row
	 */
	public static int getCurrentOraInOndaRow(Cursor result) {
		// Stays 0 when the cursor is empty or no row is airing now, so that case looks the same as
		// a match on the first row.
		int positionOffsetItem = 0;
		Date now= new Date();
		SimpleDateFormat dateFormatter=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		if(result.getCount()>0){
			int i=0;
			// Iteration starts from the cursor's current position, so i counts from there. The
			// cursor is left at the matching row or past the last one.
			while(result.moveToNext()){
				Date oraInizio;
				Date oraFine;
				try {
					oraInizio=dateFormatter.parse(result.getString(result.getColumnIndex("tpa_ora")));
					oraFine=dateFormatter.parse(result.getString(result.getColumnIndex("tpa_ora_fine")));
				} catch (ParseException e) {
					e.printStackTrace();
					// A row that fails to parse still advances i, keeping it aligned with the row
					// positions.
					i++;
					continue;
				}
				// Both bounds are exclusive, so a program starting or ending exactly now does not
				// match.
				if(now.after(oraInizio) && now.before(oraFine)) {
					positionOffsetItem=i;
					break;
				}
				i++;
			}
		}
		return positionOffsetItem;
	}
	
}
