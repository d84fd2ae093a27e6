/*
 * Shared helpers that drive the Robolectric main looper. They reset the app's static
 * configuration, and poll conditions or started activities against a wall-clock deadline. They
 * also check the email attachments and WAV files that the app writes.
 */
package es.ixdevan.audia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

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
		// The static field is nulled before loading, so the load begins from an empty field rather
		// than one left by an earlier test.
		ReflectionHelpers.setStaticField(Configuracion.class, "aConfiguracion", null);
		Configuracion.cargaConfiguracion();
		Decibelios.cargaTablasPonderacion();
	}

	/** Types the text into the screen's field with that id. */
	public static void escribe(Activity act, int id, String texto) {
		((EditText) act.findViewById(id)).setText(texto);
	}

	/** Runs the main looper until the condition holds; false on timeout. */
	public static boolean espera(java.util.function.BooleanSupplier condicion, long ms) throws InterruptedException {
		long fin = System.currentTimeMillis() + ms;
		// The condition is tested before the deadline, so a condition that already holds returns
		// true even with ms of 0. The 10 ms sleep lets background threads progress between looper
		// runs.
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
			// getNextStartedActivity removes the intent it returns, so a later call only sees
			// later starts; ArranqueTest relies on this to prove a single start.
			Intent i = shadowOf(act).getNextStartedActivity();
			if (i != null)
				return i;
			Thread.sleep(20);
		}
		return null;
	}

	/** The files that the email chooser act starts (Email.enviar) attaches; each exists and is not empty */
	public static List<File> adjuntos(Activity act) throws InterruptedException {
		Intent chooser = esperaActividad(act, 5000);
		// The send is expected inside a chooser whose inner intent carries the files as a list of
		// URIs under EXTRA_STREAM.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, email.getAction());
		List<File> ficheros = new ArrayList<>();
		for (Object u : (ArrayList<?>) email.getExtras().get(Intent.EXTRA_STREAM)) {
			File f = new File(((Uri) u).getPath());
			assertTrue(f + " vacío o inexistente", f.length() > 0);
			ficheros.add(f);
		}
		return ficheros;
	}

	/** Checks a 16-bit 44100 Hz WAV's header and length; returns its samples */
	public static short[] leeWav(File f, int canales) throws Exception {
		ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(f.toPath())).order(ByteOrder.LITTLE_ENDIAN);
		// A 44-byte header is assumed, so every byte after it counts as sample data.
		int datos = b.capacity() - 44;
		assertEquals("RIFF", new String(b.array(), 0, 4));
		// The RIFF size is the file length minus 8, that is, 36 header bytes plus the data.
		assertEquals(36 + datos, b.getInt(4));
		assertEquals("WAVEfmt ", new String(b.array(), 8, 8));
		assertEquals(16, b.getInt(16));
		assertEquals(1, b.getShort(20));
		assertEquals(canales, b.getShort(22));
		assertEquals(44100, b.getInt(24));
		// The byte rate is 44100 times channels times 2 bytes, for example 176400 for stereo;
		// block align is channels times 2.
		assertEquals(44100 * canales * 2, b.getInt(28));
		assertEquals(canales * 2, b.getShort(32));
		assertEquals(16, b.getShort(34));
		assertEquals("data", new String(b.array(), 36, 4));
		assertEquals(datos, b.getInt(40));
		// The samples are interleaved 16-bit values, so a 4-byte data chunk yields two shorts and
		// an odd byte count drops its last byte.
		short[] s = new short[datos / 2];
		b.position(44);
		b.asShortBuffer().get(s);
		return s;
	}
}
