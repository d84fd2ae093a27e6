package es.ixdevan.audia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.shadows.ShadowLooper;

/** Helpers shared by the tests. */
public final class Pruebas {

	private Pruebas() {
	}

	/** Waits (running the main looper) until the activity starts another one; null on timeout. */
	public static Intent esperaActividad(Activity act, long ms) throws InterruptedException {
		long fin = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < fin) {
			ShadowLooper.idleMainLooper();
			Intent i = shadowOf(act).getNextStartedActivity();
			if (i != null)
				return i;
			Thread.sleep(20);
		}
		return null;
	}
}
