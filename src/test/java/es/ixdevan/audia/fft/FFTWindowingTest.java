/*
 * Checks FFTWindowing.aplicaVentana: the weight each window type gives at its ends and centre, and
 * how it reads a circular sample buffer from a start index and scales it to full scale.
 */
package es.ixdevan.audia.fft;

import static org.junit.Assert.*;

import es.ixdevan.audia.fft.FFTWindowing.TipoVentana;

import org.junit.Test;

public class FFTWindowingTest {

	/**
	 * aplicaVentana writes into a caller-supplied array, so it is filled with zero Complex values
	 * first.
	 */
	private static Complex[] aplica(TipoVentana t, short[] b, int inicio, boolean normaliza) {
		Complex[] c = new Complex[b.length];
		for (int i = 0; i < c.length; i++)
			c[i] = new Complex(0, 0);
		FFTWindowing.aplicaVentana(t, b, inicio, c, normaliza);
		return c;
	}

	@Test
	public void pesosEnLosExtremosYEnElCentro() {
		// window, weight at the ends, weight at the centre (N = 101)
		Object[][] casos = { { TipoVentana.RECTANGULAR_WINDOW, 1.0, 1.0 }, { TipoVentana.BARLETT_WINDOW, 0.0, 1.0 },
				{ TipoVentana.HAMMING_WINDOW, 0.08, 1.0 }, { TipoVentana.HANNING_WINDOW, 0.0, 1.0 },
				{ TipoVentana.BLACKMAN_WINDOW, 0.0, 1.0 }, { TipoVentana.BLACKMAN_HARRIS_WINDOW, 0.00006, 1.0 },
				{ TipoVentana.WELCH_WINDOW, 0.0, 1.0 }, { TipoVentana.GAUSSIAN_2_5_WINDOW, 0.0439, 1.0 },
				{ TipoVentana.FLAT_TOP_WINDOW, 0.0, 4.636 } };
		// All-ones input makes each output equal to the window's weight; with 101 points index 50
		// is the centre.
		short[] unos = new short[101];
		java.util.Arrays.fill(unos, (short) 1);
		for (Object[] caso : casos) {
			Complex[] w = aplica((TipoVentana) caso[0], unos, 0, false);
			assertEquals(caso[0] + " inicio", (double) caso[1], w[0].re(), 1e-3);
			assertEquals(caso[0] + " centro", (double) caso[2], w[50].re(), 1e-3);
		}
	}

	@Test
	public void leeElBufferCircularDesdeSuInicioYNormaliza() {
		short[] b = { 8192, 16384, 24576, -32768 };
		// From index 2 it reads 24576, -32768, 8192, 16384, which divided by 32768 give 0.75, -1,
		// 0.25, 0.5.
		Complex[] c = aplica(TipoVentana.RECTANGULAR_WINDOW, b, 2, true);
		assertArrayEquals(new double[] { 0.75, -1, 0.25, 0.5 },
				new double[] { c[0].re(), c[1].re(), c[2].re(), c[3].re() }, 1e-9);
	}
}
