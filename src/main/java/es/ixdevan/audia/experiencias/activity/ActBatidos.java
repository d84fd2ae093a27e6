package es.ixdevan.audia.experiencias.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import es.ixdevan.audia.R;
import es.ixdevan.audia.comun.Altavoz;
import es.ixdevan.audia.comun.Configuracion;
import es.ixdevan.audia.comun.activity.ActAyuda;
import es.ixdevan.audia.generadorOndas.GeneradorOndaSonora;
import es.ixdevan.audia.generadorOndas.GeneradorOndaSonora16BitsAmplitudATStreamStereo;
import es.ixdevan.audia.generadorOndas.OndaSonora;
import es.ixdevan.audia.generadorOndas.OndaSonora.TipoOnda;
import es.ixdevan.audia.generadorOndas.listener.OnGeneradorOndaSonoraCambioEstadoListener;
import es.ixdevan.audia.herramientas.Grabadora;
import es.ixdevan.audia.herramientas.listener.OnGrabadoraCambioEstadoListener;
import es.ixdevan.audia.util.Compresor;
import es.ixdevan.audia.util.Email;
import es.ixdevan.audia.util.FicheroAudio;
import es.ixdevan.audia.util.FicheroAudio.FormatoFichero;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Actividad que muestra los controles para generar batidos en estereo
 * 
 */
public class ActBatidos extends Activity {

	EditText txtFrecuenciaIzq, txtFrecuenciaDer, txtDuracion, txtVolumen;
	SeekBar skbFrecuenciaIzq, skbFrecuenciaDer, skbVolumen;
	Spinner spTipoOnda;
	RadioGroup rgFormatoFichero;
	ImageButton btnGenerar, btnGuardar, btnGrabar;
    ImageView btnAyuda;
	String nombreFichero = "";
	File fileComprimido;
	/**
	 * Number of channel generators that have finished. It is updated from the completion
	 * listeners, under the activity's lock: the Integer itself changes with each increment.
	 */
	Integer numGeneradoresFinalizados;
	/**
	 * Null when no generator is active. detenerGeneradoresOnda and the completion callbacks set it
	 * back to null.
	 */
	private HashMap<Altavoz, GeneradorOndaSonora> aGeneradorOndaSonora = null;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.batidos);

		// Playback may last up to 1800 s, and the screen stays on for that whole time.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Asignamos el stream del botón del volumen al usado por la actividad
		// para que el usuario pueda modificar el volumen durante una actividad
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Obtenemos las referencias a los controles
		// --------------------------------------
		txtFrecuenciaIzq = (EditText) findViewById(R.id.TxtFrecuenciaIzq);
		skbFrecuenciaIzq = (SeekBar) findViewById(R.id.SkbFrecuenciaIzq);
		txtFrecuenciaDer = (EditText) findViewById(R.id.TxtFrecuenciaDer);
		skbFrecuenciaDer = (SeekBar) findViewById(R.id.SkbFrecuenciaDer);
		txtVolumen = (EditText) findViewById(R.id.TxtVolumen);
		skbVolumen = (SeekBar) findViewById(R.id.SkbVolumen);
		spTipoOnda = (Spinner) findViewById(R.id.SpTipoOnda);
		rgFormatoFichero = (RadioGroup) findViewById(R.id.RgFormatoFichero);
		txtDuracion = (EditText) findViewById(R.id.TxtDuracion);
		btnGenerar = (ImageButton) findViewById(R.id.BtnGenerar);
		btnGuardar = (ImageButton) findViewById(R.id.BtnGuardar);
		btnGrabar = (ImageButton) findViewById(R.id.BtnGrabar);
		btnAyuda = (ImageView) findViewById(R.id.BtnAyuda);

		// Inicializamos el valor de los controles
		// ---------------------------------------
		txtFrecuenciaIzq.setText(String.valueOf(500));
		skbFrecuenciaIzq.setProgress(Integer.parseInt(txtFrecuenciaIzq.getText().toString()));
		// The upper bound is half the sampling rate, for example 44100 Hz gives 22050 Hz.
		// validaFormulario enforces the same limit on typed values.
		skbFrecuenciaIzq.setMax(Configuracion.getInt("frecuenciaMuestreo") / 2);
		txtFrecuenciaDer.setText(String.valueOf(503));
		skbFrecuenciaDer.setProgress(Integer.parseInt(txtFrecuenciaDer.getText().toString()));
		skbFrecuenciaDer.setMax(Configuracion.getInt("frecuenciaMuestreo") / 2);
		txtVolumen.setText(String.valueOf(100));
		skbVolumen.setProgress(Integer.parseInt(txtVolumen.getText().toString()));
		txtDuracion.setText(String.valueOf(30));

		// Rellenamos el Spinner con los tipos de onda soportados
		// ------------------------------------------------------
		ArrayAdapter<TipoOnda> adaptador = new ArrayAdapter<TipoOnda>(this, android.R.layout.simple_spinner_item,
				OndaSonora.TipoOnda.values(true, false));
		adaptador.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spTipoOnda.setAdapter(adaptador);
		// The ordinal is used as the spinner position. This holds only while values(true, false)
		// lists SINUSOIDAL at that same index.
		spTipoOnda.setSelection(OndaSonora.TipoOnda.SINUSOIDAL.ordinal());
		// The selector is disabled, so the selection made above stays fixed.
		spTipoOnda.setEnabled(false); // Para que no se pueda cambiar el tipo y
										// dejar solo el Seno
		// Asociamos los listener a los controles
		// --------------------------------------
		btnGenerar.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View view) {
				try {
					validaFormulario("Generar");

					// The previous generators are stopped before the map is replaced. Otherwise
					// they would keep playing with no reference left to stop them.
					detenerGeneradoresOnda();

					// Generamos las ondas izq y der
					// ------------------------
					aGeneradorOndaSonora = new HashMap<Altavoz, GeneradorOndaSonora>(2);

					// Generamos la onda que se reproducirá en cada altavoz
					// ----------------------------------------------------
					OndaSonora ondaSonora = new OndaSonora((TipoOnda) spTipoOnda.getSelectedItem());
					aGeneradorOndaSonora.put(Altavoz.IZQ, getGeneradorOndaSonora(ondaSonora, Altavoz.IZQ,
							Integer.parseInt(txtFrecuenciaIzq.getText().toString()), Integer.parseInt(txtDuracion
									.getText().toString()), Integer.parseInt(txtVolumen.getText().toString())));
					aGeneradorOndaSonora.put(Altavoz.DER, getGeneradorOndaSonora(ondaSonora, Altavoz.DER,
							Integer.parseInt(txtFrecuenciaDer.getText().toString()), Integer.parseInt(txtDuracion
									.getText().toString()), Integer.parseInt(txtVolumen.getText().toString())));

					// Reproducimos ambos altavoces
					// -----------------------------
					for (GeneradorOndaSonora generadorOndaSonora : aGeneradorOndaSonora.values()) {
						// Both channels are started one after the other from the same map, and its
						// iteration order does not matter.
						generadorOndaSonora.reproduce();
					}

					// With no recorder, the dialog simply closes when both channels finish.
					mostrarDialogoInformacionOndaSonora(null, "Sonando");

				} catch (Exception ex) {
					Toast.makeText(ActBatidos.this, ex.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
		});

		btnGuardar.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View view) {
				detenerGeneradoresOnda();

				// Validamos el formulario y si es correcto se inicia la
				// generación
				// ---------------------------------------------------------
				try {
					validaFormulario("Guardar");
					mostrarDialogoProgressBar();

				} catch (Exception ex) {
					Toast.makeText(ActBatidos.this, ex.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
		});

		btnGrabar.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View view) {
				// Validamos el formulario y si es correcto se inicia el
				// generación
				// ---------------------------------------------------------
				try {
					validaFormulario("Grabar");

					// Onda sonora común a ambos altavoces
					// ----------------------------------
					OndaSonora ondaSonora = new OndaSonora((TipoOnda) spTipoOnda.getSelectedItem());

					// Generamos el nombre de salida del fichero donde dejar el
					// audio
					// generado
					Date fecha = new Date();
					// The timestamp to the second keeps the names of successive recordings
					// distinct.
					SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd_HHmmss");
					String fechaEjecucion = s.format(fecha.getTime());
					FormatoFichero formatoFicheroSalida = getFormatoFicheroSeleccionado();
					String nombreFichero = "audia.batidos.grabado." + fechaEjecucion + ".fizq"
							+ Integer.parseInt(txtFrecuenciaIzq.getText().toString()) + ".fder"
							+ Integer.parseInt(txtFrecuenciaDer.getText().toString()) + ".v"
							+ Integer.parseInt(txtVolumen.getText().toString()) + formatoFicheroSalida.getExtension();

					// Configuramos la grabadora de datos
					// -----------------------------------
					Grabadora grabadora = new Grabadora(GeneradorOndaSonora.calculaDirectorioSalidaDefecto(),
							nombreFichero, formatoFicheroSalida);

					// Si se genera en formato .csv hay que indicar la cabecera
					// del
					// fichero
					if (formatoFicheroSalida == FormatoFichero.CSV) {
						// The CSV header records the parameters of the recording, so the file
						// describes itself.
						String cabeceraExtraCSV[] = new String[] {
								"Batidos",
								"Frecuencia Muestreo: " + Configuracion.getInt("frecuenciaMuestreo") + " (Hz)",
								"Frecuencia Altavoz Izq: " + txtFrecuenciaIzq.getText().toString() + " (Hz)",
								"Frecuencia Altavoz Der: " + txtFrecuenciaDer.getText().toString() + " (Hz)",
								"Duracion: " + txtDuracion.getText().toString() + " (seg)",
								"Volumen: " + txtVolumen.getText().toString() + " (%)" };
						grabadora.setCabeceraExtraCSV(cabeceraExtraCSV);
					}

					// The recorder is started before the generators, so recording is already
					// running when playback begins.
					grabadora.grabar();

					detenerGeneradoresOnda();

					// Generamos las ondas izq y der
					// ------------------------
					aGeneradorOndaSonora = new HashMap<Altavoz, GeneradorOndaSonora>(2);

					// Generamos la onda que se reproducirá en cada altavoz
					// ----------------------------------------------------
					aGeneradorOndaSonora.put(Altavoz.IZQ, getGeneradorOndaSonora(ondaSonora, Altavoz.IZQ,
							Integer.parseInt(txtFrecuenciaIzq.getText().toString()), Integer.parseInt(txtDuracion
									.getText().toString()), Integer.parseInt(txtVolumen.getText().toString())));

					aGeneradorOndaSonora.put(Altavoz.DER, getGeneradorOndaSonora(ondaSonora, Altavoz.DER,
							Integer.parseInt(txtFrecuenciaDer.getText().toString()), Integer.parseInt(txtDuracion
									.getText().toString()), Integer.parseInt(txtVolumen.getText().toString())));

					// Reproducimos los altavoces
					// --------------------------
					for (GeneradorOndaSonora generadorOndaSonora : aGeneradorOndaSonora.values()) {
						generadorOndaSonora.reproduce();
					}

					mostrarDialogoInformacionOndaSonora(grabadora, "Grabando");
				} catch (Exception ex) {
					Toast.makeText(ActBatidos.this, ex.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
		});

		txtFrecuenciaIzq.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			public void afterTextChanged(Editable s) {
				try {
					// Empty or partial input while typing fails to parse. It is ignored, and the
					// seek bar keeps its previous value.
					skbFrecuenciaIzq.setProgress(Integer.parseInt(txtFrecuenciaIzq.getText().toString()));
				} catch (Exception ex) {

				}
			}
		});

		skbFrecuenciaIzq.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar bar) {

			}

			public void onStartTrackingTouch(SeekBar bar) {

			}

			public void onProgressChanged(SeekBar bar, int iProgreso, boolean fromUser) {
				// Text and seek bar update each other. The text is rewritten only when it differs
				// from the bar's value (an emptied field too), which stops afterTextChanged and
				// onProgressChanged from calling each other endlessly. The cursor is then moved to the end of the new text.
				if (!String.valueOf(iProgreso).equals(txtFrecuenciaIzq.getText().toString())) {
					txtFrecuenciaIzq.setText(String.valueOf(iProgreso));
					Selection.setSelection(txtFrecuenciaIzq.getText(), txtFrecuenciaIzq.getText().toString().length());
				}
			}
		});

		txtFrecuenciaDer.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			public void afterTextChanged(Editable s) {
				try {
					skbFrecuenciaDer.setProgress(Integer.parseInt(txtFrecuenciaDer.getText().toString()));
				} catch (Exception ex) {

				}
			}
		});

		skbFrecuenciaDer.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar bar) {

			}

			public void onStartTrackingTouch(SeekBar bar) {

			}

			public void onProgressChanged(SeekBar bar, int iProgreso, boolean fromUser) {
				if (!String.valueOf(iProgreso).equals(txtFrecuenciaDer.getText().toString())) {
					txtFrecuenciaDer.setText(String.valueOf(iProgreso));
					Selection.setSelection(txtFrecuenciaDer.getText(), txtFrecuenciaDer.getText().toString().length());
				}
			}
		});

		txtVolumen.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			public void afterTextChanged(Editable s) {
				try {
					skbVolumen.setProgress(Integer.parseInt(txtVolumen.getText().toString()));
				} catch (Exception ex) {

				}
			}
		});

		skbVolumen.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar bar) {

			}

			public void onStartTrackingTouch(SeekBar bar) {

			}

			public void onProgressChanged(SeekBar bar, int iProgreso, boolean fromUser) {
				if (!String.valueOf(iProgreso).equals(txtVolumen.getText().toString())) {
					txtVolumen.setText(String.valueOf(iProgreso));
					Selection.setSelection(txtVolumen.getText(), txtVolumen.getText().toString().length());
				}
			}
		});

		btnAyuda.setOnClickListener(new OnClickListener() {			
			public void onClick(View v) {
                Intent intent = new Intent(ActBatidos.this, ActAyuda.class);
                intent.putExtra("AYUDA", "batidos.html");
                startActivity(intent);
			}
		});
	}

	/**
	 * Detiene y libera el generador de onda
	 */
	private void detenerGeneradoresOnda() {
		if (aGeneradorOndaSonora != null) {
			for (GeneradorOndaSonora generadorOndaSonora : aGeneradorOndaSonora.values()) {
				generadorOndaSonora.parar();
			}
			aGeneradorOndaSonora = null;
		}
	}

	/**
	 * Devuelve el generador de onda sonora correcto a partir de una onda,
	 * altavoz, frecuencia, duracion y volumen
	 * 
	 * @param ondaSonora
	 *            Onda sonora
	 * @param altavoz
	 *            Altavoz para el que se genera la onda
	 * @param frecuencia
	 *            Frecuencia de la onda
	 * @param duracion
	 *            Duracion de la onda en segundos
	 * @param volumen
	 *            Volumen de la onda a reproducir 0-100.
	 * @return Instancia del generador que produce la onda solicitada
	 * @throws Exception
	 *             Si se produce al generar la onda
	 */
	private GeneradorOndaSonora getGeneradorOndaSonora(final OndaSonora ondaSonora, final Altavoz altavoz,
			final int frecuencia, final int duracion, final int volumen) throws Exception {
		// The volume is passed twice, once for each amplitude argument of the stereo generator.
		// Each generator produces sound for one speaker only.
		GeneradorOndaSonora generadorOndaSonora = new GeneradorOndaSonora16BitsAmplitudATStreamStereo(ondaSonora,
				altavoz, frecuencia, duracion, volumen, volumen);

		return generadorOndaSonora;
	}

	/**
	 * Valida que todos los controles cumplan con las condiciones para ser
	 * reproducidos
	 * 
	 * @param boton
	 *            Información con la operación a realizar 'Generar' - 'Guardar'
	 *            - 'Grabar'
	 * @throws Exception
	 *             Si se produce un error en la validación
	 */
	private void validaFormulario(final String boton) throws Exception {
		String error = "";

		String frecuencia = txtFrecuenciaIzq.getText().toString();
		// Same bound as the seek bar maximum, so both channels are limited to half the sampling
		// rate.
		int frecuenciaMaxima = Configuracion.getInt("frecuenciaMuestreo") / 2;
		if (frecuencia.equals("")) {
			error += "\n - Frecuencia Altavoz Izquierdo vacia";
		} else if (Integer.parseInt(frecuencia) < 0 || Integer.parseInt(frecuencia) > frecuenciaMaxima) {
			error += "\n - Frecuencia Altavoz Izquierdo no valida (0-" + frecuenciaMaxima + ")";
		}
		frecuencia = txtFrecuenciaDer.getText().toString();
		if (frecuencia.equals("")) {
			error += "\n - Frecuencia Altavoz Derecho vacia";
		} else if (Integer.parseInt(frecuencia) < 0 || Integer.parseInt(frecuencia) > frecuenciaMaxima) {
			error += "\n - Frecuencia Altavoz Derecho no valida (0-" + frecuenciaMaxima + ")";
		}
		String volumen = txtVolumen.getText().toString();
		if (volumen.equals("")) {
			error += "\n - Volumen vacio";
		} else if (Integer.parseInt(volumen) < 0 || Integer.parseInt(volumen) > 100) {
			error += "\n - Volumen no válido (0-100)";
		}
		String duracion = txtDuracion.getText().toString();
		if (duracion.equals("")) {
			error += "\n - Duración vacia";
		} else if (boton.equals("Generar") || boton.equals("Grabar")) {
			if (Integer.parseInt(duracion) < 0 || Integer.parseInt(duracion) > 1800) {
				error += "\n - Duración no válida (0-1800)";
			}
		} else if (boton.equals("Guardar")) {
			if (Integer.parseInt(duracion) < 0 || Integer.parseInt(duracion) > 30) {
				error += "\n - Duración no válida (0-30)";
			}
		}

		// Every failing field is collected, so the user sees all problems in one message. A
		// non-numeric value throws NumberFormatException instead, and the callers show that as a
		// toast.
		if (!error.equals("")) {
			throw new Exception("Error en los datos:" + error);
		}
	}

	/**
	 * Muestra el dialogo con la progressbar que se cierra cuando se genera el
	 * fichero
	 */
	private void mostrarDialogoProgressBar() {
		// Instanciamos un diálogo con el layout.xml
		// -------------------------------------------
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.dialogoprogressbar);
		dialog.setTitle("Generación Batidos");
		// Configuramos el diálogo
		// --------------------------------------------------
		dialog.setCancelable(false);
		final TextView tvTexto = (TextView) dialog.findViewById(R.id.LblTexto);
		tvTexto.setText("Guardando");

		try {
			aGeneradorOndaSonora = new HashMap<Altavoz, GeneradorOndaSonora>(2);
			final HashMap<Altavoz, FicheroAudio> aFicheroAudio = new HashMap<Altavoz, FicheroAudio>(2);
			final HashMap<Altavoz, Integer> aFrecuencia = new HashMap<Altavoz, Integer>(2);
			aFrecuencia.put(Altavoz.IZQ, Integer.parseInt(txtFrecuenciaIzq.getText().toString()));
			aFrecuencia.put(Altavoz.DER, Integer.parseInt(txtFrecuenciaDer.getText().toString()));
			final int duracionGeneracion = Integer.parseInt(txtDuracion.getText().toString());
			final int volumen = Integer.parseInt(txtVolumen.getText().toString());
			OndaSonora ondaSonora = new OndaSonora((TipoOnda) spTipoOnda.getSelectedItem());
			// Counter of finished channels, read by the completion listeners below. It must be
			// zero before guarda is called on either generator.
			numGeneradoresFinalizados = 0;

			// Generamos los ficheros por separado y después se fusionan los 2
			// canales
			final FormatoFichero formatoFicheroSalida = getFormatoFicheroSeleccionado();
			final String directorioSalida = GeneradorOndaSonora.calculaDirectorioSalidaDefecto();
			// Each channel is generated into its own file and the two are merged afterwards. The
			// left and right generators differ only in speaker and frequency.
			for (final Altavoz altavoz : new Altavoz[] { Altavoz.IZQ, Altavoz.DER }) {
				// Generamos la onda que se reproducirá en cada altavoz
				// ----------------------------------------------------
				final GeneradorOndaSonora generadorOndaSonora = getGeneradorOndaSonora(ondaSonora, altavoz,
						aFrecuencia.get(altavoz), duracionGeneracion, volumen);

				aGeneradorOndaSonora.put(altavoz, generadorOndaSonora);
				FicheroAudio ficheroSalida = new FicheroAudio(GeneradorOndaSonora.calculaDirectorioSalidaDefecto(),
						GeneradorOndaSonora.calculaNombreFicheroSalidaDefecto("audia.batidos.generado" + altavoz,
								formatoFicheroSalida, generadorOndaSonora.getFrecuenciaInicial(),
								generadorOndaSonora.getFrecuenciaFinal(), volumen, volumen,
								generadorOndaSonora.getCodificacion(), generadorOndaSonora.getCanales(),
								generadorOndaSonora.getDuracion(), altavoz), formatoFicheroSalida,
						generadorOndaSonora.getFrecuenciaMuestreo(), generadorOndaSonora.getFrecuenciaMuestreo()
								* generadorOndaSonora.getDuracion()
								* generadorOndaSonora.getCanales().getNumCanales()
								* generadorOndaSonora.getCodificacion().getBitsPorSample() / Byte.SIZE,
						generadorOndaSonora.getCodificacion(), generadorOndaSonora.getCanales(), false);

				// Each channel file carries the same header, with the frequencies but without
				// duration or volume.
				if (formatoFicheroSalida == FormatoFichero.CSV) {
					String cabeceraExtraCSV[] = new String[] {
							"Batidos",
							"Frecuencia Muestreo: " + Configuracion.getInt("frecuenciaMuestreo") + " (Hz)",
							"Frecuencia Altavoz Izq: " + txtFrecuenciaIzq.getText().toString() + " (Hz)",
							"Frecuencia Altavoz Der: " + txtFrecuenciaDer.getText().toString() + " (Hz)" };
					ficheroSalida.setCabeceraExtraCSV(cabeceraExtraCSV);
				}
				aFicheroAudio.put(altavoz, ficheroSalida);

				generadorOndaSonora
						.setOnGeneradorOndaSonoraCambioEstadoListener(new OnGeneradorOndaSonoraCambioEstadoListener() {

							public void onGeneradorOndaSonoraNotificacionPeriodica() {
							}

							public void onGeneradorOndaSonoraInicioReproduccion() {
							}

							public void onGeneradorOndaSonoraFinalizado() {
								synchronized (ActBatidos.this) {
									numGeneradoresFinalizados++;

									// Only the second completion merges the two channel files, so
									// the merge runs once both generators have written their data.
									// The counter was reset to 0 before either generator started.
									if (numGeneradoresFinalizados >= 2) {
										try {
											// Generamos el nombre de salida
											// del fichero donde dejar el audio
											// generado
											String directorioDestino = directorioSalida;
											String nombreFicheroDestino = "audia.batidos.generado.fizq"
													+ aFrecuencia.get(Altavoz.IZQ) + ".fder"
													+ aFrecuencia.get(Altavoz.DER) + ".v" + volumen + ".t"
													+ duracionGeneracion + formatoFicheroSalida.getExtension();

											// Fusionamos los 2 canales por
											// separado
											final FicheroAudio ficheroFusionado = FicheroAudio.fusiona(
													directorioDestino, nombreFicheroDestino,
													aFicheroAudio.get(Altavoz.IZQ), aFicheroAudio.get(Altavoz.DER),
													false);

											// Borramos los ficheros individuales
											new File(aFicheroAudio.get(Altavoz.IZQ).getPathFichero()).delete();
											new File(aFicheroAudio.get(Altavoz.DER).getPathFichero()).delete();

											// The merged file name is kept in the field as the
											// result of the last save.
											nombreFichero = nombreFicheroDestino;
											// The dialog and the fields it touches are updated
											// through runOnUiThread, because this callback is not
											// assumed to run on the UI thread.
											runOnUiThread(new Runnable() {
												public void run() {
													aGeneradorOndaSonora = null;
													dialog.dismiss();
													// Mostramos el diálogo para
													// enviar por email
													mostrarDialogoEmail(ficheroFusionado);
												}
											});
										} catch (Exception ex) {
											System.err.println("ERROR al fusionar los ficheros");
											ex.printStackTrace();
											// Sin fichero fusionado se cierra el diálogo y se avisa al usuario
											runOnUiThread(new Runnable() {
												public void run() {
													aGeneradorOndaSonora = null;
													dialog.dismiss();
													Toast.makeText(ActBatidos.this, "ERROR al fusionar los ficheros", Toast.LENGTH_LONG).show();
												}
											});
										}
									}
								}
							}
						});
			}

			// Se guardan ambos altavoces
			// ---------------------------
			for (Altavoz altavoz : new Altavoz[] { Altavoz.IZQ, Altavoz.DER }) {
				// Listeners and output files are attached in the loop above before saving starts,
				// so no completion can arrive unseen.
				aGeneradorOndaSonora.get(altavoz).guarda(aFicheroAudio.get(altavoz));
			}
		} catch (Exception ex) {
			Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
			// Si la preparación falla, el diálogo no se muestra
			return;
		}

		dialog.show();
	}

	/**
	 * Muestra un dialogo para preguntarle si quiere enviar el email y lo envía
	 * 
	 * @param fichero
	 *            Fichero de audio a enviar por email
	 */
	private void mostrarDialogoEmail(final FicheroAudio fichero) {
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setCancelable(false);
		adb.setTitle("Email");
		adb.setMessage("¿Desea enviarlo por email?");
		adb.setIcon(android.R.drawable.ic_dialog_email);
		// The button labelled "Si" compresses and sends the file, and the one labelled "No" just
		// closes the dialog.
		adb.setNegativeButton("Si", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Generamos el adjunto del email comprimido
				// ------------------------------------------
				ArrayList<Uri> adjuntos = new ArrayList<Uri>();
				try {
					String ficheroSinComprimir = fichero.getPathFichero();
					// The zip is written next to the audio file. Its path is kept in
					// fileComprimido, so onDestroy can delete it after the mail client has had the
					// chance to read it.
					String ficheroComprimido = ficheroSinComprimir + ".zip";
					Compresor.comprime(ficheroSinComprimir, ficheroComprimido);

					fileComprimido = new File(ficheroComprimido);
					adjuntos.add(Uri.fromFile(fileComprimido));

					// Enviamos el email a la dirección de correo electronico
					// marcada en la Configuración con el contenido preparado
					// ---------------------------------------------------------------------
					String[] destinatarios = { Configuracion.get("correoelectronico") };
					Email.enviar(ActBatidos.this, destinatarios, "AudiA-Batidos",
							"Esto es un email generado desde la app AudiA", adjuntos);
				} catch (IOException ex) {
					ex.printStackTrace();
				}

			}
		});
		adb.setPositiveButton("No", null);
		adb.show();
	}

	/**
	 * Devuelve el tipo de salida seleccionada en los radiobuttons
	 * 
	 * @return Formato de salida seleccionada en los radiobuttons
	 */
	private FormatoFichero getFormatoFicheroSeleccionado() {
		int idSeleccionado = rgFormatoFichero.getCheckedRadioButtonId();
		RadioButton btn = (RadioButton) findViewById(idSeleccionado);
		// A radio button must be checked, and its tag must be the exact name of a FormatoFichero
		// constant. Otherwise valueOf throws, or findViewById returns null for the -1 id.
		return FormatoFichero.valueOf((String) btn.getTag());
	}

	/**
	 * Muestra las caracteristicas de la onda y la duración en pantalla
	 * 
	 * @param grabadora
	 *            Grabadora a la que finalizara la grabacion y se comunicaran los
	 *            cambios de sus estados
	 * @param operacion
	 *            Operación que se está realizando
	 */
	private void mostrarDialogoInformacionOndaSonora(final Grabadora grabadora, final String operacion) {
		// Asignamos el stream del botón del volumen al usado por la actividad
		// para que el usuario pueda modificar el volumen durante una actividad
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Se instancia un diálogo con layout propio
		// ------------------------------------------
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.dialogoinformacionprogressbar);
		dialog.setTitle("Información");
		// Configuramos el diálogo
		// --------------------------------------------------
		dialog.setCancelable(false);
		final TextView lblInformacion = (TextView) dialog.findViewById(R.id.LblInformacion);
		final TextView lblOperacion = (TextView) dialog.findViewById(R.id.LblOperacion);
		final Button btnParar = (Button) dialog.findViewById(R.id.BtnParar);

		String informacion = "Tipo Onda: " + spTipoOnda.getSelectedItem().toString() + "\n Frecuencia Altavoz Izquierdo: "
				+ txtFrecuenciaIzq.getText() + " Hz" + "\nFrecuencia Altavoz Derecho: " + txtFrecuenciaDer.getText()
				+ " Hz" + "\nVolumen: " + txtVolumen.getText() + " %";
		// The information text always names both speakers, since the two generators cover left and
		// right.
		informacion += "\nAltavoz: " + Altavoz.IZQ_DER.toString();

		lblInformacion.setText(informacion);

		lblOperacion.setText(operacion);

		// Reset before the listeners are attached, because the same counter is shared by
		// generating, recording and saving.
		numGeneradoresFinalizados = 0;

		for (GeneradorOndaSonora gos : aGeneradorOndaSonora.values()) {
			gos.setOnGeneradorOndaSonoraCambioEstadoListener(new OnGeneradorOndaSonoraCambioEstadoListener() {
				public void onGeneradorOndaSonoraNotificacionPeriodica() {
				}

				@Override
				public void onGeneradorOndaSonoraInicioReproduccion() {
				}

				public void onGeneradorOndaSonoraFinalizado() {
					synchronized (ActBatidos.this) {
						numGeneradoresFinalizados++;

						// Both channels have ended. When recording, the recorder is stopped and
						// the results screen waits for its own finalization event rather than
						// opening here.
						if (numGeneradoresFinalizados >= 2) {
							if (grabadora != null) {
								// The finalization listener is registered before detener is
								// called, so the event that opens the results cannot be missed.
								grabadora.setOnGrabadoraCambioEstado(new OnGrabadoraCambioEstadoListener() {
									@Override
									public void onGrabadoraGrabacionFinalizada() {
										runOnUiThread(new Runnable() {
											public void run() {
												aGeneradorOndaSonora = null;
												dialog.dismiss();
												muestraResultadosExperiencia(grabadora.getFicheroSalida());
											}
										});
									}
								});

								grabadora.detener();
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										lblOperacion.setText("Cerrando fichero de audio");
									}
								});

							} else {
								runOnUiThread(new Runnable() {
									public void run() {
										aGeneradorOndaSonora = null;
										dialog.dismiss();
									}
								});
							}
						}
					}
				}
			});
		}

		btnParar.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Parar stops both generators and clears the map, the same as starting a new
				// operation does.
				detenerGeneradoresOnda();
			}
		});

		dialog.show();
	}

	/**
	 * Muestra la actividad con los resultados
	 */
	private void muestraResultadosExperiencia(FicheroAudio fichAudio) {
		Intent intent = new Intent(this, ActResultadoExperienciasTiempo.class);
		intent.putExtra("EXPERIENCIA", "Batidos");
		intent.putExtra("FICHAUDIO", fichAudio);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bHecho;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key stops playback before closing, so no tone keeps sounding after the
			// activity ends.
			detenerGeneradoresOnda();
			finish();
			bHecho = true;
		} else {
			bHecho = super.onKeyDown(keyCode, event);
		}
		return bHecho;
	}

	/**
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Deleting the zip is left until the activity is destroyed, because the attachment has to
		// exist while the email is being composed.
		if (fileComprimido != null) {
			fileComprimido.delete();
		}
	}
}
