package es.ixdevan.audia.comun.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import es.ixdevan.audia.R;
import es.ixdevan.audia.comun.Configuracion;
import es.ixdevan.audia.comun.Decibelios;

/**
 * Clase actividad principal de la aplicaci&oacute;n.
 * Por comodidad esta clase tambi&eacute;n contendr&aacute; m&eacute;todos y/o atributos globales a la aplicaci&oacute;n.
 */
public class ActMainActivity extends Activity {
	
	/**
	 * Contexto raiz de la aplicaci&oacute;n. Accesible desde otros contextos para llamar a getResources() por ejemplo.
	 */
	public static Context contextoRaiz;
	
	/**
	 * Texto con el nombre de la universidad
	 */
	TextView lblUniversidad;
	
	/**
	 * Bot&oacute;n para comenzar a usar la aplicaci&oacute;n
	 */
	ImageView btnComenzarAplicacion;
	
	/**
	 * Texto con los cr&eacute;ditos
	 */
	TextView lblCreditos;
	
	/**
	 * Proceso en segundo plano para cargar los par&aacute;metros de configuraci&oacute;n de la base de datos en memoria.
	 */
	Thread hiloCargaConfiguracion;
	
	/**
	 * Proceso en segundo plano que supervisa el tiempo que el usuario se encuentra y leyendo la pantalla inicial.
	 */
	Thread hiloEspera;
	
	/**
	 * Nombre de la universidad que se mostrara en la etiqueta de la pantalla.. es un String conteniendo tags de html.
	 */
	String nombreUniversidad;
	
	/**
	 * Este atributo sirve para controlar el pausado del temporizador mediante un bot&oacute;n.
	 */
	boolean pausarHilo = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		//Cargamos el contexto raiz de la aplicacion
		ActMainActivity.contextoRaiz = this;
		
		//información de debug
		System.out.println("Model:" + android.os.Build.MODEL);
		System.out.println("Manufacturer:" + android.os.Build.MANUFACTURER);
		System.out.println("Version:" + android.os.Build.VERSION.SDK_INT);
		
		//Mantenemos la pantalla encendida mientras se muestra esta pantalla
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		//Seleccionamos el tipo de flujo de audio
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		//Cargamos los componentes visuales
		lblUniversidad = (TextView)findViewById(R.id.LblUniversidad);
		btnComenzarAplicacion = (ImageView)findViewById(R.id.BtnComenzarAplicacion);
		lblCreditos = (TextView)findViewById(R.id.LblCreditos);
		
		//Le ponemos el nombre a la universidad poniendo en negrita cada una de las palabras, usando el método fromHtml
		nombreUniversidad = "<b>Universidad</b> de <b>Valladolid</b>";
		lblUniversidad.setText(Html.fromHtml(nombreUniversidad));
		
		//Subrayamos el link de créditos
		lblCreditos.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		
		/*########################################################
		 * INICIO DEFINICI&Oacute;N EVENTOS
		 #########################################################*/
		 
		
		//Evento del bot&oacute;n ComenzarAplicacion
		 btnComenzarAplicacion.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 //Debido al debate de concurrencia, este evento deja el hilo muerto y su variable de control "pausarHilo" a false
				//Más abajo en el método onResume(), se vuelve a instanciar el hilo, por lo que se podrá volver a usar la aplicación.
				pausarHilo = false;
				// With pausarHilo false, the interrupt makes the waiting thread's finally block
				// open the menu at once instead of after the 5-second sleep.
				hiloEspera.interrupt();
			 }
		 });
		 
		//Evento del link de créditos
		 lblCreditos.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 mostrarDialogoInformacionCreditos();
			 }
		 });
		 
		/*########################################################
		 * FIN DEFINICI&Oacute;N EVENTOS
		 #########################################################*/
		
		//Lanzamos el hilo para cargar los par&aacute;metros de configuraci&oacute;n de la base de datos en memoria.
		lanzaHiloCargaConfiguracion();
	}

	
	/**
	 * Muestra el di&aacute;logo con los cr&eacute;ditos del proyecto.
	 */
	private void mostrarDialogoInformacionCreditos() {
		
		//Pausamos el temporizador en espera de que el usuario seleccione el botón continuar
		pausarHilo = true;
		// With pausarHilo true, the interrupted thread returns without opening the menu. The
		// dialog's Aceptar then starts a fresh wait.
		hiloEspera.interrupt();
		
		//Creo el dialogo y lo muestro
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.dialogoinformacion);
		dialog.setTitle("Créditos");			
	    dialog.setCancelable(false);
	    
	    TextView lblInformacion = (TextView)dialog.findViewById(R.id.LblInformacion);
		Button btnAceptar = (Button)dialog.findViewById(R.id.BtnTexto);

	    lblInformacion.setText("AudiA (Audiometr\u00EDa Android)\n" +
	    		"Es una app desarrollada en el marco de un Proyecto Fin de Carrera en Ingenier\u00EDa Inform\u00E1tica de la Universidad de Valladolid.\n\n" +
	    		"Autor:\n" + 
	    		"Pedro Luis Mar\u00EDn Vega\n\n" +
	    		"Tutores:\n" +
	    		"Ram\u00F3n Ibarra Cuesta\n" + 
	    		"Elena Prieto Lozano\n\n" + 
	    		"(versi\u00F3n 1.0)");
	    
	    //Cuando se pulsa Aceptar, se cierra el dialogo y se relanza la espera del Hilo (con el valor de su variable "pausarHilo" a false)
	    btnAceptar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// A finished Thread cannot be restarted, so a new one is created. The full 5
				// seconds start again.
				lanzaHiloEspera();
			}
			 
		});
	     
	    dialog.show(); 	
		
	}
	
	
	/**
	 * Se lanza el hilo en segundo plano para cargar los par&aacute;metros de configuraci&oacute;n de la base de datos en memoria.
	 */
	private void lanzaHiloCargaConfiguracion() {
		hiloCargaConfiguracion = new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the UI thread. The waiting thread joins it before opening the menu, so
				// the menu never starts while the configuration is still loading.
				Configuracion.cargaConfiguracion();
				Decibelios.cargaTablasPonderacion();
			}
		});
		hiloCargaConfiguracion.start();
	}
	
	/**
	 * Se lanza el hilo en segundo plano que supervisa cuanto tiempo lleva el usuario viendo la pantalla inicial de la aplicaci&oacute;n.
	 * Si pasa demasiado tiempo, se muestra el men&uacute; Principal de la aplicaci&oacute;n.
	 */
	private void lanzaHiloEspera() {
		// A leftover true from the credits dialog or the Back key would otherwise stop the new
		// thread from ever opening the menu.
		pausarHilo = false; //Por si lo ha cambiado antes, nos aseguramos que el valor del atributo de control de hilo sea "false" al lanzarse
		hiloEspera = new Thread(new Runnable() {
			@Override
			public void run() {
				try 
				{
					// 5000 ms, so the splash screen stays 5 s before the menu opens on its own.
					Thread.sleep(5000);
				} catch (InterruptedException excep) {
					//Cuando se manda interrumpir el hilo, caemos aquí
					return;
				} finally {
					//Este bloque final es una solución al problema de concurrencia que supone
					//el millisegundo que pasa entre que se pulsa el botón Continuar y se manda interrumpir el hilo;
					//se comprueba si se ha pausado el hilo (opción por defecto) o no, en cuyo caso se muestra el menú
					//principal, sino, no hay que hacer nada.
					if (!pausarHilo)
					{
						try {
							if (hiloCargaConfiguracion != null) {
								//Esperamos a que se termine la ejecución del hilo que carga la configuración.
								//De esta forma todos los metodos de acceso a la configuracion de las actividades despues de este punto, 
								//se pueden llamar con toda tranquilidad.
								hiloCargaConfiguracion.join();
							} else {
								System.err.println("Hilo Carga Configuración es nulo");
							}
							
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						
						Intent intent = new Intent(ActMainActivity.this, ActMenuPrincipal.class);
						startActivity(intent);
						// finish() removes the splash screen, so Back from the menu does not
						// return to it.
						ActMainActivity.this.finish();
					}
				}
			}
		});
		hiloEspera.start();
	}
		

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		//Si se detecta que pulsan el botón atrás, se mata el hilo.
	    if (keyCode == KeyEvent.KEYCODE_BACK) { 
	    	//Se marca el hilo como pausado para que al interrumpirlo no se muestre el menú principal
	    	pausarHilo = true; 
	    	// pausarHilo is set first so the interrupt does not open the menu. The key is then
	    	// passed to super, which closes the activity.
	    	hiloEspera.interrupt();
	    }
	    if (keyCode == KeyEvent.KEYCODE_MENU) { 
	        // Returning true consumes the Menu key so nothing happens.
	        return true;
	    }
	    
	    //En el resto de casos el evento se gestiona normalmente
	    return super.onKeyDown(keyCode, event);
	}

	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * Al salir se detiene el hilo de espera; onResume lanza uno nuevo.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Marcado como pausado para que al interrumpirlo no se muestre el menú principal
		pausarHilo = true;
		hiloEspera.interrupt();
	}
	
	/**
	 * Al entrar se lanza el hilo de espera.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// onResume runs every time this screen comes back to the front, and each time it starts a
		// new 5-second wait; onPause has stopped the previous one.
		lanzaHiloEspera();
	}
	
}
