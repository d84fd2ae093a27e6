package es.ixdevan.audia.generadorOndas;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import es.ixdevan.audia.comun.Altavoz;
import es.ixdevan.audia.comun.Configuracion;
import es.ixdevan.audia.comun.Constantes;
import es.ixdevan.audia.util.FicheroAudio;

public class GeneradorOndaSonora16BitsAmplitudATStatic extends GeneradorOndaSonora {
	private float amplitudInicial, amplitudFinal;
	private int totalMuestras;
	private float dBFSInicial, dBFSFinal;
	private float incrementoAmplitud, incrementoFrecuencia, incrementoDBFS;
	private float amplitudResultado, frecuenciaResultado;
	private AudioTrack audioTrack;
	private boolean incrementoLogVolumen = Configuracion.getBoolean("incrementoLogaritmicoVolumen");
	private static final float LOG_MAX_VALUE = (float) Math.log10(Short.MAX_VALUE);
	
		
	
	public GeneradorOndaSonora16BitsAmplitudATStatic(OndaSonora ondaSonora, Altavoz altavoz,
														int frecuencia, int duracion, int volumenInicial, int volumenFinal) {
		this(ondaSonora, altavoz, frecuencia, frecuencia, duracion, volumenInicial, volumenFinal);		
	}
	
	
	public GeneradorOndaSonora16BitsAmplitudATStatic(OndaSonora ondaSonora, Altavoz altavoz, 
														int frecuenciaInicial, int frecuenciaFinal,
														int duracion, int volumenInicial, int volumenFinal) {
		
		super(ondaSonora, altavoz, frecuenciaInicial, frecuenciaFinal, duracion, volumenInicial, volumenFinal);
		// codificacion y canales
		codificacion = Codificacion.SIGNED_16BITS_PCM;
		canales = Canales.MONO;

		
		// Integer arithmetic truncates before the float store: volume 50 gives 32767*50/100 =
		// 16383.
		amplitudInicial = ((Short.MAX_VALUE*volumenInicial)/100);				
		amplitudFinal = ((Short.MAX_VALUE*volumenFinal)/100);		
		
		// Volume maps linearly onto dBFS between a one-step sample (about -90.3 dBFS) and full
		// scale (0 dBFS). Volume 50 gives about -45.2 dBFS.
		float min = (float) (20*Math.log10(1.0/Short.MAX_VALUE)); // max. res. 16bits: 1 muestra con valor 1 -> dBFS min
		float max = (float) (20*Math.log10(1.0)); // 0 max
		dBFSInicial = min + ((max-min)*volumenInicial)/100;
		dBFSFinal = min + ((max-min)*volumenFinal)/100;
		
		totalMuestras = frecuenciaMuestreo*duracion;
		
		// The change is spread over totalMuestras-1 intervals so the last sample lands exactly on
		// the end value. With zero or one sample everything stays constant, which also avoids
		// dividing by zero.
		if (totalMuestras > 1) {
			incrementoAmplitud = (amplitudFinal-amplitudInicial) / (totalMuestras-1);
			incrementoDBFS = (dBFSFinal-dBFSInicial) / (totalMuestras-1);
			incrementoFrecuencia = (frecuenciaFinal-frecuenciaInicial) / ((float) (totalMuestras-1));
		}
		else {
			incrementoAmplitud = 0.0f;
			incrementoDBFS = 0.0f;
			incrementoFrecuencia = 0.0f;
		}
		
		amplitudResultado = -1.0f;
		frecuenciaResultado = -1.0f;
		
		// The buffer size is in bytes: two per 16-bit mono sample, plus one extra second beyond
		// the tone. For example, 44100 Hz and 2 s give (88200+44100)*2 = 264600 bytes.
		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, frecuenciaMuestreo, AudioFormat.CHANNEL_OUT_MONO, 
										AudioFormat.ENCODING_PCM_16BIT, (totalMuestras+frecuenciaMuestreo)*2, 
										AudioTrack.MODE_STATIC);
		
		if (audioTrack == null)
			System.err.println("EL AUDIOTRACK SE HA CREADO NULO");
		else
			System.err.println("Audiotrack creado " + audioTrack);
		
		// Sets full AudioTrack volume, applied only to the side or sides of the chosen speaker.
		ajustaVolumen(altavoz, 100);
		
		cambiaEstado(EstadoOndaSonora.PREPARADO);		
	}
	
	
	
	public void reproduce() {		
		
		
		 /*  
		  * para este tipo de estrategia de reproduccion tenemos que generar la senial "cruda" en el buffer del audiotrack
		  * y luego indicarle que reproduzca
		  * Para indicarle las posiciones de notificacion (marca final y periodica) usaremos la duracion del
		  * estimulo que queremos reproducir
		  */
		
		
		Thread generadorTono = new Thread(new Runnable() {
			public void run() {			

				
				/* generar tono */				
				generaTono(ondaSonora, true, null);
				
				
				/* ahora indicamos al audiotrack la posicion final y el periodo de notificacion*/
				audioTrack.setNotificationMarkerPosition(frecuenciaMuestreo*duracion);
				// The marker above sits on the last generated frame (frecuenciaMuestreo*duracion =
				// totalMuestras). Periodic callbacks come every tenth of a second, e.g. every 4410
				// frames at 44100 Hz.
				audioTrack.setPositionNotificationPeriod(frecuenciaMuestreo/10);				
							
				
				// lanzar el oyente del final de reproduccion.
				audioTrack.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener() {
			    		      
					public void onPeriodicNotification(AudioTrack track) {
						disparaOnGeneradorOndaSonoraNotificacionPeriodica();
					}
								
						    
					// Only a run still EJECUTANDO finishes here. After parar has set ABORTADO the
					// marker does nothing, so finalizaOndaSonora does not run twice on a released
					// track.
					public void onMarkerReached(AudioTrack track) {
						// comprobar si hay que finalizar porque se ha producido un timeout o en otro caso no hay que hacer nada
						if (estadoActual == EstadoOndaSonora.EJECUTANDO) {
							cambiaEstado(EstadoOndaSonora.TIMEOUT);
							finalizaOndaSonora();
					    }
					}
				});
				
						
				// Set before play so that the marker callback finds EJECUTANDO.
				cambiaEstado(EstadoOndaSonora.EJECUTANDO);
				
				// reproduccion (ojo: en el audiotrack estatico hay que escribir el buffer antes de reproducir)
				try {
					audioTrack.play();
					disparaOnGeneradorOndaSonoraInicioReproduccion();						
				} 
				catch (Exception e) {
					System.err.println("AVISO: no se ha podido lanzar la reproducción del audiotrack."+
					                   " El AT no está inicializado correctamente. " +
					                   "Es posible que otro hilo haya liberado los recursos");
				}
			}
		});
		
		generadorTono.start();
		
	}
	
	
	
	
	
	public void guarda(final FicheroAudio ficheroSalida) {
		Thread generadorTono = new Thread(new Runnable() {
			public void run() {
				// Saving never plays through the AudioTrack (it is released once the file is
				// written), and the state is left at EJECUTANDO after the file is written.
				cambiaEstado(EstadoOndaSonora.EJECUTANDO);
				disparaOnGeneradorOndaSonoraInicioReproduccion();
				generaTono(ondaSonora, false, ficheroSalida);
				// Al guardar no se usa el AudioTrack creado en el constructor: se libera
				audioTrack.release();
				disparaOnGeneradorOndaSonoraFinalizado();
			}
		});
		
		generadorTono.start();
	}
	
	

	private void finalizaOndaSonora() {
		
		try {			
			// After a timeout the results stay at -1, meaning no value. Any other end records
			// amplitude and frequency at the current head position.
			if (estadoActual == EstadoOndaSonora.TIMEOUT) {
				amplitudResultado = -1.0f;
				frecuenciaResultado = -1.0f;				
			}
			else {
				amplitudResultado = getAmplitud(audioTrack.getPlaybackHeadPosition());
				frecuenciaResultado = getFrecuencia(audioTrack.getPlaybackHeadPosition());
			}		
			
			// The track is stopped only if static data was loaded into it.
			if (audioTrack.getState() != AudioTrack.STATE_NO_STATIC_DATA) {			
				audioTrack.pause();
				audioTrack.flush();
				audioTrack.stop();
			}			
		}
		catch (java.lang.Exception e) {
			amplitudResultado = -1.0f;
			frecuenciaResultado = -1.0f;
			System.err.println("Error al detener AT: " + audioTrack.getState());
			e.printStackTrace();
		}
		
		// Runs whether or not stopping succeeded. The track cannot be played again afterwards.
		audioTrack.release();			
		disparaOnGeneradorOndaSonoraFinalizado();
	}
	
	
	
	
   
    private void generaTono(OndaSonora ondaSonora, boolean reproduce, FicheroAudio ficheroSalida) {
    	
    	
    	short[] buffer = new short[totalMuestras];    	
    	
    	
    	float frecuencia = frecuenciaInicial;
    	float incrementoAngulo = (float) (Constantes.DOS_PI * frecuencia / frecuenciaMuestreo);
		float angulo = 0.0f;		
		float amplitud = getAmplitud(1);
		float dbFS = dBFSInicial;
    	
		
		/*  short = {-32768...+32767} f(x) = A * transferencia([0,2*PI]) = A * transferencia(incremento_angulo * x)		
		 * Valor_RMS = Valor_Max / transferencia.factorAmplitudEficaz
		 * desde 0 hasta 2*pi con un total de 'buffer.length' muestras:
		 * transferencia(x) = {valores [+-1]}
		 * */

    	
    	
    	/* principal: generar muestras (buffer)*/
        for (int i = 0; i < totalMuestras; i++) {        	     

        	/* muestra de 16bits devuelta por transferencia(x) para un solo canal */        	
        	buffer[i] = (short) (ondaSonora.calculaSample(angulo) * amplitud);
        	        	
        	
        	/* calculo del siguiente valor de angulo */
            angulo += incrementoAngulo;
            // Wrapping keeps the float angle small, so precision is not lost over long tones.
            if (angulo > Constantes.DOS_PI)
            	angulo -= Constantes.DOS_PI;
                  
            if (incrementoLogVolumen) {
            	dbFS += incrementoDBFS;
            	// In log mode the amplitude is 32767 * 10^(dBFS/20), so 0 dBFS gives 32767 and
            	// about -90.3 dBFS gives 1.
            	amplitud = (float) Math.pow(10, (LOG_MAX_VALUE + (dbFS/20)));            	
            }
            else 
            	amplitud += incrementoAmplitud;
            
            
            // During a sweep the angle step is recomputed every sample from the current frequency,
            // so the phase stays continuous.
            if (frecuenciaFinal != frecuenciaInicial) {            
                frecuencia += incrementoFrecuencia;
                incrementoAngulo = (float) (Constantes.DOS_PI * frecuencia / frecuenciaMuestreo);
            }            
        }

        if (ficheroSalida != null) {        	
        	ficheroSalida.escribeBuffer(buffer, totalMuestras);
        	ficheroSalida.cierraStreamSalida();        	
         }
         
         if (reproduce) {
         	// In static mode the samples must be in the track before play is called.
         	audioTrack.write(buffer, 0, buffer.length);
         }
    }
    
    
    
    public void parar() {    	    	
    	cambiaEstado(EstadoOndaSonora.ABORTADO);
		finalizaOndaSonora();
    }
    
    
    
    public void ajustaVolumen(Altavoz altavoz, int volumen) {
		float vMax = AudioTrack.getMaxVolume();
		float vMin = AudioTrack.getMinVolume();
		
		// Volume in percent maps linearly between the platform's minimum and maximum gains.
		float leftVol = 0.0f, rightVol = 0.0f, vol = vMin + (((vMax-vMin)*volumen)/100.0f);		
		
		switch(altavoz) {
		case IZQ:
			leftVol = vol;
			break;
		case DER:
			rightVol = vol;
			break;
		case IZQ_DER:
			leftVol = vol;
			rightVol = vol;
			break;
		// Any other speaker value leaves both sides at 0, which is silence.
		default:
			break;
		}
    	
		audioTrack.setStereoVolume(leftVol, rightVol);
    }
    
    
    
    
    /*************************************************************************************************
     * DIFERENTES PARAMETROS DE SALIDA
     *************************************************************************************************
     */
    
    
    private float getAmplitud(int numFrame) {
    	float amplitud; 
    	
    	if (incrementoLogVolumen) {
    		// Head position n maps to sample n-1, matching the number of steps applied while
    		// generating.
    		amplitud = (float) Math.pow(10, LOG_MAX_VALUE + ((dBFSInicial+(incrementoDBFS*(numFrame-1)))/20));
    	}
    	else 
    		amplitud =  amplitudInicial+(incrementoAmplitud*(numFrame-1));
    	    	
    	return amplitud;
    }
    
    
    private float getFrecuencia(int numFrame) {
    	return frecuenciaInicial + (incrementoFrecuencia * (numFrame-1));
    }

    
    /*
     * Devuelve el volumen final en %
     */
    public int getVolumenActual() {
    	// suponemos SHORT con rango Short.MIN_VALUE, -1 ... 0..., Short.MAX_VALUE , conmutacion mitad positiva a mitad negativa, 
    	// para el calculo del volumen final en % en realidad nos basta con el numero 0 ó Short.MAX_VALUE, que suponemos igual para ambas
    	int volumen = (int) (100*getAmplitudActual()/Short.MAX_VALUE);
    	
    	// With no recorded result, the amplitude -1 truncates to 0 %.
    	return volumen;    	
    }
    
    
    /*
     * Devuelve la amplitud actual máxima
     */
    public float getAmplitudActual() {			
		
		float amplitud;
		// While playing, the value follows the head position. Otherwise it is the value stored
		// when playback ended, which is -1 when none was recorded.
		if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
			amplitud = getAmplitud(audioTrack.getPlaybackHeadPosition());
		}
		else 
			amplitud = amplitudResultado;
		
		return amplitud;
    }
    
    
    public float getFrecuenciaActual() {
    	float frecuencia;    	
    	if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) 
    		frecuencia = getFrecuencia(audioTrack.getPlaybackHeadPosition());
    	else
    		frecuencia = frecuenciaResultado;    		
    	
    	return frecuencia;
    }
    
    
    /**
     * Devuelve el nivel de pico ACTUAL, expresado en dBFS
     */
    public float getDBFS() {
    	
    	return getDBFS(getAmplitudActual());
    }
    
    
    
    /**
     * Devuelve el nivel de amplitud "valor", expresado en dBFS
     * @param valor, variable amplitud penetenciente al intervalo [-32768 y 32767]
     * @return nivel en dBFS
     */
    private float getDBFS(float valor) {
    	// tipo de onda
    	float factorRMS = ondaSonora.getTipoOnda().getFactorRMS();
    	
    	// The RMS factor of the wave type scales the peak amplitude before it is compared with
    	// full scale.
    	float dbFS = (float) (20*Math.log10((factorRMS*valor)/Short.MAX_VALUE));
    			
    	return dbFS;
    }
}
