/*
 * Keeps the programme guide in a local SQLite database: it creates the channel, schedule,
 * favourite and settings tables, loads channels and schedule from downloaded JSON, and returns
 * Cursors for what is on now, tonight, by category, by channel, by search and for favourites.
 * insertCanali fills the static channelsHD map that insertPalinsesto reads, so insertCanali must
 * run first in the process or that lookup has no map to read. getCanali and getCanaliPreferiti
 * rebuild the shared FavListMap, and toggleCanalePreferito edits that same map, so it needs one of
 * them to have set it. Every time filter compares text built with SimpleDateFormat against the
 * stored schedule text.
 */
package com.garnonia.tivu.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.garnonia.tivu.constants.SectionConstants;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SQLite store for channels, schedule and favourites. Schedule times are stored as text in
 * "yyyy-MM-dd HH:mm:ss" form, as downloaded, and every time filter here compares that text.
 */
public class DatabaseTivuHelper extends SQLiteOpenHelper {

	private static final String PROGRAMMI_PREFERITI = "tprogrammi_preferiti";
	private static final String CANALI_PREFERITI = "tcanali_preferiti";
	private static final String CONF = "tconf";
	private static final String QUALITA = "tqualita";
	private static final String VISIBILITA = "tvisibilita";
	private static final String CANALI = "tcanali";
	private static final String PALINSESTI = "tpalinsesti";

	private static final String tprogrammi_preferiti_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS" + " ["
			+ PROGRAMMI_PREFERITI + "] (" + "[_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
			+ "[tpr_titolo_pref] VARCHAR(255));";

	private static final String tcanali_preferiti_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS" + " ["
			+ CANALI_PREFERITI + "] (" + "[_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
			+ "[tca_codice_pref] VARCHAR(255) NOT NULL);";

	private static final String tqualita_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS" + " ["
			+ QUALITA + "] (" + "[_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " + "[tqu_value] VARCHAR, "
			+ "[tqu_name] VARCHAR" + ");";

	private static final String tvisibilita_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS" + " ["
			+ VISIBILITA + "] (" + "[_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " + "[tvi_value] VARCHAR, "
			+ "[tvi_name] VARCHAR" + ");";

	private static final String tcanali_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS" + " ["
			+ CANALI + "] (" + "[_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " + "[tca_codice] VARCHAR(255), "
			+ "[tca_nome] VARCHAR(255), " + "[tca_logo] VARCHAR(255), " + "[tca_tipo] INTEGER, "
			+ "[tca_num_canale] INTEGER DEFAULT 0, " + "[tca_ordine_canale] INTEGER, " + "[tivu] INTEGER" + ");";

	/**
	 * SQLite does not enforce the declared VARCHAR lengths, so longer titles and plots are stored
	 * whole; tpa_ora and tpa_ora_fine keep the downloaded text unchanged.
	 */
	private static final String tpalinsesti_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS" + " ["
			+ PALINSESTI + "] (" + "[_id] INTEGER NOT NULL PRIMARY KEY ASC AUTOINCREMENT, "
			+ "[tpa_emittente_cod] VARCHAR(10), " + "[tpa_emittente] VARCHAR(10), " + "[tpa_ora] DATETIME, "
			+ "[tpa_ora_fine] DATETIME, " + "[tpa_titolo] VARCHAR(10), " + "[tpa_titolo_pref] VARCHAR(10), "
			+ "[tpa_sottotitolo] VARCHAR(10), " + "[tpa_puntata] VARCHAR(10), " + "[tpa_tipoprogr] VARCHAR(10), "
			+ "[tpa_genere] VARCHAR(10), " + "[tpa_visibilita] VARCHAR(10), " + "[tpa_qualita] VARCHAR(10), "
			+ "[tpa_trama] INTEGER, " + "[tpa_primatv] INTEGER, " + "[tpa_sottotitoli] VARCHAR(10), "
			+ "[tpa_replica] INTEGER, " + "[tpa_immagine] VARCHAR(10), " + "[tpa_trama_comp] VARCHAR(10), "
			+ "[tpa_pay] VARCHAR(10) DEFAULT 0, " + "[tpa_scelti] VARCHAR(10) DEFAULT 0" + ");";
	private static final String tconf_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS" + " ["
			+ CONF + "] (" + "[_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " + "[tco_dateimport_tcanali] DATETIME, "
			+ "[tco_dateimport_tpalinsesti] DATETIME" + ");";

	/**
	 * The index leads with the channel code and then start and end, which matches the channel and
	 * time filters the queries below apply to tpalinsesti.
	 */
	private static final String tpalinsesti_INDEX_CREATE = "CREATE INDEX IF NOT EXISTS [palinsestiindex] ON "
			+ PALINSESTI + " (tpa_emittente_cod,tpa_ora,tpa_ora_fine);";

	// Channel codes that also get an "HD" copy, filled by insertCanali and read by insertPalinsesto
	private static HashMap<String, String> channelsHD = null;

	/**
	 * All arguments go straight to SQLiteOpenHelper, which calls onCreate the first time the named
	 * database is opened.
	 */
	public DatabaseTivuHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	/**
	 * Every statement uses IF NOT EXISTS, so running it again is harmless; the index is created
	 * after tpalinsesti because it refers to that table.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		db.execSQL(tprogrammi_preferiti_TABLE_CREATE);
		db.execSQL(tcanali_preferiti_TABLE_CREATE);
		db.execSQL(tqualita_TABLE_CREATE);
		db.execSQL(tvisibilita_TABLE_CREATE);
		db.execSQL(tcanali_TABLE_CREATE);
		db.execSQL(tpalinsesti_TABLE_CREATE);
		db.execSQL(tconf_TABLE_CREATE);
		db.execSQL(tpalinsesti_INDEX_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	public Cursor getCanali() {

		SQLiteDatabase db = this.getReadableDatabase();

		Date now = new Date();

		// Now is formatted without seconds while stored times have them. At 20:30 a programme
		// starting at ...20:30:00 compares greater, so it only counts as on air from the next
		// minute, while one ending at ...20:30:00 still counts.
		SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		String dateFormatted = dateFormatter.format(now);

		// The select list names tcanali literally next to the CANALI constant, so renaming that
		// table means editing this string too.
		String query =

		"select tcanali.*, " + CANALI_PREFERITI + ".*, " + PALINSESTI + ".*  " + "from " + CANALI + " "
				+ "LEFT JOIN " + CANALI_PREFERITI + " ON " + CANALI + ".tca_codice = " + CANALI_PREFERITI
				+ ".tca_codice_pref " + "INNER JOIN " + PALINSESTI + " " + "ON " + PALINSESTI + ".tpa_emittente_cod = "
				+ CANALI + ".tca_codice " + "where " + "(" + PALINSESTI + ".tpa_ora < '" + dateFormatted + "'"
				+ " and " + PALINSESTI + ".tpa_ora_fine > '" + dateFormatted + "') " + "order by " + CANALI
				+ ".tca_ordine_canale" + ";";

		// The INNER JOIN keeps only channels that have a programme on air now; a channel with none
		// is left out.
		Cursor canaliCursor = db.rawQuery(query, null);

		// Cache which channels are favourites (empty string when not)
		HashMap<String, String> curFavorites = new HashMap<String, String>();
		// This loop walks the cursor to its end, so callers must move it back, for example with
		// moveToFirst, before reading rows. A channel with two overlapping current programmes is
		// put twice and keeps the last value.
		while (canaliCursor.moveToNext()) {
			String codiceCanale = canaliCursor.getString(canaliCursor.getColumnIndex("tca_codice"));
			String preferito = "";
			if (canaliCursor.getColumnIndex("tca_codice_pref") != -1) {
				// The column is always in the select list, so this branch always runs; for a
				// channel with no favourite row the left join gives NULL, which getString returns
				// as null.
				preferito = canaliCursor.getString(canaliCursor.getColumnIndex("tca_codice_pref"));
			}
			curFavorites.put(codiceCanale, preferito);
		}
		FavListMap.setListaFav(curFavorites);
		return canaliCursor;
	}

	public Cursor getCanaliPreferiti() {

		SQLiteDatabase db = this.getReadableDatabase();

		Date now = new Date();

		SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		String dateFormatted = dateFormatter.format(now);

		// The query starts from the favourites, but the where clause on tpalinsesti drops any
		// favourite with no programme on air now, and also any whose code has no channel row.
		String query =

		"select tcanali.*, " + CANALI_PREFERITI + ".*, " + PALINSESTI + ".* " + "from " + CANALI_PREFERITI + " "
				+ "LEFT JOIN " + CANALI + " ON " + CANALI + ".tca_codice = " + CANALI_PREFERITI + ".tca_codice_pref "
				+ "LEFT JOIN " + PALINSESTI + " ON " + PALINSESTI + ".tpa_emittente_cod = " + CANALI + ".tca_codice "
				+ "where " + " (" + PALINSESTI + ".tpa_ora < '" + dateFormatted + "'" + " and " + PALINSESTI
				+ ".tpa_ora_fine > '" + dateFormatted + "') " + "order by " + CANALI + ".tca_ordine_canale" + ";";

		Cursor canaliCursor = db.rawQuery(query, null);

		HashMap<String, String> curFavorites = new HashMap<String, String>();

		while (canaliCursor.moveToNext()) {
			String codiceCanale = canaliCursor.getString(canaliCursor.getColumnIndex("tca_codice"));
			String preferito = "";
			if (canaliCursor.getColumnIndex("tca_codice_pref") != -1) {
				preferito = canaliCursor.getString(canaliCursor.getColumnIndex("tca_codice_pref"));
			}
			curFavorites.put(codiceCanale, preferito);
		}
		FavListMap.setListaFav(curFavorites);
		return canaliCursor;
	}

	public Cursor getOraInOnda() {

		SQLiteDatabase db = this.getReadableDatabase();

		Date now = new Date();

		SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		String dateFormatted = dateFormatter.format(now);

		// The schedule _id is also returned as tpa_id, matching the alias the joined queries use,
		// so readers can take the programme id from the same column name.
		String query = "select " + PALINSESTI + ".*, " + PALINSESTI + "." + BaseColumns._ID + " as "
				+ "tpa_id" + " " + "from " + PALINSESTI + " " + "where " + PALINSESTI + ".tpa_ora < '"
				+ dateFormatted + "' and " + PALINSESTI + ".tpa_ora_fine > '" + dateFormatted + "' " + "order by "
				+ PALINSESTI + ".tpa_ora" + ";";

		Cursor canaliCursor = db.rawQuery(query, null);

		return canaliCursor;
	}

	public Cursor getStasera(long millisDelay) {

		SQLiteDatabase db = this.getReadableDatabase();

		// millisDelay moves the day whose window is built; 86400000 gives tomorrow's 20:30 to
		// 21:49:59 window.
		Date now = new Date(System.currentTimeMillis() + millisDelay);

		// Prime-time window of the given day. Downloaded times carry seconds, so the end bound
		// takes the whole 21:49 minute.
		SimpleDateFormat dateFormatterInizio = new SimpleDateFormat("yyyy-MM-dd 20:30");
		// The digits in both patterns are literal text, so only the date part follows now. A start
		// at ...20:30:00 compares greater than ...20:30 and passes >=, and one at ...21:49:59
		// equals the end bound and passes <=.
		SimpleDateFormat dateFormatterFine = new SimpleDateFormat("yyyy-MM-dd 21:49:59");

		String dateFormattedInizio = dateFormatterInizio.format(now);
		String dateFormattedFine = dateFormatterFine.format(now);

		// Programmes whose type is NULL also drop out, because <> with NULL is not true in SQL.
		String query = "select " + PALINSESTI + ".*, " + PALINSESTI + "." + BaseColumns._ID + " as tpa_id, "
				+ PROGRAMMI_PREFERITI + ".*, " + CANALI + ".* " + "from " + PALINSESTI + " " + "LEFT JOIN "
				+ PROGRAMMI_PREFERITI + " ON " + PALINSESTI + ".tpa_titolo = " + PROGRAMMI_PREFERITI
				+ ".tpr_titolo_pref " + "INNER JOIN " + CANALI + " ON " + PALINSESTI + ".tpa_emittente_cod = " + CANALI
				+ ".tca_codice " + "where " + PALINSESTI + ".tpa_ora >= '" + dateFormattedInizio + "'" + " and "
				+ PALINSESTI + ".tpa_ora <= '" + dateFormattedFine + "' and " + PALINSESTI + ".tpa_tipoprogr <> 'Notiziario' "
				+ "order by " + CANALI + ".tca_ordine_canale, " + PALINSESTI + ".tpa_ora" + ";";

		Cursor canaliCursor = db.rawQuery(query, null);

		return canaliCursor;
	}

	public Cursor getCategorie() {

		SQLiteDatabase db = this.getReadableDatabase();

		// The distinct types are named _id, the column Android's CursorAdapter expects. The left
		// join keeps every schedule row, so each type in tpalinsesti appears once, NULL included.
		String query = "select distinct(tpa_tipoprogr) as _id " + "" + " from (" + "select " + PALINSESTI + ".*, "
				+ CANALI + ".* " + "from " + PALINSESTI + " " + "LEFT JOIN " + CANALI + " " + "ON " + PALINSESTI
				+ ".tpa_emittente_cod = " + CANALI + ".tca_codice)" + " " +

				"order by tpa_tipoprogr" + ";";

		Cursor canaliCursor = db.rawQuery(query, null);

		return canaliCursor;
	}

	public Cursor getGenere(String categoria) {

		SQLiteDatabase db = this.getReadableDatabase();

		String query = "select distinct(tpa_genere) as _id " + "" + " from (" + "select " + PALINSESTI + ".*, "
				+ CANALI + ".* " + "from " + PALINSESTI + " " + "LEFT JOIN " + CANALI + " " + "ON " + PALINSESTI
				+ ".tpa_emittente_cod = " + CANALI + ".tca_codice)" + " " + "where tpa_tipoprogr = ? "
				+ "order by tpa_genere;";

		// String.valueOf turns a null category into the text "null", which then has to match
		// literally.
		Cursor canaliCursor = db.rawQuery(query, new String[] { String.valueOf(categoria) });

		return canaliCursor;
	}

	public Cursor getProgrammiCategoria(String categoria, String genere, int giorno) {

		Date now = new Date();

		SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");

		Calendar calendarDate = new GregorianCalendar();
		calendarDate.setTime(now);
		if (giorno != -1) {
			// giorno is a Calendar.DAY_OF_WEEK value, and -1 keeps today. The next date with that
			// weekday is taken, today included.
			calendarDate.add(Calendar.DAY_OF_MONTH, (giorno - calendarDate.get(Calendar.DAY_OF_WEEK) + 7) % 7);
			now = calendarDate.getTime();
		}

		String dateFormatted = dateFormatter.format(now);

		SQLiteDatabase db = this.getReadableDatabase();

		String query = "select " + PALINSESTI + ".*, " + PALINSESTI + "." + BaseColumns._ID + " as tpa_id, "
				+ PROGRAMMI_PREFERITI + ".*, " + CANALI + ".* " + "from " + PALINSESTI + " " + "LEFT JOIN "
				+ PROGRAMMI_PREFERITI + " ON " + PALINSESTI + ".tpa_titolo = " + PROGRAMMI_PREFERITI
				+ ".tpr_titolo_pref " + "INNER JOIN " + CANALI + " ON " + PALINSESTI + ".tpa_emittente_cod = " + CANALI
				+ ".tca_codice " + "where " + PALINSESTI + ".tpa_tipoprogr = ?" + " and  "
				+ PALINSESTI + ".tpa_genere like ? and " + PALINSESTI + ".tpa_ora like '%"
				+ dateFormatted + "%' " + "order by " + PALINSESTI + ".tpa_ora" + ";";
		// genere gets a trailing %, so it matches genres that begin with it, and an empty genre
		// matches any non-NULL genre.
		String[] queryArgs = new String[] { categoria, genere + "%" };

		// Empty category: all programmes of the day
		if (categoria.equalsIgnoreCase("")) {
			query = "select " +

			PALINSESTI
					+ ".*, " +

					PALINSESTI
					+ "." + BaseColumns._ID + " as tpa_id, " +

					PROGRAMMI_PREFERITI + ".*, " + CANALI + ".* from " + PALINSESTI + " "

					+ "LEFT JOIN " + PROGRAMMI_PREFERITI + " ON " + PALINSESTI + ".tpa_titolo = "
					+ PROGRAMMI_PREFERITI + ".tpr_titolo_pref " +

					"INNER JOIN " +

					CANALI + " " + "ON " + PALINSESTI
					+ ".tpa_emittente_cod = " + CANALI + ".tca_codice " + "where " +

					PALINSESTI + ".tpa_tipoprogr like '%' and " +

					PALINSESTI + ".tpa_ora like '%" + dateFormatted + "%' " +

					"order by " + PALINSESTI + ".tpa_ora;";
			queryArgs = null;
		}

		Cursor canaliCursor = db.rawQuery(query, queryArgs);

		return canaliCursor;
	}

	public Cursor getProgrammiCanale(String emittenteCodice, int giorno) {

		SQLiteDatabase db = this.getReadableDatabase();
		Date now = new Date();

		SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");

		Calendar calendarDate = new GregorianCalendar();
		calendarDate.setTime(now);
		if (giorno != -1) {
			calendarDate.add(Calendar.DAY_OF_MONTH, (giorno - calendarDate.get(Calendar.DAY_OF_WEEK) + 7) % 7);
			now = calendarDate.getTime();
		}

		String dateFormatted = dateFormatter.format(now);

		// Only the schedule and favourite programmes are joined here, so no channel columns come
		// back, unlike the category and search queries.
		String query = "select " + PALINSESTI + ".*, " + PALINSESTI + "." + BaseColumns._ID + " as " +

		"tpa_id" + ", " + PROGRAMMI_PREFERITI + ".*  " + "from " + PALINSESTI + " " + "LEFT JOIN "
				+ PROGRAMMI_PREFERITI + " ON " + PALINSESTI + ".tpa_titolo = " + PROGRAMMI_PREFERITI
				+ ".tpr_titolo_pref " + "where " + PALINSESTI + ".tpa_emittente_cod = ?"
				+ " and " + PALINSESTI + ".tpa_ora like '%" + dateFormatted + "%' " + "order by " + PALINSESTI
				+ ".tpa_ora;";

		Cursor risultato = db.rawQuery(query, new String[] { String.valueOf(emittenteCodice) });

		return risultato;
	}

	public Cursor getCanaliLogo() {

		SQLiteDatabase db = this.getReadableDatabase();

		String query = null;

		// Type 2 channels are listed in both sections; type 0 only in the TIVU section and type 1
		// only in the other.
		if (SectionConstants.getSelectedSection().equals(SectionConstants.TIVU)) {
			query = "select " + CANALI + ".*  " + "from " + CANALI + " " + "where " + "(" + CANALI
					+ ".tca_tipo = 2 or " + CANALI + ".tca_tipo = 0)  " +

					"order by " + CANALI + ".tca_ordine_canale";
		} else {
			query = "select " + CANALI + ".*  " + "from " + CANALI + " " + "where " + "(" + CANALI + ".tca_tipo = 2 or "
					+ CANALI + ".tca_tipo = 1)  " +

					"order by " + CANALI + ".tca_ordine_canale";
		}
		Cursor risultato = db.rawQuery(query, null);

		return risultato;
	}

	public Cursor getCanaliPreferitiLogo() {

		SQLiteDatabase db = this.getReadableDatabase();

		// Starting from the favourites with a left join, a favourite code with no channel row
		// still comes back, with NULL channel columns, and SQLite sorts those NULL orders first.
		String query = "select " + CANALI + ".*, " + CANALI_PREFERITI + ".*  " + "from " + CANALI_PREFERITI + " "
				+ "LEFT JOIN " + CANALI + " ON " + CANALI + ".tca_codice = " + CANALI_PREFERITI + ".tca_codice_pref "
				+ "order by " + CANALI + ".tca_ordine_canale;";

		Cursor risultato = db.rawQuery(query, null);

		return risultato;
	}

	public Cursor getDettaglioProgramma(Integer programmaId) {

		SQLiteDatabase db = this.getReadableDatabase();

		// The id is quoted as text, and SQLite converts it to a number when comparing with the
		// INTEGER _id column; a null id becomes 'null' and matches no row.
		String query =

		"select * from " + PALINSESTI + " left join " + CANALI + " on " + CANALI + ".tca_codice = " + PALINSESTI
				+ ".tpa_emittente_cod" + " where " + PALINSESTI + "." + BaseColumns._ID + " = '" + programmaId + "'"
				+ ";";

		Cursor risultato = db.rawQuery(query, null);

		return risultato;
	}

	public Cursor getResultSearch(String searchQuery, Date dayRequested) {

		if (dayRequested == null) {
			dayRequested = new Date();
		}

		SQLiteDatabase db = this.getReadableDatabase();

		// The same pattern fills all six placeholders in order. A % or _ typed by the user acts as
		// a wildcard, SQLite's like ignores ASCII case, and an empty search matches any row with
		// one non-NULL searched field.
		String likeSearch = "%" + searchQuery + "%";

		String queryprogrammi = " where (tpa_titolo like ? or " + "tpa_sottotitolo like ? or "
				+ "tpa_puntata like ? or " + "tpa_trama_comp like ? or "
				+ "tpa_tipoprogr like ? or " + "tpa_genere like ?) ";

		String query = "select " + PALINSESTI + ".*, " + PALINSESTI + "." + BaseColumns._ID + " as " +

		"tpa_id" + ", " + PROGRAMMI_PREFERITI + ".*, " + CANALI + ".* from " + PALINSESTI + " "
				+

				"LEFT JOIN " + PROGRAMMI_PREFERITI + " ON " + PALINSESTI + ".tpa_titolo = " + PROGRAMMI_PREFERITI
				+ ".tpr_titolo_pref " +

				"INNER JOIN " + CANALI + " ON " + PALINSESTI + ".tpa_emittente_cod = " + CANALI + ".tca_codice "
				+

				queryprogrammi +

				"  order by " + PALINSESTI + ".tpa_ora;";

		// The INNER JOIN limits results to programmes whose channel code is in tcanali.
		Cursor canaliCursor = db.rawQuery(query,
				new String[] { likeSearch, likeSearch, likeSearch, likeSearch, likeSearch, likeSearch });

		return canaliCursor;
	}

	public boolean toggleCanalePreferito(String tcaCodice) {

		boolean isAdded = false;

		// SQLiteOpenHelper hands out one shared database object when it can be opened for writing,
		// so both handles normally point to the same connection.
		SQLiteDatabase db = this.getReadableDatabase();
		SQLiteDatabase dbwrite = this.getWritableDatabase();

		String query = "Select * FROM " + CANALI_PREFERITI + " where " + "tca_codice_pref" + " = ?;";
		Cursor risultato = db.rawQuery(query, new String[] { String.valueOf(tcaCodice) });
		// An existing favourite row means this call removes it. The delete removes every row with
		// that code, duplicates included, and the map keeps the code with an empty value.
		if (risultato.getCount() > 0) {
			String[] value = { tcaCodice };
			dbwrite.delete(CANALI_PREFERITI, "tca_codice_pref" + " = ?", value);
			FavListMap.getListaFav().put(tcaCodice, "");
			db.close();
			dbwrite.close();
		}
		else {
			ContentValues values = new ContentValues();
			values.put("tca_codice_pref", tcaCodice);
			dbwrite.insert(CANALI_PREFERITI, null, values);
			// FavListMap.getListaFav must already hold a map, set by getCanali or
			// getCanaliPreferiti, for these puts to work.
			FavListMap.getListaFav().put(tcaCodice, tcaCodice);
			db.close();
			dbwrite.close();
			isAdded = true;
		}
		risultato.close();
		// true means the channel is now a favourite, false that it was removed.
		return isAdded;
	}

	public void cleanCanali() {
		SQLiteDatabase db = this.getWritableDatabase();
		// An empty where clause makes SQLiteDatabase.delete remove every row in the table.
		db.delete(CANALI, "", null);
		db.close();
	}

	public void cleanPalinsesto() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(PALINSESTI, "", null);
		db.close();
	}

	public void insertCanali(JSONObject canali) {

		// The map is replaced on each load, so HD marks from an earlier load do not carry over.
		channelsHD = new HashMap<String, String>();

		SQLiteDatabase db = this.getWritableDatabase();

		JSONObject canaliList = null;

		try {
			canaliList = canali.getJSONObject("canali");
		}
		catch (JSONException e1) {
			e1.printStackTrace();
		}

		Iterator<String> canaliKeys = canaliList.keys();

		// All channel inserts commit together at setTransactionSuccessful; rows are added to what
		// is already stored, and emptying the table is cleanCanali's job.
		db.beginTransaction();

		while (canaliKeys.hasNext()) {
			String key = canaliKeys.next();
			JSONObject canale;
			try {
				// A missing field throws JSONException, which is printed, and only that channel is
				// skipped; the others are still inserted.
				canale = canaliList.getJSONObject(key);
				ContentValues values = new ContentValues();

				values.put("tca_codice", canale.getString("tca_codice"));

				// Channels without a tca_codice_wk are skipped
				if (canale.getString("tca_codice_wk").equals("")) {
					continue;
				}
				// HD channels are stored with an "HD" suffix on their code
				if (canale.getString("tca_num_canale").equalsIgnoreCase("1")) {
					channelsHD.put(canale.getString("tca_codice"), "1");
					values.put("tca_codice", canale.getString("tca_codice") + "HD");
				}
				values.put("tca_nome", canale.getString("tca_nome"));
				// Underscores and hyphens are removed and the name lowercased, so "Rai_1-HD"
				// becomes "rai1hd".
				values.put("tca_logo", canale.getString("tca_logo").replace("_", "").replace("-", "")
						.toLowerCase());
				values.put("tca_tipo", canale.getString("tca_tipo"));
				values.put("tca_num_canale", canale.getString("tca_num_canale"));
				values.put("tca_ordine_canale", canale.getString("tca_ordine_canale"));
				values.put("tivu", canale.getString("tivu"));
				db.insert(CANALI, null, values);
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		}

		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}


	public void insertPalinsesto(JSONObject palinsesto) {

		SQLiteDatabase db = this.getWritableDatabase();

		try {
			palinsesto = palinsesto.getJSONObject("palinsesto");
		}
		catch (JSONException e1) {
			e1.printStackTrace();
		}

		// Each key of the "palinsesto" object is one programme whose fields use short names, such
		// as ec for channel code and o and of for start and end.
		Iterator<String> palinsestoKeys = palinsesto.keys();

		db.beginTransaction();

		while (palinsestoKeys.hasNext()) {
			String key = palinsestoKeys.next();
			JSONObject programma;
			try {

				programma = palinsesto.getJSONObject(key);
				ContentValues values = new ContentValues();
				values.put("tpa_emittente_cod", programma.getString("ec"));
				values.put("tpa_emittente", programma.getString("e"));
				values.put("tpa_ora", programma.getString("o"));
				values.put("tpa_ora_fine", programma.getString("of"));
				values.put("tpa_titolo", programma.getString("t"));
				values.put("tpa_titolo_pref", programma.getString("tp"));
				values.put("tpa_sottotitolo", programma.getString("s"));
				values.put("tpa_puntata", programma.getString("pp"));
				values.put("tpa_tipoprogr", programma.getString("tt"));
				values.put("tpa_genere", programma.getString("g"));
				// The visibility, quality, first-showing, repeat, pay and selected flags are
				// always stored as "0" and the image as empty, whatever the download holds.
				values.put("tpa_visibilita", "0");
				values.put("tpa_qualita", "0");
				values.put("tpa_trama", programma.getString("tr"));
				values.put("tpa_primatv", "0");
				values.put("tpa_sottotitoli", programma.getString("si"));
				values.put("tpa_replica", "0");
				values.put("tpa_immagine", "");
				values.put("tpa_pay", "0");
				values.put("tpa_scelti", "0");
				db.insert(PALINSESTI, null, values);
				// Duplicate the programme for the HD version of the channel
				if (channelsHD.get(programma.getString("ec")) != null) {
					values.put("tpa_emittente_cod", programma.getString("ec") + "HD");
					db.insert(PALINSESTI, null, values);
				}

			}
			catch (JSONException e) {

				e.printStackTrace();
			}
		}

		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}
	
	public void insertTrama(String trama, String ora, String oraFine, String titoloPref) {
		
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("tpa_trama_comp", trama);
		// The row is found by start, end and preferred title, so the plot goes to every matching
		// row, including the HD copy made by insertPalinsesto. Times must be passed in the stored
		// text form to match.
		db.update(PALINSESTI, values, " " + "tpa_ora" + " = ? and " + "tpa_ora_fine" + " = ? and " + "tpa_titolo_pref" + " = ?",
				new String[] { String.valueOf(ora), String.valueOf(oraFine), titoloPref });
	}
	
	/**
	 * Closing goes straight to SQLiteOpenHelper, which closes the shared database object it holds.
	 */
	@Override
	public synchronized void close() {
		super.close();
	}
}
