/*
 * Shows the intensity results of one or more tests as a three-column table of frequency, left
 * value and right value. onCreate reads the session user, the ATEST test list and the
 * TIPOINTENSIDAD name from the intent, then calls escribirResultados. For each test in list order,
 * escribirResultados calls insertaCabecera to add a title row and a column-title row. It then
 * calls obtenerResultados to group that test's intensity results by frequency and speaker, and
 * appends one row per frequency. tipoIntensidad must be set before escribirResultados runs,
 * because both the headers and the result extraction read it.
 */
package es.ixdevan.audia.audiometria.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import es.ixdevan.audia.R;
import es.ixdevan.audia.audiometria.EjercicioTest;
import es.ixdevan.audia.audiometria.ResultadoEjercicio;
import es.ixdevan.audia.audiometria.ResultadoEjercicioIntensidad;
import es.ixdevan.audia.audiometria.Test;
import es.ixdevan.audia.audiometria.Usuario;
import es.ixdevan.audia.comun.Altavoz;
import es.ixdevan.audia.comun.Sesion;
import es.ixdevan.audia.comun.TipoIntensidad;
import es.ixdevan.audia.comun.activity.ActAyuda;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/** Se muestra en formato tabla la lista de resultados para los test seleccionados. */
public class ActResultadoIntensidadTabla extends Activity {
   TextView lblUsuario;
   TableLayout tblResultado;
   ImageView btnAyuda;
   /**
    * Tests to show, in display order; the header numbers them from 1 in the same order.
    */
   private ArrayList<Test> aTest;
   /**
    * Selects which dB measure getdB returns and the unit label shown in the column titles.
    */
   TipoIntensidad tipoIntensidad;
	
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);      
      setContentView(R.layout.resultadointensidadtabla);
      // Keeps the display awake while the table is on screen.
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      // Makes the hardware volume keys adjust the music stream on this screen.
      this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
      lblUsuario = (TextView)findViewById(R.id.LblUsuario);
      tblResultado = (TableLayout)findViewById(R.id.TblResultado);
      btnAyuda = (ImageView)findViewById(R.id.BtnAyuda);
      lblUsuario.setText("Usuario: "+((Usuario)Sesion.getValor("USUARIO")).getCodUsuario());
      Intent intent = getIntent();
      // The caller must put a serializable ArrayList of Test under ATEST; the cast is unchecked,
      // so a wrong element type only fails later, when an element is read as a Test.
      aTest = (ArrayList<Test>)intent.getSerializableExtra("ATEST");
      // Parsed with valueOf from the string name sent by the caller, and assigned before
      // escribirResultados is called.
      tipoIntensidad = TipoIntensidad.valueOf(intent.getStringExtra("TIPOINTENSIDAD"));
      escribirResultados();
      btnAyuda.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
          	Intent intent = new Intent(ActResultadoIntensidadTabla.this, ActAyuda.class);
          	intent.putExtra("AYUDA","resultadoIntensidadTabla.html");
          	startActivity(intent);          	
          }
      });    
   }// onCreate

   /** Se escriben los resultados dentro de una tabla. */
   void escribirResultados() {
	   // Tests are numbered i+1, so the first test in aTest is headed "Test 1".
	   for (int i=0;i<aTest.size();i++) {
		   Test test = aTest.get(i);
		   insertaCabecera(test,(i+1));
		   TreeMap<Integer,HashMap<Altavoz, Float>> datos = obtenerResultados(test);
           // A TreeMap iterates in ascending key order, so rows go from lowest to highest
           // frequency, for example 250, 500, then 1000.
           Iterator<Map.Entry<Integer, HashMap<Altavoz, Float>>> it = datos.entrySet().iterator();
       	   while (it.hasNext()) {       		       		   
       		   Map.Entry<Integer, HashMap<Altavoz, Float>> e = it.next();
       		   TableRow row = new TableRow(this);
       		   TextView lblResultadoFrecuencia = new TextView(this);
       		   lblResultadoFrecuencia.setText(Integer.toString(e.getKey().intValue()));
       		   lblResultadoFrecuencia.setGravity(Gravity.CENTER);       		         		         		   
       		   row.addView(lblResultadoFrecuencia);
       		   HashMap<Altavoz, Float> dato = e.getValue();
       		   TextView lblResultadoAltavozIzq = new TextView(this);
       		   TextView lblResultadoAltavozDer = new TextView(this);
       		   lblResultadoAltavozIzq.setGravity(Gravity.CENTER);
       		   lblResultadoAltavozDer.setGravity(Gravity.CENTER);
       		   // A frequency measured on only one side gets an empty cell on the other side, so
       		   // every row keeps three cells aligned under the three column titles.
       		   if (dato.get(Altavoz.IZQ)!=null) {
       			   // "%.1f" rounds to one decimal, for example 32.46 becomes "32.5". It uses the
       			   // default locale, so the decimal separator can be a comma.
       			   lblResultadoAltavozIzq.setText(String.format("%.1f", dato.get(Altavoz.IZQ)));
       		   }
       		   else
       		   {
       			   lblResultadoAltavozIzq.setText("");
       		   }
       		   row.addView(lblResultadoAltavozIzq);
       		   if (dato.get(Altavoz.DER)!=null) {
       			   lblResultadoAltavozDer.setText(String.format("%.1f", dato.get(Altavoz.DER)));
       		   }
       		   else
       		   {
       			   lblResultadoAltavozDer.setText("");
       		   }
     		   row.addView(lblResultadoAltavozDer);
     		   // Rows are appended after the header rows that insertaCabecera added for the same
     		   // test.
     		   tblResultado.addView(row);
       	   }
	   }
   }// escribirResultados
   
   /**
    * Se inserta una cabecera en la tabla.
    * Esta cabecera contiene el nombre del test y la fecha en la que se realizó.  
    * @param test Test para el cual se desean conocer los resultados.
    * @param i Número de test. 
    */
   private void insertaCabecera(Test test, int i) {
	   // First header row: a single cell with the test number, its name and its execution time.
	   TableRow row = new TableRow(this);
	   TextView lblCampo = new TextView(this);
	   // Day/month/year with a 24-hour time to the second.
	   SimpleDateFormat formatoFecha = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
	   // Calibrated tests get a "(c)" after their number, giving "Test 2 (c): <name> (<date>)".
	   if (test.getCalibrado())
		   lblCampo.setText("Test "+i+" (c): "+test.getNombre()+" ("+formatoFecha.format(test.getFechaEjecucion())+")");
	   else
		   lblCampo.setText("Test "+i+": "+test.getNombre()+" ("+formatoFecha.format(test.getFechaEjecucion())+")");
	   lblCampo.setGravity(Gravity.CENTER);
	   lblCampo.setBackgroundColor(Color.DKGRAY);
	   lblCampo.setTextColor(Color.WHITE);
	   row.addView(lblCampo);
	   // The row assigns TableRow.LayoutParams to the view in addView, so the cast works only
	   // after addView. A span of 3 stretches the title across all three data columns.
	   TableRow.LayoutParams params = (TableRow.LayoutParams)lblCampo.getLayoutParams();
	   params.span = 3;
	   lblCampo.setLayoutParams(params);
	   tblResultado.addView(row);
	   // Second header row, with one title per data column in the same order as the cells
	   // escribirResultados adds: frequency, left, right.
	   row = new TableRow(this);
	   lblCampo = new TextView(this);
	   lblCampo.setText("f (Hz)");
	   lblCampo.setGravity(Gravity.CENTER);
	   lblCampo.setBackgroundColor(Color.GRAY);
	   lblCampo.setTextColor(Color.WHITE);
	   row.addView(lblCampo);
	   lblCampo = new TextView(this);
	   // TextUtils.concat keeps any styling spans of the unit label, which plain string
	   // concatenation would drop.
	   lblCampo.setText(TextUtils.concat("I (",tipoIntensidad.getSpannable(),")-izq"));
	   lblCampo.setGravity(Gravity.CENTER);
	   lblCampo.setBackgroundColor(Color.GRAY);
	   lblCampo.setTextColor(Color.WHITE);
	   row.addView(lblCampo);
	   lblCampo = new TextView(this);
	   lblCampo.setText(TextUtils.concat("I (",tipoIntensidad.getSpannable(),")-der"));
	   lblCampo.setGravity(Gravity.CENTER);
	   lblCampo.setBackgroundColor(Color.GRAY);
	   lblCampo.setTextColor(Color.WHITE);
	   row.addView(lblCampo);
	   tblResultado.addView(row);
   }//insertaCabecera
     
   
   /**
    * Obtiene  la lista de datos con los resultados para un test.
    * @param test Test para el cual se desean conocer los resultados.
    * @return Listado con todos los resultados: TreeMap[key,value] --> 
    * key (frecuencia) | value (HashMap[Altavoz, Intensidad (dB)])
    */
   TreeMap<Integer,HashMap<Altavoz, Float>> obtenerResultados(Test test) {
	   // Keyed by frequency, so results come out sorted no matter what order the exercises are in.
	   TreeMap<Integer,HashMap<Altavoz, Float>> datos = new TreeMap<Integer,HashMap<Altavoz, Float>>();   
	   HashMap<Integer, EjercicioTest> aEjercicioTest = test.getEjerciciosTest();
       Iterator<Map.Entry<Integer, EjercicioTest>> it = aEjercicioTest.entrySet().iterator();
       while (it.hasNext()) {
    	   Map.Entry<Integer, EjercicioTest> e = it.next();
    	   EjercicioTest ejercicio = e.getValue();
    	   ResultadoEjercicio resultado = ejercicio.getResultadoEjercicio();
    	   // Only results whose runtime class is exactly ResultadoEjercicioIntensidad are
    	   // tabulated; exercises with any other result class are skipped.
    	   if (resultado.getClass()==ResultadoEjercicioIntensidad.class) {    		   
    		   // If this is null, put still stores the key, but dato.get returns null in
    		   // escribirResultados, so the cell is left blank.
    		   Float dB = ((ResultadoEjercicioIntensidad)resultado).getdB(tipoIntensidad);
    		   // The first exercise at a frequency creates that frequency's speaker map, and later
    		   // ones add to it. Two exercises with the same frequency and speaker overwrite each
    		   // other, and the HashMap iteration order decides which value remains.
    		   HashMap<Altavoz, Float> valor = datos.get(ejercicio.getFrecuencia()); 
    		   if (valor==null) {
    			   valor = new HashMap<Altavoz,Float>();
    			   valor.put(ejercicio.getAltavoz(), dB);    	  		   
    			   datos.put(ejercicio.getFrecuencia(), valor);
    		   }
    		   else
    		   {
    			   valor.put(ejercicio.getAltavoz(), dB);
    		   }
    	   }    		  
       }
	   return(datos);
   }//obtenerResultados   
}
