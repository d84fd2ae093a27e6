package es.ixdevan.audia.generadorOndas;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import es.ixdevan.audia.comun.Altavoz;
import es.ixdevan.audia.comun.Configuracion;
import es.ixdevan.audia.comun.Constantes;
import es.ixdevan.audia.util.FicheroAudio;

/**
 * Implementación de un generador de ondas sonoras utilizando AudioTrack en modo Static y stereo.
 * La amplitud y/o frecuencia de la onda sonora cambia durante el transcurso de la misma. Sólo
 * se utiliza un audiotrack.
 * La onda sonora se genera en un único bloque, antes de ser reproducida.
 */

public class GeneradorOndaSonora16BitsAmplitudATStaticStereo extends GeneradorOndaSonora {
	private static final float LOG_MAX_VALUE = (float) Math.log10(Short.MAX_VALUE);
	private AudioTrack audioTrack;
	private float amplitudResultado = -1;
	private float frecuenciaResultado = -1;
	private float amplitudInicial, amplitudFinal;
	private float dBFSInicial, dBFSFinal;
	private float incrementoAmplitud;
	private float incrementoFrecuencia;
	private float incrementoDBFS;
	private boolean incrementoLogVolumen = Configuracion.getBoolean("incrementoLogaritmicoVolumen");
	private int totalMuestras;
	
	
	public GeneradorOndaSonora16BitsAmplitudATStaticStereo(OndaSonora ondaSonora, 
							Altavoz altavoz, 
							int frecuenciaInicial, 
							int frecuenciaFinal,
							int duracion, 
							int volumenInicial,
							int volumenFinal) {

		super(ondaSonora,altavoz,frecuenciaInicial, frecuenciaFinal,duracion,volumenInicial,volumenFinal);
		this.codificacion = Codificacion.SIGNED_16BITS_PCM;
		this.canales = Canales.STEREO;
		// This is integer arithmetic before the float conversion, so it truncates: volume 50 gives
		// 32767*50/100 = 16383.
		this.amplitudInicial = (Short.MAX_VALUE*volumenInicial / 100);
		this.amplitudFinal = (Short.MAX_VALUE*volumenFinal / 100);
		
		//Calculo los valores en dBFS
		//El mínimo es de -90dB por como se codifica el audio a 16 bits
		float dBFSMinimo = (float) (20 * Math.log10(1.0 / Short.MAX_VALUE)); 
		float dBFSMaximo = (float) (20 * Math.log10(1.0f)); 
		// This interpolates linearly between about -90.3 and 0 dBFS, so volume 50 gives about
		// -45.15 dBFS.
		dBFSInicial = dBFSMinimo + ((dBFSMaximo - dBFSMinimo) * (float)volumenInicial /100);
		dBFSFinal = dBFSMinimo + ((dBFSMaximo - dBFSMinimo) * (float)volumenFinal /100);

		
		this.totalMuestras = frecuenciaMuestreo*duracion;
		//Calcula incremento deltaAmplitud
		if (totalMuestras > 1) {
			// Dividing by totalMuestras - 1 makes the last sample get exactly the final value.
			// With 0 or 1 samples the tone stays at its initial values, and there is no division
			// by zero.
			incrementoAmplitud = (amplitudFinal - amplitudInicial) / (totalMuestras - 1f);
			incrementoDBFS = (dBFSFinal - dBFSInicial) / (totalMuestras - 1f);
			incrementoFrecuencia = ((float) frecuenciaFinal - (float) frecuenciaInicial) / ((float) totalMuestras - 1f);
		} else {
			incrementoAmplitud = 0;
			incrementoDBFS = 0;
			incrementoFrecuencia = 0;
		}


		amplitudResultado = -1;
		frecuenciaResultado = -1;
		
		//Inicializa el audiotrack
		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, GeneradorOndaSonora.frecuenciaMuestreo, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT, (totalMuestras+GeneradorOndaSonora.frecuenciaMuestreo) * 2 * 2,AudioTrack.MODE_STATIC);		// 16-bit
		if (audioTrack == null)
			System.err.println("EL AUDIOTRACK SE HA CREADO NULO");
		else
			System.err.println("Audiotrack creado " + audioTrack);
		
		//Fija el volumen original del audiotrack
		ajustaVolumen(altavoz,100);
		cambiaEstado(EstadoOndaSonora.PREPARADO);
	}
	
	
	

	public GeneradorOndaSonora16BitsAmplitudATStaticStereo(OndaSonora ondaSonora, 
			Altavoz altavoz, 
			int frecuencia,
			int duracion, 
			int volumenInicial,
			int volumenFinal) {
		
		this(ondaSonora,altavoz, frecuencia, frecuencia,duracion,volumenInicial,volumenFinal);
	}

	@Override
	public void reproduce() {
		//en un hilo genera el tono y lanza la reproducción del AT
		new Thread(new Runnable() {
			@Override
			public void run() {
				generaTono(ondaSonora,true,null);
				//fija los marcadores para el final del AT				
				audioTrack.setPositionNotificationPeriod(frecuenciaMuestreo/10);
				// The marker sits at totalMuestras, the frame just past the last written one, so
				// it fires when the tone ends. The period is a tenth of a second, e.g. 4410 frames
				// at 44100 Hz.
				audioTrack.setNotificationMarkerPosition(frecuenciaMuestreo*duracion);
				//Fija el listener para los marcadores
				audioTrack.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener() {
					@Override
					public void onPeriodicNotification(AudioTrack track) {
						disparaOnGeneradorOndaSonoraNotificacionPeriodica();
					}
					@Override
					//Se dispara al alcanzar el final de la onda
					public void onMarkerReached(AudioTrack track) {
						// Only a tone still playing times out. After parar() the state is
						// ABORTADO, so the AudioTrack is not finalized and released a second time.
						if (estadoActual == EstadoOndaSonora.EJECUTANDO) {
							cambiaEstado(EstadoOndaSonora.TIMEOUT);
							finalizaOndaSonora();
						}		
					}
				});
				// The state is set before play() so that a marker arriving early already sees
				// EJECUTANDO.
				cambiaEstado(EstadoOndaSonora.EJECUTANDO);
				try {
					audioTrack.play();
					disparaOnGeneradorOndaSonoraInicioReproduccion();
				}
				catch (Exception e) {
					//Esto puede ocurrir porque el audiotrack podría haberse liberado justo antes de llamar o durante
					System.err.println("AVISO: no se ha podido lanzar la reproducción del audiotrack. El AT no está inicializado correctamente. Es posible que otro hilo haya liberado los recursos");
				}
			}
		}).start();
	}
	/**
	 * Genera la onda y la guarda en el fichero de salida
	 */
	@Override
	public void guarda(final FicheroAudio ficheroSalida) {	
		//en un hilo genera el tono y lo escribe en el fichero
				new Thread(new Runnable() {
					@Override
					public void run() {
				    	cambiaEstado(EstadoOndaSonora.EJECUTANDO);
				    	disparaOnGeneradorOndaSonoraInicioReproduccion();
						generaTono(ondaSonora,false,ficheroSalida);
						// Al guardar no se usa el AudioTrack creado en el constructor: se libera
						audioTrack.release();
						disparaOnGeneradorOndaSonoraFinalizado();
					}
				}).start();
	}
	
	/**
	 * Objetivo de la función: dispara el evento de finalización del tono y libera el audiotrack
	 */
	private void finalizaOndaSonora() {
		try {
			// Except after a timeout, the final amplitude and frequency come from the play
			// position, read before the track is released.
			if (estadoActual == EstadoOndaSonora.TIMEOUT) {
				amplitudResultado = -1;
				frecuenciaResultado = -1;
			}
			else {
				amplitudResultado 		= getAmplitud(audioTrack.getPlaybackHeadPosition());
				frecuenciaResultado = getFrecuencia(audioTrack.getPlaybackHeadPosition());	
			}
			//Solo se detiene si el estado del AT no es STATE_NO_STATIC_DATA
			if (audioTrack.getState()!= AudioTrack.STATE_NO_STATIC_DATA) {
				audioTrack.pause();
				audioTrack.flush();
				audioTrack.stop();
			}
		}
		catch (Exception e) {
			amplitudResultado = -1;
			frecuenciaResultado = -1;
			System.err.println("Error al detener AT: " + audioTrack.getState());
			e.printStackTrace();
		}
		
		// Release runs even if stopping threw, and it always comes before the finished event.
		audioTrack.release();
		disparaOnGeneradorOndaSonoraFinalizado();
	}
	
	
	/**
	 * Genera la onda en el AudioTrack
	 * @param ondaSonora  Onda que se va a generar
	 * @param reproduce  Si se escribe en el audiotrack para reproducirla
	 * @param ficheroSalida  Fichero donde se guarda la onda, o null
	 */
	private void generaTono(OndaSonora ondaSonora, boolean reproduce, FicheroAudio ficheroSalida) {
		//Genera el tono
		short[] samples = new short[this.totalMuestras*2];
		//Valores de inicio
		float anguloRadianes = 0;
		float amplitud = getAmplitud(1);
		float dBFS = this.dBFSInicial;
		
		float frecuencia = this.frecuenciaInicial;
		float step = (float) (Constantes.DOS_PI * frecuencia / frecuenciaMuestreo);
		//Genera todas las muestras del tono variando amplitud y frecuencia
		for (int i = 0; i < totalMuestras ; i++) {
			float sample = ondaSonora.calculaSample(anguloRadianes);
			
			//relleno las muestras a cero o a su valor
			
			if ((altavoz == Altavoz.IZQ) || (altavoz == Altavoz.IZQ_DER)) {
				// Stereo samples are interleaved: the left channel uses even indices and the right
				// channel uses odd indices.
				samples[i*2] = (short) (sample * amplitud);
			}
			else
				samples[i*2] = 0;
			
			if ((altavoz == Altavoz.DER) || (altavoz == Altavoz.IZQ_DER)) {
				samples[i*2+1] = (short) (sample * amplitud);
			}
			else 
				samples[i*2+1] = 0;
				
			//cálculo del incremento angular
			anguloRadianes += step;
			// The phase is wrapped to keep it small, so float precision does not degrade on long
			// tones.
			if (anguloRadianes > Constantes.DOS_PI)
				anguloRadianes -= Constantes.DOS_PI;
			
			
			
			if (incrementoLogVolumen) {
				//Calculo nueva amplitud en funcion del nuevo volumen en dBFS
				dBFS += incrementoDBFS;
				//Paso de deciBelios por full scale a amplitud
				amplitud = (float) Math.pow(10, ((dBFS/20f) + LOG_MAX_VALUE));
			}
			else {
				//incrementa la amplitud
				amplitud += incrementoAmplitud;
			}
			if (frecuenciaFinal != frecuenciaInicial) {
				frecuencia += incrementoFrecuencia;
				step = (float) (Constantes.DOS_PI * frecuencia / frecuenciaMuestreo);
			}	
		}//fin for totalMuestras
		
		//Salida a fichero
		if (ficheroSalida!=null) {
			// The count is in shorts, covering both channels.
			ficheroSalida.escribeBuffer(samples, totalMuestras*2);	
			ficheroSalida.cierraStreamSalida();
		}
		
		//Fin salida a fichero
		if (reproduce)
			audioTrack.write(samples, 0, totalMuestras*2);
		
	}

	
	/**
	 * Detiene el audio track y fija el estado a ABORTADO
	 */
	@Override
	public void parar() {
		cambiaEstado(EstadoOndaSonora.ABORTADO);
		finalizaOndaSonora();
	}
	                                     

	/**
	 * Fija el volumen del audiotrack (el volumen de la reproducción)
	 */
	public void ajustaVolumen(Altavoz altavoz, int volumen) {
		        float maxVolume = AudioTrack.getMaxVolume(); 
				float minVolume = AudioTrack.getMinVolume(); 		
				float volIzq=0, volDcha=0;
				
				//interpola el volumen de hardware con el aportado
				float volumenHW = (minVolume + (maxVolume - minVolume) * volumen / 100.0f);
				
				// A channel not selected keeps volume 0.
				switch (altavoz) {
					case IZQ:
						volIzq = volumenHW; 
						break;
					case DER:
						volDcha = volumenHW;
						break;
					case IZQ_DER:
						volIzq = volumenHW;
						volDcha = volumenHW;
				break;
			} 
				
			audioTrack.setStereoVolume(volIzq,volDcha); 
		}

	/**
	 * Obtiene el valor de la amplitud del tono generado para un determinado frame
	 * @param nFrame
	 * @return Amplitud correspondiente al nFrame dado
	 */
	private float getAmplitud(int nFrame) {
		if (incrementoLogVolumen) {
			// nFrame counts from one, so frame 1 maps to the first sample's value.
			float dBFS = dBFSInicial + (incrementoDBFS * (nFrame-1));
			float logAmplitud =  LOG_MAX_VALUE + (dBFS/20f);
			return (float) Math.pow(10, logAmplitud);
		}
		else {
			return (amplitudInicial + incrementoAmplitud * (nFrame-1));
		}
	}
	
	/**
	 * Obtiene el valor de la frecuencia del tono generado para un determinado frame
	 * @param nFrame
	 * @return Frecuencia correspondiente al nFrame dado
	 */
	private float getFrecuencia(int nFrame) {
		return (frecuenciaInicial + incrementoFrecuencia * (nFrame-1));	
	}
	

	/* (non-Javadoc)
	 * @see es.ixdevan.audia.generadorOndas.GeneradorOndaSonora#getVolumenActual()
	 */
	@Override
	public int getVolumenActual() {
		float amplitudActual = this.getAmplitudActual();
		
		//amplitud máxima es 32767 para la codificación de 16 bits
		return (int) (amplitudActual * 100 / Short.MAX_VALUE);
	}
	

	@Override
	public float getAmplitudActual() {
		float amplitudActual;
		// While playing, the value comes from the live play position. Otherwise it is the last
		// stored result, which is -1 before play or after a timeout.
		if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
			amplitudActual = getAmplitud(audioTrack.getPlaybackHeadPosition());
		}
		else
			amplitudActual = amplitudResultado;

		return amplitudActual;
	}

	
	@Override
	public float getFrecuenciaActual() {
		float frecuenciaActual;
		if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
			frecuenciaActual = getFrecuencia(audioTrack.getPlaybackHeadPosition());
		}
		else
			frecuenciaActual = frecuenciaResultado;

		return frecuenciaActual;
	}
	

	
	/* (non-Javadoc)
	 * @see es.ixdevan.audia.generadorOndas.GeneradorOndaSonora#getDBFS()
	 */
	@Override
	public float getDBFS() {
		float deciBeliosFS = getDBFS(getAmplitudActual());
		return deciBeliosFS;
	}
	
	/**
	 * Función intermedia sacada por código replicado 
	 * @param amplitud
	 * @return Valor en dBFS correspondiente a la amplitud dada
	 */
	private float getDBFS(float amplitud) {
		float factorRMS = ondaSonora.getTipoOnda().getFactorRMS();
	
		//El mínimo en 16 bits es de -90dB (1/32767)
		//amplitudRelativa es la relación entre el valor obtenida y el valor máximo entre 1 y -1
		float amplitudRelativa = (amplitud * factorRMS / Short.MAX_VALUE);

		//decibelios de full scale es 20*log(amplitud * factorRMS / Amplitud maxima)
		float deciBeliosFS = (float) (20 * Math.log10(amplitudRelativa));
		return deciBeliosFS;
	}

	
	
	
}
