/*
 * Lists the stored test templates and lets the user start creating a new one. onResume builds a
 * fresh AdaptadorPlantillaTest each time the screen becomes active, so templates created in the
 * opened activity appear on return. The add button fetches the active template types. With exactly
 * one type it opens that type's data-entry activity directly; otherwise
 * mostrarDialogoTipoPlantilla lets the user pick one. Both paths load the target activity class by
 * the name from getClasePeticionDatos, build a PlantillaTest for the type and pass it as the
 * PLANTILLATEST extra.
 */
package es.ixdevan.audia.audiometria.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import es.ixdevan.audia.R;
import es.ixdevan.audia.audiometria.AdaptadorPlantillaTest;
import es.ixdevan.audia.audiometria.PlantillaTest;
import es.ixdevan.audia.audiometria.TipoPlantilla;
import es.ixdevan.audia.audiometria.Usuario;
import es.ixdevan.audia.comun.CodigoDescripcion;
import es.ixdevan.audia.comun.Sesion;
import es.ixdevan.audia.comun.activity.ActAyuda;

import java.util.Vector;

public class ActSeleccionPlantillaTest extends Activity {
   TextView lblUsuario;
   ListView lstSeleccionPlantillaTest;
   /**
    * Rebuilt in every onResume rather than reused.
    */
   AdaptadorPlantillaTest adaptadorPlantillaTest = null;
   Button btnAltaPlantillaTest;
   /**
    * These dialog widgets come from the dialog's layout, not the activity's, so they are set only
    * once mostrarDialogoTipoPlantilla has run.
    */
   Button btnAceptar;
   Button btnCancelar;
   ImageView btnAyuda;
   Spinner spTipoPlantilla;
   TextView lblDescripcionTipoPlantilla;
   
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.seleccionplantillatest);
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
      lblUsuario = (TextView)findViewById(R.id.LblUsuario);
      lstSeleccionPlantillaTest = (ListView)findViewById(R.id.LstSeleccionPlantillaTest);
      btnAltaPlantillaTest = (Button)findViewById(R.id.BtnAltaPlantillaTest);
      btnAyuda = (ImageView)findViewById(R.id.BtnAyuda);
      lblUsuario.setText("Usuario: "+((Usuario)Sesion.getValor("USUARIO")).getCodUsuario());
      btnAltaPlantillaTest.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
        	  Vector<CodigoDescripcion> tiposTest = TipoPlantilla.listaTiposTest();
        	  // Any count other than one, including zero, goes to the selection dialog.
        	  if (tiposTest.size()==1) {
        		  try {
        			  TipoPlantilla tipoPlantilla = new TipoPlantilla(tiposTest.get(0).getCodigo());
					  // The target activity is resolved by class name at run time. Any failure
					  // here or while building the template is caught and only printed, so no
					  // screen opens.
					  Intent intent = new Intent(ActSeleccionPlantillaTest.this,Class.forName(tipoPlantilla.getClasePeticionDatos()));
	        		  PlantillaTest plantillaTest = PlantillaTest.getPlantillaTest(tipoPlantilla);
		              intent.putExtra("PLANTILLATEST",plantillaTest);
		              startActivity(intent);
        		  } catch (Exception e) {
						e.printStackTrace();
        		  }
        	  } else {
        		  mostrarDialogoTipoPlantilla(tiposTest);
        	  }      	                    
          }
      });
      btnAyuda.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
          	Intent intent = new Intent(ActSeleccionPlantillaTest.this, ActAyuda.class);
          	intent.putExtra("AYUDA","seleccionPlantillaTest.html");
          	startActivity(intent);          	
          }
      });      
   }// onCreate
   
   /**
    * Muestra el diálogo para seleccionar el tipo de plantilla.
    * @param tiposTest Lista con los tipos de test activos.
    */
   private void mostrarDialogoTipoPlantilla(Vector<CodigoDescripcion> tiposTest) {
	   final Dialog dialog = new Dialog(this);
       dialog.setContentView(R.layout.dialogotipoplantilla);
       dialog.setTitle("Tipo Plantilla");
       // Back and outside touches do not close the dialog; only Aceptar or Cancelar do.
       dialog.setCancelable(false); 
       spTipoPlantilla = (Spinner)dialog.findViewById(R.id.SpTipoPlantilla);
       lblDescripcionTipoPlantilla = (TextView)dialog.findViewById(R.id.LblDescripcionTipoPlantilla);
       btnAceptar = (Button)dialog.findViewById(R.id.BtnAceptar);
       btnCancelar = (Button)dialog.findViewById(R.id.BtnCancelar);
       // The spinner shows tiposTest in list order, with each entry's text taken from its
       // toString.
       ArrayAdapter<CodigoDescripcion> adaptador = new ArrayAdapter<CodigoDescripcion>(this, android.R.layout.simple_spinner_item, tiposTest);        
       adaptador.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
       spTipoPlantilla.setAdapter(adaptador);
       spTipoPlantilla.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		  @Override
		  public void onItemSelected(AdapterView<?> parent, final View view, int pos, long id) {
			  // Keeps the description label in step with the chosen type, using the spinner
			  // position as an index into the same list the adapter shows.
			  lblDescripcionTipoPlantilla.setText(tiposTest.get(pos).getDescripcion());				
		  }
		  public void onNothingSelected(AdapterView<?> parent) { }			
       });
       btnAceptar.setOnClickListener(new Button.OnClickListener() { 
   		public void onClick(View v) {
   			try {
	   			// Builds the type from the code of the currently selected spinner entry.
	   			TipoPlantilla tipoPlantilla = new TipoPlantilla(((CodigoDescripcion)spTipoPlantilla.getSelectedItem()).getCodigo());
	   			Class<?> c = Class.forName(tipoPlantilla.getClasePeticionDatos());
				Intent intent = new Intent(ActSeleccionPlantillaTest.this,c);
	            PlantillaTest plantillaTest = PlantillaTest.getPlantillaTest(tipoPlantilla);
	            intent.putExtra("PLANTILLATEST",plantillaTest);
	            startActivity(intent);
	            // The dialog is dismissed only after the activity starts without an exception; on
	            // failure it stays open, so the user can pick another type.
	            dialog.dismiss();
   			} catch (Exception e) {
				e.printStackTrace();
			}   			
   		}
       });
      btnCancelar.setOnClickListener(new Button.OnClickListener() { 
   		public void onClick(View v) {
   			dialog.dismiss();   			
   		}
       });      
       dialog.show();	   
   }   
   
   protected void onResume ()
   {
      super.onResume();
      // A new adapter reloads the template list each time the screen is resumed.
      adaptadorPlantillaTest = new AdaptadorPlantillaTest(this);
      lstSeleccionPlantillaTest.setAdapter(adaptadorPlantillaTest);             
   }
}
