/*
 * Checks OndaSonora.calculaSample for each TipoOnda. Periodic waves take a phase in radians and
 * must span -1 to 1 over one cycle with the expected values at its quarters. Noise kinds, sampled
 * with phase 0, must stay within their range while actually varying; brown noise needs its filter
 * parameter set on the enum constant before the wave is built.
 */
package es.ixdevan.audia.generadorOndas;

import static org.junit.Assert.*;

import es.ixdevan.audia.generadorOndas.OndaSonora.TipoOnda;

import java.util.HashMap;

import org.junit.Test;

public class FormasOndaTest {

	@Test
	public void ondasPeriodicasVanDeMenosUnoAUnoConSuForma() {
		// sample at a quarter and at three quarters of the cycle
		float[][] cuartos = { { 1, -1 }, { 1, -1 }, { 1, -1 }, { 0.5f, -0.5f } };
		// values(true, false) yields exactly the four periodic kinds, in this order, which the
		// rows of cuartos follow.
		TipoOnda[] tipos = TipoOnda.values(true, false);
		assertArrayEquals(new TipoOnda[] { TipoOnda.SINUSOIDAL, TipoOnda.CUADRADA, TipoOnda.TRIANGULAR,
				TipoOnda.DIENTE_SIERRA }, tipos);
		for (int t = 0; t < tipos.length; t++) {
			OndaSonora onda = new OndaSonora(tipos[t]);
			float min = 1, max = -1;
			for (int i = 0; i < 1000; i++) {
				// 1000 phases from 0 to just under 2π sample one full cycle.
				float v = onda.calculaSample((float) (2 * Math.PI * i / 1000));
				min = Math.min(min, v);
				max = Math.max(max, v);
			}
			assertEquals(tipos[t] + " mínimo", -1, min, 0.01);
			assertEquals(tipos[t] + " máximo", 1, max, 0.01);
			assertEquals(tipos[t] + " π/2", cuartos[t][0], onda.calculaSample((float) (Math.PI / 2)), 1e-3);
			assertEquals(tipos[t] + " 3π/2", cuartos[t][1], onda.calculaSample((float) (3 * Math.PI / 2)), 1e-3);
		}
	}

	@Test
	public void ruidosBlancoYMarronEnSuRango() {
		// white noise spans its slope (0.1), brown noise -1..1 (its high-pass filter given as a parameter)
		TipoOnda[] tipos = { TipoOnda.RUIDO_BLANCO, TipoOnda.RUIDO_MARRON };
		float[] rangos = { 0.1f, 1 };
		HashMap<String, Object> filtro = new HashMap<>();
		filtro.put("hpfilter", 0.05f);
		for (int t = 0; t < tipos.length; t++) {
			// Parameters live on the enum constant, shared across tests, so they are cleared in
			// finally once the wave has been built from them.
			tipos[t].setParametros(tipos[t] == TipoOnda.RUIDO_MARRON ? filtro : null);
			OndaSonora onda;
			try {
				onda = new OndaSonora(tipos[t]);
			} finally {
				tipos[t].setParametros(null);
			}
			float min = 1, max = -1;
			for (int i = 0; i < 100000; i++) {
				float v = onda.calculaSample(0);
				// Every sample must stay within the range, and the spread must exceed it, so a
				// constant output fails.
				assertTrue(tipos[t] + " " + v, Math.abs(v) <= rangos[t]);
				min = Math.min(min, v);
				max = Math.max(max, v);
			}
			assertTrue(tipos[t] + " varía", max - min > rangos[t]);
		}
	}

	@Test
	public void ruidoRosaEntreMenosUnoYUnoConMuestrasSeguidasCercanas() {
		OndaSonora rosa = new OndaSonora(TipoOnda.RUIDO_ROSA);
		double suma2 = 0, dif2 = 0;
		float anterior = 0;
		for (int i = 0; i < 100000; i++) {
			float v = rosa.calculaSample(0);
			assertTrue(String.valueOf(v), Math.abs(v) <= 1);
			suma2 += v * v;
			// Sums squared steps between consecutive samples, to compare with the total power
			// below.
			dif2 += (v - anterior) * (v - anterior);
			anterior = v;
		}
		assertTrue("en silencio", suma2 / 100000 > 0.01);
		// successive white noise samples differ by twice its power on average; pink ones by far less
		assertTrue(dif2 / suma2 + "", dif2 / suma2 < 1);
	}
}
