/*
 * Robolectric tests of channel rows: the star that toggles a favourite, the lists of favourites,
 * and the ListaProgrammiActivity a row opens, with its carousel of logos and its day buttons.
 * Favourites live in the database, so a star set on one screen shows on the others. Rows are found
 * by channel code with TivuTestSupport.row, and drawable returns the resource id that an ImageView
 * shows.
 */
package com.garnonia.tivu;

import static com.garnonia.tivu.TivuTestSupport.drawable;
import static com.garnonia.tivu.TivuTestSupport.favourites;
import static com.garnonia.tivu.TivuTestSupport.list;
import static com.garnonia.tivu.TivuTestSupport.row;
import static com.garnonia.tivu.TivuTestSupport.rows;
import static com.garnonia.tivu.TivuTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelJobsTest {

	private static ImageView star(View list, String canale) {
		return (ImageView) row((ViewGroup) list, canale).findViewById(R.id.preferito);
	}

	@Test
	public void starTogglesFavouritesAndTheyAreListed() throws Exception {
		FragmentPagerSupport app = TivuTestSupport.launch();
		ImageView star = star(list(app.homeFragment.getView()), "CDUE");
		star.performClick();
		// One click adds CDUE and switches to the active star; a second click removes it and
		// restores the inactive one.
		assertEquals(R.drawable.stellaattiva2x, drawable(star));
		assertEquals(Arrays.asList("CDUE"), favourites());
		star.performClick();
		assertEquals(R.drawable.stelladisattiva2x, drawable(star));
		assertEquals(Collections.emptyList(), favourites());

		TivuAndroidActivity tivu = TivuTestSupport.open(TivuAndroidActivity.class, new Intent());
		star(list(tivu), "SDIE").performClick();
		assertEquals(R.drawable.stellaattiva2x, drawable(star(list(tivu), "SDIE")));
		assertEquals(Arrays.asList("SDIE"), favourites());

		((ViewPager) app.findViewById(R.id.pager)).setCurrentItem(2);
		assertEquals(Arrays.asList((Object) "SDIE"), tags(list(app.preferitiFragment.getView())));

		PreferitiActivity preferiti = TivuTestSupport.open(PreferitiActivity.class, new Intent());
		assertEquals(Arrays.asList((Object) "SDIE"), tags(list(preferiti)));
		star = star(list(preferiti), "SDIE");
		assertEquals(R.drawable.stellaattiva2x, drawable(star));
		star.performClick();
		assertEquals(R.drawable.stelladisattiva2x, drawable(star));
		assertEquals(Collections.emptyList(), favourites());
	}

	/**
	 * Collects each row's tag in list order; favourite rows are tagged with their channel code.
	 */
	private static List<Object> tags(ViewGroup list) {
		List<Object> tags = new ArrayList<Object>();
		for (View row : rows(list)) {
			tags.add(row.getTag());
		}
		return tags;
	}

	@Test
	public void channelRowOpensItsProgrammesDaysAndCarousel() throws Exception {
		FragmentPagerSupport app = TivuTestSupport.launch();
		View cdue = row(list(app.homeFragment.getView()), "CDUE");
		// Read before the click, to compare with the carousel's logos below.
		int logoCdue = logoColour(cdue.findViewById(R.id.logoCanale));
		cdue.performClick();
		ListaProgrammiActivity programmi = TivuTestSupport.follow(app, ListaProgrammiActivity.class);

		assertEquals("Programmi di Canale Due", programmi.getTitle());
		assertEquals(Arrays.asList("Replay Due", "Mattina Due", "TG Due", "I Ragazzi del Porto", "La Grande Risata",
				"TG Due Notte"), texts(list(programmi), R.id.titoloProgramma));
		// Counts the rows whose background is that solid colour; exactly one programme must be
		// marked this way.
		int inOnda = 0;
		for (View row : rows(list(programmi))) {
			if (row.getBackground() instanceof ColorDrawable
					&& ((ColorDrawable) row.getBackground()).getColor() == 0xffff821a) {
				inOnda++;
			}
		}
		assertEquals(1, inOnda);

		LinearLayout carousel = (LinearLayout) programmi.findViewById(R.id.carouselList);
		// Ten logos, one per channel of the default section, in the order DatabaseRulesTest lists:
		// CUNOHD, CDUE, CTRE, RQUA and so on. Index 1 is CDUE, the chosen channel, fully opaque at
		// alpha 255, and the rest are dimmed to 80.
		assertEquals(10, carousel.getChildCount());
		assertEquals(255, ((ImageView) carousel.getChildAt(1)).getImageAlpha());
		assertEquals(80, ((ImageView) carousel.getChildAt(2)).getImageAlpha());
		assertEquals(logoCdue, logoColour(carousel.getChildAt(1)));
		assertNotEquals(logoCdue, logoColour(carousel.getChildAt(2)));

		TivuTestSupport.dayButton(programmi, 2).performClick();
		for (String orario : texts(list(programmi), R.id.orario)) {
			assertTrue(orario, orario.startsWith(TivuTestSupport.date(2, "dd/MM/yyyy")));
		}

		// Index 2 is CTRE, so the same screen switches to Canale Tre and moves the full alpha to
		// its logo.
		carousel.getChildAt(2).performClick();
		assertEquals("Programmi di Canale Tre", programmi.getTitle());
		assertEquals(255, ((ImageView) carousel.getChildAt(2)).getImageAlpha());
		assertEquals(80, ((ImageView) carousel.getChildAt(1)).getImageAlpha());
		assertEquals("Fuori Orario Tre", texts(list(programmi), R.id.titoloProgramma).get(0));

		row(list(app.homeFragment.getView()), "ISEI").performClick();
		ListaProgrammiActivity soloTivusat = TivuTestSupport.follow(app, ListaProgrammiActivity.class);
		assertEquals("Programmi di Italia Sei", soloTivusat.getTitle());
		carousel = (LinearLayout) soloTivusat.findViewById(R.id.carouselList);
		// ISEI is labelled solo tivùsat, yet the carousel keeps the default order. So index 3 is
		// RQUA, Rete Quattro, and after the click only that logo is at 255.
		carousel.getChildAt(3).performClick();
		assertEquals("Programmi di Rete Quattro", soloTivusat.getTitle());
		for (int i = 0; i < carousel.getChildCount(); i++) {
			assertEquals(i == 3 ? 255 : 80, ((ImageView) carousel.getChildAt(i)).getImageAlpha());
		}
	}

	/** The colour at the top of the logo a view shows; each channel's logo has its own. */
	private static int logoColour(View logo) {
		// The cast requires the logo to be an ImageView that holds a BitmapDrawable.
		Bitmap bitmap = ((BitmapDrawable) ((ImageView) logo).getDrawable()).getBitmap();
		assertNotNull(bitmap);
		return bitmap.getPixel(bitmap.getWidth() / 2, 4);
	}

	@Test
	public void favouritesAndHomeScreensOpenChannelProgrammes() throws Exception {
		TivuTestSupport.launch();
		// Marks CTRE as a favourite directly in the database, without a star click.
		TivuTestSupport.db().toggleCanalePreferito("CTRE");
		PreferitiActivity preferiti = TivuTestSupport.open(PreferitiActivity.class, new Intent());
		row(list(preferiti), "CTRE").performClick();
		ListaProgrammiActivity programmi = TivuTestSupport.follow(preferiti, ListaProgrammiActivity.class);
		assertEquals("Programmi di Canale Tre", programmi.getTitle());
		// Opened from the favourites, the carousel holds only the one favourite channel.
		assertEquals(1, ((LinearLayout) programmi.findViewById(R.id.carouselList)).getChildCount());

		TivuAndroidActivity tivu = TivuTestSupport.open(TivuAndroidActivity.class, new Intent());
		row(list(tivu), "KUND").performClick();
		assertEquals("Programmi di Kids Undici",
				TivuTestSupport.follow(tivu, ListaProgrammiActivity.class).getTitle());
	}
}
