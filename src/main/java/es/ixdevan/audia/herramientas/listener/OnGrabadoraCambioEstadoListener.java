package es.ixdevan.audia.herramientas.listener;

/**
 * Interface de usuario para ser notificado del estado de la Grabadora.
 */
public interface OnGrabadoraCambioEstadoListener {

	/**
	 * Cuando se ha completado la acción de la Grabadora.
	 */
	public void onGrabadoraGrabacionFinalizada();
}
