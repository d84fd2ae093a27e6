/*
 * Lets the user pick a result-graph type, tick tests in a list and open the matching graph screen.
 * The selected type (tipoGraficaResultadoSeleccionado) and the list adapter are shared between the
 * spinner listener, the graph button and onResume. refrescaListaTest replaces the adapter whenever
 * the type changes or the screen resumes, so ticked tests reset at those points. The graph button
 * turns the adapter's selected ids into Test objects and passes them as ATEST to the class the
 * graph type names. For the "Curvas Isofónicas" graph, at most MAX_TEST_SELECCIONADOS tests are
 * allowed.
 */
package es.ixdevan.audia.audiometria.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import es.ixdevan.audia.R;
import es.ixdevan.audia.audiometria.AdaptadorTest;
import es.ixdevan.audia.audiometria.Test;
import es.ixdevan.audia.audiometria.TipoGraficaResultado;
import es.ixdevan.audia.audiometria.Usuario;
import es.ixdevan.audia.comun.Sesion;
import es.ixdevan.audia.comun.activity.ActAyuda;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

/** Se selecciona el tipo de test y a continuación el test/s y el tipo de gráfica para representarlos. */
public class ActSeleccionTest extends Activity {
   TextView lblUsuario;
   Spinner spTipoTest;
   /**
    * Set to the first graph type in onCreate, then updated by the spinner listener.
    */
   TipoGraficaResultado tipoGraficaResultadoSeleccionado;
   ListView lstSeleccionTest;
   /**
    * Null until the first refrescaListaTest, which onResume calls before the user can press
    * anything.
    */
   AdaptadorTest adaptadorTest = null;
   ImageView btnGrafica;
   ImageView btnAyuda;
   /**
    * Applies only to the "Curvas Isofónicas" graph type.
    */
   static final int MAX_TEST_SELECCIONADOS = 3;
   /**
    * Lets the anonymous listeners below show toasts without writing the outer class name.
    */
   Context context = this; 
   
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.selecciontest);
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
      lblUsuario = (TextView)findViewById(R.id.LblUsuario);
      spTipoTest = (Spinner)findViewById(R.id.SpTipoTest);
      lstSeleccionTest = (ListView)findViewById(R.id.LstSeleccionTest);
      btnGrafica = (ImageView)findViewById(R.id.BtnGrafica);
      btnAyuda = (ImageView)findViewById(R.id.BtnAyuda);      
      lblUsuario.setText("Usuario: "+((Usuario)Sesion.getValor("USUARIO")).getCodUsuario());
      final Vector<TipoGraficaResultado> tiposGraficaResultado = TipoGraficaResultado.listaTiposGraficaResultadoBD();
      ArrayAdapter<TipoGraficaResultado> adaptador = new ArrayAdapter<TipoGraficaResultado>(this, android.R.layout.simple_spinner_item, tiposGraficaResultado);
      adaptador.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      spTipoTest.setAdapter(adaptador);
      spTipoTest.setSelection(0);
      // Requires at least one graph type from the database, since get(0) has nothing to return
      // otherwise.
      tipoGraficaResultadoSeleccionado = tiposGraficaResultado.get(0);
      spTipoTest.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
  		  @Override
  		  public void onItemSelected(AdapterView<?> parent, final View view, int pos, long id) {
  			  tipoGraficaResultadoSeleccionado = tiposGraficaResultado.get(pos);
  			  refrescaListaTest();
  		  }
  		  public void onNothingSelected(AdapterView<?> parent) {
  		  }			
      });
      btnGrafica.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
        	  if (!adaptadorTest.listaTestSeleccionados.isEmpty()) {
        		  ArrayList<Test> aTest = new ArrayList<Test>();
        		  Iterator<Integer> it = adaptadorTest.listaTestSeleccionados.iterator();
        		  // The type is compared by its display text. For example, four tests selected
        		  // with "Curvas Isofónicas" shows a toast and opens nothing, while four tests
        		  // with any other type go on.
        		  if (adaptadorTest.listaTestSeleccionados.size()>MAX_TEST_SELECCIONADOS && tipoGraficaResultadoSeleccionado.toString().equals("Curvas Isofónicas"))      			  
        			  Toast.makeText(context, "Hay mas de "+MAX_TEST_SELECCIONADOS+" test seleccionados", Toast.LENGTH_LONG).show();
        		  else {
        			 while (it.hasNext()) {
        				 try {
	        				 // Each selected id is loaded as a Test. An id that fails is skipped
	        				 // with a toast and the rest still go to the graph, so ATEST can hold
	        				 // fewer tests than were selected, or none.
	        				 Test test = new Test(it.next().intValue());
	        				 aTest.add(test);
        				 } catch (Exception e) {
        					 System.err.println(e);
        					 e.printStackTrace();
        					 Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
        				 }
        			 }
	        		 try {
	        			 Class<?> claseGrafica = tipoGraficaResultadoSeleccionado.getClaseGeneracionGrafica();
	        			 Intent intent = new Intent(ActSeleccionTest.this,claseGrafica);
	        			 // false marks the tests as already stored rather than just executed.
	        			 intent.putExtra("TESTNUEVO",false);
		        		 intent.putExtra("ATEST",aTest);
		        		 startActivity(intent);			
	        		 } catch (ClassNotFoundException e) {
						e.printStackTrace();
	        		 }
        		  }
        	 } else {
        		 Toast.makeText(context, "No hay ningun test seleccionado", Toast.LENGTH_LONG).show();
        	 }
          }
      });
      btnAyuda.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
          	Intent intent = new Intent(ActSeleccionTest.this, ActAyuda.class);
          	intent.putExtra("AYUDA","seleccionTest.html");
          	startActivity(intent);          	
          }
      });
   }// onCreate
   
   /** Se refrescan en la lista los test que se pueden seleccionar. */
   private void refrescaListaTest() {
	   // A new adapter clears the previous tick state and lists the tests for the chosen graph
	   // type.
	   adaptadorTest = new AdaptadorTest(ActSeleccionTest.this,tipoGraficaResultadoSeleccionado);
	   lstSeleccionTest.setAdapter(adaptadorTest);
   }
   
   protected void onResume ()
   {
      super.onResume();
      refrescaListaTest();
   }
}
