/*
 * Argument-free callbacks reporting a test's progress: each exercise started, heard, not heard or
 * ignored, plus periodic ticks, pause, abort and completion.
 */
package es.ixdevan.audia.audiometria.listener;

public interface OnTestCambioEstadoListener {

    public void onTestEjercicioIniciado();

    public void onTestEjercicioNoEscuchado();

    public void onTestEjercicioEscuchado();

    public void onTestEjercicioIgnorado();

    public void onTestNotificacionPeriodica();

    public void onTestPausado();

    public void onTestAbortado();

    public void onTestFinalizado();
}
