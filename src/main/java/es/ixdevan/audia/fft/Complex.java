/*
 * Mutable complex number holding a real and an imaginary part. InplaceFFT reads both parts and
 * then writes its butterfly results back through actualiza, so each instance is reused across
 * every pass.
 */
package es.ixdevan.audia.fft;

/**
 * N&uacute;mero complejo mutable: la FFT lo actualiza en el sitio para no crear objetos en cada bloque.
 */
public class Complex {

	/** Parte real */
	private double re;

	/** Parte imaginaria */
	private double im;

	public Complex(double re, double im) {
		this.re = re;
		this.im = im;
	}

	/** Parte real */
	public double re() {
		return re;
	}

	/** Parte imaginaria */
	public double im() {
		return im;
	}

	/** M&oacute;dulo */
	public double abs() {
		return Math.hypot(re, im);
	}

	/** Cambia las partes real e imaginaria */
	public void actualiza(double re, double im) {
		this.re = re;
		this.im = im;
	}
}
