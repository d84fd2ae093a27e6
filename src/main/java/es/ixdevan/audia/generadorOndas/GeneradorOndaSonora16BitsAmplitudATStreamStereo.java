package es.ixdevan.audia.generadorOndas;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import es.ixdevan.audia.comun.Altavoz;
import es.ixdevan.audia.comun.Configuracion;
import es.ixdevan.audia.comun.Constantes;
import es.ixdevan.audia.util.FicheroAudio;

/**
 * Streams a stereo 16-bit PCM tone in chunks. The fade from initial to final volume is written
 * into the sample values, and the track gain only selects the channels.
 */
public class GeneradorOndaSonora16BitsAmplitudATStreamStereo extends GeneradorOndaSonora {

	private int totalMuestras;
	private float amplitudInicial;
	private float amplitudFinal;
	private float dBFSInicial;
	private float dBFSFinal;
	
	private float incrementoAmplitud;
	private float incrementoFrecuencia;
	private float incrementoDBFS; // sólo se usa cuando se utiliza atenuación
									// logarítmica por volumen
	
	private AudioTrack audioTrack;
	private int tamBufferAudioTrack;
	
	private static final float MAX_VALUE = (float)Short.MAX_VALUE;
	/**
	 * log10(32767) is about 4.515, so 10^(dBFS/20 + LOG_MAX_VALUE) equals 32767 · 10^(dBFS/20).
	 */
	private static final float LOG_MAX_VALUE = (float)Math.log10(MAX_VALUE);
	private static final float MAX_dBFS_VALUE = (float)(20 * Math.log10(1.0f));
	/**
	 * 0 dBFS is full scale and about -90.3 dBFS is one step of a 16-bit sample; volumes 0..100 are
	 * mapped onto this range.
	 */
	private static final float MIN_dBFS_VALUE = (float)(20 * Math.log10(1.0f / MAX_VALUE));

	private float amplitudResultado = -1, frecuenciaResultado = -1;
	
	private boolean incrementoLogVolumen = Configuracion.getBoolean("incrementoLogaritmicoVolumen");
	
	public GeneradorOndaSonora16BitsAmplitudATStreamStereo(OndaSonora ondaSonora, Altavoz altavoz, int frecuenciaInicial, int frecuenciaFinal, int duracion, int volumenInicial,
			int volumenFinal) {
		super(ondaSonora, altavoz, frecuenciaInicial, frecuenciaFinal, duracion, volumenInicial, volumenFinal);

		codificacion = Codificacion.SIGNED_16BITS_PCM;
		canales = Canales.STEREO;
		
		// El volumen inicial y final se pueden definir en función del volumen máximo lineal (opción habitual):
		this.amplitudInicial = volumenInicial * (int)MAX_VALUE / 100;
		// Integer arithmetic truncates both amplitudes: volume 50 gives 50 · 32767 / 100 = 16383.
		this.amplitudFinal = volumenFinal * (int)MAX_VALUE / 100;
		
		// El volumen inicial y final se pueden definir como el nivel en dBFS donde lo máximo es 0 (opción para atenuación logarítmica):
		this.dBFSInicial = (MAX_dBFS_VALUE - MIN_dBFS_VALUE) * volumenInicial / 100 + MIN_dBFS_VALUE;
		// Both levels map volume 0..100 linearly onto dBFS: 0 gives about -90.3, 50 about -45.2
		// and 100 gives 0.
		this.dBFSFinal = (MAX_dBFS_VALUE - MIN_dBFS_VALUE) * volumenFinal / 100 + MIN_dBFS_VALUE;
		
		// The duration counts seconds of frames, e.g. 44100 Hz · 2 = 88200 frames.
		this.totalMuestras = frecuenciaMuestreo * duracion;
		// Steps divide by n-1 so the last frame lands exactly on the final value, e.g. 0 to 32767
		// over 3 frames steps by 16383.5. With 0 or 1 frames the divisor would be zero, so the
		// values stay constant.
		if(totalMuestras > 1) {
			this.incrementoAmplitud = (amplitudFinal - amplitudInicial) / ((float)totalMuestras - 1.0f);
			this.incrementoDBFS = (dBFSFinal - dBFSInicial) / ((float)totalMuestras - 1.0f);
			this.incrementoFrecuencia = (frecuenciaFinal - frecuenciaInicial) / ((float) this.totalMuestras - 1.0f);
		} else {
			this.incrementoAmplitud = 0;
			this.incrementoDBFS = 0;
			this.incrementoFrecuencia = 0;
		}
		
		// Inicializa indicadores de amplitud y frecuencia actuales:
		this.amplitudResultado = -1; // en Sigkal no se manejan números negativos. Les usamos para indicar que todavía no hay un valor válido
		this.frecuenciaResultado = -1; // en Sigkal no se manejan números negativos. Les usamos para indicar que todavía no hay un valor válido
		
		// Crea y configura el AudioTrack para su uso posterior
		tamBufferAudioTrack = AudioTrack.getMinBufferSize(frecuenciaMuestreo, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
		// The minimum size is in bytes and generaTono derives its chunk length from it. Stream
		// mode lets the tone be written while it plays, so it never has to fit in the track at
		// once.
		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, frecuenciaMuestreo, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT, tamBufferAudioTrack, AudioTrack.MODE_STREAM);
		// Track gain stays at maximum on the selected channels and zero on the other, so loudness
		// changes come only from the samples.
		ajustaVolumen(altavoz, 100);
		cambiaEstado(EstadoOndaSonora.PREPARADO);
	}

	public GeneradorOndaSonora16BitsAmplitudATStreamStereo(OndaSonora ondaSonora, Altavoz altavoz, int frecuencia, int duracion, int volumenInicial, int volumenFinal) {
		this(ondaSonora, altavoz, frecuencia, frecuencia, duracion, volumenInicial, volumenFinal);
	}

	@Override
	public void reproduce() {
		Thread hiloReproduccion = new Thread(new Runnable() {
			@Override
			public void run() {

				// Configura las notificaciones de posición de reproducción
				audioTrack.setNotificationMarkerPosition(frecuenciaMuestreo * duracion);
				// The marker above equals totalMuestras, so it fires only once every frame has
				// been played.
				audioTrack.setPositionNotificationPeriod(frecuenciaMuestreo / 10); // notifica 10 veces por segundo
				audioTrack.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener() {

					@Override
					public void onPeriodicNotification(AudioTrack track) {
						disparaOnGeneradorOndaSonoraNotificacionPeriodica();
					}

					@Override
					public void onMarkerReached(AudioTrack track) {
						// Only a tone still running ends as TIMEOUT. After parar the state is
						// already ABORTADO and finalizaOndaSonora has run, so it is not repeated.
						if(estadoActual==EstadoOndaSonora.EJECUTANDO) {
							cambiaEstado(EstadoOndaSonora.TIMEOUT);
							finalizaOndaSonora();
						}
					}
				});

				// Reproduce el tono y envía buffers de sonido evitando desbordar la memoria
				cambiaEstado(EstadoOndaSonora.EJECUTANDO);
				try {
					audioTrack.play();
					disparaOnGeneradorOndaSonoraInicioReproduccion();
					// Stream writes block until the track has room, which paces generation to
					// playback. The call returns when all frames are written or the state leaves
					// EJECUTANDO.
					generaTono(ondaSonora, true, null);
				}catch(Exception ex) {
					ex.printStackTrace();
					System.err.println("AVISO: no se ha podido lanzar la reproducción del audiotrack. El AT no está inicializado correctamente. Es posible que otro hilo haya liberado los recursos");
				}
				
			}
		});
		hiloReproduccion.start();
	}

	@Override
	public void guarda(FicheroAudio ficheroSalida) {
		Thread hiloGeneracion = new Thread(new Runnable() {
			@Override
			public void run() {

				// Genera el tono y lo guarda en el fichero de salida
				cambiaEstado(EstadoOndaSonora.EJECUTANDO);
				disparaOnGeneradorOndaSonoraInicioReproduccion();
				// No track is used here: samples go only to the file, and listeners are told the
				// end once the file has been written.
				generaTono(ondaSonora, false, ficheroSalida);
				// Al guardar no se usa el AudioTrack creado en el constructor: se libera
				audioTrack.release();
				disparaOnGeneradorOndaSonoraFinalizado();
				
			}
		});
		hiloGeneracion.start();
	}

	/**
	 * Called once per run, either by parar or by the end marker. After release the track cannot
	 * play again.
	 */
	private void finalizaOndaSonora() {
		try {
			if(estadoActual==EstadoOndaSonora.TIMEOUT) {
				amplitudResultado = -1; // en Sigkal no se manejan números negativos. Les usamos para indicar que todavía no hay un valor válido
				frecuenciaResultado = -1; // en Sigkal no se manejan números negativos. Les usamos para indicar que todavía no hay un valor válido
			} else {
				// Read before flush and stop, which reset the playback head position to zero.
				amplitudResultado = getAmplitud(audioTrack.getPlaybackHeadPosition());
				frecuenciaResultado = getFrecuencia(audioTrack.getPlaybackHeadPosition());
			}
			// flush only acts on a paused or stopped track, hence the pause first.
			audioTrack.pause();
			audioTrack.flush();
			audioTrack.stop();
		} catch (Exception ex) {
			amplitudResultado = -1; // en Sigkal no se manejan números negativos. Les usamos para indicar que todavía no hay un valor válido
			frecuenciaResultado = -1; // en Sigkal no se manejan números negativos. Les usamos para indicar que todavía no hay un valor válido
			System.err.println("Error al detener AT: " + audioTrack.getState());
			ex.printStackTrace();
		}
		// Release runs even when stopping failed, and listeners are always notified afterwards.
		audioTrack.release();
		disparaOnGeneradorOndaSonoraFinalizado();
	}

	private void generaTono(OndaSonora ondaSonora, boolean reproduce, FicheroAudio ficheroSalida) {
		// Crea el buffer que se va rellenando y enviando al audiotrack
		short[] buffer = new short[(tamBufferAudioTrack + (tamBufferAudioTrack % 2))/2];
		// The chunk holds the minimum buffer in shorts, rounded up: 3528 bytes give 1764 shorts,
		// that is 882 stereo frames.
		float frecuencia = frecuenciaInicial;
		float incrementoAngulo = (float) (Constantes.DOS_PI * frecuencia / frecuenciaMuestreo); // incremento del ángulo entre dos muestras
		float angulo = 0; // ángulo donde se calcula la muestra
		float amplitud = getAmplitud(1);
		float dBFS = dBFSInicial;

		int numMuestras = 0;
		while((numMuestras < totalMuestras) && (estadoActual==EstadoOndaSonora.EJECUTANDO)) {
			int i=0;
			// i counts frames, and frame i fills shorts 2i and 2i+1. The state check lets parar
			// stop generation between frames.
			for(; (i < buffer.length / 2) && (numMuestras < totalMuestras) && (estadoActual==EstadoOndaSonora.EJECUTANDO); numMuestras++, i++) {
				float sample = ondaSonora.calculaSample(angulo); // calcula valor de la muestra en función de la onda a reproducir

				// Sólo suenan los canales correspondientes al altavoz de salida
				if((this.altavoz==Altavoz.IZQ)||(this.altavoz==Altavoz.IZQ_DER))
					buffer[i * 2] = (short) (sample * amplitud); // canal izquierdo (las muestras de los canales van intercaladas, siendo 2xi la muestra del canal izquierdo y 2xi+1 la del derecho)
				else
					buffer[i * 2] = 0; // canal izquierdo

				if((this.altavoz==Altavoz.DER)||(this.altavoz==Altavoz.IZQ_DER))
					buffer[i * 2 + 1] = (short) (sample * amplitud); // canal derecho (las muestras de los canales van intercaladas, siendo 2xi la muestra del canal izquierdo y 2xi+1 la del derecho)
				else
					buffer[i * 2 + 1] = 0; // canal derecho

				// Calcula ángulo para siguiente iteración
				angulo += incrementoAngulo;
				// Wrapping keeps the float angle small so its precision does not degrade on long
				// tones.
				if(angulo > Constantes.DOS_PI)
					angulo -= Constantes.DOS_PI;

				// Calcula amplitud instantánea (sirve para la siguiente iteración)
				if(this.incrementoLogVolumen) {
					// Se ajusta el volumen logarítmicamente, convirtiendo el nivel en dBFS a amplitud lineal:
					dBFS += incrementoDBFS;
					// This equals 32767 · 10^(dBFS/20), e.g. -6.02 dBFS gives about 16384. Each
					// sample uses the amplitude computed after the previous one.
					amplitud = (float) Math.pow(10, (dBFS / 20f) + LOG_MAX_VALUE);
				} else {
					amplitud += incrementoAmplitud;
				}

				// Calcula frecuencia instantánea
				if(this.frecuenciaFinal != this.frecuenciaInicial) {
					// The phase keeps accumulating while its step changes, so the sweep has no
					// jumps.
					frecuencia += incrementoFrecuencia;
					incrementoAngulo = (float) (Constantes.DOS_PI * frecuencia / (float)frecuenciaMuestreo);
				}
			}

			// Guarda los datos generados en el fichero de salida
			if(ficheroSalida!=null) {
				// Writing 2·i shorts means a final partial chunk sends only the frames it filled.
				ficheroSalida.escribeBuffer(buffer, 2*i);
			}
			
			// Reproduce los datos generados en los altavoces
			if(reproduce) {
				audioTrack.write(buffer, 0, 2*i);
			}
			
		}
		// The file is closed even when generation stopped early.
		if(ficheroSalida!=null) {
			ficheroSalida.cierraStreamSalida();
		}
	}

	@Override
	public void parar() {
		cambiaEstado(EstadoOndaSonora.ABORTADO);
		finalizaOndaSonora();
	}

	/**
	 * Maps volume 0..100 linearly between the track's minimum and maximum gain, e.g. 50 gives the
	 * midpoint. The channel not selected by altavoz stays at 0.
	 */
	public void ajustaVolumen(Altavoz altavoz, int volumen) {
		float volumenMaximo = AudioTrack.getMaxVolume();
		float volumenMinimo = AudioTrack.getMinVolume();
		float vol = volumenMinimo + ((volumenMaximo - volumenMinimo) * volumen)  / 100f;
		float volIzq = 0;
		float volDer = 0;
		switch(altavoz) {
		case IZQ:
			volIzq = vol;
			break;
		case DER:
			volDer = vol;
			break;
		case IZQ_DER:
			volIzq = vol;
			volDer = vol;
			break;
		}
		audioTrack.setStereoVolume(volIzq, volDer);
	}

	private float getAmplitud(int numFrame) {
		float amplitud;
		if(this.incrementoLogVolumen) {
			// Se ajusta el volumen logarítmicamente, convirtiendo el nivel en dBFS a amplitud lineal:
			float dBFS = this.dBFSInicial + (this.incrementoDBFS * (numFrame - 1));
			// The numFrame - 1 matches generaTono, so head position 1 gives exactly the initial
			// value.
			amplitud = (float) Math.pow(10, (dBFS / 20.0f) + LOG_MAX_VALUE);
		} else {
			amplitud = this.amplitudInicial + (this.incrementoAmplitud * (numFrame - 1));
		}
		return amplitud;
	}

	private float getFrecuencia(int numFrame) {
		return this.frecuenciaInicial + (this.incrementoFrecuencia * (numFrame - 1));
	}

	@Override
	public int getVolumenActual() {
		// Percent of full scale; the -1 result marker truncates to 0 here.
		return (int)(getAmplitudActual() * 100 / MAX_VALUE);
	}

	@Override
	public float getAmplitudActual() {
		float amplitudActual;
		// While playing, the value follows the playback head. Otherwise it is the stored result,
		// which is -1 before a stop or after a timeout.
		if(audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
			amplitudActual = getAmplitud(audioTrack.getPlaybackHeadPosition());
		} else {
			amplitudActual = amplitudResultado;
		}
		return amplitudActual;
	}

	@Override
	public float getFrecuenciaActual() {
		float frecuenciaActual;
		if(audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
			frecuenciaActual = getFrecuencia(audioTrack.getPlaybackHeadPosition());
		} else {
			frecuenciaActual = frecuenciaResultado;
		}
		return frecuenciaActual;
	}

	@Override
	public float getDBFS() {
		float dBFS = getDBFS(getAmplitudActual());
		return dBFS;
	}

	private float getDBFS(float amplitud) {
		float factorRMS = ondaSonora.getTipoOnda().getFactorRMS();
		// Amplitude 32767 with a factor of 0.707 gives about -3 dBFS. Amplitude 0 gives -Infinity,
		// and the -1 marker gives NaN.
		float dBFS = (float)(20 * Math.log10(amplitud * factorRMS / MAX_VALUE));
		return dBFS;
	}

}
