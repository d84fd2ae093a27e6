/*
 * Builds and seeds the application's SQLite database the first time SQLiteOpenHelper opens it, and
 * leaves existing databases alone when the version changes. onCreate first runs every CREATE
 * TABLE. It then inserts the fixed lookup rows, the default test templates, the configuration
 * pairs and the factory calibration curves for each known device model. Last, it tries to copy the
 * curve that matches the running phone into the working CALIBRACION table. Enum ordinals and names
 * from other classes become stored codes and text here, so those enums and these rows have to stay
 * in step. SQLiteOpenHelper runs onCreate inside a transaction, so a statement that throws outside
 * the final try block rolls back the whole creation, and onCreate runs again on the next open.
 */
package es.ixdevan.audia.comun;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import es.ixdevan.audia.calibracion.Calibracion;
import es.ixdevan.audia.calibracion.Dispositivo;
import es.ixdevan.audia.fft.FFTWindowing;
import es.ixdevan.audia.generadorOndas.OndaSonora;
import es.ixdevan.audia.herramientas.Espectrometro;
import es.ixdevan.audia.util.Sql;

/**
 * Callers pick the database name and version number. Because onUpgrade has an empty body, raising
 * the version only records the new number: the schema and seed rows of an existing database stay
 * as they were first created.
 */
public class AudiASqliteHelper extends SQLiteOpenHelper {

	/**
	 * Constructor de la clase
	 * @param context
	 * @param nombre nombre de la base de datos
	 * @param factory
	 * @param version
	 */
	public AudiASqliteHelper(Context context, String nombre, SQLiteDatabase.CursorFactory factory, int version) {
		// Only forwards its arguments to SQLiteOpenHelper; nothing is opened here. The database is
		// opened, and onCreate is called when needed, on the first getWritableDatabase or
		// getReadableDatabase call.
		super(context, nombre, factory, version);
	}

	/**
	 * Se llama al crear la base de datos.
	 * Define las tablas que contendrá y crea los registros de inicialización
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		// Users are keyed by a text code that TEST rows reference. The seed below creates the
		// single 'Anónimo' row, which gives test data a user code when no named user exists.
		db.execSQL("CREATE TABLE USUARIO (" +
					"codUsuario TEXT," +
					"nombre TEXT," +
					"fechaNacimiento DATE," +
					"sexo TEXT," +
					"PRIMARY KEY (codUsuario))");
		// Chart types pair a numeric code with a class name stored as plain text. The seeds use
		// codes 1 and 999, and the TIPO_PLANTILLA rows point at exactly those two codes.
		db.execSQL("CREATE TABLE TIPO_GRAFICA_RESULTADO (" +
					"codTipoGraficaResultado INTEGER," +
					"descripcion TEXT," +
					"claseGeneracionGrafica TEXT," +
					"PRIMARY KEY (codTipoGraficaResultado))");
		// Template types are keyed by a short text code ('Sec' and 'AleBar' in the seed). Each row
		// names the class that asks for the template data, the class that implements the template,
		// and the chart type used for its result.
		db.execSQL("CREATE TABLE TIPO_PLANTILLA (" +
					"codTipoPlantilla TEXT," +
					"nombre TEXT," +
					"descripcion TEXT," +
					"clasePeticionDatos TEXT," +
					"claseImplementacionPlantilla TEXT," +
					"codTipoGraficaResultado INTEGER," +
					"PRIMARY KEY (codTipoPlantilla)," +
					"FOREIGN KEY (codTipoGraficaResultado) REFERENCES TIPO_GRAFICA_RESULTADO (codTipoGraficaResultado))");
		// Generic template row. The subtype tables below reuse codPlantillaTest as their own
		// primary key, so a template has at most one row in each subtype table.
		db.execSQL("CREATE TABLE PLANTILLA_TEST (" +
					"codPlantillaTest INTEGER," +
					"nombre TEXT," +
					"descripcion TEXT," +
					"codTipoPlantilla TEXT," +
					"PRIMARY KEY (codPlantillaTest)," +
					"FOREIGN KEY (codTipoPlantilla) REFERENCES TIPO_PLANTILLA (codTipoPlantilla))");
		// Parameters of a sequential template. The seeded row runs from 50 to 13050 in steps of
		// 500, and its volume goes from 0 to 100. The span of 13000 is exactly 26 steps of 500, so
		// stepping up from 50 lands on 13050. This table names ONDA_SONORA before that table
		// exists, which SQLite accepts in a foreign key clause, so the CREATE order does not have
		// to follow the references.
		db.execSQL("CREATE TABLE PLANTILLA_TEST_SECUENCIAL_BASICO (" +
					"codPlantillaTest INTEGER," +
					"frecuenciaInicial INTEGER," +
					"frecuenciaFinal INTEGER," +
					"incrementoFrecuencia INTEGER," +
					"volumenInicial INTEGER," +
					"volumenFinal INTEGER," +
					"duracionSonido INTEGER," +
					"codTipoOnda INTEGER," +
					"PRIMARY KEY (codPlantillaTest)," +
					"FOREIGN KEY (codPlantillaTest) REFERENCES PLANTILLA_TEST (codPlantillaTest)," +
					"FOREIGN KEY (codTipoOnda) REFERENCES ONDA_SONORA (codTipoOnda))");
		// The header of a barrido template holds only the key. Its actual steps live in
		// DATOS_PLANTILLA_TEST_ALEATORIO_BARRIDO.
		db.execSQL("CREATE TABLE PLANTILLA_TEST_ALEATORIO_BARRIDO (" +
					"codPlantillaTest INTEGER," +
					"PRIMARY KEY (codPlantillaTest)," +
					"FOREIGN KEY (codPlantillaTest) REFERENCES PLANTILLA_TEST (codPlantillaTest))");		
		// One row per step of a barrido template, ordered by numOrden. The composite key rejects
		// two steps with the same order number in the same template.
		db.execSQL("CREATE TABLE DATOS_PLANTILLA_TEST_ALEATORIO_BARRIDO (" +
					"codPlantillaTest INTEGER," +
					"numOrden INTEGER," +
					"frecuenciaInicial INTEGER," +
					"frecuenciaFinal INTEGER," +
					"volumen INTEGER," +
					"duracionSonido INTEGER," +
					"codTipoOnda INTEGER," +
					"PRIMARY KEY (codPlantillaTest, numOrden)," +
					"FOREIGN KEY (codPlantillaTest) REFERENCES PLANTILLA_TEST_ALEATORIO_BARRIDO (codPlantillaTest)," +
					"FOREIGN KEY (codTipoOnda) REFERENCES ONDA_SONORA (codTipoOnda))");
		// SQLite has no separate date or boolean storage class, so fechaEjecucion and calibrado
		// hold whatever number or text the caller writes. codPlantillaTest has no foreign key
		// clause, so at the schema level nothing ties it to PLANTILLA_TEST.
		db.execSQL("CREATE TABLE TEST (" +
					"codTest INTEGER," +
					"nombre TEXT," +
					"descripcion TEXT," +
					"altavozSeleccionado INTEGER," +
					"calibrado BOOLEAN," +
					"fechaEjecucion DATETIME," +
					"codUsuario TEXT," +
					"codPlantillaTest INTEGER," +
					"PRIMARY KEY (codTest)," +
					"FOREIGN KEY (codUsuario) REFERENCES USUARIO (codUsuario))");
		// Exercise types are keyed by a text code, and each row names the class that implements
		// it. The seed creates 'Bas' and 'AleBar'.
		db.execSQL("CREATE TABLE TIPO_EJERCICIO (" +
					"codTipoEjercicio TEXT," +
					"nombre TEXT," +
					"descripcion TEXT," +
					"claseEjercicio TEXT," +
					"PRIMARY KEY (codTipoEjercicio))");
		// Lists a test's exercises in order. The pair (codTest, numOrden) identifies one exercise,
		// and both detail tables below repeat it as their own key.
		db.execSQL("CREATE TABLE EJERCICIO_TEST (" +
					"codTest INTEGER," +
					"numOrden INTEGER," +
					"codTipoEjercicio TEXT," +
					"PRIMARY KEY (codTest, numOrden)," +
					"FOREIGN KEY (codTest) REFERENCES TEST (codTest)," +
					"FOREIGN KEY (codTipoEjercicio) REFERENCES TIPO_EJERCICIO (codTipoEjercicio))");
		// Detail for basic exercises: a single frequency, a volume going from volumenInicial to
		// volumenFinal, and the measured dBFS and dBSPL as FLOAT. Because it shares its key with
		// EJERCICIO_TEST, each exercise has at most one basic detail row.
		db.execSQL("CREATE TABLE EJERCICIO_TEST_BASICO (" +
					"codTest INTEGER," +
					"numOrden INTEGER," +
					"altavoz INTEGER," +
					"frecuencia INTEGER," +
					"volumenInicial INTEGER," +
					"volumenFinal INTEGER," +
					"duracionSonido INTEGER," +
					"codTipoOnda INTEGER," +
					"dBFS FLOAT," +
					"dBSPL FLOAT," +
					"PRIMARY KEY (codTest, numOrden)," +
					"FOREIGN KEY (codTest, numOrden) REFERENCES EJERCICIO_TEST (codTest, numOrden)," +
					"FOREIGN KEY (codTipoOnda) REFERENCES ONDA_SONORA (codTipoOnda))");
		// Detail for barrido exercises: a range from frecuenciaInicial to frecuenciaFinal at a
		// fixed volume, plus a separate frecuencia column for a single value. It shares the same
		// key rule as the basic detail table.
		db.execSQL("CREATE TABLE EJERCICIO_TEST_BARRIDO (" +
					"codTest INTEGER," +
					"numOrden INTEGER," +
					"altavoz INTEGER," +
					"frecuenciaInicial INTEGER," +
					"frecuenciaFinal INTEGER," +
					"volumen INTEGER," +
					"duracionSonido INTEGER," +
					"codTipoOnda INTEGER," +
					"frecuencia INTEGER," +
					"PRIMARY KEY (codTest, numOrden)," +
					"FOREIGN KEY (codTest, numOrden) REFERENCES EJERCICIO_TEST (codTest, numOrden)," +
					"FOREIGN KEY (codTipoOnda) REFERENCES ONDA_SONORA (codTipoOnda))");
		// Wave types. The loop further down inserts one row per OndaSonora.TipoOnda constant, with
		// ordinal() as the code and toString() as the description. Every codTipoOnda column,
		// including those in the seeded templates, stores ordinals, so reordering the enum or
		// inserting a constant changes what existing codes mean. toString() goes between single
		// quotes without escaping, so it must contain no quote.
		db.execSQL("CREATE TABLE ONDA_SONORA (" +
					"codTipoOnda INTEGER," +
					"descripcion TEXT," +
					"PRIMARY KEY (codTipoOnda))");
		// Settings are stored as text key-value pairs. There is no primary key, so nothing
		// prevents two rows with the same atributo; the inserts below write each attribute once.
		db.execSQL("CREATE TABLE CONFIGURACION (" +
				   "atributo TEXT," +
				   "valor TEXT)");
		// Component lookup, filled further down from Dispositivo.Componente ordinals as codes and
		// name() as descriptions.
		db.execSQL("CREATE TABLE COMPONENTE (" +
				   "codComponente INTEGER," +
				   "descripcion TEXT," +
				   "PRIMARY KEY (codComponente))"); 
		// Channel lookup, filled the same way from Dispositivo.Canal ordinals and names.
		db.execSQL("CREATE TABLE CANAL (" +
				   "codCanal INTEGER," +
				   "descripcion TEXT," +
				   "PRIMARY KEY (codCanal))");
		// Working calibration. The three-column key allows one dBReferencia/dBObtenido pair per
		// component, channel and frequency. onCreate fills this table only through the copy at its
		// end.
		db.execSQL("CREATE TABLE CALIBRACION (" +
				   "codComponente INTEGER," +
				   "codCanal INTEGER," +
				   "frecuencia INTEGER," +
				   "dBReferencia FLOAT," +
				   "dBObtenido FLOAT," +
				   "PRIMARY KEY (codComponente, codCanal, frecuencia)," +
				   "FOREIGN KEY (codComponente) REFERENCES COMPONENTE (codComponente)," +
				   "FOREIGN KEY (codCanal) REFERENCES CANAL (codCanal))");
		// One row per known device model. The seed numbers them 1, 2 and 3 through
		// codVersionCalibracion.
		db.execSQL("CREATE TABLE EQUIPOS_CALIBRADOS (" +
				"codCalibracion INTEGER," +
				"modelo TEXT," +
				"fabricante TEXT," +
				"version INTEGER," +
				"PRIMARY KEY (codCalibracion))");
		// Factory calibration points, shaped like CALIBRACION plus codCalibracion to tell models
		// apart. The four-column key lets several models share a frequency.
		db.execSQL("CREATE TABLE CALIBRACION_FABRICA (" +
				   "codCalibracion INTEGER," +
				   "codComponente INTEGER," +
				   "codCanal INTEGER," +
				   "frecuencia INTEGER," +
				   "dBReferencia FLOAT," +
				   "dBObtenido FLOAT," +
				   "PRIMARY KEY (codCalibracion, codComponente, codCanal, frecuencia)," +
				   "FOREIGN KEY (codCalibracion) REFERENCES EQUIPOS_CALIBRADOS (codCalibracion)," +
				   "FOREIGN KEY (codComponente) REFERENCES COMPONENTE (codComponente)," +
				   "FOREIGN KEY (codCanal) REFERENCES CANAL (codCanal))");
		
		//USUARIO DE CARA AL TRATAMIENTO DE DATOS DE TESTS
		db.execSQL("INSERT INTO USUARIO (codUsuario,nombre) " +
				"VALUES ('Anónimo','Usuario anónimo')");

		//Tipos de gráficas
		db.execSQL("INSERT INTO TIPO_GRAFICA_RESULTADO (codTipoGraficaResultado,descripcion,claseGeneracionGrafica) " +
		"VALUES (1,'Curvas Isofónicas','es.ixdevan.audia.audiometria.activity.ActResultadoIntensidad')");
		
		// These chart codes, 1 and 999, are the values the TIPO_PLANTILLA rows reference. The
		// class names are plain text, and nothing here checks that the classes exist.
		db.execSQL("INSERT INTO TIPO_GRAFICA_RESULTADO (codTipoGraficaResultado,descripcion,claseGeneracionGrafica) " +
		"VALUES (999,'Barrido Frecuencias','es.ixdevan.audia.audiometria.activity.ActResultadoFrecuencia')");
		
		//Tipos de plantillas de test
		db.execSQL("INSERT INTO TIPO_PLANTILLA (codTipoPlantilla,nombre,descripcion," +
			   	"clasePeticionDatos,claseImplementacionPlantilla,codTipoGraficaResultado) " +
				"VALUES ('Sec','Secuencial'," +
						"'Incrementandose las frecuencias desde la frecuencia inicial a la final'," +
						"'es.ixdevan.audia.audiometria.activity.ActGestionPlantillaTestSecuencialBasico'," +
						"'es.ixdevan.audia.audiometria.PlantillaTestSecuencialBasico',1)");
		
		// The 'AleBar' type leaves clasePeticionDatos as an empty string, unlike 'Sec'. It links
		// to chart 999, while 'Sec' links to chart 1.
		db.execSQL("INSERT INTO TIPO_PLANTILLA (codTipoPlantilla,nombre,descripcion," +
			   	"clasePeticionDatos,claseImplementacionPlantilla,codTipoGraficaResultado) " +
				"VALUES ('AleBar','Aleatorio-Barrido'," +
						"'Barrido de frecuencia'," +
						"''," +
						"'es.ixdevan.audia.audiometria.PlantillaTestAleatorioBarrido',999)");
		
		//Plantilla test Básicos
		db.execSQL("INSERT INTO PLANTILLA_TEST (codPlantillaTest,nombre,descripcion,codTipoPlantilla) " +
				"VALUES (-1,'Barrido de Frecuencias','Barrido de Frecuencia','AleBar')");
		// Template 1 is the sequential template. Template -1, inserted just above, is the barrido
		// template, and its code -1 is repeated in its header row and in both step rows below.
		db.execSQL("INSERT INTO PLANTILLA_TEST (codPlantillaTest,nombre,descripcion,codTipoPlantilla) " +
				"VALUES (1,'Secuencial Basica','Plantilla basica para hacer test','Sec')");
		
		
		//PLantilla test barrido frecuencias
		db.execSQL("INSERT INTO PLANTILLA_TEST_ALEATORIO_BARRIDO (codPlantillaTest) " +
				"VALUES (-1)");
		
		// Step 1 of template -1 starts at 200, with frecuenciaFinal 0, volume 100 and duration 60.
		// The sine wave is stored by its ordinal.
		db.execSQL("INSERT INTO DATOS_PLANTILLA_TEST_ALEATORIO_BARRIDO " +
				"(codPlantillaTest,numOrden,frecuenciaInicial," +
				"frecuenciaFinal,volumen,duracionSonido," +
				"codTipoOnda) " +
					"VALUES (-1,1,200,0,100,60,"
						+ OndaSonora.TipoOnda.SINUSOIDAL.ordinal() + ")");
		// Step 2 starts at 201, one above step 1's start, and runs to 22050, which is half the
		// 44100 frecuenciaMuestreo seeded in CONFIGURACION. Its duration is 20.
		db.execSQL("INSERT INTO DATOS_PLANTILLA_TEST_ALEATORIO_BARRIDO " +
				"(codPlantillaTest,numOrden,frecuenciaInicial," +
				"frecuenciaFinal,volumen,duracionSonido," +
				"codTipoOnda) " +
					"VALUES (-1,2,201,22050,100,20,"
						+ OndaSonora.TipoOnda.SINUSOIDAL.ordinal() + ")");
		
		//INICIALIZACION DE LA PLANTILLA TEST SECUENCIAL
		db.execSQL("INSERT INTO PLANTILLA_TEST_SECUENCIAL_BASICO (codPlantillaTest,frecuenciaInicial,frecuenciaFinal," +
				"incrementoFrecuencia,volumenInicial,volumenFinal,duracionSonido," +
				"codTipoOnda) " +
					"VALUES (1,50,13050,500,0,100,15,"+ OndaSonora.TipoOnda.SINUSOIDAL.ordinal() + ")");
		
		
		//TIPOS DE EJERCICIO
		db.execSQL("INSERT INTO TIPO_EJERCICIO (codTipoEjercicio,nombre,descripcion,claseEjercicio) " +
				"VALUES ('Bas','Ejercicio Test Básico'," +
				"'Frecuencia constante con posibilidad de amplitud variable linealmente'," +
				"'es.ixdevan.audia.audiometria.EjercicioTestBasico')");
		// 'AleBar' is reused here as an exercise type code. It lives in a separate table from
		// TIPO_PLANTILLA, so the two 'AleBar' rows do not depend on each other.
		db.execSQL("INSERT INTO TIPO_EJERCICIO (codTipoEjercicio,nombre,descripcion,claseEjercicio) " +
				"VALUES ('AleBar','Ejercicio Barrido Frecuencias','Amplitud constante variando la frecuencia','es.ixdevan.audia.audiometria.EjercicioTestBarrido')");
		//TIPOS DE ONDA
		for(OndaSonora.TipoOnda tipoOnda:OndaSonora.TipoOnda.values()) 
			db.execSQL("INSERT INTO ONDA_SONORA (codTipoOnda,descripcion) " +
					"VALUES (" + tipoOnda.ordinal() + ",'" + tipoOnda.toString() + "')");
		
		//Inicializacion de los parametros de configuracion
		db.execSQL("INSERT INTO CONFIGURACION (atributo,valor) " +
				"VALUES ('frecuenciaMuestreo','44100')");
		db.execSQL("INSERT INTO CONFIGURACION (atributo,valor) " +
				"VALUES ('correoelectronico','')");
		db.execSQL("INSERT INTO CONFIGURACION (atributo,valor) " +
				"VALUES ('pathficheros','Audia')");
		db.execSQL("INSERT INTO CONFIGURACION (atributo,valor) " +
				"VALUES ('tipoGeneracionSonido','Stream')");
		
		//"VALORES DE CONFIGURACION para espectrometro"
		db.execSQL("INSERT INTO CONFIGURACION (atributo,valor) " +
				"VALUES ('tamanoVentana','" + FFTWindowing.TamanoVentana.TAM_4096.name() +"')");
		// The spectrometer settings store enum name() values as text. Reading them back by
		// constant name only works while those FFTWindowing and Espectrometro constants keep their
		// names.
		db.execSQL("INSERT INTO CONFIGURACION (atributo,valor) " +
				"VALUES ('tipoVentana','" + FFTWindowing.TipoVentana.RECTANGULAR_WINDOW.name() +"')");		
		db.execSQL("INSERT INTO CONFIGURACION (atributo,valor) " +
				"VALUES ('dBMinimo','0')");
		db.execSQL("INSERT INTO CONFIGURACION (atributo,valor) " +
				"VALUES ('intervaloMuestreo','" + Espectrometro.DuracionIntervaloMuestreo.MS_1000.name() +"')");
		//La fuente de reconocimiento de voz solo existe desde el API 7
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
			// Build.VERSION_CODES.ECLAIR_MR1 is API level 7. At or above it this branch stores
			// 'Voice_Recognition'; below it the else branch stores 'Mic'. Either way exactly one
			// fuenteaudio row is written.
			db.execSQL("INSERT INTO CONFIGURACION (atributo,valor) " +
			"VALUES ('fuenteaudio','Voice_Recognition')");
		} else {
			db.execSQL("INSERT INTO CONFIGURACION (atributo,valor) " +
			"VALUES ('fuenteaudio','Mic')");
		}
		
		// Boolean settings are stored as the text 'true', not as a number, like every other value
		// in this table.
		db.execSQL("INSERT INTO CONFIGURACION (atributo,valor) " +
				"VALUES ('mostrarDBFS','true')");
		//"VALORES DE INICIALIZACION DE LOS DISPOSITIVOS"
		db.execSQL("INSERT INTO CONFIGURACION (atributo,valor) " +
		"VALUES ('calibracionMICDefecto','110')");
		db.execSQL("INSERT INTO CONFIGURACION (atributo,valor) " +
		"VALUES ('calibracionAltavozDefecto','90')");
		db.execSQL("INSERT INTO CONFIGURACION (atributo,valor) " +
		"VALUES ('incrementoLogaritmicoVolumen','true')");
				
		
		//COMPONENTES
		db.execSQL("INSERT INTO COMPONENTE (codComponente,descripcion) " +
				"VALUES (" + Dispositivo.Componente.MIC.ordinal() + ",'" + Dispositivo.Componente.MIC.name() + "')");
		// COMPONENTE codes are the ordinals of Dispositivo.Componente. The literal 0 in every
		// CALIBRACION_FABRICA row below therefore means whichever constant has ordinal 0, and
		// reordering the enum shifts that meaning.
		db.execSQL("INSERT INTO COMPONENTE (codComponente,descripcion) " +
				"VALUES (" + Dispositivo.Componente.AURICULAR.ordinal() + ",'" + Dispositivo.Componente.AURICULAR.name() + "')");
		db.execSQL("INSERT INTO COMPONENTE (codComponente,descripcion) " +
				"VALUES (" + Dispositivo.Componente.ALTAVOZ.ordinal() + ",'" + Dispositivo.Componente.ALTAVOZ.name() + "')");
		
		//CANALES
		db.execSQL("INSERT INTO CANAL (codCanal,descripcion) " +
				"VALUES (" + Dispositivo.Canal.MONO.ordinal() + ",'" + Dispositivo.Canal.MONO.name() + "')");
		// CANAL codes follow the same rule with Dispositivo.Canal, so the literal codCanal 0 in
		// the factory rows depends on the order of that enum's constants.
		db.execSQL("INSERT INTO CANAL (codCanal,descripcion) " +
				"VALUES (" + Dispositivo.Canal.IZQ.ordinal() + ",'" + Dispositivo.Canal.IZQ.name() + "')");
		db.execSQL("INSERT INTO CANAL (codCanal,descripcion) " +
				"VALUES (" + Dispositivo.Canal.DER.ordinal() + ",'" + Dispositivo.Canal.DER.name() + "')");
		
		
		//Calibraciones de fábrica de los equipos conocidos
		int codVersionCalibracion = 1;
		
		
		// The first model gets codCalibracion 1. Its curve follows, each row with codComponente 0
		// and codCanal 0, at sixteen frequencies rising from 200 to 6300.
		db.execSQL("INSERT INTO EQUIPOS_CALIBRADOS (codCalibracion,modelo,fabricante,version) " +
				"VALUES (" + codVersionCalibracion + "," +
						"'GT-I9195'," +
						"'samsung'," +
						"17)");
		db.execSQL("INSERT INTO CALIBRACION_FABRICA (codCalibracion,codComponente,codCanal,frecuencia,dBReferencia,dBObtenido) " +
				   "VALUES ("+codVersionCalibracion+",0,0,200,84.7,-28.9)");
		db.execSQL("INSERT INTO CALIBRACION_FABRICA (codCalibracion,codComponente,codCanal,frecuencia,dBReferencia,dBObtenido) " +
				   "VALUES ("+codVersionCalibracion+",0,0,250,88.4,-24.6)");
		db.execSQL("INSERT INTO CALIBRACION_FABRICA (codCalibracion,codComponente,codCanal,frecuencia,dBReferencia,dBObtenido) " +
				   "VALUES ("+codVersionCalibracion+",0,0,315,98.7,-15.3)");
		db.execSQL("INSERT INTO CALIBRACION_FABRICA (codCalibracion,codComponente,codCanal,frecuencia,dBReferencia,dBObtenido) " +
				   "VALUES ("+codVersionCalibracion+",0,0,400,98.3,-14.8)");
		db.execSQL("INSERT INTO CALIBRACION_FABRICA (codCalibracion,codComponente,codCanal,frecuencia,dBReferencia,dBObtenido) " +
				   "VALUES ("+codVersionCalibracion+",0,0,500,91,-25.6)");
		db.execSQL("INSERT INTO CALIBRACION_FABRICA (codCalibracion,codComponente,codCanal,frecuencia,dBReferencia,dBObtenido) " +
				   "VALUES ("+codVersionCalibracion+",0,0,630,103.6,-8.7)");
		db.execSQL("INSERT INTO CALIBRACION_FABRICA (codCalibracion,codComponente,codCanal,frecuencia,dBReferencia,dBObtenido) " +
				   "VALUES ("+codVersionCalibracion+",0,0,800,93.3,-18.2)");
		db.execSQL("INSERT INTO CALIBRACION_FABRICA (codCalibracion,codComponente,codCanal,frecuencia,dBReferencia,dBObtenido) " +
				   "VALUES ("+codVersionCalibracion+",0,0,1000,88.2,-25.4)");
		db.execSQL("INSERT INTO CALIBRACION_FABRICA (codCalibracion,codComponente,codCanal,frecuencia,dBReferencia,dBObtenido) " +
				   "VALUES ("+codVersionCalibracion+",0,0,1250,91.7,-23.3)");
		db.execSQL("INSERT INTO CALIBRACION_FABRICA (codCalibracion,codComponente,codCanal,frecuencia,dBReferencia,dBObtenido) " +
				   "VALUES ("+codVersionCalibracion+",0,0,1600,92.7,-20.2)");
		db.execSQL("INSERT INTO CALIBRACION_FABRICA (codCalibracion,codComponente,codCanal,frecuencia,dBReferencia,dBObtenido) " +
				   "VALUES ("+codVersionCalibracion+",0,0,2000,89.3,-22.8)");
		db.execSQL("INSERT INTO CALIBRACION_FABRICA (codCalibracion,codComponente,codCanal,frecuencia,dBReferencia,dBObtenido) " +
				   "VALUES ("+codVersionCalibracion+",0,0,2500,93.8,-18.4)");
		db.execSQL("INSERT INTO CALIBRACION_FABRICA (codCalibracion,codComponente,codCanal,frecuencia,dBReferencia,dBObtenido) " +
				   "VALUES ("+codVersionCalibracion+",0,0,3150,78.9,-29.6)");
		db.execSQL("INSERT INTO CALIBRACION_FABRICA (codCalibracion,codComponente,codCanal,frecuencia,dBReferencia,dBObtenido) " +
				   "VALUES ("+codVersionCalibracion+",0,0,4000,91.5,-18.3)");
		db.execSQL("INSERT INTO CALIBRACION_FABRICA (codCalibracion,codComponente,codCanal,frecuencia,dBReferencia,dBObtenido) " +
				   "VALUES ("+codVersionCalibracion+",0,0,5000,74.9,-34.7)");
		db.execSQL("INSERT INTO CALIBRACION_FABRICA (codCalibracion,codComponente,codCanal,frecuencia,dBReferencia,dBObtenido) " +
				   "VALUES ("+codVersionCalibracion+",0,0,6300,74.4,-28)");
		
		// Incrementing before each new model gives its header and every point of its curve one
		// fresh code: 1, then 2, then 3. A model added later needs the same increment first, or
		// its rows would clash on the primary keys.
		codVersionCalibracion++;
		db.execSQL("INSERT INTO EQUIPOS_CALIBRADOS (codCalibracion,modelo,fabricante,version) " +
				"VALUES (" + codVersionCalibracion + "," +
						"'LT22i'," +
						"'Sony'," +
						"16)");
		// The second model has the widest curve, running from 80 to 20000. Its first four rows, at
		// 80 through 160, carry identical values.
		db.execSQL("INSERT INTO CALIBRACION_FABRICA (codCalibracion,codComponente,codCanal,frecuencia,dBReferencia,dBObtenido) " +
				   "VALUES ("+codVersionCalibracion+",0,0,80,55.8,-67.5)");
		db.execSQL("INSERT INTO CALIBRACION_FABRICA (codCalibracion,codComponente,codCanal,frecuencia,dBReferencia,dBObtenido) " +
				   "VALUES ("+codVersionCalibracion+",0,0,100,55.8,-67.5)");
		db.execSQL("INSERT INTO CALIBRACION_FABRICA (codCalibracion,codComponente,codCanal,frecuencia,dBReferencia,dBObtenido) " +
				   "VALUES ("+codVersionCalibracion+",0,0,125,55.8,-67.5)");
		db.execSQL("INSERT INTO CALIBRACION_FABRICA (codCalibracion,codComponente,codCanal,frecuencia,dBReferencia,dBObtenido) " +
				   "VALUES ("+codVersionCalibracion+",0,0,160,55.8,-67.5)");
		db.execSQL("INSERT INTO CALIBRACION_FABRICA (codCalibracion,codComponente,codCanal,frecuencia,dBReferencia,dBObtenido) " +
				   "VALUES ("+codVersionCalibracion+",0,0,200,55.8,-64)");
		db.execSQL("INSERT INTO CALIBRACION_FABRICA (codCalibracion,codComponente,codCanal,frecuencia,dBReferencia,dBObtenido) " +
				   "VALUES ("+codVersionCalibracion+",0,0,250,57,-58.3)");
		db.execSQL("INSERT INTO CALIBRACION_FABRICA (codCalibracion,codComponente,codCanal,frecuencia,dBReferencia,dBObtenido) " +
				   "VALUES ("+codVersionCalibracion+",0,0,315,59.4,-54.2)");
		db.execSQL("INSERT INTO CALIBRACION_FABRICA (codCalibracion,codComponente,codCanal,frecuencia,dBReferencia,dBObtenido) " +
				   "VALUES ("+codVersionCalibracion+",0,0,400,66.2,-46.7)");
		db.execSQL("INSERT INTO CALIBRACION_FABRICA (codCalibracion,codComponente,codCanal,frecuencia,dBReferencia,dBObtenido) " +
				   "VALUES ("+codVersionCalibracion+",0,0,500,79.1,-32.8)");
		db.execSQL("INSERT INTO CALIBRACION_FABRICA (codCalibracion,codComponente,codCanal,frecuencia,dBReferencia,dBObtenido) " +
				   "VALUES ("+codVersionCalibracion+",0,0,630,80.4,-32.7)");
		db.execSQL("INSERT INTO CALIBRACION_FABRICA (codCalibracion,codComponente,codCanal,frecuencia,dBReferencia,dBObtenido) " +
				   "VALUES ("+codVersionCalibracion+",0,0,800,82.6,-29.1)");
		db.execSQL("INSERT INTO CALIBRACION_FABRICA (codCalibracion,codComponente,codCanal,frecuencia,dBReferencia,dBObtenido) " +
				   "VALUES ("+codVersionCalibracion+",0,0,1000,90.8,-21.6)");
		db.execSQL("INSERT INTO CALIBRACION_FABRICA (codCalibracion,codComponente,codCanal,frecuencia,dBReferencia,dBObtenido) " +
				   "VALUES ("+codVersionCalibracion+",0,0,1250,89.7,-23)");
		db.execSQL("INSERT INTO CALIBRACION_FABRICA (codCalibracion,codComponente,codCanal,frecuencia,dBReferencia,dBObtenido) " +
				   "VALUES ("+codVersionCalibracion+",0,0,1600,97.2,-16.4)");
		db.execSQL("INSERT INTO CALIBRACION_FABRICA (codCalibracion,codComponente,codCanal,frecuencia,dBReferencia,dBObtenido) " +
				   "VALUES ("+codVersionCalibracion+",0,0,2000,94.4,-22.7)");
		db.execSQL("INSERT INTO CALIBRACION_FABRICA (codCalibracion,codComponente,codCanal,frecuencia,dBReferencia,dBObtenido) " +
				   "VALUES ("+codVersionCalibracion+",0,0,2500,87,-20)");
		db.execSQL("INSERT INTO CALIBRACION_FABRICA (codCalibracion,codComponente,codCanal,frecuencia,dBReferencia,dBObtenido) " +
				   "VALUES ("+codVersionCalibracion+",0,0,3150,94,-18.7)");
		db.execSQL("INSERT INTO CALIBRACION_FABRICA (codCalibracion,codComponente,codCanal,frecuencia,dBReferencia,dBObtenido) " +
				   "VALUES ("+codVersionCalibracion+",0,0,4000,86.7,-22.1)");
		db.execSQL("INSERT INTO CALIBRACION_FABRICA (codCalibracion,codComponente,codCanal,frecuencia,dBReferencia,dBObtenido) " +
				   "VALUES ("+codVersionCalibracion+",0,0,5000,85.4,-23.7)");
		db.execSQL("INSERT INTO CALIBRACION_FABRICA (codCalibracion,codComponente,codCanal,frecuencia,dBReferencia,dBObtenido) " +
				   "VALUES ("+codVersionCalibracion+",0,0,6300,91.8,-13.3)");
		db.execSQL("INSERT INTO CALIBRACION_FABRICA (codCalibracion,codComponente,codCanal,frecuencia,dBReferencia,dBObtenido) " +
				   "VALUES ("+codVersionCalibracion+",0,0,8000,86.8,-12.8)");
		db.execSQL("INSERT INTO CALIBRACION_FABRICA (codCalibracion,codComponente,codCanal,frecuencia,dBReferencia,dBObtenido) " +
				   "VALUES ("+codVersionCalibracion+",0,0,9000,77.9,-21.2)");
		db.execSQL("INSERT INTO CALIBRACION_FABRICA (codCalibracion,codComponente,codCanal,frecuencia,dBReferencia,dBObtenido) " +
				   "VALUES ("+codVersionCalibracion+",0,0,10000,75.5,-30)");
		db.execSQL("INSERT INTO CALIBRACION_FABRICA (codCalibracion,codComponente,codCanal,frecuencia,dBReferencia,dBObtenido) " +
				   "VALUES ("+codVersionCalibracion+",0,0,11000,74.3,-25.3)");
		db.execSQL("INSERT INTO CALIBRACION_FABRICA (codCalibracion,codComponente,codCanal,frecuencia,dBReferencia,dBObtenido) " +
				   "VALUES ("+codVersionCalibracion+",0,0,12500,62.6,-41.1)");
		db.execSQL("INSERT INTO CALIBRACION_FABRICA (codCalibracion,codComponente,codCanal,frecuencia,dBReferencia,dBObtenido) " +
				   "VALUES ("+codVersionCalibracion+",0,0,16000,58.6,-51.2)");
		db.execSQL("INSERT INTO CALIBRACION_FABRICA (codCalibracion,codComponente,codCanal,frecuencia,dBReferencia,dBObtenido) " +
				   "VALUES ("+codVersionCalibracion+",0,0,20000,56.1,-67)");

		// Moves to code 3 for the third model.
		codVersionCalibracion++;
		// The third model uses the same sixteen frequencies and the same dBReferencia values as
		// model 1, but different dBObtenido values. At 1000, for example, model 1 has -25.4 and
		// model 3 has -17.4.
		db.execSQL("INSERT INTO EQUIPOS_CALIBRADOS (codCalibracion,modelo,fabricante,version) " +
				"VALUES (" + codVersionCalibracion + "," +
						"'GT-I8190'," +
						"'samsung'," +
						"16)");
		db.execSQL("INSERT INTO CALIBRACION_FABRICA (codCalibracion,codComponente,codCanal,frecuencia,dBReferencia,dBObtenido) " +
				   "VALUES ("+codVersionCalibracion+",0,0,200,84.7,-20.7)");
		db.execSQL("INSERT INTO CALIBRACION_FABRICA (codCalibracion,codComponente,codCanal,frecuencia,dBReferencia,dBObtenido) " +
				   "VALUES ("+codVersionCalibracion+",0,0,250,88.4,-16.3)");
		db.execSQL("INSERT INTO CALIBRACION_FABRICA (codCalibracion,codComponente,codCanal,frecuencia,dBReferencia,dBObtenido) " +
				   "VALUES ("+codVersionCalibracion+",0,0,315,98.7,-6.1)");
		db.execSQL("INSERT INTO CALIBRACION_FABRICA (codCalibracion,codComponente,codCanal,frecuencia,dBReferencia,dBObtenido) " +
				   "VALUES ("+codVersionCalibracion+",0,0,400,98.3,-6.6)");
		db.execSQL("INSERT INTO CALIBRACION_FABRICA (codCalibracion,codComponente,codCanal,frecuencia,dBReferencia,dBObtenido) " +
				   "VALUES ("+codVersionCalibracion+",0,0,500,91,-24.4)");
		db.execSQL("INSERT INTO CALIBRACION_FABRICA (codCalibracion,codComponente,codCanal,frecuencia,dBReferencia,dBObtenido) " +
				   "VALUES ("+codVersionCalibracion+",0,0,630,103.6,-1.6)");
		db.execSQL("INSERT INTO CALIBRACION_FABRICA (codCalibracion,codComponente,codCanal,frecuencia,dBReferencia,dBObtenido) " +
				   "VALUES ("+codVersionCalibracion+",0,0,800,93.3,-8.5)");
		db.execSQL("INSERT INTO CALIBRACION_FABRICA (codCalibracion,codComponente,codCanal,frecuencia,dBReferencia,dBObtenido) " +
				   "VALUES ("+codVersionCalibracion+",0,0,1000,88.2,-17.4)");
		db.execSQL("INSERT INTO CALIBRACION_FABRICA (codCalibracion,codComponente,codCanal,frecuencia,dBReferencia,dBObtenido) " +
				   "VALUES ("+codVersionCalibracion+",0,0,1250,91.7,-12.8)");
		db.execSQL("INSERT INTO CALIBRACION_FABRICA (codCalibracion,codComponente,codCanal,frecuencia,dBReferencia,dBObtenido) " +
				   "VALUES ("+codVersionCalibracion+",0,0,1600,92.7,-10.3)");
		db.execSQL("INSERT INTO CALIBRACION_FABRICA (codCalibracion,codComponente,codCanal,frecuencia,dBReferencia,dBObtenido) " +
				   "VALUES ("+codVersionCalibracion+",0,0,2000,89.3,-10)");
		db.execSQL("INSERT INTO CALIBRACION_FABRICA (codCalibracion,codComponente,codCanal,frecuencia,dBReferencia,dBObtenido) " +
				   "VALUES ("+codVersionCalibracion+",0,0,2500,93.8,-7.3)");
		db.execSQL("INSERT INTO CALIBRACION_FABRICA (codCalibracion,codComponente,codCanal,frecuencia,dBReferencia,dBObtenido) " +
				   "VALUES ("+codVersionCalibracion+",0,0,3150,78.9,-23.2)");
		db.execSQL("INSERT INTO CALIBRACION_FABRICA (codCalibracion,codComponente,codCanal,frecuencia,dBReferencia,dBObtenido) " +
				   "VALUES ("+codVersionCalibracion+",0,0,4000,91.5,-11.6)");
		db.execSQL("INSERT INTO CALIBRACION_FABRICA (codCalibracion,codComponente,codCanal,frecuencia,dBReferencia,dBObtenido) " +
				   "VALUES ("+codVersionCalibracion+",0,0,5000,74.9,-25.7)");
		db.execSQL("INSERT INTO CALIBRACION_FABRICA (codCalibracion,codComponente,codCanal,frecuencia,dBReferencia,dBObtenido) " +
				   "VALUES ("+codVersionCalibracion+",0,0,6300,74.4,-24.3)");

		
		
		//INICIALIZAMOS LA TABLA CON LA CALIBRACIÓN que localice para el móvil actual que se ejecuta la aplicación
		try {
			// Runs last because it reads the factory rows inserted above. Sql wraps this same db
			// handle, so its work joins onCreate's transaction.
			Sql sql = new Sql(db);
			// Returns the codCalibracion that Calibracion picks for the running phone from the
			// EQUIPOS_CALIBRADOS rows just written.
			int codVCalibracionFabrica = Calibracion.localizaCalibracionFabrica(sql);
			// Copies that model's factory curve into the working calibration for the MIC component
			// on the MONO channel.
			Calibracion.copiaCalibracionBD(sql, codVCalibracionFabrica, new Dispositivo(Dispositivo.Componente.MIC, Dispositivo.Canal.MONO));
			
		} catch (Exception exception) {
			// Any exception from the lookup or the copy is caught, printed and swallowed. Database
			// creation still commits with all tables and seeds, and onCreate inserts no other
			// CALIBRACION rows.
			System.err.println("No existe ninguna calibración de fabrica para el movil");
		}
	}
	
	/**
	 * Se llama cuando hay un cambio de versión. Equivalente a una actualización de la BD
	 * @param db
	 * @param versionAnterior
	 * @param versionNueva
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int versionAnterior, int versionNueva) {
		//Todavía no hacemos actualización
	}
}
