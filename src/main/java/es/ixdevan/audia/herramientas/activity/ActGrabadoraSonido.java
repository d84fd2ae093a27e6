/*
 * Records sound from a screen where the user picks an output format with radio buttons. Pressing
 * the record button runs the form check, builds a timestamped file name, creates a Grabadora and
 * starts it. It then shows a progress dialog that cannot be dismissed and has a stop button. When
 * the recorder reports it has finished, the dialog is closed on the UI thread and the results
 * activity opens with the recorded file. Any exception while starting a recording is shown as a
 * toast with its message.
 */
package es.ixdevan.audia.herramientas.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import es.ixdevan.audia.R;
import es.ixdevan.audia.comun.activity.ActAyuda;
import es.ixdevan.audia.experiencias.activity.ActResultadoExperienciasTiempo;
import es.ixdevan.audia.generadorOndas.GeneradorOndaSonora;
import es.ixdevan.audia.herramientas.Grabadora;
import es.ixdevan.audia.herramientas.listener.OnGrabadoraCambioEstadoListener;
import es.ixdevan.audia.util.FicheroAudio;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ActGrabadoraSonido extends Activity {

	ImageView btnAyuda;
	ImageButton btnGrabar;
	RadioGroup rgFormatoFichero;

	/**
	 * Replaced on each press of the record button; the stop button and the finish callback both
	 * use whichever instance was created last.
	 */
	private Grabadora grabadora = null;
	
	/**
	 * Filled only in the finish callback, once the recorder has closed its output file.
	 */
	private FicheroAudio fichAudio = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grabadorasonido); 
		// Keeps the display on, so recording is not cut short by the screen turning off.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		rgFormatoFichero = (RadioGroup) findViewById(R.id.RgFormatoFichero);
		btnGrabar = (ImageButton) findViewById(R.id.BtnGrabar);
		btnAyuda = (ImageView) findViewById(R.id.BtnAyuda);

		
		// onClick sobre btnGrabar
		btnGrabar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					validaFormulario();

					// Obtenemos parametros de grabacion:
					// Formato fichero salida
					// Nombre fichero salida

					// Nombre del fichero de salida
					Date fecha = new Date();
					// The name has one-second resolution, so two recordings started in the same
					// second get the same file name.
					SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd_HHmmss");
					String fechaEjecucion = s.format(fecha.getTime());
					FicheroAudio.FormatoFichero formatoFicheroSalida = getFormatoFicheroSeleccionado();
					// The extension comes from the selected format, giving a name such as
					// audia.grabadora.<timestamp><extension>.
					String nombreFichero = "audia.grabadora." + fechaEjecucion + formatoFicheroSalida.getExtension();
					
					// Crear objeto grabadora
					grabadora = new Grabadora(GeneradorOndaSonora.calculaDirectorioSalidaDefecto(), nombreFichero, formatoFicheroSalida);
					
					// Cabecera extra CSV
					if (formatoFicheroSalida == FicheroAudio.FormatoFichero.CSV){
						// Only CSV output gets this extra header text, which labels the data as
						// coming from the recorder.
						String[] cabeceraExtraCSV = {"Grabadora"};
						grabadora.setCabeceraExtraCSV(cabeceraExtraCSV);
					}
					// Recording starts before the dialog and its finish listener are set up in the
					// next call.
					grabadora.grabar();
					
					// Crear cuadro de dialogo de progreso
					mostrarDialogoInformacionOndaSonora();

				} catch (Exception e) {
					// Validation errors, a bad format tag or a failure creating or starting the
					// recorder all end here, so no dialog is shown.
					Toast.makeText(ActGrabadoraSonido.this, e.getMessage(), Toast.LENGTH_LONG).show();
				}

			}
		});

		// onClick sobre btnAyuda
		btnAyuda.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActGrabadoraSonido.this, ActAyuda.class);
				intent.putExtra("AYUDA", "grabadora.html");
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Throws with the collected error text when any check has added to it; the record handler
	 * catches it and shows a toast instead of recording.
	 */
	private void validaFormulario() throws Exception{
		String mensajeError = "";
		
		if (! mensajeError.equals(""))
			throw new Exception("Error en los datos:" + mensajeError);
	}

	/**
	 * Disables each child and recurses into nested groups, so every descendant is disabled while
	 * the group itself stays enabled.
	 */
	private void disableViewElements(ViewGroup vg) {
		for (int i = 0; i < vg.getChildCount(); i++) {
			vg.getChildAt(i).setEnabled(false);
			if (vg.getChildAt(i) instanceof ViewGroup) {
				disableViewElements((ViewGroup) vg.getChildAt(i));
			}
		}
	}

	private FicheroAudio.FormatoFichero getFormatoFicheroSeleccionado(){
		// Se recupera el formato de fichero de salida
		int idSeleccionado = rgFormatoFichero.getCheckedRadioButtonId();
		RadioButton rb = (RadioButton) findViewById(idSeleccionado);
		// The checked radio button's tag must be the exact name of a FormatoFichero constant, or
		// valueOf throws.
		return FicheroAudio.FormatoFichero.valueOf((String) rb.getTag());
	}
	
	private void mostrarDialogoInformacionOndaSonora() {
		// Asegurar que cogemos el control del stream de musica
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.dialogoinformacionprogressbar);
		dialog.setTitle("Información");

		// With cancel turned off, back cannot close the dialog; it closes only when the finish
		// callback runs.
		dialog.setCancelable(false);

		final TextView lblInformacion = (TextView) dialog.findViewById(R.id.LblInformacion);
		final TextView lblOperacion = (TextView) dialog.findViewById(R.id.LblOperacion);
		Button btnParar = (Button) dialog.findViewById(R.id.BtnParar);

		lblInformacion.setText("Capturando señal");
		lblOperacion.setText("Grabando");

		grabadora.setOnGrabadoraCambioEstado(new OnGrabadoraCambioEstadoListener() {

			@Override
			public void onGrabadoraGrabacionFinalizada() {
				//Terminamos el proceso
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Hay que ocultar el cuadro de diálogo en el hilo de la actividad de
						// la interfaz
						fichAudio = grabadora.getFicheroSalida();
						dialog.dismiss();

						// Mostrar ventana resultados
						muestraResultadosExperiencia(fichAudio);

					}
				});

			}

		});

		// El usuario decide parar manualmente
		btnParar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ( grabadora != null ) {
					// Stopping does not close the dialog; the label changes while the file is
					// written out, and the finish callback dismisses the dialog later.
					grabadora.detener();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							lblOperacion.setText("Cerrando fichero de audio");
						}
					});
				}
			}
		});

		dialog.show();
	}

	private void muestraResultadosExperiencia(FicheroAudio fichAudio) {
		// Mostrar ventana Resultados (pasando fichero audio)
		Intent intent = new Intent(ActGrabadoraSonido.this, ActResultadoExperienciasTiempo.class);
		intent.putExtra("EXPERIENCIA", "Grabadora");
		// The audio file travels as an intent extra, so FicheroAudio must be Serializable or
		// Parcelable.
		intent.putExtra("FICHAUDIO", fichAudio);
		startActivity(intent);
	}


}
