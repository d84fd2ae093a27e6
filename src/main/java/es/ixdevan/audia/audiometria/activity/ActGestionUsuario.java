package es.ixdevan.audia.audiometria.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import es.ixdevan.audia.R;
import es.ixdevan.audia.audiometria.Usuario;
import es.ixdevan.audia.comun.Sesion;
import es.ixdevan.audia.comun.activity.ActAyuda;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Creates or edits the Usuario received as extra "USUARIO". getEsNuevo decides whether the form
 * starts empty or shows the stored data with the code locked.
 */
public class ActGestionUsuario extends Activity {
	/** Objetos de la interfaz */
	EditText txtCodUsuario;
	EditText txtNombreUsuario;
	TextView lblFecha;
	ImageButton btnCalendario;
	RadioGroup rgSexo;
	RadioButton rbMasculino;
	RadioButton rbFemenino;
	Button btnGrabar;
	Button btnCancelar;
	ImageView btnAyuda;
	/** Variables globales */
	Usuario usuario;
	/** Constantes */
	static final int DIALOGO_FECHA = 999;
	/** Objetos para formatear fechas */
	SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gestionusuario);
		// Mostrar siempre la pantalla de la aplicacion activa
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Configurar los botones de control del volumen
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Obtener objetos de la interfaz
		txtCodUsuario = (EditText) findViewById(R.id.TxtCodUsuario);
		txtNombreUsuario = (EditText) findViewById(R.id.TxtNombreUsuario);
		lblFecha = (TextView) findViewById(R.id.LblFecha);
		btnCalendario = (ImageButton) findViewById(R.id.BtnCalendario);
		rgSexo = (RadioGroup) findViewById(R.id.RgSexo);
		rbMasculino = (RadioButton) findViewById(R.id.RbMasculino);
		rbFemenino = (RadioButton) findViewById(R.id.RbFemenino);
		btnGrabar = (Button) findViewById(R.id.BtnGrabar);
		btnCancelar = (Button) findViewById(R.id.BtnCancelar);
		btnAyuda = (ImageView) findViewById(R.id.BtnAyuda);
		// Obtener usuario
		usuario = (Usuario) getIntent().getSerializableExtra("USUARIO");
		// Si es un usuario nuevo
		if (usuario.getEsNuevo()) {
			// Limpiar valores de datos del usuario
			txtCodUsuario.setText("");
			txtNombreUsuario.setText("");
			lblFecha.setText("");
		} else {
			// El usuario no es nuevo
			txtCodUsuario.setEnabled(false);
			// Pintar datos del usuario
			txtCodUsuario.setText(usuario.getCodUsuario());
			txtNombreUsuario.setText(usuario.getNombre());
			// Uses the same dateFormat that parses the label on save, so an unchanged date
			// round-trips.
			lblFecha.setText(dateFormat.format(usuario.getFechaNacimiento()));
			// Marcar el sexo del usuario
			if (usuario.getSexo().equals("Masculino"))
				rbMasculino.setChecked(true);
			else
				rbFemenino.setChecked(true);
		}
		// Asignar listeners
		btnCalendario.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Mostrar dialogo de datepicker
				mostrarDialogoDatePicker();
			}
		});
		btnGrabar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Validation runs first, so a missing code or date throws before any usuario field
				// is touched. The session is updated only after grabarBD succeeds.
				try {
					// Validar datos del formulario
					validaFormulario();
					// Asignar datos modificados del usuario
					usuario.setCodUsuario(txtCodUsuario.getText().toString());
					usuario.setNombre(txtNombreUsuario.getText().toString());
					// The picker writes the date unpadded, e.g. "5/3/2001". The dd/MM/yyyy pattern
					// still parses it because the fields are separated by "/". validaFormulario
					// has already rejected an empty label, so parse sees no empty text.
					usuario.setFechaNacimiento(dateFormat.parse(lblFecha
							.getText().toString()));
					// If neither radio is checked, e.g. a new user who never picks one, the sex is
					// stored as "Femenino".
					if (rbMasculino.isChecked())
						usuario.setSexo("Masculino");
					else
						usuario.setSexo("Femenino");
					// Guardar usuario en BD
					usuario.grabarBD();
					// Actualizar usuario en sesion
					Sesion.setValor("USUARIO", usuario);
					// Cerrar actividad
					finish();
				} catch (Exception e) {
					Toast.makeText(ActGestionUsuario.this, e.getMessage(),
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
				Intent intent = new Intent(ActGestionUsuario.this,
						ActAyuda.class);
				intent.putExtra("AYUDA", "gestionUsuario.html");
				startActivity(intent);
			}
		});
	}

	/**
	 * Metodo que valida si los datos de los formulario son correctos. En caso
	 * de no serlo lanza una excepcion.
	 * 
	 * @throws Exception
	 */
	private void validaFormulario() throws Exception {
		// Collects every missing field so a single exception lists them all.
		String mensajeError = "";
		// Validar codigo de usuario rellenado
		if (txtCodUsuario.getText().toString().trim().equals(""))
			mensajeError += "\n - Codigo Usuario vacio";
		// Validar fecha nacimiento rellenado
		if (lblFecha.getText().toString().equals(""))
			mensajeError += "\n - Fecha Nacimiento vacio";
		// The code is checked after trim, but the date is not, since only the picker writes that
		// label.
		if (!mensajeError.equals(""))
			throw new Exception("Error en los datos:" + mensajeError);
	}

	/**
	 * Metodo en el que se implementa el listener del dialogo para seleccionar
	 * la fecha del calendario.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int dpAno, int dpMes, int dpDia) {
			// DatePicker months are 0-based, hence the +1. Day 5, month 2, year 2001 gives
			// "5/3/2001".
			lblFecha.setText(new StringBuilder().append(dpDia).append("/")
					.append(dpMes + 1).append("/").append(dpAno));
		}
	};

	/**
	 * Metodo que muestra el dialogo de seleccion de fecha del calendario.
	 */
	private void mostrarDialogoDatePicker() {
		// The picker always opens on today's date, not on the date already in the label.
		Calendar cal = Calendar.getInstance();
		int dia = cal.get(Calendar.DAY_OF_MONTH);
		int mes = cal.get(Calendar.MONTH);
		int ano = cal.get(Calendar.YEAR);
		// Crear dialogo datepicker con los datos actuales
		Dialog dialogo = new DatePickerDialog(this,
				datePickerListener, ano, mes, dia);
		// Mostrar dialogo
		dialogo.show();
	}
}
