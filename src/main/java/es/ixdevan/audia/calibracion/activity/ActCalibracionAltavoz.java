package es.ixdevan.audia.calibracion.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import es.ixdevan.audia.R;
import es.ixdevan.audia.calibracion.Calibracion;
import es.ixdevan.audia.calibracion.Dispositivo;
import es.ixdevan.audia.comun.Altavoz;
import es.ixdevan.audia.comun.Configuracion;
import es.ixdevan.audia.comun.Decibelios;
import es.ixdevan.audia.comun.TipoIntensidad;
import es.ixdevan.audia.comun.activity.ActAyuda;
import es.ixdevan.audia.generadorOndas.GeneradorOndaSonora;
import es.ixdevan.audia.generadorOndas.GeneradorOndaSonora16BitsAmplitudATStaticStereo;
import es.ixdevan.audia.generadorOndas.GeneradorOndaSonora16BitsAmplitudATStreamStereo;
import es.ixdevan.audia.generadorOndas.OndaSonora;
import es.ixdevan.audia.generadorOndas.listener.OnGeneradorOndaSonoraCambioEstadoListener;
import es.ixdevan.audia.herramientas.Sonometro;
import es.ixdevan.audia.herramientas.listener.OnSonometroCambioEstadoListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Visualiza el proceso de calibración en intensidad de los altavoces de los auriculares y el resultado de la última medición
 */
public class ActCalibracionAltavoz extends Activity {
    // Frecuencias medidas en la calibración de altavoces
    int[] frecuenciaBaseCalibracion = new int[]{80, 100, 125, 160, 200, 250, 315, 400, 500, 630, 800, 1000, 1250, 1600, 2000, 2500, 3150, 4000, 5000, 6300, 8000, 12500, 16000, 20000};
    /**
     * -1 means no tone yet. avanzaFrecuencia increments before use, so the first tone is index 0.
     * Going past the last of the 24 entries ends the current speaker's pass.
     */
    int indiceFrecuencia = -1;
    Altavoz altavoz = null;
    /**
     * This is derived in onCreate. For example, a 3584-byte minimum buffer at 44100 Hz gives
     * 3584*1000/44100 = 81 ms (integer division), or 181 ms with 'Static' generation.
     */
    int retardo;                                // retraso para tener la certeza de que se está reproduciendo la frecuencia pura y no la anterior al activar el sonometro
    GeneradorOndaSonora generadorOndaSonora = null; // genera el estímulo sonoro para la medida
    OndaSonora ondaSonora = new OndaSonora(OndaSonora.TipoOnda.SINUSOIDAL);
    /**
     * This is true while no calibration is running. The back key only leaves the screen then, and
     * the tone end callback only advances while it is false. It stays false between the left and
     * right passes.
     */
    boolean finalizado = true; // true: la calibración ha sido finalizada

    Button btnComenzar, btnAbortar, btnEliminar;
    ImageView btnCurvaRespuestaFrecuencia;
    ImageView btnAyuda;
    TextView lblAltavoz, lblUltResultado;

    // Sonometro usado para medir cada tono
    Sonometro sonometro = null;

    // Intervalo de muestreo en milisegundos entre notificaciones
    int intervaloMuestreo = 1000;

    // Hasta que no sea true no se tiene en cuenta el valor del sonometro
    boolean medicionValida = false;

    // Almacena los datos de calibración de los altavoces
    HashMap<Altavoz, Calibracion> aCalibracion = new HashMap<Altavoz, Calibracion>();

    // Nivel en dBFS de la onda según su factor RMS
    final float dBFS = (float) (20 * Math.log10(ondaSonora.getTipoOnda().getFactorRMS()));
	
	/* Funciones invocadas por el sistema */

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.calibracionaltavoz);

        // Mantiene la pantalla encendida durante la calibración
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // El control del volumen del dispositivo afecta a las aplicaciones de audio
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        //Obtiene referencias de los componentes de la interfaz
        this.btnComenzar = (Button) this.findViewById(R.id.BtnComenzar);
        this.btnAbortar = (Button) this.findViewById(R.id.BtnAbortar);
        this.btnEliminar = (Button) this.findViewById(R.id.BtnEliminar);
        this.btnCurvaRespuestaFrecuencia = (ImageView) this.findViewById(R.id.BtnCurvaRespuestaFrecuencia);
        this.btnAyuda = (ImageView) this.findViewById(R.id.BtnAyuda);
        this.lblAltavoz = (TextView) this.findViewById(R.id.LblAltavoz);
        this.lblUltResultado = (TextView) this.findViewById(R.id.LblUltResultado);

        // A value of 0 would make the buffer-time division below throw ArithmeticException.
        int frecuenciaMuestreo = Configuracion.getInt("frecuenciaMuestreo");

        // calculamos el tamaño mínimo del buffer de grabación
        int tamanoBuffer = AudioRecord.getMinBufferSize(frecuenciaMuestreo, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);

        // calculamos el tiempo (ms) que tarda el buffer
        int tiempoMinimoBuffer = tamanoBuffer * 1000 / frecuenciaMuestreo;

        // Con la generación 'Static' se añade un retardo adicional de 100 ms
        if ((Configuracion.get("tipoGeneracionSonido").equals("Static"))) retardo = tiempoMinimoBuffer + 100;
        else retardo = tiempoMinimoBuffer;

        // This needs the views looked up above.
        actualizaBotones();

        // Gestiona comenzar el proceso de calibración
        this.btnComenzar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each run starts from the left speaker with no data kept from an aborted or
                // earlier run. Nothing is written to the database until both speakers finish.
                aCalibracion.clear();
                altavoz = Altavoz.IZQ;
                lblAltavoz.setText("Calibración altavoz '" + altavoz.toString() + "'");
                mostrarDialogoAsistente("Ponga el volumen del móvil al 100%", 1);
            }
        });

        // Gestiona borrar la calibración de los altavoces
        this.btnEliminar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mostrarDialogoEliminar();
            }
        });

        // Gestiona abortar la calibración
        this.btnAbortar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!finalizado) {
                    // finalizado must be set before parar(), because the generator's end callback
                    // checks it and would otherwise start the next frequency after the abort.
                    finalizado = true;
                    if (generadorOndaSonora != null) generadorOndaSonora.parar();
                    if (sonometro != null) sonometro.desactivar();
                }
                // actualizaBotones sets the curve and delete buttons from the stored calibration,
                // and the run buttons are reset after it.
                actualizaBotones();
                btnComenzar.setEnabled(true);
                btnAbortar.setEnabled(false);
                lblUltResultado.setText("--");
                lblAltavoz.setText("");
            }
        });

        // Gestiona mostrar la ayuda de la pantalla
        this.btnAyuda.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(ActCalibracionAltavoz.this, ActAyuda.class);
                intent.putExtra("AYUDA", "calibracionAltavoz.html");
                startActivity(intent);
            }
        });

        // Gestiona mostar la gráfica 'Curva de respuesta de la frecuencia' de los altvoces del auricular
        this.btnCurvaRespuestaFrecuencia.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ArrayList<Dispositivo> aDispositivo = new ArrayList<Dispositivo>();
                aDispositivo.add(new Dispositivo(Dispositivo.Componente.AURICULAR, Dispositivo.Canal.IZQ));
                aDispositivo.add(new Dispositivo(Dispositivo.Componente.AURICULAR, Dispositivo.Canal.DER));
                Intent intent = new Intent(ActCalibracionAltavoz.this, ActCurvaRespuestaFrecuencia.class);
                intent.putExtra("ADISPOSITIVO", aDispositivo);
                startActivity(intent);
            }
        });

    }

    /**
     * Actualiza la visibilidad del botón de 'Curva de respuesta de la frecuencia' y la disponibilidad
     * del botón de eliminar según haya o no calibración de algún altavoz de los auriculares
     */
    public void actualizaBotones() {
        // The curve and delete buttons are offered when at least one earphone channel is
        // calibrated.
        if ((!Configuracion.getCalibrado(new Dispositivo(Dispositivo.Componente.AURICULAR, Dispositivo.Canal.IZQ))) && (!Configuracion.getCalibrado(new Dispositivo(Dispositivo.Componente.AURICULAR, Dispositivo.Canal.DER)))) {
            btnCurvaRespuestaFrecuencia.setVisibility(View.INVISIBLE);
            btnEliminar.setEnabled(false);
        } else {
            btnCurvaRespuestaFrecuencia.setVisibility(View.VISIBLE);
            btnEliminar.setEnabled(true);
        }
    }

    /**
     * Muestra un cuadro de diálogo de con instrucciones
     *
     * @param texto La información que se va a mostrar en el cuadro de dialogo
     * @param paso  El número de paso actual indicando que pantalla se va a mostrar
     */
    private void mostrarDialogoAsistente(String texto, final int paso) {
        // Prepara un objeto de tipo Dialog para el cuado de diálogo a mostrar
        final Dialog dialog = new Dialog(this);

        // El control del volumen del dispositivo afecta a las aplicaciones de audio también en el diálogo
        dialog.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        dialog.setContentView(R.layout.dialogoinformacion);
        dialog.setTitle("Asistente");
        dialog.setCancelable(false); // no permite salir con el boton "Atras"

        // Referencia componentes de la interfaz gráfica
        final TextView lblInformacion = (TextView) dialog.findViewById(R.id.LblInformacion);
        Button btnSiguiente = (Button) dialog.findViewById(R.id.BtnTexto);
        btnSiguiente.setText("Siguiente");
        lblInformacion.setText(texto);

        // Para ir al siguiente paso se cierra el diálogo, mostrando uno nuevo con diferentes instrucciones
        btnSiguiente.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Step 1 leads to the placement instructions (step 2), and any other step starts
                // the measurement. The next dialog is shown before this one is closed.
                if (paso == 1) {
                    mostrarDialogoAsistente("Coloque el altavoz '" + altavoz.toString() + "' de los auriculares pegado al micrófono del móvil y no lo mueva", 2);
                    dialog.dismiss();
                } else {
                    comenzarCalibracion();
                    dialog.dismiss();
                }
            }
        });

        dialog.show();
    }

    // Activa el sonometro y el primer tono
    private void comenzarCalibracion() {
        // The buttons are locked during the run so that Start or Delete cannot interleave with it;
        // Abort is the only way out.
        btnCurvaRespuestaFrecuencia.setVisibility(View.INVISIBLE);
        btnEliminar.setEnabled(false);
        btnComenzar.setEnabled(false);
        btnAbortar.setEnabled(true);

        finalizado = false;
        // Una medida validada de una ejecución abortada no vale para esta
        medicionValida = false;

        // This replaces any earlier data for this speaker, so repeating a pass keeps only the
        // latest values.
        aCalibracion.put(altavoz, new Calibracion());

        // Comienza la calibracion por la frecuenciaBase de 80Hz
        indiceFrecuencia = -1;
        // With no generator, the first siguienteFrecuencia advances straight to index 0 (80 Hz)
        // instead of waiting for a stop callback. The same holds for the right speaker, because
        // the generator is nulled at the end of the left pass.
        generadorOndaSonora = null;

        // 1. instanciamos el sonometro
        sonometro = new Sonometro(0, 35);

        // 2. desactivamos la prueba RMS
        sonometro.setPruebaRMS(false);

        // 3. recibiremos en cada invocación el resultado del muestreo
        sonometro.setOnSonometroCambioEstado(new OnSonometroCambioEstadoListener() {

            public void onSonometroFinalizado() {
                // La calibración termina en el ultimo evento del generador de ondas sonoras
            }

            public void onSonometroValorDisponible(Decibelios peakdB, final Decibelios rmsdB) {
                // Readings are dropped until the settling thread sets medicionValida, and while no
                // tone has started (index -1).
                if ((medicionValida) && (indiceFrecuencia >= 0)) {
                    // Evita que se realicen muestreadas mientras que se ejecuta el código
                    sonometro.setIntervaloMuestreo(35);

                    // The frequency is copied before siguienteFrecuencia moves the index, so the
                    // label and the stored point refer to the tone that was measured.
                    final int frecuenciaBase = frecuenciaBaseCalibracion[indiceFrecuencia];

                    runOnUiThread(new Runnable() { // la UI solo se modifica desde el hilo principal
                        public void run() {
                            // LblUltResultado:
                            // 'Frecuencia: frecuenciaBase Hz --> rmsdB dB_SPL'
                            lblUltResultado.setText(TextUtils.concat("Frecuencia: " + frecuenciaBase + " Hz --> ", String.format("%.1f ", rmsdB.getDBSPL()),
                                    TipoIntensidad.DBSPL.getSpannable()));
                        }
                    });

                    // Guardamos la información temporalmente
                    aCalibracion.get(altavoz).addRespuestaFrecuencia(frecuenciaBase, rmsdB.getDBSPL(), dBFS);
                    // This is cleared before advancing so that readings taken while the next tone
                    // settles are ignored. Each frequency therefore stores one value.
                    medicionValida = false;

                    // Cambiamos el tono
                    siguienteFrecuencia();
                }
            }
        });

        try {
            // Activa el sonometro y la primera frecuencia
            sonometro.mide();
            siguienteFrecuencia();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Pasa a la siguiente frecuencia: si hay un tono reproduciéndose se detiene (su finalización
     * hace avanzar la frecuencia); si no, se avanza directamente
     */
    private void siguienteFrecuencia() {
        // Stopping the tone fires onGeneradorOndaSonoraFinalizado, which advances the index
        // itself. Advancing here as well would skip a frequency, so the direct advance happens
        // only when no tone exists.
        if (generadorOndaSonora != null) generadorOndaSonora.parar();
        else avanzaFrecuencia();
    }

    // Siguiente frecuencia de la lista de frecuencias base para calibración
    private void avanzaFrecuencia() {
        indiceFrecuencia++;
        if (indiceFrecuencia >= frecuenciaBaseCalibracion.length) {
            sonometro.desactivar();
            try {
                generadorOndaSonora = null;
                sonometro = null;

                // Si ya se ha calibrado el altavoz derecho se guarda la calibración de ambos
                if (altavoz != Altavoz.IZQ) {
                    finalizado = true;

                    // Almacena la calibración de ambos altavoces en la base de datos
                    Altavoz[] aAltavoz = new Altavoz[]{Altavoz.IZQ, Altavoz.DER};
                    // The loop variable shadows the field altavoz, which keeps DER.
                    for (Altavoz altavoz : aAltavoz) {
                        Dispositivo dispositivo = new Dispositivo(altavoz);
                        aCalibracion.get(altavoz).grabarBD(dispositivo);
                    }

                    //Lee la curva de calibración desde la base de datos
                    Configuracion.cargaCalibracion();

                    // LblAltavoz y LblUltResultado vacío.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            actualizaBotones();
                            btnComenzar.setEnabled(true);
                            btnAbortar.setEnabled(false);
                            lblUltResultado.setText("--");
                            lblAltavoz.setText("");
                            //Toast: Se muestra la siguiente información durante unos segundos:
                            //'Calibración altavoces guardada'
                            Toast.makeText(ActCalibracionAltavoz.this, "Calibración altavoces guardada", Toast.LENGTH_LONG).show();
                        }
                    });
                } else { // ahora le toca al altavoz derecho.
                    // The assistant starts again at step 1. Step 2 calls comenzarCalibracion,
                    // which resets the index and builds a new sonometer for this speaker.
                    altavoz = Altavoz.DER;
                    runOnUiThread(new Runnable() {
                        public void run() {
                            lblAltavoz.setText("Calibración altavoz '" + altavoz.toString() + "'");
                            lblUltResultado.setText("--");
                            mostrarDialogoAsistente("Fin calibración del altavoz 'Izquierdo'", 1);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Se crea una nueva onda sonora con la nueva frecuencia
            int frecuencia = frecuenciaBaseCalibracion[indiceFrecuencia];
            if ((Configuracion.get("tipoGeneracionSonido").equals("Static"))) {
                generadorOndaSonora = new GeneradorOndaSonora16BitsAmplitudATStaticStereo(ondaSonora, altavoz, frecuencia, 10, 100, 100);
            } else {
                generadorOndaSonora = new GeneradorOndaSonora16BitsAmplitudATStreamStereo(ondaSonora, altavoz, frecuencia, 10, 100, 100);
            }
            // Monitoriza el fin de la onda sonora
            generadorOndaSonora.setOnGeneradorOndaSonoraCambioEstadoListener(new OnGeneradorOndaSonoraCambioEstadoListener() {

                public void onGeneradorOndaSonoraInicioReproduccion() {
                }

                public void onGeneradorOndaSonoraFinalizado() {
                    // Una vez finalizada la onda sonora llamo para reproducir la siguiente
                    if (!finalizado) {
                        // After an abort finalizado is true, so the stop triggered by the abort
                        // does not start another tone.
                        avanzaFrecuencia();
                    }
                }

                public void onGeneradorOndaSonoraNotificacionPeriodica() {
                }
            });

            // A short interval is used while the tone settles; the settling thread raises it to
            // intervaloMuestreo afterwards.
            sonometro.setIntervaloMuestreo(35);

            // Reproduce el tono
            generadorOndaSonora.reproduce();

            // Espero hasta que el audioTrack esté reproduciendo el tono real
            final GeneradorOndaSonora generadorTono = generadorOndaSonora;
            new Thread(new Runnable() {
                // Timeline for each tone: wait retardo (e.g. 181 ms) with 35 ms sampling, then
                // switch to 1000 ms and wait 2000 ms more. The first accepted reading comes about
                // 2.2 s after the tone starts.
                public void run() {
                    try {
                        Thread.sleep(retardo);
                        // Configura el intervalo de muestreo
                        sonometro.setIntervaloMuestreo(intervaloMuestreo);
                        // Tiempo durante el que se realizarán muestras del tono que se está reproduciendo
                        Thread.sleep(intervaloMuestreo * 2);
                        // Sólo si su tono sigue siendo el actual (no abortado ni sustituido)
                        if (generadorTono == generadorOndaSonora) medicionValida = true;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            }).start();
        }

    }

    /**
     * Muestra un cuadro de dialogo para confirmar el borrado de la información de calibración almacenada para los auriculares
     */
    private void mostrarDialogoEliminar() {
        AlertDialog.Builder adb = new AlertDialog.Builder(this); // AlertDialog: muestra ventanas de alerta con botones para aceptar o cancelar

        adb.setCancelable(false); // no permite salir con el boton "Atras"
        adb.setTitle("Atención");

        // Borrado de la información de calibración almanacenada para los auriculares
        adb.setMessage("¿Está seguro de eliminar la calibración?");

        adb.setIcon(android.R.drawable.ic_dialog_alert);
        adb.setNegativeButton("No", null);
        adb.setPositiveButton("Si", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int q) {
                try {
                    Calibracion calibracion = new Calibracion();
                    // Both earphone channels are deleted together.
                    calibracion.borrarBD(new Dispositivo(Dispositivo.Componente.AURICULAR, Dispositivo.Canal.IZQ));
                    calibracion.borrarBD(new Dispositivo(Dispositivo.Componente.AURICULAR, Dispositivo.Canal.DER));
                    // The calibration is reloaded before actualizaBotones so that the buttons
                    // reflect the deletion.
                    Configuracion.cargaCalibracion();
                    actualizaBotones();
                } catch (Exception e) {
                    //Toast: Se muestra la información contenido en la excepción durante unos segundos
                    Toast.makeText(ActCalibracionAltavoz.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });

        adb.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed (true), so the default handling never runs. The screen closes
        // only when no calibration is in progress.
        boolean bRetorno;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Impide salir de la pantalla mientras la calibración no haya finalizado
            bRetorno = true;
            if (finalizado) finish();
        } else bRetorno = super.onKeyDown(keyCode, event);
        return bRetorno;
    }

    @Override
    protected void onDestroy() {
        // Al destruir la pantalla (giro, cierre) se detienen el tono y el sonómetro, como al abortar
        if (!finalizado) {
            finalizado = true;
            if (generadorOndaSonora != null) generadorOndaSonora.parar();
            if (sonometro != null) sonometro.desactivar();
        }
        super.onDestroy();
    }

}
