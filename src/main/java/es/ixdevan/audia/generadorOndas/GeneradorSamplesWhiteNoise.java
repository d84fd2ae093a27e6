/*
 * Produces uniform random samples in [-slope, slope), ignoring the wave type and the angle; the
 * default slope of 0 gives silence.
 */
package es.ixdevan.audia.generadorOndas;

import java.util.Random;

public class GeneradorSamplesWhiteNoise implements GeneradorSamples
{
	private float slope;
	private Random random;

	public GeneradorSamplesWhiteNoise(float slope)
	{
		this.slope = slope;
		random = new Random();
	}

	public GeneradorSamplesWhiteNoise()
	{
		this(0);
	}

	@Override
	public float calculaSample(OndaSonora.TipoOnda tipoOnda, float angulo)
	{
		// nextFloat in [0, 1) is mapped to [-1, 1) and then scaled by slope.
		float sample = slope * (random.nextFloat() * 2f - 1f);
		return sample;
	}
}
