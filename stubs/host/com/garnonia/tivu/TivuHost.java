/*
 * Stand-in host. Android itself can't run here, so this starts the guide stand-in
 * (stubs/server), points the app at it, launches the app from its launcher, FragmentPagerSupport,
 * under Robolectric, and prints what the first tab, "Ora in Onda", lists.
 *
 * Run: mvn -B -q test -Dtest=TivuHost
 */
package com.garnonia.tivu;

import static com.garnonia.tivu.TivuTestSupport.text;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TivuHost {

	@Test
	public void launch() throws Exception {
		FragmentPagerSupport app = TivuTestSupport.launch();
		System.out.println("Ora in Onda (guide on " + System.getProperty("tivu.baseIP") + "):");
		for (View row : TivuTestSupport.rows(TivuTestSupport.list(app.homeFragment.getView()))) {
			System.out.println(String.format("  %-8s %s  %s  (%s) %s", row.getTag(), text(row, R.id.orario),
					text(row, R.id.oraInOnda), text(row, R.id.genere), text(row, R.id.tipocanale)));
		}
	}
}
