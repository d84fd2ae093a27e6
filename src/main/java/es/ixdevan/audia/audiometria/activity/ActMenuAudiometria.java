package es.ixdevan.audia.audiometria.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import es.ixdevan.audia.R;
import es.ixdevan.audia.audiometria.PlantillaTestAleatorioBarrido;
import es.ixdevan.audia.audiometria.Test;
import es.ixdevan.audia.audiometria.Usuario;
import es.ixdevan.audia.comun.Altavoz;
import es.ixdevan.audia.comun.Constantes;
import es.ixdevan.audia.comun.Sesion;
import es.ixdevan.audia.comun.activity.ActAyuda;
import es.ixdevan.audia.comun.activity.ActMenuPrincipal;

/**
 * Clase controladora de la vista en la que se muestra el menu de audiometria.
 */
public class ActMenuAudiometria extends Activity {
	/** Objetos de la interfaz */
	ImageView btnAyuda;
	TextView lblUsuario;
	Button btnCurvas;
	Button btnBarridoFrecuencias;
	Button btnResultados;
	Button btnMenuPrincipal;
	/** Variables globales */
	Usuario usuario;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menuaudiometria);
		// Mostrar siempre la pantalla de la aplicacion activa
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Configurar los botones de control del volumen
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Obtener objetos de la interfaz
		btnAyuda = (ImageView) findViewById(R.id.BtnAyuda);
		lblUsuario = (TextView) findViewById(R.id.LblUsuario);
		btnCurvas = (Button) findViewById(R.id.BtnCurvas);
		btnBarridoFrecuencias = (Button) findViewById(R.id.BtnBarridoFrecuencias);
		btnResultados = (Button) findViewById(R.id.BtnResultados);
		btnMenuPrincipal = (Button) findViewById(R.id.BtnMenuPrincipal);
		// Asignar listeners
		btnAyuda.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ActMenuAudiometria.this,
						ActAyuda.class);
				intent.putExtra("AYUDA", "menuAudiometria.html");
				startActivity(intent);
			}
		});
		btnCurvas.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Ir a seleccionar la plantilla, o el test sobre el que se
				// quiere generar la curva audiometrica.
				Intent intent = new Intent(ActMenuAudiometria.this,
						ActSeleccionPlantillaTest.class);
				startActivity(intent);
			}
		});
		btnBarridoFrecuencias.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Seleccionar el altavoz con el que hacer el barrido.
				mostrarDialogoSeleccionAltavoz();
			}
		});
		btnResultados.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Ir a seleccionar el test sobre el que se quiere consultar
				// resultados.
				Intent intent = new Intent(ActMenuAudiometria.this,
						ActSeleccionTest.class);
				startActivity(intent);
			}
		});
		btnMenuPrincipal.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Ir al menu de principal de la aplicacion.
				Intent intent = new Intent(ActMenuAudiometria.this,
						ActMenuPrincipal.class);
				// Comprobar si ya esa actividad esta abierta (para no volverla
				// a abrir)
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				// Also closes this menu, so going back from the main menu does not return here.
				finish();
			}
		});
	}

	/**
	 * Metodo que muestra un dialogo para seleccionar el altavoz con el que se
	 * realizara el barrido de frecuencia para obtener el umbral de audicion.
	 */
	private void mostrarDialogoSeleccionAltavoz() {
		final Dialog dialog = new Dialog(this);
		// Importante para que pueda controlar el volumen del dispositivo
		dialog.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		dialog.setContentView(R.layout.dialogoseleccionaltavoz);
		dialog.setTitle("Altavoz");
		// Only Aceptar or Cancelar can close the dialog; the back key and outside touches do not.
		dialog.setCancelable(false);
		// Obtener elementos de la vista
		TextView lblInformacion = (TextView) dialog
				.findViewById(R.id.LblInformacion);
		final RadioGroup rgAltavoz = (RadioGroup) dialog
				.findViewById(R.id.RgAltavoz);
		final CheckBox chbAlternancia = (CheckBox) dialog
				.findViewById(R.id.ChbAlternancia);
		Button btnAceptar = (Button) dialog.findViewById(R.id.BtnAceptar);
		Button btnCancelar = (Button) dialog.findViewById(R.id.BtnCancelar);
		// Mostrar instrucciones al usuario
		lblInformacion
				.setText("Por favor, asegurese de poner el volumen del dispositivo al 100%.\n "
						+ "Conecte los cascos al m\u00f3vil.\n"
						+ "Seleccione el altavoz.\n"
						+ "En el momento que deje de escuchar el sonido pulsar el bot\u00f3n.");
		// Asignar listeners
		btnAceptar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The finally block closes the dialog whether the test activity was launched or an
				// error was shown.
				try {
					// Crear intent para ir a la actividad de ejecucion del test
					Intent intent = new Intent(ActMenuAudiometria.this,
							ActEjecucionTest.class);
					// Preparar plantilla de barrido para el test
					PlantillaTestAleatorioBarrido plantilla = new PlantillaTestAleatorioBarrido(
							Constantes.PLANTILLA_BARRIDO);
					// Asignar informacion al intent
					intent.putExtra("PLANTILLATEST", plantilla);
					// Passed as a plain boolean together with the selected Altavoz, so
					// ActEjecucionTest gets both choices made in this dialog.
					intent.putExtra("ALTERNANCIA", chbAlternancia.isChecked());
					// With no radio checked the id is -1, the lookup returns null, and the
					// resulting exception is shown in a toast. The tag must equal an Altavoz
					// constant name, or valueOf throws, which is also caught.
					int id = rgAltavoz.getCheckedRadioButtonId();
					intent.putExtra("ALTAVOZSELECCIONADO",
							Altavoz.valueOf((String) ((RadioButton) dialog
									.findViewById(id)).getTag()));
					// Lanzar actividad
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(ActMenuAudiometria.this, e.getMessage(),
							Toast.LENGTH_LONG).show();
				} finally {
					// Cerrar dialogo
					dialog.dismiss();
				}
			}
		});
		btnCancelar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Cerrar dialogo
				dialog.dismiss();
			}
		});
		// Mostrar dialogo
		dialog.show();
	}

	protected void onResume() {
		super.onResume();
		// Read on every resume, not only once, so the label and results button reflect changes
		// made elsewhere, such as ActGestionUsuario replacing "USUARIO" in the session. The
		// session must hold a Usuario here, or getCodUsuario fails. Anonymous users skip the
		// database query because esAnonimo is checked first.
		usuario = (Usuario) Sesion.getValor("USUARIO");
		lblUsuario.setText("Usuario: " + usuario.getCodUsuario());
		// Mostrar resultados solo si el usuario no es anonimo y tiene tests
		if (!usuario.esAnonimo()
				&& Test.listaTestBD(true, usuario, null).size() != 0)
			btnResultados.setVisibility(View.VISIBLE);
		else
			btnResultados.setVisibility(View.GONE);
	}
}
