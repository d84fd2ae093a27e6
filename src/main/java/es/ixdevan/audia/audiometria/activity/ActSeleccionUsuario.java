/*
 * Lists the users and starts the creation of a new one. The add button creates an empty Usuario,
 * stores it in the session under USUARIO and passes it to ActGestionUsuario. onResume reloads the
 * list each time the screen returns, so a user added there is shown.
 */
package es.ixdevan.audia.audiometria.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import es.ixdevan.audia.R;
import es.ixdevan.audia.audiometria.AdaptadorUsuario;
import es.ixdevan.audia.audiometria.Usuario;
import es.ixdevan.audia.comun.Sesion;
import es.ixdevan.audia.comun.activity.ActAyuda;

public class ActSeleccionUsuario extends Activity {
   ListView lstSeleccionUsuario;      
   AdaptadorUsuario adaptadorUsuario = null;
   Button btnAltaUsuario;
   ImageView btnAyuda;
   /**
    * Holds the last user created by the add button.
    */
   Usuario usuario;
   
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.seleccionusuario);
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
      lstSeleccionUsuario = (ListView)findViewById(R.id.LstSeleccionUsuario);
      btnAltaUsuario = (Button)findViewById(R.id.BtnAltaUsuario);
      btnAyuda = (ImageView)findViewById(R.id.BtnAyuda);
      btnAltaUsuario.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
         	Intent intent = new Intent(ActSeleccionUsuario.this, ActGestionUsuario.class);
         	usuario = new Usuario();
          	// Stored in the session before the next screen starts; other screens read the user
          	// code for their header from this session key.
          	Sesion.setValor("USUARIO", usuario);
          	intent.putExtra("USUARIO", usuario);
              startActivity(intent);          	                    
          }
      });
      btnAyuda.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
          	Intent intent = new Intent(ActSeleccionUsuario.this, ActAyuda.class);
          	intent.putExtra("AYUDA","seleccionUsuario.html");
          	startActivity(intent);          	
          }
      });
   }// onCreate
   
   protected void onResume ()
   {
      super.onResume();
      // A fresh adapter reloads the user list on every resume.
      adaptadorUsuario = new AdaptadorUsuario(this);
      lstSeleccionUsuario.setAdapter(adaptadorUsuario);             
   }      
      
 
}
