/*
 * Holds one frequency with its level in dBFS and converts that level into the requested intensity
 * scale. getDB adds A or C weighting for the frequency and, for non-dBFS scales, a calibration
 * offset; getDBToAmplitud turns that result into a linear ratio.
 */
package es.ixdevan.audia.herramientas;

import es.ixdevan.audia.calibracion.Calibracion;
import es.ixdevan.audia.comun.Decibelios;
import es.ixdevan.audia.comun.TipoIntensidad;

import java.io.Serializable;

public class FrecuenciaDBFS implements Serializable {
	int frecuencia;
	float dBFS;

	public FrecuenciaDBFS(int frecuencia, float dBFS) {
		this.frecuencia = frecuencia;
		this.dBFS = dBFS;
	}

	public int getFrecuencia() {
		return frecuencia;
	}

	public float getDBFS() {
		return dBFS;
	}

	public float getDB(TipoIntensidad tipoIntensidad,
					   Calibracion calibracion,
					   float dBCalibracionLineal) {
		float resultado = 0;
		float dBCalibracion = 0;

		// Calibration only enters the non-dBFS scales: a Calibracion gives a per-frequency offset,
		// otherwise the flat dBCalibracionLineal is used; for example -20 dBFS with a 90 dB offset
		// gives 70 in DBSPL.
		if (!tipoIntensidad.esDBFS()) {
			if (calibracion == null) {
				dBCalibracion = dBCalibracionLineal;
			} else {
				dBCalibracion = calibracion.getdB(frecuencia);
			}
		}

		switch (tipoIntensidad) {
			case DBFSA:
				resultado = dBFS + Decibelios.ponderacionA(frecuencia);
				break;
			case DBFS:
				resultado = dBFS;
				break;
			case DBFSC:
				resultado = dBFS + Decibelios.ponderacionC(frecuencia);
				break;
			case DBA:
				resultado = dBFS + dBCalibracion + Decibelios.ponderacionA(frecuencia);
				break;

			case DBSPL:
				resultado = dBFS + dBCalibracion;
				break;
			case DBC:
				resultado = dBFS + dBCalibracion + Decibelios.ponderacionC(frecuencia);
				break;
		}
		return resultado;
	}

	public float getDBToAmplitud(TipoIntensidad tipoIntensidad,
								 Calibracion calibracion,
								 float dBCalibracionLineal) {

		// Divides by 10, so -20 dB gives 10^-2 = 0.01.
		return (float) Math.pow(10, getDB(tipoIntensidad, calibracion, dBCalibracionLineal) / 10);
	}

	@Override
	public String toString() {
		return new StringBuilder(String.valueOf(frecuencia)).append(" Hz - ").append(dBFS).append(" dBFS").toString();
	}
}
