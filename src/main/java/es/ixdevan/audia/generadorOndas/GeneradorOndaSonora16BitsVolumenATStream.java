/*
 * Generates a 16-bit mono PCM tone and either plays it through a streaming AudioTrack or writes it
 * to a file. Over the duration, its frequency moves linearly from the start value to the end
 * value, and its volume moves one unit at a time from the start volume to the end volume. The
 * constructor works out the sample count, the frames per volume step and the per-sample frequency
 * increment, then opens the track. Playback runs on a new thread: position callbacks step the
 * volume and detect the end. finalizaOndaSonora, reached from the end marker or from parar,
 * records the results and stops and releases the track.
 */
package es.ixdevan.audia.generadorOndas;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import es.ixdevan.audia.comun.Altavoz;
import es.ixdevan.audia.comun.Constantes;
import es.ixdevan.audia.util.FicheroAudio;

public class GeneradorOndaSonora16BitsVolumenATStream extends GeneradorOndaSonora
{
	private AudioTrack audioTrack;
	private int tamBufferAudioTrack;

	private int framesIntervalo;
	private int incrementoVolumen;

	private float incrementoFrecuencia;

	private float volumenResultado = -1;
	private float frecuenciaResultado = -1;
	private int totalMuestras;

	private int volumenActual;

	public GeneradorOndaSonora16BitsVolumenATStream(OndaSonora ondaSonora, Altavoz altavoz, int frecuenciaInicial, int frecuenciaFinal, int duracion, int volumenInicial, int volumenFinal)
	{
		super(ondaSonora, altavoz, frecuenciaInicial, frecuenciaFinal, duracion, volumenInicial, volumenFinal);
		codificacion = GeneradorOndaSonora.Codificacion.SIGNED_16BITS_PCM;
		canales = GeneradorOndaSonora.Canales.MONO;

		totalMuestras = frecuenciaMuestreo * duracion;

		// The +1 avoids dividing by zero when both volumes are equal. For example, 1000 samples
		// going from volume 40 to 44 gives 1000/5 = 200 frames per volume step.
		framesIntervalo = totalMuestras / (Math.abs(volumenFinal - volumenInicial) + 1);

		incrementoVolumen = (volumenFinal < volumenInicial ? -1 : 1);
		// Dividing by totalMuestras-1 makes the last sample land exactly on frecuenciaFinal: going
		// from 1000 to 2000 Hz over 1001 samples adds 1 Hz per sample. With a single sample there
		// is no step.
		if(totalMuestras>1)
			incrementoFrecuencia = (float)(frecuenciaFinal-frecuenciaInicial) / (float)(totalMuestras - 1);
		else
			incrementoFrecuencia=0;

		volumenResultado = -1;
		frecuenciaResultado = -1;

		// This is a byte count; generaTono halves it to size its short buffer.
		tamBufferAudioTrack = AudioTrack.getMinBufferSize(frecuenciaMuestreo, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);

		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, frecuenciaMuestreo, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, tamBufferAudioTrack, AudioTrack.MODE_STREAM);
		volumenActual = volumenInicial;

		cambiaEstado(EstadoOndaSonora.PREPARADO);
	}

	public GeneradorOndaSonora16BitsVolumenATStream(OndaSonora ondaSonora, Altavoz altavoz, int frecuencia, int duracion, int volumenInicial, int volumenFinal)
	{
		this(ondaSonora, altavoz, frecuencia, frecuencia, duracion, volumenInicial, volumenFinal);
	}

	@Override
	public void reproduce()
	{
		new Thread(new Runnable()
		{
		    @Override
			public void run()
		    {
		    	ajustaVolumen(altavoz, volumenActual);
				// The marker sits at the total frame count, so onMarkerReached fires once every
				// generated sample has been played.
				audioTrack.setNotificationMarkerPosition(frecuenciaMuestreo * duracion);
				audioTrack.setPositionNotificationPeriod(framesIntervalo);
				audioTrack.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener()
				{
					@Override
					public void onPeriodicNotification(AudioTrack track)
					{
						// Each periodic notification moves the volume one unit towards
						// volumenFinal.
						volumenActual += incrementoVolumen;
						ajustaVolumen(altavoz, volumenActual);
						disparaOnGeneradorOndaSonoraNotificacionPeriodica();
					}

					@Override
					public void onMarkerReached(AudioTrack track)
					{
						// The state check stops a run already ended by parar (ABORTADO) from being
						// finalised a second time.
						if (estadoActual == EstadoOndaSonora.EJECUTANDO)
						{
							cambiaEstado(EstadoOndaSonora.TIMEOUT);
							finalizaOndaSonora();
						}
					}
				});

				// The state must be set before generaTono, because its loops run only while the
				// state is EJECUTANDO.
				cambiaEstado(EstadoOndaSonora.EJECUTANDO);
				try
				{
					audioTrack.play();
					disparaOnGeneradorOndaSonoraInicioReproduccion();
					generaTono(ondaSonora, true, null);
				}
				catch(Exception excep)
				{
					System.err.println("AVISO: no se ha podido lanzar la reproducción del audiotrack. El AT no está inicializado correctamente. Es posible que otro hilo haya liberado los recursos");
				}
			}
		}).start();
	}

	@Override
	public void guarda(final FicheroAudio ficheroSalida)
	{
		new Thread(new Runnable()
		{
		    @Override
			public void run()
		    {
				cambiaEstado(EstadoOndaSonora.EJECUTANDO);
				disparaOnGeneradorOndaSonoraInicioReproduccion();
				generaTono(ondaSonora, false, ficheroSalida);
				// Al guardar no se usa el AudioTrack creado en el constructor: se libera
				audioTrack.release();
				disparaOnGeneradorOndaSonoraFinalizado();
			}
		}).start();
	}

	private void finalizaOndaSonora()
	{
		try
		{
			// After a natural end, no result is recorded. After parar, the volume and the
			// frequency at the playback head are kept as the point where playback was stopped.
			if (estadoActual == EstadoOndaSonora.TIMEOUT)
			{
				volumenResultado = -1;
				frecuenciaResultado = -1;
			}
			else
			{
				volumenResultado = volumenActual;
				frecuenciaResultado = getFrecuencia(audioTrack.getPlaybackHeadPosition());
			}
			audioTrack.pause();
			audioTrack.flush();
			audioTrack.stop();
		}
		catch (Exception e)
		{
			volumenResultado = -1;
			frecuenciaResultado = -1;
			System.err.println("Error al detener AT: " + audioTrack.getState());
			e.printStackTrace();
		}
		// The release runs even when stopping the track throws.
		audioTrack.release();
		disparaOnGeneradorOndaSonoraFinalizado();
	}

	private void generaTono(OndaSonora ondaSonora, boolean reproduce, FicheroAudio ficheroSalida)
	{
		short[] buffer = new short[(tamBufferAudioTrack/2)];
		float frecuenciaActual=frecuenciaInicial;
		float angularFrequency = (float) (Constantes.DOS_PI * frecuenciaActual / frecuenciaMuestreo);
		float angle = 0;
		int i=0;
		// Each pass fills the buffer and then writes it out. The state checks in both loops let
		// parar end generation in the middle of a buffer.
		while (i < totalMuestras && estadoActual == EstadoOndaSonora.EJECUTANDO)
		{
			int cont=0;
			for(; cont<buffer.length && i < totalMuestras && estadoActual == EstadoOndaSonora.EJECUTANDO; i++, cont++)
			{

				float sample = ondaSonora.calculaSample(angle);
				// This scales the [-1, 1] sample to the signed 16-bit range.
				buffer[cont] = (short) (sample * Short.MAX_VALUE);
				angle += angularFrequency;
				// Wrapping keeps the angle within one period, which is the range the sample
				// generators expect.
				if (angle > Constantes.DOS_PI)  angle -= Constantes.DOS_PI;
				
				// For a sweep, the phase increment is recomputed after every sample, so the
				// frequency changes smoothly.
				if(this.frecuenciaFinal!=this.frecuenciaInicial)
				{
					frecuenciaActual+=incrementoFrecuencia;
					angularFrequency = (float) (Constantes.DOS_PI * frecuenciaActual / frecuenciaMuestreo);
				}
					
			}

			// Se vuelca lo generado: el buffer completo, o la parte rellenada si se ha terminado o parado
			if (ficheroSalida != null)
				ficheroSalida.escribeBuffer(buffer, cont);
			if (reproduce)
				audioTrack.write(buffer, 0, cont);
		}

		if (ficheroSalida != null)
			ficheroSalida.cierraStreamSalida();
	}

	@Override
	public void parar()
	{
		cambiaEstado(GeneradorOndaSonora.EstadoOndaSonora.ABORTADO);
		finalizaOndaSonora();
	}

	public void ajustaVolumen(Altavoz altavoz, int volumen)
	{
		float volMaximo = AudioTrack.getMaxVolume();
		float volMinimo = AudioTrack.getMinVolume();
		
		// volumen is a 0–100 level mapped linearly onto the track's gain range. For
		// example, 50 gives the midpoint.
		float volUsar = volMinimo + ((volMaximo-volMinimo)*volumen /100f);
		
		float volumenIzq = 0f;
		float volumenDer = 0f;

		// A speaker that is not selected gets a gain of 0 and is silent.
		switch (altavoz) {
			case IZQ:
				volumenIzq = volUsar;
				break;
			case DER:
				volumenDer = volUsar;
				break;
			case IZQ_DER:
				volumenIzq = volUsar;
				volumenDer = volUsar;
				break;
		}
		
		audioTrack.setStereoVolume(volumenIzq, volumenDer);
	}

	@Override
	public int getVolumenActual()
	{
		return volumenActual;
	}

	/**
	 * This uses integer arithmetic: volume 50 gives 50*32767/100 = 16383.
	 */
	@Override
	public float getAmplitudActual()
	{
		// El volumen va de 0 a 100; se lleva a la escala de amplitud de 16 bits
		return volumenActual * Short.MAX_VALUE / 100;
	}

	private float getFrecuencia(int numFrame)
	{
		// Frame n maps to sample n-1 of the sweep: with a 1 Hz step, frame 101 gives
		// frecuenciaInicial+100.
		return frecuenciaInicial + (incrementoFrecuencia * (numFrame-1));
	}

	@Override
	public float getFrecuenciaActual()
	{
		float resultado;
		// While the track is playing, the frequency comes from the live head position. Otherwise
		// the stored result is returned, which is -1 after a natural end.
		if(audioTrack.getPlayState()==AudioTrack.PLAYSTATE_PLAYING)
			resultado = getFrecuencia(audioTrack.getPlaybackHeadPosition());
		else
			resultado = frecuenciaResultado;
		return resultado;
	}

	@Override
	public float getDBFS()
	{
		return getDBFS(getAmplitudActual());
	}

	private float getDBFS(float amplitud)
	{
		float rms = ondaSonora.getTipoOnda().getFactorRMS();
		// With an RMS factor of 0.5, full amplitude gives 20*log10(0.5) ≈ -6 dBFS. Volume 0 gives
		// log10(0), which is negative infinity.
		return (float) (20 * Math.log10(amplitud*rms/Short.MAX_VALUE));
	}
}
