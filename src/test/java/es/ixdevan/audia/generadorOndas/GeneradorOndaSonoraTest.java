/*
 * Runs the tone generators under Robolectric and waits for their finished callback. duracionTono
 * times a 1000 Hz tone from reproduce to that callback, checks the TIMEOUT state it leaves and
 * counts periodic notifications, so each generator kind must report both. guardado drives the same
 * callback through guarda and reads the saved WAV back, which lets the first samples of a square
 * tone be compared. The volume check needs the logarithmic volume setting on.
 */
package es.ixdevan.audia.generadorOndas;

import static org.junit.Assert.*;

import es.ixdevan.audia.Pruebas;
import es.ixdevan.audia.comun.Altavoz;
import es.ixdevan.audia.comun.Configuracion;
import es.ixdevan.audia.generadorOndas.listener.OnGeneradorOndaSonoraCambioEstadoListener;
import es.ixdevan.audia.util.FicheroAudio;
import es.ixdevan.audia.util.FicheroAudio.FormatoFichero;

import java.io.File;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A 1 s tone plays through the (stand-in) speaker and reports its end to the app. */
@RunWith(RobolectricTestRunner.class)
public class GeneradorOndaSonoraTest {

	@Before
	public void inicia() {
		Pruebas.inicia();
	}

	/** Listens to g: the time it ends in fin, its periodic notifications counted. */
	private static void escucha(GeneradorOndaSonora g, AtomicLong fin, AtomicInteger periodicas) {
		// Atomics hold what the callbacks write, so the polling lambdas, which can only capture
		// effectively final variables, see the updates.
		g.setOnGeneradorOndaSonoraCambioEstadoListener(new OnGeneradorOndaSonoraCambioEstadoListener() {
			public void onGeneradorOndaSonoraInicioReproduccion() {
			}

			public void onGeneradorOndaSonoraFinalizado() {
				fin.set(System.nanoTime());
			}

			public void onGeneradorOndaSonoraNotificacionPeriodica() {
				periodicas.incrementAndGet();
			}
		});
	}

	private long duracionTono(GeneradorOndaSonora g) throws Exception {
		AtomicLong fin = new AtomicLong();
		AtomicInteger periodicas = new AtomicInteger();
		escucha(g, fin, periodicas);
		long inicio = System.nanoTime();
		g.reproduce();
		// Waits up to 5 s for the finished callback; fin stays 0 until then.
		assertTrue(Pruebas.espera(() -> fin.get() != 0, 5000));
		assertEquals(GeneradorOndaSonora.EstadoOndaSonora.TIMEOUT, g.getEstadoActual());
		// A 1 s tone must produce at least five periodic notifications.
		assertTrue(periodicas.get() >= 5);
		// Nanoseconds from just before reproduce to the finished callback, converted to
		// milliseconds.
		return (fin.get() - inicio) / 1000000;
	}

	@Test
	public void tonoStreamTerminaAlSegundo() throws Exception {
		long ms = duracionTono(new GeneradorOndaSonora16BitsAmplitudATStream(
				new OndaSonora(OndaSonora.TipoOnda.SINUSOIDAL), Altavoz.IZQ_DER, 1000, 1, 50, 50));
		// The window of 900 to 2000 ms allows start-up delay but not an early end.
		assertTrue("duró " + ms, ms > 900 && ms < 2000);
	}

	@Test
	public void tonoStaticTerminaAlSegundo() throws Exception {
		long ms = duracionTono(new GeneradorOndaSonora16BitsAmplitudATStatic(
				new OndaSonora(OndaSonora.TipoOnda.SINUSOIDAL), Altavoz.IZQ, 1000, 1, 50, 50));
		assertTrue("duró " + ms, ms > 900 && ms < 2000);
	}

	@Test
	public void rampaDeVolumenTerminaEnElVolumenFinal() throws Exception {
		GeneradorOndaSonora g = new GeneradorOndaSonora16BitsVolumenATStatic(
				new OndaSonora(OndaSonora.TipoOnda.SINUSOIDAL), Altavoz.IZQ, 1000, 1, 20, 80);
		duracionTono(g);
		// After a tone built with 20 and 80 ends, getVolumenActual must report 80.
		assertEquals(80, g.getVolumenActual());
	}

	/** The tone saved as a mono WAV: its samples. */
	private static short[] guardado(GeneradorOndaSonora g) throws Exception {
		// A temporary file taken by path, saved as 16-bit mono WAV at 44100 Hz.
		FicheroAudio f = new FicheroAudio(File.createTempFile("tono", ".wav").getPath(), FormatoFichero.WAV, 44100, 0,
				GeneradorOndaSonora.Codificacion.SIGNED_16BITS_PCM, GeneradorOndaSonora.Canales.MONO, false);
		AtomicLong fin = new AtomicLong();
		escucha(g, fin, new AtomicInteger());
		// guarda writes the tone to the file instead of playing it and signals its end through the
		// same callback.
		g.guarda(f);
		assertTrue(Pruebas.espera(() -> fin.get() != 0, 5000));
		return Pruebas.leeWav(new File(f.getPathFichero()), 1);
	}

	@Test
	public void enEscalaLogaritmicaElPrimerFrameVaAlNivelDeLosSiguientes() throws Exception {
		// The first-frame check below only holds with logarithmic volume steps enabled.
		assertTrue(Configuracion.getBoolean("incrementoLogaritmicoVolumen"));
		OndaSonora cuadrada = new OndaSonora(OndaSonora.TipoOnda.CUADRADA);
		for (short[] s : new short[][] {
				guardado(new GeneradorOndaSonora16BitsAmplitudATStream(cuadrada, Altavoz.IZQ, 1000, 1, 50, 50)),
				guardado(new GeneradorOndaSonora16BitsAmplitudATStatic(cuadrada, Altavoz.IZQ, 1000, 1, 50, 50)) }) {
			// A 1000 Hz square wave at 44100 Hz holds one level for about 22 samples, so the first
			// two samples must be equal and positive; a first frame at another level would break
			// that.
			assertTrue(s[1] > 0);
			assertEquals(s[1], s[0]);
		}
	}
}
