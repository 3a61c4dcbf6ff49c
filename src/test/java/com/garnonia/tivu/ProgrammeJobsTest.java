package com.garnonia.tivu;

import static com.garnonia.tivu.TivuTestSupport.list;
import static com.garnonia.tivu.TivuTestSupport.rowWithText;
import static com.garnonia.tivu.TivuTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.CalendarContract.Events;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.garnonia.tivu.TivuTestSupport.FakeCalendar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProgrammeJobsTest {

	/** Each list that shows programmes, with the row of "La Grande Risata" in it. */
	private static List<View> righe() throws Exception {
		List<View> righe = new ArrayList<View>();
		// The Stasera tab loads when it starts: on the first run that is before the download.
		TivuTestSupport.launch();
		FragmentPagerSupport app = TivuTestSupport.launch();
		righe.add(riga(list(app.staseraFragment.getView())));
		righe.add(riga(list(TivuTestSupport.open(StaseraActivity.class, new Intent()))));
		Intent ricerca = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Grande Risata");
		righe.add(riga(list(TivuTestSupport.open(SearchableActivity.class, ricerca))));
		Intent misti = new Intent().putExtra("SelectedCategoria", "Film").putExtra("SelectedGenere", "Commedia");
		righe.add(riga(list(TivuTestSupport.open(ListaProgrammiMistiActivity.class, misti))));
		return righe;
	}

	private static View riga(ListView list) {
		return rowWithText(list, R.id.oraInOnda, "La Grande Risata");
	}

	@Test
	public void everyProgrammeListOpensTheSheet() throws Exception {
		for (View riga : righe()) {
			riga.performClick();
			TivuTestSupport.awaitDownloads();
			Dialog scheda = ShadowDialog.getLatestDialog();
			assertEquals("Titolo: La Grande Risata", text(scheda, R.id.titoloProgramma));
			assertEquals("Genere: Film Commedia", text(scheda, R.id.genere));
			assertEquals("Orario: " + TivuTestSupport.date(0, "dd-MM-yyyy") + " 21:00 - 23:00",
					text(scheda, R.id.orario));
			assertEquals("Trama: Due fratelli ereditano un albergo in rovina.", text(scheda, R.id.trama));
		}
	}

	@Test
	public void calendarIconAddsTheProgrammeEverywhere() throws Exception {
		FakeCalendar.install();
		List<View> icone = new ArrayList<View>();
		for (View riga : righe()) {
			icone.add(riga.findViewById(R.id.preferito));
		}
		ListaProgrammiActivity programmi = TivuTestSupport.open(ListaProgrammiActivity.class,
				new Intent().putExtra("SelectedCanale", "CDUE"));
		View riga = rowWithText(list(programmi), R.id.titoloProgramma, "La Grande Risata");
		icone.add(((ViewGroup) ((ViewGroup) riga).getChildAt(1)).getChildAt(0));

		SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		for (View icona : icone) {
			icona.performClick();
			assertEquals(messaggio(R.string.aggiunta_evento_success), messaggio());
			ContentValues evento = FakeCalendar.events.remove(0);
			assertEquals("La Grande Risata", evento.getAsString(Events.TITLE));
			assertEquals(formato.parse(TivuTestSupport.date(0, "yyyy-MM-dd") + " 21:00").getTime(),
					(long) evento.getAsLong(Events.DTSTART));
			assertEquals(formato.parse(TivuTestSupport.date(0, "yyyy-MM-dd") + " 23:00").getTime(),
					(long) evento.getAsLong(Events.DTEND));
			assertEquals(3L, (long) evento.getAsLong(Events.CALENDAR_ID));
		}
	}

	@Test
	public void aProgrammeWhoseTimeDoesNotReadIsShownWithoutIt() throws Exception {
		TivuTestSupport.launch();
		String oggi = TivuTestSupport.date(0, "yyyy-MM-dd ");
		JSONObject programma = new JSONObject().put("ec", "CDUE").put("e", "Canale Due").put("o", oggi + "23:30")
				.put("of", oggi + "23:59").put("t", "Senza Secondi").put("tp", "Senza Secondi").put("s", "")
				.put("pp", "").put("tt", "Film").put("g", "Prova").put("tr", "1").put("si", "0");
		TivuTestSupport.db().insertPalinsesto(new JSONObject().put("palinsesto", new JSONObject().put("0", programma)));

		ListaProgrammiActivity programmi = TivuTestSupport.open(ListaProgrammiActivity.class,
				new Intent().putExtra("SelectedCanale", "CDUE"));
		assertEquals("", text(rowWithText(list(programmi), R.id.titoloProgramma, "Senza Secondi"), R.id.orario));
		Intent ricerca = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Senza Secondi");
		View riga = rowWithText(list(TivuTestSupport.open(SearchableActivity.class, ricerca)), R.id.oraInOnda,
				"Senza Secondi");
		assertEquals("", text(riga, R.id.orario));
		riga.performClick();
		TivuTestSupport.awaitDownloads();
		assertEquals("Orario: ", text(ShadowDialog.getLatestDialog(), R.id.orario));
	}

	@Test
	public void withoutACalendarTheErrorIsShown() throws Exception {
		TivuTestSupport.launch();
		riga(list(TivuTestSupport.launch().staseraFragment.getView())).findViewById(R.id.preferito).performClick();
		assertEquals(messaggio(R.string.aggiunta_evento_error), messaggio());
	}

	private static String messaggio() {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		return shadowOf(alert).getMessage().toString();
	}

	private static String messaggio(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
