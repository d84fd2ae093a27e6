/*
 * Tests Espectrometro on known input: a sine is written to a temporary 16-bit mono 44.1 kHz WAV
 * and analysed with analizaFichero, and the spectrum the listener receives is checked for bin
 * count, peak bin, peak level and far leakage. A second test starts a live measurement and checks
 * that it goes on reporting. Results arrive on another thread, so both tests poll with
 * Pruebas.espera after Pruebas.inicia has run.
 */
package es.ixdevan.audia.herramientas;

import static org.junit.Assert.*;

import es.ixdevan.audia.Pruebas;
import es.ixdevan.audia.fft.Complex;
import es.ixdevan.audia.fft.FFTWindowing.TipoVentana;
import es.ixdevan.audia.generadorOndas.GeneradorOndaSonora;
import es.ixdevan.audia.herramientas.listener.OnEspectrometroCambioEstadoListener;
import es.ixdevan.audia.util.FicheroAudio;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The spectrum analyser's analysis: a known tone read from a file. */
@RunWith(RobolectricTestRunner.class)
public class EspectroTest {

	@Before
	public void inicia() {
		Pruebas.inicia();
	}

	/** Spectrum of a file holding a tone of hz at the given amplitude (0..1), analysed with N and the window */
	private static ArrayList<FrecuenciaDBFS> espectro(int hz, double amplitud, int n, TipoVentana ventana) throws Exception {
		File dir = Files.createTempDirectory("espectro").toFile();
		FicheroAudio fa = new FicheroAudio(dir.getPath(), "tono.wav", FicheroAudio.FormatoFichero.WAV, 44100, 0,
				GeneradorOndaSonora.Codificacion.SIGNED_16BITS_PCM, GeneradorOndaSonora.Canales.MONO, false);
		// Whole windows only (a last partial one would be padded with zeros)
		short[] s = new short[n + n / 2 * 40];
		// 21·n samples in all: n for the first window plus 40 half-window steps. Amplitude 0.5
		// rounds to peaks of 16384.
		for (int i = 0; i < s.length; i++)
			s[i] = (short) Math.round(32767 * amplitud * Math.sin(2 * Math.PI * hz * i / 44100.0));
		fa.escribeBuffer(s, s.length);
		// Closed before analysis so every sample is in the file when analizaFichero reads it.
		fa.cierraStreamSalida();
		// Set from the listener's thread. Polling stops at the first spectrum set, so the one
		// returned is that one or a later one.
		AtomicReference<ArrayList<FrecuenciaDBFS>> r = new AtomicReference<>();
		Espectrometro e = new Espectrometro(n, ventana);
		e.setOnEspectrometroCambioEstado(new OnEspectrometroCambioEstadoListener() {
			public void onEspectrometroValorDisponible(float minDBFS, ArrayList<FrecuenciaDBFS> a) {
				r.set(a);
			}

			public void onEspectrometroFinalizado() {
			}

			public void onEspectrometroFFTCalculada(int N, Complex[] x) {
			}
		});
		e.analizaFichero(fa, false);
		assertTrue(Pruebas.espera(() -> r.get() != null, 10000));
		return r.get();
	}

	@Test
	public void tonoDaPicoEnSuFrecuenciaConSuNivelYEspectroLimpio() throws Exception {
		ArrayList<FrecuenciaDBFS> a = espectro(1000, 0.5, 1024, TipoVentana.HANNING_WINDOW);
		// A 1024-point FFT gives N/2 + 1 = 513 bins, from 0 Hz up to 22050 Hz.
		assertEquals(513, a.size());
		int pico = 0;
		for (int i = 1; i < a.size(); i++)
			if (a.get(i).getDBFS() > a.get(pico).getDBFS())
				pico = i;
		// 1000 / 43.07 ≈ 23.2, so the peak is bin 23, listed as 991 Hz (23 × 43.07 ≈ 990.5).
		assertEquals(991, a.get(pico).getFrecuencia()); // bins of 43.07 Hz
		assertEquals(20 * Math.log10(0.5), a.get(pico).getDBFS(), 1); // half scale: -6 dBFS
		// Each window holds the samples in order (oldest first): no leakage far from the tone
		for (int i = 0; i < a.size(); i++)
			if (Math.abs(i - pico) >= 10)
				assertTrue(a.get(i).getFrecuencia() + " Hz: " + a.get(i).getDBFS(), a.get(i).getDBFS() < a.get(pico).getDBFS() - 60);
	}

	@Test
	public void medicionDeUnMinutoSigueTrasElPrimerIntervalo() throws Exception {
		AtomicInteger valores = new AtomicInteger();
		AtomicBoolean fin = new AtomicBoolean();
		// Per the test name, a one-minute measurement. Three reports within 5 s and no finished
		// event show that it goes on past its first interval.
		Espectrometro e = new Espectrometro(60000, 125, 512, TipoVentana.HANNING_WINDOW);
		e.setOnEspectrometroCambioEstado(new OnEspectrometroCambioEstadoListener() {
			public void onEspectrometroValorDisponible(float minDBFS, ArrayList<FrecuenciaDBFS> a) {
				valores.incrementAndGet();
			}

			public void onEspectrometroFinalizado() {
				fin.set(true);
			}

			public void onEspectrometroFFTCalculada(int N, Complex[] x) {
			}
		});
		e.mide();
		assertTrue(Pruebas.espera(() -> valores.get() >= 3, 5000));
		assertFalse(fin.get());
		// Released here because the measurement would still be running when the test ends.
		e.liberaRecursos();
	}
}
