/*
 * Robolectric tests of the browsing screens, over the guide data that TivuTestSupport.launch puts
 * in the database: tonight's list, the two-level category list in the fourth tab and in
 * CategorieActivity, search, the credits text and the options menu. Every test calls launch first.
 * The static helpers list, texts and rowWithText find a screen's list, read one TextView of each
 * row and pick a row by its text, and follow returns the activity that a click started.
 */
package com.garnonia.tivu;

import static com.garnonia.tivu.TivuTestSupport.list;
import static com.garnonia.tivu.TivuTestSupport.rowWithText;
import static com.garnonia.tivu.TivuTestSupport.text;
import static com.garnonia.tivu.TivuTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrowseJobsTest {

	/**
	 * The top-level categories in list order; the tab and CategorieActivity must both show exactly
	 * these.
	 */
	private static final List<String> CATEGORIE = Arrays.asList("Cartoni", "Documentario", "Film",
			"Intrattenimento", "Musica", "Notiziario", "Serie TV", "Sport");
	private static final List<String> GENERI_FILM = Arrays.asList("Azione", "Commedia", "Drammatico", "Giallo");

	@Test
	public void tonightListsPrimeTimePerChannelWithoutNews() throws Exception {
		List<String> stasera = Arrays.asList("Il Commissario del Lago", "La Grande Risata", "Mille Anni di Storia",
				"Fuga dal Deserto", "Cuori in Corsia", "Corsa Contro il Tempo", "Otto e Mezzo", "Piazza Sette",
				"Speciale Inchiesta", "Il Mistero della Torre", "Calcio di Coppa", "Il Piccolo Drago",
				"Storie della Buonanotte", "Le Grandi Battaglie");
		TivuTestSupport.launch();
		FragmentPagerSupport app = TivuTestSupport.launch();
		// The Stasera tab and StaseraActivity must list the same fourteen titles in the same
		// order.
		assertEquals(stasera, texts(list(app.staseraFragment.getView()), R.id.oraInOnda));
		assertEquals(stasera, texts(list(TivuTestSupport.open(StaseraActivity.class, new Intent())), R.id.oraInOnda));
	}

	@Test
	public void categoriesTabDrillsIntoGenresAndOpensTheirProgrammes() throws Exception {
		FragmentPagerSupport app = TivuTestSupport.launch();
		((ViewPager) app.findViewById(R.id.pager)).setCurrentItem(3);
		TextView header = (TextView) app.categorieFragment.getView().findViewById(R.id.categoriaSelezionata);
		assertEquals(CATEGORIE, texts(list(app.categorieFragment.getView()), R.id.categoriaprogramma));

		rowWithText(list(app.categorieFragment.getView()), R.id.categoriaprogramma, "Film").performClick();
		// In the tab the header shows the chosen category in capitals, while CategorieActivity
		// shows it as written.
		assertEquals("FILM", header.getText().toString());
		assertEquals(GENERI_FILM, texts(list(app.categorieFragment.getView()), R.id.categoriaprogramma));
		// Back at genre level goes up to the categories rather than leaving the screen, and the
		// header returns to Categorie.
		app.onBackPressed();
		assertEquals("Categorie", header.getText().toString());
		assertEquals(CATEGORIE, texts(list(app.categorieFragment.getView()), R.id.categoriaprogramma));

		rowWithText(list(app.categorieFragment.getView()), R.id.categoriaprogramma, "Film").performClick();
		rowWithText(list(app.categorieFragment.getView()), R.id.categoriaprogramma, "Giallo").performClick();
		ListaProgrammiMistiActivity misti = TivuTestSupport.follow(app, ListaProgrammiMistiActivity.class);
		// The title joins the section, the category and the genre, as in "Categorie: Film ->
		// Giallo".
		assertEquals("Categorie: Film -> Giallo", misti.getTitle().toString());
		assertEquals(Arrays.asList("Il Commissario del Lago", "Il Mistero della Torre"),
				texts(list(misti), R.id.oraInOnda));
		// Day button 3 shows the day three days from today, so the first row's time reads that
		// date in dd/MM/yyyy followed by 20:30 - 22:45.
		TivuTestSupport.dayButton(misti, 3).performClick();
		assertEquals(TivuTestSupport.date(3, "dd/MM/yyyy") + " 20:30 - 22:45", texts(list(misti), R.id.orario).get(0));

		// Tutti at genre level opens every programme of the category: the intent carries Film and
		// the list has 8 rows.
		TivuTestSupport.click(app, "Tutti");
		misti = TivuTestSupport.follow(app, ListaProgrammiMistiActivity.class);
		assertEquals("Film", misti.getIntent().getStringExtra("SelectedCategoria"));
		assertEquals(8, list(misti).getAdapter().getCount());

		app.onBackPressed();
		// Sport opens its programme list at the first click, and its title has no genre.
		rowWithText(list(app.categorieFragment.getView()), R.id.categoriaprogramma, "Sport").performClick();
		misti = TivuTestSupport.follow(app, ListaProgrammiMistiActivity.class);
		assertEquals("Categorie: Sport", misti.getTitle().toString());
		// At the top level Tutti opens all 58 programmes, the count that getProgrammiCategoria
		// gives for an empty category and genre.
		TivuTestSupport.click(app, "Tutti");
		misti = TivuTestSupport.follow(app, ListaProgrammiMistiActivity.class);
		assertEquals(58, list(misti).getAdapter().getCount());
	}

	@Test
	public void categoriesScreenHasTheSameLevels() throws Exception {
		TivuTestSupport.launch();
		CategorieActivity categorie = TivuTestSupport.open(CategorieActivity.class, new Intent());
		rowWithText(list(categorie), R.id.categoriaprogramma, "Film").performClick();
		assertEquals("Film", text(categorie.getWindow().getDecorView(), R.id.categoriaSelezionata));
		assertEquals(GENERI_FILM, texts(list(categorie), R.id.categoriaprogramma));
		categorie.onBackPressed();
		assertEquals(CATEGORIE, texts(list(categorie), R.id.categoriaprogramma));
		// The first back only leaves the genre level; the second, at the top level, finishes the
		// screen.
		assertTrue(!categorie.isFinishing());
		TivuTestSupport.click(categorie, "Tutti");
		ListaProgrammiMistiActivity misti = TivuTestSupport.follow(categorie, ListaProgrammiMistiActivity.class);
		// Tutti at the top level sends an empty category, which stands for all categories.
		assertEquals("", misti.getIntent().getStringExtra("SelectedCategoria"));
		categorie.onBackPressed();
		assertTrue(categorie.isFinishing());
	}

	@Test
	public void searchListsMatchesWithTheirFullDate() throws Exception {
		TivuTestSupport.launch();
		Intent cerca = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "commissario");
		List<String> orari = texts(list(TivuTestSupport.open(SearchableActivity.class, cerca)), R.id.orario);
		// The lower-case query still matches Il Commissario del Lago, once on each of the seven
		// days, and each time carries its full date.
		assertEquals(7, orari.size());
		for (int giorno = 0; giorno < 7; giorno++) {
			assertEquals(TivuTestSupport.date(giorno, "dd/MM/yyyy") + " 20:30 - 22:45", orari.get(giorno));
		}
		// putExtra replaces the query on the same intent. Giallo matches 14 programmes, as in
		// DatabaseRulesTest, and a query that nothing matches gives an empty list.
		cerca.putExtra(SearchManager.QUERY, "Giallo");
		assertEquals(14, texts(list(TivuTestSupport.open(SearchableActivity.class, cerca)), R.id.orario).size());
		cerca.putExtra(SearchManager.QUERY, "nessun programma");
		assertEquals(Collections.emptyList(), texts(list(TivuTestSupport.open(SearchableActivity.class, cerca)),
				R.id.orario));
	}

	@Test
	public void settingsButtonOpensCreditsWithLinks() throws Exception {
		FragmentPagerSupport app = TivuTestSupport.launch();
		app.homeFragment.getView().findViewById(R.id.settingbutton).performClick();
		CreditsActivity credits = TivuTestSupport.follow(app, CreditsActivity.class);
		TextView testo = (TextView) credits.findViewById(R.id.creditsText);
		// The credits text must hold two URL spans, and LinkMovementMethod is what lets a tap on
		// one follow it.
		URLSpan[] links = ((Spanned) testo.getText()).getSpans(0, testo.length(), URLSpan.class);
		assertEquals("http://www.tivu.tv", links[0].getURL());
		assertEquals(2, links.length);
		assertTrue(testo.getMovementMethod() instanceof LinkMovementMethod);
	}

	@Test
	public void optionsMenuOpensEachSection() throws Exception {
		TivuTestSupport.launch();
		TivuAndroidActivity tivu = TivuTestSupport.open(TivuAndroidActivity.class, new Intent());
		// Each pair is a menu item id and the activity that item must start.
		Object[][] voci = { { R.id.home, TivuAndroidActivity.class }, { R.id.stasera, StaseraActivity.class },
				{ R.id.preferiti, PreferitiActivity.class }, { R.id.categorie, CategorieActivity.class } };
		for (Object[] voce : voci) {
			// clickMenuItem returns true when the menu handles the item. getNextStartedActivity
			// takes the started intent off the queue, so each pass sees only its own.
			assertTrue(shadowOf(tivu).clickMenuItem((Integer) voce[0]));
			assertEquals(((Class<?>) voce[1]).getName(),
					shadowOf(tivu).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
