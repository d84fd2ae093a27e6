package es.ixdevan.audia.generadorOndas;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import es.ixdevan.audia.comun.Altavoz;
import es.ixdevan.audia.comun.Configuracion;
import es.ixdevan.audia.comun.Constantes;
import es.ixdevan.audia.util.FicheroAudio;

/**
 * Generador de ondas sonoras utilizando un android.media.AudioTrack en modo STREAM, de manera que durante
 * la generación de la onda se va variando tanto la frecuencia como la intensidad.</br>
 * <b>IMPORTANTE:</b> Al mantener abierto el AudioTrack durante toda la vida del generador, se debe finalizar
 * el uso del generador (método {@code parar()}) para liberar sus recursos.
 */
public class GeneradorOndaSonora16BitsAmplitudATStream extends GeneradorOndaSonora {
    /**
     * Holds log10(32767), about 4.515, so that 10^(dBFS/20 + LOG_MAX_VALUE) equals 32767 *
     * 10^(dBFS/20) and turns a dBFS level back into a short-range amplitude.
     */
    private static final float LOG_MAX_VALUE = (float) Math.log10(Short.MAX_VALUE);
    private AudioTrack audioTrack;

    private float amplitudInicial; // Amplitud inicial del generador
    private float amplitudFinal; // Amplitud final del generador

    private float dBFSInicial;
    private float dBFSFinal;

    private int totalMuestras;

    private float incrementoAmplitud;
    private float incrementoDBFS;
    private float incrementoFrecuencia;

    private float amplitudResultado;
    private float frecuenciaResultado;

    private boolean incrementoLogVolumen;

    private int tamBufferAudioTrack;


    public GeneradorOndaSonora16BitsAmplitudATStream(OndaSonora ondaSonora, Altavoz altavoz, int frecuenciaInicial, int frecuenciaFinal,
                                                  int duracion, int volumenInicial, int volumenFinal) {
        super(ondaSonora, altavoz, frecuenciaInicial, frecuenciaFinal, duracion, volumenInicial, volumenFinal);

        // Valores por defecto de instancia
        this.codificacion = GeneradorOndaSonora.Codificacion.SIGNED_16BITS_PCM;
        this.canales = Canales.MONO;

        // -1 marks that no final result exists yet.
        this.amplitudResultado = -1;
        this.frecuenciaResultado = -1;

        this.incrementoLogVolumen = Configuracion.getBoolean("incrementoLogaritmicoVolumen");


        // Los calculos siguientes se simplifican con un rango de 0 a 32767, simplemente
        // hay que multiplicarlos por Short.Max_VALUE/100 (32767/100) para escalar de % a amplitud y viceversa
        this.amplitudInicial = volumenInicial * Short.MAX_VALUE / 100;
        this.amplitudFinal = volumenFinal * Short.MAX_VALUE / 100;
        // The quietest level is one unit out of 32767, about -90.3 dBFS, and full scale is 0 dBFS.
        // A volume percentage maps linearly onto that dB range, so 50% gives about -45.2 dBFS, an
        // amplitude near 181.
        float dBFSMin = (float) (20.0 * Math.log10(1.0F / Short.MAX_VALUE));
        float dBFSMax = (float) (20.0 * Math.log10(1.0));
        this.dBFSInicial = (dBFSMax - dBFSMin) * volumenInicial / 100.0F + dBFSMin;
        this.dBFSFinal = (dBFSMax - dBFSMin) * volumenFinal / 100.0F + dBFSMin;

        this.totalMuestras = GeneradorOndaSonora.frecuenciaMuestreo * duracion;
        // Dividing by totalMuestras - 1 makes the last sample land exactly on the final value;
        // with 3 samples ramping from 0 to 100 the step is 50. With zero or one sample there is no
        // ramp, which also avoids dividing by zero.
        if (totalMuestras>1){
            this.incrementoAmplitud = ((amplitudFinal - amplitudInicial) / (totalMuestras - 1));
            this.incrementoDBFS = (dBFSFinal - dBFSInicial) / (totalMuestras - 1.0F);
            this.incrementoFrecuencia = ((frecuenciaFinal - frecuenciaInicial) / (float) (totalMuestras - 1));
        }else{
            this.incrementoAmplitud = 0;
            this.incrementoDBFS = 0;
            this.incrementoFrecuencia = 0;
        }

        this.amplitudResultado = -1;
        this.frecuenciaResultado = -1;

        // Inicializa el objeto AudioTrack
        this.tamBufferAudioTrack = AudioTrack.getMinBufferSize(GeneradorOndaSonora.frecuenciaMuestreo,
                AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        this.audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, GeneradorOndaSonora.frecuenciaMuestreo,
                AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, tamBufferAudioTrack,
                AudioTrack.MODE_STREAM);

        // The track gain stays at full level; the amplitude envelope lives entirely in the
        // samples. This call only chooses which speaker sounds.
        ajustaVolumen(altavoz, 100);

        // Situa el generador en estado preparado
        cambiaEstado(EstadoOndaSonora.PREPARADO);
    }

    public GeneradorOndaSonora16BitsAmplitudATStream(OndaSonora ondaSonora, Altavoz altavoz, int frecuencia,
                                                  int duracion, int volumenInicial, int volumenFinal) {

        this(ondaSonora, altavoz, frecuencia, frecuencia, duracion, volumenInicial, volumenFinal);
    }

    @Override
    public void reproduce() {
        // Playback runs on its own thread because the write loop blocks until the whole tone is
        // queued.
        Thread threadReproduccion = new Thread(new Runnable() {
            @Override
            public void run() {
                // Marca el final de la onda: el listener se notifica cuando la reproducción alcanza esa posición
                audioTrack.setNotificationMarkerPosition(GeneradorOndaSonora.frecuenciaMuestreo * duracion);
                // Notificación periódica cada décima de segundo (medido en frames)
                audioTrack.setPositionNotificationPeriod(GeneradorOndaSonora.frecuenciaMuestreo / 10);
                audioTrack.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener() {
                    @Override
                    public void onPeriodicNotification(AudioTrack track) {
                        disparaOnGeneradorOndaSonoraNotificacionPeriodica();
                    }

                    @Override
                    public void onMarkerReached(AudioTrack track) {
                        // The state check means only a natural end becomes TIMEOUT. After parar()
                        // the state is ABORTADO, so the track is not finalized a second time.
                        if (estadoActual == EstadoOndaSonora.EJECUTANDO) {
                            // Ajusta el estado a TIMEOUT
                            cambiaEstado(EstadoOndaSonora.TIMEOUT);
                            // Finaliza el generador
                            finalizaOndaSonora();
                        }
                    }
                });

                // Situa el generador en estado ejecutando
                cambiaEstado(EstadoOndaSonora.EJECUTANDO);

                // Inicia la reprodución
                try {
                    // Start playback => estado PLAYSTATE_PLAYING)
                    audioTrack.play();

                    disparaOnGeneradorOndaSonoraInicioReproduccion();

                    generaTono(ondaSonora, true, null);
                } catch (Exception e) {
                    // Se puede producir un error si se accede a un Audiotrack cuyos recursos
                    // se han liberado desde otro hilo
                    System.err.println(
                            "AVISO: no se ha podido lanzar la reproducci\u00f3n del audiotrack. El AT no est\u00e1 inicializado " +
                                    "correctamente. Es posible que otro hilo haya liberado los recursos");
                }
            }
        });
        threadReproduccion.start();
    }

    @Override
    public void guarda(FicheroAudio ficheroSalida) {
        // No AudioTrack is used here, so the end is signalled after the file is written and
        // closed, not by a marker.
        Thread threadGeneracion = new Thread(new Runnable() {
            @Override
            public void run() {

                // Situa el generador en estado ejecutando
                cambiaEstado(EstadoOndaSonora.EJECUTANDO);
                disparaOnGeneradorOndaSonoraInicioReproduccion();

                // Genera la señal mono y la escribe en el fichero de salida
                generaTono(ondaSonora, false, ficheroSalida);

                // Al guardar no se usa el AudioTrack creado en el constructor: se libera
                audioTrack.release();
                disparaOnGeneradorOndaSonoraFinalizado();
            }
        });
        threadGeneracion.start();
    }

    private void finalizaOndaSonora() {
        try {
            if(estadoActual == EstadoOndaSonora.TIMEOUT){
                this.amplitudResultado = -1;
                this.frecuenciaResultado = -1;
            }else{
                // The values are read at the current head position before stopping, because once
                // the track is not playing the getters return these stored results.
                this.amplitudResultado = getAmplitud(audioTrack.getPlaybackHeadPosition());
                this.frecuenciaResultado = getFrecuencia(audioTrack.getPlaybackHeadPosition());
            }
            // Detiene el AudioTrack
            audioTrack.pause();
            audioTrack.flush();
            audioTrack.stop();
        }catch (Exception e) {
            // El estado del audiotrack no permite detenerlo
            this.amplitudResultado = -1;
            this.frecuenciaResultado = -1;
            System.err.println("Error al detener AT: " + audioTrack.getState());
            e.printStackTrace();
        }

        // The track is released even if stopping failed, so this generator cannot play again
        // afterwards.
        this.audioTrack.release();

        // Dispara el evento onFinalizado
        disparaOnGeneradorOndaSonoraFinalizado();
    }

    private void generaTono(OndaSonora ondaSonora, boolean reproduce, FicheroAudio ficheroSalida) {
        int numMuestras = 0;
        // getMinBufferSize returns bytes, and each 16-bit mono sample takes 2.
        short[] buffer = new short[tamBufferAudioTrack / 2]; // Divide entre 2, los sample son de 2 bytes
        float frecuencia = this.frecuenciaInicial;
        float incrementoAngulo = (float) (Constantes.DOS_PI * frecuencia / GeneradorOndaSonora.frecuenciaMuestreo);
        float anguloActual = 0f;
        float amplitudActual = getAmplitud(1);
        float dBFSActual = this.dBFSInicial;

        // Recorre todas las muestras
        while (numMuestras < this.totalMuestras && estadoActual == EstadoOndaSonora.EJECUTANDO) {
            int i;
            // The state is rechecked on every sample so that parar() stops generation inside a
            // buffer. i ends as the count of valid samples.
            for (i = 0; i < buffer.length && numMuestras < this.totalMuestras
                    && estadoActual == EstadoOndaSonora.EJECUTANDO; i++) {
                buffer[i] = (short) (ondaSonora.calculaSample(anguloActual) * amplitudActual);

                anguloActual += incrementoAngulo;
                // Wrapping keeps the angle small, so float precision does not degrade on long
                // tones.
                if (anguloActual > Constantes.DOS_PI) {
                    anguloActual -= Constantes.DOS_PI;
                }

                // Incrementa las amplitudes según el tipo de incremento seleccionado
                numMuestras++;
                // The logarithmic ramp steps evenly in dB and converts each step to amplitude. The
                // linear ramp steps evenly in amplitude.
                if (this.incrementoLogVolumen) {
                    dBFSActual = dBFSActual + this.incrementoDBFS;
                    amplitudActual = (float) Math.pow(10, (dBFSActual / 20) + LOG_MAX_VALUE);
                } else {
                    amplitudActual = amplitudActual + this.incrementoAmplitud;
                }

                // Actualiza el valor de incrementoAngulo si la frecuencia varía durante la onda
                if (this.frecuenciaFinal !=  this.frecuenciaInicial) {
                    frecuencia = frecuencia + this.incrementoFrecuencia;
                    incrementoAngulo = (float) (Constantes.DOS_PI * frecuencia / GeneradorOndaSonora.frecuenciaMuestreo);
                }
            }
            if (ficheroSalida != null) {
                ficheroSalida.escribeBuffer(buffer, i);
            }
            if (reproduce) {
                // In stream mode this write blocks until the data is queued, which paces
                // generation to playback speed.
                audioTrack.write(buffer, 0, i);
            }
        }

        if (ficheroSalida != null) {
            ficheroSalida.cierraStreamSalida();
        }
    }

    @Override
    public void parar() {
        // The state changes first so that the generation loop and the marker callback see ABORTADO
        // before the track is released.
        cambiaEstado(EstadoOndaSonora.ABORTADO);
        finalizaOndaSonora();
    }

    public void ajustaVolumen(Altavoz altavoz, int volumen) {

        // Volumen entre minVolume y maxVolume
        float maxVolume = AudioTrack.getMaxVolume();
        float minVolume = AudioTrack.getMinVolume();

        float volumenIzquierdoCalculado = 0;
        float volumenDerechoCalculado = 0;
        // The channel not selected by altavoz keeps gain 0 and stays silent.
        float volumenCalculado = minVolume + (maxVolume - minVolume) * (float) volumen / 100f;

        switch (altavoz) {
            case IZQ:
                volumenIzquierdoCalculado = volumenCalculado;
                break;

            case DER:
                volumenDerechoCalculado = volumenCalculado;
                break;

            case IZQ_DER:
                volumenIzquierdoCalculado = volumenCalculado;
                volumenDerechoCalculado = volumenCalculado;
                break;
        }
        this.audioTrack.setStereoVolume(volumenIzquierdoCalculado, volumenDerechoCalculado);
    }

    private float getAmplitud(int numFrame) {
        float amplitudCalculada;
        if (this.incrementoLogVolumen) {
            amplitudCalculada = (float) Math.pow(
                    10,
                    (this.dBFSInicial + ((this.incrementoDBFS) * (numFrame - 1))) / 20.0f + LOG_MAX_VALUE);
        } else {
            // The zero-based sample k was generated with the initial value plus k steps, so
            // numFrame - 1 matches the last frame played.
            amplitudCalculada = this.amplitudInicial + ((this.incrementoAmplitud) * (numFrame - 1));
        }
        return amplitudCalculada;
    }

    private float getFrecuencia(int numFrame) {
        return this.frecuenciaInicial + (this.incrementoFrecuencia * (numFrame - 1));
    }

    @Override
    public int getVolumenActual() {
        // Converts the amplitude back to a percentage. The -1 sentinel truncates to 0.
        return (int) (getAmplitudActual() * 100 / Short.MAX_VALUE);
    }

    @Override
    public float getAmplitudActual() {
        float amplitudActual;
        // While playing, the value is derived from the head position. Otherwise the stored result
        // from finalizaOndaSonora is returned.
        if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
            amplitudActual = getAmplitud(audioTrack.getPlaybackHeadPosition());
        } else {
            amplitudActual = amplitudResultado;
        }
        return amplitudActual;
    }

    @Override
    public float getFrecuenciaActual() {
        float frecuenciaActual;
        if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
            frecuenciaActual = getFrecuencia(audioTrack.getPlaybackHeadPosition());
        } else {
            frecuenciaActual = this.frecuenciaResultado;
        }
        return frecuenciaActual;
    }

    @Override
    public float getDBFS() {
        float dBFS = getDBFS(getAmplitudActual());
        return dBFS;
    }

    // Calcula la amplitud dBFS con la fórmula dBFS = 20log10(valor_rms). La amplitud RMS debe estar entre -1 y 1.
    // Como la librería trabaja con shorts (-32768 a 32767) se debe reescalar el valor rms.
    // A partir de short s, el factor_conversión es 1/amplitud_máxima = 1/32767.
    // El factor RMS depende del tipo de onda.
    private float getDBFS(float amplitud) {
        float factorRMS = ondaSonora.getTipoOnda().getFactorRMS();
        return (float) (20 * Math.log10((amplitud * factorRMS) / (float) Short.MAX_VALUE));	// Convertido a un valor entre -1 y 1
    }

}
