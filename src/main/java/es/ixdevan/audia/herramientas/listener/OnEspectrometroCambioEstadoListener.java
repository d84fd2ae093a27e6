package es.ixdevan.audia.herramientas.listener;

import es.ixdevan.audia.fft.Complex;
import es.ixdevan.audia.herramientas.FrecuenciaDBFS;

import java.util.ArrayList;

/**
 * Interface de usuario para ser notificado del estado del Espectrometro.
 */
public interface OnEspectrometroCambioEstadoListener {

	/**
	 * Cuando se dispone de un nuevo valor de potencia del bloque procesado.
	 */
	public void onEspectrometroValorDisponible(float minDBFS, ArrayList<FrecuenciaDBFS> aFrecuenciaDBFS);

    /**
     * Se indica cuando la FFT de un bloque ha sido calculada.
     */
    public void onEspectrometroFFTCalculada(int tamDFT, Complex[] fft);

    /**
	 * Cuando se ha completado la acción del Espectrometro.
	 */
	public void onEspectrometroFinalizado();

}
