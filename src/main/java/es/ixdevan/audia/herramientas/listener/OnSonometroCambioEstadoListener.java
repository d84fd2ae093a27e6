package es.ixdevan.audia.herramientas.listener;

import es.ixdevan.audia.comun.Decibelios;

/**
 * Gets each new level with its maximum; onSonometroFinalizado is called once at the end.
 */
public interface OnSonometroCambioEstadoListener {
	public void onSonometroValorDisponible(Decibelios valor, Decibelios valorMaximo);
	
	public void onSonometroFinalizado();	
}
