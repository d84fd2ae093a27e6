/*
 * Base for serializable exercise results that each render themselves as a CSV fragment.
 */
package es.ixdevan.audia.audiometria;

import java.io.Serializable;

public abstract class ResultadoEjercicio implements Serializable
{
    public abstract String getCSV();
}
