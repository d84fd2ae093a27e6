package es.ixdevan.audia.generadorOndas;

import java.util.Random;

public class GeneradorSamplesPinkNoise implements GeneradorSamples
{
	private final Random rnd;
	private final int poles;
	private final double multipliers[];
	private final double values[];

	/**
	* Constructs a new pink noise generator
	* Use the default 1/f exponent (1.0) and 5 IIR poles with a new Random instance.
	*/
	public GeneradorSamplesPinkNoise()
	{
		this(1.0, 5, new Random());
	}

	/**
	* Constructs a pink noise generator which approximate a 1/f^alpha power spectral density (PSD)
	* using 5 IIR poles and a new Random instance.
	* @param alpha PSD distribution exponent
	*/
	public GeneradorSamplesPinkNoise(double alpha)
	{
		this(alpha, 5, new Random());
	}

	/**
	* Constructs a pink noise generator which approximate a 1/f^x power spectral density (PSD)
	* using a new Random instance.
	* @param alpha PSD distribution exponent
	* @param poles number of IIR poles to use
	*/
	public GeneradorSamplesPinkNoise(double alpha, int poles)
	{
		this(alpha, poles, new Random());
	}

	/**
	* Constructs a pink noise generator which approximate a 1/f^x power spectral density (PSD)
	* using the supplied <code>Random</code> instance.
	* @param alpha PSD distribution exponent
	* @param poles number of IIR poles to use
	* @param rnd <code>Random</code> instance to source pseudo-random numbers from
	*/
	public GeneradorSamplesPinkNoise(double alpha, int poles, Random rnd)
	{
		// The exponent is limited to 0..2.
		if (alpha < 0 || alpha > 2)
		{
			throw new IllegalArgumentException("Invalid pink noise alpha = " + alpha);
		}
		this.rnd = rnd;
		this.poles = poles;
		this.multipliers = new double[poles];
		this.values = new double[poles];
		// Cache multipliers
		double a = 1.0;
		for (int i = 0; i < poles; i++)
		{
			// Recurrence a_i = (i - alpha/2) * a_(i-1) / (i+1). With alpha 1 this gives -0.5,
			// -0.125, -0.0625, and so on.
			a = (i - alpha/2.0) * a / (i+1);
			multipliers[i] = a;
		}
		// Pre-generate initial values
		for (int i = 0; i < poles*5; i++)
		{
			nextValue();
		}
	}

	/**
	* Generate the next pink noise value, filtered from a normally distributed random value
	* @return the next noise value
	*/
	public double nextValue()
	{
		double v = rnd.nextGaussian();
		for (int i = 0; i < poles; i++)
		{
			// The new value is the Gaussian draw minus the weighted history.
			v -= multipliers[i] * values[i];
		}
		// Shifts the history one place so the newest value sits at index 0. With poles 0 the copy
		// length is -1 and the call throws.
		System.arraycopy(values, 0, values, 1, values.length-1);
		values[0] = v;
		return v;
	}

	@Override
	public float calculaSample(OndaSonora.TipoOnda tipoOnda, float angulo)
	{
		float sample;
		// Periodic wave types return -1 instead of noise.
		if (tipoOnda.esPeriodica())
		{
			System.err.println("No puede utilizarse un generador de onda no periodico para una señal periodica");
			sample = -1;
		}
		else
		{
			// nextValue spreads about 1.3 around 0 (alpha 1, 5 poles): scaled by 1/6 so that the
			// sample lies within [-1, 1], the rare larger peaks clipped.
			sample = (float) Math.max(-1, Math.min(1, nextValue() / 6));
		}
		return sample;
	}


	public static void main(String arg[])
	{
		double alpha = 1.0;
		int poles = 5;
		if (arg.length < 1 || arg.length > 3)
		{
			System.out.println(
			"\n" +
			"Usage:\n" +
			"    java PinkNoise <samples> [<alpha> [<poles>]]\n" +
			"\n" +
			" <samples> = number of samples to output\n" +
			" <alpha>   = PSD distribution exponent, 1/f^alpha (default 1.0)\n" +
			" <poles>   = number of IIR poles to use (default 5)\n");
			System.exit(1);
		}
		int samples = Integer.parseInt(arg[0]);
		if (arg.length >= 2)
		{
			alpha = Double.parseDouble(arg[1]);
		}
		if (arg.length >= 3)
		{
			poles = Integer.parseInt(arg[2]);
		}
		GeneradorSamplesPinkNoise source = new GeneradorSamplesPinkNoise(alpha, poles);
		for (int i = 0; i < samples; i++)
		{
			System.out.println(source.nextValue());
		}
	}
}
