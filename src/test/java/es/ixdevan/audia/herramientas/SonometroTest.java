/*
 * Two tests run a live Sonometro built by the helper and poll the list its listener fills: the
 * peak must rise more than 40 dB once a tone plays, and a log path that can't be created must not
 * stop measuring. The third test calls the Decibelios and Espectrometro helpers directly, on fixed
 * numbers and on one synthetic FFT frame. Pruebas.inicia runs before each test.
 */
package es.ixdevan.audia.herramientas;

import static org.junit.Assert.*;

import es.ixdevan.audia.Pruebas;
import es.ixdevan.audia.comun.Altavoz;
import es.ixdevan.audia.comun.Decibelios;
import es.ixdevan.audia.fft.Complex;
import es.ixdevan.audia.fft.FFTWindowing;
import es.ixdevan.audia.fft.InplaceFFT;
import es.ixdevan.audia.generadorOndas.GeneradorOndaSonora16BitsAmplitudATStream;
import es.ixdevan.audia.generadorOndas.OndaSonora;
import es.ixdevan.audia.herramientas.listener.OnSonometroCambioEstadoListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The sound level meter hears what the speaker plays (stand-in loopback) and silence otherwise;
 * the dB conversions it rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class SonometroTest {

	@Before
	public void inicia() {
		Pruebas.inicia();
	}

	/** A meter (125 ms) that adds each peak dBFS it reports to valores. */
	private static Sonometro sonometro(List<Float> valores) {
		// Built with 0 and 125, which the helper's doc calls a 125 ms meter. The listener is
		// called off the test thread, so callers pass a CopyOnWriteArrayList.
		Sonometro sonometro = new Sonometro(0, 125);
		sonometro.setOnSonometroCambioEstado(new OnSonometroCambioEstadoListener() {
			public void onSonometroValorDisponible(Decibelios valor, Decibelios valorMaximo) {
				valores.add(valorMaximo.getDBFS());
			}

			public void onSonometroFinalizado() {
			}
		});
		return sonometro;
	}

	@Test
	public void mideTonoPorEncimaDelSilencio() throws Exception {
		List<Float> valores = new CopyOnWriteArrayList<>();
		Sonometro sonometro = sonometro(valores);
		sonometro.mide();
		assertTrue(Pruebas.espera(() -> valores.size() >= 3, 5000));
		// After three reports, the latest one is taken as the silence level.
		float silencio = valores.get(valores.size() - 1);
		new GeneradorOndaSonora16BitsAmplitudATStream(new OndaSonora(OndaSonora.TipoOnda.SINUSOIDAL),
				Altavoz.IZQ_DER, 1000, 2, 90, 90).reproduce();
		// The sleep and the wait for two fresh reports make the value read come from while the
		// tone is heard.
		Thread.sleep(1000);
		int desde = valores.size();
		assertTrue(Pruebas.espera(() -> valores.size() >= desde + 2, 5000));
		float tono = valores.get(valores.size() - 1);
		sonometro.desactivar();
		assertTrue("silencio " + silencio + " tono " + tono, tono > silencio + 40);
	}

	@Test
	public void registroQueNoSePuedeCrearNoParaLaMedicion() throws Exception {
		List<Float> valores = new CopyOnWriteArrayList<>();
		Sonometro sonometro = sonometro(valores);
		// the folder would lie inside a plain file
		sonometro.activaRegistro(java.io.File.createTempFile("registro", "").getPath() + "/sub", "r.csv");
		sonometro.mide();
		// createTempFile makes a plain file, so ".../sub" can't become a folder. Measuring must
		// still deliver three values.
		assertTrue(Pruebas.espera(() -> valores.size() >= 3, 5000));
		sonometro.desactivaRegistro();
		sonometro.desactivar();
	}

	@Test
	public void conversionesDeDecibelios() {
		// Weightings: 0 dB at 1 kHz, A about -19.1 dB at 100 Hz
		assertEquals(0, Decibelios.ponderacionA(1000), 0.05);
		assertEquals(0, Decibelios.ponderacionC(1000), 0.05);
		assertEquals(-19.1, Decibelios.ponderacionA(100), 0.1);
		// Bins add as powers: two at -20 dBFS make -17 dBFS; SPL adds the default microphone offset
		float offset = es.ixdevan.audia.comun.Configuracion.getFloat("calibracionMICDefecto");
		// Each -20 dBFS bin has power 10^(-20/10) = 0.01; the two add to 0.02, and 10·log10(0.02)
		// = -16.99 dBFS.
		Decibelios d = Decibelios.sumaDB(new ArrayList<>(Arrays.asList(new FrecuenciaDBFS(1000, -20),
				new FrecuenciaDBFS(1000, -20))), null, false);
		assertEquals(-16.99, d.getDBFS(), 0.01);
		assertEquals(-16.99 + offset, d.getDBSPL(), 0.01);
		// At 1 kHz the A weighting is 0 dB, so dBA matches dB SPL.
		assertEquals(d.getDBSPL(), d.getDBA(), 0.05);
		// One FFT frame of a half-scale sine on bin 10 (431 Hz): -6 dBFS
		int n = 1024;
		short[] s = new short[n];
		Complex[] x = new Complex[n];
		for (int i = 0; i < n; i++) {
			// Exactly 10 cycles in 1024 samples, so all the energy lands on bin 10 (10 × 44100 /
			// 1024 ≈ 430.7 Hz) with no leakage, even with a rectangular window. 16384 is half
			// scale.
			s[i] = (short) Math.round(16384 * Math.sin(2 * Math.PI * 10 * i / n));
			x[i] = new Complex(0, 0);
		}
		FFTWindowing.aplicaVentana(FFTWindowing.TipoVentana.RECTANGULAR_WINDOW, s, 0, x, true);
		InplaceFFT.fft(x);
		float e = Espectrometro.calculaMaxEnergia(n, FFTWindowing.TipoVentana.RECTANGULAR_WINDOW);
		// With 1/(e·e) as the scale, the half-scale sine reads 20·log10(0.5) = -6.02 dBFS.
		Decibelios f = Espectrometro.calculaDB_FFT(n, x, 1 / (e * e));
		assertEquals(-6.02, f.getDBFS(), 0.05);
		assertEquals(f.getDBFS() + offset, f.getDBSPL(), 0.05);
		// dBA adds the A weighting at 431 Hz, the bin's frequency.
		assertEquals(f.getDBSPL() + Decibelios.ponderacionA(431), f.getDBA(), 0.05);
	}
}
