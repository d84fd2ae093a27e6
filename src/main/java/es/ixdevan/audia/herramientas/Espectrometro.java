package es.ixdevan.audia.herramientas;

import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;

import es.ixdevan.audia.calibracion.Calibracion;
import es.ixdevan.audia.calibracion.Dispositivo;
import es.ixdevan.audia.comun.Configuracion;
import es.ixdevan.audia.comun.Decibelios;
import es.ixdevan.audia.comun.TipoIntensidad;
import es.ixdevan.audia.comun.activity.ActMainActivity;
import es.ixdevan.audia.fft.Complex;
import es.ixdevan.audia.fft.FFTWindowing;
import es.ixdevan.audia.fft.FFTWindowing.TipoVentana;
import es.ixdevan.audia.fft.InplaceFFT;
import es.ixdevan.audia.herramientas.listener.OnEspectrometroCambioEstadoListener;
import es.ixdevan.audia.util.FicheroAudio;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Computes averaged power spectra with overlapping FFT windows, either live from the microphone
 * (mide) or from a whole audio file (analizaFichero), and reports the results through the state
 * listener from a worker thread.
 */
public class Espectrometro {
	// Frecuencia de muestreo
	private static final int frecuenciaMuestreo = Configuracion.getInt("frecuenciaMuestreo");
	// Tamaño del buffer interno del AudioRecord
	final int tamBufferAudioRecord;
	// Duración en ms de la medición
	int duracion;
	/**
	 * Zero means no frame limit: mide then keeps measuring until a read fails.
	 */
	int numFramesTotales;
	// Tamaño de la ventana (en puntos)
	static int N;
	// Buffer temporal donde se almacena los resultados de la FFT
	Complex[] x;
	// Tiempo en ms. en el que se realiza una toma de datos
	int intervaloMuestreo;
	// Tipo de ventana utilizada en el análisis
	FFTWindowing.TipoVentana tipoVentana;
	
	// Para poder cambiar el tamaño de ventana, añadimos estas variables para poder cambiar
	// el valor de N en tiempo de ejecución
	// Indican si tiene que cambiar durante la ejecución el tamaño de ventana y su tipo
	boolean abortarAnalisisFichero = false;
	int nuevoN = 0;
	FFTWindowing.TipoVentana tipoVentanaNuevo;
	// El nuevo valor de intervalo de muestreo
	int intervaloMuestreoNuevo;
	// Variables empleadas para el calculo de normalización fft
	// Valor máximo restringido por la ventana en cada tramo de la fft 
	// y mínimo valor en dBFS representable
	float maxEnergia;
	float minDBFS;
	
	public enum DuracionIntervaloMuestreo {
		MS_35,
		MS_125,
		MS_1000,
		MS_5000;
		
		public String toString() {
			// Drops the "MS_" prefix: MS_125 prints as "125 ms" and getValor returns 125.
			return this.name().substring(3)+" ms";
		}
		public int getValor() {
			return Integer.parseInt(this.name().substring(3));
		}
	}
	OnEspectrometroCambioEstadoListener listenerEspectrometroCambioEstado=null;
	
	public Espectrometro(
			// Duración en ms de la medición
			// N -> tamVentana
			int duracion, int intervaloMuestreo, int N, TipoVentana tipoV){
		tamBufferAudioRecord = AudioRecord.getMinBufferSize(
				frecuenciaMuestreo,
				AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT
				);
		
		this.duracion = duracion;
		// For example, 44100 Hz and 2000 ms give 88200 frames; a duracion of 0 gives 0, which
		// means no limit. The product is taken in long: in int it overflows from about 49 s at 44100 Hz.
		numFramesTotales = (int) ((long) frecuenciaMuestreo * duracion / 1000);
		this.N = N;
		x = new Complex[N];
		inicializaBufferComplejo(x);
		this.intervaloMuestreo = intervaloMuestreo;
		this.tipoVentana = tipoV;
		// calculamos los parámetros de normalización
		this.maxEnergia = calculaMaxEnergia(this.N, this.tipoVentana);
		this.minDBFS = calculaMinDBFS(this.maxEnergia);
	}
	public Espectrometro(){
		this(0, 125, 512, TipoVentana.RECTANGULAR_WINDOW);
	}
	public Espectrometro(int N, TipoVentana tipoV){
		// An interval of −1 makes numFramesIntervalo negative in mide, so each result there comes
		// from a single FFT; analizaFichero does not use the interval.
		this(0, -1, N, tipoV);
	}
	
	public void setNuevoN(int n) {
		nuevoN = n;
	}
	
	public void setNuevoIntervaloMuestreo(int nuevoInt) {
		intervaloMuestreoNuevo = nuevoInt;
	}
	
	public void setNuevoTipoVentana(FFTWindowing.TipoVentana tipo) {
		tipoVentanaNuevo = tipo;
	}
	
	// Seteamos el valor de N y a modo de safety, creamos los buffer de medición
	public void setN(int n) {
		N=n;
		x = new Complex[N];
		inicializaBufferComplejo(x);
		
		// Recalculamos el indice de normalización
		this.maxEnergia = calculaMaxEnergia(this.N, this.tipoVentana);
		this.minDBFS = calculaMinDBFS(this.maxEnergia);
	}
	
	public void setVentana(TipoVentana tipoV) {
		this.tipoVentana = tipoV;
		// Recalculamos la normalización con la nueva ventana
		this.maxEnergia = calculaMaxEnergia(this.N, this.tipoVentana);
		this.minDBFS = calculaMinDBFS(this.maxEnergia);
	}
	
    
    // getter del minimo valor en dBFS representable
    public float getMinDBFS(){
    	return this.minDBFS;
    }
    // sobrecargo este método para que calcule el minimo valor en dBFS en función
    // del N-tamaño de ventana y del tipoVentana aplicada.
	public static float getMinDBFS(int N, TipoVentana tipoVentana){
		float maxEnergia = calculaMaxEnergia(N, tipoVentana);
		return calculaMinDBFS(maxEnergia);
	}
    
    /**
     * Inicializa los valores del buffer temporal de números complejos utilizado en la FFT
     * @param bufferComplejo Buffer temporal de números complejos donde se recibe el resultado de la FFT
     */
	private static void inicializaBufferComplejo(Complex[] bufferComplejo) {
		for (int i=0; i<bufferComplejo.length; i++) {
			bufferComplejo[i] = new Complex(0,0);
		}
	}
    
    /*
	*Calcula la energia máxima por tramo restringida por la ventana: 1/2 Sum|h(n)|
	*/
	public static float calculaMaxEnergia(int N, TipoVentana tipoVentana) {
		float maxEnergia = 0;
		short[] buffer = new short[N];
		Complex[] bufferComplejo = new Complex[N];
		inicializaBufferComplejo(bufferComplejo);
		// rellenamos el buffer con 1's para estudiar la amplitud que restringe la ventana
		for (int i=0; i<N; i++) {
			buffer[i]= 1;
		}
		// aplicamos la ventana
		FFTWindowing.aplicaVentana(tipoVentana, buffer, 0, bufferComplejo,false);
		for (int i=0; i<N; i++) {
			maxEnergia += (float)bufferComplejo[i].abs();
		}
		// Sums the window magnitudes for an all-ones input and halves the total; if the window
		// leaves the ones unchanged, N=512 gives 256.
		return maxEnergia/2;
	}
    
	private static float calculaMinDBFS(float maxEnergia) {
		// The level of one LSB on a 16-bit scale relative to maxEnergia: with maxEnergia=256,
		// 20·log10(1/8388608) ≈ −138.5 dBFS.
		return (float) (20.*Math.log10((float)1/((float)32768 * maxEnergia)));
	}
    
    public void liberaRecursos() {
		try {
			audioRecord.release();
		}
		catch (Exception e) {
			System.err.println("Error al liberar recursos");
			e.printStackTrace();
		}
    }
    
    // Utilizado para mediciones directas
    AudioRecord audioRecord;
    @SuppressLint("NewApi")
	public void mide() throws Exception {
    	int audioSource=Configuracion.getAudioSource();
		
    	// Informamos de si el móvil dispone de baja latencia en audio
    	if (!ActMainActivity.contextoRaiz.getPackageManager().hasSystemFeature(PackageManager.FEATURE_AUDIO_LOW_LATENCY)){
    		System.err.println("NO SOPORTA BAJA LATENCIA");
    	}else{
    		System.err.println("SOPORTA BAJA LATENCIA");
    	}
    	
    	audioRecord = new AudioRecord(
    			audioSource, // audioSource
    					frecuenciaMuestreo, // frecuenciaMuestreo
    					AudioFormat.CHANNEL_IN_MONO, //nChannels
    					AudioFormat.ENCODING_PCM_16BIT, // bitsPerMuestra
    					tamBufferAudioRecord); // tamaño interno del buffer
    	
    	if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
    		throw new Exception("Error creando instancia del AudioRecord: fallo la inicializaci\u00f3n. Es posible que otra aplicaci\u00f3n este utilizando el micr\u00f3fono. Si el error persiste, apague y vuelva a encender el m\u00f3vil");
    	}
	    
		// Creamos un thread para realizar la medición
		new Thread(new Runnable() {
			@Override
			public void run() {
				int numFramesLeidos = 0; // frames leidos en la medición
				int inicioBuffer = 0; // inicio del bloque actual
		    	short[] buffer = new short[N]; // buffer que almacenará el bloque
				double[] resultado = new double[(N/2+1)]; // buffer que almacenará los resultados de la FFT
				
				// variables para manejar la ventana deslizante
				float rov = tipoVentana.getROV();
				int shortsOverlapUtil = (int) (N*rov);
				int shortsOverlapLeer = N-shortsOverlapUtil;
				int shortsLeerCompleto = N;
				int numFramesIntervalo = intervaloMuestreo * frecuenciaMuestreo / 1000;
				
				boolean finMedicion = false;
				
				boolean rellenoBufferCompleto = true; // todavía no habíamos rellenado el buffer
				
				// Seeds the pending values with the current ones, so only setter calls made after
				// this point trigger the rebuild below; values set before mide started are
				// overwritten here.
				nuevoN = N; // inicializamos el nuevo valor de la variable con el actual  
				intervaloMuestreoNuevo = intervaloMuestreo;
				tipoVentanaNuevo = tipoVentana;
				
				// iniciamos el audioRecord
				audioRecord.startRecording();
				do{
					// Si se ha cambiado el valor de N, el intervalo o la ventana desde la interfaz, actualizamos dichas variables
					// y generamos nuevos buffers de almacenamiento
					if ((nuevoN != N) ||
							(intervaloMuestreoNuevo != intervaloMuestreo) ||
							(tipoVentanaNuevo != tipoVentana)) {
						// setN recomputes the normalisation with the old window and setVentana
						// then recomputes it with the new one; tipoVentana must be updated before
						// its ROV is read on the next line.
						setN(nuevoN);
						setVentana(tipoVentanaNuevo);
						
						rov = tipoVentana.getROV();
						shortsOverlapUtil = (int) (N*rov);
						shortsOverlapLeer = N-shortsOverlapUtil;
						shortsLeerCompleto = N;
						intervaloMuestreo = intervaloMuestreoNuevo; 
						numFramesIntervalo = intervaloMuestreo * frecuenciaMuestreo / 1000;
						// A change restarts the sliding window: the buffers are rebuilt, the next
						// read fills all N samples and nothing from the old block carries over.
						inicioBuffer = 0;
						
						buffer = new short[N];
						rellenoBufferCompleto = true;
						resultado = new double[(N/2+1)];
					}
					// Cleared at the start of every interval, so each reported spectrum averages
					// only that interval's FFTs.
					Arrays.fill(resultado,0.);
					int numFramesLeidosInter = 0; //frames leidos en el intervalo de medición actual
					int numFFT = 0;

					do{
						// Decidimos si leemos un bloque completo o sólo la parte no superpuesta de la ventana
						int numFramesALeer = rellenoBufferCompleto ? shortsLeerCompleto : shortsOverlapLeer;
						// Leo los datos del AudioRecord
						int numFramesLeidosBloque = leeAudioRecord(audioRecord, buffer, inicioBuffer, numFramesALeer);
						
						// A short read ends the whole measurement; the partial block is discarded
						// and gets no FFT.
						if (numFramesLeidosBloque != numFramesALeer){
							finMedicion = true;
						}else{
							// move buffer pointer
							inicioBuffer += numFramesALeer;	// nos desplazamos el tamaño leido para seguir almacenando más datos tras el bloque leido
							// The write position wraps modulo N, so after each read inicioBuffer
							// points at the oldest sample, which is where the window starts.
							if (inicioBuffer >= N){ // buffer circular: si inicioBuffer se sale del tamaño del buffer, volvemos al principio
								inicioBuffer -= N;
							}
							
							// aplico la ventana, realizo la FFT y acumulo los resultados
							almacenaResultadosFFT(x, resultado, buffer, inicioBuffer);
							numFFT++;
							
							rellenoBufferCompleto = false; // start the overlapping algorithm

							numFramesLeidosInter += numFramesALeer; // sumo el número de frames leidos en audioRecord
						}
					} while (!finMedicion && (numFramesLeidosInter < numFramesIntervalo));
					
					// An interval cut short by a failed read is not reported.
					if (!finMedicion){
						ArrayList<FrecuenciaDBFS> aFrecuenciaDBFS = calculaDBFS(resultado, maxEnergia, numFFT);
						disparaOnEspectrometroValorDisponible(aFrecuenciaDBFS);
					}
					numFramesLeidos += numFramesLeidosInter;
				} while (!finMedicion && ( (numFramesTotales ==0) || (numFramesLeidos < numFramesTotales) ));
				
				liberaRecursos();
				
				disparaOnEspectrometroFinalizado();
			}
		}).start();
    }
    
    // -----------
    public void abortaAnalisisFichero() {
    	abortarAnalisisFichero = true;
    }
    
    public void analizaFichero(final FicheroAudio fa, final boolean ponderaMono) {    	
		// Creamos un thread para realizar el análisis del fichero
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Cleared when the thread starts, so an abort requested before this line runs is
				// lost.
				abortarAnalisisFichero = false;

				boolean finMedicion = false;
		    	short[] buffer = new short[N]; // buffer que almacenará el bloque
				double[] resultado = new double[(N/2+1)]; // buffer que almacenará los resultados de la FFT
				
				// variables para manejar la ventana deslizante
				float rov = tipoVentana.getROV();
				int shortsOverlapUtil = (int) (N*rov);
				int shortsOverlapLeer = N-shortsOverlapUtil;
				int shortsLeerCompleto = N;
				int inicioBuffer = 0;
				
				boolean rellenoBufferCompleto = true; // todavía no habíamos rellenado el buffer
				

				Arrays.fill(resultado,0.);
				int numFFT = 0;

				do{
					// Decidimos si leemos un bloque completo o sólo la parte no superpuesta de la ventana
					int numFramesALeer = rellenoBufferCompleto ? shortsLeerCompleto : shortsOverlapLeer;
					// Leo los datos del fichero
					int numFramesLeidosBloque = fa.leerBuffer(buffer, inicioBuffer, numFramesALeer, true, ponderaMono);

											
					// A partial read is padded with zeros in circular order up to the block size,
					// so the last samples still produce an FFT; the following read returns 0 and
					// ends the loop.
					if (numFramesLeidosBloque != numFramesALeer){
						// Hemos llegado al final del audio o se ha producido un error de lectura. Rellenamos con 0s hasta completar el tamaño de ventana actual
						if (numFramesLeidosBloque == 0)
						{
							finMedicion = true;
						}
						else {
							int punteroBuffer = inicioBuffer + numFramesLeidosBloque;
							if (punteroBuffer >= N) {punteroBuffer -= N;}
							for (int i = numFramesLeidosBloque;i<numFramesALeer;i++) {
								buffer[punteroBuffer] = 0;
								punteroBuffer++;
								if (punteroBuffer >= N) {punteroBuffer -= N;}
							}
						}
					}
						
					if (!finMedicion){
						// move buffer pointer
						inicioBuffer += numFramesALeer;	// nos desplazamos el tamaño leido para seguir almacenando más datos tras el bloque leido
						if (inicioBuffer >= N){ // buffer circular: si inicioBuffer se sale del tamaño del buffer, volvemos al principio
							inicioBuffer -= N;
						}
						almacenaResultadosFFT(x, resultado, buffer, inicioBuffer);
						numFFT++;
						rellenoBufferCompleto = false; // start the overlapping algorithm
					}
				} while (!finMedicion && !abortarAnalisisFichero);
				
				// The file produces one spectrum averaged over all its FFTs, reported once even
				// after an abort. If no FFT was done, numFFT is 0, escala becomes infinite and
				// every value is NaN.
				ArrayList<FrecuenciaDBFS> aFrecuenciaDBFS = calculaDBFS(resultado, maxEnergia, numFFT);
				disparaOnEspectrometroValorDisponible(aFrecuenciaDBFS);
				
				fa.cierraStreamEntrada();
				
				disparaOnEspectrometroFinalizado();
			}
		}).start();
    }
    
    
    /**
     * Escala a dBFS el resultado acumulado de la FFT
     * @param resultado Array que almacena la suma de los módulos al cuadrado de cada complejo resultante de las FFT
     * @param maxEnergia Energía máxima por tramo restringida por la ventana
     * @param numFFT Número de FFT acumuladas en resultado
     * @return Array con N/2 +1 componentes de la FFT escalada a dBFS
     */
    private ArrayList<FrecuenciaDBFS> calculaDBFS(double[] resultado, float maxEnergia, int numFFT) {
		ArrayList<FrecuenciaDBFS> aFrecuenciaDBFS = new ArrayList<FrecuenciaDBFS>(N/2+1);
		
		// Normalizamos respecto a la energía máxima de la ventana y promediamos entre las FFT realizadas
        float wss = 1 / ((1)*(maxEnergia * maxEnergia));

        // Divides by maxEnergia² to normalise to full scale, and by numFFT to average the
        // accumulated powers.
        float escala = (wss/numFFT);
        
		for(int i=0;i<=N/2; i++)
        {
			// A bin with zero accumulated power gives −Infinity.
			float valorDBFS = (float) (10.0 * Math.log10( (resultado[i]) * escala));

			// The bin centre is rounded to the nearest Hz: 44100 Hz, N=512, i=10 gives 861.3,
			// stored as 861.
			int frecuencia = (int) ((float) (frecuenciaMuestreo * i) / N + 0.5);
			aFrecuenciaDBFS.add(
					new FrecuenciaDBFS(
							frecuencia,
							valorDBFS
					)
			);
        }

		return aFrecuenciaDBFS;
    }
    
	/**
     * Calcula los niveles en dBFS y dBSPL (sin ponderar y con ponderaciones A y C) a partir de una FFT
     * @return Niveles calculados
     */
	public static Decibelios calculaDB_FFT(int N, Complex[] x, float escalaFFT) {
		double acumLCPow=0, acumLAPow=0, acumLCPow2=0;
		double acumSPLPow=0, acumSPLAPow=0, acumSPLCPow=0;

        double valorAcumRe;

        Calibracion calibracion = Configuracion.getCalibracion(new Dispositivo(Dispositivo.Componente.MIC,Dispositivo.Canal.MONO));
        
        float dbCal=0.0f;
        // The default microphone offset is used only when no calibration exists; otherwise the
        // per-frequency calibration is applied below.
        if (calibracion==null) {
        	dbCal = Configuracion.getFloat("calibracionMICDefecto");
        }
        
        float magnitud, dbfsA, dbfsC, magnitudSPL;
        for(int i=0;i<=N/2; i++)
        {
            valorAcumRe = (x[i].re()*x[i].re() + x[i].im()*x[i].im());
            valorAcumRe *= escalaFFT;
            magnitud = (float) (10.0 * Math.log10(valorAcumRe));

            int frecuencia = (int) ((float) (frecuenciaMuestreo * i) / N + 0.5);
            
            dbfsA=Decibelios.ponderacionA(frecuencia);      // Pond dBA
            dbfsC=Decibelios.ponderacionC(frecuencia);      // Pond dBC
            
			// pow(10, magnitud/10) turns the level back into linear power, so the weighted levels
			// are summed as powers and not as dB; a zero bin contributes 0.
			acumLCPow+=Math.pow(10.,(magnitud/10.f));
			acumLAPow+=Math.pow(10.,((magnitud+dbfsA)/10.f));
			acumLCPow2+=Math.pow(10.,((magnitud+dbfsC)/10.f));
            
            // Aplicamos la calibración del micrófono, o la de por defecto si no hay
            if (calibracion != null) {
            	magnitudSPL = magnitud + calibracion.getdB(frecuencia);
            } else {
            	magnitudSPL = magnitud + dbCal;
            }
            acumSPLPow += Math.pow(10.,magnitudSPL/10.f);
            acumSPLAPow += Math.pow(10.,(magnitudSPL+dbfsA)/10.f);
            acumSPLCPow += Math.pow(10.,(magnitudSPL+dbfsC)/10.f);
        }

        //dBFS, dBFSA, dBFSC, dBSPL,dBSPLA, dBSPLC
        return new Decibelios(
    		(float)(10.*Math.log10(acumLCPow)),
    		(float)(10.*Math.log10(acumLAPow)),
    		(float)(10.*Math.log10(acumLCPow2)),
    		(float)(10.*Math.log10(acumSPLPow)),
    		(float)(10.*Math.log10(acumSPLAPow)),
    		(float)(10.*Math.log10(acumSPLCPow))
        );
	}
	
	// ----
	private int leeAudioRecord(
			AudioRecord audioRecord, short[] buffer, int offsetBuffer, int tamBloque) {
		int tamBuffer = buffer.length;
		int framesPendientes = tamBloque; // memorizo el número de frames que tengo que leer
		int numFramesALeer;
		int posBuffer = offsetBuffer;
		int numFramesLeidos;
		boolean finMedicion = false;
		// Bucle que controla que terminemos de leer por completo los frames necesarios
		while (!finMedicion && framesPendientes != 0) {
			// Si número de frames pedidos puede cubrirse con lo que queda de la posición actual del buffer hasta el final del mismo, leo sólo lo que falta
			if ((tamBuffer - posBuffer) > framesPendientes) numFramesALeer = framesPendientes;
			else numFramesALeer = tamBuffer - posBuffer;

			// Leo los datos del AudioRecord
			numFramesLeidos = audioRecord.read(buffer, posBuffer, numFramesALeer);
			// Zero or negative from read stops the loop; the caller sees fewer frames than it
			// asked for.
			if (numFramesLeidos <= 0) {
				if (numFramesLeidos < 0) System.err.println("Error en audiorecord.read "+numFramesLeidos);  // DEBUG												
				finMedicion = true;
				continue;
			}
			framesPendientes -= numFramesLeidos;
			
			if (framesPendientes != 0){
				// Si hay que seguir leyendo efectivamente, actualizo la posición del buffer en la que escribir a lo que ya he leído y si ya hemos llegado
				// al final del buffer vuelvo al principio
				posBuffer += numFramesLeidos;
				// Each read is capped at the space left, so posBuffer never goes past tamBuffer,
				// and this sets it back to 0 at the end of the buffer.
				if (posBuffer >= tamBuffer) posBuffer = tamBuffer-posBuffer;
			}
		}
		
		// Returns how many frames were actually written, which may be less than tamBloque.
		return (tamBloque - framesPendientes);
	}
	
	private static float mediaDB(ArrayList<FrecuenciaDBFS> aFrecuenciaDBFS, TipoIntensidad tipoIntensidad,
			Calibracion calibracion, float dBCalibracionLineal,
			int inicio, int numElementos, boolean convierteAmplitud) {
		float media=0.f;
		int num=0;
		for (int i=inicio; (i<aFrecuenciaDBFS.size()) && (num<numElementos); i++,num++){
			if (!convierteAmplitud)
				media += aFrecuenciaDBFS.get(i).getDB(tipoIntensidad, calibracion, dBCalibracionLineal);
			else
				media += aFrecuenciaDBFS.get(i).getDBToAmplitud(tipoIntensidad, calibracion, dBCalibracionLineal);
		}
		
		// If the range is empty, num is 0 and the float division gives NaN.
		return media/num;
	}
	private static float varianzaDB(ArrayList<FrecuenciaDBFS> aFrecuenciaDBFS, TipoIntensidad tipoIntensidad,
			Calibracion calibracion, float dBCalibracionLineal,
			int inicio, int numElementos, boolean convierteAmplitud) {
		float aux;
		float media=mediaDB(aFrecuenciaDBFS, tipoIntensidad,calibracion,dBCalibracionLineal,inicio,numElementos,convierteAmplitud);
		float varianza=0.f;
		int num=0;
		for (int i=inicio; (i<aFrecuenciaDBFS.size()) && (num<numElementos); i++,num++){
			if (!convierteAmplitud)
				aux = aFrecuenciaDBFS.get(i).getDB(tipoIntensidad, calibracion, dBCalibracionLineal) - media;
			else
				aux = aFrecuenciaDBFS.get(i).getDBToAmplitud(tipoIntensidad, calibracion, dBCalibracionLineal) - media;
			varianza += aux * aux;
		};
		
		return varianza/num;

	}
	private static float desviacionEstandarDB(ArrayList<FrecuenciaDBFS> aFrecuenciaDBFS, TipoIntensidad tipoIntensidad,
			Calibracion calibracion, float dBCalibracionLineal,
			int inicio, int numElementos, boolean convierteAmplitud) {
		float varianza=varianzaDB(aFrecuenciaDBFS, tipoIntensidad,calibracion,dBCalibracionLineal,inicio,numElementos,convierteAmplitud);
		return (float)Math.sqrt((double)varianza);
	}

	/*
	 * Detecta los picos comparando la desviación estándar local de cada tramo con la desviación estándar
	 * global del espectro, multiplicada por un factor K=0.49
	 */
	public static ArrayList<FrecuenciaDBFS> extraePicos(
			// Array con todas las frecuencias del espectro y su valor en dB
			ArrayList<FrecuenciaDBFS> aFrecuenciaDBFS, 
			// Tipo de intensidad utilizada en aFrecuenciaDBFS
			TipoIntensidad tipoIntensidad,
			// Valor (en dBFS) de referencia a partir del cual se considera silencio
			float minDBFS
		)
	{
		Calibracion calibracion = Configuracion.getCalibracion(new Dispositivo(Dispositivo.Componente.MIC,Dispositivo.Canal.MONO));
		float dBCalibracionLineal = Configuracion.getFloat("calibracionMICDefecto");

		ArrayList<FrecuenciaDBFS> aPicos=new ArrayList<FrecuenciaDBFS>();
		
		// Número de elementos sobre los que se calcula la desviación estándar local
		int numElementosLocal = 6*N/512;
		// Factor aplicado a la desviación estándar global para considerar que estamos en un pico
		float factorK = 0.49f;
		boolean picoAltoTono = false;
		
		// Bin 0 (DC) is left out of the global deviation and of the scan.
		float desvEst = desviacionEstandarDB(aFrecuenciaDBFS, tipoIntensidad, calibracion, dBCalibracionLineal, 1, aFrecuenciaDBFS.size()-1, true);
		float maxValor = (float) -Math.pow(10,120);
		
		// Umbral de silencio, expresado en el mismo tipo de intensidad que el espectro
		float minDB;
		if (tipoIntensidad.esDBFS()) {
			minDB = minDBFS;
		} else {
			// Outside dBFS, the threshold always uses the default microphone offset, never the
			// per-frequency calibration.
			minDB = Configuracion.getFloat("calibracionMICDefecto") + minDBFS;
		}
		// The threshold is put on the same linear scale as the getDBToAmplitud values it is
		// compared with.
		float dBMin = (float) Math.pow(10, minDB/10.f);
		
		FrecuenciaDBFS maxValorPico=null;
		FrecuenciaDBFS f;
		float desvEstLocal;
		for (int j=1; j<aFrecuenciaDBFS.size(); j++) {
			desvEstLocal = desviacionEstandarDB(aFrecuenciaDBFS, tipoIntensidad, calibracion, dBCalibracionLineal, j, numElementosLocal, true);
			f=aFrecuenciaDBFS.get(j);
			// A run of consecutive bins above the threshold counts as one peak, and only its
			// loudest bin is kept. A run still open at the last bin is never added.
			if (desvEstLocal > factorK*(desvEst)) {
				picoAltoTono = true;
				if (f.getDBToAmplitud(tipoIntensidad, calibracion, dBCalibracionLineal) > maxValor) {
					maxValorPico=f;
					maxValor = f.getDBToAmplitud(tipoIntensidad, calibracion, dBCalibracionLineal);
				}
			}else {
				// Al salir de un pico, lo guardamos si supera el umbral de silencio
				if (picoAltoTono && (maxValorPico.getDBToAmplitud(tipoIntensidad, calibracion, dBCalibracionLineal) > dBMin) )
					aPicos.add(maxValorPico);
					
				maxValor=-999.f;
				picoAltoTono=false;
			}
		}

		for (int i = 0; i < aPicos.size(); i++) {
		    System.err.println("Pico " + i + ": " + aPicos.get(i).getFrecuencia() + "Hz, "+aPicos.get(i).getDB(tipoIntensidad,calibracion,dBCalibracionLineal)+" "+tipoIntensidad.toString());
		}
			
		return aPicos;
	}

	
    /**
     * Aplica la ventana, calcula la FFT y acumula el módulo al cuadrado de cada componente
     * @param x Buffer temporal de complejos donde se calcula la FFT
     * @param resultados Array donde se acumulan los módulos al cuadrado, de tamaño N/2+1
     * @param sample Buffer circular con las muestras
     * @param offsetBufferInicio Posición de inicio de la ventana en el buffer circular
     */
    private void almacenaResultadosFFT(Complex[] x, double[] resultados, short[] sample, int offsetBufferInicio) {

        // x is the shared field buffer; every call overwrites it with the new window and FFT.
        FFTWindowing.aplicaVentana(tipoVentana, sample, offsetBufferInicio, x, true);
        
        InplaceFFT.fft(x);

        // The listener receives x itself, which the next block overwrites.
        disparaOnEspectrometroFFTCalculada(N, x);

        // Almaceno los resultados
        for (int i=0; i<=N/2; i++)
            resultados[i] += x[i].re() * x[i].re() + x[i].im() * x[i].im();

    }
    
    
	public void getCSV(File fichero, String experiencia, ArrayList<FrecuenciaDBFS> aPicos, ArrayList<FrecuenciaDBFS> aFrecuenciaDBFS, TipoIntensidad tipoIntensidad, int tamanoVentana, String tipoVentana) throws IOException {
		String pathFichero = fichero.getAbsolutePath();
		
		FileWriter writer;
		writer = new FileWriter(pathFichero);

		Calibracion calibracion = Configuracion.getCalibracion(new Dispositivo(Dispositivo.Componente.MIC,Dispositivo.Canal.MONO));
		float dBCalibracionLineal = Configuracion.getFloat("calibracionMICDefecto");
		int i;
		//cabecera del fichero
		writer.write("# Espectro Frecuencias "+experiencia+"\n");
		writer.write("# Tamano Ventana: "+tamanoVentana+"\n");
		writer.write("# Tipo Ventana: "+tipoVentana+"\n");
		
		writer.write("# Picos\n");
		writer.write("Hz;" + tipoIntensidad.toString() + "\n");
		for (i = 0; i < aPicos.size(); i++) {
	        // Fields are separated by ';'. String.format uses the default locale, so the decimal
	        // separator follows the device locale.
	        writer.write(aPicos.get(i).getFrecuencia()+";"+String.format("%.1f",aPicos.get(i).getDB(tipoIntensidad, calibracion, dBCalibracionLineal))+"\n");
		}

		
		writer.write("\n# Valores\n");
		writer.write("Hz;" + tipoIntensidad.toString() + "\n");
        for (i = 0; i < aFrecuenciaDBFS.size(); i++) {
	        writer.write(aFrecuenciaDBFS.get(i).getFrecuencia()+";"+String.format("%.1f",aFrecuenciaDBFS.get(i).getDB(tipoIntensidad, calibracion, dBCalibracionLineal))+"\n");
        }
        
        writer.flush();
        writer.close();
        Runtime.getRuntime().exec(new String[] {  "chmod","777",pathFichero });
	}
	
	
	// --------------------------------------------------------------------------------
	// Callbacks
	// --------------------------------------------------------------------------------
	public void setOnEspectrometroCambioEstado(OnEspectrometroCambioEstadoListener espLsn) {
		listenerEspectrometroCambioEstado=espLsn;
	}
	
	/**
	 * Called from the measurement or analysis thread, so listeners run off the UI thread.
	 */
	private void disparaOnEspectrometroValorDisponible(ArrayList<FrecuenciaDBFS> aFrecuenciaDBFS) {
		if (listenerEspectrometroCambioEstado != null)
			listenerEspectrometroCambioEstado.onEspectrometroValorDisponible(minDBFS, aFrecuenciaDBFS);
	}
	
	private void disparaOnEspectrometroFinalizado() {
		if (listenerEspectrometroCambioEstado != null)
			listenerEspectrometroCambioEstado.onEspectrometroFinalizado();
	}
	
	private void disparaOnEspectrometroFFTCalculada(int tamDFT, Complex[] x) {
		if (listenerEspectrometroCambioEstado != null)
			listenerEspectrometroCambioEstado.onEspectrometroFFTCalculada(tamDFT, x);
	}
}
