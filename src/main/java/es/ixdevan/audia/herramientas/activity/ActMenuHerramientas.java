/*
 * Serves as the tools menu: each of four buttons starts its own tool activity, and a help icon
 * opens the help viewer with this menu's page. Each listener only builds an Intent and calls
 * startActivity, so this screen stays on the back stack and receives no result. The window is kept
 * awake, and the volume keys control the music stream.
 */
package es.ixdevan.audia.herramientas.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import es.ixdevan.audia.R;
import es.ixdevan.audia.comun.activity.ActAyuda;

/**
 * Actividad MenuHerramientas
 *
 */
public class ActMenuHerramientas extends Activity {

	ImageView btnAyuda;
	Button btnSonometro;
	Button btnEspectroFrecuencias;
	Button btnGeneradorOndaSonora;
	Button btnGrabadoraSonido;
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menuherramientas);
        
        // Keeps the screen on while the menu is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        //Asegurar que cogemos el control del stream de musica
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        // Every view is looked up by id after setContentView; ids missing from the
        // menuherramientas layout would give null and fail when the listeners below are set.
        btnAyuda = (ImageView) findViewById(R.id.BtnAyuda);	
        btnSonometro = (Button) findViewById(R.id.BtnSonometro);
        btnEspectroFrecuencias = (Button) findViewById(R.id.BtnEspectroFrecuencias);
        btnGeneradorOndaSonora = (Button) findViewById(R.id.BtnGeneradorOndaSonora);
        btnGrabadoraSonido = (Button) findViewById(R.id.BtnGrabadoraSonido);
        
        //onClick sobre btnAyuda
        btnAyuda.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ActMenuHerramientas.this, ActAyuda.class);
				// The extra names the help page that ActAyuda shows for this menu.
				intent.putExtra("AYUDA", "menuHerramientas.html");
				startActivity(intent);
			}
		}); 
        
        //onClick sobre btnSonometro
        btnSonometro.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The sound level meter opens with no extras, so it starts from its own defaults.
				Intent intent = new Intent(ActMenuHerramientas.this, ActSonometro.class);
				startActivity(intent);
			}
		});
        
        //onClick sobre btnEspectroFrecuencias
        btnEspectroFrecuencias.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ActMenuHerramientas.this, ActEspectrometro.class);
				startActivity(intent);
			}
		});
        
        // Opens the wave generator with no extras, like the other tool buttons.
        btnGeneradorOndaSonora.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ActMenuHerramientas.this, ActGeneradorOndaSonora.class);
				startActivity(intent);
			}
		});
        
        // Opens the sound recorder screen, where the file format is chosen before recording.
        btnGrabadoraSonido.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ActMenuHerramientas.this, ActGrabadoraSonido.class);
				startActivity(intent);
			}
		});
        

	}
	
}
