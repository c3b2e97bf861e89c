// Stand-in for App Inventor's runtime.
// Hands an event to the Form that the component was made on.
package com.google.appinventor.components.runtime;

public final class EventDispatcher {
	public static boolean dispatchEvent(Component component, String eventName, Object... args) {
		return ((AndroidNonvisibleComponent) component).form.dispatchEvent(component, eventName, args);
	}
}
