/*
 * Runs the dialog component once under Robolectric with a screen that prints each event. It sets
 * the three designer properties, opens a page and prints its address and title. Then it presses
 * the close button and drains the main looper, so the dismiss work and its events run before the
 * test ends.
 */
package edu.fenvarel.webviewerdialog;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.google.appinventor.components.runtime.Component;
import com.google.appinventor.components.runtime.Form;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// Plays App Inventor's part: makes a screen, the component and its designer properties, then runs blocks.
@RunWith(RobolectricTestRunner.class)
public class WebViewerDialogExample {

	public static class Screen extends Form {
		@Override
		public boolean dispatchEvent(Component component, String eventName, Object... args) {
			// Prints only the event name and ignores the arguments; every event is reported as
			// handled by returning true.
			System.out.println("event " + eventName);
			return true;
		}
	}

	@Test
	public void run() {
		Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
		WebViewerDialog viewer = new WebViewerDialog(screen);
		viewer.LightTheme(false);
		viewer.Fullscreen(false);
		viewer.IgnoreSSLErrors(false);
		viewer.Create("Example", true, System.getProperty("url", "http://localhost/"), "Close", true);
		System.out.println("CurrentUrl " + viewer.CurrentUrl());
		System.out.println("CurrentPageTitle " + viewer.CurrentPageTitle());
		viewer.alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Runs the messages the click posted to the main looper; without this the dismiss events
		// would not be printed.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
