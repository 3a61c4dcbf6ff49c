package com.garnonia.tivu;

import static com.garnonia.tivu.TivuTestSupport.column;
import static com.garnonia.tivu.TivuTestSupport.date;
import static com.garnonia.tivu.TivuTestSupport.drawable;
import static com.garnonia.tivu.TivuTestSupport.list;
import static com.garnonia.tivu.TivuTestSupport.rowWithText;
import static com.garnonia.tivu.TivuTestSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SlipsTest {

	/** Every row of the list is a programme of the day so many days from today. */
	private static void assertNight(ViewGroup list, int days) {
		assertFalse(rows(list).isEmpty());
		for (View row : rows(list)) {
			assertTrue(column(row.getTag(), "tpa_ora").startsWith(date(days, "yyyy-MM-dd")));
		}
	}

	private static void assertButton(int days, int icon, ImageView button, ViewGroup list) {
		assertNight(list, days);
		assertEquals(icon, drawable(button));
	}

	@Test
	public void plus24ShowsTomorrowNightAndThenTonight() throws Exception {
		TivuTestSupport.launch();
		ActivityController<FragmentPagerSupport> controller = Robolectric.buildActivity(FragmentPagerSupport.class)
				.setup();
		View stasera = controller.get().staseraFragment.getView();
		ImageView button = (ImageView) stasera.findViewById(R.id.settingbutton);
		assertButton(0, R.drawable.button24plus, button, list(stasera));
		button.performClick();
		assertButton(1, R.drawable.button24minus, button, list(stasera));
		button.performClick();
		assertButton(0, R.drawable.button24plus, button, list(stasera));

		button.performClick();
		controller.pause().stop().restart().start().resume();
		assertButton(0, R.drawable.button24plus, button, list(stasera));
		button.performClick();
		assertButton(1, R.drawable.button24minus, button, list(stasera));

		StaseraActivity activity = TivuTestSupport.open(StaseraActivity.class, new Intent());
		button = (ImageView) activity.findViewById(R.id.settingbutton);
		button.performClick();
		assertButton(1, R.drawable.button24minus, button, list(activity));
		button.performClick();
		assertButton(0, R.drawable.button24plus, button, list(activity));
	}

	@Test
	public void dayButtonsGiveTheNextDateWithThatWeekday() throws Exception {
		TivuTestSupport.launch();
		ListaProgrammiActivity programmi = TivuTestSupport.open(ListaProgrammiActivity.class,
				new Intent().putExtra("SelectedCanale", "CDUE"));
		ListaProgrammiMistiActivity misti = TivuTestSupport.open(ListaProgrammiMistiActivity.class,
				new Intent().putExtra("SelectedCategoria", "Notiziario").putExtra("SelectedGenere", ""));
		for (int days : new int[] { 6, 0 }) {
			TivuTestSupport.dayButton(programmi, days).performClick();
			TivuTestSupport.dayButton(misti, days).performClick();
			assertNight(list(programmi), days);
			assertNight(list(misti), days);
		}
	}

	@Test
	public void primeTimeHighlightStartsAt2030() throws Exception {
		TivuTestSupport.launch();
		ListaProgrammiActivity programmi = TivuTestSupport.open(ListaProgrammiActivity.class,
				new Intent().putExtra("SelectedCanale", "CUNOHD"));
		TivuTestSupport.dayButton(programmi, 1).performClick();
		String[][] attesi = { { "TG Uno Sera", "gray" }, { "Il Commissario del Lago", "blu" },
				{ "Porta Aperta", "gray" } };
		for (String[] atteso : attesi) {
			View row = rowWithText(list(programmi), R.id.titoloProgramma, atteso[0]);
			int sfondo = atteso[1].equals("blu") ? R.drawable.tivu_blu_horizontal_bg : R.drawable.tivu_gray_vertical_bg;
			assertEquals(atteso[0], sfondo, shadowOf(row.getBackground()).getCreatedFromResId());
		}
	}
}
