/*
 * Abstract base for tone generators: subclasses do the playing, saving and stopping and report
 * live amplitude, frequency and dBFS, while the base turns those readings into dB SPL, dBA and dBC
 * by adding a frequency weighting and a per-speaker calibration offset. It keeps a two-step state
 * record (current and previous) that every change goes through, and it forwards start, end and
 * periodic events to one optional listener. Static helpers build the default output directory and
 * a descriptive default file name from the wave settings.
 */
package es.ixdevan.audia.generadorOndas;

import android.os.Environment;

import es.ixdevan.audia.calibracion.Calibracion;
import es.ixdevan.audia.calibracion.Dispositivo;
import es.ixdevan.audia.comun.Altavoz;
import es.ixdevan.audia.comun.Configuracion;
import es.ixdevan.audia.comun.Decibelios;
import es.ixdevan.audia.generadorOndas.listener.OnGeneradorOndaSonoraCambioEstadoListener;
import es.ixdevan.audia.util.FicheroAudio;

import java.io.Serializable;

/**
 * Clase base para generar una onda sonora. 
 * Para generar una onda sonora basta con seleccionar el tipo de onda deseada 
 * y pasarle el objeto correspondiente derivado de GeneradorOndaSonora
 * 
 */


public abstract class GeneradorOndaSonora implements Serializable {

	public abstract void reproduce();
	public abstract void guarda(FicheroAudio ficheroSalida);
	public abstract void parar();

	
	public static enum EstadoOndaSonora {NOPREPARADO, PREPARADO, EJECUTANDO, TIMEOUT, ABORTADO};
	public static enum Codificacion { 
		SIGNED_16BITS_PCM{ public int getBitsPorSample() {return 16;}}, 
		UNSIGNED_8BITS_PCM {public int getBitsPorSample() {return 8;}};
		
		public abstract int getBitsPorSample();
	};	
	public static enum Canales  {
		MONO{ public int getNumCanales() {return 1; } },
		STEREO{ public int getNumCanales() {return 2; } };
		
		public abstract int getNumCanales();
	};


	
	
	/**
	 * Obtiene el volumen actual (p.e. de 0 a 100). Si esta en ejecucion reproduciendo se pedira directamente al AudioTrack, si esta finalizado
	 * se devolvera el resultado obtenido al finalizar la reproduccion
	 */
	public abstract int getVolumenActual();
	
	/**
	 * idem getVolumenActual pero para la amplitud (valor absoluto de un sample)
	 */
	public abstract float getAmplitudActual();
	
	/**
	 * idem getVolumenActual pero para la frecuencia
	 */
	public abstract float getFrecuenciaActual();	
	
	/**
	 * Obtiene el nivel de pico actual expresado en dBFS
	 */
	public abstract float getDBFS();
	
	/***
	 * Obtiene el nivel de pico actual expresado en dBSPL
	 */
	public float getDBSPL() {
		// The frequency is cut to an int before the calibration lookup, so 1000.7 Hz is looked up
		// as 1000.
		int frec = (int) getFrecuenciaActual();
		float dbSPL = getDBFS();		
		// The calibration is looked up per device built from this generator's speaker. When none
		// is stored, the configured default offset is added instead, so the result is always
		// shifted by some offset.
		Calibracion calibracion= Configuracion.getCalibracion(new Dispositivo(altavoz));
		if (calibracion != null) {
			dbSPL = dbSPL + calibracion.getdB(frec);					
		}
		else {
			dbSPL = dbSPL + Configuracion.getFloat("calibracionAltavozDefecto");

		}
		return dbSPL;
	}
	
	/**
	 * Obtiene el nivel pico en escala A
	 */
	public float getdBA() {
		int frec = (int) getFrecuenciaActual();
		float dbFS = getDBFS();		
		// The A-weighting and the calibration offset add to the dBFS reading. For example, -20
		// dBFS with a weighting of -3 and an offset of 90 gives 67 dBA.
		float dbA = dbFS + Decibelios.ponderacionA(frec);
		Calibracion calibracion= Configuracion.getCalibracion(new Dispositivo(altavoz));
		if (calibracion != null) {
			dbA = dbA + calibracion.getdB(frec);					
		}
		else {
			dbA = dbA + Configuracion.getFloat("calibracionAltavozDefecto");
		}
		return dbA;
	}

	
	/**
	 * Obtiene el nivel pico en escala C
	 */
	public float getdBC() {
		int frec = (int) getFrecuenciaActual();
		float dbFS = getDBFS();		
		// This is the same sum as getdBA, with the C-weighting in place of the A-weighting.
		float dbC = dbFS + Decibelios.ponderacionC(frec);
		Calibracion calibracion= Configuracion.getCalibracion(new Dispositivo(altavoz));
		if (calibracion != null) {
			dbC = dbC + calibracion.getdB(frec);					
		}
		else {
			dbC = dbC + Configuracion.getFloat("calibracionAltavozDefecto");
		}
		return dbC;
	}
	
	
	public EstadoOndaSonora getEstadoActual() {
		return estadoActual;
	}	
	
	public EstadoOndaSonora getEstadoAnterior() {
		return estadoAnterior;
	}	

	public int getFrecuenciaInicial() {
		return frecuenciaInicial;
	}
	
	public int getFrecuenciaFinal() {
		return frecuenciaFinal;
	}
	
	public int getDuracion() {
		return duracion;
	}
	
	public Canales getCanales() {
		return canales;
	}
	
	public Codificacion getCodificacion() {
		return codificacion;
	}
	
	public int getFrecuenciaMuestreo() {
		return frecuenciaMuestreo;
	}

	public FicheroAudio getFicheroSalida() {
		return ficheroSalida;
	}
	
	/**
	 * Only one earlier state is kept. Each call overwrites estadoAnterior, so after PREPARADO then
	 * EJECUTANDO the previous state is PREPARADO.
	 */
	protected void cambiaEstado(EstadoOndaSonora estadoNuevo) {
		estadoAnterior = estadoActual;
		estadoActual = estadoNuevo;
	}
	
	
	
	/* listener de eventos para el listener de cambio de estado */
	protected OnGeneradorOndaSonoraCambioEstadoListener listenerOndaSonoraCambioEstado = null;
	
	/**
	 * Only one listener is held, and a new one replaces the old. Passing null silences every
	 * dispara method, since each one checks for null first.
	 */
	public void setOnGeneradorOndaSonoraCambioEstadoListener(OnGeneradorOndaSonoraCambioEstadoListener listener) {
		listenerOndaSonoraCambioEstado = listener;
	}
	
	protected void disparaOnGeneradorOndaSonoraInicioReproduccion() {
		if (listenerOndaSonoraCambioEstado != null)
			listenerOndaSonoraCambioEstado.onGeneradorOndaSonoraInicioReproduccion();
	}
	
	protected void disparaOnGeneradorOndaSonoraFinalizado() {
		if (listenerOndaSonoraCambioEstado != null)
			listenerOndaSonoraCambioEstado.onGeneradorOndaSonoraFinalizado();		
	}
	
	protected void disparaOnGeneradorOndaSonoraNotificacionPeriodica() {
		if (listenerOndaSonoraCambioEstado != null)
			listenerOndaSonoraCambioEstado.onGeneradorOndaSonoraNotificacionPeriodica();
	}		

	/****************************************************************************************************************************************/
	
	
	protected OndaSonora ondaSonora;
	/**
	 * These are the start and end of the sweep in Hz. Equal values mean a fixed tone.
	 */
	protected int frecuenciaInicial, frecuenciaFinal;
	protected int duracion; // segundos
	/**
	 * Volumes run from 0 to 100 percent of full scale.
	 */
	protected int volumenInicial, volumenFinal; // en %
	protected Canales canales;
	protected Codificacion codificacion;
	protected FicheroAudio ficheroSalida;
	protected EstadoOndaSonora estadoActual = EstadoOndaSonora.NOPREPARADO;
	protected EstadoOndaSonora estadoAnterior;
	protected Altavoz altavoz;
	/**
	 * The sample rate is read once, at class load, from the configuration, and it is shared by
	 * every generator.
	 */
	protected static final int frecuenciaMuestreo = Configuracion.getInt("frecuenciaMuestreo");
		
	
	
	/**
	 * The state was NOPREPARADO from the field initialiser, so after this call the previous state
	 * is NOPREPARADO and the current one is PREPARADO. Encoding and channels stay null here, so a
	 * subclass must set them.
	 */
	GeneradorOndaSonora(OndaSonora ondaSonora, Altavoz altavoz, int frecuenciaInicial, int frecuenciaFinal, 
							int duracion, int volumenInicial, int volumenFinal) { 
		this.ficheroSalida = null;
		cambiaEstado(EstadoOndaSonora.PREPARADO);
		this.ondaSonora = ondaSonora;		
		this.altavoz = altavoz;
		this.frecuenciaInicial = frecuenciaInicial;
		this.frecuenciaFinal = frecuenciaFinal;
		this.duracion = duracion;
		this.volumenInicial = volumenInicial;
		this.volumenFinal = volumenFinal;		
	}
	
	/**
	 * A fixed-frequency tone is built as a sweep whose start and end frequencies are equal.
	 */
	GeneradorOndaSonora(OndaSonora ondaSonora, Altavoz altavoz, int frecuencia, 
			int duracion, int volumenInicial, int volumenFinal) {
		this(ondaSonora, altavoz, frecuencia, frecuencia, duracion, volumenInicial, volumenFinal);
	}
	
	
	
	/**
	 * The path is the external storage root, then a slash, then the relative folder set in the
	 * configuration.
	 */
	public static String calculaDirectorioSalidaDefecto() {
		return new String(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Configuracion.get("pathficheros"));
	}
	
	
	/**
	 * The name is built by adding dot-separated tokens in a fixed order. For example, "senoidal"
	 * at 1000 Hz, volume 50, 16-bit, mono, speaker IZQ and 5 s gives
	 * "audia.senoidal.f1000.v50.16signed.", then the configured rate, then ".mono.aizq.t5". The
	 * PCM format also adds ".bigendian" before the extension.
	 */
	public static String calculaNombreFicheroSalidaDefecto(String nombreOnda, FicheroAudio.FormatoFichero formatoFicheroSalida, int frecuenciaInicial, int frecuenciaFinal, int volumenInicial, int volumenFinal, 
			Codificacion codificacion, Canales canales, int duracion, Altavoz altavozSeleccionado) {
		
		// establecer un nombre automatico por defecto
		String nomFichero = new String("audia."); 		
		
		nomFichero += nombreOnda; // senoidal, ruido, etc.		

		// frecuencia incial
		if (frecuenciaInicial == frecuenciaFinal)
			nomFichero += ".f" + frecuenciaInicial;
		else {
			// When the start and end differ, both are written with ini/fin prefixes so the two
			// cases stay apart.
			nomFichero += ".fini" + frecuenciaInicial;
			nomFichero += ".ffin" + frecuenciaFinal;
		}
		
		// volumen inicial
		if (volumenInicial == volumenFinal) 
			nomFichero += ".v" + volumenInicial;
		else {
			nomFichero += ".vini" + volumenInicial;
			nomFichero += ".vfin" + volumenFinal;
		}
		
		// Switching on a null encoding throws a NullPointerException, so the encoding must be set
		// first.
		switch(codificacion) {
			case SIGNED_16BITS_PCM: nomFichero += ".16signed"; break;
			case UNSIGNED_8BITS_PCM: nomFichero += ".8unsigned"; break;
		}
		
		// tasa de muestreo
		nomFichero += "." + Configuracion.get("frecuenciaMuestreo");		
		
		// mono/stereo
		if (canales == Canales.MONO)
			nomFichero += ".mono";
		else
			nomFichero += ".stereo";
		
		// el altavoz
		nomFichero += ".a" + altavozSeleccionado.name().trim().toLowerCase();
		
		// duracion
		nomFichero += ".t" + duracion;
		
		
		// bigendian
		if (formatoFicheroSalida == FicheroAudio.FormatoFichero.PCM)
			nomFichero += ".bigendian";						

		// extension
		nomFichero += formatoFicheroSalida.getExtension();				
		
		// The extension is supplied by the file format itself, so it is not checked here.
		return nomFichero;
	}


}
// Fin clase abstracta GeneradorOndaSonora
