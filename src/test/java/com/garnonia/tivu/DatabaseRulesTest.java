/*
 * Tests DatabaseTivuHelper directly, on the data that TivuTestSupport.launch downloads before each
 * test. It covers which channels are imported, which show per section, how favourites toggle and
 * reach FavListMap, the time window for tonight's list, category and genre filtering, and search
 * over every text column.
 */
package com.garnonia.tivu;

import static com.garnonia.tivu.TivuTestSupport.date;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.garnonia.tivu.constants.SectionConstants;
import com.garnonia.tivu.database.DatabaseTivuHelper;
import com.garnonia.tivu.database.FavListMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseRulesTest {

	private DatabaseTivuHelper db;

	@Before
	public void download() throws Exception {
		TivuTestSupport.launch();
		db = TivuTestSupport.db();
	}

	private static List<String> values(Cursor cursor, String column) {
		List<String> values = new ArrayList<String>();
		// Rewinds to before the first row, so every row is read even if the cursor has already
		// moved.
		cursor.moveToPosition(-1);
		while (cursor.moveToNext()) {
			values.add(cursor.getString(cursor.getColumnIndex(column)));
		}
		return values;
	}

	@Test
	public void channelImportSkipsCodelessChannelsAndNormalisesHdAndLogos() {
		// CUNO appears only as CUNOHD and MTRE not at all; the first logo is stored as
		// canaleunologo.png.
		List<String> codici = values(db.getCanaliLogo(), "tca_codice");
		assertTrue(codici.contains("CUNOHD"));
		assertFalse(codici.contains("CUNO"));
		assertFalse(codici.contains("MTRE"));
		assertEquals("canaleunologo.png", values(db.getCanaliLogo(), "tca_logo").get(0));
	}

	@Test
	public void sectionsShowSharedChannelsAndTheirOwn() {
		assertEquals(Arrays.asList("CUNOHD", "CDUE", "CTRE", "RQUA", "CCIN", "TSET", "ONEW", "SDIE", "KUND", "DDOD"),
				values(db.getCanaliLogo(), "tca_codice"));
		// The selected section is static and shared by all tests, so the finally block puts TIVU
		// back.
		SectionConstants.setSelectedSection(SectionConstants.TIVUSAT);
		try {
			assertEquals(Arrays.asList("CUNOHD", "CDUE", "CTRE", "ISEI", "TSET", "ONEW", "CNOV", "SDIE", "DDOD"),
					values(db.getCanaliLogo(), "tca_codice"));
		} finally {
			SectionConstants.setSelectedSection(SectionConstants.TIVU);
		}
	}

	@Test
	public void favouriteToggleAddsThenRemovesAndUpdatesTheMap() {
		// The toggle returns true when it adds the favourite and false when it removes it.
		assertTrue(db.toggleCanalePreferito("CDUE"));
		db.getCanali();
		assertEquals("CDUE", FavListMap.getListaFav().get("CDUE"));
		assertNull(FavListMap.getListaFav().get("CTRE"));
		assertEquals(Arrays.asList("CDUE"), values(db.getCanaliPreferiti(), "tca_codice"));
		assertFalse(db.toggleCanalePreferito("CDUE"));
		// After removal the map keeps CDUE with an empty value, while a channel never marked gives
		// null.
		assertEquals("", FavListMap.getListaFav().get("CDUE"));
		assertEquals(0, db.getCanaliPreferiti().getCount());
	}

	@Test
	public void tonightTakesStartsFrom2030To2149WithoutNews() throws Exception {
		String oggi = date(0, "yyyy-MM-dd ");
		JSONObject palinsesto = new JSONObject();
		// Titles equal start times, so the result shows which starts were kept. 20:29 and 21:50
		// fall outside the window, 20:30 and 21:49 inside it, and the 21:10 Notiziario is dropped
		// as news.
		String[][] programmi = { { "20:29", "Film" }, { "20:30", "Film" }, { "21:49", "Film" },
				{ "21:50", "Film" }, { "21:10", "Notiziario" } };
		for (String[] p : programmi) {
			palinsesto.put(p[0], new JSONObject().put("ec", "CDUE").put("e", "Canale Due").put("o", oggi + p[0] + ":00")
					.put("of", oggi + "23:59:00").put("t", p[0]).put("tp", p[0]).put("s", "").put("pp", "")
					.put("tt", p[1]).put("g", "Prova").put("tr", "1").put("si", "0"));
		}
		db.insertPalinsesto(new JSONObject().put("palinsesto", palinsesto));
		List<String> cdue = new ArrayList<String>();
		Cursor stasera = db.getStasera(0L);
		while (stasera.moveToNext()) {
			if (stasera.getString(stasera.getColumnIndex("tpa_emittente_cod")).equals("CDUE")) {
				cdue.add(stasera.getString(stasera.getColumnIndex("tpa_titolo")));
			}
		}
		// La Grande Risata is already in tonight's list from the download, and it is listed
		// between the new ones.
		assertEquals(Arrays.asList("20:30", "La Grande Risata", "21:49"), cdue);
	}

	@Test
	public void categoryFiltersByPrefixOfGenreAndEmptyMeansAll() {
		assertEquals(Arrays.asList("Risate in Famiglia", "La Grande Risata"),
				values(db.getProgrammiCategoria("Film", "Comm", -1), "tpa_titolo"));
		assertEquals(Arrays.asList("Azione", "Commedia", "Drammatico", "Giallo"), values(db.getGenere("Film"), "_id"));
		assertEquals(58, db.getProgrammiCategoria("", "", -1).getCount());
	}

	@Test
	public void searchLooksInEveryTextColumn() {
		String[][] ricerche = { { "Grande Risata", "7" }, { "il ritorno", "7" }, { "Ep. 4", "7" },
				{ "Poliziesco", "14" }, { "Serie TV", "28" } };
		for (String[] ricerca : ricerche) {
			assertEquals(ricerca[0], Integer.parseInt(ricerca[1]), db.getResultSearch(ricerca[0], null).getCount());
		}
		String oggi = date(0, "yyyy-MM-dd ");
		// A plot stored with insertTrama is searched too, so its words find the programme.
		db.insertTrama("Due fratelli e un albergo", oggi + "21:00:00", oggi + "23:00:00", "La Grande Risata");
		assertEquals(1, db.getResultSearch("fratelli e un albergo", null).getCount());
	}
}
