/*
 * Checks the monotone cubic spline on data with a flat stretch (10 to 20) and a steep one (20 to
 * 30). It must pass through every point, never decrease, stay flat where the data is flat, and
 * clamp to the end values outside the x range.
 */
package es.ixdevan.audia.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class SplineTest {

	private final float[] x = { 0, 10, 20, 30, 40 };
	private final float[] y = { 0, 1, 1, 50, 51 };

	@Test
	public void pasaPorSusPuntos() {
		Spline s = Spline.createMonotoneCubicSpline(x, y);
		for (int i = 0; i < x.length; i++)
			assertEquals(y[i], s.interpolate(x[i]), 1e-4);
	}

	@Test
	public void esMonotonaYPlanaDondeLosDatosLoSon() {
		Spline s = Spline.createMonotoneCubicSpline(x, y);
		float anterior = s.interpolate(0);
		for (float xi = 0.5f; xi <= 40; xi += 0.5f) {
			float v = s.interpolate(xi);
			assertTrue("baja en " + xi, v >= anterior - 1e-4);
			anterior = v;
		}
		assertEquals(1, s.interpolate(15), 1e-4);
	}

	@Test
	public void fueraDelRangoDaLosExtremos() {
		Spline s = Spline.createMonotoneCubicSpline(x, y);
		assertEquals(0, s.interpolate(-5), 0);
		assertEquals(51, s.interpolate(100), 0);
	}
}
