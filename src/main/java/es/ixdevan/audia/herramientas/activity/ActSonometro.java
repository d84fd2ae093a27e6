package es.ixdevan.audia.herramientas.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Spannable;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import es.ixdevan.audia.R;
import es.ixdevan.audia.calibracion.Dispositivo;
import es.ixdevan.audia.comun.Configuracion;
import es.ixdevan.audia.comun.Decibelios;
import es.ixdevan.audia.comun.TipoIntensidad;
import es.ixdevan.audia.comun.activity.ActAyuda;
import es.ixdevan.audia.herramientas.Sonometro;
import es.ixdevan.audia.herramientas.listener.OnSonometroCambioEstadoListener;
import es.ixdevan.audia.util.Compresor;
import es.ixdevan.audia.util.Email;
import es.ixdevan.audia.view.GraficoSonometro;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Actividad para el funcionamiento del sonómetro del dispositivo
 */
public class ActSonometro extends Activity {

	Sonometro sonometro;
	ImageView btnControl, btnReiniciar, btnAyuda, btnRegistrar;
	Button btnDB;
	RadioGroup rgModo;
	RadioButton rbImpulso, rbRapido, rbLento, rbMuyLento;
	TextView lblPicodB, lblRmsdB, lblUnidades, lblValorMaxPico, lblValorMaxRms;
	FrameLayout container;
	TipoIntensidad tipoIntensidad;
	GraficoSonometro grafico;
	Decibelios valorMaxPico, valorMaxRms;
	private boolean activo = false;
	private boolean registroActivo = false;
	boolean activoAntesPausa = false;
	/**
	 * Built once, when the activity is created, from the "pathficheros" setting.
	 */
	String dirRegistro = Environment.getExternalStorageDirectory()
			.getAbsolutePath()
			+ "/" + Configuracion.get("pathficheros");
	String nomFichRegistro = "";
	boolean calibrado = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sonometro);
		// Keeps the screen on while this activity is shown, so measuring is not cut short by the
		// display turning off.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Para que implemente el control de volumen con los botones del
		// dispositivo
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Obtenemos las referencias a los controles
		btnControl = (ImageView) findViewById(R.id.BtnControl);
		btnReiniciar = (ImageView) findViewById(R.id.BtnReiniciar);
		btnDB = (Button) findViewById(R.id.BtnDB);
		lblPicodB = (TextView) findViewById(R.id.LblPicodB);
		lblRmsdB = (TextView) findViewById(R.id.LblRMSdB);
		lblUnidades = (TextView) findViewById(R.id.LblUnidades);

		rgModo = (RadioGroup) findViewById(R.id.RgModo);
		rbImpulso = (RadioButton) findViewById(R.id.RbImpulso);
		rbRapido = (RadioButton) findViewById(R.id.RbRapido);
		rbLento = (RadioButton) findViewById(R.id.RbLento);
		rbMuyLento = (RadioButton) findViewById(R.id.RbMuyLento);
		lblValorMaxRms = (TextView) findViewById(R.id.LblValorMaxRms);
		lblValorMaxPico = (TextView) findViewById(R.id.LblValorMaxPico);

		btnAyuda = (ImageView) findViewById(R.id.BtnAyuda);
		btnRegistrar = (ImageView) findViewById(R.id.BtnRegistrar);

		// Instanciamos los valores máximos con un valor imposible para que
		// reflejen correctamente el máximo
		// la primera vez que se toma un valor
		valorMaxRms = new Decibelios(-999f, -999f, -999f, 0f, 0f, 0f);
		valorMaxPico = new Decibelios(-999f, -999f, -999f, 0f, 0f, 0f);

		// Obtenemos el valor del intervalo de muestreo actual y
		// y seleccionamos el radioButton que corresponda
		String intervaloMuestreo = Configuracion.get("intervaloMuestreo");
		// If no tag matches, no button is checked and getIntervaloMuestreo falls back to 1000 ms.
		if (rbImpulso.getTag().equals(intervaloMuestreo)) {
			rbImpulso.setChecked(true);
		} else if (rbRapido.getTag().equals(intervaloMuestreo)) {
			rbRapido.setChecked(true);
		} else if (rbLento.getTag().equals(intervaloMuestreo)) {
			rbLento.setChecked(true);
		} else if (rbMuyLento.getTag().equals(intervaloMuestreo)) {
			rbMuyLento.setChecked(true);
		}

		// Cargamos el tipo de intensidad y la marca de si ha sido o no
		// calibrado
		Dispositivo disp = new Dispositivo(Dispositivo.Componente.MIC,
				Dispositivo.Canal.MONO);
		calibrado = Configuracion.getCalibrado(disp);
		tipoIntensidad = TipoIntensidad.valorDefecto(calibrado);
		// Needs valorMaxRms and valorMaxPico to exist already, since it prints them; the graph is
		// not touched, so it can run before grafico is created.
		cambiaTipoIntensidad(tipoIntensidad);

		// Obtenemos el FrameLayout donde lo iremos colocando:
		container = (FrameLayout) findViewById(R.id.FrameSonometro);
		// creamos el grafico
		grafico = new GraficoSonometro(this, tipoIntensidad);
		// y lo añadimos al contenedor, todo lo demas lo iremos gestionando con
		// el
		container.addView(grafico);

		/**
		 * Botón selección del tipo de intensidad
		 */
		btnDB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cambiamos el tipo de intensidad
				tipoIntensidad = tipoIntensidad.siguiente(calibrado);
				cambiaTipoIntensidad(tipoIntensidad);
				// The graph takes its unit at construction, so a change of unit rebuilds it
				// instead of updating it.
				if (grafico != null) {
					// quitamos el grafico del frame
					grafico = null;
					container.removeAllViews();
					// lo reiniciamos
					grafico = new GraficoSonometro(ActSonometro.this,
							tipoIntensidad);
					// y lo reemplazamos
					container.addView(grafico);
				}
			}
		});

		/**
		 * Botón Ayuda
		 */
		btnAyuda.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActSonometro.this, ActAyuda.class);
				intent.putExtra("AYUDA", "sonometro.html");
				startActivity(intent);
			}
		});

		/**
		 * Botón para Guardar los datos
		 */
		btnRegistrar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (registroActivo) {
					desactivaRegistro();
					btnRegistrar.setImageResource(R.drawable.guardar);
				} else {
					activaRegistro();
					btnRegistrar.setImageResource(R.drawable.guardarg);
				}
			}
		});

		/**
		 * Botón para parar/reproducir la grabación
		 */
		btnControl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (activo) {
					desactivaSonometro();
				} else {
					activaSonometro();
				}
			}
		});

		/**
		 * Botón para reiniciar el gráfico
		 */
		btnReiniciar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (grafico != null) {
					// quitamos el grafico del frame
					grafico = null;
					container.removeAllViews();
					// lo reiniciamos
					grafico = new GraficoSonometro(ActSonometro.this,
							tipoIntensidad);
					// y lo reemplazamos
					container.addView(grafico);
					// The maxima go back to the sentinel, but their labels keep the old values
					// until the next sample arrives.
					valorMaxRms = new Decibelios(-999f, -999f, -999f, 0f, 0f,
							0f);
					valorMaxPico = new Decibelios(-999f, -999f, -999f, 0f, 0f,
							0f);
				}
			}
		});

		/**
		 * Selector de modo
		 */
		rgModo.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				if (sonometro != null) {
					// Applies the new interval to a running meter; when stopped, activaSonometro
					// reads the radio buttons again.
					sonometro.setIntervaloMuestreo(getIntervaloMuestreo());
				}
			}
		});

		// La carga de los datos se usa para recuperar los datos guardados.
		recuperaEstado(savedInstanceState);
	}

	/**
	 * Muestra en los textViews el estado y funcionamiento de la aplicación al
	 * cambiar el tipo de intensidad en el botón
	 * 
	 * @param tipoIntensidad
	 *            Tipo de intensidad a cambiar
	 */
	private void cambiaTipoIntensidad(TipoIntensidad tipoIntensidad) {

		Spannable tipo = tipoIntensidad.getSpannable();
		this.tipoIntensidad = tipoIntensidad;
		btnDB.setText(tipo);
		lblUnidades.setText(tipo);
		// getDB() is indexed by the ordinal of tipoIntensidad, so the array in Decibelios must
		// follow the enum order.
		lblValorMaxRms.setText(String.format("%.1f",
				valorMaxRms.getDB()[tipoIntensidad.ordinal()]));
		lblValorMaxPico.setText(String.format("%.1f",
				valorMaxPico.getDB()[tipoIntensidad.ordinal()]));
		// The current readings are in the previous unit, so a placeholder is shown until the next
		// sample arrives.
		lblRmsdB.setText("--,-");
		lblPicodB.setText("--,-");
	}

	/**
	 * Recupera el estado de la aplicación desde el Bundle recibido por
	 * onCreate.
	 * 
	 * @param savedInstanceState
	 *            - Bundle con el estado guardado.
	 */
	private void recuperaEstado(Bundle savedInstanceState) {

		if (savedInstanceState != null) {
			activo = savedInstanceState.getBoolean("activo");
			// registroActivo is cleared before desactivaRegistro runs, so that call skips the
			// sonometro (still null at this point) and shows no email dialog; any log from the
			// previous instance is simply dropped.
			registroActivo = false;
			desactivaRegistro();

			calibrado = savedInstanceState.getBoolean("calibrado");
			tipoIntensidad = (TipoIntensidad) savedInstanceState
					.getSerializable("tipoIntensidad");
			cambiaTipoIntensidad(tipoIntensidad);

			valorMaxPico = (Decibelios) savedInstanceState
					.getSerializable("valorMaxPico");
			valorMaxRms = (Decibelios) savedInstanceState
					.getSerializable("valorMaxRms");

			// Restores the last readings after cambiaTipoIntensidad has replaced them with the
			// "--,-" placeholder.
			lblPicodB.setText(savedInstanceState.getCharSequence("picodB"));
			lblRmsdB.setText(savedInstanceState.getCharSequence("rmsdB"));

			// Redrawn because cambiaTipoIntensidad showed the maxima before they were replaced by
			// the restored ones.
			lblValorMaxRms.setText(String.format("%.1f",
					valorMaxRms.getDB()[tipoIntensidad.ordinal()]));
			lblValorMaxPico.setText(String.format("%.1f",
					valorMaxPico.getDB()[tipoIntensidad.ordinal()]));

			actualizaBotones();
			if (activo)
				activaSonometro();
		} else {
			// A fresh start begins measuring straight away.
			activo = true;
			registroActivo = false;
			actualizaBotones();
			if (activo)
				activaSonometro();
		}
	}

	File fileComprimido;

	/**
	 * Actualiza los botones que permiten controlar el registro y el proceso de
	 * captura de datos.
	 */
	private void actualizaBotones() {
		if (activo) { // pone botones como pausa
			btnControl.setImageResource(R.drawable.epausa);
			btnRegistrar.setEnabled(true);
			btnRegistrar.setImageResource(R.drawable.guardar);
		} else {
			btnControl.setImageResource(R.drawable.eplay);
			btnRegistrar.setEnabled(false);
			btnRegistrar.setImageResource(R.drawable.guardarbn);
		}
	}

	// Almacenar el estado del sonómetro (funcionamiento)
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Guarda también el estado de las vistas (el modo elegido)
		super.onSaveInstanceState(outState);
		// onPause ya ha parado el sonómetro (activo es false): se guarda el estado de antes de la pausa
		outState.putBoolean("activo", activoAntesPausa);

		outState.putBoolean("calibrado", calibrado);
		outState.putSerializable("valorMaxPico", valorMaxPico);
		outState.putSerializable("valorMaxRms", valorMaxRms);
		outState.putSerializable("tipoIntensidad", tipoIntensidad);
		outState.putCharSequence("picodB", lblPicodB.getText());
		outState.putCharSequence("rmsdB", lblRmsdB.getText());
		// desactivaSonometro sets activo to false; the saved value is activoAntesPausa.
		desactivaSonometro();
	}

	/**
	 * Inicia la medición del sonómetro; si falla, avisa al usuario.
	 */
	private void lanzaMedicion(Sonometro sonometro) {
		try {
			// Se inicializa el motor del sonómetro y se empieza a medir
			sonometro.mide();
		} catch (Exception e) {
			System.err.println("Capturada la excepción en la medida");
			System.err.println(e);
			e.printStackTrace();
			// Posted to the UI thread so the dialog and buttons are handled there whatever thread
			// reaches this catch.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {

					new AlertDialog.Builder(ActSonometro.this)
							.setTitle("Error en la inicialización del sonómetro")
							.setMessage(
									"ERROR: Ha fallado la inicialización del sonómetro. "
											+ "Asegurese de que ninguna aplicación está utilizando el micrófono. "
											+ "Si el problema persiste apague y vuelva a encender el dispositivo.")
							.setPositiveButton(android.R.string.ok,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).setIcon(android.R.drawable.ic_dialog_alert)
							.show();

					// Reverts the activo = true set by activaSonometro, so the buttons show the
					// stopped state.
					activo = false;
					actualizaBotones();
				}
			});

		}
	}

	private void activaRegistro() {

		// Evitamos iniciar varios registros.
		if (!registroActivo) {
			// Only the most recent zip is kept: it is removed as soon as a new log starts.
			if (fileComprimido != null)
				fileComprimido.delete();
			Date ahora = new Date();
			// The name has one-second resolution, e.g. audia.sonometro.<yyyyMMdd_HHmmss>.csv; two
			// logs started in the same second get the same name.
			SimpleDateFormat simpleDate = new SimpleDateFormat("yyyyMMdd_HHmmss");
			nomFichRegistro = "audia.sonometro." 
					+ simpleDate.format(ahora.getTime()) + ".csv";
			sonometro.activaRegistro(dirRegistro, nomFichRegistro);
		}

		// Set even when a log was already running, so repeated calls start only one log.
		registroActivo = true;
	}

	private void desactivaRegistro() {
		// Si no hay registro no hacemos nada.
		if (registroActivo) {
			// desactivamos el registro
			sonometro.desactivaRegistro();
			// notificamos si queremos enviar el registro por email
			mostrarDialogoEmail();
		}
		registroActivo = false;
	}

	private void desactivaSonometro() {
		activo = false;
		actualizaBotones();
		// sonometro is null if measuring was never started in this instance; the catch absorbs
		// that as well as any failure while stopping.
		try {
			sonometro.desactivar();
		} catch (Exception e) {
		}
	}

	/**
	 * Crea e inicializa el sonómetro con el intervalo de muestreo determinado.
	 */
	private void activaSonometro() {
		activo = true;
		actualizaBotones();
		// A new meter is built on every start, taking the interval currently selected.
		sonometro = new Sonometro(0, getIntervaloMuestreo());
		sonometro.setPruebaRMS(false);
		sonometro.setOnSonometroCambioEstado(new OnSonometroCambioEstadoListener() {

			@Override
			public void onSonometroValorDisponible(final Decibelios picodB, final Decibelios rmsdB) {

				// Views may only be touched on the UI thread, so each sample is posted there.
				runOnUiThread(new Runnable() {
					public void run() {
						// Escribe los valores en la pantalla
						lblRmsdB.setText(String.format("%.1f",
								rmsdB.getDB()[tipoIntensidad.ordinal()]));
						lblPicodB.setText(String.format("%.1f",
								picodB.getDB()[tipoIntensidad.ordinal()]));

						// Si cambia el máximo se actualiza
						valorMaxRms.actualizaMax(rmsdB);
						valorMaxPico.actualizaMax(picodB);

						// y se muestra
						lblValorMaxRms.setText(String.format("%.1f", valorMaxRms
								.getDB()[tipoIntensidad.ordinal()]));
						lblValorMaxPico.setText(String.format("%.1f",
								valorMaxPico.getDB()[tipoIntensidad.ordinal()]));
						// se actualiza la grafica con el nuevo valor
						grafico.setValor(rmsdB.getDB()[tipoIntensidad
								.ordinal()]);
						grafico.invalidate();

					}
				});
			}

			@Override
			public void onSonometroFinalizado() {
				runOnUiThread(new Runnable() {
					public void run() {
						// Stopping from the engine side also closes an open log, which brings up
						// the email dialog.
						activo = false;
						if (registroActivo)
							desactivaRegistro();
						actualizaBotones();
					}
				});
			}
		});

		// lanzamos la medición
		lanzaMedicion(sonometro);
	}

	/**
	 * Devuelve el intervalo de muestreo en ms acorde con la selección del
	 * modo por el usuario. */
	private int getIntervaloMuestreo() {
		// 1000 ms is also the value when no mode is checked.
		int intervaloMuestreo = 1000;
		if (rbImpulso.isChecked()) {
			intervaloMuestreo = 35;
		} else if (rbRapido.isChecked()) {
			intervaloMuestreo = 125;
		} else if (rbLento.isChecked()) {
			intervaloMuestreo = 1000;
		} else if (rbMuyLento.isChecked()) {
			intervaloMuestreo = 5000;
		}
		return intervaloMuestreo;
	}

	private void mostrarDialogoEmail() {

		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		// Not cancelable, so the user must answer before continuing.
		adb.setCancelable(false);
		adb.setTitle("Email");
		adb.setMessage("¿Desea enviarlo por email?");
		adb.setIcon(android.R.drawable.ic_dialog_email);
		// The send action is attached to "Si", which sits on the negative button; "No" is the
		// positive one and only closes.
		adb.setNegativeButton("Si",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						try {
							// una lista de Uris me sirve para añadir
							// los adjuntos
							ArrayList<Uri> adjuntos = new ArrayList<>();
							// Rebuilt from the same directory and name passed to
							// sonometro.activaRegistro; nomFichRegistro is overwritten by the next
							// activaRegistro.
							String ficheroSinComprimir = dirRegistro + "/"
									+ nomFichRegistro;
							// creamos el nombre del fichero comprimido
							String ficheroComprimido = ficheroSinComprimir
									+ ".zip";

							// Usamos la clase Compresor para comprimir el
							// fichero a
							// enviar por email.
							Compresor.comprime(ficheroSinComprimir,
									ficheroComprimido);
							// ahora obtenemos la ruta del fichero
							fileComprimido = new File(
									ficheroComprimido);

							// Añadimos la ruta en forma de Uri a la
							// lista
							adjuntos.add(Uri
									.fromFile(fileComprimido));
							// Obtenemos el destinatario
							String[] destinatario = { Configuracion
									.get("correoelectronico") };
							Email.enviar(
									ActSonometro.this,
									destinatario,
									"AudiA-Sonómetro",
									"Esto es un email generado desde la app AudiA",
									adjuntos);

						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				});
		adb.setPositiveButton("No", null);
		adb.show();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Captured before desactivaSonometro, which sets activo to false; swapping these lines
		// would stop onResume from ever restarting.
		activoAntesPausa = activo;
		desactivaSonometro();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (activoAntesPausa)
			activaSonometro();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (fileComprimido != null)
			fileComprimido.delete();
	}
}
