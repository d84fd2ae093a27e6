/*
 * Drives a screen where the user picks a waveform type, start and end frequency, start and end
 * volume, speaker and duration, then either plays the sound or saves it to an audio file. onCreate
 * links each text field to its seek bar in both directions, so typing moves the bar and dragging
 * rewrites the text. Both actions run validaFormulario first. Playback then goes through
 * mostrarDialogoInformacionOndaSonora, and saving goes through mostrarDialogoProgressBar, which
 * offers to email a zipped copy once the save finishes. The generadorOndaSonora field holds the
 * generator that is currently playing or saving; its finish callback, the stop button, the back
 * key and onDestroy all clear it.
 */
package es.ixdevan.audia.herramientas.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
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
import es.ixdevan.audia.util.Compresor;
import es.ixdevan.audia.util.Email;
import es.ixdevan.audia.util.FicheroAudio;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Activity para la generación de ondas Sonoras
 */
public class ActGeneradorOndaSonora extends Activity {
		
		// Ficheros creados
		FicheroAudio ficheroSalida = null;
					
		// Generador de Ondas Sonoras activo
		private GeneradorOndaSonora generadorOndaSonora = null;	
		
		// Controles de interfaz
		TextView lblFrecuenciaInicial;
		/**
		 * Each text field below is paired with the seek bar declared after it, and the listeners
		 * in onCreate keep each pair in step.
		 */
		EditText txtFrecuenciaInicial;
		SeekBar  skbFrecuenciaInicial;
		TextView lblFrecuenciaFinal;
		EditText txtFrecuenciaFinal;
		SeekBar  skbFrecuenciaFinal;
		EditText txtVolumenInicial;
		SeekBar  skbVolumenInicial;
		EditText txtVolumenFinal;
		SeekBar  skbVolumenFinal;
		Spinner  spTipoOnda;
		RadioGroup rgAltavoz;
		RadioGroup rgFormatoFichero;
		EditText txtDuracion;
		ImageButton btnGenerar;
		ImageButton btnGuardar;
		ImageView btnAyuda;
		
		// Altavoz elegido
		Altavoz altavozSeleccionado;
		
		// Fichero comprimido (para poder borrarlo en el método OnDestroy
		File fileComprimido;
		
		/**
		 * OnCreate
		 */
	  @Override
	  public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    // Layout
	    setContentView(R.layout.generadorondasonora);
	    
	    // Obliga a que no se apague nunca la pantalla
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    
			// Para que se controle el volumen sea el que sea el estado de la application
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			
			// Controles de interfaz
			lblFrecuenciaInicial =  (TextView) findViewById(R.id.LblFrecuenciaInicial);
			// Every lookup casts to the widget type the layout declares, so a layout id bound to a
			// different widget class throws ClassCastException here.
			txtFrecuenciaInicial =  (EditText) findViewById(R.id.TxtFrecuenciaInicial);
			skbFrecuenciaInicial =  (SeekBar)  findViewById(R.id.SkbFrecuenciaInicial);
			lblFrecuenciaFinal   =  (TextView) findViewById(R.id.LblFrecuenciaFinal);
			txtFrecuenciaFinal   =  (EditText) findViewById(R.id.TxtFrecuenciaFinal);
			skbFrecuenciaFinal   =  (SeekBar)  findViewById(R.id.SkbFrecuenciaFinal);
			txtVolumenInicial = (EditText) findViewById(R.id.TxtVolumenInicial);
			skbVolumenInicial = (SeekBar)  findViewById(R.id.SkbVolumenInicial);
			txtVolumenFinal = (EditText) findViewById(R.id.TxtVolumenFinal);
			skbVolumenFinal   = (SeekBar)  findViewById(R.id.SkbVolumenFinal);
			rgAltavoz         = (RadioGroup)  findViewById(R.id.RgAltavoz);
			spTipoOnda        = (Spinner) findViewById(R.id.SpTipoOnda);
			rgFormatoFichero  = (RadioGroup)  findViewById(R.id.RgFormatoFichero);
			txtDuracion = (EditText) findViewById(R.id.TxtDuracion);
			btnGenerar  = (ImageButton) findViewById(R.id.BtnGenerar);
			btnGuardar  = (ImageButton) findViewById(R.id.BtnGuardar);
			btnAyuda    = (ImageView) findViewById(R.id.BtnAyuda);
			
			// Valores por defecto
			txtFrecuenciaInicial.setText(String.valueOf(1000));
			// The frequency bars top out at half the configured sampling rate, the highest
			// frequency the samples can represent; with 44100 the limit is 22050. The maximum is
			// set before the progress so the 1000 default is not clamped to whatever maximum the
			// bar had before.
			skbFrecuenciaInicial.setMax(Configuracion.getInt("frecuenciaMuestreo")/2);
			skbFrecuenciaInicial.setProgress(Integer.parseInt(txtFrecuenciaInicial.getText().toString()));
			txtFrecuenciaFinal.setText(String.valueOf(1000));
			skbFrecuenciaFinal.setMax(Configuracion.getInt("frecuenciaMuestreo")/2);
			skbFrecuenciaFinal.setProgress(Integer.parseInt(txtFrecuenciaFinal.getText().toString()));
			// Volume is a percentage; validaFormulario accepts only 0 to 100 inclusive.
			txtVolumenInicial.setText(String.valueOf(100));
			skbVolumenInicial.setProgress(Integer.parseInt(txtVolumenInicial.getText().toString()));
			txtVolumenFinal.setText(String.valueOf(100));
			skbVolumenFinal.setProgress(Integer.parseInt(txtVolumenFinal.getText().toString()));
			// Duration is in seconds, as the "(seg)" unit in the CSV header shows; the default of
			// 30 is also the largest value the save path accepts.
			txtDuracion.setText(String.valueOf(30));
			
			// Desplegable de tipo de Onda Sonora
			ArrayAdapter<OndaSonora.TipoOnda> adaptador = new ArrayAdapter<OndaSonora.TipoOnda>(this,android.R.layout.simple_spinner_item,OndaSonora.TipoOnda.values());
			adaptador.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spTipoOnda.setAdapter(adaptador);
			spTipoOnda.setSelection(OndaSonora.TipoOnda.SINUSOIDAL.ordinal());
			
			// Click en Botón Generar
			btnGenerar.setOnClickListener(new OnClickListener() {
				// Validation failures arrive as a single exception whose message lists every
				// problem; it is shown in a long toast and nothing plays. A non-numeric entry
				// makes Integer.parseInt throw a NumberFormatException instead, and that message
				// is the one shown.
				public void onClick(View v) {
					try {
						validaFormulario("Generar");   	
						mostrarDialogoInformacionOndaSonora();
					} catch (Exception e) {
							Toast.makeText(ActGeneradorOndaSonora.this,
									e.getMessage(), 
									Toast.LENGTH_LONG).show();
					}
				}
			});
			
			// Click en Botón Guardar
			btnGuardar.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Saving is ignored while a generator exists, so a second save, or a save
					// during playback, cannot start until the current work clears the field.
					if (generadorOndaSonora == null) {
						try {
							validaFormulario("Guardar");   	    			
							mostrarDialogoProgressBar();
						} catch (Exception e) {
								Toast.makeText(ActGeneradorOndaSonora.this,
										e.getMessage(), 
										Toast.LENGTH_LONG).show();
						}
					}
				}
			});
			
			// Cambiar tipo de Onda
			spTipoOnda.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
					// The three noise types take no frequency, so their frequency label, field and
					// bar are disabled; every other type re-enables them. Disabled fields keep
					// their text, which is still validated and passed to the generator.
					TipoOnda tipoOnda = (TipoOnda) spTipoOnda.getSelectedItem(); 
					switch (tipoOnda) {
						case RUIDO_BLANCO:
						case RUIDO_ROSA:
						case RUIDO_MARRON:
							lblFrecuenciaInicial.setEnabled(false);
							txtFrecuenciaInicial.setEnabled(false);
							skbFrecuenciaInicial.setEnabled(false);
							lblFrecuenciaFinal.setEnabled(false);
							txtFrecuenciaFinal.setEnabled(false);
							skbFrecuenciaFinal.setEnabled(false);
							break;
						default:
							lblFrecuenciaInicial.setEnabled(true);
							txtFrecuenciaInicial.setEnabled(true);
							skbFrecuenciaInicial.setEnabled(true);
							lblFrecuenciaFinal.setEnabled(true);
							txtFrecuenciaFinal.setEnabled(true);
							skbFrecuenciaFinal.setEnabled(true);
							break;
					}
				}	
		    @Override
		    public void onNothingSelected(final AdapterView<?> parent) { }
			});
			
			// Evento de cambio en txtFrecuenciaInicial
			txtFrecuenciaInicial.addTextChangedListener(new TextWatcher() {	
				@Override
				public void onTextChanged(final CharSequence s, final int start, final int before, final int count) { }
				@Override
				public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) { }
				@Override
				public void afterTextChanged(final Editable s) {
					try {
						// Typing a start frequency also copies it into the end bar and end field,
						// so a sweep starts flat until the end value is changed; typing 440 puts
						// 440 in all four controls. An empty or non-numeric entry makes parseInt
						// throw, the exception is swallowed, and the bars stay where they were.
						skbFrecuenciaInicial.setProgress(Integer.parseInt(txtFrecuenciaInicial.getText().toString()));
						skbFrecuenciaFinal.setProgress(Integer.parseInt(txtFrecuenciaInicial.getText().toString()));
	    			txtFrecuenciaFinal.setText(String.valueOf(Integer.parseInt(txtFrecuenciaInicial.getText().toString())));
	    		} catch (Exception e) { }
				} 			
			});	
							
			// Evento de cambio en skbFrecuenciaInicial
			skbFrecuenciaInicial.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
				public void onStopTrackingTouch(SeekBar seekBar) { }
				public void onStartTrackingTouch(SeekBar seekBar) { }
				public void onProgressChanged(SeekBar seekBar, int progreso, boolean fromUser) {
					// This check breaks the loop between text and seekbar. When the text sets the
					// progress, the values match and nothing is written back. If typed text
					// exceeds the maximum, the clamped progress differs and the text is rewritten
					// to the maximum. An empty text (not a number) also takes the progress.
					if (txtFrecuenciaInicial.getText().length() == 0 || progreso != Integer.parseInt(txtFrecuenciaInicial.getText().toString())) {
						// Dragging the start bar moves the end bar and end text to the same value,
						// matching what typing does.
						txtFrecuenciaInicial.setText(String.valueOf(progreso));
						skbFrecuenciaFinal.setProgress(progreso);
						txtFrecuenciaFinal.setText(String.valueOf(progreso));
						// After the text is replaced programmatically, the cursor goes to the end
						// so further typing appends rather than inserting at the start.
						Selection.setSelection(txtFrecuenciaInicial.getText(),txtFrecuenciaInicial.getText().toString().length());	
					}
				}
			}); 
			
			// Evento de cambio en txtFrecuenciaFinal
			txtFrecuenciaFinal.addTextChangedListener(new TextWatcher() {	
				@Override
				public void onTextChanged(final CharSequence s, final int start, final int before, final int count) { }
				@Override
				public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) { }
				@Override
				public void afterTextChanged(final Editable s) {
					try {
						// Only the end bar follows this field; the end value never feeds back into
						// the start controls.
						skbFrecuenciaFinal.setProgress(Integer.parseInt(txtFrecuenciaFinal.getText().toString()));
	    		} catch (Exception e) { }
				} 			
			});	
							
			// Evento de cambio en skbFrecuenciaFinal
			skbFrecuenciaFinal.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
				public void onStopTrackingTouch(SeekBar seekBar) { }
				public void onStartTrackingTouch(SeekBar seekBar) { }
				public void onProgressChanged(SeekBar seekBar, int progreso, boolean fromUser) {
					// Same guard as the start bar: rewriting only on a mismatch, or on empty text,
					// stops the text and bar from updating each other endlessly.
					if (txtFrecuenciaFinal.getText().length() == 0 || progreso != Integer.parseInt(txtFrecuenciaFinal.getText().toString())) {
						txtFrecuenciaFinal.setText(String.valueOf(progreso));
						Selection.setSelection(txtFrecuenciaFinal.getText(),txtFrecuenciaFinal.getText().toString().length());	
					}
				}
			});
			
			// Evento de cambio en txtVolumenInicial
			txtVolumenInicial.addTextChangedListener(new TextWatcher() {	
				@Override
				public void onTextChanged(final CharSequence s, final int start, final int before, final int count) { }
				@Override
				public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) { }
				@Override
				public void afterTextChanged(final Editable s) {
					try {
						// Volume text drives its bar, and any parse failure is ignored as it is
						// for frequency.
						skbVolumenInicial.setProgress(Integer.parseInt(txtVolumenInicial.getText().toString()));
	    		} catch (Exception e) { }
				} 			
			});	
							
			// Evento de cambio en skbVolumenInicial
			skbVolumenInicial.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
				public void onStopTrackingTouch(SeekBar seekBar) { }
				public void onStartTrackingTouch(SeekBar seekBar) { }
				public void onProgressChanged(SeekBar seekBar, int progreso, boolean fromUser) {
					// The volume bar rewrites its text only when the values differ, so typing 50
					// does not loop back into the field.
					if (txtVolumenInicial.getText().length() == 0 || progreso != Integer.parseInt(txtVolumenInicial.getText().toString())) {
						txtVolumenInicial.setText(String.valueOf(progreso));
						Selection.setSelection(txtVolumenInicial.getText(),txtVolumenInicial.getText().toString().length());	
					}
				}
			});		
			
					
			// Evento de cambio en txtVolumenFinal
			txtVolumenFinal.addTextChangedListener(new TextWatcher() {	
				@Override
				public void onTextChanged(final CharSequence s, final int start, final int before, final int count) { }
				@Override
				public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) { }
				@Override
				public void afterTextChanged(final Editable s) {
					try {
						// End volume is independent of the start volume; unlike frequency, nothing
						// copies one into the other.
						skbVolumenFinal.setProgress(Integer.parseInt(txtVolumenFinal.getText().toString()));
	    		} catch (Exception e) { }
				} 			
			});	
							
			// Evento de cambio en skbVolumenFinal
			skbVolumenFinal.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
				public void onStopTrackingTouch(SeekBar seekBar) { }
				public void onStartTrackingTouch(SeekBar seekBar) { }
				public void onProgressChanged(SeekBar seekBar, int progreso, boolean fromUser) {
					if (txtVolumenFinal.getText().length() == 0 || progreso != Integer.parseInt(txtVolumenFinal.getText().toString())) {
						txtVolumenFinal.setText(String.valueOf(progreso));
						Selection.setSelection(txtVolumenFinal.getText(),txtVolumenFinal.getText().toString().length());	
					}
				}
			});		
			
			
			// Click en botón de ayuda
			btnAyuda.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Muestra ventana de ayuda
					Intent i = new Intent(ActGeneradorOndaSonora.this, ActAyuda.class);
					// ActAyuda receives the page name to display under the "AYUDA" extra.
					i.putExtra("AYUDA", "generadorOndaSonora.html");
					startActivity(i);
				}
			});
		}
	  
	  /**
	   * Devuelve una instancia de GeneradorOndasSonoras
	   * @param ondaSonora
	   * @param altavoz
	   * @param frecuenciaInicial
	   * @param frecuenciaFinal
	   * @param duracion
	   * @param volumenInicial
	   * @param volumenFinal
	   * @return
	   * @throws Exception
	   */
		private GeneradorOndaSonora getGeneradorOndaSonora(OndaSonora ondaSonora, Altavoz altavoz, int frecuenciaInicial, int frecuenciaFinal, int duracion, int volumenInicial, int volumenFinal) throws Exception {
			// Playback and saving both build their generator here with identical arguments, so
			// this is the one place that decides the generator class used.
			return new GeneradorOndaSonora16BitsAmplitudATStreamStereo(ondaSonora, 
					  							 altavoz, 
					  							 frecuenciaInicial, 
					  							 frecuenciaFinal, 
					  							 duracion, 
					  							 volumenInicial, 
					  							 volumenFinal);			
		}
		
		 /**
	   * Devuelve el altavoz seleccionado
	   * @return Altavoz
	   */
		private Altavoz getAltavozSeleccionado() {
	  	// Reads the checked radio button's tag and returns the Altavoz constant of that name. A
	  	// button must be checked and its tag must be an exact constant name; otherwise the view
	  	// lookup or valueOf throws.
	  	int idSeleccionado   = rgAltavoz.getCheckedRadioButtonId();
			RadioButton btn      = (RadioButton) findViewById(idSeleccionado);
			return Altavoz.valueOf((String) btn.getTag());	
		}
		


		/**
		 * Valida el formulario
		 * @throws Exception
		 */
		private void validaFormulario(String boton) throws Exception {
			// Collects one line per problem instead of stopping at the first, so the user sees
			// every invalid field at once.
			String mensajeError = "";
			
			// Frecuencia Inicial
			String frecuencia = txtFrecuenciaInicial.getText().toString();
    	if (frecuencia.equals("")) {
    		mensajeError += "\n - Frecuencia Inicial vacia";
    	}
    	int frecMax = Configuracion.getInt("frecuenciaMuestreo")/2;
    	// The range check runs only on non-empty text, so an empty field yields just the "vacia"
    	// message. With a 44100 sampling rate the accepted range is 0 to 22050, inclusive at both
    	// ends.
    	if (!frecuencia.equals("") && (Integer.parseInt(frecuencia) < 0  || Integer.parseInt(frecuencia) > (frecMax))) {
    		mensajeError += "\n - Frecuencia Inicial no valida (0-"+frecMax+")";
    	}
    	    	
			// Frecuencia Final
			frecuencia = txtFrecuenciaFinal.getText().toString();
	  	if (frecuencia.equals("")) {
	  		mensajeError += "\n - Frecuencia Final vacia";
	  	}
	  	// The limit is recomputed from the same setting, so start and end frequency share one
	  	// range.
	  	frecMax = Configuracion.getInt("frecuenciaMuestreo")/2;
	  	if (!frecuencia.equals("") && (Integer.parseInt(frecuencia) < 0  || Integer.parseInt(frecuencia) > (frecMax))) {
	  		mensajeError += "\n - Frecuencia Final no valida (0-"+frecMax+")";
	  	}
			
			// Volumen Inicial
	  	String volumen = txtVolumenInicial.getText().toString();
    	if (volumen.equals("")) {
    		mensajeError += "\n - Volumen Inicial vacio";
    	}
    	// Both bounds are inclusive: 0 and 100 pass, while 101 adds the error line.
    	if (!volumen.equals("") && (Integer.parseInt(volumen) < 0  || Integer.parseInt(volumen) > 100)) {
    		mensajeError += "\n - Volumen Inicial no válido (0-100)";
    	}
	  	
			// Volumen Final
	  	volumen = txtVolumenFinal.getText().toString();
    	if (volumen.equals("")) {
    		mensajeError += "\n - Volumen Final vacio";
    	}
    	if (!volumen.equals("") && (Integer.parseInt(volumen) < 0  || Integer.parseInt(volumen) > 100)) {
    		mensajeError += "\n - Volumen Final no válido (0-100)";
    	}
    	
    	// Duración
    	String duracion = txtDuracion.getText().toString();
    	if (duracion.equals("")) {
    		mensajeError += "\n - Duración vacia";
    	}
    	// The duration limit depends on the calling button: playback allows up to 1800 seconds,
    	// saving only 30, and any other boton value skips the duration range check. For example,
    	// 60 passes for "Generar" but fails for "Guardar" with the (0-30) message.
    	if (boton.equals("Generar")) {
	    	if (!duracion.equals("") && (Integer.parseInt(duracion) < 0  || Integer.parseInt(duracion) > 1800)) {
	    		mensajeError += "\n - Duración no válida (0-1800)";
	    	}
    	} else if (boton.equals("Guardar")) {
      	// Duración para la generación
	    	if (!duracion.equals("") && (Integer.parseInt(duracion) < 0  || Integer.parseInt(duracion) > 30)) {
	    		mensajeError += "\n - Duración no válida (0-30)";
	    	}
    	}
    	
    	// Throws only when at least one check failed; the message is a fixed prefix followed by
    	// each problem on its own line.
    	if (mensajeError.equals("")==false) {
    		throw new Exception("Error en los datos:"+mensajeError);
    	}
		}
	  
		/**
		 * Guarda la onda sonora en fichero mostrando un diálogo de progreso
		 */
		private void mostrarDialogoProgressBar() {
			// Dialogo
			final Dialog dialog = new Dialog(this);
			dialog.setContentView(R.layout.dialogoprogressbar);
			dialog.setTitle("Generación Onda Sonora");
			// The dialog cannot be cancelled by the user; only the generator's finish callback
			// closes it.
			dialog.setCancelable(false);
			TextView lblTexto =  (TextView) dialog.findViewById(R.id.LblTexto);		
			lblTexto.setText("Guardando");
			try {	
	    	// Calcula parámetros
				int frecuenciaInicial = Integer.parseInt(txtFrecuenciaInicial.getText().toString());
				int frecuenciaFinal   = Integer.parseInt(txtFrecuenciaFinal.getText().toString());
				int duracionGeneracion = Integer.parseInt(txtDuracion.getText().toString());
		    int volumenInicial = Integer.parseInt(txtVolumenInicial.getText().toString());
		    int volumenFinal = Integer.parseInt(txtVolumenFinal.getText().toString());
		    OndaSonora ondaSonora = new OndaSonora((TipoOnda) spTipoOnda.getSelectedItem());
		    altavozSeleccionado = getAltavozSeleccionado();
		    			
	    	// Crea el generador de Onda Sonora
	    	generadorOndaSonora = getGeneradorOndaSonora(ondaSonora, altavozSeleccionado, frecuenciaInicial, frecuenciaFinal, duracionGeneracion, 
												  	 volumenInicial, volumenFinal);
	    	// The listener is attached before guarda is called. Its work is posted with
	    	// runOnUiThread, so the dialog and field are touched on the UI thread whichever thread
	    	// delivers the callback. It clears the generator, which re-enables Guardar, closes the
	    	// dialog and then offers email.
	    	generadorOndaSonora.setOnGeneradorOndaSonoraCambioEstadoListener(new OnGeneradorOndaSonoraCambioEstadoListener() {	
					public void onGeneradorOndaSonoraNotificacionPeriodica() { }
					public void onGeneradorOndaSonoraInicioReproduccion() { }
					public void onGeneradorOndaSonoraFinalizado() {	
						runOnUiThread(new Runnable() {
				            public void run() {			            	
	            	  // Borra OndaSonora
	              	generadorOndaSonora = null;
	    			
		            	// Cierra dialogo
		              dialog.dismiss();	
		            	
		              //Pregunta por el envio por email
		            	mostrarDialogoEmail();								               
				          }
				      }); 
					}
		    });
	    	
	    	// Crea el fichero de destino
	    	final String nombre = "ondasonora."+ondaSonora.getTipoOnda().name().trim().toLowerCase();
	  		FicheroAudio.FormatoFichero formatoFicheroSalida = getFormatoFicheroSeleccionado();
	    	// The file is kept in ficheroSalida because the email dialog later reads its path. The
	    	// expected byte count is rate × seconds × channels × bits per sample / 8. For example,
	    	// 44100 Hz, 30 s, 2 channels and 16 bits give 44100*30*2*16/8 = 5292000 bytes.
	    	ficheroSalida = new FicheroAudio(
	    			GeneradorOndaSonora.calculaDirectorioSalidaDefecto(),
	    			GeneradorOndaSonora.calculaNombreFicheroSalidaDefecto(nombre, formatoFicheroSalida, generadorOndaSonora.getFrecuenciaInicial(), 
	    																																		generadorOndaSonora.getFrecuenciaFinal(),
	    																																		volumenInicial,volumenFinal,
	    																																		generadorOndaSonora.getCodificacion(),
	    																																		generadorOndaSonora.getCanales(),
	    																																		generadorOndaSonora.getDuracion(),
	    																																		altavozSeleccionado),
	    			formatoFicheroSalida,
	    			generadorOndaSonora.getFrecuenciaMuestreo(),
	    			(generadorOndaSonora.getFrecuenciaMuestreo() * generadorOndaSonora.getDuracion() * generadorOndaSonora.getCanales().getNumCanales() * generadorOndaSonora.getCodificacion().getBitsPorSample())/8,
	    			generadorOndaSonora.getCodificacion(),
	    			generadorOndaSonora.getCanales(), 
	    			false);
	    	
	    	// Cabecera extra para el fichero de ondas sonoras
	    	if (formatoFicheroSalida == FicheroAudio.FormatoFichero.CSV) {
		    	// The sampling rate in this header comes from Configuracion rather than from the
		    	// generator, and the speaker is written through its toString.
		    	String cabeceraExtraCSV[] = {"Onda Sonora","Tipo Onda: "+ondaSonora.getTipoOnda().name().trim().toLowerCase(),
		    			"Frecuencia Muestreo: "+Configuracion.getInt("frecuenciaMuestreo")+" (Hz)",
		    			"Frecuencia Inicial: "+frecuenciaInicial+" (Hz)",
		    			"Frecuencia Final: "+frecuenciaFinal+" (Hz)",
		    			"Duracion: "+duracionGeneracion+" (seg)",
		    			"Volumen Inicial: "+volumenInicial+" (%)",
		    			"Volumen Final: "+volumenFinal+" (%)",
		    			"Altavoz: "+altavozSeleccionado};
		    	ficheroSalida.setCabeceraExtraCSV(cabeceraExtraCSV);
	    	}
				
				// Guarda el fichero
	    	generadorOndaSonora.guarda(ficheroSalida);
	    	
		} catch (Exception e) {
				// Any failure from parsing through guarda lands here and its message is shown as a
				// toast.
				Toast.makeText(ActGeneradorOndaSonora.this, e.getMessage(), Toast.LENGTH_LONG).show();
				// Sin generador que lo cierre, el diálogo no se muestra y se puede volver a guardar
				generadorOndaSonora = null;
				return;
		}	
			// The dialog is shown only after guarda returned without throwing; the finish callback
			// dismisses it.
			dialog.show();
	}
	
	/**
	 * Pregunta si se desea enviar por email el fichero generado
	 */
	private void mostrarDialogoEmail() {
		// Dialogo de confirmación
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		// The dialog cannot be cancelled, so the user must press one of the two buttons.
		adb.setCancelable(false);
		adb.setTitle("Email");
		adb.setMessage("¿Desea enviarlo por email?");
		adb.setIcon(android.R.drawable.ic_dialog_email);
		// The button labelled "Si" is registered as the negative button and "No" as the positive
		// one; only "Si" has a listener, which does the compressing and sending.
		adb.setNegativeButton("Si", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
	    	// Prepara fichero de adjuntos
				ArrayList<Uri> adjuntos    = new ArrayList<Uri>();

				// Comprime el fichero, lo añade a la lista de ficheros a adjuntar y lo envía
				try {
					String ficheroSinComprimir = ficheroSalida.getPathFichero();
					// The zip is written next to the audio file, with ".zip" appended to the full
					// path, so a path P becomes P.zip. Its File is stored in fileComprimido so
					// onDestroy can delete it.
					String ficheroComprimido   = ficheroSinComprimir + ".zip";
					Compresor.comprime(ficheroSinComprimir, ficheroComprimido);
					fileComprimido = new File(ficheroComprimido);
					adjuntos.add(Uri.fromFile(fileComprimido));

					// Destinatarios
					String [] destinatarios = {Configuracion.get("correoelectronico")};

					// Envía
					Email.enviar(ActGeneradorOndaSonora.this, destinatarios, "AudiA-Onda Sonora", "Esto es un email generado desde la app AudiA", adjuntos);
				} catch (IOException e) {
					// An IOException from compressing or sending is only printed to the log; the
					// user sees no message.
					e.printStackTrace();
				}
			}
			}); 
		// With a null listener, "No" only closes the dialog and leaves the saved file in place.
		adb.setPositiveButton("No", null);
		adb.show();						
	}
	
	/**
	 * Devuelve el formato de fichero elegido
	 * @return FormatoFichero
	 */
	private FicheroAudio.FormatoFichero getFormatoFicheroSeleccionado() {
  	// Same tag-to-enum lookup as the speaker: a format button must be checked and its tag must
  	// name a FormatoFichero constant.
  	int idSeleccionado   = rgFormatoFichero.getCheckedRadioButtonId();
		RadioButton btn      = (RadioButton) findViewById(idSeleccionado);
		return FicheroAudio.FormatoFichero.valueOf((String) btn.getTag());	
	}
	
	/**
	 * Dialogo de información de Onda Sonora
	 */
	private void mostrarDialogoInformacionOndaSonora() {
		// Para que se controle el volumen actule aunque el fichero de audio tenga otro
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// Dialogo
		final Dialog dialog = new Dialog(this);
		// The dialog cannot be cancelled by the user; it closes through the finish callback, and
		// the Parar button stops the sound.
		dialog.setContentView(R.layout.dialogoinformacionprogressbar);
		dialog.setTitle("Información");
		dialog.setCancelable(false);
		TextView lblInformacion =  (TextView) dialog.findViewById(R.id.LblInformacion);
		TextView lblOperacion =  (TextView) dialog.findViewById(R.id.LblOperacion);
		Button btnParar = (Button) dialog.findViewById(R.id.BtnParar);
	    
		// Genera el mensaje de información
	  altavozSeleccionado = getAltavozSeleccionado();
		// The summary shows the raw field contents, which validaFormulario has already accepted.
		lblInformacion.setText("Tipo Onda: "+spTipoOnda.getSelectedItem().toString()+"\n"+
				                   " Frecuencia Inicial: "+txtFrecuenciaInicial.getText()+" Hz\n"+
				                   "Frecuencia Final: "+txtFrecuenciaFinal.getText()+" Hz\n"+
				                   "Volumen Inicial: "+txtVolumenInicial.getText()+" %\n"+
				                   "Volumen Final: "+txtVolumenFinal.getText()+" %\n"+
				                   "Altavoz: "+altavozSeleccionado);	    
		lblOperacion.setText("Sonando");
			    
		try {
    	// Crea la onda sonora y arranca la reproducción
      generadorOndaSonora = null;
      // The wave type comes from the spinner selection; the numeric arguments are parsed directly
      // from the validated fields.
      OndaSonora ondaSonora = new OndaSonora((TipoOnda) spTipoOnda.getSelectedItem());
      generadorOndaSonora = getGeneradorOndaSonora(ondaSonora,
			  													 altavozSeleccionado,
			  													 Integer.parseInt(txtFrecuenciaInicial.getText().toString()), 
												           Integer.parseInt(txtFrecuenciaFinal.getText().toString()), 
				  						             Integer.parseInt(txtDuracion.getText().toString()),
				  						             Integer.parseInt(txtVolumenInicial.getText().toString()),
				  						             Integer.parseInt(txtVolumenFinal.getText().toString()));
      generadorOndaSonora.reproduce();
	    	   
    	// When the generator reports it has finished, this callback clears the field and closes
    	// the dialog.
    	generadorOndaSonora.setOnGeneradorOndaSonoraCambioEstadoListener(new OnGeneradorOndaSonoraCambioEstadoListener() {
				public void onGeneradorOndaSonoraNotificacionPeriodica() { }
				public void onGeneradorOndaSonoraInicioReproduccion() { }
				public void onGeneradorOndaSonoraFinalizado() {	 		            	
    			// Borra OndaSonora
      		generadorOndaSonora = null;	
      		
          // Cierra dialogo
          dialog.dismiss();						            			            	
				}
	    });
	    	    	    	
		} 
		catch (Exception e)  {
			// A failure in building or starting the generator ends here with a toast instead of a
			// dialog.
			Toast.makeText(ActGeneradorOndaSonora.this, e.getMessage(), Toast.LENGTH_LONG).show();
			// Sin generador que lo cierre, el diálogo no se muestra
			generadorOndaSonora = null;
			return;
		}	
		
		// Boton parar la generación
		btnParar.setOnClickListener(new OnClickListener() {
		  public void onClick(View v) {
		  	// The null check makes a tap harmless after playback has already ended or been
		  	// stopped. Clearing the field also makes Guardar usable again.
		  	if (generadorOndaSonora != null) {
					generadorOndaSonora.parar();
			    generadorOndaSonora = null;
		  	}
		  }
		});
		
		// The dialog is reached only when the generator was created and reproduce returned without
		// throwing.
		dialog.show();
	}
	
	/**
	 * Sobrecarga del método para usuar el botón atrás de forma correcta 
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {	  
			  
	  // Gestiona el botón de hacia atras del móvil o dispositivo
    if (keyCode == KeyEvent.KEYCODE_BACK) { 
    	// Back stops any generator that is playing or saving before finishing the activity;
    	// returning true consumes the key so the default back handling does not also run.
    	if (generadorOndaSonora != null) {
				// Para la generación
				generadorOndaSonora.parar();							    
	      // Borra el generador de ondas sonoras
				generadorOndaSonora = null;
    	}
 		
			finish();
			return true;
	  }
	    
	  // Every other key, including the volume keys tied to the music stream, gets the default
	  // handling.
	  return super.onKeyDown(keyCode, event);
	}
		
	/**
	 * Método onDestroy
	 */
	@Override
	protected void onDestroy() {
	  // Stops any generator still running, so audio or file writing does not continue after the
	  // activity is gone, then removes the zip made for email.
	  super.onDestroy();
	  
	  // Detiene la onda que siga sonando o guardándose
	  if (generadorOndaSonora != null) {
	  	generadorOndaSonora.parar();
	  	generadorOndaSonora = null;
	  }
	    
	  // Borra el fichero comprimido
	  if (fileComprimido != null) {
	  	// Only the most recent zip is tracked, because each send overwrites fileComprimido; the
	  	// boolean result of delete is ignored.
	  	fileComprimido.delete();
	  }
	}
	
}
