/*
 * Robolectric tests of the work that talks to the guide server run by TivuTestSupport. They cover
 * the first download, forced updates from the home button and from the credits screen, the plot
 * fetched for a programme sheet, the last-update check, and a download with the server stopped.
 * Asserts placed after TivuTestSupport.awaitDownloads see the result of the work that a click
 * started.
 */
package com.garnonia.tivu;

import static com.garnonia.tivu.TivuTestSupport.list;
import static com.garnonia.tivu.TivuTestSupport.row;
import static com.garnonia.tivu.TivuTestSupport.rows;
import static com.garnonia.tivu.TivuTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.garnonia.tivu.thread.TivuAsyncOps;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GuideServerJobsTest {

	@Test
	public void firstRunDownloadsAndListsEveryChannelOnAir() throws Exception {
		FragmentPagerSupport app = TivuTestSupport.launch();

		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		// The progress dialog ends on the last of its seven steps and is closed.
		assertEquals("Aggiornamento 7 / 7", shadowOf(progress).getMessage().toString());
		assertFalse(progress.isShowing());

		ListView list = list(app.homeFragment.getView());
		List<Object> channels = new ArrayList<Object>();
		for (View row : rows(list)) {
			channels.add(row.getTag());
			assertFalse(text(row, R.id.oraInOnda).isEmpty());
			assertTrue(text(row, R.id.orario).matches("\\d\\d:\\d\\d - \\d\\d:\\d\\d"));
		}
		// Twelve rows: the ten channels of the default section plus ISEI and CNOV, which only the
		// tivùsat section lists.
		assertEquals(12, channels.size());
		assertEquals("CUNOHD", channels.get(0));
		assertFalse(channels.contains("CUNO"));
		assertFalse(channels.contains("MTRE"));
		// The label follows the sections: RQUA is only in the default one, ISEI only in tivùsat,
		// and CDUE is in both and so has no label.
		assertEquals("solo dig. terrestre", text(row(list, "RQUA"), R.id.tipocanale));
		assertEquals("solo tivùsat", text(row(list, "ISEI"), R.id.tipocanale));
		assertEquals("", text(row(list, "CDUE"), R.id.tipocanale));
		assertTrue(text(row(list, "SDIE"), R.id.genere).startsWith("Sport "));
	}

	@Test
	public void forcedUpdateDownloadsAgainAndRefreshesTheList() throws Exception {
		FragmentPagerSupport app = TivuTestSupport.launch();
		// Emptying the channels first proves that the twelve rows come from the new download.
		TivuTestSupport.db().cleanCanali();

		app.findViewById(R.id.tivubutton).performClick();
		TivuTestSupport.awaitDownloads();
		assertEquals(12, rows(list(app.homeFragment.getView())).size());

		// A download that ends while the list is off screen, or after the screen has closed, breaks nothing.
		ViewPager pager = (ViewPager) app.findViewById(R.id.pager);
		// With no animation the page switch is immediate, and idle runs what it posted on the main
		// looper.
		pager.setCurrentItem(3, false);
		shadowOf(Looper.getMainLooper()).idle();
		TivuTestSupport.db().cleanCanali();
		app.findViewById(R.id.tivubutton).performClick();
		TivuTestSupport.awaitDownloads();
		pager.setCurrentItem(0, false);
		assertEquals(12, rows(list(app.homeFragment.getView())).size());
		// A second activity starts a download and is destroyed before it ends; awaitDownloads then
		// lets that download finish.
		ActivityController<FragmentPagerSupport> chiusa = Robolectric.buildActivity(FragmentPagerSupport.class).setup();
		chiusa.get().findViewById(R.id.tivubutton).performClick();
		chiusa.pause().stop().destroy();
		TivuTestSupport.awaitDownloads();

		TivuTestSupport.db().cleanCanali();
		CreditsActivity credits = TivuTestSupport.open(CreditsActivity.class, new Intent());
		TivuTestSupport.click(credits, "Scarica palinsesto");
		TivuAndroidActivity home = TivuTestSupport.follow(credits, TivuAndroidActivity.class);
		// Scarica palinsesto opens TivuAndroidActivity with actionRequired set to updateForced,
		// and that screen downloads again.
		assertEquals("updateForced", home.getIntent().getStringExtra("actionRequired"));
		assertEquals(12, rows(list(home)).size());
	}

	@Test
	public void programmeSheetFetchesStoresOrLacksThePlot() throws Exception {
		TivuTestSupport.launch();
		ListaProgrammiActivity programmi = TivuTestSupport.open(ListaProgrammiActivity.class,
				new Intent().putExtra("SelectedCanale", "CTRE"));
		View riga = TivuTestSupport.rowWithText(list(programmi), R.id.titoloProgramma,
				"Geo Tre");
		riga.performClick();
		Dialog scheda = ShadowDialog.getLatestDialog();
		// The sheet shows before the server answers: the plot is not fetched on the main thread.
		assertEquals("Trama: Caricamento...", text(scheda, R.id.trama));
		TivuTestSupport.awaitDownloads();
		assertEquals("Trama: Viaggio nei parchi d'Italia.", text(scheda, R.id.trama));
		// The fetched plot is also stored in the row's tpa_trama_comp column, read through the row
		// tag.
		assertEquals("Viaggio nei parchi d'Italia.", TivuTestSupport.column(riga.getTag(), "tpa_trama_comp"));

		// With every tpa_titolo_pref changed, the server has no plot for TG Regione and the sheet
		// shows the placeholder.
		TivuTestSupport.db().getWritableDatabase().execSQL("update tpalinsesti set tpa_titolo_pref = 'Sconosciuto'");
		assertEquals("Trama: Trama non disponibile", trama("TG Regione"));
		// The placeholder is not stored, so the plot is asked for again once the server knows it.
		TivuTestSupport.db().getWritableDatabase().execSQL("update tpalinsesti set tpa_titolo_pref = tpa_titolo");
		assertEquals("Trama: Le notizie dalle regioni.", trama("TG Regione"));
	}

	/** The plot that Canale Tre's sheet of that programme shows. */
	private static String trama(String titolo) throws Exception {
		// Robolectric prepares a managed dialog only when it creates it, so a new screen shows the next.
		ListaProgrammiActivity programmi = TivuTestSupport.open(ListaProgrammiActivity.class,
				new Intent().putExtra("SelectedCanale", "CTRE"));
		TivuTestSupport.rowWithText(list(programmi), R.id.titoloProgramma, titolo).performClick();
		TivuTestSupport.awaitDownloads();
		return text(ShadowDialog.getLatestDialog(), R.id.trama);
	}

	@Test
	public void checkUpdateAsksLastUpdateAndClosesItsDialog() throws Exception {
		FragmentPagerSupport app = TivuTestSupport.launch();
		// checkUpdate returns true and shows a dialog that stays open until the check has
		// answered.
		assertTrue(app.homeFragment.checkUpdate());
		Dialog check = ShadowDialog.getLatestDialog();
		assertTrue(check.isShowing());
		TivuTestSupport.awaitDownloads();
		assertFalse(check.isShowing());
	}

	@Test
	public void withTheServerDownTheDownloadEndsWithoutLooping() throws Exception {
		// Starting then stopping the server leaves it down for this test; the finally block starts
		// it again for the others.
		TivuTestSupport.startGuideServer();
		TivuTestSupport.stopGuideServer();
		try {
			FragmentPagerSupport app = Robolectric.buildActivity(FragmentPagerSupport.class).setup().get();
			TivuTestSupport.awaitDownloads();
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			// No TivuAsyncOps thread may be left running; this is how the test sees that the
			// download did not loop.
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				assertFalse(thread instanceof TivuAsyncOps);
			}
			assertEquals(0, rows(list(app.homeFragment.getView())).size());
		} finally {
			TivuTestSupport.startGuideServer();
		}
	}
}
