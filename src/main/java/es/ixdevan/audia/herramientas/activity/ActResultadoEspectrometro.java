/*
 * Shows the results of a spectrometer run that arrive as Intent extras: peak rows are written into
 * one table during creation, and the full list of frequency/intensity pairs is built on demand.
 * Each intensity is converted using the requested intensity type, the stored mono microphone
 * calibration and a stored linear default, all loaded in onCreate before any row is written. The
 * show-values button disables itself, opens a non-cancelable progress dialog and starts a thread
 * that builds the full table, posts its attachment to the UI thread and then dismisses the dialog.
 * A help icon opens the help activity with this screen's page.
 */
package es.ixdevan.audia.herramientas.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import es.ixdevan.audia.R;
import es.ixdevan.audia.calibracion.Calibracion;
import es.ixdevan.audia.calibracion.Dispositivo;
import es.ixdevan.audia.calibracion.Dispositivo.Canal;
import es.ixdevan.audia.calibracion.Dispositivo.Componente;
import es.ixdevan.audia.comun.Configuracion;
import es.ixdevan.audia.comun.TipoIntensidad;
import es.ixdevan.audia.comun.activity.ActAyuda;
import es.ixdevan.audia.herramientas.FrecuenciaDBFS;

import java.io.Serializable;
import java.util.ArrayList;

public class ActResultadoEspectrometro extends Activity implements Serializable {

	private ArrayList<FrecuenciaDBFS> aFrecuenciaDBFS;
	private ArrayList<FrecuenciaDBFS> aPicos;
	Calibracion calibracion;
	float dBCalibracionLineal;
	TipoIntensidad tipoIntensidad;

	TextView lblValores;
	TextView lblFrecuenciaValores;
	TextView lblDecibeliosValores;

	TextView lblPicos;
	TextView lblFrecuenciaPicos;
	TextView lblDecibeliosPicos;

	TableLayout tblResultado;
	/**
	 * Created anew by the background thread in escribirResultados and attached to tblResultado
	 * later, inside the runnable posted to the UI thread.
	 */
	TableLayout tblValores; // hilo
	TableLayout tblPicos;
	ImageView btnAyuda;
	Button btnMostrarValores;
	/**
	 * Set by the button handler before the thread starts, because the thread dismisses it when it
	 * finishes.
	 */
	Dialog dialogC; // La progress bar

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.resultadoespectrometro);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setVolumeControlStream(android.media.AudioManager.STREAM_MUSIC);

		lblPicos = (TextView) this.findViewById(R.id.LblPicos);
		lblFrecuenciaPicos = (TextView) this
				.findViewById(R.id.LblFrecuenciaPicos);
		lblDecibeliosPicos = (TextView) this
				.findViewById(R.id.LblDecibeliosPicos);

		lblValores = (TextView) this.findViewById(R.id.LblValores);
		lblFrecuenciaValores = (TextView) this
				.findViewById(R.id.LblFrecuenciaValores);
		lblDecibeliosValores = (TextView) this
				.findViewById(R.id.LblDecibeliosValores);

		tblPicos = (TableLayout) this.findViewById(R.id.TblPicos);
		tblResultado = (TableLayout) this.findViewById(R.id.TblResultado);

		btnMostrarValores = (Button) this.findViewById(R.id.BtnMostrarValores);
		btnAyuda = (ImageView) this.findViewById(R.id.BtnAyuda);

		lblPicos.setBackgroundColor(Color.DKGRAY);
		lblFrecuenciaPicos.setBackgroundColor(Color.GRAY);
		lblDecibeliosPicos.setBackgroundColor(Color.GRAY);

		lblValores.setBackgroundColor(Color.DKGRAY);
		lblFrecuenciaValores.setBackgroundColor(Color.GRAY);
		lblDecibeliosValores.setBackgroundColor(Color.GRAY);

		// Recogemos los valores enviados por el Espectrometro
		final Intent intent = getIntent();

		// The extra keys must match the ones the sending activity uses; a missing key gives null,
		// and escribirPicos iterates aPicos without a null check.
		aPicos = (ArrayList<FrecuenciaDBFS>) intent
				.getSerializableExtra("RESULTADOSPICOS");

		aFrecuenciaDBFS = (ArrayList<FrecuenciaDBFS>) intent
				.getSerializableExtra("RESULTADOSESPECTROMETRO");

		tipoIntensidad = (TipoIntensidad) intent
				.getSerializableExtra("TIPOINTENSIDAD");

		// An Intent without an intensity type falls back to DBSPL, so the unit header and
		// conversions always have a type.
		if (tipoIntensidad == null)
			tipoIntensidad = TipoIntensidad.DBSPL;

		// se guardan los valores de calibración del micrófono
		calibracion = Configuracion.getCalibracion(new Dispositivo(
				Componente.MIC, Canal.MONO));
		// Read here once so every row, peaks and full list alike, is converted with the same
		// calibration values.
		dBCalibracionLineal = Configuracion.getFloat("calibracionMICDefecto");

		// Both column headers read "I(" plus the unit's styled text plus ")"; concat keeps the
		// span styling of the unit text.
		lblDecibeliosPicos.setText(TextUtils.concat("I(",
				tipoIntensidad.getSpannable(), ")"));
		lblDecibeliosValores.setText(TextUtils.concat("I(",
				tipoIntensidad.getSpannable(), ")"));

		escribirPicos();

		btnMostrarValores.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Disabling the button keeps a second press from starting another thread, another
				// dialog and a duplicate table.
				btnMostrarValores.setEnabled(false);
				// The dialog must exist before escribirResultados runs, since the worker thread
				// calls dismiss on dialogC.
				dialogC = mostrarDialogoProgressBar();
				escribirResultados();
			}
		});

		btnAyuda.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {

				final Intent intent = new Intent(ActResultadoEspectrometro.this,
						ActAyuda.class);

				// The help activity takes the page to show from the AYUDA extra.
				intent.putExtra("AYUDA", "resultadoEspectrometro.html");
				startActivity(intent);
			}
		});
	}

	// Se escribe en el layout Picos, la Frecuencia y el Decibelio.
	void escribirPicos() {

		for (int i = 0; i < aPicos.size(); i++) {
			final TableRow row = new TableRow(this);

			final TextView lblResultadoFrecuencia = new TextView(this);
			lblResultadoFrecuencia.setText(String.valueOf(aPicos.get(i)
					.getFrecuencia()));
			lblResultadoFrecuencia.setGravity(Gravity.CENTER);
			row.addView(lblResultadoFrecuencia);

			// Obtenemos los valores con decimal.
			final TextView lblResultadoDecibelio = new TextView(this);
			// The value is formatted with the default locale to one decimal, so 63.456 shows as
			// 63.5, or as 63,5 under a comma-decimal locale.
			lblResultadoDecibelio.setText(String.format("%.1f", aPicos.get(i)
					.getDB(tipoIntensidad, calibracion, dBCalibracionLineal)));
			lblResultadoDecibelio.setGravity(Gravity.CENTER);
			row.addView(lblResultadoDecibelio);

			tblPicos.addView(row);
		}
	}

	// Mostrar todos los valores de Frecuencia y Decibelio.
	void escribirResultados() {

		final Thread hilo = new Thread(new Runnable() {
			@Override
			public void run() {

				// Each run creates a fresh table, and the UI runnable appends that table to
				// tblResultado.
				tblValores = new TableLayout(ActResultadoEspectrometro.this);

				for (int i = 0; i < aFrecuenciaDBFS.size(); i++) {
					final TableRow row = new TableRow(ActResultadoEspectrometro.this);

					final TextView lblResultadoFrecuencia = new TextView(ActResultadoEspectrometro.this);
					lblResultadoFrecuencia.setText(String.valueOf(aFrecuenciaDBFS.get(i).getFrecuencia()));
					lblResultadoFrecuencia.setGravity(Gravity.CENTER);
					row.addView(lblResultadoFrecuencia);

					// Obtenemos los valores con decimal.
					final TextView lblResultadoDecibelio = new TextView(
							ActResultadoEspectrometro.this);
					lblResultadoDecibelio.setText(String.format(
							"%.1f",
							aFrecuenciaDBFS.get(i).getDB(tipoIntensidad,
									calibracion, dBCalibracionLineal)));
					lblResultadoDecibelio.setGravity(Gravity.CENTER);
					row.addView(lblResultadoDecibelio);

					tblValores.addView(row);
				}

				// Only the attachment to the on-screen tblResultado is posted to the UI thread;
				// the rows are added to the detached table before it is posted.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Stretching lets the frequency and intensity columns share the full
						// width.
						tblValores.setStretchAllColumns(true);
						tblResultado.addView(tblValores);
					}
				});
				dialogC.dismiss();
			}
		});
		hilo.start();
	}

	/**
	 * The dialog cannot be cancelled by the user, so it stays up until the worker thread dismisses
	 * it; it is returned so the caller can keep a reference.
	 */
	private Dialog mostrarDialogoProgressBar() {
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.dialogoprogressbar);
		dialog.setTitle("Información");
		dialog.setCancelable(false);
		final TextView lblTexto = (TextView) dialog.findViewById(R.id.LblTexto);
		lblTexto.setText("Recuperando valores del Espectro de Frecuencias.\n Podría tardar un tiempo considerable");
		dialog.show();
		return dialog;
	}
}
