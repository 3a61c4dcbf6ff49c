package com.garnonia.tivu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garnonia.tivu.database.DatabaseTivuHelper;
import com.garnonia.tivu.thread.TivuAsyncOps;

import con.garnonia.tivu.utility.SchedaProgrammaUtility;

import guideserver.GuideServer;

import java.io.IOException;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts the guide stand-in once per run, points the app at it and waits for downloads. */
public final class TivuTestSupport {

	static GuideServer server;
	static int port;

	static void startGuideServer() throws IOException {
		if (server == null) {
			server = new GuideServer(port, Paths.get("stubs/server/data"));
			port = server.getPort();
			System.setProperty("tivu.baseIP", "127.0.0.1:" + port);
		}
	}

	static void stopGuideServer() {
		server.stop();
		server = null;
	}

	/** Joins every running download, a sheet's plot too, and runs what it posted to the main thread. */
	static void awaitDownloads() throws InterruptedException {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof TivuAsyncOps || thread.getClass().getName().startsWith(SchedaProgrammaUtility.class.getName())) {
				thread.join(60000);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** First run of the launcher against the stand-in: it downloads channels and seven days. */
	static FragmentPagerSupport launch() throws Exception {
		startGuideServer();
		FragmentPagerSupport app = Robolectric.buildActivity(FragmentPagerSupport.class).setup().get();
		awaitDownloads();
		return app;
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) throws Exception {
		startGuideServer();
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		awaitDownloads();
		return activity;
	}

	/** Opens the screen that the activity just started, with the intent it started it with. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T follow(Activity from, Class<T> expected) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (!expected.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("started " + intent.getComponent());
		}
		return open(expected, intent);
	}

	static DatabaseTivuHelper db() {
		return new DatabaseTivuHelper(RuntimeEnvironment.getApplication(), "tivu", null, 1);
	}

	/** The stored row of a programme id, as getDettaglioProgramma gives it. */
	static String column(Object programmaId, String column) {
		Cursor programma = db().getDettaglioProgramma((Integer) programmaId);
		programma.moveToFirst();
		return programma.getString(programma.getColumnIndex(column));
	}

	static ListView list(View root) {
		return (ListView) root.findViewById(android.R.id.list);
	}

	/** The laid-out rows of a list, in order. */
	static List<View> rows(ViewGroup list) {
		shadowOf(Looper.getMainLooper()).idle();
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < list.getChildCount(); i++) {
			rows.add(list.getChildAt(i));
		}
		return rows;
	}

	static View row(ViewGroup list, Object tag) {
		for (View row : rows(list)) {
			if (tag.equals(row.getTag())) {
				return row;
			}
		}
		throw new AssertionError("no row tagged " + tag);
	}

	static View rowWithText(ViewGroup list, int id, String text) {
		for (View row : rows(list)) {
			if (text.equals(text(row, id))) {
				return row;
			}
		}
		throw new AssertionError("no row showing " + text);
	}

	static List<String> texts(ViewGroup list, int id) {
		List<String> texts = new ArrayList<String>();
		for (View row : rows(list)) {
			texts.add(text(row, id));
		}
		return texts;
	}

	static String text(Dialog dialog, int id) {
		return text(dialog.getWindow().getDecorView(), id);
	}

	static ListView list(Activity screen) {
		return list(screen.getWindow().getDecorView());
	}

	/** Clicks the view that shows that text, as a user does. */
	static void click(Activity screen, String text) {
		ArrayList<View> found = new ArrayList<View>();
		screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	/** The resource a view's image was made from. */
	static int drawable(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	static List<String> favourites() {
		Cursor preferiti = db().getReadableDatabase().rawQuery("select tca_codice_pref from tcanali_preferiti", null);
		List<String> codici = new ArrayList<String>();
		while (preferiti.moveToNext()) {
			codici.add(preferiti.getString(0));
		}
		return codici;
	}

	/** The day button of the date so many days from today. */
	static View dayButton(Activity screen, int days) {
		Calendar giorno = Calendar.getInstance();
		giorno.add(Calendar.DAY_OF_MONTH, days);
		return screen.getWindow().getDecorView().findViewWithTag(String.valueOf(giorno.get(Calendar.DAY_OF_WEEK)));
	}

	static String date(int days, String pattern) {
		Calendar giorno = Calendar.getInstance();
		giorno.add(Calendar.DAY_OF_MONTH, days);
		return new SimpleDateFormat(pattern).format(giorno.getTime());
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** A device calendar with one calendar, keeping the events it is given. */
	public static class FakeCalendar extends ContentProvider {
		static final List<ContentValues> events = new ArrayList<ContentValues>();

		static void install() {
			events.clear();
			Robolectric.setupContentProvider(FakeCalendar.class, "com.android.calendar");
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor calendari = new MatrixCursor(new String[] { "_id" });
			calendari.addRow(new Object[] { 3L });
			return calendari;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			events.add(values);
			return ContentUris.withAppendedId(uri, events.size());
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
