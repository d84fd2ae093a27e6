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
import es.ixdevan.audia.generadorOndas.OndaSonora.TipoOnda;
import es.ixdevan.audia.generadorOndas.listener.OnGeneradorOndaSonoraCambioEstadoListener;
import es.ixdevan.audia.herramientas.Grabadora;
import es.ixdevan.audia.herramientas.listener.OnGrabadoraCambioEstadoListener;
import es.ixdevan.audia.util.FicheroAudio;
import es.ixdevan.audia.util.FicheroAudio.FormatoFichero;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Implementación de la experiencia "Efecto Doppler" 
 */
public class ActEfectoDoppler extends Activity
{
	TextView 		lblFrecuencia;
	EditText 		txtFrecuencia;
	SeekBar 		skbFrecuencia;
	EditText 		txtVolumen;
	SeekBar 		skbVolumen;
	RadioGroup		rgAltavoz;
	Spinner			spTipoOnda;
	RadioGroup 		rgFormatoFichero;
	ImageButton 	btnIniciarExperiencia;
	ImageView		btnAyuda;
	
	/**
	 * Instancia de la clase GeneradorOndaSonora utilizada para realizar la experiencia
	 */
	private GeneradorOndaSonora generadorOndaSonora = null;
	
	/**
	 * Instancia de la clase Grabadora
	 */
	private Grabadora grabadora = null;
	
	/**
	 * Fichero de audio resultante de la experiencia
	 */
	private FicheroAudio fichAudio = null;
	
	/**
	 * Altavoz seleccionado
	 */
	Altavoz altavozSeleccionado;
	
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle estadoInstancia)
    {
        super.onCreate(estadoInstancia);
        // The layout must be set before the findViewById calls below, which otherwise find no
        // views.
        setContentView(R.layout.efectodoppler);
        
        // Para forzar que la pantalla no entre en reposo durante la ejecución de la actividad
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        // Hace que el control de volumen se asocie únicamente al stream de multimedia
	   	this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	   	
        // Obtiene los controles del formulario
        lblFrecuencia=(TextView) findViewById(R.id.LblFrecuencia);
	    txtFrecuencia=(EditText) findViewById(R.id.TxtFrecuencia);
	    skbFrecuencia=(SeekBar) findViewById(R.id.SkbFrecuencia);	    
	    txtVolumen=(EditText)findViewById(R.id.TxtVolumen);
	    skbVolumen=(SeekBar)findViewById(R.id.SkbVolumen);        
        rgAltavoz=(RadioGroup)findViewById(R.id.RgAltavoz);
        spTipoOnda=(Spinner)findViewById(R.id.SpTipoOnda);        
        rgFormatoFichero=(RadioGroup)findViewById(R.id.RgFormatoFichero);
        btnIniciarExperiencia=(ImageButton)findViewById(R.id.BtnIniciarExperiencia);
        btnAyuda=(ImageView)findViewById(R.id.BtnAyuda);
     
        // Ponemos los valores por defecto en frecuencia
        txtFrecuencia.setText(String.valueOf(1000));// la pasa de num a texto
        skbFrecuencia.setProgress(Integer.parseInt(txtFrecuencia.getText().toString()));
        // Frecuencia máxima calculada como la mitad de la frecuencia de muestreo
        skbFrecuencia.setMax(Configuracion.getInt("frecuenciaMuestreo") / 2);
        
        // Ponemos los valores por defecto en volumen
        txtVolumen.setText(String.valueOf(100));
        // The default of 100 is the upper limit accepted by validaFormulario.
        skbVolumen.setProgress(Integer.parseInt(txtVolumen.getText().toString()));
       
        // Cargamos e inicializamos los datos para el spinner con los diferentes tipos de onda soportados
        ArrayAdapter<TipoOnda> adaptador = new ArrayAdapter<TipoOnda>(this, android.R.layout.simple_spinner_item, TipoOnda.values());
        adaptador.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The adapter is filled from TipoOnda.values(), so list positions match ordinal() and the
        // selection below picks SINUSOIDAL.
        spTipoOnda.setAdapter(adaptador);
        // Seleccionamos por defecto la onda sinusoidal
        spTipoOnda.setSelection(TipoOnda.SINUSOIDAL.ordinal());
        // Deshabilitamos el spinner para que no debe permitir que se muestren todos los tipos de onda
        spTipoOnda.setEnabled(false);

        // Listener para el botón que lanza la experiencia
        btnIniciarExperiencia.setOnClickListener(new View.OnClickListener()
	   	{
			@Override
			public void onClick(View v)
			{
				// Any exception from validation, recorder setup or generator creation is shown as
				// a long Toast, and the dialog is not opened.
				try
				{
					// Valida el formulario
					validaFormulario();

					// Get tipo onda seleccionada
					OndaSonora ondaSonora=new OndaSonora((TipoOnda)spTipoOnda.getSelectedItem());
					// Get altavoz seleccionado
					Altavoz altavoz=getAltavozSeleccionado();
		
					// Inicializa el fichero de audio para la grabación
					Date fechaActual = new Date();
				    // Timestamps have one-second resolution, so two runs started within the same
				    // second produce the same file name.
				    SimpleDateFormat formatoFecha = new SimpleDateFormat("yyyyMMdd_HHmmss");
				    String fechaEjecucion = formatoFecha.format(fechaActual.getTime());
				    FormatoFichero formatoFicheroSalida = getFormatoFicheroSeleccionado(); 
					// The name has the form audia.doppler.<yyyyMMdd_HHmmss>.f1000.a<speaker>, with
					// the extension from getExtension() appended directly after the lowercased
					// speaker name. For example, a frequency of 1000 gives ".f1000".
					String nombreFichero  = "audia.doppler."+fechaEjecucion+".f"+Integer.parseInt(txtFrecuencia.getText().toString())+".a"+(altavoz.name().trim().toLowerCase()+formatoFicheroSalida.getExtension());
					Grabadora grabadora = new Grabadora(GeneradorOndaSonora.calculaDirectorioSalidaDefecto(),nombreFichero,formatoFicheroSalida);
					// Si se va a generar un fichero de texto plano CSV, se le añade una cabecera con algunos datos de la experiencia
					if(formatoFicheroSalida==FormatoFichero.CSV)
					{
						// Añade los datos que aparecerán en la cabecera del CSV
						String[] cabeceraExtra={"Efecto Doppler",
												"Frecuencia Muestreo: "+Configuracion.getInt("frecuenciaMuestreo")+" (Hz)",
												"Frecuencia: "+txtFrecuencia.getText().toString()+" (Hz)",
												"Altavoz: "+altavoz};
						// The extra header is only set for CSV output.
						grabadora.setCabeceraExtraCSV(cabeceraExtra);
					}
			        // Inicializa la grabadora
					grabadora.grabar();

					// Get generador onda sonora
					generadorOndaSonora=null;
					generadorOndaSonora = getGeneradorOndaSonora(ondaSonora, altavoz,
							Integer.parseInt(txtFrecuencia.getText().toString()), 1800,
							Integer.parseInt(txtVolumen.getText().toString())); 
					
					// Empieza a reproducir
					generadorOndaSonora.reproduce(); 
							
					// Muestra el diálogo con información
					mostrarDialogoInformacionOndaSonora(grabadora);						
				}
				catch (Exception e)
				{
					Toast.makeText(ActEfectoDoppler.this, e.getMessage(), Toast.LENGTH_LONG).show();					
				}
			}
		});
        
 
        
		// Listener para el campo Frecuencia del formulario
		txtFrecuencia.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
				try
				{
					// Parse errors are ignored so that empty or partly typed text leaves the seek
					// bar unchanged. SeekBar clamps values outside 0..max, and full checking
					// happens in validaFormulario when the experiment starts.
					skbFrecuencia.setProgress(Integer.parseInt(txtFrecuencia.getText().toString()));
				}
				catch (Exception e) { }
			}
		});

		// Listener para la barra de progreso de Frecuencia del formulario
		skbFrecuencia.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			public void onProgressChanged(SeekBar seekBar, int progreso, boolean desdeUsuario)
			{
				// Comparing with the current text stops a loop between the two listeners. setText
				// fires afterTextChanged, which calls setProgress with the same value, so the text
				// is not rewritten a second time.
				if(!String.valueOf(progreso).equals(txtFrecuencia.getText().toString()))
				{
					txtFrecuencia.setText(String.valueOf(progreso));
					// Ponemos el cursor al final
					Selection.setSelection(txtFrecuencia.getText(), txtFrecuencia.getText().toString().length());
				}
			}
			public void onStartTrackingTouch(SeekBar seekBar) { }
			public void onStopTrackingTouch(SeekBar seekBar) { }
		});
		

		// Listener para el campo Volumen del formulario
		txtVolumen.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
				try
				{
					// Empty or non-numeric volume text is ignored here. Out-of-range values are
					// clamped by the SeekBar and rejected later by validaFormulario.
					skbVolumen.setProgress(Integer.parseInt(txtVolumen.getText().toString()));
				}
				catch (Exception e) { }
			}
		});

		// Listener para la barra de progreso del Volumen del formulario
		skbVolumen.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			public void onProgressChanged(SeekBar seekBar, int progreso, boolean desdeUsuario)
			{
				// The equality check keeps the volume text and seek bar from rewriting each other
				// repeatedly, as with the frequency pair.
				if(!String.valueOf(progreso).equals(txtVolumen.getText().toString()))
				{
					txtVolumen.setText(String.valueOf(progreso));
					// Ponemos el cursor al final
					Selection.setSelection(txtVolumen.getText(), txtVolumen.getText().toString().length());
				}
			}
			public void onStartTrackingTouch(SeekBar seekBar) { }
			public void onStopTrackingTouch(SeekBar seekBar) { }
		});

		// Listener asociado al icono de ayuda
		btnAyuda.setOnClickListener(new View.OnClickListener()
		{
	    @Override
			public void onClick(View v)
			{
				Intent i = new Intent(ActEfectoDoppler.this, ActAyuda.class);
				i.putExtra("AYUDA","efectoDoppler.html");
				startActivity(i);
			}
		});

    }

    /**
     * Devuelve el generador de onda sonora para realizar la experiencia
     * @param ondaSonora Tipo de onda sonora a reproducir
     * @param altavoz Altavoz que reproducirá el generador de ondas
     * @param frecuencia Frecuencia del tono sonoro
     * @param duracion Duración
     * @param volumen Volumen
     */
	private GeneradorOndaSonora getGeneradorOndaSonora(OndaSonora ondaSonora, Altavoz altavoz, int frecuencia, int duracion, int volumen) throws Exception
    {
		// The same volume value is passed to both volume parameters.
		GeneradorOndaSonora generadorOndaSonora = new GeneradorOndaSonora16BitsAmplitudATStreamStereo(ondaSonora, altavoz, frecuencia, duracion, volumen, volumen);
		
		return generadorOndaSonora;
    }

    
    /**
     * Devuelve el altavoz seleccionado en el formulario
     */
	private Altavoz getAltavozSeleccionado()
    {
		// Obtiene el altavoz seleccionado del formulario
		int idSeleccionado=rgAltavoz.getCheckedRadioButtonId();
		RadioButton btn = (RadioButton)findViewById(idSeleccionado);
		// A button in the group must be checked, and its tag must match an Altavoz constant name
		// exactly, or valueOf throws.
		return Altavoz.valueOf((String)btn.getTag());
    }

	/**
	 * Valida el formulario
	 */
	private void validaFormulario() throws Exception
	{
		String mensajeError="";
		
		// Valida frecuencia
		String frecuencia = txtFrecuencia.getText().toString();
		if (frecuencia.equals(""))
			mensajeError += "\n - Frecuencia vacia";
		// Frecuencia máxima calculada como la mitad de la frecuencia de muestreo
		int frecMax = Configuracion.getInt("frecuenciaMuestreo") / 2;
		// Parsing is only attempted on non-empty text. Non-numeric text throws
		// NumberFormatException, which the start button shows as a Toast. The bound must stay
		// equal to the seek bar maximum, which is half the sampling frequency (44100 gives 22050).
		if (!frecuencia.equals("") && (Integer.parseInt(frecuencia) < 0 || Integer.parseInt(frecuencia) > frecMax))
			mensajeError += "\n - Frecuencia no valida (0-"+frecMax+")";
			
		// Valida volumen
		String volumen = txtVolumen.getText().toString();
		if (volumen.equals(""))
			mensajeError += "\n - Volumen vacio";
		if (!volumen.equals("") && (Integer.parseInt(volumen) < 0 || Integer.parseInt(volumen) > 100))
			mensajeError += "\n - Volumen no válido (0-100)";
			
		// All problems are collected into one message so the user sees every invalid field at
		// once.
		if(!mensajeError.equals("")) throw new Exception("Error en los datos:"+mensajeError);
	}

    /**
     * Devuelve el formato de salida seleccionado en el formulario
     */
	private FormatoFichero getFormatoFicheroSeleccionado()
    {
		// Obtiene el formato de fichero seleccionado del formulario
		int idSeleccionado=rgFormatoFichero.getCheckedRadioButtonId();
		RadioButton btn = (RadioButton)findViewById(idSeleccionado);
		// The selected button's tag must match a FormatoFichero constant name exactly.
		return FormatoFichero.valueOf((String)btn.getTag());
    }	

	/**
	 * Muestra diálogo con los parámetros de ejecución de la onda sonora 
	 * @param grabadora Objeto grabadora
	 */
	private void mostrarDialogoInformacionOndaSonora(final Grabadora grabadora)
    {		
		// Hace que el control de volumen se asocie únicamente al stream de multimedia
	   	this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// Diálogo personalizado
		final Dialog dialog = new Dialog(ActEfectoDoppler.this);
		dialog.setContentView(R.layout.dialogoinformacionprogressbar);
		dialog.setTitle("Información");
		// Not cancelable, so the dialog only closes when recording has finished.
		dialog.setCancelable(false);
		final TextView lblInformacion=(TextView)dialog.findViewById(R.id.LblInformacion);
		final TextView lblOperacion=(TextView)dialog.findViewById(R.id.LblOperacion);
		Button btnParar=(Button)dialog.findViewById(R.id.BtnParar);

		// Cargamos la información
		altavozSeleccionado=getAltavozSeleccionado();
		lblInformacion.setText(
				"Tipo Onda: " + spTipoOnda.getSelectedItem().toString() +
				"\n Frecuencia: " + txtFrecuencia.getText() + " Hz" +
				"\nVolumen: " + txtVolumen.getText() + " %" +
				"\nAltavoz: " + altavozSeleccionado
		);
		lblOperacion.setText("Grabando");
		
		// Se asocian los listener para detectar cambios en el estado del generador de ondas sonoras
		// y de la grabadora
		generadorOndaSonora.setOnGeneradorOndaSonoraCambioEstadoListener(
			new OnGeneradorOndaSonoraCambioEstadoListener()
			{
				public void onGeneradorOndaSonoraInicioReproduccion() { }
				
				// The recorder's listener is registered before detener() is called, so its
				// end-of-recording callback is in place when stopping completes.
				public void onGeneradorOndaSonoraFinalizado()
				{
					grabadora.setOnGrabadoraCambioEstado(new OnGrabadoraCambioEstadoListener()
					{
						@Override
						public void onGrabadoraGrabacionFinalizada()
						{
							// The generator callbacks may arrive off the UI thread, so the dialog,
							// the field reset and the start of the results activity are posted
							// with runOnUiThread.
							runOnUiThread(
								new Runnable()
								{
									@Override
									public void run()
									{
										// Obtenemos el fichero generado
										fichAudio = grabadora.getFicheroSalida();
										
										// Ya no se va a utilizar más, así que la destruye
										generadorOndaSonora=null;
										
										// Cierra el diálogo
										dialog.dismiss();
										
										// Muestra los resultados
										muestraResultadosExperiencia(fichAudio);
									}									
								}
							);
						}
					});
					// Para indicar que se ha terminado la reproducción y grabación
					// del tono generado
					grabadora.detener();
					
					// Actualiza el diálogo
					runOnUiThread(
							new Runnable()
							{
								@Override
								public void run()
								{
									lblOperacion.setText("Cerrando fichero de audio");
								}									
							}
						);
				}

				@Override
				public void onGeneradorOndaSonoraNotificacionPeriodica()
				{
				}
			}
		);
		
		// Listener para el botón de parar reproducción / grabación 
		btnParar.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(generadorOndaSonora!=null)
				{
					generadorOndaSonora.parar();
				}
			}
		});
		
		// Muestra el diálogo
		dialog.show();
	}
    
	private void muestraResultadosExperiencia(FicheroAudio fichAudio)
	{
		// Instancia un Intent explícito para llamar a la actividad de resultados
		Intent i = new Intent(ActEfectoDoppler.this, ActResultadoExperienciasTiempo.class);
		// Enviamos algunos datos con la llamada de la actividad
		i.putExtra("EXPERIENCIA","Efecto Doppler");
		// FicheroAudio must be Serializable or Parcelable to be put in an Intent extra.
		i.putExtra("FICHAUDIO",fichAudio);
		// Se envían la frecuencia inicial y final
		i.putExtra("FRECINICIAL",Integer.parseInt(txtFrecuencia.getText().toString()));
		// The tone has a fixed frequency, so the initial and final frequencies sent are the same
		// value.
		i.putExtra("FRECFINAL",Integer.parseInt(txtFrecuencia.getText().toString()));
		// Ejecutamos la actividad de resultados
		startActivity(i);
	}

	/** Listener asociado al botón hardware BACK */
	@Override
	public boolean onKeyDown(int codigoTecla, KeyEvent evento)
	{
		boolean resultado;
		
	  switch(codigoTecla)
		{
			case KeyEvent.KEYCODE_BACK:
				// Back finishes the activity directly and consumes the key. Other keys go to the
				// default handling.
				finish();
				resultado = true;
				break;
			
	    default:
	    	resultado = super.onKeyDown(codigoTecla, evento);

		}
		return resultado;
	}
	
}
