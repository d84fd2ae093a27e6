package es.ixdevan.audia.generadorOndas;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import es.ixdevan.audia.comun.Altavoz;
import es.ixdevan.audia.comun.Constantes;
import es.ixdevan.audia.util.FicheroAudio;

/**
 * Generador de un tono PCM de 16 bits mono que se carga completo en un
 * AudioTrack estático. El volumen se ajusta cada vez que el AudioTrack consume
 * un determinado número de muestras durante la reproducción del tono.
 */

public class GeneradorOndaSonora16BitsVolumenATStatic extends GeneradorOndaSonora {

	private int totalMuestras;
	private int framesIntervalo; // muestras consumidas por el audiotrack antes de ajustar el volumen
	private int incrementoVolumen;
	private float incrementoFrecuencia;
	private int volumenActual;

	private AudioTrack audioTrack;

	private float volumenResultado = -1, frecuenciaResultado = -1;

	public GeneradorOndaSonora16BitsVolumenATStatic(OndaSonora ondaSonora, Altavoz altavoz, int frecuenciaInicial,
			int frecuenciaFinal, int duracion, int volumenInicial, int volumenFinal) {
		super(ondaSonora, altavoz, frecuenciaInicial, frecuenciaFinal, duracion, volumenInicial, volumenFinal);

		codificacion = Codificacion.SIGNED_16BITS_PCM; // 16 bits/muestra
		canales = Canales.MONO; // MONO: cada Sample en el Buffer es una muestra de un canal. STEREO: Las muestras en
								// el Buffer son alternativas entre cada uno de los canales.

		// Calculando los frames de intervalo:
		// sample length: 1 muestra = 2 octetos
		// channels: 1 MONO (2 STEREO)
		// Audiotrack mide los frames en términos del channel count (y frame size):
		// frame = sample * channels
		this.totalMuestras = frecuenciaMuestreo * duracion; // esta es la talla del Buffer
		// Número de intervalos de volumen: abs(Vf-Vi)+1
		this.framesIntervalo = totalMuestras / (Math.abs(volumenFinal - volumenInicial) + 1);
		// In the line above, 88200 frames from volume 20 to 80 make 61 intervals of 88200 / 61 =
		// 1445 frames, truncated. Equal volumes form a single interval spanning the whole tone.
		this.incrementoVolumen = volumenFinal < volumenInicial ? -1 : 1;

		if (totalMuestras > 1) {
			// Dividing by n-1 makes the last sample reach the final frequency; 0 or 1 samples
			// would make the divisor zero.
			this.incrementoFrecuencia = (frecuenciaFinal - frecuenciaInicial) / (totalMuestras - 1.0f);
		} else {
			this.incrementoFrecuencia = 0;
		}

		// Inicializa indicadores de volumen y frecuencia actuales:
		this.volumenResultado = -1; // en Sigkal no se manejan números negativos. Les usamos para indicar que
									// todavía no hay un valor válido
		this.frecuenciaResultado = -1; // en Sigkal no se manejan números negativos. Les usamos para indicar que
										// todavía no hay un valor válido

		// Crea y configura el AudioTrack para su uso posterior
		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, frecuenciaMuestreo,
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
				(totalMuestras + frecuenciaMuestreo) * 2, AudioTrack.MODE_STATIC);
		// The static buffer above is in bytes: two per mono sample plus one extra second, e.g.
		// (88200 + 44100) · 2 = 264600. A static track plays only what was written into it, so the
		// whole tone must fit.
		this.volumenActual = volumenInicial;
		cambiaEstado(EstadoOndaSonora.PREPARADO);
	}

	public GeneradorOndaSonora16BitsVolumenATStatic(OndaSonora ondaSonora, Altavoz altavoz, int frecuencia,
			int duracion, int volumenInicial, int volumenFinal) {
		this(ondaSonora, altavoz, frecuencia, frecuencia, duracion, volumenInicial, volumenFinal);
	}

	@Override
	public void reproduce() {
		// Generation, gain and listener setup all come before play. A static track needs its data
		// first, and the first interval must already sound at the initial volume.
		Thread hiloReproduccion = new Thread(new Runnable() {
			@Override
			public void run() {

				// Genera el tono completo y lo carga en el audiotrack
				generaTono(ondaSonora, true, null);

				// Ajusta altavoz por donde se reproducirá el sonido
				ajustaVolumen(altavoz, volumenActual);

				// Configura las notificaciones de posición de reproducción
				audioTrack.setNotificationMarkerPosition(frecuenciaMuestreo * duracion);
				// Each notification period of framesIntervalo frames moves the gain one volume
				// step.
				audioTrack.setPositionNotificationPeriod(framesIntervalo);
				audioTrack.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener() {

					@Override
					public void onPeriodicNotification(AudioTrack track) {
						// Incrementamos el volumen actual hasta el final: al truncar framesIntervalo,
						// la última notificación llega antes de la marca de fin y no debe pasarse
						if (volumenActual != volumenFinal) {
							volumenActual = volumenActual + incrementoVolumen;
							ajustaVolumen(altavoz, volumenActual);
						}
						disparaOnGeneradorOndaSonoraNotificacionPeriodica();
					}

					@Override
					public void onMarkerReached(AudioTrack track) {
						if(estadoActual==EstadoOndaSonora.EJECUTANDO) {
							cambiaEstado(EstadoOndaSonora.TIMEOUT);
							finalizaOndaSonora();
						}
					}
				});

				// Lanza la reproducción del tono
				cambiaEstado(EstadoOndaSonora.EJECUTANDO);
				try {
					// If parar released the track meanwhile, play throws and the failure is only
					// reported.
					audioTrack.play();
					disparaOnGeneradorOndaSonoraInicioReproduccion();
				}catch(Exception ex) {
					// El AT puede haber sido liberado por otro hilo; sólo se deja constancia del aviso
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
				generaTono(ondaSonora, false, ficheroSalida);
				// Al guardar no se usa el AudioTrack creado en el constructor: se libera
				audioTrack.release();
				disparaOnGeneradorOndaSonoraFinalizado();
				
			}
		});
		hiloGeneracion.start();
	}

	/**
	 * Called once per run, by parar or at the end marker. The track is released afterwards and
	 * cannot play again.
	 */
	private void finalizaOndaSonora() {
		try {
			if(estadoActual==EstadoOndaSonora.TIMEOUT) {
				volumenResultado = -1; // en Sigkal no se manejan números negativos. Les usamos para indicar que todavía no hay un valor válido
				frecuenciaResultado = -1; // en Sigkal no se manejan números negativos. Les usamos para indicar que todavía no hay un valor válido
			} else {
				// The stop volume is the last step applied. The frequency is read before flush and
				// stop reset the head position.
				volumenResultado = this.volumenActual;
				frecuenciaResultado = getFrecuencia(audioTrack.getPlaybackHeadPosition());
			}
			if(audioTrack.getState()!=AudioTrack.STATE_NO_STATIC_DATA) { // sólo se detiene el AT si tiene datos cargados
				// flush only acts on a paused or stopped track, hence the pause first.
				audioTrack.pause();
				audioTrack.flush();
				audioTrack.stop();
			}
		} catch (Exception ex) {
			volumenResultado = -1; // en Sigkal no se manejan números negativos. Les usamos para indicar que todavía no hay un valor válido
			frecuenciaResultado = -1; // en Sigkal no se manejan números negativos. Les usamos para indicar que todavía no hay un valor válido
			System.err.println("Error al detener AT: " + audioTrack.getState());
			ex.printStackTrace();
		}
		// Release runs even when stopping failed.
		audioTrack.release();
		disparaOnGeneradorOndaSonoraFinalizado();
	}

	private void generaTono(OndaSonora ondaSonora, boolean reproduce, FicheroAudio ficheroSalida) {
		// Crea el buffer completo del audiotrack
		short[] buffer = new short[totalMuestras];
		// Samples are full scale; loudness comes only from the track gain stepped by the periodic
		// notifications.
		float frecuencia = frecuenciaInicial;
		float incrementoAngulo = (float) (Constantes.DOS_PI * frecuencia / frecuenciaMuestreo); // incremento del ángulo
																							// entre dos muestras
		float angulo = 0; // ángulo donde se calcula la muestra

		// Genera el tono recorriendo los distintos ángulos asociados al periodo de la
		// frecuencia

		int i;
		// The loop ignores the state, so the whole tone is always generated before anything is
		// written or played.
		for (i = 0; i < totalMuestras; i++) {
			float sample = ondaSonora.calculaSample(angulo); // calcula valor de la muestra en función de la onda a
																// reproducir
			buffer[i] = (short) (sample * Short.MAX_VALUE); // IMPORTANTE: en un PCM de 16 bits, la muestra debe
															// ajustarse al Short.MAX_VALUE, (y no al Byte.MAX_VALUE)

			// Calcula ángulo para siguiente iteración
			angulo = angulo + incrementoAngulo;
			// Wrapping keeps the float angle small so its precision does not degrade on long
			// tones.
			if (angulo > Constantes.DOS_PI)
				angulo -= Constantes.DOS_PI;

			// Calcula frecuencia instantánea
			if (this.frecuenciaFinal != this.frecuenciaInicial) {
				frecuencia = frecuencia + incrementoFrecuencia;
				// The phase keeps accumulating while its step changes, so the sweep has no jumps.
				incrementoAngulo = (float) (Constantes.DOS_PI * frecuencia / frecuenciaMuestreo);
			}
		}

		// Guarda los datos generados en el fichero de salida
		if(ficheroSalida!=null) {
			// The file receives the same full-scale samples as the track and is closed right
			// after.
			ficheroSalida.escribeBuffer(buffer, i);
			ficheroSalida.cierraStreamSalida();
		}
		
		// Carga los datos generados en el audiotrack
		if(reproduce)
			audioTrack.write(buffer, 0, i);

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
		float vol = volumenMinimo + ((volumenMaximo - volumenMinimo) * volumen) / 100f;
		float volIzq = 0;
		float volDer = 0;
		switch (altavoz) {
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

	@Override
	public int getVolumenActual() {
		// Returns the last step applied, even after the tone has stopped.
		return this.volumenActual;
	}

	@Override
	public float getAmplitudActual() {
		// Integer arithmetic truncates: volume 50 gives 16383.
		return (this.volumenActual * Short.MAX_VALUE) / 100;
	}

	private float getFrecuencia(int numFrame) {
		// The numFrame - 1 makes head position 1 give exactly the initial frequency.
		return frecuenciaInicial + (incrementoFrecuencia * (float) (numFrame - 1));
	}

	@Override
	public float getFrecuenciaActual() {
		float frecuenciaActual;
		// While playing, the value follows the playback head. Otherwise it is the stored result,
		// which is -1 unless parar stopped the tone.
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
		// Volume 100 with a factor of 0.707 gives about -3 dBFS; volume 0 gives -Infinity.
		float dBFS = (float)(20 * Math.log10(amplitud * factorRMS / Short.MAX_VALUE));
		return dBFS;
	}
}
