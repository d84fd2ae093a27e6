package es.ixdevan.audia.generadorOndas.listener;

/**
 * Callbacks for the generator's playback: start, end, and periodic progress notifications.
 */
public interface OnGeneradorOndaSonoraCambioEstadoListener {
	/**
	 * Invocado cuando en el generador de onda sonora se ha iniciado la reproducción
	 */
	public abstract void onGeneradorOndaSonoraInicioReproduccion();

	/**
	 * Invocado cuando en el generador de onda sonora se ha finalizada la reproducción
	 */
	public abstract void onGeneradorOndaSonoraFinalizado();

	/**
	 * Invocado cuando en el generador de onda sonora hay una notificación periódica de reproducción
	 */
	public abstract void onGeneradorOndaSonoraNotificacionPeriodica();
}
