/*
 * Checks the entry points. The manifest's launch intent opens FragmentPagerSupport with four
 * titled tabs, and every other activity, given the extras it reads, opens on a layout that holds
 * the expected view.
 */
package com.garnonia.tivu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	@Test
	public void launcherFromTheManifestShowsFourTabs() throws Exception {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.garnonia.tivu");
		assertEquals(FragmentPagerSupport.class.getName(), launcher.getComponent().getClassName());

		FragmentPagerSupport app = TivuTestSupport.open(FragmentPagerSupport.class, launcher);
		PagerAdapter tabs = ((ViewPager) app.findViewById(R.id.pager)).getAdapter();
		assertEquals(4, tabs.getCount());
		String[] titles = { "Ora in Onda", "Stasera", "Preferiti", "Categorie" };
		for (int i = 0; i < 4; i++) {
			assertEquals(titles[i], tabs.getPageTitle(i));
		}
	}

	@Test
	public void everyOtherScreenOpensOnItsLayout() throws Exception {
		// launch fills the database first, so the screens that query it have data.
		TivuTestSupport.launch();
		Intent ricerca = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "TG");
		// Each entry is an activity, the intent it gets and a view id its layout must contain.
		// ListaProgrammiActivity gets a channel, ListaProgrammiMistiActivity a category and genre,
		// and SearchableActivity a search query.
		Object[][] screens = {
				{ TivuAndroidActivity.class, new Intent(), android.R.id.list },
				{ StaseraActivity.class, new Intent(), R.id.settingbutton },
				{ PreferitiActivity.class, new Intent(), R.id.preferitiTitle },
				{ CategorieActivity.class, new Intent(), R.id.categoriaSelezionata },
				{ ListaProgrammiActivity.class, new Intent().putExtra("SelectedCanale", "CDUE"), R.id.carouselList },
				{ ListaProgrammiMistiActivity.class, new Intent().putExtra("SelectedCategoria", "Film")
						.putExtra("SelectedGenere", ""), R.id.days },
				{ CreditsActivity.class, new Intent(), R.id.creditsText },
				{ SearchableActivity.class, ricerca, android.R.id.list } };
		for (Object[] screen : screens) {
			@SuppressWarnings("unchecked")
			Activity activity = TivuTestSupport.open((Class<Activity>) screen[0], (Intent) screen[1]);
			// The message names the class whose layout lacks the view.
			assertNotNull(screen[0] + " lacks its layout", activity.findViewById((Integer) screen[2]));
		}
	}
}
