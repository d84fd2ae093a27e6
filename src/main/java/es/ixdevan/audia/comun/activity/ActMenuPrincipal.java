package es.ixdevan.audia.comun.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import es.ixdevan.audia.R;
import es.ixdevan.audia.audiometria.activity.ActSeleccionUsuario;
import es.ixdevan.audia.calibracion.Dispositivo;
import es.ixdevan.audia.calibracion.activity.ActCalibracionAltavoz;
import es.ixdevan.audia.calibracion.activity.ActCalibracionMicrofono;
import es.ixdevan.audia.comun.Configuracion;
import es.ixdevan.audia.experiencias.activity.ActMenuExperiencias;
import es.ixdevan.audia.herramientas.activity.ActMenuHerramientas;

/**
 * Actividad que representa el men&uacute; principal de la aplicaci&oacute;n
 *
 */
public class ActMenuPrincipal extends Activity {
	
	/**
	 * Bot&oacute;n para comenzar la prueba de audiometr&iacute;a
	 */
	Button btnAudiometria;
	
	/**
	 * Bot&oacute;n para entrar al acceso directo de las diferentes herramientas de la aplicaci&oacute;n
	 */
	Button btnHerramientas;
	
	/**
	 * Bot&oacute;n para realizar una calibraci&oacute;n del micr&oacute;fono o el altavoz
	 */
	Button btnCalibracion;
	
	/**
	 * Bot&oacute;n para entrar a la ventana de configuraci&oacute;n de par&aacute;metros globales
	 */
	Button btnConfiguracion;
	
	/**
	 * Bot&oacute;n para entrar en la secci&oacute;n con las experiencias disponibles
	 */
	Button btnExperiencias;
	
	/**
	 * Bot&oacute;n para mostrar informaci&oacute;n adicional de uso de esta pantalla
	 */
	ImageView btnAyuda;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menuprincipal);
		
		//Mantenemos la pantalla encendida mientras se muestra esta pantalla
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		//Seleccionamos el tipo de flujo de audio
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		//Cargamos los componentes visuales
		btnAyuda = (ImageView)findViewById(R.id.BtnAyuda); 
		btnAudiometria = (Button)findViewById(R.id.BtnAudiometria); 
		btnHerramientas = (Button)findViewById(R.id.BtnHerramientas); 
		btnExperiencias = (Button)findViewById(R.id.BtnExperiencias); 
		btnCalibracion = (Button)findViewById(R.id.BtnCalibracion); 
		btnConfiguracion  = (Button)findViewById(R.id.BtnConfiguracion);
		
		/*########################################################
		 * INICIO DEFINICI&Oacute;N EVENTOS
		 #########################################################*/
		
		//Muestra ayuda de la pantalla
		btnAyuda.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 //Enviamos un par&aacute;metro indicando la ayuda a mostrar
				Intent intent = new Intent(ActMenuPrincipal.this, ActAyuda.class);
				// The name must exist under assets/ayuda; otherwise ActAyuda shows its fallback
				// text.
				intent.putExtra("AYUDA", "menuPrincipal.html");
				ActMenuPrincipal.this.startActivity(intent);
			 }
		 });

		//Evento del bot&oacute;n Audiometr&iacute;a
		 btnAudiometria.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 Intent intent = new Intent(ActMenuPrincipal.this, ActSeleccionUsuario.class);
				 ActMenuPrincipal.this.startActivity(intent);
			 }
		 });
		 
		 //Evento del bot&oacute;n Herramientas
		 btnHerramientas.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 Intent intent = new Intent(ActMenuPrincipal.this, ActMenuHerramientas.class);
				 ActMenuPrincipal.this.startActivity(intent);
			 }
		 });
		 
		 //Evento del bot&oacute;n Experiencias
		 btnExperiencias.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 Intent intent = new Intent(ActMenuPrincipal.this, ActMenuExperiencias.class);
				 ActMenuPrincipal.this.startActivity(intent);
			 }
		 });
		 
		 //Evento del bot&oacute;n Calibracion
		 btnCalibracion.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 mostrarDialogoSeleccionCalibracion();
			 }
		 });
		 
		 //Evento del bot&oacute;n Configuraci&oacute;n
		 btnConfiguracion.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				Intent intent = new Intent(ActMenuPrincipal.this, ActConfiguracion.class);
	  			ActMenuPrincipal.this.startActivity(intent);
			 }
		 });
		 
		/*########################################################
		 * FIN DEFINICI&Oacute;N EVENTOS
		 #########################################################*/
	}
		
	
	/**
	 * Muestra el di&aacute;logo de selecci&oacute;n de herramienta a calibrar
	 */
	private void mostrarDialogoSeleccionCalibracion() {
		//Muestra un cuadro de di&aacute;logo donde el usuario seleccionar&aacute; que herramienta quiere calibrar
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.dialogoseleccioncalibracion);
		dialog.setTitle("Calibración");
	    // Cancelable, unlike the credits dialog, because nothing here depends on the dialog's
	    // outcome.
	    dialog.setCancelable(true);
	    
	    Button btnMicrofono = (Button)dialog.findViewById(R.id.BtnMicrofono);
	    ImageView btnOkMicro = (ImageView)dialog.findViewById(R.id.BtnOkMicro);
	    Button btnAltavoz = (Button)dialog.findViewById(R.id.BtnAltavoz);
	    ImageView btnOkAltavoz = (ImageView)dialog.findViewById(R.id.BtnOkAltavoz);
	    
	    Dispositivo dispositivo = new Dispositivo(Dispositivo.Componente.MIC, Dispositivo.Canal.MONO);
		// Calibration state is read once, when the dialog is built. Because each choice dismisses
		// the dialog, the next opening rereads it after any calibration.
		boolean calibradoMIC = Configuracion.getCalibrado(dispositivo);
		if (calibradoMIC) 
		{
			//Se ha calibrado el MIC, podemos mostrar el check y habilitar el botón del altavoz 
			btnOkMicro.setVisibility(View.VISIBLE);
			btnAltavoz.setEnabled(true);
		} 
		else 
		{
			//Todavía no se ha calibrado el MIC, deshabilitamos el botón del altavoz y ocultamos el check del micro
			btnOkMicro.setVisibility(View.INVISIBLE);
			// The speaker button is enabled only after the microphone is calibrated, which forces
			// that order. INVISIBLE keeps the check mark's space so the layout does not shift.
			btnAltavoz.setEnabled(false);
		}
		
		// The speaker check mark only reflects the left earphone channel; no other channel is
		// consulted.
		Dispositivo dispositivoAltavoz = new Dispositivo(Dispositivo.Componente.AURICULAR, Dispositivo.Canal.IZQ);
		boolean calibradoAltavoz = Configuracion.getCalibrado(dispositivoAltavoz);
		if (calibradoAltavoz) 
		{
			//Se ha calibrado el altavoz, podemos mostrar el check
			btnOkAltavoz.setVisibility(View.VISIBLE);
		} 
		else 
		{
			//Todavía no se ha calibrado el altavoz, ocultamos el check del altavoz
			btnOkAltavoz.setVisibility(View.INVISIBLE);
		}
		
	    
	    //Evento del botón Microfono
	    btnMicrofono.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActMenuPrincipal.this, ActCalibracionMicrofono.class);
	  			ActMenuPrincipal.this.startActivity(intent);
	  			// Dismissed after starting the calibration, so the dialog is gone on return. The
	  			// next opening rebuilds it with the current calibration state.
	  			dialog.dismiss();
			}
		});
	    
	    //Evento del bot&oacute;n Altavoz
	    btnAltavoz.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActMenuPrincipal.this, ActCalibracionAltavoz.class);
	  			ActMenuPrincipal.this.startActivity(intent); 
	  			dialog.dismiss();
			}
		});
	    
     	dialog.show();
	}
	
	
}
