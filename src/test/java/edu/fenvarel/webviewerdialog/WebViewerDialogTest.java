/*
 * Checks the dialog component under Robolectric by calling its block methods on a real activity
 * and then inspecting, through shadows, the AlertDialog and WebView it builds. start gives each
 * test a fresh screen and viewer: dark, windowed, with IgnoreSSLErrors set from its designer
 * default. Create, called through open, must run before a test reads alertDialog or wv. The screen
 * logs each event with whether the dialog was showing, so tests can check both the order and the
 * visibility.
 */
package edu.fenvarel.webviewerdialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.google.appinventor.components.annotations.DesignerProperty;
import com.google.appinventor.components.runtime.Component;
import com.google.appinventor.components.runtime.Form;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebViewerDialogTest {

	// An app's screen: records each event and whether the dialog showed then.
	public static class Screen extends Form {
		final List<String> events = new ArrayList<>();

		@Override
		public boolean dispatchEvent(Component component, String eventName, Object... args) {
			// Each entry looks like AfterCreate:true. The cast means any component other than a
			// WebViewerDialog would fail here.
			events.add(eventName + ":" + ((WebViewerDialog) component).alertDialog.isShowing());
			return true;
		}
	}

	/**
	 * Keeps the last choice the WebViewClient made, so a single handler can be reused across
	 * calls.
	 */
	static class Answer extends SslErrorHandler {
		String said;

		@Override
		public void proceed() {
			said = "proceed";
		}

		@Override
		public void cancel() {
			said = "cancel";
		}
	}

	private Screen screen;
	private WebViewerDialog viewer;

	@Before
	public void start() throws Exception {
		screen = Robolectric.buildActivity(Screen.class).setup().get();
		viewer = new WebViewerDialog(screen);
		viewer.LightTheme(false);
		viewer.Fullscreen(false);
		// Reads the default from the annotation by reflection, which needs runtime retention.
		// getMethod throws if the setter's signature changes, which is why start declares
		// Exception.
		viewer.IgnoreSSLErrors(Boolean.parseBoolean(WebViewerDialog.class.getMethod("IgnoreSSLErrors", boolean.class)
			.getAnnotation(DesignerProperty.class).defaultValue()));
	}

	private WebView open(boolean hasTitle, boolean hasButton) {
		viewer.Create("Title", hasTitle, "http://localhost/a", "Close", hasButton);
		return viewer.wv;
	}

	private Button button() {
		return viewer.alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
	}

	@Test
	public void createShowsTitlePageAndButton() {
		WebView wv = open(true, true);
		assertEquals("Title", shadowOf(viewer.alertDialog).getTitle());
		assertEquals(wv, shadowOf(viewer.alertDialog).getView());
		assertEquals("http://localhost/a", shadowOf(wv).getLastLoadedUrl());
		assertTrue(wv.getSettings().getJavaScriptEnabled());
		assertTrue(wv.getSettings().getUserAgentString().contains("Nexus 6P"));
		assertEquals("Close", button().getText().toString());
		assertTrue(button().isShown());
		// BeforeCreate comes before the dialog is shown and AfterCreate after it.
		assertEquals(List.of("BeforeCreate:false", "AfterCreate:true"), screen.events);
	}

	@Test
	public void createWithoutTitleOrButton() {
		open(false, false);
		assertEquals("", shadowOf(viewer.alertDialog).getTitle().toString());
		assertFalse(button().isShown());
	}

	@Test
	public void buttonDismisses() {
		open(true, true);
		button().performClick();
		// The dismiss events are only logged once the main looper runs the work the click posted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("BeforeCreate:false", "AfterCreate:true", "BeforeDismiss:true", "AfterDismiss:false"),
			screen.events);
	}

	@Test
	public void dismissDialogCancels() {
		open(true, true);
		boolean[] cancelled = {false};
		viewer.alertDialog.setOnCancelListener(d -> cancelled[0] = true);
		// The cancel listener proves that DismissDialog cancels the dialog rather than only hiding
		// it.
		viewer.DismissDialog();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(cancelled[0]);
		assertFalse(viewer.alertDialog.isShowing());
	}

	@Test
	public void browsesInsideTheViewer() {
		WebView wv = open(true, true);
		// With no page loaded, getUrl and getTitle give null, and the viewer reports each of them
		// as an empty string.
		wv.loadUrl(null); // a WebView with no page answers null
		assertEquals("", viewer.CurrentUrl());
		assertEquals("", viewer.CurrentPageTitle());
		viewer.GoToUrl("http://localhost/b");
		assertEquals("http://localhost/b", viewer.CurrentUrl());
		// A return of true means the client loaded the link in the same WebView instead of handing
		// it off.
		assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "http://localhost/c"));
		assertEquals("http://localhost/c", viewer.CurrentPageTitle());
	}

	@Test
	public void movesThroughHistoryOnlyWhereItCan() {
		WebView wv = open(true, true);
		shadowOf(wv).pushEntryToHistory("http://localhost/a");
		viewer.GoBack();
		viewer.GoForward();
		// With one history entry there is nowhere to move, so the sum of 0 shows the viewer checks
		// before calling goBack or goForward.
		assertEquals(0, shadowOf(wv).getGoBackInvocations() + shadowOf(wv).getGoForwardInvocations());
		shadowOf(wv).pushEntryToHistory("http://localhost/b");
		viewer.GoBack();
		assertEquals("http://localhost/a", viewer.CurrentUrl());
		viewer.GoForward();
		assertEquals("http://localhost/b", viewer.CurrentUrl());
	}

	@Test
	public void clearCacheIncludesDiskFiles() {
		WebView wv = open(true, true);
		viewer.ClearCache();
		assertTrue(shadowOf(wv).didClearCacheIncludeDiskFiles());
	}

	/**
	 * The properties are set before open because the theme is chosen when Create builds the
	 * dialog. The check then reads the theme from the dialog's context.
	 */
	private void assertTheme(boolean light, boolean full, int theme) {
		viewer.LightTheme(light);
		viewer.Fullscreen(full);
		open(true, true);
		assertEquals(light, viewer.LightTheme());
		assertEquals(full, viewer.Fullscreen());
		assertEquals(theme, ((ContextThemeWrapper) viewer.alertDialog.getContext()).getThemeResId());
	}

	@Test
	public void themesChooseTheNextDialog() {
		// Each of the four combinations of light and fullscreen maps to its own platform theme.
		assertTheme(false, false, android.R.style.Theme_DeviceDefault_Dialog_Alert);
		assertTheme(true, false, android.R.style.Theme_Material_Light_Dialog);
		assertTheme(false, true, android.R.style.Theme_Material_NoActionBar_Fullscreen);
		assertTheme(true, true, android.R.style.Theme_Material_Light_NoActionBar_Fullscreen);
	}

	@Test
	public void sslErrorsProceedOnlyWhenIgnored() {
		WebView wv = open(true, true);
		WebViewClient client = shadowOf(wv).getWebViewClient();
		Answer answer = new Answer();
		client.onReceivedSslError(wv, answer, null);
		assertEquals("cancel", answer.said);
		viewer.IgnoreSSLErrors(true);
		// The same client answers differently after the setter changes, so the flag is read at
		// each error and not fixed at Create.
		client.onReceivedSslError(wv, answer, null);
		assertEquals("proceed", answer.said);
	}
}
