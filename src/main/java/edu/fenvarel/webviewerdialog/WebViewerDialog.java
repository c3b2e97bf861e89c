/*
 * Shows a web page inside a pop-up dialog that an App Inventor app can open, navigate, query and
 * close. The LightTheme, Fullscreen and IgnoreSSLErrors setters only store flags. Create reads the
 * theme flags to pick a dialog style, builds a fresh WebView on every call, and shows it with
 * BeforeCreate and AfterCreate around the show. The navigation and cache methods act on the
 * WebView from the latest Create, so Create must run first. The optional button fires
 * BeforeDismiss and AfterDismiss around closing the dialog.
 */
package edu.fenvarel.webviewerdialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.appinventor.components.annotations.DesignerComponent;
import com.google.appinventor.components.annotations.DesignerProperty;
import com.google.appinventor.components.annotations.SimpleEvent;
import com.google.appinventor.components.annotations.SimpleFunction;
import com.google.appinventor.components.annotations.SimpleObject;
import com.google.appinventor.components.annotations.SimpleProperty;
import com.google.appinventor.components.annotations.UsesPermissions;
import com.google.appinventor.components.common.ComponentCategory;
import com.google.appinventor.components.runtime.AndroidNonvisibleComponent;
import com.google.appinventor.components.runtime.Component;
import com.google.appinventor.components.runtime.ComponentContainer;
import com.google.appinventor.components.runtime.EventDispatcher;

@DesignerComponent(version = 1,
	description = "Web viewer dialog extension created by SampleDeveloper",
	category = ComponentCategory.EXTENSION,
	nonVisible = true,
	iconName = "http://assets.example/uploads/idea.png")
@SimpleObject(external = true)
@UsesPermissions(permissionNames = "android.permission.INTERNET")

public class WebViewerDialog
	extends AndroidNonvisibleComponent
	implements Component {

	private static final String LOG_TAG = "WebViewerDialog";
	private Context context;
	private ComponentContainer container;

	/**
	 * currentTheme stays 0 until LightTheme is set, and only the next Create reads it; isLight and
	 * isFullscreen mirror the setters for the getters.
	 */
	public int currentTheme;
	public boolean fullscreenTheme;
	public boolean isLight;
	public boolean isFullscreen;
	public int dialogTheme;
	/**
	 * Both are replaced on each Create, so DismissDialog reaches only the most recent dialog.
	 */
	public AlertDialog.Builder alert;
	public AlertDialog alertDialog;
	public boolean ignoreSSL;
	/**
	 * Assigned only inside Create, and a new view replaces the old one on each call.
	 */
	public WebView wv;

	public WebViewerDialog(ComponentContainer container) {
		super(container.$form());
		this.container = container;
		this.context = container.$context();
		Log.d(LOG_TAG, "WebViewerDialog Created");

	}

	/**
	 * Requires an earlier Create, because wv is null until then.
	 */
	@SimpleFunction
	public void GoToUrl(String url) {
		wv.loadUrl(url);
	}

	@SimpleFunction
	public void GoBack() {
		if (wv.canGoBack()) {
			wv.goBack();
		}
	}

	@SimpleFunction
	public void GoForward() {
		if (wv.canGoForward()) {
			wv.goForward();
		}
	}

	/**
	 * Gives the WebView's own answer, which is the same check GoBack makes before moving.
	 */
	@SimpleFunction
	public boolean canGoBack() {
		if (wv.canGoBack()) {
			return true;
		} else {
			return false;
		}
	}

	@SimpleFunction
	public boolean canGoForward() {
		if (wv.canGoForward()) {
			return true;
		} else {
			return false;
		}
	}

	@SimpleFunction
	public void ClearCache() {
		// Passing true also removes cached files on disk, not only those in memory.
		wv.clearCache(true);
	}


	@SimpleFunction
	public void Create(String title, boolean hasTitle, String url, final String buttonText, boolean hasButton) {
		//Build the alert dialog:
		if (currentTheme == android.R.style.Theme_Material_Light_Dialog) {
			if (fullscreenTheme) {
				dialogTheme = android.R.style.Theme_Material_Light_NoActionBar_Fullscreen;
			} else {
				dialogTheme = currentTheme;
			}
		} else {
			if (fullscreenTheme) {
				dialogTheme = android.R.style.Theme_Material_NoActionBar_Fullscreen;
			} else {
				dialogTheme = currentTheme;
			}
		}
		// The style can only be given when the builder is constructed, so the theme must be chosen
		// before this line.
		alert = new AlertDialog.Builder(context, dialogTheme);

		//Check if the alert box needs a title:
		if (hasTitle) {
			alert.setTitle(title);
		}

		//Web view:
		wv = new WebView(context) {
			// Report as a text editor so the soft keyboard can open inside the dialog
			@Override
			public boolean onCheckIsTextEditor() {
				return true;
			}
		};
		wv.loadUrl(url);
		WebSettings webSettings = wv.getSettings();
		// Every page opened in this view gets JavaScript, the built-in zoom controls and this
		// fixed mobile user agent string.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setUserAgentString("Mozilla/5.0 (Linux; Android 6.0.1; Nexus 6P Build/MMB29P) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/47.0.2526.83 Mobile Safari/537.36");
		wv.setWebViewClient(new WebViewClient() {
			// Loading the link here and returning true keeps followed links inside the dialog
			// instead of handing them to another app.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// ignoreSSL is read when each error arrives, so changing IgnoreSSLErrors after
				// Create still affects the open dialog.
				if (ignoreSSL) {
					handler.proceed();
				} else {
					handler.cancel();
				}
			}
		});

		alert.setView(wv);

		//Check if the alert box needs a button:
		if (hasButton) {
			// The listener fires BeforeDismiss while the dialog is still open, then closes it,
			// then fires AfterDismiss.
			alert.setNegativeButton(buttonText, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					BeforeDismiss();
					dialog.dismiss();
					AfterDismiss();
				}
			});
		}

		alertDialog = alert.create();
		// Fires after the dialog is built but before it appears on screen.
		BeforeCreate();
		alertDialog.show();
		AfterCreate();
	} //End of create web viewer dialog:

	@SimpleFunction
	public void DismissDialog() {
		if (alertDialog != null) {
			// Closes the dialog without firing either dismiss event, and does nothing if Create
			// never ran.
			alertDialog.cancel();
		}
	}

	@DesignerProperty(editorType = "boolean")
	@SimpleProperty
	public void LightTheme(boolean light) {
		if (light) {
			currentTheme = android.R.style.Theme_Material_Light_Dialog;
			isLight = true;
		} else {
			currentTheme = android.R.style.Theme_DeviceDefault_Dialog_Alert;
			isLight = false;
		}
	}

	@DesignerProperty(editorType = "boolean")
	@SimpleProperty
	public void Fullscreen(boolean full) {
		if (full) {
			fullscreenTheme = true;
			isFullscreen = true;
		} else {
			fullscreenTheme = false;
			isFullscreen = false;
		}
	}

	@DesignerProperty(editorType = "boolean", defaultValue = "False")
	@SimpleProperty
	public void IgnoreSSLErrors(boolean ignore) {
		if (ignore) {
			ignoreSSL = true;
		} else {
			ignoreSSL = false;
		}
	}

	@SimpleProperty
	public String CurrentUrl() {
		// Gives empty text both before any Create and while no page has loaded.
		return (wv == null || wv.getUrl() == null) ? "" : wv.getUrl();
	}

	@SimpleProperty
	public String CurrentPageTitle() {
		return (wv == null || wv.getTitle() == null) ? "" : wv.getTitle();
	}

	@SimpleProperty
	public boolean LightTheme() {
		return isLight;
	}

	@SimpleProperty
	public boolean Fullscreen() {
		return isFullscreen;
	}

	@SimpleProperty
	public boolean IgnoreSSLErrors() {
		return ignoreSSL;
	}

	@SimpleEvent
	public void BeforeDismiss() {
		// Each event is sent by its name and carries no arguments to the app's blocks.
		EventDispatcher.dispatchEvent(this, "BeforeDismiss");
	}

	@SimpleEvent
	public void AfterDismiss() {
		EventDispatcher.dispatchEvent(this, "AfterDismiss");
	}

	@SimpleEvent
	public void BeforeCreate() {
		EventDispatcher.dispatchEvent(this, "BeforeCreate");
	}

	@SimpleEvent
	public void AfterCreate() {
		EventDispatcher.dispatchEvent(this, "AfterCreate");
	}
}

// The event "BeforeDismiss" will run if the alert button is clicked before the dialog is closed.
// The event "AfterDismiss" will run if the alert button is clicked after the dialog is closed.
// The event "BeforeCreate" will run before the webViewDialog is created.
// The event "AfterCreate" will run after the webViewDialog is created.
