/*
 * Turns a phase angle in [0, 2π] into a sample in [-1, 1] for the periodic wave types. Any other
 * type prints an error and returns -1.
 */
package es.ixdevan.audia.generadorOndas;

import es.ixdevan.audia.comun.Constantes;

public class GeneradorSamplesPeriodico implements GeneradorSamples
{
	/* El angulo es en radianes y el calculo debe devolver valores entre 1 y -1 */
	@Override
	public float calculaSample(OndaSonora.TipoOnda tipoOnda, float angulo)
	{
		float sample=-1;
		switch(tipoOnda)
		{
			case SINUSOIDAL:
				sample = (float) Math.sin(angulo);
				break;
			case CUADRADA:
				// The square wave is high for the first half-cycle and low for the second.
				sample = (angulo <= Math.PI ? 1 : -1);
				break;
			// The triangle peaks at π/2 and bottoms out at 3π/2. For example, π/4 gives 0.5, π
			// gives 0 and 7π/4 gives -0.5.
			case TRIANGULAR:
								
				// RISING
				if (angulo < Constantes.PI_MEDIOS)
				{
					sample = (float) (angulo / Constantes.PI_MEDIOS);
				}
				// FALLING
				else if (angulo < Constantes.TRES_PI_MEDIOS)
				{
					sample = (float) ((Math.PI - angulo) / Constantes.PI_MEDIOS);
				}
				// RISING AGAIN
				else
				{
					sample = (float) ((angulo - Constantes.DOS_PI) / Constantes.PI_MEDIOS);
				}
				break;
			case DIENTE_SIERRA:
				// The sawtooth starts at 0 at angle 0, reaches 0.5 at π/2, jumps to -1 at π, and
				// climbs back towards 0 at 2π.
				sample = (float) (2 * ((angulo / Constantes.DOS_PI) - Math.floor(((angulo / Constantes.DOS_PI) + 0.5))));
				break;
			default:
				System.err.println("ERROR: utilice un generador de samples no periodico para este tipo de señal");
		}	
		return sample;
	}
}
