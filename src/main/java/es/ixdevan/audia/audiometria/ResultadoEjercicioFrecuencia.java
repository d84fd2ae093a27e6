/*
 * Holds the frequency an exercise produced and writes it as its CSV field in plain decimal.
 */
package es.ixdevan.audia.audiometria;

public class ResultadoEjercicioFrecuencia extends ResultadoEjercicio {

	Integer frecuencia;
	
	
	ResultadoEjercicioFrecuencia(Integer frecuencia)
	{
		this.frecuencia = frecuencia;
	}


    public Integer getFrecuencia() {
        return frecuencia;
    }

    @Override
    public String getCSV() {
        return Integer.toString(frecuencia);
	}
	
}
