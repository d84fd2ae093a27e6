/*
 * Checks brown-noise output over long runs: every sample stays inside the range given first to the
 * constructor, the output wanders over more than half of it, and each step is bounded by the last
 * two arguments.
 */
package es.ixdevan.audia.generadorOndas;

import static org.junit.Assert.*;

import org.junit.Test;

public class GeneradorSamplesBrownNoiseTest {

	@Test
	public void quedaEnSusLimitesYVaria() {
		GeneradorSamplesBrownNoise g = new GeneradorSamplesBrownNoise(-1.0, 1.0, 0.5f, 0.0f);
		float min = 1, max = -1;
		for (int i = 0; i < 100000; i++) {
			float v = g.calculaSample(OndaSonora.TipoOnda.RUIDO_MARRON, 0);
			assertTrue(v >= -1 && v <= 1);
			min = Math.min(min, v);
			max = Math.max(max, v);
		}
		assertTrue(max - min > 1);
	}

	@Test
	public void pasoAcotadoPorLaPendiente() {
		GeneradorSamplesBrownNoise g = new GeneradorSamplesBrownNoise(-1.0, 1.0, 0.01f, 0.02f);
		float ant = g.calculaSample(OndaSonora.TipoOnda.RUIDO_MARRON, 0);
		for (int i = 0; i < 10000; i++) {
			float v = g.calculaSample(OndaSonora.TipoOnda.RUIDO_MARRON, 0);
			// Bound is 0.01 + 2 × 0.02 = 0.05, plus 1e-6 for float rounding.
			assertTrue(Math.abs(v - ant) <= 0.01f + 0.02f * 2 + 1e-6);
			ant = v;
		}
	}
}
