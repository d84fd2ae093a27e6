/*
 * Shows a live frequency spectrum from the microphone. An Espectrometro is built from the window
 * size, window type and sampling interval, which come from Configuracion or from saved state, and
 * each result it reports is handed to a GraficoEspectrometro on the UI thread and kept in
 * aFrecuenciaDBFS. That latest list feeds the CSV, e-mail and table buttons, which pick peaks
 * using the dBFS cut derived from dBMinimo. The options dialog stages new settings in the
 * *Seleccionado fields and copies them into the live fields only when accepted and valid. The
 * activo, pausado and estadoAnteriorActivo flags carry whether measuring should run across pause,
 * resume and instance-state saves, and every start builds a fresh Espectrometro.
 */
package es.ixdevan.audia.herramientas.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import es.ixdevan.audia.R;
import es.ixdevan.audia.calibracion.Dispositivo;
import es.ixdevan.audia.comun.Configuracion;
import es.ixdevan.audia.comun.TipoIntensidad;
import es.ixdevan.audia.comun.activity.ActAyuda;
import es.ixdevan.audia.fft.Complex;
import es.ixdevan.audia.fft.FFTWindowing;
import es.ixdevan.audia.generadorOndas.GeneradorOndaSonora;
import es.ixdevan.audia.herramientas.Espectrometro;
import es.ixdevan.audia.herramientas.FrecuenciaDBFS;
import es.ixdevan.audia.herramientas.listener.OnEspectrometroCambioEstadoListener;
import es.ixdevan.audia.util.Compresor;
import es.ixdevan.audia.util.Email;
import es.ixdevan.audia.view.GraficoEspectrometro;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ActEspectrometro extends Activity {

	/**
	 * The option dialog compares the tag string of the checked scale radio button with these
	 * names.
	 */
	public static enum Escala {
		LOGARITMICA,
		LINEAL
	}

	/**
	 * Only LINEAS is compared against the checked button's tag; any other tag selects rectangle
	 * drawing.
	 */
	public static enum TipoVisualizacion {
		LINEAS,
		RECTANGULOS
	}

	Button btnCancelar;

	Button btnDB;
	Spinner spTamanoVentana;
	Spinner spTipoVentana;
	EditText txtDBMinimo;
	Spinner spIntervaloMuestreo;
	RadioGroup rgEscala;

	RadioButton rbLogaritmica;
	RadioButton rbLineal;
	RadioGroup rgTipoVisualizacion;
	RadioButton rbLineas;
	RadioButton rbRectangulos;
	Button btnAceptar;


	ImageView btnControl;
	ImageView btnGrabar;
	ImageView btnEmail;
	ImageView btnOpciones;
	ImageView btnTabla;
	ImageView btnCuadricula;
	ImageView btnAyuda;

	GraficoEspectrometro grafico;

	Espectrometro espectrometro;
	// El interesante es el ultimo
	ArrayList<FrecuenciaDBFS> aFrecuenciaDBFS;

	boolean calibrado = false;

	/**
	 * True while a measurement is meant to be running; actualizaBoton turns it into the pause or
	 * play icon.
	 */
	private boolean activo;
	private boolean pausado = false;
	/**
	 * Copy of activo taken in onPause, because desactivaEspectroFrecuencias clears activo;
	 * onResume and onSaveInstanceState read it while paused.
	 */
	private boolean estadoAnteriorActivo;

	// Estos parametros se ponen por defecto a lo que llevamos en configuracion
	// Al entrar en opciones se deja lo seleccionado en opcioenes
	// Si se pulsa cancelar se vuelve a lo anterior
	FFTWindowing.TipoVentana tipoVentanaSeleccionado;
	/**
	 * Staged by the spinner listeners while the dialog is open; copied to the live fields only
	 * when Aceptar passes validation.
	 */
	int tamanoVentanaSeleccionado;
	int intervaloMuestreoSeleccionado;

	/**
	 * Live settings used to build each Espectrometro and to compute dBFSCorteAplicado.
	 */
	FFTWindowing.TipoVentana tipoVentana;
	int tamanoVentana;
	int dBMinimo;
	int intervaloMuestreo;

	boolean dibujarCuadricula;

	/**
	 * Pushed to the graph with every new result, so a change made in the dialog shows on the next
	 * result rather than at once.
	 */
	boolean escalaLogaritmica;
	boolean dibujaRectangulos;

	private FrameLayout container;

	// Date para grabar
	Date fechaEjec = null;

	// Decibelios a lo que se corta
	float dBFSCorteAplicado;

	/**
	 * Cycled by btnDB through siguiente(calibrado), so the types on offer depend on calibration.
	 */
	TipoIntensidad tipoIntensidad;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.espectrometro);
		// Keeps the display on while the spectrum is being watched.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		//Para controlar lo que suena
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		btnDB = (Button)findViewById(R.id.BtnDB);
		btnControl = (ImageView)findViewById(R.id.BtnControl);
		btnGrabar = (ImageView)findViewById(R.id.BtnGrabar);
		btnEmail = (ImageView)findViewById(R.id.BtnEmail);
		btnCuadricula = (ImageView)findViewById(R.id.BtnCuadricula);
		btnOpciones = (ImageView)findViewById(R.id.BtnOpciones);
		btnTabla = (ImageView)findViewById(R.id.BtnTabla);
		btnAyuda = (ImageView)findViewById(R.id.BtnAyuda);

		// Estos parámetros estan en configuracion
		tamanoVentana = FFTWindowing.TamanoVentana.valueOf(Configuracion.get("tamanoVentana")).getValor();
		tipoVentana = FFTWindowing.TipoVentana.valueOf(Configuracion.get("tipoVentana"));
		dBMinimo = Configuracion.getInt("dBMinimo");
		// Must run after tamanoVentana, tipoVentana and dBMinimo are set, since it reads all
		// three.
		calculaDBFSCorte();
		// The interval comes from the enum constant named in configuration, converted to its
		// numeric value.
		intervaloMuestreo = Espectrometro.DuracionIntervaloMuestreo.valueOf(Configuracion.get("intervaloMuestreo")).getValor();
		dibujarCuadricula = false;

		container = (FrameLayout) findViewById(R.id.FrameEspectro);
		grafico = new GraficoEspectrometro(this);
		grafico.setFrecuenciaMin(0);
		// The upper limit is half the sampling rate; for example a rate of 44100 gives an axis up
		// to 22050.
		grafico.setFrecuenciaMax(Configuracion.getInt("frecuenciaMuestreo") / 2);
		grafico.setCuadricula(dibujarCuadricula);
		container.addView(grafico);

		Dispositivo dispositivo = new Dispositivo(Dispositivo.Componente.MIC, Dispositivo.Canal.MONO);

		// Calibration is looked up for the mono microphone and decides which intensity types can
		// be shown.
		calibrado = Configuracion.getCalibrado(dispositivo);

		// cambiaTipoIntensidad sets the field and also puts the matching text on btnDB.
		tipoIntensidad = TipoIntensidad.valorDefecto(calibrado);
		// Ponemos el texto que toca
		cambiaTipoIntensidad(tipoIntensidad);
		escalaLogaritmica = true;
		dibujaRectangulos = false;


		btnDB.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The graph is redrawn at once with the data it already holds, so the change
				// doesn't wait for a new result.
				tipoIntensidad = tipoIntensidad.siguiente(calibrado);
				cambiaTipoIntensidad(tipoIntensidad);
				// Se lo cambiamos a la grafica
				if (grafico != null) {
					grafico.setTipoIntensidad(tipoIntensidad);
					grafico.invalidate();
				}
			}
		});

		btnControl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stopping records the stop time so saved or e-mailed files carry the moment the
				// shown data froze; starting clears it so names use the current time.
				if (activo) {
					desactivaEspectroFrecuencias();
					fechaEjec = new Date();
				}
				else {
					activaEspectroFrecuencias();
					fechaEjec = null;
				}
			}
		});

		btnGrabar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Date fecha;
				if (fechaEjec == null)
					fecha = new Date();
				else
					fecha = fechaEjec;
				// Stamp used in the file name, in the form yyyyMMdd_HHmmss.
				SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd_HHmmss");
				try {
					File file = new File(GeneradorOndaSonora.calculaDirectorioSalidaDefecto() + "/audia.espectro." + 
							s.format(fecha.getTime()) + ".csv");
					// On a fresh install the output directory does not exist yet.
					file.getParentFile().mkdirs();
					// Both the extracted peaks and the full latest spectrum go into the CSV. Any
					// exception is only printed, and the toast appears only if writing succeeded.
					ArrayList<FrecuenciaDBFS> aPicos = Espectrometro.extraePicos(aFrecuenciaDBFS, tipoIntensidad, dBFSCorteAplicado);
					espectrometro.getCSV(file, "", aPicos, aFrecuenciaDBFS, tipoIntensidad, tamanoVentana, tipoVentana.name());

					Toast.makeText(ActEspectrometro.this, "Guardado", Toast.LENGTH_LONG).show();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		btnEmail.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ArrayList<Uri> adjuntos = new ArrayList<Uri>();
				Date fecha;
				if (fechaEjec == null)
					fecha = new Date();
				else
					fecha = fechaEjec;
				SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd_HHmmss");

				File imagen;
				// Primero la imagen
				try {
					// If the image can't be made it is left out of the attachments and the CSV
					// part below still runs.
					imagen = File.createTempFile("grafica", ".png");
					grafico.creaImagen(imagen);
					adjuntos.add(Uri.fromFile(imagen));
				}
				catch (Exception e) {
					e.printStackTrace();
				}

				// Luego el resultado
				try {
					// createTempFile adds its own suffix after the stamp and the dash, so repeated
					// sends don't collide.
					File fileSinComprimir = File.createTempFile("audia.espectro." + s.format(fecha.getTime()) + "-", ".csv");
					ArrayList<FrecuenciaDBFS> aPicos = Espectrometro.extraePicos(aFrecuenciaDBFS, tipoIntensidad, dBFSCorteAplicado);
					espectrometro.getCSV(fileSinComprimir, "", aPicos, aFrecuenciaDBFS, tipoIntensidad, tamanoVentana, tipoVentana.name());

					// Hacemos el zip
					String ficheroSinComprimir = fileSinComprimir.getAbsolutePath();
					// The zip sits beside the CSV with .zip appended; only the zip is attached,
					// not the plain CSV.
					String ficheroComprimido = ficheroSinComprimir + ".zip";
					Compresor.comprime(ficheroSinComprimir, ficheroComprimido);

					adjuntos.add(Uri.fromFile(new File(ficheroComprimido)));

					// The single recipient is the address stored in configuration.
					String[] destinatarios = { Configuracion.get("correoelectronico") };
					String titulo = "AudiA-Espectro en Frecuencias";
					String contenido = "Esto es un email generado desde la app AudiA";

					Email.enviar(ActEspectrometro.this, destinatarios, titulo, contenido, adjuntos);
				}
				catch (Exception e) {
					e.printStackTrace();
				}

			}
		});


		btnOpciones.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mostrarDialogoOpciones();
			}
		});

		btnTabla.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent actResultadoEspectrometro = new Intent(ActEspectrometro.this, ActResultadoEspectrometro.class);
				// The table screen receives the peaks, the full spectrum and the intensity type as
				// extras, all computed from the latest result at the moment of the click.
				actResultadoEspectrometro.putExtra("RESULTADOSPICOS", Espectrometro.extraePicos(aFrecuenciaDBFS, tipoIntensidad, dBFSCorteAplicado));
				actResultadoEspectrometro.putExtra("RESULTADOSESPECTROMETRO", aFrecuenciaDBFS);
				actResultadoEspectrometro.putExtra("TIPOINTENSIDAD", tipoIntensidad);
				startActivity(actResultadoEspectrometro);
			}
		});

		btnCuadricula.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Flips the grid flag and redraws so the change shows without new data.
				if (dibujarCuadricula) {
					// Apagando
					dibujarCuadricula = false;
				} else {
					// Encendiendo
					dibujarCuadricula = true;
				}
				grafico.setCuadricula(dibujarCuadricula);
				grafico.invalidate();
			}
		});

		btnAyuda.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Empezamos el acti de ayudas
				Intent actAyuda = new Intent(ActEspectrometro.this, ActAyuda.class);
				// Names the help page that ActAyuda should open.
				actAyuda.putExtra("AYUDA", "espectrometro.html");
				startActivity(actAyuda);
			}
		});

		// Runs last because it may start measuring, which needs btnControl, grafico and the
		// settings loaded above.
		recuperaEstado(savedInstanceState);
	}

	// Con el dBMinimo corregimos el DBFS de corte (dBMinimo - 120)
	// Tenemos otro acotamiento, de las ventanas usadas
	private void calculaDBFSCorte() {
		// Keeps the higher of the two floors. For example, dBMinimo 20 gives -100 dBFS, but if
		// getMinDBFS returns -90 for this window, the cut is -90.
		dBFSCorteAplicado = Math.max(Espectrometro.getMinDBFS(tamanoVentana, tipoVentana), dBMinimo - 120);
	}

	private void cambiaTipoIntensidad(TipoIntensidad tipoIntensidad) {
		// Sets the field even though callers pass the field itself, so the button text and the
		// field always match.
		this.tipoIntensidad = tipoIntensidad;
		btnDB.setText(tipoIntensidad.getSpannable());
	}

	private void recuperaEstado(Bundle savedInstanceState) {
		// Only activo, the window settings, dBMinimo and the interval are restored; intensity
		// type, grid, scale and drawing mode keep the defaults set in onCreate.
		if (savedInstanceState != null) {
			activo = savedInstanceState.getBoolean("activo");
			tipoVentana = FFTWindowing.TipoVentana.valueOf(savedInstanceState.getString("tipoVentana"));
			tamanoVentana = savedInstanceState.getInt("tamanoVentana");
			dBMinimo = savedInstanceState.getInt("dBMinimo");
			intervaloMuestreo = savedInstanceState.getInt("intervaloMuestreo");
			// El corte se recalcula con las opciones recuperadas
			calculaDBFSCorte();
			actualizaBoton();
			if (activo) {
				activaEspectroFrecuencias();
			}
		}
		else {
			// With no saved state, measuring always starts as soon as the screen opens.
			activo = true;
			actualizaBoton();
			if (activo) {
				activaEspectroFrecuencias();
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// While paused, activo is already false because onPause stopped measuring, so the value
		// saved is the state from before the pause.
		if (pausado) {
			outState.putBoolean("activo", estadoAnteriorActivo);
		}
		else {
			outState.putBoolean("activo", activo);
		}
		outState.putString("tipoVentana", tipoVentana.name());
		outState.putInt("tamanoVentana", tamanoVentana);
		outState.putInt("dBMinimo", dBMinimo);
		outState.putInt("intervaloMuestreo", intervaloMuestreo);
	}

	private void mostrarDialogoOpciones() {
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.dialogoopcionesespectro);
		dialog.setTitle("Opciones");
		// Not cancelable, so only Aceptar or Cancelar can close it.
		dialog.setCancelable(false);
		spTamanoVentana = (Spinner) dialog.findViewById(R.id.SpTamanoVentana);
		spTipoVentana = (Spinner) dialog.findViewById(R.id.SpTipoVentana);
		txtDBMinimo = (EditText) dialog.findViewById(R.id.TxtDBMinimo);
		spIntervaloMuestreo = (Spinner) dialog.findViewById(R.id.SpIntervaloMuestreo);
		rgEscala = (RadioGroup) dialog.findViewById(R.id.RgEscala);
		rbLogaritmica = (RadioButton) dialog.findViewById(R.id.RbLogaritmica);
		rbLineal = (RadioButton) dialog.findViewById(R.id.RbLineal);
		rgTipoVisualizacion = (RadioGroup) dialog.findViewById(R.id.RgTipoVisualizacion);
		rbLineas = (RadioButton) dialog.findViewById(R.id.RbLineas);
		rbRectangulos = (RadioButton) dialog.findViewById(R.id.RbRectangulos);
		btnAceptar = (Button) dialog.findViewById(R.id.BtnAceptar);
		btnCancelar = (Button) dialog.findViewById(R.id.BtnCancelar);

		// Rellenar las opciones de tamano de ventana
		ArrayAdapter<FFTWindowing.TamanoVentana> adapterTamanoVentana = new ArrayAdapter<FFTWindowing.TamanoVentana>(this, android.R.layout.simple_spinner_item,
				FFTWindowing.TamanoVentana.values());
		adapterTamanoVentana.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spTamanoVentana.setAdapter(adapterTamanoVentana);
		// The selection is found by building the constant name, e.g. a size of 1024 selects
		// TAM_1024; a size with no such constant makes valueOf throw IllegalArgumentException.
		spTamanoVentana.setSelection((FFTWindowing.TamanoVentana.valueOf("TAM_" + tamanoVentana)).ordinal());
		spTamanoVentana.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> list, View v, int position, long id) {
				// Only stages the value; tamanoVentana changes only on accept.
				tamanoVentanaSeleccionado = ((FFTWindowing.TamanoVentana) spTamanoVentana.getSelectedItem()).getValor();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// Rellenar las opciones del tipo de ventana
		ArrayAdapter<FFTWindowing.TipoVentana> adapterTipoVentana = new ArrayAdapter<FFTWindowing.TipoVentana>(this, android.R.layout.simple_spinner_item,
				FFTWindowing.TipoVentana.values());
		adapterTipoVentana.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spTipoVentana.setAdapter(adapterTipoVentana);
		// Selecting by ordinal works because the adapter lists values() in enum order.
		spTipoVentana.setSelection(tipoVentana.ordinal());
		spTipoVentana.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> list, View v, int position, long id) {
				tipoVentanaSeleccionado = (FFTWindowing.TipoVentana) spTipoVentana.getSelectedItem();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// Pone el por defecto
		txtDBMinimo.setText(String.valueOf(dBMinimo));

		// Rellenar las opciones del intervalo de muestreo
		ArrayAdapter<Espectrometro.DuracionIntervaloMuestreo> adapterIntervaloMuestreo = new ArrayAdapter<Espectrometro.DuracionIntervaloMuestreo>(
				this, android.R.layout.simple_spinner_item, Espectrometro.DuracionIntervaloMuestreo.values());
		adapterIntervaloMuestreo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spIntervaloMuestreo.setAdapter(adapterIntervaloMuestreo);
		// Same name-building lookup as the window size, using the MS_ prefix.
		spIntervaloMuestreo.setSelection((Espectrometro.DuracionIntervaloMuestreo.valueOf("MS_" + intervaloMuestreo)).ordinal());
		spIntervaloMuestreo.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> list, View v, int position, long id) {
				intervaloMuestreoSeleccionado = ((Espectrometro.DuracionIntervaloMuestreo) spIntervaloMuestreo.getSelectedItem()).getValor();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});


		// The radio buttons start from the current drawing settings, not from configuration.
		if (escalaLogaritmica) {
			rbLogaritmica.setChecked(true);
		} else {
			rbLineal.setChecked(true);
		}

		if (dibujaRectangulos) {
			rbRectangulos.setChecked(true);
		} else {
			rbLineas.setChecked(true);
		}

		btnAceptar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Validation runs before any assignment, so a failure leaves every live
					// setting untouched and the dialog open; the catch below shows the message.
					// Non-numeric text makes parseInt throw inside validation and lands in the
					// same catch.
					validaFormularioDialogo();

					// Nos quedamos con los nuevos parametros
					tipoVentana = tipoVentanaSeleccionado;
					tamanoVentana = tamanoVentanaSeleccionado;
					intervaloMuestreo = intervaloMuestreoSeleccionado;
					// Safe to parse here because validation has already accepted the text as an
					// integer from 0 to 115.
					dBMinimo = Integer.parseInt(txtDBMinimo.getText().toString());
					// Y recalculamos el alcance
					calculaDBFSCorte();

					// Y la escala
					int idSeleccionado = rgEscala.getCheckedRadioButtonId();
					RadioButton rb = (RadioButton) dialog.findViewById(idSeleccionado);
					// The tag of the checked button is compared with the enum name; any tag other
					// than LOGARITMICA means linear.
					String escala = (String) rb.getTag();
					if (escala.equals(Escala.LOGARITMICA.toString())) {
						escalaLogaritmica = true;
					} else {
						escalaLogaritmica = false;
					}

					// Y el tipo de visualizacion
					idSeleccionado = rgTipoVisualizacion.getCheckedRadioButtonId();
					rb = (RadioButton) dialog.findViewById(idSeleccionado);
					String tipoVisualizacion = (String) rb.getTag();
					if (tipoVisualizacion.equals(TipoVisualizacion.LINEAS.toString())) {
						dibujaRectangulos = false;
					} else {
						dibujaRectangulos = true;
					}

					// Ahora actualizamos datos en el espectrometro
					if (espectrometro != null) {
						// The existing Espectrometro receives the new values through its setNuevo*
						// methods; a later start builds a new one from these fields anyway.
						espectrometro.setNuevoN(tamanoVentana);
						espectrometro.setNuevoTipoVentana(tipoVentana);
						espectrometro.setNuevoIntervaloMuestreo(intervaloMuestreo);
					}

					// Cerramos dialogo
					dialog.dismiss();

				} catch (Exception e) {
					Toast toast = Toast.makeText(ActEspectrometro.this, e.getMessage(), Toast.LENGTH_LONG);
					toast.show();
				}
			}
		});

		btnCancelar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Discards the staged values; the live settings keep their previous values.
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	private void validaFormularioDialogo() throws Exception {
		// Errors are gathered as separate lines and thrown together in a single exception.
		String mensajeError = "";

		String dBMinimo = txtDBMinimo.getText().toString();
		if (dBMinimo.equals("")) {
			mensajeError = mensajeError + "\n - dB mínimo vacio";
		}
		// Miramos que este en 0-115
		else if ((Integer.parseInt(dBMinimo) < 0) || (Integer.parseInt(dBMinimo) > 115)) {
			mensajeError = mensajeError + "\n - dB mínimo no válido (0-115)";

		}

		if (!mensajeError.equals("")) {
			throw new Exception("Error en los datos:" + mensajeError);
		}
	}

	private void desactivaEspectroFrecuencias() {
		activo = false;
		actualizaBoton();
		try {
			// Errors while releasing are ignored, but activo and the icon have already been
			// updated above.
			espectrometro.liberaRecursos();
		}
		catch (Exception e) {

		}
	}

	private void activaEspectroFrecuencias() {
		activo = true;
		actualizaBoton();

		// A new instance is built on every start from the live settings, so accepted options
		// always apply to the next run.
		espectrometro = new Espectrometro(0, intervaloMuestreo, tamanoVentana, tipoVentana);

		// Preparamos el listener de cambio de valor
		espectrometro.setOnEspectrometroCambioEstado(new OnEspectrometroCambioEstadoListener() {
			@Override
			public void onEspectrometroValorDisponible(final float minDB, final ArrayList<FrecuenciaDBFS> frecuenciaDBFS) {

				// Results are applied inside runOnUiThread, so the views and aFrecuenciaDBFS are
				// only touched on the UI thread.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						aFrecuenciaDBFS = frecuenciaDBFS;
						// Le ponemos el dato
						grafico.setDBFSCorte(dBFSCorteAplicado);
						grafico.setDatosGrafica(frecuenciaDBFS);
						grafico.setTipoIntensidad(tipoIntensidad);
						grafico.setEscalaLogaritmica(escalaLogaritmica);
						grafico.setDibujaRectangulos(dibujaRectangulos);
						grafico.invalidate();
					}
				});
			}

			@Override
			public void onEspectrometroFinalizado() {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// When measuring ends on its own, the flag and the play icon are reset.
						activo = false;
						actualizaBoton();
					}
				});
			}

			@Override
			public void onEspectrometroFFTCalculada(int N, Complex[] x) {
			}
		});



		// The listener is installed before measuring begins, so callbacks have a target from the
		// first result.
		lanzaMedicion(espectrometro);
	}

	private void actualizaBoton() {
		if (activo) {
			btnControl.setImageResource(R.drawable.epausa);
		}
		else {
			btnControl.setImageResource(R.drawable.eplay);
		}
	}

	private void lanzaMedicion(final Espectrometro espectrometro) {
		try {
			// If starting fails, an alert explains that the microphone may be busy, and activo is
			// reset so the icon shows play again.
			espectrometro.mide();
		}
		catch (Exception ex) {
			//Si salta uno aqui, salta un alertdialog

			System.err.println("Capturada la excepción en la medida");
			System.err.println(ex);
			ex.printStackTrace();

			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					new AlertDialog.Builder(ActEspectrometro.this)
					.setTitle("Error en la inicialización del espectrometro")
					.setMessage("ERROR: Ha fallado la inicialización del espectrometro. Asegurese de que ninguna aplicación está utilizando el micrófono. Si el problema persiste apague y vuelva a encender el dispositivo.")
					.setPositiveButton(android.R.string.ok, new DialogInterface.
							OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).setIcon(android.R.drawable.ic_dialog_alert).show();

					activo = false;
					actualizaBoton();
				}
			});
		}
	}

	@Override
	protected void onPause() {
		// Both flags are set before desactivaEspectroFrecuencias clears activo; otherwise the
		// running state would be lost.
		pausado = true;
		estadoAnteriorActivo = activo;
		super.onPause();
		desactivaEspectroFrecuencias();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only resumes after a real pause; the first onResume after onCreate does nothing here
		// because recuperaEstado already started measuring.
		if (pausado) {
			pausado = false;
			activo = estadoAnteriorActivo;
			actualizaBoton();
			if (activo) {
				activaEspectroFrecuencias();
			}
		}
	}

}
