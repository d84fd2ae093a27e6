package es.ixdevan.audia.comun.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import es.ixdevan.audia.R;
import es.ixdevan.audia.comun.Configuracion;
import es.ixdevan.audia.comun.Constantes;
import es.ixdevan.audia.fft.FFTWindowing;
import es.ixdevan.audia.herramientas.Espectrometro;

/**
 * Actividad para visualizar y modificar la configuraci&oacute;n de la aplicaci&oacute;n
 *
 */
public class ActConfiguracion extends Activity {

	/**
	 * Texto para introducir la frecuencia de muestreo
	 */
	EditText txtFrecuenciaMuestreo;
	
	/**
	 * Texto para introducir la direcci&oacute;n de correo electr&oacute;nico
	 */
	EditText txtCorreoElectronico;
	
	/**
	 * Texto para introducir el path de los ficheros de la aplicaci&oacute;n
	 */
	EditText txtPathFicheros;
	
	/**
	 * Grupo para elegir el tipo de generaci&oacute;n de sonido
	 */
	RadioGroup rgGeneracionSonido;
	
	/**
	 * Radiobutton con el tipo de generaci&oacute;n "Static"
	 */
	RadioButton rbStatic;
	
	/**
	 * Radiobutton con el tipo de generaci&oacute;n "Stream"
	 */
	RadioButton rbStream;
	
	/**
	 * Grupo para elegir el tipo de entrada de audio
	 */
	RadioGroup rgEntradaAudio;
	
	/**
	 * Radiobutton con el tipo de entrada de audio "Voice_Recognition"
	 */
	RadioButton rbVoiceRecognition;
	
	/**
	 * Radiobutton con el tipo de entrada de audio "Mic"
	 */
	RadioButton rbMic;
	
	/**
	 * Grupo para elegir el tipo de incremento del nivel de volumen
	 */
	RadioGroup rgIncrementoVolumen;
	
	/**
	 * Radiobutton con el tipo de incremento del nivel de volumen "Logar&iacute;tmico"
	 */
	RadioButton rbLogaritmico;
	
	/**
	 * Radiobutton con el tipo de incremento del nivel de volumen "Lineal"
	 */
	RadioButton rbLineal;

	/**
	 * Combo para seleccionar el tama&ntilde;o de los segmentos en funci&oacute;n de las muestras por segundo
	 */
	Spinner spTamanoVentana;
	
	/**
	 * Combo para elegir el tipo de ventana usado para los segmentos
	 */
	Spinner spTipoVentana;
	
	/**
	 * Texto con el valor m&iacute;nimo de decibelios utilizado por el espectr&oacute;metro para las diferentes visualizaciones
	 */
	EditText txtDBMinimo;
	
	/**
	 * Combo para indicar el intervalo de muestreo del espectr&oacute;metro
	 */
	Spinner spIntervaloMuestreo;
	
	/**
	 * Grupo para indicar si se muestra el valor del DBFS en el espectr&oacute;metro principal
	 */
	RadioGroup rgMostrarDBFS;
	
	/**
	 * Radiobutton para indicar que se debe mostrar el valor del DBFS en el espectr&oacute;metro principal
	 */
	RadioButton rbSi;
	
	/**
	 * Radiobutton para indicar que NO se debe mostrar el valor del DBFS en el espectr&oacute;metro principal
	 */
	RadioButton rbNo;
	
	/**
	 * Texto con el coeficiente de calibraci&oacute;n lineal a utilizar para el micr&oacute;fono
	 */
	EditText txtCalibracionLinealMic;
	
	/**
	 * Texto con el coeficiente de calibraci&oacute;n lineal a utilizar para el altavoz
	 */
	EditText txtCalibracionLinealAlt;
	
	/**
	 * Bot&oacute;n para almacenar la configuraci&oacute;n indicada en la pantalla 
	 */
	Button btnAceptar;
	
	/**
	 * Bot&oacute;n para cancelar la configuraci&oacute;n indicada en la pantalla
	 */
	Button btnCancelar;
	
	/**
	 * Bot&oacute;n para mostrar informaci&oacute;n adicional de uso de esta pantalla
	 */
	ImageView btnAyuda;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.configuracion);
		
		//Mantenemos la pantalla encendida mientras se muestra esta pantalla
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		//Seleccionamos el tipo de flujo de audio
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		//Cargamos los componentes visuales
		txtFrecuenciaMuestreo = (EditText)findViewById(R.id.TxtFrecuenciaMuestreo);
		txtCorreoElectronico = (EditText)findViewById(R.id.TxtCorreoElectronico);
		txtPathFicheros = (EditText)findViewById(R.id.TxtPathFicheros);
		rgGeneracionSonido = (RadioGroup)findViewById(R.id.RgGeneracionSonido);
		rbStatic = (RadioButton)findViewById(R.id.RbStatic);
		rbStream = (RadioButton)findViewById(R.id.RbStream);
		rgEntradaAudio = (RadioGroup)findViewById(R.id.RgEntradaAudio);
		rbVoiceRecognition = (RadioButton)findViewById(R.id.RbVoiceRecognition);
		rbMic = (RadioButton)findViewById(R.id.RbMic);
		rgIncrementoVolumen = (RadioGroup)findViewById(R.id.RgIncrementoVolumen);
		rbLogaritmico = (RadioButton)findViewById(R.id.RbLogaritmico);
		rbLineal = (RadioButton)findViewById(R.id.RbLineal);
		spTamanoVentana = (Spinner)findViewById(R.id.SpTamanoVentana);
		spTipoVentana = (Spinner)findViewById(R.id.SpTipoVentana);
		txtDBMinimo = (EditText)findViewById(R.id.TxtDBMinimo);
		spIntervaloMuestreo = (Spinner)findViewById(R.id.SpIntervaloMuestreo);
		rgMostrarDBFS = (RadioGroup)findViewById(R.id.RgMostrarDBFS);
		rbSi = (RadioButton)findViewById(R.id.RbSi);
		rbNo = (RadioButton)findViewById(R.id.RbNo);
		txtCalibracionLinealMic = (EditText)findViewById(R.id.TxtCalibracionLinealMic);
		txtCalibracionLinealAlt = (EditText)findViewById(R.id.TxtCalibracionLinealAlt);
		btnAceptar = (Button)findViewById(R.id.BtnAceptar);
		btnCancelar = (Button)findViewById(R.id.BtnCancelar);
		btnAyuda = (ImageView)findViewById(R.id.BtnAyuda);
		
		//Cargamos los valores de la configuraci&oacute;n guardada en BD en la interfaz
		txtFrecuenciaMuestreo.setText(Configuracion.get("frecuenciaMuestreo"));
		txtCorreoElectronico.setText(Configuracion.get("correoelectronico"));
		txtPathFicheros.setText(Configuracion.get("pathficheros"));
		// Comparisons are exact and case-sensitive. The stored value is the button caption saved
		// by onClick, so these literals must match the captions in the layout. Any other value
		// leaves the group as the layout defines it.
		if (Configuracion.get("tipoGeneracionSonido").equals("Static")) {
			rbStatic.setChecked(true);
		} else if (Configuracion.get("tipoGeneracionSonido").equals("Stream")) {
			rbStream.setChecked(true);
		}
		if (Configuracion.get("fuenteaudio").equals("Voice_Recognition")) {
			rbVoiceRecognition.setChecked(true);
		} else if (Configuracion.get("fuenteaudio").equals("Mic")) {
			rbMic.setChecked(true);
		}
		// Stored as "true"/"false" (the buttons' tags), the form the wave generators read with
		// getBoolean.
		if (Configuracion.getBoolean("incrementoLogaritmicoVolumen")) {
			rbLogaritmico.setChecked(true);
		} else {
			rbLineal.setChecked(true);
		}
		
		//Inicializamos los combos con los valores de las enumeraciones
		ArrayAdapter<FFTWindowing.TamanoVentana> adaptadorTamanoVentana = new ArrayAdapter<FFTWindowing.TamanoVentana>(this, 
	            android.R.layout.simple_spinner_item, FFTWindowing.TamanoVentana.values());
		adaptadorTamanoVentana.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spTamanoVentana.setAdapter(adaptadorTamanoVentana);
		// valueOf throws IllegalArgumentException when the stored text is not a constant name, so
		// this key must hold the name() written by onClick. The position works because the adapter
		// is built from values(), whose order matches ordinal().
		spTamanoVentana.setSelection(FFTWindowing.TamanoVentana.valueOf(Configuracion.get("tamanoVentana")).ordinal());
		
		ArrayAdapter<FFTWindowing.TipoVentana> adaptadorTipoVentana = new ArrayAdapter<FFTWindowing.TipoVentana>(this, 
	            android.R.layout.simple_spinner_item, FFTWindowing.TipoVentana.values());
		adaptadorTipoVentana.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spTipoVentana.setAdapter(adaptadorTipoVentana);
		spTipoVentana.setSelection(FFTWindowing.TipoVentana.valueOf(Configuracion.get("tipoVentana")).ordinal());
		
		txtDBMinimo.setText(Configuracion.get("dBMinimo"));
		
		ArrayAdapter<Espectrometro.DuracionIntervaloMuestreo> adaptadorIntervaloMuestreo = new ArrayAdapter<Espectrometro.DuracionIntervaloMuestreo>(this, 
	            android.R.layout.simple_spinner_item, Espectrometro.DuracionIntervaloMuestreo.values());
		adaptadorIntervaloMuestreo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spIntervaloMuestreo.setAdapter(adaptadorIntervaloMuestreo);
		spIntervaloMuestreo.setSelection(Espectrometro.DuracionIntervaloMuestreo.valueOf(Configuracion.get("intervaloMuestreo")).ordinal());
		
		// Only this group has an else branch, so exactly one of Si/No is always checked.
		if (Configuracion.getBoolean("mostrarDBFS")) {
			rbSi.setChecked(true);
		} else {
			rbNo.setChecked(true);
		}
		
		txtCalibracionLinealMic.setText(Configuracion.get("calibracionMICDefecto"));
		txtCalibracionLinealAlt.setText(Configuracion.get("calibracionAltavozDefecto"));
		
		/*########################################################
		 * INICIO DEFINICI&Oacute;N EVENTOS
		 #########################################################*/
		
		 //Evento del bot&oacute;n Aceptar
		 btnAceptar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				try {
					// Validation runs before any set(). A rejected form leaves the in-memory
					// configuration untouched, and its message is what the Toast shows.
					validaFormulario();
					
					//Guardamos los valores en la configuraci&oacute;n 
					Configuracion.set("frecuenciaMuestreo", txtFrecuenciaMuestreo.getText().toString());
					Configuracion.set("correoelectronico", txtCorreoElectronico.getText().toString());
					Configuracion.set("pathficheros", txtPathFicheros.getText().toString());
					int idRadioBSeleccionado = rgGeneracionSonido.getCheckedRadioButtonId();
					// The caption of the checked button is saved, not its id. Renaming a button in
					// the layout changes the stored value, and the comparisons in onCreate will
					// stop matching older values. If no button is checked, the id is -1 and rb is
					// null. The exception is then caught below after the earlier keys were already
					// set.
					RadioButton rb = (RadioButton) findViewById(idRadioBSeleccionado);
					Configuracion.set("tipoGeneracionSonido", rb.getText().toString());
					idRadioBSeleccionado = rgEntradaAudio.getCheckedRadioButtonId();
					rb = (RadioButton) findViewById(idRadioBSeleccionado);
					Configuracion.set("fuenteaudio", rb.getText().toString());
					idRadioBSeleccionado = rgIncrementoVolumen.getCheckedRadioButtonId();
					rb = (RadioButton) findViewById(idRadioBSeleccionado);
					Configuracion.set("incrementoLogaritmicoVolumen", rb.getTag().toString());
					// Enums are stored by name(), the form that valueOf reads back in onCreate.
					Configuracion.set("tamanoVentana", ((FFTWindowing.TamanoVentana)spTamanoVentana.getSelectedItem()).name());
					Configuracion.set("tipoVentana", ((FFTWindowing.TipoVentana)spTipoVentana.getSelectedItem()).name());
					Configuracion.set("dBMinimo", txtDBMinimo.getText().toString());
					Configuracion.set("intervaloMuestreo", ((Espectrometro.DuracionIntervaloMuestreo)spIntervaloMuestreo.getSelectedItem()).name());
					idRadioBSeleccionado = rgMostrarDBFS.getCheckedRadioButtonId();
					rb = (RadioButton) findViewById(idRadioBSeleccionado);
					// This group saves the button tag instead of the caption. The Si/No tags in
					// the layout are what gets stored under mostrarDBFS and later read by
					// getBoolean.
					Configuracion.set("mostrarDBFS", rb.getTag().toString());
					Configuracion.set("calibracionMICDefecto", txtCalibracionLinealMic.getText().toString());
					Configuracion.set("calibracionAltavozDefecto", txtCalibracionLinealAlt.getText().toString());
					
					//Grabamos la configuraci&oacute;n en BD
					Configuracion.grabarConfiguracionBD();
					
					finish();
				} catch (Exception e) {
					Toast.makeText(ActConfiguracion.this, e.getMessage(), Toast.LENGTH_LONG).show();
				}
				
			
			}
		 });
		 
		 //Cancelar la configuraci&oacute;n y volver al men&uacute;
		 btnCancelar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		 });
		 
		 //Muestra ayuda de la pantalla
		 btnAyuda.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				//Enviamos un par&aacute;metro indicando la ayuda a mostrar
				Intent intent = new Intent(ActConfiguracion.this, ActAyuda.class);
				// The name must exist under assets/ayuda; otherwise ActAyuda shows its fallback
				// text.
				intent.putExtra("AYUDA", "configuracion.html");
				ActConfiguracion.this.startActivity(intent);
			 }
		 });
		 
		/*########################################################
		 * FIN DEFINICI&Oacute;N EVENTOS
		 #########################################################*/
	}
	
	
	/**
	 * Valida el formulario de la pantalla
	 * @throws Exception 
	 */
	private void validaFormulario() throws Exception {
		// Collects every problem into one message instead of stopping at the first one, so the
		// user sees all of them in a single Toast. Nothing is returned; a non-empty list is thrown
		// as an Exception.
		String errores = "";
		
		String frecuenciaMuestreo = txtFrecuenciaMuestreo.getText().toString();
		if (frecuenciaMuestreo.equals("")) {
			errores += "\n - Frecuencia Muestreo vacia";
		} else if (Integer.parseInt(frecuenciaMuestreo) < 0 || Integer.parseInt(frecuenciaMuestreo) > Constantes.MAX_FREC_MUESTREO) {
			errores += "\n - Frecuencia Muestreo no valida (0-48000)";
		} 
			
		// The e-mail field is not checked and may be saved empty.
		if (txtPathFicheros.getText().toString().equals("")) {
			errores += "\n - Path Ficheros vacio";
		}
		String dBMinimo = txtDBMinimo.getText().toString();
		if (dBMinimo.equals("")) {
			errores += "\n - dB mínimo vacio";
		} else if (Integer.parseInt(dBMinimo) < 0 || Integer.parseInt(dBMinimo) > 115) {
			errores += "\n - dB mínimo no válido (0-115)";
		}
		// The calibration fields are only checked for emptiness; their content is stored exactly
		// as typed.
		if (txtCalibracionLinealMic.getText().toString().equals("")) {
			errores += "\n - Calibración lineal micrófono vacio";
		}
		if (txtCalibracionLinealAlt.getText().toString().equals("")) {
			errores += "\n - Calibración lineal altavoz vacio";
		}
		
		if (!errores.equals("")) {
			throw new Exception("Error en los datos:" + errores);
		}
	}
	
	
}
