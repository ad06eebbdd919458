/*
 * Robolectric tests of the per-camera settings screen, its firmware page and the SOAP client it
 * uses. openSettings starts SettingActivity for a result, and giveBack hands the finished screen's
 * result to the list. serve() starts a local HttpServer and points http.proxyHost and
 * http.proxyPort at it, so plain HTTP requests to any host land there; tearDown stops it and
 * clears both properties.
 */
package object.SARO.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import vstc2.nativecaller.NativeCaller;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
	static final String DOOR = "Door|DEMO-000001-AAAAA|admin|123456"; // sysver 48.53.64.66
	HttpServer server;
	String request; // as the server saw it
	/**
	 * Set by openSettings and used by giveBack, so each giveBack answers the latest openSettings.
	 */
	IntentForResult started;

	@After
	public void tearDown() {
		if (server != null) {
			server.stop(0);
		}
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	// a local SOAP server; the firmware server name reaches it through the proxy setting
	void serve(String result) throws Exception {
		// The result goes in as escaped text, with & first so that the & of a new &lt; is not
		// escaped twice. For example, "<ver>1</ver> & more" becomes "&lt;ver>1&lt;/ver> &amp;
		// more"; > needs no escaping in text.
		String answer = "<s:Envelope xmlns:s=\"" + SoapEnvelope.ENV + "\"><s:Header/><s:Body>"
				+ "<firmwareResponse xmlns=\"http://127.0.0.1/\"><firmwareResult>"
				+ result.replace("&", "&amp;").replace("<", "&lt;")
				+ "</firmwareResult></firmwareResponse></s:Body></s:Envelope>";
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Every path reaches this handler, which keeps the last request as method, URI,
		// Content-Type, SOAPAction and body joined by |. Through a proxy, the URI is the full
		// target URL.
		server.createContext("/", ex -> {
			request = ex.getRequestMethod() + " " + ex.getRequestURI() + "|"
					+ ex.getRequestHeaders().getFirst("Content-Type") + "|"
					+ ex.getRequestHeaders().getFirst("SOAPAction") + "|"
					+ new String(ex.getRequestBody().readAllBytes(), "UTF-8");
			byte[] b = answer.getBytes("UTF-8");
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		server.start();
		// Set after start() because port 0 lets the system choose a port, and only then is the
		// real port known.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
	}

	static String firmware(String ver) {
		return "<sys><ver>" + ver + "</ver><download_server>http://fw.example</download_server>"
				+ "<download_file>/" + ver + ".bin</download_file></sys>";
	}

	/**
	 * Polls up to 100 times with 50 ms of idle each, 5 s at most, and returns quietly on timeout,
	 * so the assertion after it reports the real value.
	 */
	static void waitFor(BooleanSupplier done) {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			AppHost.idle(50);
		}
	}

	// the row's settings button -> MainSettingDialog item 0
	SettingActivity openSettings(IpcamClientActivity list) {
		ListView rows = (ListView) list.findViewById(R.id.listviewCamera);
		list.listAdapter.getView(0, null, rows).findViewById(R.id.imgBtnSetting).performClick();
		ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.setting_list);
		items.performItemClick(null, 0, 0);
		// Returns null if the menu item started nothing for a result, and the next line then
		// throws.
		started = shadowOf(list).getNextStartedActivityForResult();
		return Robolectric.buildActivity(SettingActivity.class, started.intent).setup().get();
	}

	/**
	 * Robolectric does not deliver results by itself, so the finished screen's code and Intent are
	 * read from its shadow and fed to the list, matched by the started Intent.
	 */
	void giveBack(IpcamClientActivity list, Activity done) {
		assertTrue(done.isFinishing());
		shadowOf(list).receiveResult(started.intent, shadowOf(done).getResultCode(),
				shadowOf(done).getResultIntent());
	}

	/**
	 * Acts on the newest alert dialog, so call it right after the dialog it is meant for.
	 */
	static void ok() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE)
				.performClick();
		AppHost.idle(100);
	}

	static String name(IpcamClientActivity list, int row) {
		return (String) list.listAdapter.getItemContent(row).get("camera_name");
	}

	@Test
	public void backKeepsTheListARenameStays() {
		AppHost.saveCameras(DOOR);
		ActivityController<IpcamClientActivity> run = AppHost.start();
		IpcamClientActivity list = run.get();
		SettingActivity setting = openSettings(list);
		setting.findViewById(R.id.back).performClick();
		giveBack(list, setting); // no result Intent
		assertEquals(1, list.listAdapter.getCount());

		setting = openSettings(list);
		((EditText) setting.findViewById(R.id.edit_name)).setText("Porch");
		setting.findViewById(R.id.done).performClick();
		giveBack(list, setting);
		AppHost.idle(500);
		assertEquals("Porch", name(list, 0));
		assertEquals("Online", IpcamClientActivityTest.statusWord(list, 0));

		// A full destroy and a fresh start show that the rename was stored, not only kept in
		// memory.
		run.pause().stop().destroy();
		list = AppHost.start().get();
		assertEquals("Porch", name(list, 0));
	}

	@Test
	public void deleteAsksThenRemovesForGood() {
		AppHost.saveCameras(DOOR, "Garden|DEMO-000002-BBBBB|admin|1");
		ActivityController<IpcamClientActivity> run = AppHost.start();
		IpcamClientActivity list = run.get();
		SettingActivity setting = openSettings(list);
		// Delete asks first; ok() confirms it before the result is passed back, and after a
		// restart only Garden is left.
		setting.findViewById(R.id.btn_delete).performClick();
		ok();
		giveBack(list, setting);
		assertEquals(1, list.listAdapter.getCount());

		run.pause().stop().destroy();
		list = AppHost.start().get();
		assertEquals(1, list.listAdapter.getCount());
		assertEquals("Garden", name(list, 0));
	}

	OthersSettingActivity openFirmware(IpcamClientActivity list) {
		SettingActivity setting = openSettings(list);
		setting.findViewById(R.id.btn_firmware).performClick();
		OthersSettingActivity others = Robolectric.buildActivity(OthersSettingActivity.class,
				shadowOf(setting).getNextStartedActivity()).setup().get();
		// The version fields fill in after the screen starts, so waitFor holds until sysver has
		// text.
		waitFor(() -> text(others, R.id.sysver).length() > 0);
		assertEquals("48.53.64.66", text(others, R.id.sysver));
		assertEquals("48.53.64.66", text(others, R.id.appver));
		return others;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void firmwareVersionsAndUpgrade() throws Exception {
		AppHost.saveCameras(DOOR);
		IpcamClientActivity list = AppHost.start().get();
		serve(firmware("48.53.64.67"));
		OthersSettingActivity others = openFirmware(list);
		waitFor(() -> text(others, R.id.service_sysver_text).length() > 0);
		assertEquals("48.53.64.67", text(others, R.id.service_sysver_text));

		others.findViewById(R.id.service_sysver).performClick();
		AppHost.idle(100);
		// The server's version is newer, so the tap asks first. After ok(), the camera's upgrade
		// entry holds the download server, the file path and 0, joined by spaces.
		ok();
		assertEquals("http://fw.example /48.53.64.67.bin 0",
				NativeCaller.upgrades.get("DEMO-000001-AAAAA"));
		assertEquals(others.getString(R.string.others_updateing),
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void firmwareSameVersionOrNoAnswerToasts() throws Exception {
		AppHost.saveCameras(DOOR);
		IpcamClientActivity list = AppHost.start().get();
		serve(firmware("48.53.64.66"));
		OthersSettingActivity others = openFirmware(list);
		waitFor(() -> text(others, R.id.service_sysver_text).length() > 0);
		// The server reports the same version as the camera, so the tap toasts
		// updatefirmware_same_faile without asking.
		others.findViewById(R.id.service_sysver).performClick();
		assertEquals(others.getString(R.string.updatefirmware_same_faile),
				ShadowToast.getTextOfLatestToast());

		server.stop(0); // no answer now
		OthersSettingActivity again = openFirmware(list);
		AppHost.idle(300);
		// With the server gone, the query gets no answer; a tap on the version text, not the
		// button, then toasts updatefirmware_faile.
		again.findViewById(R.id.service_sysver_text).performClick();
		assertEquals(others.getString(R.string.updatefirmware_faile),
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void soapRequestAndAnswer() throws Exception {
		serve("<ver>1</ver> & more");
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.bodyOut = new SoapObject("urn:fw", "firmware").addProperty("sysver", "1<2&3")
				.addProperty("lan", "US");
		// The host name need not resolve, since the proxy setting sends the POST to the local
		// server. The checks show a SOAP 1.1 request: a text/xml type, the action in quotes and
		// 1<2&3 escaped in the body.
		new HttpTransportSE("http://api.firmware-check.example/s?wsdl").call("urn:fw#firmware",
				envelope);
		assertEquals("<ver>1</ver> & more", envelope.getResponse());
		assertTrue(request, request.startsWith("POST http://api.firmware-check.example/s?wsdl|"
				+ "text/xml;charset=utf-8|\"urn:fw#firmware\"|"));
		assertTrue(request, request.contains("Body><firmware xmlns=\"urn:fw\"><sysver>1&lt;2&amp;3"
				+ "</sysver><lan>US</lan></firmware></v:Body>"));
	}
}
