package es.ixdevan.audia.comun;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.media.MediaRecorder;
import android.os.Build;

import es.ixdevan.audia.calibracion.Calibracion;
import es.ixdevan.audia.calibracion.Dispositivo;
import es.ixdevan.audia.util.Sql;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

/** Atributos globales de la aplicación */
public class Configuracion {
	// Constantes para el acceso a las configuraciones con "get"
	

	/** Frecuencia de muestreo (samples por segundo) */
	public static final String PARAM_FREC_MUESTREO = "frecuenciaMuestreo";
	/** Configuración de la fuente de audio ("Voice_recognition" o "Mic") */
	public static final String PARAM_FUENTE_AUDIO = "fuenteaudio";
	/** Nivel mínimo en decibelios con el que comenzará la audiometría */
	public static final String PARAM_DB_MINIMO = "dBMinimo";
	/** Decibelios a los que se ajustará el volumen Log de la calibraciones del altavoz */
	public static final String PARAM_CALIBRACION_ALTAVOZ_DEF = "calibracionAltavozDefecto";
	/** Decibelios a los que se ajustará el volumen Log de la calibraciones del micro */
	public static final String PARAM_CALIBRACION_MIC_DEF = "calibracionMICDefecto";
	/** Incremento lineal en dB asociado a los incrementos/decrementos logaritmicos del volumen (para ajustes finos) */
	public static final String PARAM_INCR_LOG_VOLUMEN = "incrementoLogaritmicoVolumen";
	/** Dirección de correo electrónico a la que se enviarán los resultados obtenidos por la app */
	public static final String PARAM_CORREO_ELEC = "correoelectronico";
	/** Path (no absoluto) en el que almacenar los ficheros de la app (calibraciones, audiometrias, etc) */
	public static final String PARAM_PATH_FICHEROS = "pathficheros";
	/** Intervalo entre dos muestreos */
	public static final String PARAM_INTERVALO_MUESTREO = "intervaloMuestreo";
	/** Tipo de generacion de sonido */
	public static final String PARAM_TIPO_GEN_SONIDO = "tipoGeneracionSonido";
	/** Tamano de la ventana para aplicar la transformada de Fourier */
	public static final String PARAM_TAMANO_VENTANA = "tamanoVentana";
	/** Tipo de ventana */
	public static final String PARAM_TIPO_VENTANA = "tipoVentana";
	/** Parametro opcional para elegir entre mostrar los dBs o dBFs */
	public static final String PARAM_MOSTRAR_DBFS = "mostrarDBFS";
	

	/**
	 * Null until cargaConfiguracion runs. Every accessor checks it and loads on first use.
	 */
	private static HashMap<String,String> aConfiguracion=null;

	/**
	 * Built by cargaCalibracion, which cargaConfiguracion calls, so it is ready whenever
	 * aConfiguracion is non-null.
	 */
	private static HashMap<Dispositivo,Calibracion> aCalibracion=null;

	/** Obtiene el valor de un atributo de la aplicación (devuelve null si no está definido) */
	public static String get(String atributo) {
		if(aConfiguracion==null)
			cargaConfiguracion();

		return aConfiguracion.get(atributo);
	}

	/** Obtiene el valor de un atributo de la aplicación (lanza excepción si no está definido ó no es numérico) */
	public static int getInt(String atributo) {
		if(aConfiguracion==null)
			cargaConfiguracion();

		return Integer.parseInt(aConfiguracion.get(atributo));
	}
	
	/** Obtiene el valor de un atributo de la aplicación (lanza excepción si no está definido ó no es numérico) */
	public static float getFloat(String atributo) {
		if(aConfiguracion==null)
			cargaConfiguracion();

		return Float.parseFloat(aConfiguracion.get(atributo));
	}

	/** Obtiene el valor booleano de un atributo de la aplicación (false si no está definido) */
	public static boolean getBoolean(String atributo) {
		if(aConfiguracion==null)
			cargaConfiguracion();

		return Boolean.parseBoolean(aConfiguracion.get(atributo));
	}

	/** Establece el valor de un atributo de la aplicación */
	public static void set(String atributo,String valor) {
		if(aConfiguracion==null)
			cargaConfiguracion();

		// The change stays in memory only until grabarConfiguracionBD writes it.
		aConfiguracion.put(atributo,valor);
	}

	/** Devuelve true si existen datos de calibración para un cierto dispositivo */
	public static boolean getCalibrado(Dispositivo dispositivo) {
		if(aConfiguracion==null)
			cargaConfiguracion();

		// Checks aConfiguracion, yet reads aCalibracion. This works because both maps are loaded
		// together.
		return aCalibracion.containsKey(dispositivo);
	}

	/** Devuelve los datos de calibración para un cierto dispositivo */
	public static Calibracion getCalibracion(Dispositivo dispositivo) {
		if(aConfiguracion==null)
			cargaConfiguracion();

		return aCalibracion.get(dispositivo);
	}
	
	/** Obtiene el código de audiosource correspondiente al parámetro fuenteaudio */
	@SuppressLint("NewApi")
	public static int getAudioSource() {
		
		// Used when the parameter is neither "Voice_recognition" nor "Mic". The parameter must be
		// defined, since equals is called on its value.
		int audioSourceSeleccionado=MediaRecorder.AudioSource.VOICE_RECOGNITION;

		if(Configuracion.get(Configuracion.PARAM_FUENTE_AUDIO).equals("Voice_recognition"))
			audioSourceSeleccionado=MediaRecorder.AudioSource.VOICE_RECOGNITION;
		else
			if(Configuracion.get(Configuracion.PARAM_FUENTE_AUDIO).equals("Mic"))
				audioSourceSeleccionado=MediaRecorder.AudioSource.MIC;

		// Compatibilidad con versiones antiguas del SDK
		int audioSource;		
		// Below SDK 7 the result is always MIC. From 7 on, the configured source is returned.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ECLAIR_MR1) {
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN)
				audioSource=audioSourceSeleccionado;
			else
				audioSource=audioSourceSeleccionado;
		}
		else 
			audioSource=MediaRecorder.AudioSource.MIC;  
		
		return audioSource;
	}


	/** Carga todos los atributos de la aplicación leyéndolos de la BD (si no se han cargado ya) */
	synchronized public static void cargaConfiguracion() {		
		// The map is assigned before reading the DB, so that put works. It is non-null before
		// cargaCalibracion, so the getInt call there does not start a second load.
		if(aConfiguracion==null) {
			aConfiguracion= new HashMap<String,String>();
			leerConfiguracionBD();
			cargaCalibracion();
		}
	}

	/** Relee la totalidad de las calibraciones almacenadas en la BD */
	synchronized public static void cargaCalibracion() {
		// Inicializa y carga la tabla de calibracion
		aCalibracion = new HashMap<Dispositivo,Calibracion>();
		Calibracion.leerBD(aCalibracion);

		// Completa los extremos de las curvas de calibracion con el primer y el último valor
		for(Dispositivo dispositivo:aCalibracion.keySet()) {
			Calibracion calibracion = aCalibracion.get(dispositivo);
			TreeMap<Integer,Float[]> respuestaFrecuencia = calibracion.getRespuestaFrecuencia();
			Iterator<Entry<Integer, Float[]>> it = respuestaFrecuencia.entrySet().iterator();
			Float[] dB0 = null;
			Float[] dB=null;
			int cont=0;
			// The TreeMap iterates by ascending frequency. dB0 ends as the lowest entry and dB as
			// the highest.
			while(it.hasNext()) {
				Entry<Integer, Float[]> e = it.next();
				dB = e.getValue();
				if(cont==0)
					dB0=dB;
				cont++;
			}

			// Pads the curve so it spans from 0 Hz to half the sampling rate. For example, with
			// 44100 the ends are 0 and 22050, using the first and last measured values.
			if(respuestaFrecuencia.get(0)==null)
				respuestaFrecuencia.put(0,dB0);

			if(respuestaFrecuencia.get(Configuracion.getInt("frecuenciaMuestreo")/2)==null)
				respuestaFrecuencia.put(Configuracion.getInt("frecuenciaMuestreo")/2,dB);
		}
		
		// Carga las tablas de calibración
		Iterator<Entry<Dispositivo, Calibracion>> it = aCalibracion.entrySet().iterator();
		// Runs after padding, so each calibration table is built from the extended curve.
		while(it.hasNext()) {
			Entry<Dispositivo,Calibracion> entry = it.next();
			entry.getValue().cargaTablaCalibracion();
		}
	}

	/** Lee la configuración almacenada en la BD */
	private static void leerConfiguracionBD() {
		// Lee configuración de la BD (ajustes)
		Sql sql = new Sql();
		sql.conecta();
		Cursor c = sql.ejecutaCursorSelect("SELECT atributo, valor FROM CONFIGURACION");
		if (c.moveToFirst()) {
			// Bucle de registros
			do {				
				// Column 0 is the attribute name and column 1 is its value. A repeated name keeps
				// the last row read.
				aConfiguracion.put(c.getString(0), c.getString(1));
			} while(c.moveToNext());
		}

		sql.desconecta();
	}

	
	/** Actualiza en la BD los cambios de configuración */
	public static void grabarConfiguracionBD() {
		// Guarda configuración en la BD (ajustes)
		Sql sql = new Sql();
		sql.conecta();
		for(Map.Entry<String,String> e:Configuracion.aConfiguracion.entrySet()) {
			ContentValues valores = new ContentValues();
			valores.put("valor", e.getValue().toString());
			// Escapa las comillas simples del nombre del atributo
			String where="atributo='"+e.getKey().replace("'", "''")+"'";
			sql.ejecutaUpdate("CONFIGURACION",valores,where);
		}
		sql.desconecta();


	}



}
