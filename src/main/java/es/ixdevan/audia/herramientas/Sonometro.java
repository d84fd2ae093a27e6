package es.ixdevan.audia.herramientas;

import android.os.Environment;

import es.ixdevan.audia.calibracion.Calibracion;
import es.ixdevan.audia.calibracion.Dispositivo;
import es.ixdevan.audia.comun.Configuracion;
import es.ixdevan.audia.comun.Decibelios;
import es.ixdevan.audia.comun.TipoIntensidad;
import es.ixdevan.audia.fft.Complex;
import es.ixdevan.audia.fft.FFTWindowing;
import es.ixdevan.audia.herramientas.listener.OnEspectrometroCambioEstadoListener;
import es.ixdevan.audia.herramientas.listener.OnSonometroCambioEstadoListener;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Sonómetro. Muestra en dbA los decibelios máximos recibidos.
 * 
 *
 */
public class Sonometro {
	//Tamaño de ventana de la FFT
	public static final int N = 1024;
	//Tipo de ventana
	static final FFTWindowing.TipoVentana tipoVentana = FFTWindowing.TipoVentana.HANNING_WINDOW;
	
	//Prueba (utilizamos el valor RMS de las muestras)
	private boolean pruebaRMS = false;

	private boolean muestraLog = false;
	
	private boolean registroActivo = false;
	private String directorioRegistro;
	private String nombreFicheroRegistro;
	BufferedWriter fileWriterRegistro = null;
	Espectrometro espectrometro;
	
	//Intervalo de muestreo (milisegundos)
	int intervaloMuestreo;
	
	//duracion maxima (0 para muestreo infinito)
	int duracion;
	
	/**
	 * The -999 values are the low starting point for the peak, before any FFT frame is folded in.
	 * The same values are restored when measuring starts and after each reported value.
	 */
	Decibelios peakdB = new Decibelios(-999,-999,-999,0,0,0);
	
	/**
	 * Zero means "not started yet". The first row written to the log sets it, so logged times
	 * start at 0.000.
	 */
	long tiempoInicial;
	
	OnSonometroCambioEstadoListener listenerSonometroCambioEstado = null;
	
	Calibracion calibracion = null;
	
	//EscalaFFT = 1/(maxEnergy^2), donde maxEnergy es la energia maxima de la ventana usada
	private float escalaFFT;
	
	//Constructor con intervalo configurable
	public Sonometro(int duracion, int intervaloMuestreo) {
		this.duracion = duracion;
		this.intervaloMuestreo = intervaloMuestreo;
		float maxEnergia = Espectrometro.calculaMaxEnergia(N, tipoVentana);
		// The squared window energy normalises the FFT. For example, a maxEnergia of 512 gives
		// escalaFFT = 1/262144.
		escalaFFT = 1/(maxEnergia*maxEnergia); 
		//Cargamos el fichero de calibración
		Dispositivo dispositivo = new Dispositivo(Dispositivo.Componente.MIC, Dispositivo.Canal.MONO);
		// Without calibration data, calibracion stays null and null is what the dB sums receive.
		boolean calibrado = Configuracion.getCalibrado(dispositivo);
		if (calibrado) {
			calibracion = Configuracion.getCalibracion(dispositivo);
		}
		else {
			calibracion = null;
		}
	}
	
	//Constructor con intervalo fijado por defecto a 125 milisegundos
	public Sonometro() {
		// A duracion of 0 means sampling with no time limit, one value every 125 ms.
		this(0,125);
	}
	
	public void activaLog() {
		muestraLog = true;
	}
	
	/**
	 * Opens the log file and writes the header. The column order must match the rows written in
	 * the value callback: time, then RMS values, then peak values. The dBFS columns appear only
	 * when mostrarDBFS is set.
	 */
	public void activaRegistro(String directorioRegistro, String nombreFicheroRegistro) {
		this.directorioRegistro = directorioRegistro;
		this.nombreFicheroRegistro = nombreFicheroRegistro;
		preparaDirectorioRegistro();
		// Creamos el fichero de registro
		fileWriterRegistro = null;
		try {
			File fOut = new File(this.directorioRegistro + "/" + this.nombreFicheroRegistro);
			fileWriterRegistro = new BufferedWriter(new FileWriter(fOut));

			fileWriterRegistro.write("#Sonometro\n");
			fileWriterRegistro.write("Tiempo (seg);");
			fileWriterRegistro.write("dBA RMS;dBSPL RMS;dBC RMS;");
			if ( Configuracion.getBoolean("mostrarDBFS")) {
				fileWriterRegistro.write("dBFSA RMS;dBFS RMS;dBFSC RMS;");
			}
			fileWriterRegistro.write("dBA Pico;dBSPL Pico;dBC Pico");
			if ( Configuracion.getBoolean("mostrarDBFS")) {
				fileWriterRegistro.write(";dBFSA Pico;dBFS Pico;dBFSC Pico");
			}
			fileWriterRegistro.write("\n");

		} catch (IOException e) {
			e.printStackTrace();
		}
		// Sin fichero (no se pudo crear) no hay registro
		registroActivo = (fileWriterRegistro != null);
		// Reset so the first row after this activation becomes time zero.
		tiempoInicial = 0;                                
	}
	
	/**
	 * Closes the writer opened by activaRegistro; if that file could not be created there is
	 * nothing to close. The flag is cleared first so the value callback stops writing before the
	 * file is closed.
	 */
	public void desactivaRegistro() {
		registroActivo = false;
		// Si el fichero no se pudo crear no hay nada que cerrar
		if (fileWriterRegistro == null) {
			return;
		}
		//Cerramos el fichero de registro
		try {
			fileWriterRegistro.flush();
			fileWriterRegistro.close();
            Runtime.getRuntime().exec(new String[]{"chmod","777",this.directorioRegistro + "/" + this.nombreFicheroRegistro});
		} catch (IOException e) {
			e.printStackTrace();
		}
	}	
	
	private void preparaDirectorioRegistro() {
		//Si no existe el path lo creamos y le cambiamos los permisos
        File folder = new File(this.directorioRegistro);
        if ( !folder.exists() ) {
        	folder.mkdirs();
            try {
				Runtime.getRuntime().exec(new String[]{"chmod","777",this.directorioRegistro});
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
	}

	public void setIntervaloMuestreo(int intervaloMuestreo) {
		this.intervaloMuestreo = intervaloMuestreo;
		// A running measurement picks up the new interval immediately. Otherwise it applies at the
		// next mide.
		if ( espectrometro != null ) {
			espectrometro.setNuevoIntervaloMuestreo(intervaloMuestreo);
		}
	}

	/**
	 * If mide never ran, the listener is told the measurement finished directly.
	 */
	public void desactivar() {
		if ( espectrometro != null ) {
			espectrometro.liberaRecursos();			
		}
		else {
			//No hay espectrometro, luego hay que disparar manualmente
			disparaOnSonometroFinalizado();
		}
	}

	//Prueba (utilizamos el valor RMS de las muestras)
	public void setPruebaRMS(boolean pruebaRMS) {
		this.pruebaRMS = pruebaRMS;
	}
	

	/**
	 * Each call creates a new Espectrometro. FFT frames raise peakdB, and each value callback
	 * reports it and then resets it.
	 */
	public void mide() throws Exception {
		peakdB.setDB(-999, -999,-999,0,0,0);
		espectrometro = new Espectrometro(duracion,intervaloMuestreo,N,tipoVentana);
		espectrometro.setOnEspectrometroCambioEstado(new OnEspectrometroCambioEstadoListener() {
			
			@Override
			public void onEspectrometroValorDisponible(float minDBFS, ArrayList<FrecuenciaDBFS> aFrecuenciaDBFS) {
				//DEBUG
				if ( muestraLog ) {		
					for ( int i = 0; i < aFrecuenciaDBFS.size(); i++ ) {
						System.err.println("Frecuencia/dBFS: " + aFrecuenciaDBFS.get(i).getFrecuencia() + ":" + aFrecuenciaDBFS.get(i).getDBFS() );
					}
				}
				Decibelios dBrms;
				if ( pruebaRMS ) {
					dBrms = Decibelios.sumaDBRMS(aFrecuenciaDBFS,calibracion,muestraLog);
					if ( muestraLog ) {
						System.err.println("RMS Calculado: " + dBrms.getDBFS() + " dBFS " +  dBrms.getDBSPL() + " dBSPL " + dBrms.getDBA() + " dBA");
					}
				}
				else {
					dBrms = Decibelios.sumaDB(aFrecuenciaDBFS,calibracion,muestraLog);					
				}
				//Escribimos resultado en log
				if  ( muestraLog ) {
		          	SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
		        	//Si no existe el path lo creamos y le cambiamos los permisos
		        	String directorioFichero = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Configuracion.get("pathficheros");
		            File folder = new File(directorioFichero);
		            if ( !folder.exists() ) {
		            	folder.mkdirs();
		                try {
							Runtime.getRuntime().exec(new String[]{"chmod","777",directorioFichero});
						} catch (IOException e) {
							e.printStackTrace();
						}
		            }	            

		        	// The name has one-second resolution, and FileWriter overwrites an existing
		        	// file with the same name.
		        	String pathFichero = directorioFichero + "/sonometro." + formatter.format(new Date().getTime()) + ".csv";
		        	File file = new File(pathFichero);
		        	try {
						BufferedWriter fileWriter = new BufferedWriter(new FileWriter(file));
						fileWriter.write("Power Spectral Density\n");
						fileWriter.write("Frecuencia;dBFS\n");
						for ( int i = 0; i < aFrecuenciaDBFS.size(); i++ ) {
							fileWriter.write(aFrecuenciaDBFS.get(i).getFrecuencia() + ";" + aFrecuenciaDBFS.get(i).getDB(TipoIntensidad.DBFS,null,0) + "\n");
						}
						fileWriter.write("\n");
						fileWriter.write("dB Calculados\n");
						fileWriter.write("dBFSA;dBFS;dBA;dBSPL\n");
						fileWriter.write(dBrms.getDBFSA() + ";" + dBrms.getDBFS() + ";" + dBrms.getDBA() + ";" + dBrms.getDBSPL());
						fileWriter.write("\n");
						fileWriter.flush();
	        			fileWriter.close();
	        			// Cambiamos permisos sobre el fichero para poder borrarlo
	                    Runtime.getRuntime().exec(new String[]{"chmod","777",pathFichero});
	                    // FIN: Escribimos fichero
		        	} catch (IOException e) {
		        		e.printStackTrace();
		        	}
				}
				//FIN Log 							
				
				disparaOnSonometroValorDisponible(peakdB, dBrms);
				
				//Escribimos el valor en el fichero
				if ( registroActivo ) {
					try {
						long tiempo = new Date().getTime();
						if ( tiempoInicial == 0 ) {
							tiempoInicial = tiempo;
						}
						// Seconds with three decimals: 1250 ms becomes 1.250. The default locale
						// may use a comma as decimal separator, and the semicolons still keep the
						// columns apart.
						fileWriterRegistro.write(String.format("%.3f", (tiempo-tiempoInicial) / 1000.0 ));
						fileWriterRegistro.write(";");
						fileWriterRegistro.write(dBrms.getCSV());	
						fileWriterRegistro.write(";");
						fileWriterRegistro.write(peakdB.getCSV());	
						fileWriterRegistro.write("\n");
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// Reset after reporting and logging, so each value's peak covers only the frames
				// since the previous value.
				peakdB.setDB(-999, -999,-999,0,0,0);
				// The spectrum dump is therefore written for a single value only.
				muestraLog = false;
			}
			
			@Override
			public void onEspectrometroFinalizado() {
				disparaOnSonometroFinalizado();
			}

			@Override
			public void onEspectrometroFFTCalculada(int N, Complex[] x) {
				// Every FFT frame is scaled by escalaFFT and merged into the running peak.
				Decibelios dB = Espectrometro.calculaDB_FFT(N, x, escalaFFT);
				peakdB.actualizaMax(dB);
			}
		});
		espectrometro.mide();
	}
	
	public void setOnSonometroCambioEstado(OnSonometroCambioEstadoListener onSonometroCambioEstado) {
		this.listenerSonometroCambioEstado = onSonometroCambioEstado;
	}
	
	private void disparaOnSonometroValorDisponible(Decibelios peakdB, Decibelios rmsdB) {
		if ( listenerSonometroCambioEstado != null ) {
			// Copies are passed, so the listener keeps its values after peakdB is reset.
			listenerSonometroCambioEstado.onSonometroValorDisponible(new Decibelios(peakdB),new Decibelios(rmsdB));
		}
	}
	
	private void disparaOnSonometroFinalizado() {
		if ( listenerSonometroCambioEstado != null ) {
			listenerSonometroCambioEstado.onSonometroFinalizado();
		}
	}
	
}
