package es.ixdevan.audia.generadorOndas;

import java.io.Serializable;

/**
 * Extends Serializable, so fields kept by implementations must be serializable too.
 */
public interface GeneradorSamples extends Serializable
{
	/* El angulo es en radianes y el calculo debe devolver valores entre 1 y -1 */
	public float calculaSample(OndaSonora.TipoOnda tipoOnda, float angulo);
}
