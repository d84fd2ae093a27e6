/*
 * Records mono 16-bit PCM from the microphone into a FicheroAudio on a background thread. grabar
 * opens the output file and the AudioRecord, then starts a thread that reads fixed-size chunks and
 * writes them until detener sets the stop flag or a read returns nothing. That thread then closes
 * the file, releases the recorder and notifies the listener, which is read only at that point.
 * getFicheroSalida returns null until grabar has run.
 */
package es.ixdevan.audia.herramientas;

import android.media.AudioFormat;
import android.media.AudioRecord;

import es.ixdevan.audia.comun.Configuracion;
import es.ixdevan.audia.generadorOndas.GeneradorOndaSonora;
import es.ixdevan.audia.herramientas.listener.OnGrabadoraCambioEstadoListener;
import es.ixdevan.audia.util.FicheroAudio;

public class Grabadora {

    /**
     * Chunk size in shorts for each read; at 44100 Hz one chunk is about 11.6 ms of audio.
     */
    private static final int TAM_BUFFER = 512;
    private int frecuenciaMuestreo = Configuracion.getInt("frecuenciaMuestreo");
    /**
     * Computed once per instance from the configured rate and used as the recorder's internal
     * buffer size, separate from the 512-sample read chunk.
     */
    private int tamBufferAudioRecord = AudioRecord.getMinBufferSize(frecuenciaMuestreo, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
    private AudioRecord audioRecord;
    private FicheroAudio ficheroSalida;
    /**
     * Written by detener on the caller's thread and read by the recording loop, so volatile makes
     * the stop visible to the loop.
     */
    private volatile boolean finGrabacion;
    private String[] cabeceraExtraCSV = null;
    private String directorioSalida;
    private String nombreFichero;
    private FicheroAudio.FormatoFichero formatoFichero;
    private GeneradorOndaSonora.Canales canales;
    private GeneradorOndaSonora.Codificacion codificacion;

    OnGrabadoraCambioEstadoListener listenerGrabadoraCambioEstado = null;

    public Grabadora(String directorioSalida, String nombreFichero, FicheroAudio.FormatoFichero formatoFichero) {
        this.directorioSalida = directorioSalida;
        this.nombreFichero = nombreFichero;
        this.formatoFichero = formatoFichero;

        // Matches the CHANNEL_IN_MONO and ENCODING_PCM_16BIT format the AudioRecord is opened
        // with, so the file describes the samples actually written.
        canales = GeneradorOndaSonora.Canales.MONO;
        codificacion = GeneradorOndaSonora.Codificacion.SIGNED_16BITS_PCM;
    }

    public void setCabeceraExtraCSV(String[] cabeceraExtraCSV) {
        this.cabeceraExtraCSV = cabeceraExtraCSV;
    }

    public void grabar() throws Exception {
        final int audioSource = Configuracion.getAudioSource();

        ficheroSalida = new FicheroAudio(
                directorioSalida,
                nombreFichero,
                formatoFichero,
                frecuenciaMuestreo,
                0,
                codificacion,
                canales, false);

        if (formatoFichero == FicheroAudio.FormatoFichero.CSV) {
            ficheroSalida.setCabeceraExtraCSV(cabeceraExtraCSV);
        }

        audioRecord = new AudioRecord(
                audioSource,
                frecuenciaMuestreo,
                AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
                tamBufferAudioRecord);
        // A failed initialisation throws before any thread starts, so no listener call follows it.
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            throw new Exception("Error creando instancia del AudioRecord: fallo la inicialización. Es posible que otra aplicación este utilizando el micrófono. Si el error persiste, apague y vuelva a encender el móvil");
        }

        // Se limpia antes de arrancar el hilo, para que un detener inmediato no se pierda.
        finGrabacion = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                short[] buffer = new short[TAM_BUFFER];
                audioRecord.startRecording();

                while (!finGrabacion) {
                    int n = audioRecord.read(buffer, 0, TAM_BUFFER);
                    // Only the n samples actually read are written; a read of 0 or an error code
                    // ends the loop, and error codes are also logged.
                    if (n > 0) {
                        ficheroSalida.escribeBuffer(buffer, 0, n);
                    } else {
                        if (n < 0) {
                            System.err.println("Error en audiorecord.read " + n);
                        }
                        finGrabacion = true;
                    }
                }

                // The file is closed and the recorder released before the listener call, so the
                // listener sees a finished file; all three steps run on the recording thread, not
                // the caller's.
                ficheroSalida.cierraStreamSalida();
                liberaRecursos();
                disparaOnGrabadoraGrabacionFinalizada();
            }
        }).start();
    }

    private void disparaOnGrabadoraGrabacionFinalizada() {
        if (listenerGrabadoraCambioEstado != null) {
            listenerGrabadoraCambioEstado.onGrabadoraGrabacionFinalizada();
        }
    }

    /**
     * Only raises the flag; the loop stops after its current read, and the file is closed later on
     * the recording thread.
     */
    public void detener() {
        finGrabacion = true;
    }

    public FicheroAudio getFicheroSalida() {
        return ficheroSalida;
    }

    public void setOnGrabadoraCambioEstado(OnGrabadoraCambioEstadoListener listenerGrabadoraCambioEstado) {
        this.listenerGrabadoraCambioEstado = listenerGrabadoraCambioEstado;
    }

    private void liberaRecursos() {
        try {
            audioRecord.release();
        } catch (Exception e) {
            System.err.println("Error al liberar recursos");
            e.printStackTrace();
        }
    }

}
