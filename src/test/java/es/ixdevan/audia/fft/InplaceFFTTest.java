/*
 * Checks InplaceFFT.fft as an unscaled forward transform done in place: the bin magnitudes of a
 * cosine, the phase of a sine, and the rejection of lengths that are not powers of two.
 */
package es.ixdevan.audia.fft;

import static org.junit.Assert.*;

import org.junit.Test;

public class InplaceFFTTest {

	@Test
	public void cosenoDaPicoEnSuBinSinEscalar() {
		int n = 64, k = 5;
		Complex[] x = new Complex[n];
		for (int i = 0; i < n; i++)
			x[i] = new Complex(Math.cos(2 * Math.PI * k * i / n) + 1, 0);
		// A cosine of amplitude 1 plus an offset of 1: bin 0 sums to n, and the cosine splits into
		// bins k and n - k with n / 2 each.
		InplaceFFT.fft(x);
		assertEquals(n, x[0].re(), 1e-9); // continua: la suma, sin escalar
		assertEquals(n / 2.0, x[k].abs(), 1e-9);
		assertEquals(n / 2.0, x[n - k].abs(), 1e-9);
		for (int i = 1; i < n; i++)
			if (i != k && i != n - k)
				assertEquals(0, x[i].abs(), 1e-9);
	}

	@Test
	public void senoTieneFaseCorrecta() {
		int n = 8;
		Complex[] x = new Complex[n];
		for (int i = 0; i < n; i++)
			x[i] = new Complex(Math.sin(2 * Math.PI * i / n), 0);
		InplaceFFT.fft(x);
		// sin -> -j N/2 en el bin 1
		assertEquals(0, x[1].re(), 1e-9);
		assertEquals(-n / 2.0, x[1].im(), 1e-9);
	}

	@Test(expected = IllegalArgumentException.class)
	public void longitudNoPotenciaDeDos() {
		Complex[] x = new Complex[6];
		for (int i = 0; i < 6; i++)
			x[i] = new Complex(0, 0);
		InplaceFFT.fft(x);
	}
}
