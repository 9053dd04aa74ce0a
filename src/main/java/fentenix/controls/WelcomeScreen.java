/*
 * Welcome screen entry points whose methods all have empty bodies: show, the d-pad,
 * overlay-permission and SAF directory hooks do nothing, and getVersion returns 0. The listener
 * passed to setOnWelcomeScreenEventListener is stored in event but not called here.
 */
package fentenix.controls;

import android.net.Uri;

public class WelcomeScreen {
	protected WelcomeScreenEventListener event;

	public interface WelcomeScreenEventListener {
		void onClose(String value);
	}

	public void setOnWelcomeScreenEventListener(WelcomeScreenEventListener listener) {
	    this.event = listener;
	}

    public void onDpadUp() {
    }

    public void onDpadDown() {
    }

    public void onDpadLeft() {
    }

    public void onDpadRight() {
    }

    public void onOverlayPermissions() {

    }

    public static int getVersion() {
			return 0;
	}

	public void show() {

	}

	public void selectSAFGamesDirectory(Uri uri) {

	}

	public void selectSAFSettingsDirectory(Uri uri) {

	}
}
