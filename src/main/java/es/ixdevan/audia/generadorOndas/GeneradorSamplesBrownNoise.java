/*
 * Produces a bounded random walk. Each call adds a uniform step of up to slope in either
 * direction, pulls the value toward the midpoint by the hpfilter fraction, and reflects it off the
 * limits. The walk state carries over between calls, and the tone type and angle arguments are
 * ignored.
 */
package es.ixdevan.audia.generadorOndas;

import java.util.Random;

/**
 * Ruido marr&oacute;n: paseo aleatorio (integral de ruido blanco) con un filtro paso alto que lo
 * devuelve hacia 0, acotado a [min, max].
 */
public class GeneradorSamplesBrownNoise implements GeneradorSamples
{
	private final double min;
	private final double max;
	/** Paso m&aacute;ximo de cada sample */
	private final float slope;
	/** Fracci&oacute;n del valor que se pierde en cada sample (paso alto) */
	private final float hpfilter;
	private final Random random;
	private double valor;

	public GeneradorSamplesBrownNoise(double min, double max, float slope, float hpfilter)
	{
		this.min = min;
		this.max = max;
		this.slope = slope;
		this.hpfilter = hpfilter;
		this.random = new Random();
		this.valor = (min + max) / 2;
	}

	@Override
	public float calculaSample(OndaSonora.TipoOnda tipoOnda, float angulo)
	{
		double centro = (min + max) / 2;
		valor += slope * (random.nextDouble() * 2 - 1);
		// With min -1, max 1 and hpfilter 0.01, a value of 0.5 moves 0.005 toward 0 on each
		// sample.
		valor -= (valor - centro) * hpfilter;
		// Rebota en los l&iacute;mites para no salir del intervalo
		if (valor > max)
			valor = max - (valor - max);
		if (valor < min)
			valor = min + (min - valor);
		// A single reflection can still land outside the interval when the overshoot is wider than
		// the interval itself, so this clamp keeps every result within [min, max].
		valor = Math.max(min, Math.min(max, valor));
		return (float) valor;
	}
}
