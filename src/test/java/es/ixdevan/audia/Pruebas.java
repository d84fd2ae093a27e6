package es.ixdevan.audia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import es.ixdevan.audia.comun.Configuracion;
import es.ixdevan.audia.comun.Decibelios;
import es.ixdevan.audia.comun.activity.ActMainActivity;

/** Helpers shared by the tests. */
public final class Pruebas {

	private Pruebas() {
	}

	/**
	 * What ActMainActivity does at start, for tests that open a screen directly: the root context
	 * and the configuration loaded from this test's fresh database (the classes keep both static).
	 */
	public static void inicia() {
		ActMainActivity.contextoRaiz = RuntimeEnvironment.getApplication();
		ReflectionHelpers.setStaticField(Configuracion.class, "aConfiguracion", null);
		Configuracion.cargaConfiguracion();
		Decibelios.cargaTablasPonderacion();
	}

	/** Runs the main looper until the condition holds; false on timeout. */
	public static boolean espera(java.util.function.BooleanSupplier condicion, long ms) throws InterruptedException {
		long fin = System.currentTimeMillis() + ms;
		while (!condicion.getAsBoolean()) {
			if (System.currentTimeMillis() > fin)
				return false;
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		return true;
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
