package es.ixdevan.audia.comun.activity;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;

import es.ixdevan.audia.R;

import java.io.IOException;
import java.util.Arrays;

/**
 * Actividad para mostrar la ayuda de cada una de las pantallas de la aplicaci&oacute;n.
 *
 */
public class ActAyuda extends Activity {

	/**
	 * Vista que muestra el contenido de la ayuda
	 */
	WebView webAyuda;
	
	/**
	 * Bot&oacute;n para cerrar la actividad
	 */
	Button btnAceptar;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ayuda);
		
		//Mantenemos la pantalla encendida mientras se muestra esta pantalla
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		//Seleccionamos el tipo de flujo de audio
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		String fichAyuda = getIntent().getStringExtra("AYUDA");
			
		//Cargamos los componentes visuales
		webAyuda = (WebView)findViewById(R.id.WebAyuda);
		btnAceptar = (Button)findViewById(R.id.BtnAceptar);
		
		boolean fichAyudaEncontrado = false;
		String directorioAyuda = "ayuda";
		
		try {
			// Asset names are checked first so that an unknown or null extra shows the fallback
			// paragraph instead of a WebView error page. An IOException while listing the folder
			// also leads to the fallback.
			String[] ficherosAyuda = getResources().getAssets().list(directorioAyuda);
			if (Arrays.asList(ficherosAyuda).contains(fichAyuda)) {
				fichAyudaEncontrado = true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (fichAyudaEncontrado) {
			// The path is built from the same folder name that was listed, so the file is only
			// loaded when it is actually present there.
			webAyuda.loadUrl("file:///android_asset/" + directorioAyuda + "/" + fichAyuda);
		} else {
			webAyuda.loadData("<p>Ayuda no disponible para esta opci\u00f3n</p>", "text/html; charset=UTF-8", null);
		}

		
		/*########################################################
		 * INICIO DEFINICI&Oacute;N EVENTOS
		 #########################################################*/
		
		 //Evento del bot&oacute;n Cerrar Ayuda
		 btnAceptar.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 finish();
			 }
		 });
		 
		/*########################################################
		 * FIN DEFINICI&Oacute;N EVENTOS
		 #########################################################*/
	}
	
	
	
}
