package es.ixdevan.audia.audiometria.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import es.ixdevan.audia.R;
import es.ixdevan.audia.audiometria.Test;
import es.ixdevan.audia.comun.activity.ActAyuda;

/**
 * Edits the name and description of the Test received as serializable extra "TEST" and saves it.
 * The extra must be present, or the first setText call fails on a null test.
 */
public class ActGestionTest extends Activity {
	/** Objetos de la interfaz */
	EditText txtNombreTest;
	EditText txtDescripcion;
	Button btnGrabar;
	Button btnCancelar;
	ImageView btnAyuda;
	/** Variables globales */
	Test test;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gestiontest);
		// Mostrar siempre la pantalla de la aplicacion activa
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Configurar los botones de control del volumen
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Obtener objetos de la interfaz
		txtNombreTest = (EditText) findViewById(R.id.TxtNombreTest);
		txtDescripcion = (EditText) findViewById(R.id.TxtDescripcion);
		btnGrabar = (Button) findViewById(R.id.BtnGrabar);
		btnCancelar = (Button) findViewById(R.id.BtnCancelar);
		btnAyuda = (ImageView) findViewById(R.id.BtnAyuda);
		// Obtener test
		test = (Test) getIntent().getSerializableExtra("TEST");
		// Pintar datos del test
		txtNombreTest.setText(test.getNombre());
		txtDescripcion.setText(test.getDescripcion());
		// Asignar listeners
		btnGrabar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// finish is reached only if grabarBD returns normally. On an exception the screen
				// stays open and the message is shown, so the user can retry.
				try {
					// Asignar datos modificados del test
					test.setNombre(txtNombreTest.getText().toString());
					// Text is taken as typed, with no validation, so an empty name or description
					// is passed to grabarBD. The fields change before saving, so a failed save
					// leaves test already modified.
					test.setDescripcion(txtDescripcion.getText().toString());
					// Guardar test en BD
					test.grabarBD(test.getCodTest());
					// Cerrar actividad
					finish();
				} catch (Exception e) {
					Toast.makeText(ActGestionTest.this, e.getMessage(),
							Toast.LENGTH_LONG).show();
				}
			}
		});
		btnCancelar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		btnAyuda.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ActGestionTest.this, ActAyuda.class);
				intent.putExtra("AYUDA", "gestionTest.html");
				startActivity(intent);
			}
		});
	}
}
