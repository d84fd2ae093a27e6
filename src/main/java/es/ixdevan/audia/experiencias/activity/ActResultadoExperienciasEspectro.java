/*
 * Shows the frequency spectrum of a recorded audio file passed in by intent: an Espectrometro
 * analyses the file in the background and a GraficoEspectrometro draws each partial result as it
 * arrives. onCreate reads the FFT window size, window type and minimum dB from Configuracion or
 * from saved state, derives the dBFS cutoff, opens a non-cancelable progress dialog and starts the
 * analysis. The analysis listener stores the latest spectrum in aFrecuenciaDBFS and pushes it to
 * the graph on the UI thread. The toolbar saves or emails the spectrum and its peaks as CSV,
 * toggles the grid, switches the intensity type, opens a peaks table or help, and opens an options
 * dialog whose Accept re-runs the analysis with new settings.
 */
package es.ixdevan.audia.experiencias.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import es.ixdevan.audia.R;
import es.ixdevan.audia.calibracion.Dispositivo;
import es.ixdevan.audia.comun.Configuracion;
import es.ixdevan.audia.comun.TipoIntensidad;
import es.ixdevan.audia.comun.activity.ActAyuda;
import es.ixdevan.audia.fft.Complex;
import es.ixdevan.audia.fft.FFTWindowing;
import es.ixdevan.audia.herramientas.Espectrometro;
import es.ixdevan.audia.herramientas.FrecuenciaDBFS;
import es.ixdevan.audia.herramientas.activity.ActEspectrometro;
import es.ixdevan.audia.herramientas.activity.ActResultadoEspectrometro;
import es.ixdevan.audia.herramientas.listener.OnEspectrometroCambioEstadoListener;
import es.ixdevan.audia.util.Compresor;
import es.ixdevan.audia.util.Email;
import es.ixdevan.audia.util.FicheroAudio;
import es.ixdevan.audia.view.GraficoEspectrometro;

import java.io.File;
import java.util.ArrayList;

public class ActResultadoExperienciasEspectro extends Activity {

	private FrameLayout container;
	GraficoEspectrometro grafico;
	ImageView btnGrabar;
	ImageView btnEmail;
	ImageView btnCuadricula;
	ImageView btnOpciones;
	ImageView btnTabla;
	ImageView btnAyuda;
	Button btnAceptar;
	Button btnCancelar;
	Button btnDB;
	/**
	 * Experience label from the intent; it is written into the CSV and appended to the email
	 * subject.
	 */
	String experiencia;
	/**
	 * True when the mono microphone is calibrated; it picks the default intensity type and is
	 * passed to siguiente so the dB button only cycles through types allowed for that state.
	 */
	boolean calibrado = false;

	/**
	 * Progress dialog of the most recent analysis; it is replaced on every relaunch and closed by
	 * the finish callback, the Stop button or onDestroy.
	 */
	Dialog dialogC;
	FicheroAudio fichAudio=null;
	/**
	 * Analyzer of the most recent launch; it stays null until a constructor call in
	 * lanzaAnalisisFichero succeeds.
	 */
	Espectrometro espectrometro;

	// Controles cuadro de diálogo Opciones
	Spinner spTamanoVentana;
	/**
	 * Pending choice from the options spinner; it only becomes tamanoVentana when Accept passes
	 * validation.
	 */
	int tamanoVentanaSeleccionado;
	Spinner spTipoVentana;
	FFTWindowing.TipoVentana tipoVentanaSeleccionado;
	TipoIntensidad tipoIntensidad;
    EditText txtDBMinimo;
	TextView lblDuracionIntMuestreo;
	Spinner spIntervaloMuestreo;
	int intervaloMuestreoSeleccionado;		
	RadioGroup rgEscala;
	RadioButton rbLogaritmica;
	RadioButton rbLineal;
    String escala;
    boolean escalaLogaritmica;
    
	RadioGroup rgTipoVisualizacion;
	RadioButton rbLineas;
	RadioButton rbRectangulos;
    String tipoVisualizacion;
    boolean dibujaRectangulos;
    
    /**
     * Window size as a sample count rather than an enum; the options dialog turns it back into the
     * enum name with the "TAM_" prefix.
     */
    int tamanoVentana;
	FFTWindowing.TipoVentana tipoVentana;
	/**
	 * dBMinimo is the user's lower display limit, which the options dialog keeps within 0 to 115.
	 */
	int frecuenciaMin, frecuenciaMax, dBMinimo;
	/**
	 * Cutoff in dBFS, used both by the graph and when peaks are extracted for the CSV and the
	 * table.
	 */
	float dBFSCorteAplicado;
	/**
	 * Grid flag; it is reset to false in every onCreate and is not part of the saved state.
	 */
	boolean dibujarCuadricula;

	// Para dibujar el gráfico
	ArrayList<FrecuenciaDBFS> aFrecuenciaDBFS;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resultadoexperienciasespectro);
		// Keeps the screen on, because the progress dialog warns that the analysis can take a long
		// time.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);		

		// Recupera los datos del Intent
		Intent intent = getIntent();
		// fichAudio must be present, because the analysis and the save and email buttons read its
		// path and name.
		experiencia = intent.getStringExtra("EXPERIENCIA");
		fichAudio = (FicheroAudio) intent.getSerializableExtra("FICHAUDIO");
		
		// Recupera los controles
		btnGrabar = (ImageView) findViewById(R.id.BtnGrabar);
		btnEmail = (ImageView) findViewById(R.id.BtnEmail);
		btnCuadricula = (ImageView) findViewById(R.id.BtnCuadricula);
		btnOpciones = (ImageView) findViewById(R.id.BtnOpciones);
		btnTabla = (ImageView) findViewById(R.id.BtnTabla);
		btnAyuda = (ImageView) findViewById(R.id.BtnAyuda);
		btnDB = (Button) findViewById(R.id.BtnDB);

		// Recoge los parámetros de visualización de la configuracion
		tamanoVentana = FFTWindowing.TamanoVentana.valueOf(Configuracion.get("tamanoVentana")).getValor();
		tipoVentana = FFTWindowing.TipoVentana.valueOf(Configuracion.get("tipoVentana"));
		dBMinimo = Configuracion.getInt("dBMinimo");		
		// Restablece el estado previo
		recuperaEstado(savedInstanceState);
		calculaDBFSCorte();
		
		dibujarCuadricula=false;

		// Crea el grafico
		container = (FrameLayout)findViewById(R.id.FrameExperienciasEspectro);
		grafico = new GraficoEspectrometro(this); 
		grafico.setFrecuenciaMin(0);
		// The x axis ends at the Nyquist frequency, for example 22050 Hz for a 44100 Hz sampling
		// rate.
		grafico.setFrecuenciaMax(Configuracion.getInt("frecuenciaMuestreo")/2);
		grafico.setCuadricula(dibujarCuadricula);
		container.addView(grafico);
		
		// Comprueba si esta calibrado el dispositivo
		Dispositivo dispositivo = new Dispositivo(Dispositivo.Componente.MIC,Dispositivo.Canal.MONO);
        calibrado = Configuracion.getCalibrado(dispositivo);
        tipoIntensidad = TipoIntensidad.valorDefecto(calibrado);
        // btnDB has to be looked up already, since this call sets the button's label.
        cambiaTipoIntensidad(tipoIntensidad);		
        		        		
		// Display defaults for the graph; like the grid flag they are not saved across recreation.
		escalaLogaritmica=true;
		dibujaRectangulos=false;		
		
		// Muestra el dialogo de espera
		dialogC = mostrarDialogoInformacionProgressBar();
		
		// Lanza el analisis del fichero
		lanzaAnalisisFichero();		
		
		// Crea los manejadores de eventos
		btnGrabar.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					// The CSV is written next to the audio file, so /x/rec.wav gives
					// /x/rec.wav.espectro.csv.
					File fichero = new File(fichAudio.getPathFichero()+".espectro.csv");
					// Peaks are extracted at click time with the current intensity type and
					// cutoff, so the file matches what is on screen.
					ArrayList<FrecuenciaDBFS> aPicos=Espectrometro.extraePicos(aFrecuenciaDBFS, tipoIntensidad,dBFSCorteAplicado);
		    		espectrometro.getCSV(fichero, experiencia, aPicos, aFrecuenciaDBFS, tipoIntensidad, tamanoVentana, tipoVentana.name());
		    		Toast.makeText(ActResultadoExperienciasEspectro.this, "Guardado", Toast.LENGTH_LONG).show();
		    		
				} catch (Exception e) {
					// Failures are only printed, and the "Guardado" toast is skipped.
					e.printStackTrace();
				} 							
			}
		});

		btnEmail.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
	            ArrayList<Uri> adjuntos = new ArrayList<Uri>();
	            File imageFile;
	            
	            // Añade la imagen
	            try{           	
	            	// A temporary PNG of the graph as it is currently drawn becomes the first
	            	// attachment.
	            	imageFile = File.createTempFile("grafica",".png"); 
		            grafico.creaImagen(imageFile);
					// The image has its own try block, so if it fails the email can still go out
					// with only the CSV.
					Uri mailUri = Uri.fromFile(imageFile);
		            adjuntos.add(mailUri);
				} catch (Exception e) {
					e.printStackTrace();
				} 	            
				
				// Adjunta el fichero de datos
				try{
					String pathFichComprimido;
					String pathFichSinComprimir;

					// createTempFile inserts a generated part between the prefix and ".csv", for
					// example rec.wav.espectro-123.csv.
					File ficheroSinComprimir = File.createTempFile(fichAudio.getNombreFichero()+".espectro-",".csv");
					ArrayList<FrecuenciaDBFS> aPicos=Espectrometro.extraePicos(aFrecuenciaDBFS, tipoIntensidad,dBFSCorteAplicado);
					espectrometro.getCSV(ficheroSinComprimir, experiencia, aPicos, aFrecuenciaDBFS, tipoIntensidad, tamanoVentana, tipoVentana.name());					
					
					pathFichSinComprimir = ficheroSinComprimir.getAbsolutePath();
					// The zip path appends ".zip" to the full CSV path, for example
					// …espectro-123.csv.zip; only the zip is attached.
					pathFichComprimido = pathFichSinComprimir+".zip";
					Compresor.comprime(pathFichSinComprimir, pathFichComprimido);					
					
					File ficheroComprimido = new File (pathFichComprimido); 
					Uri mailUri = Uri.fromFile(ficheroComprimido);
		            adjuntos.add(mailUri);
		            
		            String destinatario[]={Configuracion.get("correoelectronico")};
		            // The email is only sent if every CSV and zip step above succeeded; the
		            // recipient comes from the "correoelectronico" setting.
		            Email.enviar(ActResultadoExperienciasEspectro.this, destinatario, "AudiA-Espectro_"+experiencia, "Esto es un email generado desde la app AudiA", adjuntos);
				} catch (Exception e) {
					e.printStackTrace();
				} 				
			}
		});
		
		btnCuadricula.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (dibujarCuadricula)
					dibujarCuadricula=false;
				else
					dibujarCuadricula=true;
				// Toggling only changes how the graph is drawn, so a redraw is enough and no
				// re-analysis is needed.
				grafico.setCuadricula(dibujarCuadricula);			

				grafico.invalidate();
			}
		});								

		btnOpciones.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mostrarDialogoOpciones();				
			}
		});		

		btnTabla.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				// The table opens only after at least one partial spectrum has arrived.
				if (aFrecuenciaDBFS!=null) {
					Intent intent = new Intent(ActResultadoExperienciasEspectro.this, ActResultadoEspectrometro.class);
					// The peaks are computed with the current intensity type and cutoff; the full
					// spectrum and the intensity type go along so the table can show values in the
					// same units.
					intent.putExtra("RESULTADOSPICOS", Espectrometro.extraePicos(aFrecuenciaDBFS, tipoIntensidad,dBFSCorteAplicado));		    		
					intent.putExtra("RESULTADOSESPECTROMETRO", aFrecuenciaDBFS);
					intent.putExtra("TIPOINTENSIDAD", tipoIntensidad);
					
					startActivity(intent);
				}
			}
		});										
		
		btnDB.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {				
		        // Only the display unit changes; the graph keeps its data and is just given the
		        // new type and redrawn.
		        tipoIntensidad = tipoIntensidad.siguiente(calibrado);
		        cambiaTipoIntensidad(tipoIntensidad);
				if (grafico!=null) {
					grafico.setTipoIntensidad(tipoIntensidad);
					grafico.invalidate();
				}
			}
		});
		
		btnAyuda.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				Intent intent = new Intent(ActResultadoExperienciasEspectro.this,ActAyuda.class);			
				// Name of the help page for this screen.
				intent.putExtra("AYUDA","resultadoExperienciasEspectro.html");			
				startActivity(intent);
			}
		});						        		
	}

    /**
     * Cutoff is the larger of the analyzer's floor for this window and dBMinimo - 120; for example
     * dBMinimo 30 gives -90, so a floor of -100 yields -90 and a floor of -80 yields -80.
     */
    private void calculaDBFSCorte() {
    	dBFSCorteAplicado = Math.max(Espectrometro.getMinDBFS(tamanoVentana, tipoVentana),dBMinimo-120);
    }
    

	/**
	 * Updates the field and the button label only; callers that need it redraw the graph
	 * themselves.
	 */
	private void cambiaTipoIntensidad(TipoIntensidad tipoIntensidad) {
		this.tipoIntensidad = tipoIntensidad;
		btnDB.setText(tipoIntensidad.getSpannable());		
	}

	/**
	 * Restores just the three analysis parameters; the display flags fall back to the defaults set
	 * in onCreate.
	 */
	private void recuperaEstado(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Tipo de ventana
			tipoVentana = FFTWindowing.TipoVentana
					.valueOf(savedInstanceState.getString("tipoVentana"));

			tamanoVentana = savedInstanceState.getInt("tamanoVentana");
			dBMinimo = savedInstanceState.getInt("dBMinimo");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The keys must match the ones recuperaEstado reads.
		outState.putString("tipoVentana", tipoVentana.name());
		outState.putInt("tamanoVentana", tamanoVentana);
		outState.putInt("dBMinimo", dBMinimo);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Un análisis en curso se aborta y su diálogo de espera se cierra con la actividad
		if (espectrometro != null) {
			espectrometro.abortaAnalisisFichero();
		}
		dialogC.dismiss();
	}

	// Muestra un dialogo de espera mientras se realiza el procesado
	private Dialog mostrarDialogoInformacionProgressBar() {
		final Dialog dialog;		
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		dialog = new Dialog(this);
		dialog.setContentView(R.layout.dialogoinformacionprogressbar);
		dialog.setTitle("Informaci\u00F3n");
		// Not cancelable, so only the Stop button, the finish callback or onDestroy closes it.
		dialog.setCancelable(false);
        
		// Captura los controles
		TextView lblInformacion = (TextView)dialog.findViewById(R.id.LblInformacion);
		TextView lblOperacion = (TextView)dialog.findViewById(R.id.LblOperacion);
		Button btnParar = (Button)dialog.findViewById(R.id.BtnParar);
		lblInformacion.setText("Si para la generaci\u00F3n, se mostrar\u00E1 el espectro calculado hasta ese momento");
		lblOperacion.setText("Generando Espectro de Frecuencias. \nPodr\u00EDa tardar un tiempo considerable");

		// Crea los manejadores de eventos
		btnParar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Stops the analysis early; the graph keeps the spectrum produced so far.
				// espectrometro is still null if the first analysis failed to start.
				if (espectrometro != null) {
					espectrometro.abortaAnalisisFichero();
				}
				dialog.dismiss();
			}
		});		
		
		dialog.show();
		return dialog;
	}						
	
    private void mostrarDialogoOpciones()
    {
        // A new dialog is built on every open, and the control fields are rebound to its views
        // each time.
        final Dialog dialog = new Dialog(this);        
        dialog.setContentView(R.layout.dialogoopcionesespectro);
        dialog.setTitle("Opciones Espectro Frecuencias");
        dialog.setCancelable(false);
        
        spTamanoVentana = (Spinner)dialog.findViewById(R.id.SpTamanoVentana);
        spTipoVentana = (Spinner)dialog.findViewById(R.id.SpTipoVentana);
        txtDBMinimo = (EditText)dialog.findViewById(R.id.TxtDBMinimo);
		lblDuracionIntMuestreo = (TextView)dialog.findViewById(R.id.LblDuracionIntMuestreo);
        spIntervaloMuestreo = (Spinner)dialog.findViewById(R.id.SpIntervaloMuestreo);
		rgEscala = (RadioGroup)dialog.findViewById(R.id.RgEscala);
		rbLogaritmica = (RadioButton)dialog.findViewById(R.id.RbLogaritmica);
		rbLineal = (RadioButton)dialog.findViewById(R.id.RbLineal);
		rgTipoVisualizacion = (RadioGroup)dialog.findViewById(R.id.RgTipoVisualizacion);
		rbLineas = (RadioButton)dialog.findViewById(R.id.RbLineas);
		rbRectangulos = (RadioButton)dialog.findViewById(R.id.RbRectangulos);
        btnAceptar = (Button)dialog.findViewById(R.id.BtnAceptar);
        btnCancelar = (Button)dialog.findViewById(R.id.BtnCancelar);
        
        // Oculta los controles del intervalo de muestreo
        lblDuracionIntMuestreo.setVisibility(View.GONE);
        spIntervaloMuestreo.setVisibility(View.GONE);
            
        // Rellena el spinner con los tamanos de ventana
        ArrayAdapter<FFTWindowing.TamanoVentana> adaptadorSpinnerTamanoVentana = new ArrayAdapter<FFTWindowing.TamanoVentana>(this,
                android.R.layout.simple_spinner_item, FFTWindowing.TamanoVentana.values());
        adaptadorSpinnerTamanoVentana
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spTamanoVentana.setAdapter(adaptadorSpinnerTamanoVentana);

        // Busca el item con el valor del parametro
        spTamanoVentana.setSelection(FFTWindowing.TamanoVentana.valueOf("TAM_" + tamanoVentana).ordinal());

        // Crea los eventos para el spinner
        spTamanoVentana
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent,
                            View view, int pos, long id) {
                    	// The pending field is filled from the selected item, including when the
                    	// initial selection is reported, so Accept has a value even if the user
                    	// never touches the spinner.
                    	tamanoVentanaSeleccionado = ((FFTWindowing.TamanoVentana)spTamanoVentana.getSelectedItem()).getValor();
                        
                    }

                    public void onNothingSelected(AdapterView<?> parent) {
                        ;
                    }
                });                        

        // Rellena el spinner con los tipos de ventana disponibles
        ArrayAdapter<FFTWindowing.TipoVentana> adaptadorSpinnerTipoVentana = new ArrayAdapter<FFTWindowing.TipoVentana>(this,
                android.R.layout.simple_spinner_item, FFTWindowing.TipoVentana.values());
        adaptadorSpinnerTipoVentana
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spTipoVentana.setAdapter(adaptadorSpinnerTipoVentana);
        
        // Busca el item con el valor del parametro
        spTipoVentana.setSelection(tipoVentana.ordinal());
        spTipoVentana
        .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view,
                    int pos, long id) {
                tipoVentanaSeleccionado = (FFTWindowing.TipoVentana)spTipoVentana.getSelectedItem(); 
            }

            public void onNothingSelected(AdapterView<?> parent) {
                ;
            }
        });	
        
        txtDBMinimo.setText(String.valueOf(dBMinimo));
        
    	// The radio buttons start from the current flags, so Cancel leaves them as they were.
    	if (escalaLogaritmica)
    		rbLogaritmica.setChecked(true);
    	else
    		rbLineal.setChecked(true);
    	
    	if (dibujaRectangulos)
    		rbRectangulos.setChecked(true);
    	else
    		rbLineas.setChecked(true);
           
        
        // Crea los manejadores de eventos
        btnAceptar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                 try {
                	// Validation throws before any field is assigned, so bad input changes no
                	// state: the toast shows the message and the dialog stays open.
                	validaFormularioDialogo();
					tipoVentana = tipoVentanaSeleccionado;
					tamanoVentana = tamanoVentanaSeleccionado;
					// Empty and out-of-range input has already been rejected; non-numeric text
					// already failed with a NumberFormatException inside validation.
					dBMinimo = Integer.parseInt(txtDBMinimo.getText().toString());
					// The cutoff must be recomputed before the relaunch because window size,
					// window type and dBMinimo may all have changed.
					calculaDBFSCorte();
					
    				int idSeleccionado = rgEscala.getCheckedRadioButtonId();
    				RadioButton rb;
    				rb = (RadioButton)dialog.findViewById(idSeleccionado);
    				// Radio tags hold enum names compared against ActEspectrometro.Escala; any tag
    				// other than LOGARITMICA selects the linear scale.
    				escala = (String) rb.getTag();
    				if (escala.equals(ActEspectrometro.Escala.LOGARITMICA.toString()))
    					escalaLogaritmica=true;
    				else
    					escalaLogaritmica=false;
    				
    				idSeleccionado = rgTipoVisualizacion.getCheckedRadioButtonId();
    				rb = (RadioButton)dialog.findViewById(idSeleccionado);
    				tipoVisualizacion = (String) rb.getTag();
    				// Any tag other than LINEAS selects drawing with rectangles.
    				if (tipoVisualizacion.equals(ActEspectrometro.TipoVisualizacion.LINEAS.toString()))
    					dibujaRectangulos=false;
    				else
    					dibujaRectangulos=true;
        				
                    // Cierra el dialogo
                    dialog.dismiss();                    	
                    
					// Muestra el dialogo de espera
					dialogC = mostrarDialogoInformacionProgressBar();

	                // Lanza el analisis del fichero
					lanzaAnalisisFichero();
                    
    			} catch (Exception e) {
    				// Any failure in the steps above, including a validation message, is shown as
    				// a toast.
    				Toast.makeText(ActResultadoExperienciasEspectro.this, e.getMessage(), Toast.LENGTH_LONG).show();
    			}
            }
        });

        btnCancelar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// Cierra el dialogo
                dialog.dismiss();
            }
        });

        // Muestra el diálogo
        dialog.show();
    }
    
	/**
	 * Collects error lines into one message; an entry of 120 throws "Error en los datos:" followed
	 * by the out-of-range line, while text such as "abc" makes parseInt throw its own
	 * NumberFormatException instead.
	 */
	private void validaFormularioDialogo() throws Exception {
		String mensajeError="";
		
		String mindB = txtDBMinimo.getText().toString();
		if (mindB.equals("")) {
			mensajeError +="\n - dB m\u00EDnimo vacio";
		}
		else if (Integer.parseInt(mindB)<0 || Integer.parseInt(mindB)>115)
			mensajeError +="\n - dB m\u00EDnimo no v\u00E1lido (0-115)";			
		
		if (!mensajeError.equals("")) {
			throw new Exception("Error en los datos:"+mensajeError);
		}
	}
    
	/**
	 * Builds a new analyzer from the current window size and type, replaces the espectrometro
	 * field, attaches the listener and starts the analysis of fichAudio.
	 */
	private void lanzaAnalisisFichero() {
		// Obtiene los datos
		try {
			espectrometro = new Espectrometro(0,-1,tamanoVentana,tipoVentana);
			espectrometro.setOnEspectrometroCambioEstado(new OnEspectrometroCambioEstadoListener() {	
				public void onEspectrometroFinalizado() {					
		        	// Closes whichever dialog dialogC holds at that moment, which is the one
		        	// opened for the most recent launch.
		        	dialogC.dismiss();
				}
				
				public void onEspectrometroValorDisponible(
						float dBSPLMinimoEnExperiencia,
						final ArrayList<FrecuenciaDBFS> aFrecuenciaDBFSEspectro) {
					
					// Graph updates are posted so the view is only touched on the UI thread.
					runOnUiThread (new Runnable() {						
						public void run() {							
							// Each partial result replaces the stored spectrum, which the save,
							// email and table buttons then read.
							aFrecuenciaDBFS = aFrecuenciaDBFSEspectro;
							// Every display setting is pushed again on each update, so options
							// accepted before a relaunch take effect with its first result.
							grafico.setDBFSCorte(dBFSCorteAplicado);
							grafico.setDatosGrafica(aFrecuenciaDBFS);
							grafico.setEscalaLogaritmica(escalaLogaritmica);
					    	grafico.setDibujaRectangulos(dibujaRectangulos);
							grafico.setTipoIntensidad(tipoIntensidad);
							grafico.invalidate();							
						}});
				}

				// Raw per-window FFT output is not used on this screen.
				public void onEspectrometroFFTCalculada(int tamanoVentana,
						Complex[] fftComplejaSalidaCompensada) {
				}
			});
			espectrometro.analizaFichero(fichAudio, true);
	    } catch (Exception e) {
	        // A failed start leaves the previous spectrum, if any, on the graph and reports the
	        // error in an alert.
	        System.err.println("Capturada la excepci\u00F3n al analizar fichero de audio");
	        System.err.println(e);
	        e.printStackTrace();
	        runOnUiThread (new Runnable() {						
				public void run() {
			     	 new AlertDialog.Builder(ActResultadoExperienciasEspectro.this)
				        .setTitle("Error en la inicializaci\u00F3n del espectrometro") 
				        .setMessage("ERROR: Ha fallado la inicializaci\u00F3n del espectrometro. Asegurese de que ninguna aplicaci\u00F3n est\u00E1 utilizando el micr\u00F3fono. Si el problema persiste apague y vuelva a encender el dispositivo.") 
				        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {							
							public void onClick(DialogInterface dialog, int which) {}
						})
						.setIcon(android.R.drawable.ic_dialog_alert).show();

			}});
	    	}
		}					
}
