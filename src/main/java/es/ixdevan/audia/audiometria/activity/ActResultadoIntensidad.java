/*
 * Displays the results of one or more intensity tests, received as the "ATEST" list, as a graph of
 * level against frequency, with a legend, and lets the user switch units, speaker filter, scale,
 * grid and line style, email the graph and per-test CSV files, and save the tests. onCreate reads
 * the tests and picks the unit type from whether every test is calibrated. inicializaDatosGrafica
 * then builds one series per test and side through getPuntosGrafica and obtenerFrecuenciaMinMax,
 * and the result is handed to the graph view. The fields altavozVisualizar and tipoIntensidad are
 * shared state that every rebuild reads. Saving for an anonymous user is deferred: the
 * testPendienteGrabar flag carries the request across the user-creation screen until onResume
 * finishes it.
 */
package es.ixdevan.audia.audiometria.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import es.ixdevan.audia.R;
import es.ixdevan.audia.audiometria.EjercicioTest;
import es.ixdevan.audia.audiometria.ResultadoEjercicio;
import es.ixdevan.audia.audiometria.ResultadoEjercicioIntensidad;
import es.ixdevan.audia.audiometria.Test;
import es.ixdevan.audia.audiometria.Usuario;
import es.ixdevan.audia.comun.Altavoz;
import es.ixdevan.audia.comun.Configuracion;
import es.ixdevan.audia.comun.DatosGrafica;
import es.ixdevan.audia.comun.Sesion;
import es.ixdevan.audia.comun.TipoIntensidad;
import es.ixdevan.audia.comun.activity.ActAyuda;
import es.ixdevan.audia.herramientas.activity.ActEspectrometro;
import es.ixdevan.audia.util.Compresor;
import es.ixdevan.audia.util.Email;
import es.ixdevan.audia.view.GraficoResultadoIntensidad;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Carga de resultados del test de intensidad (test general)
 */
public class ActResultadoIntensidad extends Activity {

	/**
	 * Every handler reads and writes this one list: the graph, legend, email export, table screen
	 * and saving all work on these same Test objects.
	 */
	ArrayList<Test> aTest; // test de entrada
	
	TextView lblUsuario;
	ImageView btnGrabar;
	ImageView btnEmail;
	ImageView btnOpciones;
	ImageView btnTabla;
	ImageView btnCuadricula;
	ImageView btnLineas;
	Button btnDb;
	ImageView btnAyuda;
	
	/**
	 * Read from the "TESTNUEVO" extra, defaulting to true when absent; it decides where Back
	 * navigates and whether unsaved data triggers a warning.
	 */
	boolean testNuevo;
	/**
	 * Set just before the user-creation screen opens and cleared in onResume once a non-anonymous
	 * user exists; while it stays true every resume retries the save.
	 */
	boolean testPendienteGrabar=false; // usuario que no tiene usuario activo. Test se grabara cuando se cree el usuario
	
	TipoIntensidad tipoIntensidad;
	Altavoz altavozVisualizar;
	boolean escalaLogaritmica;
	boolean dibujarCuadricula;
	GraficoResultadoIntensidad.TipoGrafica tipoGrafica;
	/**
	 * True only when every test in aTest is calibrated (true for an empty list); it limits the
	 * unit types offered through valorDefecto and siguiente.
	 */
	boolean calibrado; // indica si los test están calibrados
	
	ArrayList<DatosGrafica> aDatosGrafica;
	/**
	 * Computed by obtenerFrecuenciaMinMax on every rebuild, but passed to the graph only in
	 * onCreate.
	 */
	int frecuenciaMin;
	int frecuenciaMax;
	
	/**
	 * Indexed by inicializaDatosGrafica as 2*i for the left side and 2*i+1 for the right side of
	 * test i, so each test uses two consecutive colours.
	 */
	int[] coloresGrafica= {Color.BLUE, Color.RED, Color.CYAN, Color.GREEN, Color.GRAY, Color.MAGENTA}; // colores para varios test comparados
	
    private FrameLayout frameGrafica;
    private FrameLayout frameLeyenda;
    GraficoResultadoIntensidad grafico;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.resultadointensidadgrafica);
        
        // Mantiene la pantalla encendida
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Makes the hardware volume keys adjust the music stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
       
        lblUsuario = (TextView) findViewById(R.id.LblUsuario);
        btnGrabar = (ImageView) findViewById(R.id.BtnGrabar);
        btnEmail = (ImageView) findViewById(R.id.BtnEmail);
        btnOpciones = (ImageView) findViewById(R.id.BtnOpciones);
        btnTabla = (ImageView) findViewById(R.id.BtnTabla);
        btnCuadricula = (ImageView) findViewById(R.id.BtnCuadricula);
        btnLineas= (ImageView) findViewById(R.id.BtnLineas);
        btnDb = (Button) findViewById(R.id.LblDb);
        btnAyuda = (ImageView) findViewById(R.id.BtnAyuda);

        // Carga de las variables con los datos de entrada
        Intent intent = getIntent();
        // The unchecked cast relies on the caller putting an ArrayList of Test under "ATEST"; the
        // list must be non-null because the checks below iterate it immediately.
        aTest = (ArrayList<Test>) intent.getSerializableExtra("ATEST"); // lista de test
        testNuevo = intent.getBooleanExtra("TESTNUEVO", true); // test nuevo (recien realizado)
		if (!testNuevo) {
			btnGrabar.setImageResource(R.drawable.guardarbn);
		}

		// Must run before the unit type is chosen, because valorDefecto depends on it.
		calibrado=testCalibrados(aTest); // todos los test están calibrados
		tipoIntensidad=TipoIntensidad.valorDefecto(calibrado);
		btnDb.setText(tipoIntensidad.getSpannable());
		
		// TODO: guardar las opciones y facilitar la seleccion inicial ¿Recordar lo que estaba seleccionado?
		altavozVisualizar=Altavoz.IZQ_DER;
		escalaLogaritmica=true;
		dibujarCuadricula=false;
		tipoGrafica=GraficoResultadoIntensidad.TipoGrafica.SPLINE;
		
		// Needs aTest, tipoIntensidad and altavozVisualizar to be set already, and must come
		// before the graph setup because it fills aDatosGrafica and the frequency range.
		inicializaDatosGrafica();
		
		// Creación del gráfico de resultados
        frameGrafica = (FrameLayout) findViewById(R.id.FrameGrafica);
    	grafico=new GraficoResultadoIntensidad(this);
    	grafico.setFrecuenciaMin(frecuenciaMin);
    	grafico.setFrecuenciaMax(frecuenciaMax);
    	grafico.setDatosGrafica(aDatosGrafica);
    	grafico.setTipoIntensidad(tipoIntensidad);
    	grafico.setCuadricula(dibujarCuadricula);
    	grafico.setTipoGrafica(tipoGrafica);
    	frameLeyenda = (FrameLayout) findViewById(R.id.FrameLeyenda);
    	grafico.muestraLeyenda(frameLeyenda);
    	
    	frameGrafica.addView(grafico);
		
    	// Click en la leyenda
    	frameLeyenda.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SimpleDateFormat formatoFecha = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
				AlertDialog.Builder adb = new AlertDialog.Builder(ActResultadoIntensidad.this);
            	adb.setCancelable(false);
            	adb.setTitle("Leyenda");
            	String texto="";
            	// Numbering uses i+1 so it matches the "<side> <n>" labels given to the series in
            	// inicializaDatosGrafica; calibrated tests are marked "(c)".
            	for (int i = 0; i < aTest.size(); i++) {
            		Test test=aTest.get(i);
    				if (test.getCalibrado()) {
    					texto+="Test "+(i+1)+" (c): "+test.getNombre()+" ("+formatoFecha.format(test.getFechaEjecucion())+")\n";
    				} else {
    					texto+="Test "+(i+1)+": "+test.getNombre()+" ("+formatoFecha.format(test.getFechaEjecucion())+")\n";
    				}
                }
            	adb.setMessage(texto);
            	adb.setIcon(android.R.drawable.ic_dialog_info);
                adb.setPositiveButton("Aceptar", null);
                adb.show();
			}
		});

		// Click en la foto Grabar
		btnGrabar.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Assumes the session always holds a Usuario under "USUARIO"; anonymous users are
				// sent to create an account first, and the save resumes in onResume.
				if (((Usuario) Sesion.getValor("USUARIO")).esAnonimo()) {
					mostrarDialogoInformacionAltaUsuario();
				} else {
					grabaTest();
				}
			}
		});

		// Click sobre el email
		btnEmail.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				ArrayList<Uri> adjuntos=new ArrayList<Uri>();
				
				// Exportación a imagen
				try {
					// If writing the PNG fails, the exception is only printed and the email is
					// still sent with whatever attachments succeed.
					File file=File.createTempFile("grafica", ".png");
					grafico.creaImagen(file);
					adjuntos.add(Uri.fromFile(file));
				} catch (IOException e1) {
					e1.printStackTrace();
				}

				// Exportación a csv
				SimpleDateFormat formatoFecha = new SimpleDateFormat("yyyyMMdd_HHmmss");
				// Each test gets its own CSV, named from its execution time and its name with
				// spaces removed, then zipped next to it as "<path>.zip"; a failure on one test
				// skips only that test's attachment.
				for (int i = 0; i < aTest.size(); i++) {
					try {
						Test test=aTest.get(i);
						File fileSinComprimir=File.createTempFile("audia.audiometria."+formatoFecha.format(test.getFechaEjecucion())+"."+test.getNombre().replace(" ", ""), ".csv");
						test.getCSV(fileSinComprimir);
						String ficheroSinComprimir=fileSinComprimir.getAbsolutePath();
						String ficheroComprimido=ficheroSinComprimir+".zip";
						Compresor.comprime(ficheroSinComprimir, ficheroComprimido );
						File fileComprimido= new File(ficheroComprimido);
						adjuntos.add(Uri.fromFile(fileComprimido));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				// The recipient comes from the "correoelectronico" configuration value.
				String[] destinatarios= {Configuracion.get("correoelectronico")};
				Email.enviar (ActResultadoIntensidad.this, destinatarios,"AudiA-Audiometría", "Esto es un email generado desde la app AudiA", adjuntos);
			}
		});

		// Click sobre opciones
		btnOpciones.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opciones para mostrar en el gráfico
				mostrarDialogoOpciones();
			}
		});

		// Click sobre la opcion tabla
		btnTabla.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActResultadoIntensidad.this, ActResultadoIntensidadTabla.class);
				// The table screen receives the same list and the current unit type by enum name,
				// so it opens showing the same units as the graph.
				intent.putExtra("ATEST", aTest);
				intent.putExtra("TIPOINTENSIDAD", tipoIntensidad.name());
				startActivity(intent);

			}
		});
		
		// Click sobre la opcion cuadrícula
		btnCuadricula.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (dibujarCuadricula) {
        			dibujarCuadricula=false;
        		} else {
        			dibujarCuadricula=true;
        		}
				grafico.setCuadricula(dibujarCuadricula);
				grafico.invalidate();
			}
		});
		
		// Click sobre la opcion lines
		btnLineas.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cycles through every TipoGrafica value in declaration order, wrapping from the
				// last back to the first because of the modulo.
				tipoGrafica=GraficoResultadoIntensidad.TipoGrafica.values()[(tipoGrafica.ordinal()+1) % GraficoResultadoIntensidad.TipoGrafica.values().length];
				grafico.setTipoGrafica(tipoGrafica);
				grafico.invalidate();
			}
		});
		
		// Click sobre el boton unidades
		btnDb.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Steps to the next unit type allowed for the current calibration state; the
				// series must then be rebuilt because getPuntosGrafica reads the level in the
				// selected unit.
				tipoIntensidad=tipoIntensidad.siguiente(calibrado);
				btnDb.setText(tipoIntensidad.getSpannable());
				// Refills the same aDatosGrafica object in place; setDatosGrafica is not called
				// again here, unlike in the options dialog.
				inicializaDatosGrafica();
				grafico.setTipoIntensidad(tipoIntensidad);
				grafico.invalidate();
			}
		});
		
		// Click sobre el boton ayuda
		btnAyuda.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActResultadoIntensidad.this, ActAyuda.class);
				intent.putExtra("AYUDA", "resultadoIntensidad.html");
				startActivity(intent);
			}
		});

	}

	/**
	 * Grabar en BD los test (si no estaban grabados muestra diálogo de introducción de nombre)
	 */
	private void grabaTest() {
		// Does nothing when every test already has a database code, so repeated presses do not
		// save twice.
		if (!testGrabados(aTest)) {
			mostrarDialogoNombreTest();
		}
	}

	/**
	 * Comprueba si todos los test están calibrados
	 */
	private boolean testCalibrados(ArrayList<Test> aTest) {
		// Starts true and only ever flips to false, so an empty list counts as calibrated.
		boolean calibrado=true;
		for (int i = 0; i < aTest.size(); i++) {
			Test test = aTest.get(i);
			if (!test.getCalibrado()) calibrado=false;
		}
		return calibrado;
	}

	/**
	 * Comprueba si todos los test tienen ya código => grabados
	 */
	private boolean testGrabados(ArrayList<Test> aTest) {
		boolean testGrabado=true;
		for (int i = 0; i < aTest.size(); i++) {
			Test test = aTest.get(i);
			// A code of -1 marks a test not yet stored; one unsaved test makes the whole list
			// count as unsaved, and an empty list counts as saved.
			if (test.getCodTest()==-1) testGrabado=false;
		}
		return testGrabado;
	}

	/**
	 * Inicialización de los datos para la gráfica
	 */
	private void inicializaDatosGrafica() {

		// The list is cleared rather than replaced, so any holder of the existing reference sees
		// the new contents.
		if (aDatosGrafica==null) {
			aDatosGrafica=new ArrayList<DatosGrafica>();
		} else {
			aDatosGrafica.clear();
		}

		int indiceColor=0;
		for (int i = 0; i < aTest.size(); i++) {
			Test test = aTest.get(i);
			HashMap<Integer, EjercicioTest> aEjercicioTest = test.getEjerciciosTest();
			Altavoz[] aAltavoz= {Altavoz.IZQ, Altavoz.DER};
			for (Altavoz altavoz : aAltavoz) {
				TreeMap<Float, Float> puntosGrafica = getPuntosGrafica(aEjercicioTest, altavoz, tipoIntensidad);
				// Empty series are skipped, so every DatosGrafica in the list has at least one
				// point, which obtenerFrecuenciaMinMax relies on. indiceColor still advances for
				// skipped series. Example: with the filter set to the right side only, test 2
				// (i=1) adds just "<right> 2" in colour index 3, GREEN.
				if (puntosGrafica.size()>0) aDatosGrafica.add(new DatosGrafica(coloresGrafica[indiceColor], altavoz.getDescCorta()+" "+(i+1), puntosGrafica));
				indiceColor++;
			}
		}
		
		// Must follow the loop because it scans the series just added.
		obtenerFrecuenciaMinMax();

	}

	/**
	 * Obtención de los puntos de la gráfica para un altavoz y tipo de intensidad seleccionado
	 */
	private TreeMap<Float, Float> getPuntosGrafica(HashMap<Integer, EjercicioTest> aEjercicioTest, Altavoz altavoz, TipoIntensidad tipoIntensidad) {

		TreeMap<Float, Float> puntosGrafica = new TreeMap<Float, Float>();
    	Iterator<Map.Entry<Integer, EjercicioTest>> it = aEjercicioTest.entrySet().iterator();
    	while (it.hasNext()) {
    		Map.Entry<Integer,EjercicioTest> e = it.next();
    		EjercicioTest ejercicio = e.getValue();
    		// Keeps exercises for the requested side only, and only if the view filter is both
    		// sides (IZQ_DER) or that same side; with the filter on one side the other side's call
    		// returns an empty map.
    		if  (ejercicio.getAltavoz()==altavoz && (altavozVisualizar==Altavoz.IZQ_DER || altavozVisualizar==ejercicio.getAltavoz())) {
    			ResultadoEjercicio resultado=ejercicio.getResultadoEjercicio();
    			// An exact class match, so subclasses of ResultadoEjercicioIntensidad are not
    			// plotted either.
    			if (resultado.getClass()==ResultadoEjercicioIntensidad.class) {
    				Float x=(float) ejercicio.getFrecuencia();
    				Float y=((ResultadoEjercicioIntensidad) resultado).getdB(tipoIntensidad);
    				// The TreeMap sorts the points by ascending frequency, which the min/max
    				// lookup relies on. A second exercise at the same frequency and side
    				// overwrites the first, and which one wins depends on HashMap iteration order.
    				puntosGrafica.put(x, y);
    			}
    		}
    	}
    	return puntosGrafica;
	}
	
	
	/**
	 * Obtención de la frecuencia mínima y máxima entre todos los test contenidos en aDatosGrafica
	 */
	public void obtenerFrecuenciaMinMax() {
		Iterator<DatosGrafica> it = aDatosGrafica.iterator();
		// These starting values survive unchanged when aDatosGrafica is empty, leaving min 99999
		// and max 0.
		frecuenciaMin=99999;
		frecuenciaMax=0;
		int frecuenciaAux;
		while (it.hasNext()) {
			DatosGrafica datosGrafica = it.next();
			// firstKey and lastKey give each series' lowest and highest frequency because the keys
			// are sorted; example: series covering 250–8000 and 500–4000 give min 250 and max
			// 8000.
			frecuenciaAux=datosGrafica.getPuntosGrafica().firstKey().intValue();
			if (frecuenciaAux<frecuenciaMin) {
				frecuenciaMin=frecuenciaAux;
			}
			frecuenciaAux=datosGrafica.getPuntosGrafica().lastKey().intValue();
			if (frecuenciaAux>frecuenciaMax) {
				frecuenciaMax=frecuenciaAux;
			}
		}

	}

	/**
	 * Pide el nombre del test a grabar
	 */
	private void mostrarDialogoNombreTest() {
		// Not cancelable, so the dialog closes only through Accept after a successful save or
		// through Cancel.
		final Dialog dialog = new Dialog(ActResultadoIntensidad.this);
		dialog.setContentView(R.layout.dialogonombre);
		dialog.setTitle("Nombre test a guardar");
		dialog.setCancelable(false);

		final EditText txtNombre = (EditText) dialog.findViewById(R.id.TxtNombre);
		final EditText txtDescripcion = (EditText) dialog.findViewById(R.id.TxtDescripcion);
		Button btnAceptar = (Button) dialog.findViewById(R.id.BtnAceptar);
		Button btnCancelar = (Button) dialog.findViewById(R.id.BtnCancelar);

		btnAceptar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					for (int i = 0; i < aTest.size(); i++) {
						// TODO: cuidado si son varios test
						validaFormularioDialogoNombre(txtNombre);
						Test test = aTest.get(i);
						// Every test in the list gets the same name and description.
						test.setNombre(txtNombre.getText().toString());
						test.setDescripcion(txtDescripcion.getText().toString());
						// If saving throws partway through, earlier tests are already stored and
						// the dialog stays open for a retry.
						test.grabarBD();
					}
					// Switches to the same icon used for tests that were not new, showing that the
					// save finished.
					btnGrabar.setImageResource(R.drawable.guardarbn);
					dialog.dismiss();
				} catch (Exception e) {
					Toast.makeText(ActResultadoIntensidad.this, e.getMessage(), Toast.LENGTH_LONG).show();
				}
			}

		});

		btnCancelar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}

		});

		dialog.show();
	}
	
	/**
	 * Validación del nombre y descripción introducido en el diálogo de nombre
	 * 
	 * @throws Exception
	 */
	private void validaFormularioDialogoNombre(EditText txtNombre) throws Exception {
		String mensajeError = "";

		// Only the name is checked; the description may be empty.
		if (txtNombre.getText().toString().equals("")) {
			mensajeError = mensajeError + "\n - Nombre vacio";
		}

		if (!mensajeError.equals("")) {
			throw new Exception("Error en los datos:" + mensajeError);
		}
	}

	/**
	 * Muestra un mensaje al usuario para que de de alta el usario anonimo. Si se acepta se carga el activity que crea el usuario
	 */
	private void mostrarDialogoInformacionAltaUsuario() {
		AlertDialog.Builder adb = new AlertDialog.Builder(ActResultadoIntensidad.this);
    	adb.setCancelable(false);
    	adb.setTitle("Atención");
    	adb.setMessage("Test realizado con usuario Anónimo.\nAntes de grabar se dará de alta un usuario");
    	adb.setIcon(android.R.drawable.ic_dialog_alert);
        adb.setNegativeButton("Aceptar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	Intent intent = new Intent(ActResultadoIntensidad.this, ActGestionUsuario.class);
            	
            	intent.putExtra("USUARIO", new Usuario());
            	// Set before the activity starts so that the onResume run on returning sees the
            	// pending save.
            	testPendienteGrabar=true;
            	startActivity( intent);
            }
        });
        adb.show();
	}

    /**
     * Dialogo con las opciones que se muestran en el gráfico
     * Permite seleccionar el altavoz a visualizar y la escala
     */
    private void mostrarDialogoOpciones() {
    	final Dialog dialog = new Dialog(ActResultadoIntensidad.this);
    	dialog.setContentView(R.layout.dialogoopcionesresultadointensidad);
		dialog.setTitle("Opciones");
		dialog.setCancelable(false);

		final RadioGroup rgAltavoz = (RadioGroup) dialog.findViewById(R.id.RgAltavoz);
		RadioButton rbAmbos = (RadioButton) dialog.findViewById(R.id.RbAmbos);
		RadioButton rbIzq = (RadioButton) dialog.findViewById(R.id.RbIzquierdo);
		RadioButton rbDer = (RadioButton) dialog.findViewById(R.id.RbDerecho);
		
		final RadioGroup rgEscala = (RadioGroup) dialog.findViewById(R.id.RgEscala);
		RadioButton rbLogaritmica = (RadioButton) dialog.findViewById(R.id.RbLogaritmica);
		RadioButton rbLineal = (RadioButton) dialog.findViewById(R.id.RbLineal);
		
		Button btnAceptar = (Button) dialog.findViewById(R.id.BtnAceptar);
		Button btnCancelar = (Button) dialog.findViewById(R.id.BtnCancelar);
		
		// Preselects the radio buttons from the current state, so pressing Accept without changes
		// keeps the same view.
		if (altavozVisualizar==Altavoz.IZQ_DER) {
			rbAmbos.setChecked(true);
		} else if (altavozVisualizar==Altavoz.IZQ) {
			rbIzq.setChecked(true);
		} else if (altavozVisualizar==Altavoz.DER) {
			rbDer.setChecked(true);
		}

		if (escalaLogaritmica) {
			rbLogaritmica.setChecked(true);
		} else {
			rbLineal.setChecked(true);
		}

		btnAceptar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					int idSeleccionado = rgAltavoz.getCheckedRadioButtonId();
					RadioButton rb = (RadioButton) dialog.findViewById(idSeleccionado);
					// The selected radio button's tag must hold the exact name of an Altavoz
					// constant. If no button is checked, the id is -1, rb is null and the
					// resulting exception ends in the toast below.
					altavozVisualizar=Altavoz.valueOf((String) rb.getTag());

					// The speaker filter is applied and the series rebuilt before the scale is
					// read, so a failure in the scale part leaves the new filter in place.
					inicializaDatosGrafica();
					grafico.setDatosGrafica(aDatosGrafica);
					
					idSeleccionado = rgEscala.getCheckedRadioButtonId();
					rb = (RadioButton) dialog.findViewById(idSeleccionado);
					String escala=(String) rb.getTag();
					// The scale tag is compared with the spectrometer's Escala constant; any other
					// tag value means linear.
					if (escala.equals(ActEspectrometro.Escala.LOGARITMICA.toString())) {
						escalaLogaritmica=true;
					} else {
						escalaLogaritmica=false;
					}
					grafico.setEscalaLogaritmica(escalaLogaritmica);
					// Clears the legend frame before the graph fills it again, because the visible
					// series may have changed.
					frameLeyenda.removeAllViews();
					grafico.muestraLeyenda(frameLeyenda);
					
					grafico.invalidate();

				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(ActResultadoIntensidad.this, e.getMessage(), Toast.LENGTH_LONG).show();
				} finally {
					// Runs on both success and failure, so the options dialog always closes after
					// Accept.
					dialog.dismiss();
				}
			}

		});

		btnCancelar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();		
			}

		});

		dialog.show();

    }

    /**
     * Botón Atrás => navegación
     */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
	    //replaces the default 'Back' button action
	    if(keyCode==KeyEvent.KEYCODE_BACK)   {
	    	// New tests go back to template selection and existing ones to test selection; both
	    	// use CLEAR_TOP and finish this screen.
	    	if (testNuevo) {
		    	if (!testGrabados(aTest)) { // aún no grabado => advertencia
					// Only unsaved new tests ask for confirmation; choosing "No" keeps the user
					// here because the key is still consumed.
					new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle("Atención")
						.setMessage("Se perderán los datos. ¿Desea salir del test?")
						.setNegativeButton("No", null)
						.setPositiveButton("Si", new DialogInterface.OnClickListener(){
							 
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(ActResultadoIntensidad.this, ActSeleccionPlantillaTest.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				                startActivity(intent);
				                finish();
							}
						})
					.show();
		    	} else {
					Intent intent = new Intent(ActResultadoIntensidad.this, ActSeleccionPlantillaTest.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                startActivity(intent);
	                finish();
				}
			} else {
				Intent intent = new Intent(ActResultadoIntensidad.this, ActSeleccionTest.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
			}
	        // Returning true consumes Back, so the default finish does not happen; leaving happens
	        // only through the branches above.
	        return true;
	    } else {
	    	return super.onKeyDown(keyCode, event);
	    }
	}   

	@Override
	protected void onResume() {
		super.onResume();
	
		// onResume also runs right after onCreate, when testPendienteGrabar is still false, so
		// only the label update applies then.
		Usuario usuario=(Usuario) Sesion.getValor("USUARIO");
		
		if (testPendienteGrabar) {
			// If the user came back still anonymous, the flag stays set and the save is retried on
			// the next resume.
			if (!usuario.esAnonimo()) { // carga los test con el usuario creado
			    for (int i = 0; i < aTest.size(); i++) {
			    	Test test=aTest.get(i);
			    	// The tests are linked to the newly created user before grabaTest, which may
			    	// open the name dialog.
			    	test.setUsuario(usuario);
				}	
			    grabaTest();
			    testPendienteGrabar=false;
			}
		}
	
		// Refreshed on every resume so the label shows a user created on the other screen.
		lblUsuario.setText(usuario.getCodUsuario());
	
	}

}
