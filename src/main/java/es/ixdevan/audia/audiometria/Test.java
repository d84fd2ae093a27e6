package es.ixdevan.audia.audiometria;

import android.content.ContentValues;
import android.database.Cursor;

import es.ixdevan.audia.audiometria.listener.OnEjercicioCambioEstadoListener;
import es.ixdevan.audia.audiometria.listener.OnTestCambioEstadoListener;
import es.ixdevan.audia.calibracion.Dispositivo;
import es.ixdevan.audia.comun.Altavoz;
import es.ixdevan.audia.comun.CodigoDescripcion;
import es.ixdevan.audia.comun.Configuracion;
import es.ixdevan.audia.util.Sql;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Objeto de negocio para una ejecución de test
 * 
 * @param codTest
 *            Código del test
 * 
 */
public class Test implements Serializable {
	/**
	 * Posibles estados del test
	 * 
	 */
	public enum EstadoTest {
		/**
		 * States of a run. cambiaEstado moves the current state into estadoAnterior, so one step
		 * of history is kept.
		 */
		NOPREPARADO, PREPARADO, EJECUTANDO, PAUSADO, ABORTADO, FINALIZADO
	}

	/**
	 * Once a speaker is set to true, every later exercise for that speaker is stored and marked
	 * ignored without being played. realizar() resets both speakers to false.
	 */
	private HashMap<Altavoz, Boolean> altavozIgnorado; // Indica si se ignora el
														// siguiente ejercicio
														// del altavoz
														// indicado
	private int codTest; // Código del test
	private String nombre; // Nombre del test
	private String descripcion; // Descripción del test
	private Usuario usuario; // Usuario del test
	private Date fechaEjecucion; // Fecha en que se ejecuta el test
	private PlantillaTest plantillaTest; // Plantilla que lo genera
	/**
	 * Keyed by zero-based order number (numEjercicioActual - 1). An entry is put when an exercise
	 * is heard, not heard or ignored, or when it is read from the database.
	 */
	private HashMap<Integer, EjercicioTest> aEjercicioTest; // Conjunto de
															// ejercicios del
															// test
	private Altavoz altavozSeleccionado; // Altavoz seleccionado para la
											// ejecución del test
	private boolean alternarAltavoz; // Alternancia de altavoz
	/**
	 * Counts the exercises started so far. The current exercise's key in aEjercicioTest is this
	 * value minus one.
	 */
	private int numEjercicioActual; // Número de orden del ejercicio actual
	private EjercicioTest ejercicioActual; // Ejercicio actual del test
	/**
	 * Set here so that the first cambiaEstado records NOPREPARADO as the previous state.
	 */
	private EstadoTest estadoActual = EstadoTest.NOPREPARADO; // Estado actual del test
	private EstadoTest estadoAnterior; // Estado anterior del test
	private boolean calibrado; // Si está calibrado el test

	protected OnTestCambioEstadoListener listenerTestCambioEstado = null; // Listener
																			// para
																			// cambio
																			// del
																			// estado
																			// del
																			// test
																			// ejecutado

	/**
	 * Constructor del test. Crea un test sin código. Se deberá leer con
	 * leerBD(), leerEjerciciosBD(). Se deberá escribir con grabarBD() o con
	 * grabarBD(int).
	 * 
	 */
	public Test() {
		this.altavozIgnorado = new HashMap<Altavoz, Boolean>();
		this.codTest = -1;
		this.numEjercicioActual = 0;
		this.ejercicioActual = null;
		this.altavozSeleccionado = Altavoz.IZQ_DER;
		this.aEjercicioTest = new HashMap<Integer, EjercicioTest>();
		// Must follow the assignment of altavozSeleccionado, because compruebaCalibrado switches
		// on it and a switch on null throws.
		this.calibrado = this.compruebaCalibrado();
		this.alternarAltavoz = false;
		this.fechaEjecucion = new Date();
		this.nombre = "";
		this.descripcion = "";

		this.cambiaEstado(EstadoTest.PREPARADO);
	}

	/**
	 * Constructor de la clase. Lee un test y sus ejercicios desde la base de
	 * datos. Se deberá escribir con grabarBD() o grabarBD(int).
	 * 
	 * @param codTest
	 *            Código del test
	 */
	public Test(int codTest)
			throws Exception {
		this.altavozIgnorado = new HashMap<Altavoz, Boolean>();
		this.codTest = codTest;

		// Throws if no TEST row has this code. Speaker, date and calibration come from the row
		// rather than from compruebaCalibrado.
		this.leerBD();

		this.numEjercicioActual = 0;
		this.ejercicioActual = null;
		this.alternarAltavoz = false;
		// Created after leerBD and before leerEjerciciosBD, which fills it.
		this.aEjercicioTest = new HashMap<Integer, EjercicioTest>();

		this.leerEjerciciosBD();

		this.cambiaEstado(EstadoTest.PREPARADO);
	}

	/**
	 * Constructor del test. Crea un test con código = -1.
	 * 
	 * @param cPlantillaTest
	 *            Plantilla que genera el test
	 * @param cUsuario
	 *            Usuario que lo realiza
	 */
	public Test(PlantillaTest cPlantillaTest, Usuario cUsuario) {
		this.altavozIgnorado = new HashMap<Altavoz, Boolean>();
		this.codTest = -1;
		this.plantillaTest = cPlantillaTest;
		this.usuario = cUsuario;
		this.numEjercicioActual = 0;
		this.ejercicioActual = null;
		this.altavozSeleccionado = Altavoz.IZQ_DER;
		this.aEjercicioTest = new HashMap<Integer, EjercicioTest>();
		// Must follow the assignment of altavozSeleccionado, for the same reason as in the
		// no-argument constructor.
		this.calibrado = this.compruebaCalibrado();
		this.alternarAltavoz = false;
		this.fechaEjecucion = new Date();
		this.nombre = "";
		this.descripcion = "";

		this.cambiaEstado(EstadoTest.PREPARADO);
	}

	/**
	 * Devuelve la lista de los tests de un usuario
	 * 
	 * @param incluirFecha
	 *            Indica si se incluye la fecha de ejecución del test en la
	 *            descripción.
	 * @param usuario
	 *            Usuario del que se obtiene la lista
	 * @param tipoGraficaResultado
	 *            Si no es null, sólo se listan los tests de ese tipo de
	 *            gráfica resultado
	 * @return Objeto tipo Vector<CodigoDescripcion> con el código de test, la
	 *         descripción y un tercer campo auxiliar que indica si está
	 *         calibrado el test
	 */
	public static Vector<CodigoDescripcion> listaTestBD(boolean incluirFecha,
			Usuario usuario, TipoGraficaResultado tipoGraficaResultado) {
		String fechaEjecucionStr;
		Cursor c;
		Vector<CodigoDescripcion> datos;
		String query;
		Sql sql;
		// Day/month/year with a 24-hour clock to the second, only appended when incluirFecha is
		// true.
		SimpleDateFormat formatoFecha = new SimpleDateFormat(
				"dd/MM/yyyy HH:mm:ss");

		datos = new Vector<CodigoDescripcion>();

		// Se escapan las comillas del código de usuario dentro del literal SQL
		String codUsuario = String.valueOf(usuario.getCodUsuario()).replace(
				"'", "''");

		sql = new Sql();
		sql.conecta();
		// With no filter every test of the user is listed. With a filter the tests are joined
		// through their template and template type to the graph type.
		if (tipoGraficaResultado == null)
			query = "SELECT codTest, nombre, descripcion, fechaEjecucion, calibrado FROM TEST "
					+ "WHERE codUsuario='"
					+ codUsuario
					+ "' "
					+ "ORDER BY fechaEjecucion, nombre";
		else
			query = "SELECT t.codTest, t.nombre, t.descripcion, t.fechaEjecucion, t.calibrado FROM TEST t, PLANTILLA_TEST pt, TIPO_PLANTILLA tp "
					+ "WHERE t.codUsuario='"
					+ codUsuario
					+ "' "
					+ "AND t.codPlantillaTest=pt.codPlantillaTest "
					+ "AND pt.codTipoPlantilla=tp.codTipoPlantilla "
					+ "AND tp.codTipoGraficaResultado="
					+ tipoGraficaResultado.getCodTipoGraficaResultado()
					+ " ORDER BY t.fechaEjecucion, t.nombre";
		c = sql.ejecutaCursorSelect(query);

		// An empty result returns an empty vector.
		if (c.moveToFirst()) {
			do {
				fechaEjecucionStr = "";
				if (incluirFecha) {
					// fechaEjecucion is stored as epoch milliseconds (see grabarBD).
					fechaEjecucionStr = " ("
							+ formatoFecha.format(new Date(c.getLong(3))) + ")";
				}
				CodigoDescripcion codDescripcion = new CodigoDescripcion(
						c.getString(0), c.getString(1) + fechaEjecucionStr,
						c.getString(2));
				// Aux holds the calibrado column as stored, where non-zero means calibrated.
				codDescripcion.setAux(c.getInt(4));
				datos.add(codDescripcion);
			} while (c.moveToNext());
		}
		sql.desconecta();

		return datos;
	}

	/**
	 * Lee un test desde la base de datos (sin leer los ejercicios).
	 */
	public void leerBD() throws Exception {
		Cursor c;
		Sql sql = new Sql();

		sql.conecta();

		c = sql.ejecutaCursorSelect("SELECT codUsuario, codPlantillaTest, nombre, descripcion, fechaEjecucion, altavozSeleccionado, calibrado FROM TEST "
				+ "WHERE codTest=" + this.codTest);
		if (c.moveToFirst()) {
			this.usuario = new Usuario(c.getString(0));
			// La plantilla se lee por su código; si se ha borrado después del test, queda sin plantilla
			try {
				this.plantillaTest = PlantillaTest.getPlantillaTest(c.getInt(1));
			} catch (Exception e) {
				this.plantillaTest = null;
			}
			this.nombre = c.getString(2);
			this.descripcion = c.getString(3);
			this.fechaEjecucion = new Date(c.getLong(4));
			// The speaker is stored as its enum ordinal. Reordering Altavoz changes the meaning of
			// existing rows, and an out-of-range value throws.
			this.altavozSeleccionado = Altavoz.values()[c.getInt(5)];
			// Any non-zero value counts as calibrated.
			this.calibrado = c.getInt(6) != 0 ? true : false;
		} else {
			// The connection is closed before throwing.
			sql.desconecta();
			throw new Exception("Test " + this.codTest + " no existe en la BD");
		}
		sql.desconecta();
	}

	/**
	 * Lee los ejercicios del test desde la base de datos, instanciando cada
	 * uno con la clase indicada en su tipo de ejercicio.
	 */
	@SuppressWarnings("rawtypes")
	public void leerEjerciciosBD() throws Exception {
		Cursor c;
		Class claseEjercicio;

		Sql sql = new Sql();
		sql.conecta();

		c = sql.ejecutaCursorSelect("SELECT e.numOrden, t.claseEjercicio FROM EJERCICIO_TEST e, TIPO_EJERCICIO t "
				+ "WHERE e.codTest="
				+ this.codTest
				+ " AND e.codTipoEjercicio=t.codTipoEjercicio ORDER BY numOrden");
		if (c.moveToFirst()) {
			do {
				// claseEjercicio must name a class on the classpath that extends EjercicioTest and
				// has a public (int codTest, int numOrden) constructor. Otherwise the reflection
				// exception propagates and the map is left partly filled.
				claseEjercicio = Class.forName(c.getString(1));
				Constructor contructorEjercicioTest = claseEjercicio
						.getConstructor(
								new Class[] { int.class, int.class } );
				EjercicioTest ejercicioTest = (EjercicioTest) contructorEjercicioTest
						.newInstance( this.codTest, c.getInt(0) );
				// A repeated numOrden would replace the earlier entry.
				this.aEjercicioTest.put(c.getInt(0), ejercicioTest);
			} while (c.moveToNext());
		}

		sql.desconecta();
	}

	/**
	 * Graba el test y sus ejercicios en la base de datos. El código se asigna
	 * mediante obtenerCodigoTest().
	 */
	public void grabarBD() throws Exception {
		Iterator<Map.Entry<Integer, EjercicioTest>> i;
		Map.Entry<Integer, EjercicioTest> e;
		EjercicioTest ejercicio;
		Sql sql = new Sql();

		sql.conecta();

		// Always takes a new code of MAX(codTest) + 1, replacing any code this object had.
		this.codTest = this.obtenerCodigoTest();

		ContentValues values = new ContentValues();
		values.put("nombre", this.nombre);
		values.put("descripcion", this.descripcion);
		values.put("altavozSeleccionado",
				Integer.valueOf(this.altavozSeleccionado.ordinal()));
		values.put("fechaEjecucion", Long.valueOf(this.fechaEjecucion.getTime()));
		values.put("codUsuario", this.usuario.getCodUsuario());
		values.put("codPlantillaTest",
				Integer.valueOf(this.plantillaTest.getCodPlantillaTest()));
		values.put("calibrado", Boolean.valueOf(this.calibrado));

		long rowID = sql.ejecutaInsert("TEST", values);

		sql.desconecta();

		// The exercises are written only after the TEST row has been inserted, each under this
		// test's new code.
		if (rowID == -1) {
			throw new Exception("Error al dar de alta el test " + this.codTest);
		}

		// Se graban también todos los ejercicios del test
		i = aEjercicioTest.entrySet().iterator();
		while (i.hasNext()) {
			e = i.next();
			ejercicio = e.getValue();

			// Each exercise is saved under its order key in the map.
			ejercicio.grabarBD(this.codTest, e.getKey());
		}
	}

	/**
	 * Modifica el nombre y la descripción del test indicado en la base de
	 * datos.
	 */
	public void grabarBD(int codTest) throws Exception {
		Sql sql = new Sql();
		sql.conecta();

		ContentValues values = new ContentValues();
		values.put("nombre", this.nombre);
		values.put("descripcion", this.descripcion);

		// Uses the code passed in, not this.codTest. Only the name and description are changed.
		String where = "codTest = " + codTest;
		int numFilas = sql.ejecutaUpdate("TEST", values, where);
		sql.desconecta();
		// Anything other than exactly one updated row is an error, including no match.
		if (numFilas != 1) {
			throw new Exception("Error al modificar el test " + codTest);
		}
	}

	/**
	 * Devuelve el código del test, que será el mayor de la tabla más 1.
	 * 
	 * @return Código del test
	 */
	public int obtenerCodigoTest() {
		int codSiguiente;
		Cursor c;
		Sql sql = new Sql();
		sql.conecta();

		c = sql.ejecutaCursorSelect("SELECT MAX(codTest) FROM TEST");
		c.moveToFirst();
		// Example: with a highest code of 41, the next code is 42.
		codSiguiente = c.getInt(0) + 1;

		sql.desconecta();

		return codSiguiente;
	}

	/**
	 * Borra el test de la base de datos.
	 */
	public void borrarBD() throws Exception {
		Iterator<Map.Entry<Integer, EjercicioTest>> i;
		Map.Entry<Integer, EjercicioTest> e;
		EjercicioTest ejercicio;

		// Se borran antes todos los ejercicios del test
		i = aEjercicioTest.entrySet().iterator();
		while (i.hasNext()) {
			e = i.next();
			ejercicio = e.getValue();
			ejercicio.borrarBD(this.codTest, e.getKey());
		}

		Sql sql = new Sql();
		sql.conecta();

		String where = "codTest = '" + this.codTest + "'";
		int numFilas = sql.ejecutaDelete("TEST", where);
		sql.desconecta();
		// Anything other than exactly one deleted row is an error.
		if (numFilas != 1) {
			throw new Exception("Error al eliminar el test " + this.codTest);
		}
	}

	/**
	 * getCSV
	 * 
	 * Escribe el csv de resultados en el fichero
	 * 
	 * @param fichero
	 *            File - Objeto File
	 */
	public void getCSV(File fichero) throws IOException {
		this.getCSV(fichero.getAbsolutePath());
	}

	/**
	 * getCSV
	 * 
	 * Escribe el csv de resultados en el fichero
	 * 
	 * @param pathFichero
	 *            String - Ruta del fichero
	 */
	public void getCSV(String pathFichero) throws IOException {
		String csvIzq = "";
		String csvDer = "";

		// 1.Escribo la cabecera del csv
		FileWriter writer = new FileWriter(pathFichero);

		writer.write("# Test: " + this.getNombre() + "\n");
		writer.write("# Usuario: " + this.getUsuario().getCodUsuario() + "\n");
		writer.write("# Fecha: " + this.getFechaEjecucion() + "\n");
		// Lines starting with '#' are metadata. The following line is the semicolon-separated
		// column header.
		writer.write("Altavoz;Hz;dBFS;dBFSA;dBFSC;dBSPL;dBA;dBC\n");

		// Obtenemos los nombres de los altavoces
		String altavozIzq = Altavoz.IZQ.toString();
		String altavozDer = Altavoz.DER.toString();

		// 2.Obtengo los ejercicios del Test
		HashMap<Integer, EjercicioTest> aEjercicioTest = this
				.getEjerciciosTest();
		Iterator<Map.Entry<Integer, EjercicioTest>> i = aEjercicioTest.entrySet()
				.iterator();
		Map.Entry<Integer, EjercicioTest> e;
		EjercicioTest ejercicio;
		ResultadoEjercicio resultado;

		// HashMap does not guarantee iteration by order number, so the row order within a speaker
		// follows the map.
		while (i.hasNext()) {
			e = i.next();
			ejercicio = e.getValue();
			resultado = ejercicio.getResultadoEjercicio();

			// Sólo se incluyen los ejercicios con resultado de intensidad
			if (resultado.getClass() == ResultadoEjercicioIntensidad.class) {
				// Exercises whose speaker is neither IZQ nor DER are skipped.
				if (ejercicio.getAltavoz() == Altavoz.IZQ) {
					csvIzq += altavozIzq + ";" + ejercicio.getCSV() + "\n";
					altavozIzq = "";
				} else if (ejercicio.getAltavoz() == Altavoz.DER) {
					csvDer += altavozDer + ";" + ejercicio.getCSV() + "\n";
					altavozDer = "";
				}
			}
		}

		// All left-speaker rows are written before any right-speaker rows.
		if (!csvIzq.equals(""))
			writer.write(csvIzq);

		if (!csvDer.equals(""))
			writer.write(csvDer);

		writer.flush();
		writer.close();

		// Le cambiamos los permisos del archivo (legible por la app de correo)
		Runtime.getRuntime().exec(new String[] { "chmod", "644",
				pathFichero });
	}

	/**
	 * Indica si está calibrado
	 * 
	 * @return true si está calibrado
	 */
	public boolean getCalibrado() {
		return this.calibrado;
	}

	/**
	 * Devuelve el código del test
	 * 
	 * @return Código del test
	 */
	public int getCodTest() {
		return this.codTest;
	}

	/**
	 * Devuelve el nombre del test
	 * 
	 * @return Nombre del test
	 */
	public String getNombre() {
		return this.nombre;
	}

	/**
	 * Graba el nombre del test
	 * 
	 * @param nombre
	 *            Nombre del test
	 */
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	/**
	 * Devuelve la descripción del test
	 * 
	 * @return Descripción del test
	 */
	public String getDescripcion() {
		return this.descripcion;
	}

	/**
	 * Graba la descripción del test
	 * 
	 * @param descripcion
	 *            Descripción del test
	 */
	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	/**
	 * Devuelve el usuario del test
	 * 
	 * @return Usuario del test
	 */
	public Usuario getUsuario() {
		return this.usuario;
	}

	/**
	 * Graba el usuario del test
	 * 
	 * @param usuario
	 *            Usuario del test
	 */
	public void setUsuario(Usuario usuario) {
		this.usuario = usuario;
	}

	/**
	 * Devuelve la fecha de ejecución del test
	 * 
	 * @return Fecha de ejecución
	 */
	public Date getFechaEjecucion() {
		return this.fechaEjecucion;
	}

	/**
	 * Comprueba si el test está calibrado
	 * 
	 * @return true si está calibrado, false si no
	 */
	private boolean compruebaCalibrado() {
		boolean calibrado = false;

		// With IZQ_DER both speakers must be calibrated. Any other value leaves the result false.
		switch (this.altavozSeleccionado) {
		case IZQ:
			calibrado = Configuracion.getCalibrado(new Dispositivo(Altavoz.IZQ));
			break;
		case DER:
			calibrado = Configuracion.getCalibrado(new Dispositivo(Altavoz.DER));
			break;
		case IZQ_DER:
			if (Configuracion.getCalibrado(new Dispositivo(Altavoz.IZQ))
					&& Configuracion.getCalibrado(new Dispositivo(Altavoz.DER))) {
				calibrado = true;
			} else {
				calibrado = false;
			}
			break;
		}
		return calibrado;
	}

	/**
	 * getEstadoActual
	 * 
	 * @return EstadoTest - Estado en el que se encuentra el test
	 */
	public EstadoTest getEstadoActual() {
		return this.estadoActual;
	}

	/**
	 * getEstadoAnterior
	 * 
	 * @return EstadoTest - Estado en el que se encontraba el test antes del
	 *         actual
	 */
	public EstadoTest getEstadoAnterior() {
		return this.estadoAnterior;
	}

	/**
	 * setAltavozSeleccionado
	 * 
	 * @param altavozSeleccionado
	 *            Altavoz - Altavoz con el que se va a ejecutar el test
	 * @return void
	 */
	public void setAltavozSeleccionado(Altavoz altavozSeleccionado) {
		this.altavozSeleccionado = altavozSeleccionado;
		// Recomputed so that calibrado always matches the newly selected speaker.
		this.calibrado = this.compruebaCalibrado();
	}

	/**
	 * getAltavozSeleccionado
	 * 
	 * @return Altavoz - Altavoz con el que se va a ejecutar el test
	 */
	public Altavoz getAltavozSeleccionado() {
		return this.altavozSeleccionado;
	}

	/**
	 * setAlternancia
	 * 
	 * @param alternarAltavoz
	 *            boolean - Si true, alterna el altavoz con el que se realiza el
	 *            test
	 * @return void
	 */
	public void setAlternancia(boolean alternarAltavoz) {
		this.alternarAltavoz = alternarAltavoz;
	}

	/**
	 * Devuelve la descripcion de la plantilla del test
	 * 
	 * @return String - Descripción de la plantilla del test
	 */
	@Override
	public String toString() {
		// Requires a template. Tests built with Test(int) whose template has been deleted have
		// plantillaTest set to null by leerBD.
		return this.plantillaTest.getDescripcion();
	}

	/**
	 * abortar
	 * 
	 * Aborta el test actual
	 * 
	 * @return void
	 */
	public void abortar() {
		// While paused, the test fires the abort event itself. Otherwise the exercise is aborted
		// and its onEjercicioAbortado callback forwards the event. With no current exercise and no
		// pause, nothing happens.
		if (this.estadoActual == EstadoTest.PAUSADO) {
			this.cambiaEstado(EstadoTest.ABORTADO);
			this.disparaOnTestAbortado();
		} else if (this.ejercicioActual != null) {
			this.cambiaEstado(EstadoTest.ABORTADO);
			this.ejercicioActual.abortar();
		}
	}

	/**
	 * pausar
	 * 
	 * Pausa el test actual
	 * 
	 * @return void
	 */
	public void pausar() {
		if (this.ejercicioActual != null) {
			// The state changes before the exercise is told, so listeners see PAUSADO.
			this.cambiaEstado(EstadoTest.PAUSADO);
			this.ejercicioActual.pausar();
		}
	}

	/**
	 * reanudar
	 * 
	 * Reanuda el test actual
	 * 
	 * @return void
	 */
	public void reanudar() {
		if (this.ejercicioActual != null) {
			this.cambiaEstado(EstadoTest.EJECUTANDO);
			this.ejercicioActual.reanudar();
		}
	}

	/**
	 * realizar
	 * 
	 * Ejecuta el test seleccionado
	 * 
	 * @return void
	 */
	public void realizar() {
		this.cambiaEstado(EstadoTest.EJECUTANDO);

		// Inicializamos el diccionario de ignorados
		this.altavozIgnorado.put(Altavoz.IZQ, false);
		this.altavozIgnorado.put(Altavoz.DER, false);

		this.realizarSiguienteEjercicio();
	}

	/**
	 * repetirEjercicio
	 * 
	 * Repite el ejercicio actual del test
	 * 
	 * @return void
	 */
	public void repetirEjercicio() {
		// Repeating is the same as resuming the current exercise.
		this.reanudar();
	}

	/**
	 * ignorarEjercicio
	 * 
	 * Ignora el ejercicio actual y los siguientes de su altavoz
	 * 
	 * @return void
	 */
	public void ignorarEjercicio() {
		if (this.ejercicioActual != null) {
			// Lo marco como ignorado
			this.altavozIgnorado.put(this.ejercicioActual.getAltavoz(), true);

			// Cambio el estado
			this.cambiaEstado(EstadoTest.EJECUTANDO);

			// Para que no haga un put en el resultado, lo añado antes y así
			// machaca, sino, me generaría un fallo
			this.aEjercicioTest.put(this.numEjercicioActual - 1,
					this.ejercicioActual);

			// Le informo a la vista
			this.ejercicioActual.ignorar();
		}
	}

	/**
	 * realizarSiguienteEjercicio Realiza el siguiente ejercicio del test
	 * seleccionado y limpia el anterior
	 * 
	 * @return void
	 */
	public void realizarSiguienteEjercicio() {
		// Se limpia el ejercicio que hemos acabado
		if (this.ejercicioActual != null)
			this.ejercicioActual.limpia();

		// The template hands out the next exercise for the speaker and alternation settings. null
		// means no exercises remain.
		this.ejercicioActual = this.plantillaTest.siguienteEjercicio(
				this.altavozSeleccionado, this.alternarAltavoz);
		if (this.ejercicioActual != null) {
			this.numEjercicioActual++;

			// Final copy captured by the listener, so results land under this exercise's key even
			// after the counter moves on.
			final int numOrden = this.numEjercicioActual - 1;

			// Si su altavoz ha sido ignorado
			if (this.altavozIgnorado.get(this.ejercicioActual.getAltavoz())) {
				this.aEjercicioTest.put(numOrden, this.ejercicioActual);
				this.ejercicioActual.ignorar();
				this.disparaOnTestEjercicioIgnorado();
			} else { // Test realizado normal
				this.ejercicioActual
						.setOnEjercicioCambioEstadoListener(new OnEjercicioCambioEstadoListener() {
							@Override
							public void onEjercicioIniciado() {
								Test.this.disparaOnTestEjercicioIniciado();
							}

							@Override
							public void onEjercicioEscuchado() {
								// Stores Test.this.ejercicioActual as it is when the callback
								// runs, under the captured key.
								Test.this.aEjercicioTest.put(numOrden,
										Test.this.ejercicioActual);
								Test.this.disparaOnTestEjercicioEscuchado();
							}

							@Override
							public void onEjercicioNoEscuchado() {
								Test.this.aEjercicioTest.put(numOrden,
										Test.this.ejercicioActual);
								Test.this.disparaOnTestEjercicioNoEscuchado();
							}

							@Override
							public void onEjercicioPausado() {
								Test.this.disparaOnTestPausado();
							}

							@Override
							public void onEjercicioAbortado() {
								Test.this.disparaOnTestAbortado();
							}

							@Override
							public void onEjercicioNotificacionPeriodica() {
								Test.this.disparaOnTestNotificacionPeriodica();
							}
						});

				this.ejercicioActual.realizar();
			}
		} else {
			// The state is set before the event, so the listener sees FINALIZADO.
			this.cambiaEstado(EstadoTest.FINALIZADO);
			this.disparaOnTestFinalizado();
		}
	}

	/**
	 * getDescripcionEjercicioActual
	 * 
	 * Devuelve la descripcion del ejercicio actual
	 * 
	 * @return String
	 */
	public String getDescripcionEjercicioActual() {
		// Throws if no exercise is current.
		return this.ejercicioActual.getDescripcion();
	}

	/**
	 * getEjerciciosTest
	 * 
	 * Devuelve los ejercicios del test por número de orden
	 * 
	 * @return HashMap<Integer, EjercicioTest> - Ejercicios del test
	 */
	public HashMap<Integer, EjercicioTest> getEjerciciosTest() {
		// Returns the live map, so changes made by the caller affect this test.
		return this.aEjercicioTest;
	}

	/**
	 * Cambia el estado del test.
	 * 
	 * @param estadoNuevo
	 *            Estado al que se le cambia
	 */
	public void cambiaEstado(EstadoTest estadoNuevo) {
		this.estadoAnterior = this.estadoActual;
		this.estadoActual = estadoNuevo;
	}

	/**
	 * Establece el listener del test
	 * 
	 * @param cOnTestCambioEstadoListener
	 *            Listener del test
	 */
	public void setOnTestCambioEstadoListener(OnTestCambioEstadoListener cOnTestCambioEstadoListener) {
		this.listenerTestCambioEstado = cOnTestCambioEstadoListener;
	}

	/**
	 * Dispara evento para cuando se aborta el test
	 */
	protected void disparaOnTestAbortado() {
		if (this.listenerTestCambioEstado != null) {
			this.listenerTestCambioEstado.onTestAbortado();
		}
	}

	/**
	 * Dispara evento para cuando finaliza el test
	 */
	protected void disparaOnTestFinalizado() {
		if (this.listenerTestCambioEstado != null) {
			this.listenerTestCambioEstado.onTestFinalizado();
		}
	}

	/**
	 * Dispara evento para cuando se inicia un ejercicio
	 */
	protected void disparaOnTestEjercicioIniciado() {
		if (this.listenerTestCambioEstado != null) {
			this.listenerTestCambioEstado.onTestEjercicioIniciado();
		}
	}

	/**
	 * Dispara evento para cuando se escucha
	 */
	protected void disparaOnTestEjercicioEscuchado() {
		if (this.listenerTestCambioEstado != null) {
			this.listenerTestCambioEstado.onTestEjercicioEscuchado();
		}
	}

	/**
	 * disparaOnTestEjercicioNoEscuchado
	 * 
	 * @return void
	 */
	protected void disparaOnTestEjercicioNoEscuchado() {
		if (this.listenerTestCambioEstado != null) {
			this.listenerTestCambioEstado.onTestEjercicioNoEscuchado();
		}
	}

	/**
	 * disparaOnTestEjercicioIgnorado
	 * 
	 * Avisa en un hilo aparte de que se ha ignorado un ejercicio
	 * 
	 * @return void
	 */
	protected void disparaOnTestEjercicioIgnorado() {
		if (this.listenerTestCambioEstado != null) {
			// The listener runs on a new thread, not the caller's, so it must not assume it is on
			// the caller's thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					Test.this.listenerTestCambioEstado.onTestEjercicioIgnorado();
				}
			}).start();
		}
	}

	/**
	 * Dispara evento para cuando se pausa el ejercicio
	 */
	protected void disparaOnTestPausado() {
		if (this.listenerTestCambioEstado != null) {
			this.listenerTestCambioEstado.onTestPausado();
		}
	}

	/**
	 * Dispara evento para controlar el paso de tiempo
	 */
	protected void disparaOnTestNotificacionPeriodica() {
		if (this.listenerTestCambioEstado != null) {
			this.listenerTestCambioEstado.onTestNotificacionPeriodica();
		}
	}

	/**
	 * getEjercicioActual
	 * 
	 * Devuelve el ejercicio actual
	 * 
	 * @return EjercicioTest - Devuelve el ejercicio actual
	 */
	public EjercicioTest getEjercicioActual() {
		return this.ejercicioActual;
	}

	/**
	 * getNumEjercicioActual
	 * 
	 * Devuelve el número del ejercicio actual
	 * 
	 * @return int - Número de ejercicios iniciados
	 */
	public int getNumEjercicioActual() {
		// The number of the current exercise, starting at 1. It stays 0 before the first exercise.
		return this.numEjercicioActual;
	}

	/**
	 * getNumEjercicios
	 * 
	 * Devuelve el número de ejercicios
	 * 
	 * @return int - Número de ejercicios para el altavoz seleccionado
	 */
	public int getNumEjercicios() {
		// The total comes from the template for the selected speaker, not from aEjercicioTest.
		return this.plantillaTest.getNumEjercicios(this.altavozSeleccionado);
	}
}
