/*
 * Base for test exercises: subclasses supply the sound details, result and CSV text and drive the
 * exercise through realizar, pausar, reanudar, escuchado, ignorar and abortar. The base keeps the
 * current and previous state, which move together through cambiaEstado, and relays events to one
 * optional listener through the dispara methods. It also writes and deletes an exercise's row in
 * EJERCICIO_TEST, keyed by test code and order number.
 */
package es.ixdevan.audia.audiometria;

import android.content.ContentValues;

import es.ixdevan.audia.audiometria.listener.OnEjercicioCambioEstadoListener;
import es.ixdevan.audia.comun.Altavoz;
import es.ixdevan.audia.util.Sql;

import java.io.Serializable;

public abstract class EjercicioTest implements Serializable {
	public enum EstadoEjercicio {
		NOPREPARADO, PREPARADO, EJECUTANDO, PAUSADO, ABORTADO, ESCUCHADO, NOESCUCHADO, IGNORADO;
	}

	protected OnEjercicioCambioEstadoListener listenerEjercicioCambioEstado = null;

	/**
	 * Every exercise starts NOPREPARADO; estadoAnterior stays null until the first cambiaEstado.
	 */
	protected EjercicioTest.EstadoEjercicio estadoActual = EstadoEjercicio.NOPREPARADO;
	protected EjercicioTest.EstadoEjercicio estadoAnterior;

	// getters
	public EstadoEjercicio getEstadoActual() {
		return estadoActual;
	}

	public abstract String getMensajeNoPulsado();

	public abstract String getCSV();

	public EstadoEjercicio getEstadoAnterior() {
		return estadoAnterior;
	}

	public abstract ResultadoEjercicio getResultadoEjercicio();

	public abstract void limpia();

	public abstract Altavoz getAltavoz();

	public abstract String getCodTipoEjercicio();

	public abstract int getFrecuencia();

	public abstract String getDescFrecuencia();

	public abstract int getFrecuenciaInicial();

	public abstract int getFrecuenciaFinal();

	public abstract String getDescripcion();

	/**
	 * Does nothing here, so a subclass that does not override it is left unchanged.
	 */
	public void leerBD(int codTest, int numOrden) throws Exception {
		// Lo implementa cada clase hija si es necesario
	}

	public void grabarBD(int codTest, int numOrden) throws Exception {
		Sql sql = new Sql();
		sql.conecta();

		ContentValues cv = new ContentValues();
		cv.put("codTest", codTest);
		cv.put("numOrden", numOrden);
		cv.put("codTipoEjercicio", getCodTipoEjercicio());

		long resultado = sql.ejecutaInsert("EJERCICIO_TEST", cv);
		sql.desconecta();

		// The result is checked after disconnecting; -1 counts as failure and is reported with the
		// order number and test code.
		if (resultado == -1)
			throw new Exception("Error al dar de alta el ejercicio " + numOrden
					+ " del test" + codTest);
	}

	public void borrarBD(int codTest, int numOrden) throws Exception {
		Sql sql = new Sql();
		sql.conecta();

		String condicionWhere = "codTest = " + codTest + " AND numOrden = "
				+ numOrden;

		int resultado = sql.ejecutaDelete("EJERCICIO_TEST", condicionWhere);
		sql.desconecta();

		// Exactly one row must be deleted; zero rows, as for an exercise not stored, also throws.
		if (resultado != 1)
			throw new Exception("Error al eliminar el ejercicio " + numOrden
					+ " del test " + codTest);
	}

	public abstract void realizar();

	public abstract void abortar();

	public abstract void escuchado();

	public abstract void ignorar();

	public abstract void pausar();

	public abstract void reanudar();

	/**
	 * Calling this keeps estadoAnterior one step behind: PREPARADO then EJECUTANDO leaves
	 * estadoAnterior as PREPARADO.
	 */
	protected void cambiaEstado(EjercicioTest.EstadoEjercicio estadoNuevo) {
		estadoAnterior = estadoActual;
		estadoActual = estadoNuevo;
	}

	/**
	 * Only one listener is kept; setting another replaces it, and null turns events off.
	 */
	public void setOnEjercicioCambioEstadoListener(
			OnEjercicioCambioEstadoListener onEjercicioCambioEstadoListener) {
		this.listenerEjercicioCambioEstado = onEjercicioCambioEstadoListener;
	}

	protected void disparaOnEjercicioIniciado() {
		// Each dispara method checks for null, so events with no listener are dropped.
		if (listenerEjercicioCambioEstado != null)
			listenerEjercicioCambioEstado.onEjercicioIniciado();
	}

	protected void disparaOnEjercicioNoEscuchado() {
		if (listenerEjercicioCambioEstado != null)
			listenerEjercicioCambioEstado.onEjercicioNoEscuchado();
	}

	protected void disparaOnEjercicioEscuchado() {
		if (listenerEjercicioCambioEstado != null)
			listenerEjercicioCambioEstado.onEjercicioEscuchado();
	}

	protected void disparaOnEjercicioPausado() {
		if (listenerEjercicioCambioEstado != null)
			listenerEjercicioCambioEstado.onEjercicioPausado();
	}

	protected void disparaOnEjercicioAbortado() {
		if (listenerEjercicioCambioEstado != null)
			listenerEjercicioCambioEstado.onEjercicioAbortado();
	}

	protected void disparaOnEjercicioNotificacionPeriodica() {
		if (listenerEjercicioCambioEstado != null)
			listenerEjercicioCambioEstado.onEjercicioNotificacionPeriodica();
	}
}
