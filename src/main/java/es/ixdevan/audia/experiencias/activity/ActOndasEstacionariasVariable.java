/*
 * Runs a standing-wave experiment for a tube of variable length. The user enters frequency,
 * volume, speaker, initial and final tube length, diameter and output file format. Pressing start
 * validates the form and starts a recording, then plays a fixed-duration tone through a 16-bit
 * stereo generator while a modal dialog shows the parameters. When the generator finishes, the
 * recorder is stopped, and once it reports the recording finished, the file is passed to the
 * results screen. The generator field is shared: the start button sets it, the dialog's stop
 * button reads it, and the end of the recording clears it. The frequency and volume fields are
 * kept in sync with their seek bars in both directions.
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
import es.ixdevan.audia.generadorOndas.listener.OnGeneradorOndaSonoraCambioEstadoListener;
import es.ixdevan.audia.herramientas.Grabadora;
import es.ixdevan.audia.herramientas.listener.OnGrabadoraCambioEstadoListener;
import es.ixdevan.audia.util.FicheroAudio;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Actividad de onda estacionaria con tubo de distinta longitud
 */
public class ActOndasEstacionariasVariable extends Activity
{
	 /**
	  * Generator currently playing. The stop button checks it for null, and it is set to null once
	  * the recording ends, so a late press of stop does nothing.
	  */
	 private GeneradorOndaSonora generadorOndaSonora = null;
	 private Grabadora grabadora = null;
	 /**
	  * File from the last finished recording; it is handed to the results screen.
	  */
	 private FicheroAudio fichAudio= null;
	 /**
	  * Speaker read from the radio group when start is pressed, and read again when the dialog is
	  * built.
	  */
	 Altavoz altavozSeleccionado= null;
	 
	 // Componentes de la pantalla
	 EditText txtFrecuencia= null;
	 SeekBar skbFrecuencia= null;
	 EditText txtVolumen= null;
	 SeekBar skbVolumen= null;
	 RadioGroup rgAltavoz= null;
	 EditText txtLongitudInicial= null;
	 EditText txtLongitudFinal= null;  
	 EditText txtDiametro= null; 
	 Spinner spTipoOnda= null;
	 RadioGroup rgFormatoFichero= null;
	 ImageButton btnIniciarExperiencia= null;
	 ImageView btnAyuda= null;

	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        setContentView (R.layout.ondasestacionariasvariable);

        // Se mantendrá siempre encendida la pantalla
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        // Cambiamos el StreamType para usar el control de volumen de la aplicacion
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        // ==== Inicializacion componentes pantalla ==== //

        txtFrecuencia= (EditText) findViewById(R.id.TxtFrecuencia);
        skbFrecuencia= (SeekBar) findViewById(R.id.SkbFrecuencia);
        
        txtVolumen= (EditText) findViewById(R.id.TxtVolumen);
        skbVolumen= (SeekBar) findViewById(R.id.SkbVolumen);

        rgAltavoz= (RadioGroup) findViewById(R.id.RgAltavoz);
        
        txtLongitudInicial= (EditText) findViewById(R.id.TxtLongitudInicial);
        txtLongitudFinal= (EditText) findViewById(R.id.TxtLongitudFinal);
        txtDiametro= (EditText) findViewById(R.id.TxtDiametro);
        
        spTipoOnda= (Spinner) findViewById(R.id.SpTipoOnda);
        rgFormatoFichero= (RadioGroup) findViewById(R.id.RgFormatoFichero);

        btnIniciarExperiencia= (ImageButton) findViewById(R.id.BtnIniciarExperiencia);
        btnAyuda= (ImageView) findViewById(R.id.BtnAyuda);   
        
        // Parametros por defecto
        txtFrecuencia.setText(String.valueOf(1000));
        skbFrecuencia.setProgress(Integer.parseInt(txtFrecuencia.getText().toString()));
        // The highest allowed frequency is half the configured sampling rate, the same limit
        // validaFormulario applies. For example, a rate of 44100 gives a maximum of 22050.
        skbFrecuencia.setMax(Configuracion.getInt("frecuenciaMuestreo")/2); // Frecuencia maxima permitida
        
        txtVolumen.setText(String.valueOf(100));
        // Volume is a percentage, 0 to 100, matching the range accepted by validaFormulario.
        skbVolumen.setProgress(Integer.parseInt(txtVolumen.getText().toString()));
     
        // Default lengths and diameter are in millimetres, the unit written in the CSV header. The
        // tube starts at 150 and ends at 20.
        txtLongitudInicial.setText(String.valueOf(150));
        txtLongitudFinal.setText(String.valueOf(20));
        txtDiametro.setText(String.valueOf(35));
        
        // Spinner TipoOnda
        ArrayAdapter<OndaSonora.TipoOnda> adaptador = new ArrayAdapter<OndaSonora.TipoOnda>(this,android.R.layout.simple_spinner_item, OndaSonora.TipoOnda.values(true,false));   
        adaptador.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spTipoOnda.setAdapter(adaptador);
        // The selection is set by the enum ordinal and the spinner is then disabled, so the user
        // cannot change the wave type.
        spTipoOnda.setSelection(OndaSonora.TipoOnda.SINUSOIDAL.ordinal());  
        spTipoOnda.setEnabled(false);
        
  
        // ==== Configuracion de eventos ==== //
        
        btnIniciarExperiencia.setOnClickListener(new View.OnClickListener () {

			// The order matters. Validation runs first so the parseInt calls below do not fail on
			// empty fields, and the recording starts before playback so the whole tone is
			// captured.
			public void onClick(View view) 
			{
				try
				{
					// Validacion datos del formulario
					validaFormulario();
					
					// Obtenemos la onda
					OndaSonora ondaSonora= new OndaSonora((OndaSonora.TipoOnda)spTipoOnda.getSelectedItem());
					
					// Obtencion altavoz
					altavozSeleccionado= getAltavozSeleccionado();
					
					// Obtencion Grabacion
					Date fecha = new Date();
					// The timestamp makes each file name unique per second and orders files by run
					// time.
					SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd_HHmmss");
					String fechaEjecucion = s.format( fecha.getTime());
					FicheroAudio.FormatoFichero formatoFicheroSalida= getFormatoFicheroSeleccionado();
					
	            	// With the defaults the name is
	            	// audia.estacionariasltv.<timestamp>.f1000.a<speaker in lower
	            	// case>.hini150.hfin20.d35 followed by the format's extension.
	            	String nombreFichero= "audia.estacionariasltv."+fechaEjecucion+".f"+Integer.parseInt(txtFrecuencia.getText().toString())+".a"+altavozSeleccionado.name().trim().toLowerCase()+".hini"+Integer.parseInt(txtLongitudInicial.getText().toString())+".hfin"+Integer.parseInt(txtLongitudFinal.getText().toString())+".d"+Integer.parseInt(txtDiametro.getText().toString()) +formatoFicheroSalida.getExtension();
	            	// This recorder is local to the click. It is passed to the dialog, whose
	            	// generator listener stops it and collects its output file.
	            	Grabadora grabadora= new Grabadora( GeneradorOndaSonora.calculaDirectorioSalidaDefecto() , nombreFichero, formatoFicheroSalida);
	            	
	            	// Cabecera Extra CSV
	                if(formatoFicheroSalida== FicheroAudio.FormatoFichero.CSV)
	        		{
		            	// Only CSV output gets these descriptive header lines, which give the
		            	// sampling rate, frequency and speaker along with the lengths and diameter
		            	// with their units.
		            	String[] cabeceraExtraCSV= {"Ondas Estacionarias - Longitud Tubo Variable",
		    										"Frecuencia Muestreo: "+Configuracion.getInt("frecuenciaMuestreo") + " (Hz)",
		    										"Frecuencia: "+txtFrecuencia.getText().toString()+" (Hz)",
		        									"Altavoz: "+altavozSeleccionado,
		        									"Longitud Tubo Inicial: "+txtLongitudInicial.getText().toString()+" (mm)",
		        									"Longitud Tubo Final: "+txtLongitudFinal.getText().toString()+" (mm)",
		        									"Diametro: "+txtDiametro.getText().toString() + " (mm)"};
		            	grabadora.setCabeceraExtraCSV(cabeceraExtraCSV);
	        		}

	            	// Grabadora
	            	grabadora.grabar();
	            	
		            // Obtenemos el generador para reproducir la onda
            		generadorOndaSonora= null;
					// The tone lasts 1800, and the volume from the form is used for both channels,
					// as getGeneradorOndaSonora passes it twice.
					generadorOndaSonora= getGeneradorOndaSonora(ondaSonora,altavozSeleccionado,Integer.parseInt(txtFrecuencia.getText().toString()),1800,Integer.parseInt(txtVolumen.getText().toString()));
						
			        // Generacion onda 
			        generadorOndaSonora.reproduce();
									
					// Mostramos dialogo con informacion mientras se reproduce la onda
					mostrarDialogoInformacionOndaSonora( grabadora );
				}
				catch (Exception e) 
				{	
					// Any failure ends here as a long toast, including the validation message
					// listing every bad field, parse errors and failures while creating the
					// recorder or generator.
					Toast.makeText(ActOndasEstacionariasVariable.this, e.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
        });
        
        
        txtFrecuencia.addTextChangedListener(new TextWatcher(){
        	
    		public void afterTextChanged(Editable s) 
    		{
    			 try
    			 {
    				 // Empty or non-numeric text throws; the exception is ignored and the bar
    				 // keeps its position. Values above the bar's maximum are clamped by the
    				 // SeekBar.
    				 skbFrecuencia.setProgress(Integer.parseInt(txtFrecuencia.getText().toString()));
    			 }
    			 catch (Exception e) {}
    		}		
    		public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}
    		public void onTextChanged(CharSequence s, int start, int before, int count) {}   
    		
        });
        skbFrecuencia.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {	
        	
    		public void onProgressChanged(SeekBar seekBar, int progreso, boolean fromUser) 
    		{
    			// Setting the text fires afterTextChanged, which sets the progress again. This
    			// equality check stops that loop once text and bar agree. A mismatch also
    			// normalises the text: typing 30000 with a maximum of 22050 clamps the bar, this
    			// callback gets 22050, and the text is replaced by 22050.
    			if(!String.valueOf(progreso).equals(txtFrecuencia.getText().toString()))
    			{
        			txtFrecuencia.setText(String.valueOf(progreso));
        			// setText resets the cursor, so it is moved to the end to let the user keep
        			// typing.
        			Selection.setSelection(txtFrecuencia.getText(), (txtFrecuencia.getText()).toString().length());
    			}
    		}	
    		public void onStartTrackingTouch(SeekBar seekBar) {}    
    		public void onStopTrackingTouch(SeekBar seekBar) {}
          
        });   
        
        txtVolumen.addTextChangedListener(new TextWatcher(){
        	
    		public void afterTextChanged(Editable s) 
    		{
    			 try
    			 {
    				 // Same handling as for frequency. Bad text is ignored and values outside the
    				 // bar's range are clamped.
    				 skbVolumen.setProgress(Integer.parseInt(txtVolumen.getText().toString()));
    			 }
    			 catch (Exception e) {}
    		}		
    		public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}
    		public void onTextChanged(CharSequence s, int start, int before, int count) {}         
        });
        skbVolumen.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {	
        	
    		public void onProgressChanged(SeekBar seekBar, int progreso, boolean fromUser) 
    		{
    			// Same loop guard as for frequency, keeping the text equal to the bar's value.
    			if(!String.valueOf(progreso).equals(txtVolumen.getText().toString()))
    			{
        			txtVolumen.setText(String.valueOf(progreso));
        			Selection.setSelection(txtVolumen.getText(), (txtVolumen.getText()).toString().length());
    			}
    		}	
    		public void onStartTrackingTouch(SeekBar seekBar) {}    
    		public void onStopTrackingTouch(SeekBar seekBar) {}       
        });   
           
        btnAyuda.setOnClickListener(new View.OnClickListener () {

			public void onClick(View view) 
			{
				 Intent intent = new Intent(ActOndasEstacionariasVariable.this, ActAyuda.class);
				 // Tells the help screen which HTML page to show.
				 intent.putExtra("AYUDA","ondasEstacionariasTuboVariable.html");
				 startActivity(intent);
			}        	
        });
      }

	/**
	 * Obtiene el generador de onda para ser utilizado en la actividad
	 */
	private GeneradorOndaSonora getGeneradorOndaSonora(OndaSonora ondaSonora, Altavoz altavoz,	int frecuencia, int duracion, int volumen) throws Exception
	{
        
		// Obtencion del generador de onda
		GeneradorOndaSonora generadorOndaSonora= new GeneradorOndaSonora16BitsAmplitudATStreamStereo(ondaSonora, altavoz, frecuencia,duracion,volumen,volumen);
      
        // Devolucion resultado
        return generadorOndaSonora;  
	}	
	
	/**
	 * Obtiene el altavoz seleccionado
	 */
	private Altavoz getAltavozSeleccionado() 
	{
		// Obtencion del altavoz
		int idSeleccionado = rgAltavoz.getCheckedRadioButtonId();
		// If no button is checked, the id is -1 and the lookup yields null, so the next line
		// throws.
		RadioButton btn = (RadioButton) findViewById(idSeleccionado);
		// Each radio button's tag must be exactly the name of an Altavoz constant, or valueOf
		// throws IllegalArgumentException.
		return Altavoz.valueOf((String) btn.getTag());
	}
	
	
	/**
	 * Valida que los datos del formulario son correctos
	 */
	private void validaFormulario() throws Exception
	{
		// Errors are collected rather than thrown one by one, so the user sees every invalid field
		// at once.
		String mensajeError= "";
		
		//Frecuencia
		String frecuencia= txtFrecuencia.getText().toString();
		int frecMax= Configuracion.getInt("frecuenciaMuestreo")/2;
		// The empty check comes before parsing. Text that is not empty but not a number makes
		// parseInt throw NumberFormatException, which ends validation with that exception's
		// message instead.
		if (frecuencia.equals(""))
		{
			mensajeError+= "\n - Frecuencia vacia";
		}
		else if(Integer.parseInt(frecuencia)< 0 || Integer.parseInt(frecuencia)> frecMax)
		{
			// For example, with a 44100 sampling rate, 30000 is rejected with the range 0-22050 in
			// the message.
			mensajeError+="\n - Frecuencia no valida (0-"+frecMax+")";
		}

		//Volumen
		String volumen= txtVolumen.getText().toString();
		if (volumen.equals(""))
		{
			mensajeError+= "\n - Volumen vacio";
		}
		else if(Integer.parseInt(volumen)< 0 || Integer.parseInt(volumen)> 100)
		{
			mensajeError+="\n - Volumen no v\u00e1lido (0-100)";
		}
		

		//Longitud Inicial
		String longitudInicial= txtLongitudInicial.getText().toString();
		if (longitudInicial.equals(""))
		{
			mensajeError+= "\n - Longitud Inicial vacia";
		}
		else if(Integer.parseInt(longitudInicial)< 0 || Integer.parseInt(longitudInicial)> 1000)
		{
			mensajeError+="\n - Longitud Inicial no v\u00e1lida (0-1000)";
		}
		
		//Longitud Final
		String longitudFinal= txtLongitudFinal.getText().toString();
		if (longitudFinal.equals(""))
		{
			mensajeError+= "\n - Longitud Final vacia";
		}
		else if(Integer.parseInt(longitudFinal)< 0 || Integer.parseInt(longitudFinal)> 1000)
		{
			mensajeError+="\n - Longitud Final no v\u00e1lida (0-1000)";
		}
		
		//Diametro
		String diametro= txtDiametro.getText().toString();
		if (diametro.equals(""))
		{
			mensajeError+= "\n - Di\u00e1metro vacio";
		}
		else if(Integer.parseInt(diametro)< 0 || Integer.parseInt(diametro)> 1000)
		{
			mensajeError+="\n - Di\u00e1metro no v\u00e1lido (0-1000)";
		}

		
		// Throws only if something was appended. For example, empty frequency and volume give
		// "Error en los datos:" followed by two lines, one per field.
		if(!mensajeError.equals(""))
		{
			throw new Exception("Error en los datos:"+mensajeError);
		}
	}
	
	/**
	 * Obtiene el formato del fichero de salida de grabacion seleccionado
	 */
	private FicheroAudio.FormatoFichero getFormatoFicheroSeleccionado() 
	{
		// Obtencion del formato
		int idSeleccionado = rgFormatoFichero.getCheckedRadioButtonId();
		RadioButton btn = (RadioButton) findViewById(idSeleccionado);
		// Each radio button's tag must be exactly the name of a FormatoFichero constant, and the
		// same no-selection failure applies as for the speaker.
		return FicheroAudio.FormatoFichero.valueOf((String) btn.getTag());
	}
	
	
	/**
	 * Muestra el dialogo de progreso
	 */
	private void mostrarDialogoInformacionOndaSonora(final Grabadora grabadora)
	{
		// Cambiamos el StreamType para usar el control de volumen de la aplicacion
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        // Creacion dialogo
        final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.dialogoinformacionprogressbar);
		dialog.setTitle("Informaci\u00f3n");	
		// Not cancelable, so back or touching outside cannot close it. It closes only when the
		// recording finishes.
		dialog.setCancelable(false);
		final TextView lblInformacion= (TextView) dialog.findViewById(R.id.LblInformacion);
		final TextView lblOperacion= (TextView) dialog.findViewById(R.id.LblOperacion);
		Button btnParar= (Button) dialog.findViewById(R.id.BtnParar);
        
		// Valores (Informacion)
		altavozSeleccionado= getAltavozSeleccionado();
		lblInformacion.setText("Tipo Onda: "+spTipoOnda.getSelectedItem().toString()+"\n Frecuencia: "+txtFrecuencia.getText()+" Hz\nVolumen: "+txtVolumen.getText()+" %\nAltavoz: "+altavozSeleccionado);
	
		// Operacion (Grabando)
		lblOperacion.setText("Grabando");
		
		// Escuchador de cambios de estado del generador de la onda
		generadorOndaSonora.setOnGeneradorOndaSonoraCambioEstadoListener(new OnGeneradorOndaSonoraCambioEstadoListener()
		{
			// The UI is touched only through runOnUiThread, so this callback works whichever
			// thread calls it.
			public void onGeneradorOndaSonoraFinalizado()
			{				
				// Se espera a que finalice la grabacion
				grabadora.setOnGrabadoraCambioEstado(new OnGrabadoraCambioEstadoListener() 
				{
					public void onGrabadoraGrabacionFinalizada() 
					{
						// Nos aseguramos que se ejecute en el Thread Principal
						ActOndasEstacionariasVariable.this.runOnUiThread(new Runnable() 
						{					
							public void run() 
							{	
								// Clearing the generator makes later presses of the stop button
								// no-ops. Results are opened only after the recorder reports its
								// file finished.
								fichAudio= grabadora.getFicheroSalida();
								generadorOndaSonora= null;
								dialog.dismiss();
								muestraResultadosExperiencia(fichAudio);
							}
						});
					}
				});
				// Se para la grabacion
				grabadora.detener();

				
				// Nos aseguramos que se ejecute en el Thread Principal
				ActOndasEstacionariasVariable.this.runOnUiThread(new Runnable() 
				{					
					public void run() 
					{	
						// Shows that the file is being closed while the recorder finishes after
						// playback has ended.
						lblOperacion.setText("Cerrando fichero de audio");
					}
				});
			} 
			
			@Override
			public void onGeneradorOndaSonoraNotificacionPeriodica() {}
			@Override
			public void onGeneradorOndaSonoraInicioReproduccion() {}
		});
		
		// Boton Parar
		btnParar.setOnClickListener(new View.OnClickListener () 
		{
			public void onClick(View view) 
			{
				// The field is null after the recording finishes, so a press during that window is
				// ignored.
				if(generadorOndaSonora!=null)
				{
					generadorOndaSonora.parar();
				}
			}        	
        });
		
		// Muestra el dialogo
		dialog.show();
	}
	
	/**
	 * Muestra la siguiente actividad con los resultados de la experiencia realizada
	 */
	private void muestraResultadosExperiencia(FicheroAudio fichAudio)
	{		
		// Llamada actividad de resultados de experiencias
		Intent intent = new Intent(this, ActResultadoExperienciasTiempo.class);
		intent.putExtra("EXPERIENCIA","Ondas Estacionarias Longitud Tubo Variable"); 
		intent.putExtra("FICHAUDIO", fichAudio );
		// Start and end frequency are the same because this experiment plays one fixed frequency.
		intent.putExtra("FRECINICIAL",Integer.parseInt(txtFrecuencia.getText().toString()));
		intent.putExtra("FRECFINAL",Integer.parseInt(txtFrecuencia.getText().toString()));		
		startActivity(intent);           	
	}
		
	/**
	 * Captura del boton BACK
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Control de navegacion del software
		if (keyCode == KeyEvent.KEYCODE_BACK ) 		
		{
			// Back closes this screen and consumes the event; every other key gets the default
			// handling.
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}	

}
