/*
 * Computes an unscaled radix-2 discrete Fourier transform in place over mutable Complex values. It
 * first swaps entries into bit-reversed index order, then combines them in passes whose span
 * doubles from 2 up to n, each pass applying twiddle factors to pairs half a span apart.
 */
package es.ixdevan.audia.fft;

import es.ixdevan.audia.comun.Constantes;

/**
 * Transformada r&aacute;pida de Fourier radix-2 en el sitio (Cooley-Tukey iterativa).
 * La salida queda en orden natural y sin escalar.
 */
public class InplaceFFT {

	/** Calcula la FFT de x sobre el propio array; su longitud debe ser potencia de 2 */
	public static void fft(Complex[] x) {
		int n = x.length;
		// bitCount is 1 only for positive powers of two, so lengths 0, 6 or 12 are rejected;
		// length 1 passes and both loops leave it unchanged.
		if (Integer.bitCount(n) != 1)
			throw new IllegalArgumentException("La longitud " + n + " no es potencia de 2");

		// Reordena por inversi&oacute;n de bits
		for (int i = 1, j = 0; i < n; i++) {
			int bit = n >> 1;
			for (; (j & bit) != 0; bit >>= 1)
				j ^= bit;
			j ^= bit;
			if (i < j) {
				Complex t = x[i];
				x[i] = x[j];
				x[j] = t;
			}
		}

		// Mariposas
		for (int len = 2; len <= n; len <<= 1) {
			double ang = -Constantes.DOS_PI / len;
			for (int k = 0; k < len / 2; k++) {
				double wr = Math.cos(ang * k);
				double wi = Math.sin(ang * k);
				for (int i = k; i < n; i += len) {
					Complex a = x[i];
					Complex b = x[i + len / 2];
					// The rotated b must be written before a, because both updates read a's old
					// parts.
					double br = b.re() * wr - b.im() * wi;
					double bi = b.re() * wi + b.im() * wr;
					b.actualiza(a.re() - br, a.im() - bi);
					a.actualiza(a.re() + br, a.im() + bi);
				}
			}
		}
	}
}
