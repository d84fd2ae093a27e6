package es.ixdevan.audia.herramientas.listener;

import es.ixdevan.audia.comun.Decibelios;

/**
 * Gets each new peak and RMS level; onSonometroFinalizado is called once at the end.
 */
public interface OnSonometroCambioEstadoListener {
	public void onSonometroValorDisponible(Decibelios peakdB, Decibelios rmsdB);
	
	public void onSonometroFinalizado();	
}
