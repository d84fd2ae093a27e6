package es.ixdevan.audia.audiometria.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import es.ixdevan.audia.R;
import es.ixdevan.audia.audiometria.EjercicioTest;
import es.ixdevan.audia.audiometria.EjercicioTestBarrido;
import es.ixdevan.audia.audiometria.PlantillaTest;
import es.ixdevan.audia.audiometria.PlantillaTestAleatorioBarrido;
import es.ixdevan.audia.audiometria.Test;
import es.ixdevan.audia.audiometria.TipoPlantilla;
import es.ixdevan.audia.audiometria.Usuario;
import es.ixdevan.audia.audiometria.listener.OnTestCambioEstadoListener;
import es.ixdevan.audia.comun.Altavoz;
import es.ixdevan.audia.comun.Sesion;
import es.ixdevan.audia.comun.activity.ActAyuda;

import java.util.ArrayList;

/**
 * Muestra la interfaz para la ejecucion del test, permite abortar, pausar, etc
 * y en ella se controla el proceso de pasar de un ejercicio al siguiente.
 */
public class ActEjecucionTest extends Activity {

	/**
	 * Plantilla con la informacion del test a realizar.
	 */
	PlantillaTest plantillaTest;

	/**
	 * Altavoz seleccionado para la generacion del tono: izquierdo, derecho o
	 * ambos.
	 */
	Altavoz altavozSeleccionado;

	/**
	 * Tiene el valor verdadero en el caso de que deban alternarse los
	 * ejercicios entre lado derecho e izquierdo.
	 */
	boolean alternarAltavoz;

	/**
	 * Numero de ejercicio del anterior paso por el listener.
	 */
	int numEjercicioAnt;

	/**
	 * Test que estamos realizando.
	 */
	private Test test;
	// COMPONENTES DE LA PANTALLA
	/*
	 * Botones
	 */
	ImageView btnPausa;
	ImageButton btnEscuchado;
	ImageView btnAbortar;
	ImageView btnContinuar;
	ImageView btnIgnorar;
	ImageView btnAyuda;
	/*
	 * Etiquetas
	 */
	TextView lblUsuario;
	ProgressBar pbarProgreso;
	TextView lblInformacion;
	TextView lblEjercicio;
	TextView lblFrecuencia;
	TextView lblAltavoz;
	TextView lblAltavozDesc;
	ImageView imgAltavozIzq;
	ImageView imgAltavozDer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Vista y propiedades de la ventana
		setContentView(R.layout.ejecuciontest);
		// The screen must not turn off while tones are playing and waiting for the user's
		// response.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The hardware volume keys adjust STREAM_MUSIC on this screen.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// CONFIGURACION BASICA DE LA PANTALLA
		// BOTONES
		btnEscuchado = (ImageButton) findViewById(R.id.BtnEscuchado);
		btnPausa = (ImageView) findViewById(R.id.BtnPausa);
		btnAbortar = (ImageView) findViewById(R.id.BtnAbortar);
		btnContinuar = (ImageView) findViewById(R.id.BtnContinuar);
		btnIgnorar = (ImageView) findViewById(R.id.BtnIgnorar);
		// ETIQUETAS
		lblUsuario = (TextView) findViewById(R.id.LblUsuario);
		pbarProgreso = (ProgressBar) findViewById(R.id.PbarProgreso);
		lblInformacion = (TextView) findViewById(R.id.LblInformacion);
		lblEjercicio = (TextView) findViewById(R.id.LblEjercicio);
		lblFrecuencia = (TextView) findViewById(R.id.LblFrecuencia);
		lblAltavoz = (TextView) findViewById(R.id.LblAltavoz);
		lblAltavozDesc = (TextView) findViewById(R.id.LblAltavozDesc);
		imgAltavozIzq = (ImageView) findViewById(R.id.ImgAltavozIzq);
		imgAltavozDer = (ImageView) findViewById(R.id.ImgAltavozDer);
		btnAyuda = (ImageView) findViewById(R.id.BtnAyuda);

		// Parte informadora del altavoz empleado por defecto no se muestra
		lblAltavoz.setVisibility(View.INVISIBLE);
		imgAltavozIzq.setVisibility(View.INVISIBLE);
		imgAltavozDer.setVisibility(View.INVISIBLE);

		numEjercicioAnt = 0;

		// Usuario
		Usuario usuario = (Usuario) Sesion.getValor("USUARIO");
		// A user must already be stored in the session under "USUARIO". If it is missing, this
		// line throws.
		lblUsuario.setText("Usuario: " + usuario.getCodUsuario());

		// Obtenemos del intent la plantilla
		plantillaTest = (PlantillaTest) getIntent().getSerializableExtra(
				"PLANTILLATEST");
		altavozSeleccionado = (Altavoz) getIntent().getSerializableExtra(
				"ALTAVOZSELECCIONADO");
		// When the extra is absent, exercises are not alternated between speakers.
		alternarAltavoz = getIntent().getBooleanExtra(
				"ALTERNANCIA", false);

		// Creamos el objeto test con sus ejercicios.
		test = new Test(plantillaTest, usuario);
		// Speaker and alternation are set on the test before it is started.
		test.setAltavozSeleccionado(altavozSeleccionado);
		test.setAlternancia(alternarAltavoz);

		// Progreso buscado
		pbarProgreso.setMax(test.getNumEjercicios());
		pbarProgreso.setProgress(0);

		// OTROS
		// Si el test es tipo barrido ocultamos el boton ignorar.
        if (plantillaTest.getClass() == PlantillaTestAleatorioBarrido.class) {
            // This is an exact class match, so a subclass of PlantillaTestAleatorioBarrido keeps
            // the ignore button.
            btnIgnorar.setVisibility(View.GONE);
        }

		// CODIGO DE LOS BOTONERAS
		btnEscuchado.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EjercicioTest ejercicioActual = test.getEjercicioActual();
				// The press is ignored when there is no current exercise.
				if (ejercicioActual != null) {
					ejercicioActual.escuchado();
				}
			}
		});

		btnPausa.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				test.pausar();
			}
		});

		btnContinuar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				botonesSonando();
				// Se reanuda el ejercicio, se avisa por el listener.
				test.reanudar();
			}
		});

		btnAbortar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				test.abortar();
			}
		});

		btnIgnorar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Si está corriendo el test lo paramos y cambiamos el estado
				// para no reanudarlo cuando se termine en cuadro
				// de diálogo
				if (test.getEstadoActual() == Test.EstadoTest.EJECUTANDO) {
					test.pausar();
				} else {
					// Como no lo hemos parado debemos avanzar al estado en el
					// que
					// estaba. En realidad no se avanza, se reitera el ultimo
					// estado.
					// No se solicita reanudar porque el ejercicio ya lo está.
					test.cambiaEstado(test.getEstadoActual());
				}

				AlertDialog.Builder adb = new AlertDialog.Builder(
						ActEjecucionTest.this);
				// The dialog cannot be dismissed without a choice, so one of the two handlers
				// always runs and settles the test state.
				adb.setCancelable(false);
				adb.setTitle("Atenci\u00f3n");
				// This assumes a current exercise exists, unlike the null check done when
				// "escuchado" is pressed.
				adb.setMessage("\u00BFDesea dar por finalizados todos los ejercicios del altavoz '" + test.getEjercicioActual().getAltavoz().getDescCorta() +  "'?");
				adb.setIcon(android.R.drawable.ic_dialog_alert);
				adb.setNegativeButton("No", new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// The exercise restarts only if the test was running before the dialog
						// opened. A paused test stays paused, with the continue button showing.
						if (test.getEstadoAnterior() == Test.EstadoTest.EJECUTANDO) {
                            botonesSonando();
							// El estado anterior es en ejecucion, reconducimos
							// que comience el ejercicio.
                            // Reiniciamos el ejercicio
							test.repetirEjercicio();
						}
					}
				});
				adb.setPositiveButton("Si", new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
                        botonesSonando();
						// Ignoramos los ejercicios del altavoz actual y
						// pasamos al siguiente

						test.ignorarEjercicio();
                        test.realizarSiguienteEjercicio();
                        avanzarBarra();

					}
				});

				adb.show();
			}
		});

		// Al pulsar en ayuda va a la pantalla correspondiente.
		btnAyuda.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Abrimos el menu de ayuda
				Intent intent = new Intent(ActEjecucionTest.this,
						ActAyuda.class);
				intent.putExtra("AYUDA", "ejecucionTest.html");

				startActivity(intent);

			}
		});

		// * * *
		// Escuchador de test
		// * * *
		test.setOnTestCambioEstadoListener(new OnTestCambioEstadoListener() {

			@Override
			public void onTestEjercicioIniciado() {
				// Cada vez que comenzamos un ejercicio cambiamos los botones
				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						// The bar and labels change only when the exercise number changes. A
						// repeated exercise raises this event again without moving the progress
						// bar. numEjercicioAnt starts at 0, so the first exercise always counts.
						if (numEjercicioAnt != test.getNumEjercicioActual()) {
                            // Solo si hemos cambiado de ejercicio activamos los
                            // elementos
							pbarProgreso.incrementProgressBy(1);
							lblInformacion
									.setText(plantillaTest.getInfo()
											+ " , Altavoz: "
											+ test.getAltavozSeleccionado() + ")");
							lblEjercicio.setText("Ejercicio: "
									+ test.getNumEjercicioActual() + " / "
									+ test.getNumEjercicios());
							lblFrecuencia.setText(test.getEjercicioActual()
									.getDescFrecuencia());

							lblAltavoz.setVisibility(View.VISIBLE);
							// Only IZQ and DER update these views. Any other speaker value leaves
							// the previous description and images as they were.
							if (test.getEjercicioActual().getAltavoz() == Altavoz.IZQ) {
								lblAltavozDesc.setText("("
										+ Altavoz.IZQ.toString() + ")");
								imgAltavozIzq.setVisibility(View.VISIBLE);
								imgAltavozDer.setVisibility(View.INVISIBLE);
							} else if (test.getEjercicioActual().getAltavoz() == Altavoz.DER) {
								lblAltavozDesc.setText("("
										+ Altavoz.DER.toString() + ")");
								imgAltavozIzq.setVisibility(View.INVISIBLE);
								imgAltavozDer.setVisibility(View.VISIBLE);
							}

							numEjercicioAnt = test.getNumEjercicioActual();
						}

                        // Activamos los elementos
                        botonesSonando();
					}
				});
			}

			@Override
			public void onTestEjercicioEscuchado() {

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Buttons are disabled before moving on, so no further presses are
						// accepted until the next exercise starts and botonesSonando enables them
						// again.
						botonesFinEjercicio();
						// Ejercicio escuchado. Leemos el siguiente.
                        test.realizarSiguienteEjercicio();
					}
				});

			}

			@Override
			public void onTestEjercicioNoEscuchado() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AlertDialog.Builder adb = new AlertDialog.Builder(
								ActEjecucionTest.this);
						adb.setCancelable(false);
						adb.setTitle("Atenci\u00f3n");
						adb.setMessage(test.getEjercicioActual()
								.getMensajeNoPulsado());
						adb.setIcon(android.R.drawable.ic_dialog_alert);
						adb.setNegativeButton("Siguiente",
								new OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
                                        // Pasamos al siguiente ejercicio.
                                        botonesSonando();
										test.realizarSiguienteEjercicio();
									}
								});
						adb.setPositiveButton("Repetir", new OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
                                // Activamos los elementos
                                botonesSonando();
                                // Reiniciamos el ejercicio
								test.repetirEjercicio();
							}
						});

						adb.show();

					}
				});
			}

			// Test finalizado
			@Override
			public void onTestFinalizado() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						botonesFinalizado();
						// Mostramos graficamente el resultado obtenido
						muestraGraficaTest();
					}
				});
			}

			// Test pausado
			@Override
			public void onTestPausado() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						botonesParado();
					}
				});
			}

			// Test abortado
			@Override
			public void onTestAbortado() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						botonesParado();
						// Preguntamos al usuario si desea salir
						AlertDialog.Builder adb = new AlertDialog.Builder(
								ActEjecucionTest.this);
						adb.setCancelable(false);
						adb.setTitle("Atenci\u00f3n");
						adb.setMessage("\u00BFDesea abortar el test?");
						adb.setIcon(android.R.drawable.ic_dialog_alert);
						adb.setNegativeButton("No", new OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								if (test.getEstadoAnterior() == Test.EstadoTest.EJECUTANDO) {
                                    botonesSonando();
									// El estado anterior es en ejecucion,
									// reanudamos el test
									test.reanudar();
								} else if (test.getEstadoAnterior() == Test.EstadoTest.PAUSADO) {
									// Anterior es pausado, dejamos el
									// temporizador en PAUSA
                                    // Activamos los elementos segun estado pausado
									botonesParado();
									// The abort moved the test out of PAUSADO, so the pause state
									// is set again. The test is not resumed.
									test.cambiaEstado(Test.EstadoTest.PAUSADO);
								}

							}
						});
						adb.setPositiveButton("Si", new OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								// Damos por finalizada la actividad
								finish();
							}
						});

						adb.show();
					}
				});
			}

			@Override
			public void onTestNotificacionPeriodica() {

				// Cambiamos la frecuencia si es un ejercicio de barrido
				if (test.getEjercicioActual().getClass() == EjercicioTestBarrido.class) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							int frecuenciaActual = test.getEjercicioActual()
									.getFrecuencia();
							// A frequency of zero or below is shown as "--" instead of a number.
							if (frecuenciaActual > 0) {
								lblFrecuencia.setText("Frecuencia: "
										+ frecuenciaActual + " Hz");
							} else {
								lblFrecuencia.setText("Frecuencia: -- Hz");
							}
						}
					});
				}
			}

			@Override
			public void onTestEjercicioIgnorado() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						botonesFinEjercicio();
						// Ejercicio ignorado. Leemos el siguiente.
                        test.realizarSiguienteEjercicio();
					}
				});

			}
		});

		// INICIAMOS EL TEST (once its listener is set, so the first exercise's events reach the screen)
		test.realizar();
	}

    /**
     * Avanza barra teniendo en cuenta si se alterna el altavoz.
     */
    private void avanzarBarra() {
        if (alternarAltavoz) {
            // With alternation, the bar jumps by half of the exercises still pending, counting the
            // current one. For example, 10 exercises with the current one at 3 gives 10 - 2 = 8
            // pending, so the bar advances by 4. Integer division drops the remainder, so 7
            // pending advances by 3.
            int ejerciciosPendientes = test.getNumEjercicios() -  (test.getNumEjercicioActual() - 1);
            pbarProgreso.incrementProgressBy(ejerciciosPendientes/2);
        } else {
            // Without alternation, the bar is only topped up while the current exercise is in the
            // first half. For example, 10 exercises with the current one at 3 advances by 5 - 2 =
            // 3, which fills the bar to the halfway mark.
            if (test.getNumEjercicioActual() <= test.getNumEjercicios()/2) {
                // Si no hay alternancia solo se avanza hasta la mitad.
                pbarProgreso.incrementProgressBy(test.getNumEjercicios()/2 -  (test.getNumEjercicioActual() - 1));
            }
        }
    }

    /**
     * Activa y desactiva los botones en funcion de que musica suene
     *
     */
    private void botonesSonando() {
		btnPausa.setEnabled(true);
		btnPausa.setVisibility(View.VISIBLE);
		btnEscuchado.setImageResource(R.drawable.escuchado);
		btnEscuchado.setEnabled(true);
		btnEscuchado.setVisibility(View.VISIBLE);
		// The continue and pause buttons are shown alternately. Running hides continue, and
		// botonesParado hides pause.
		btnContinuar.setVisibility(View.GONE);

	}

	/**
	 * Activa y desactiva los botones en funcion de que musica suene
	 *
	 */
	private void botonesParado() {
		btnPausa.setVisibility(View.GONE);
		btnEscuchado.setEnabled(false);
		btnEscuchado.setImageResource(R.drawable.escuchadobn);
		btnContinuar.setEnabled(true);
		btnContinuar.setVisibility(View.VISIBLE);
	}

	/**
	 * Activa y desactiva los botones en funcion de que musica suene
	 *
	 */
	private void botonesFinEjercicio() {
		// Only the enabled state changes here, so the buttons stay visible between exercises.
		btnPausa.setEnabled(false);
		btnEscuchado.setEnabled(false);
	}

	/**
	 * Activa y desactiva los botones en funcion de que musica suene
	 *
	 */
	private void botonesFinalizado() {
		btnEscuchado.setEnabled(false);
		btnPausa.setEnabled(false);
	}

	/**
	 * Muestra el resultado del test ejecutado en funcion de la plantilla
	 * empleada
	 */
	private void muestraGraficaTest() {
		try {

			// Se muestra el resultado obtenido.
			ArrayList<Test> aTest = new ArrayList<Test>();
			aTest.add(test);
			TipoPlantilla tipoPlantilla = TipoPlantilla
					.getTipoPlantilla(plantillaTest);

			Class<?> claseGrafica = tipoPlantilla.getTipoGraficaResultado()
					.getClaseGeneracionGrafica();

			Intent intent = new Intent(ActEjecucionTest.this, claseGrafica);
			// The listener is detached before the result screen opens, so later state changes of
			// the test no longer reach this screen.
			test.setOnTestCambioEstadoListener(null);
			intent.putExtra("TESTNUEVO", true);
			intent.putExtra("ATEST", aTest);
			startActivity(intent);

		} catch (ClassNotFoundException e) {
			// If the graph class cannot be resolved, no result screen is opened and this screen
			// stays as it is.
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key does not close the screen directly. It aborts the test, and the abort
			// dialog decides whether to finish. Returning true consumes the key.
			test.abortar();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

}
