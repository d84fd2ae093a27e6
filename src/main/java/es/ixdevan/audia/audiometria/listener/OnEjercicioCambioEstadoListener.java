/*
 * Argument-free callbacks reporting an exercise's start, pause, abort, periodic tick, and whether
 * it was heard.
 */
package es.ixdevan.audia.audiometria.listener;

public interface OnEjercicioCambioEstadoListener {

    public void onEjercicioIniciado ();
    public void onEjercicioPausado ();
    public void onEjercicioAbortado ();
    public void onEjercicioNotificacionPeriodica ();
    public void onEjercicioNoEscuchado();
    public void onEjercicioEscuchado();

}
