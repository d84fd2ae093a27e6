/*
 * Runs a standing-wave experiment on a fixed-length tube. The user sets a frequency sweep, volume,
 * duration, tube length and diameter, speaker and output file format, and seek bars are kept in
 * step with their text fields. On start, the form is validated and a recorder is started writing
 * to a file whose name encodes the settings. A generated wave is then played and a blocking dialog
 * shows the current frequency. When the generator finishes, the recorder is stopped, and when the
 * recording is closed the results activity opens with the audio file. The generator field is
 * shared by the start handler, the dialog listeners and the stop button.
 */
package es.ixdevan.audia.experiencias.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import es.ixdevan.audia.R;
import es.ixdevan.audia.comun.Altavoz;
import es.ixdevan.audia.comun.Configuracion;
import es.ixdevan.audia.comun.activity.ActAyuda;
import es.ixdevan.audia.generadorOndas.GeneradorOndaSonora;
import es.ixdevan.audia.generadorOndas.GeneradorOndaSonora16BitsAmplitudATStreamStereo;
import es.ixdevan.audia.generadorOndas.OndaSonora;
import es.ixdevan.audia.generadorOndas.OndaSonora.TipoOnda;
import es.ixdevan.audia.generadorOndas.listener.OnGeneradorOndaSonoraCambioEstadoListener;
import es.ixdevan.audia.herramientas.Grabadora;
import es.ixdevan.audia.herramientas.listener.OnGrabadoraCambioEstadoListener;
import es.ixdevan.audia.util.FicheroAudio;
import es.ixdevan.audia.util.FicheroAudio.FormatoFichero;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ActOndasEstacionariasFijo  extends Activity {

	
	//Campos Layout 
	EditText txtFrecuenciaInicial;
	EditText txtFrecuenciaFinal;
	EditText txtVolumen;
	EditText txtDuracion;
	EditText txtLongitud;
	EditText txtDiametro;
	
	SeekBar skbFrecuenciaInicial;
	SeekBar skbFrecuenciaFinal;
	SeekBar skbVolumen;
	
	Spinner spTipoOnda;
	
	RadioGroup rgAltavoz;
	RadioGroup rgFormatoFichero;
	
	ImageButton btnIniciarExperiencia;
	ImageView btnAyuda;
	

		
	/**
	 * Replaced on every start and read by the dialog's listeners and stop button; set back to null
	 * once the recording is closed, which turns the stop button into a no-op.
	 */
	private GeneradorOndaSonora generadorOndaSonora = null;
	private Grabadora grabadora = null;
	/**
	 * Receives the recorder's output file when the recording finishes and is handed on to the
	 * results screen.
	 */
	private FicheroAudio fichAudio = null;
	
	//Altavoz seleccionado
	Altavoz altavozSeleccionado;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ondasestacionariasfijo);
        
        //Forzamos la no-desactivacion del brillo
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        //Cambio default para reproducir sonidos con uno diferente al de entrada
        setVolumeControlStream(AudioManager.STREAM_MUSIC);	
        
        //
        //Cogemos los elementos del Layout
        //
        txtFrecuenciaInicial=(EditText)findViewById(R.id.TxtFrecuenciaInicial);
        skbFrecuenciaInicial=(SeekBar)findViewById(R.id.SkbFrecuenciaInicial);
        
        txtFrecuenciaFinal=(EditText)findViewById(R.id.TxtFrecuenciaFinal);
        skbFrecuenciaFinal=(SeekBar)findViewById(R.id.SkbFrecuenciaFinal);
        
        txtVolumen=(EditText)findViewById(R.id.TxtVolumen);
        skbVolumen=(SeekBar)findViewById(R.id.SkbVolumen);
        
        rgAltavoz=(RadioGroup)findViewById(R.id.RgAltavoz);
        txtDuracion=(EditText)findViewById(R.id.TxtDuracion);
        txtLongitud=(EditText)findViewById(R.id.TxtLongitud);
        txtDiametro=(EditText)findViewById(R.id.TxtDiametro);
        spTipoOnda=(Spinner)findViewById(R.id.SpTipoOnda);
        rgFormatoFichero=(RadioGroup)findViewById(R.id.RgFormatoFichero);
        btnIniciarExperiencia=(ImageButton)findViewById(R.id.BtnIniciarExperiencia);
        btnAyuda=(ImageView)findViewById(R.id.BtnAyuda);
                
        //
        //Rellenamos valores por defecto
        //
       
        
        //Frecuencia
        txtFrecuenciaInicial.setText(String.valueOf(400));
        skbFrecuenciaInicial.setProgress(Integer.parseInt(txtFrecuenciaInicial.getText().toString()));
        // Both frequency bars are capped at half the sampling rate, the same upper bound
        // validaFormulario accepts; with a rate of 44100 the cap is 22050.
        skbFrecuenciaInicial.setMax(Configuracion.getInt("frecuenciaMuestreo")/2);
        
        txtFrecuenciaFinal.setText(String.valueOf(3000));
        skbFrecuenciaFinal.setProgress(Integer.parseInt(txtFrecuenciaFinal.getText().toString()));
        skbFrecuenciaFinal.setMax(Configuracion.getInt("frecuenciaMuestreo")/2);
        
        //Volumen
        txtVolumen.setText(String.valueOf(100));
        // Volume is a percentage; validaFormulario accepts 0 to 100.
        skbVolumen.setProgress(Integer.parseInt(txtVolumen.getText().toString()));
        
        //Duracion
        txtDuracion.setText(String.valueOf(60));
        
        //Longitud
        txtLongitud.setText(String.valueOf(150));
        
        //Diametro
        txtDiametro.setText(String.valueOf(35));
        
        //Tipo de onda
        ArrayAdapter<TipoOnda> adaptador = new ArrayAdapter<TipoOnda>(this,android.R.layout.simple_spinner_item, TipoOnda.values(true,false));	    
	    // The choices come from TipoOnda.values(true,false) and are shown with the platform's
	    // stock spinner layouts.
	    adaptador.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    spTipoOnda.setAdapter(adaptador);
	    spTipoOnda.setSelection(TipoOnda.SINUSOIDAL.ordinal());
	    // The spinner is disabled, so the wave type stays on the sinusoidal entry selected just
	    // above.
	    spTipoOnda.setEnabled(false);
            
        
        //
        //Negocio onClick BtIniciarExpermento
        //
        btnIniciarExperiencia.setOnClickListener(new OnClickListener() {

			// Steps run in a fixed order: validate, read the selections, start the recorder, build
			// and start the generator, and only then open the dialog that attaches the generator
			// listeners.
			public void onClick(View v) {
				// Any exception from validation, number parsing, the recorder or the generator
				// ends the attempt here and its message is shown as a long toast.
				try{
					
					//check de campos necesario
					validaFormulario();
					
					//Obtenemos la onda seleccionada
					OndaSonora ondaSonora = new OndaSonora((TipoOnda)spTipoOnda.getSelectedItem());
					
					//Obtenemos el altavoz
	        		altavozSeleccionado = getAltavozSeleccionado();	        		
					
	        		//Obtenemos la fecha actual
	    			Date fecha = new Date();
	    			// formato de la fecha:
	    			SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd_HHmmss");
	    			// With the default values, the resulting name reads
	    			// audia.estacionariasltf.<stamp>.fini400.ffin3000.a<speaker>.h150.d35.t60 plus
	    			// the format's extension. The speaker part is lower-cased, and the stamp keeps
	    			// names distinct per second.
	    			String fechaEjecucion = s.format(fecha.getTime());

	    			//Obtenemos el formato de fichero                                                             
	                FormatoFichero formatoFicheroSalida = getFormatoFicheroSeleccionado();
	                		        		
	                //Nombre del fichero
	                String nombreFichero = "audia.estacionariasltf." + fechaEjecucion +
	                					   ".fini" + Integer.parseInt(txtFrecuenciaInicial.getText().toString()) +
	                					   ".ffin" + Integer.parseInt(txtFrecuenciaFinal.getText().toString()) +
	        							   ".a" + altavozSeleccionado.name().trim().toLowerCase() +
	        							   ".h" + Integer.parseInt(txtLongitud.getText().toString()) +
	        							   ".d" + Integer.parseInt(txtDiametro.getText().toString()) +
	        							   ".t" + Integer.parseInt(txtDuracion.getText().toString()) +
	        							   formatoFicheroSalida.getExtension();
	                
	                //Generamos la grabadora para el fichero
	        		Grabadora grabadora = new Grabadora(GeneradorOndaSonora.calculaDirectorioSalidaDefecto(),
	                												  nombreFichero,
	                												  formatoFicheroSalida);
	        		
	        		//Si tenemos formato Csv pondremos una cabecera con los datos de la experiencia
	        		if (formatoFicheroSalida==FormatoFichero.CSV){
	        			// The last line gives a formula for the frequency of sample n as
	        			// (n-1)*(final-initial)/(rate*duration)+initial. With the defaults 400 and
	        			// 3000 over 60 s, sample 1 gives 400 Hz and sample rate*30+1 gives
	        			// 400+2600/2 = 1700 Hz.
	        			String[] cabeceraExtraCSV = {
	        														"Ondas Estacionarias - Longitud Tubo Fija",
	        														"Frecuencia Muestreo: " +Configuracion.getInt("frecuenciaMuestreo") + " (Hz)",
																	"Frecuencia Inicial: " +txtFrecuenciaInicial.getText().toString() + " (Hz)",
																	"Frecuencia Final: " +txtFrecuenciaFinal.getText().toString() + " (Hz)",
																	"Altavoz: " +altavozSeleccionado,
																	"Longitud Tubo: "+txtLongitud.getText().toString() + " (mm)",
																	"Diametro: "+txtDiametro.getText().toString() + " (mm)",
																	"Duracion Sonido: "+txtDuracion.getText().toString() + " (seg)",
																	"Si desea calcular la frecuencia de cada muestra aplique la siguiente formula: (" +
																	"(Numero muestra-1)*("+ txtFrecuenciaFinal.getText().toString() + "-"+ txtFrecuenciaInicial.getText().toString() +
																	"))/("+ Configuracion.getInt("frecuenciaMuestreo") +
																	"*"+ Integer.parseInt(txtDuracion.getText().toString()) +")+"+
																	txtFrecuenciaInicial.getText().toString() +" (Hz)"
	        													};
	        		
	        			
	        			
	        			// The header is attached to the recorder before grabar() starts the
	        			// recording below.
	        			grabadora.setCabeceraExtraCSV(cabeceraExtraCSV);
	        		}
	        		
	        		//Generamos el fichero de salida para la grabacion
	        		grabadora.grabar();
	        		
	        		//Nos aseguramos que la referencia de generadorOndaSonora a null para generar la nueva
	        		generadorOndaSonora = null;
	        		
					//Generamos el generadorOndaSinusoidal
	        		generadorOndaSonora = getGeneradorOndaSonora(ondaSonora,
	 	        												 altavozSeleccionado,        													 										
  	        													 Integer.parseInt(txtFrecuenciaInicial.getText().toString()),     	
  	        													 Integer.parseInt(txtFrecuenciaFinal.getText().toString()),	
  	        													 Integer.parseInt(txtDuracion.getText().toString()),
  	        													 Integer.parseInt(txtVolumen.getText().toString()));
					
					//Iniciamos la reproduccion
   					generadorOndaSonora.reproduce();
					
					//Mostrar dialogoInformacion
					mostrarDialogoInformacionOndaSonora(grabadora);
					
				}
				catch(Exception e){
					// For validation failures the message holds every problem found, one per line.
					Toast.makeText(ActOndasEstacionariasFijo.this, e.getMessage(), Toast.LENGTH_LONG).show();
				}
				
			
		    }
		});//Fin onClick BtnIniciarExperimento
        	       

        
        //******************************************
        //Negocio TextChange y SeekBar frecuencia inicial
        //******************************************
        txtFrecuenciaInicial.addTextChangedListener(new TextWatcher() { 
         	
        	public void onTextChanged(CharSequence s, int start, int before, int count) {}
 
        	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
 
        	// Typing moves the seek bar to match. Empty or non-numeric text makes parseInt throw,
        	// and the exception is ignored so the bar keeps its last position.
        	public void afterTextChanged(Editable s) { 
           		try{
           			skbFrecuenciaInicial.setProgress(Integer.parseInt(txtFrecuenciaInicial.getText().toString()));
           		}
           		catch(Exception e){}
        	}           		
        
     	});
        
        skbFrecuenciaInicial.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
	   		 
 		   public void onProgressChanged(SeekBar seekBar, int progreso, boolean fromUser) {
 			  
 			  // This equality check breaks the text-to-bar-to-text loop. setProgress from the
 			  // watcher comes back here with matching text and nothing is rewritten. If the bar
 			  // clamps a value, for example text 30000 against a max of 22050, the text is
 			  // replaced with 22050. Text "0400" is normalised to "400" the same way.
 			  if (!String.valueOf(progreso).equals(txtFrecuenciaInicial.getText().toString())){
	 			   //Actualizar el texto de frecuencia
	 			   txtFrecuenciaInicial.setText(String.valueOf(progreso));
	 			  //Situar el cursor al final del EditText
			       Selection.setSelection(txtFrecuenciaInicial.getText(), txtFrecuenciaInicial.getText().toString().length());
 			  }
		   }
 		   public void onStartTrackingTouch(SeekBar seekBar) {	     
   		   }
 		   public void onStopTrackingTouch(SeekBar seekBar)   {
     	  } 		    
    	});
        //******************************************
        
        
        //******************************************
        //Negocio TextChange y SeekBar frecuencia final
        //******************************************
        txtFrecuenciaFinal.addTextChangedListener(new TextWatcher() { 
         	
        	public void onTextChanged(CharSequence s, int start, int before, int count) {}
 
        	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
 
        	public void afterTextChanged(Editable s) { 
           		try{
           			// Same text-to-bar sync as the initial frequency; unparsable text is ignored.
           			skbFrecuenciaFinal.setProgress(Integer.parseInt(txtFrecuenciaFinal.getText().toString()));
           		}
           		catch(Exception e){}
        	}           		
        
     	});
        
        skbFrecuenciaFinal.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
	   		 
 		   public void onProgressChanged(SeekBar seekBar, int progreso, boolean fromUser) {
 			  
 			  // Same loop guard as the initial frequency bar; the text is rewritten only when it
 			  // differs from the bar's progress.
 			  if (!String.valueOf(progreso).equals(txtFrecuenciaFinal.getText().toString())){
	 			   //Actualizar el texto de frecuencia
	 			   txtFrecuenciaFinal.setText(String.valueOf(progreso));
	 			  //Situar el cursor al final del EditText
			       Selection.setSelection(txtFrecuenciaFinal.getText(), txtFrecuenciaFinal.getText().toString().length());
 			  }
		   }
 		   public void onStartTrackingTouch(SeekBar seekBar) {	     
   		   }
 		   public void onStopTrackingTouch(SeekBar seekBar)   {
     	  } 		    
    	});
        //******************************************
 
        
        //******************************************
        //Negocio TextChange y SeekBar volumen
        //******************************************
        txtVolumen.addTextChangedListener(new TextWatcher() { 
         	
        	public void onTextChanged(CharSequence s, int start, int before, int count) {}
 
        	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
 
        	public void afterTextChanged(Editable s) { 
           		try{
           			// Same text-to-bar sync for volume; unparsable text leaves the bar unchanged.
           			skbVolumen.setProgress(Integer.parseInt(txtVolumen.getText().toString()));
           		}
           		catch(Exception e){}
        	}           		
        
     	});
 
 
        skbVolumen.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
	   		 
 		   public void onProgressChanged(SeekBar seekBar, int progreso, boolean fromUser) {
 			  // Same guard as the frequency bars, so only clamped or non-canonical text is
 			  // rewritten.
 			  if (!String.valueOf(progreso).equals(txtVolumen.getText().toString())){
	 			   //Actualizar el texto de volumen
	 			   txtVolumen.setText(String.valueOf(progreso));
	 			  //Situar el cursor al final del EditText
			       Selection.setSelection(txtVolumen.getText(), txtVolumen.getText().toString().length());
 			  }
		   }
 		   public void onStartTrackingTouch(SeekBar seekBar) {	     
   		   }
 		   public void onStopTrackingTouch(SeekBar seekBar)   {
     	  } 		    
    	});
        //******************************************
        
        
       
        //Onclick btn ayuda
        btnAyuda.setOnClickListener(new OnClickListener() {			
			public void onClick(View v) {
				Intent intent = new Intent(ActOndasEstacionariasFijo.this, ActAyuda.class);
				
				// The help activity receives the name of the page to show through the AYUDA extra.
				intent.putExtra("AYUDA", "ondasEstacionariasTuboFijo.html");
				
				startActivity(intent);
			}
		});        
     
    }//Fin onCreate
    
    
    
    //Obtener el generadorOndaSonora
    private GeneradorOndaSonora getGeneradorOndaSonora(OndaSonora ondaSonora,
									    		        Altavoz altavoz,
														int frecuenciaInicial,
														int frecuenciaFinal,
														int duracion,
														int volumen
												      ) throws Exception{
    	
    	// The single volume value is passed for both of the final two arguments, so the stereo
    	// generator gets the same level on each.
    	GeneradorOndaSonora generadorOndaSonora = new GeneradorOndaSonora16BitsAmplitudATStreamStereo(ondaSonora, altavoz, frecuenciaInicial, frecuenciaFinal, duracion, volumen ,volumen);
    	
    	return generadorOndaSonora;
    }
    
    
    private Altavoz getAltavozSeleccionado(){
    	
    	// The speaker comes from the checked radio button's tag, which must be a String spelled
    	// exactly like an Altavoz constant, or valueOf throws IllegalArgumentException.
    	int idSeleccionado = rgAltavoz.getCheckedRadioButtonId();
    	RadioButton btn= (RadioButton)findViewById(idSeleccionado);
    	
    	return Altavoz.valueOf((String)btn.getTag());
    }
    
    //
    //Validacion de entrada de datos
    //
    private void validaFormulario() throws Exception{

   
    	// Checks every field before failing, appending one line per problem, so the user sees all
    	// errors at once rather than just the first.
    	String mensajeError="";
    	
    	int frecMax = Configuracion.getInt("frecuenciaMuestreo")/2;
    	
    	//-- Frecuencia inicial
    	String frecuenciaInicial = txtFrecuenciaInicial.getText().toString();
    	
    	// The empty check comes first because parseInt("") would throw. Text that is not empty but
    	// not a number still throws NumberFormatException from the range check, and onClick
    	// reports it.
    	if (frecuenciaInicial.equals("")){
    		mensajeError = mensajeError + "\n - Frecuencia Inicial vacia";
    	}
		else if(Integer.parseInt(frecuenciaInicial)<0 || Integer.parseInt(frecuenciaInicial)>frecMax){
			mensajeError = mensajeError + "\n - Frecuencia Inicial no valida (0-" + frecMax + ")";
		}
		
		//-- Frecuencia final
		String frecuenciaFinal = txtFrecuenciaFinal.getText().toString();
    	
    	if (frecuenciaFinal.equals("")){
    		mensajeError = mensajeError + "\n - Frecuencia Final vacia";
    	}
		else if(Integer.parseInt(frecuenciaFinal)<0 || Integer.parseInt(frecuenciaFinal)>frecMax){
			mensajeError = mensajeError + "\n - Frecuencia Final no valida (0-" + frecMax + ")";
		}
		
		
		//--Volumen
		String volumen = txtVolumen.getText().toString();
		
		if(volumen.equals("")){
			mensajeError = mensajeError + "\n - Volumen vacio";
		}
		else if(Integer.parseInt(volumen)<0 || Integer.parseInt(volumen)>100){
			mensajeError = mensajeError + "\n - Volumen no válido (0-100)";
		}
		
		//--Duracion
		String duracion = txtDuracion.getText().toString();
		
		if(duracion.equals("")){
			mensajeError = mensajeError + "\n - Duración vacia";				
		}
		else if(Integer.parseInt(duracion)<0 || Integer.parseInt(duracion)>1800){
			mensajeError = mensajeError + "\n - Duración no válida (0-1800)";
		}
		
		//--Longitud
		String longitud = txtLongitud.getText().toString();
		
		if(longitud.equals("")){
			mensajeError = mensajeError + "\n - Longitud vacia";				
		}
		else if(Integer.parseInt(longitud)<0 || Integer.parseInt(longitud)>1000){
			mensajeError = mensajeError + "\n - Longitud no válida (0-1000)";
		}
		
		//--Diametro
		String diametro = txtDiametro.getText().toString();
		
		if(diametro.equals("")){
			mensajeError = mensajeError + "\n - Diámetro vacio";				
		}
		else if(Integer.parseInt(diametro)<0 || Integer.parseInt(diametro)>1000){
			mensajeError = mensajeError + "\n - Diámetro no válido (0-1000)";
		}
		
		
		//-- Devolvemos los errores encontrados--
		if (!mensajeError.equals("")){
			// A single bad volume, for example, produces "Error en los datos:\n - Volumen vacio",
			// which onClick shows in a toast.
			throw new Exception("Error en los datos:" + mensajeError);
		}

		   			    	
    }//Fin validaFormulario
    
    //
  	//Obtiene el formato de fichero según la selección del usuario
  	//
    private FormatoFichero getFormatoFicheroSeleccionado(){
    	
    	// Works like getAltavozSeleccionado: the checked button's tag must name a FormatoFichero
    	// constant.
    	int idSeleccionado = rgFormatoFichero.getCheckedRadioButtonId();
    	RadioButton btn= (RadioButton)findViewById(idSeleccionado);
    	
    	return FormatoFichero.valueOf((String)btn.getTag());
  
    }
    
    
    /**
     * Must run after the generator has been started and assigned to the field, because it
     * registers listeners on that field right away.
     */
    private void mostrarDialogoInformacionOndaSonora(final Grabadora grabadora){
    	
    	setVolumeControlStream(AudioManager.STREAM_MUSIC);
    	
        final Dialog dialog = new Dialog(this);

        dialog.setContentView(R.layout.dialogoinformacionprogressbar);
        dialog.setTitle("Información");
        // The dialog cannot be dismissed by the user; it closes only from the recording-finished
        // callback below.
        dialog.setCancelable(false);
        // Cargamos el valor del layout para poder editarlo
        final TextView lblInformacion=(TextView)dialog.findViewById(R.id.LblInformacion);
        final TextView lblMas=(TextView)dialog.findViewById(R.id.LblMas);
        final TextView lblOperacion=(TextView)dialog.findViewById(R.id.LblOperacion);
        final Button btnParar=(Button)dialog.findViewById(R.id.BtnParar);
       
        
      //Obtener el rg del altavoz seleccionado porque se ha podido cambiar
		altavozSeleccionado = getAltavozSeleccionado();
		
        
        lblInformacion.setText("Tipo Onda: "       + spTipoOnda.getSelectedItem().toString() + "\n" +
                			   " Frecuencia Inicial: " + txtFrecuenciaInicial.getText() + " Hz" + "\n" +
                   			   "Frecuencia Final: " + txtFrecuenciaFinal.getText() + " Hz" + "\n" +
                   			   "Volumen: " + txtVolumen.getText()+" %" + "\n" +
	    					   "Altavoz: " +altavozSeleccionado
			);
        
        lblOperacion.setText("Grabando");
               
        //Creamos un listener para el GeneradorOndaSonora
        generadorOndaSonora.setOnGeneradorOndaSonoraCambioEstadoListener(
        		new OnGeneradorOndaSonoraCambioEstadoListener() {
				
				
				// The generator's periodic callback is moved onto the UI thread with
				// runOnUiThread, because the dialog's views may only be changed there.
				public void onGeneradorOndaSonoraNotificacionPeriodica() {
					
		        	runOnUiThread(new Runnable() {
						public void run() {
						
							//Frecuencia actual del generador
							int frecuencia=(int)generadorOndaSonora.getFrecuenciaActual();
							// A frequency of 0 or below is shown as "--" instead of a number.
							if (frecuencia>0){
								lblMas.setText("Frecuencia: "+Integer.toString((int)generadorOndaSonora.getFrecuenciaActual())+ " Hz");
							}
							else{
								lblMas.setText("--");
							}
						}
		        	});
		        						        		
				}
				
				public void onGeneradorOndaSonoraInicioReproduccion() {
				}
				
				// When playback ends, the recorder's listener is registered before detener() is
				// called, so the finish event can reach it.
				public void onGeneradorOndaSonoraFinalizado() {
					
					//Ponemos el listener de fin de grabacion de grabadora
					grabadora.setOnGrabadoraCambioEstado(new OnGrabadoraCambioEstadoListener() {
						
						public void onGrabadoraGrabacionFinalizada() {
							
							//Nos cambiamos a la interfaz de usuario
							runOnUiThread(new Runnable() {					
								public void run() {
									//Grabacion terminada: cerramos el dialogo y mostramos los resultados
						        	fichAudio = grabadora.getFicheroSalida();
						        	// Clearing the field after the recording closes makes the stop
						        	// button skip parar().
						        	generadorOndaSonora=null;
						        	dialog.dismiss();	
						        	// Runs on the UI thread after the dialog is dismissed, passing
						        	// the finished audio file to the results screen.
						        	muestraResultadosExperiencia(fichAudio);
									
								}
							});
							
						}
					});
					
					//Paramos la grabadora
					grabadora.detener();
					
					//Nos cambiamos a la interfaz de usuario
					runOnUiThread(new Runnable() {					
						public void run() {
							lblOperacion.setText("Cerrando fichero de audio");
							// The stop button is disabled while the audio file is being closed,
							// since playback has already ended.
							btnParar.setEnabled(false);
						}
					});
			
				}
			});
        
        //Listener onclick btnParar
        btnParar.setOnClickListener(new OnClickListener() {					
			public void onClick(View v) {
				//Paramos el generador de onda
				if (generadorOndaSonora!=null){
					generadorOndaSonora.parar();
				}
			}
		});
        
        dialog.show();    	
    }
    
    
//
//Muestra los resultados de la experiencia
//
private void muestraResultadosExperiencia(FicheroAudio fichAudio){
	
	// The results activity receives the audio file plus the start and end frequencies and the
	// duration, parsed again from the text fields, so it can relate samples to frequencies.
	Intent intent = new Intent(ActOndasEstacionariasFijo.this, ActResultadoExperienciasTiempo.class);
	intent.putExtra("EXPERIENCIA","Ondas Estacionarias Longitud Tubo Fijo");
	intent.putExtra("FICHAUDIO", fichAudio);
	intent.putExtra("FRECINICIAL", Integer.parseInt(txtFrecuenciaInicial.getText().toString()));
	intent.putExtra("FRECFINAL", Integer.parseInt(txtFrecuenciaFinal.getText().toString()));
	intent.putExtra("DURACION", Integer.parseInt(txtDuracion.getText().toString()));	
	startActivity(intent);
}
    
    
//Control boton pulsado    
@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
  // The back key closes this activity at once and is consumed; every other key goes to the default
  // handling.
  boolean handled = false;
  if (keyCode == KeyEvent.KEYCODE_BACK) {
	  //Cerramos la actividad
	  finish();
      return true;
  }

  if (!handled) {
      handled = super.onKeyDown(keyCode, event);
  }

  return handled;
}

}
