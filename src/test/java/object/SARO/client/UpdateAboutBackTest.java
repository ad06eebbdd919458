/*
 * Robolectric tests of the list screen's options menu, its update check at start and its Back
 * handling. startWithUpdateServer starts a local HttpServer and routes the JVM's HTTP requests to
 * it through the proxy properties. Only then does it start the list, so the update check and any
 * download reach the server; stopServer undoes both after each test.
 */
package object.SARO.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateAboutBackTest {
	private HttpServer server;
	/**
	 * Bumped on the server's threads and read by the test: checks counts requests for the update
	 * file's full URL, and downloads counts every other request.
	 */
	private final AtomicInteger checks = new AtomicInteger(), downloads = new AtomicInteger();

	/** A local update server that updates.example reaches through the JVM's proxy setting. */
	private IpcamClientActivity startWithUpdateServer(final String ver) throws Exception {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// The download URL names the server itself, so the download passes through the proxy to
		// the same handler and, since its URL differs, counts as a download.
		final String self = "http://127.0.0.1:" + server.getAddress().getPort();
		server.createContext("/", ex -> {
			boolean check = ex.getRequestURI().toString().equals("http://updates.example/Updates/2001/app.xml");
			(check ? checks : downloads).incrementAndGet();
			// Checks get an XML answer carrying ver; anything else gets 25 << 20 = 26,214,400 zero
			// bytes.
			byte[] body = check ? ("<?xml version=\"1.0\"?><VSTARCAM><ver>" + ver + "</ver><downloadurl>"
					+ self + "/update.apk</downloadurl></VSTARCAM>").getBytes("UTF-8")
					: new byte[25 << 20]; // an unsigned package of 25 MB
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(body);
			}
		});
		server.start();
		// Set before AppHost.start(), because the list checks for updates while starting.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
		return AppHost.start().get();
	}

	@After
	public void stopServer() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		if (server != null) server.stop(0);
	}

	/**
	 * Fills a fresh RoboMenu through onCreateOptionsMenu and picks the item whose title equals the
	 * string resource; no match throws AssertionError.
	 */
	private static MenuItem menuItem(IpcamClientActivity activity, int title) {
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getTitle().equals(activity.getString(title))) return menu.getItem(i);
		}
		throw new AssertionError("no menu item " + activity.getString(title));
	}

	@Test
	public void aboutShowsTheVersionAndExitFinishes() {
		IpcamClientActivity activity = AppHost.start().get();
		shadowOf(activity).clickMenuItem(menuItem(activity, R.string.str_about).getItemId());
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());

		assertFalse(activity.isFinishing());
		// Exit from the menu finishes the list at once.
		shadowOf(activity).clickMenuItem(menuItem(activity, R.string.exit).getItemId());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aNewerVersionIsDownloadedThenDeletedNotInstalled() throws Exception {
		// Version 1.1 against the installed 1.0 brings up the update_result question.
		IpcamClientActivity activity = startWithUpdateServer("1.1");
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.update_result), shadowOf(ask).getTitle().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits up to 100 x 100 ms, 10 s in all, for any toast, which marks the end of the
		// download.
		for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
			AppHost.idle(100); // the download runs on its own thread
		}

		// One download reached the server, and the progress dialog's last message shows 100%.
		assertEquals(1, downloads.get());
		assertEquals(activity.getString(R.string.alreadydown) + "100%",
				shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
		assertEquals(activity.getString(R.string.downloadinstall), ShadowToast.getTextOfLatestToast());
		assertFalse("the unsigned package is deleted",
				new File(Environment.getExternalStorageDirectory(), "update.apk").exists());
		assertNull("nothing installs it", shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void anOlderVersionShowsNothing() throws Exception {
		startWithUpdateServer("0.9.9"); // the installed one is 1.0
		// The check still ran once, but an older version shows no alert dialog at all.
		assertEquals(1, checks.get());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void backAsksCancelKeepsTheListASecondBackMovesToBackOkFinishes() {
		IpcamClientActivity activity = AppHost.start().get();
		// a key down reaches the activity; once the question shows, the rest reaches the dialog's window
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// The UP of the first press goes to the dialog and must not close it.
		ask.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AppHost.idle(100);
		assertTrue(ask.isShowing());
		assertFalse(activity.isFinishing());
		// Cancel closes the question and leaves the list running.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHost.idle(100);
		assertFalse(ask.isShowing());
		assertFalse(activity.isFinishing());

		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ask = ShadowAlertDialog.getLatestAlertDialog();
		// After the UP of the opening press, a full DOWN and UP of Back inside the dialog moves
		// the task to the back without finishing.
		ask.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		ask.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ask.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AppHost.idle(100);
		assertTrue(shadowOf(activity).isTaskMovedToBack());
		assertFalse(activity.isFinishing());

		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// A third question answered with OK finishes the activity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle(100);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theBackBroadcastMovesToBack() {
		IpcamClientActivity activity = AppHost.start().get();
		// A broadcast with the action back also moves the task back and leaves the activity
		// running.
		activity.sendBroadcast(new Intent("back"));
		AppHost.idle(100);
		assertTrue(shadowOf(activity).isTaskMovedToBack());
		assertFalse(activity.isFinishing());
	}
}
