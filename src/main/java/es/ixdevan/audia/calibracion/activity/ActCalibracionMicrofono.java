/*
 * Lets the user calibrate the phone's mono microphone against a reference sound level meter.
 * Comenzar opens a dialog that shows the microphone's live RMS level. Parar stops it and opens an
 * editable table of frequency, reference dB and phone dB rows. Guardar turns the readable rows
 * into a Calibracion, stores it and reloads it into Configuracion; Editar refills the table from
 * the stored calibration, and Eliminar deletes it after confirmation. The flag preguntarSalir is
 * true while the table is on screen and makes Back ask for confirmation. The fields sonometro and
 * dialogoMuestrear let onDestroy stop a measurement that is still running.
 */
package es.ixdevan.audia.calibracion.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import es.ixdevan.audia.R;
import es.ixdevan.audia.calibracion.Calibracion;
import es.ixdevan.audia.calibracion.Dispositivo;
import es.ixdevan.audia.comun.Configuracion;
import es.ixdevan.audia.comun.Decibelios;
import es.ixdevan.audia.comun.TipoIntensidad;
import es.ixdevan.audia.comun.activity.ActAyuda;
import es.ixdevan.audia.herramientas.Espectrometro.DuracionIntervaloMuestreo;
import es.ixdevan.audia.herramientas.Sonometro;
import es.ixdevan.audia.herramientas.listener.OnSonometroCambioEstadoListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map.Entry;
import java.util.TreeMap;

public class ActCalibracionMicrofono extends Activity
{
	LinearLayout lyCalibracion;
	TextView lblModoCalibracion;
	TextView lblFrecuenciaActual;
	Spinner spIntervaloMuestreo;
	RadioGroup rgdBDispositivoReferencia;
	RadioButton rbdBSPL;
	RadioButton rbdBA;
	TextView lblSiguienteFrecuencia;
	Button btnComenzar;
	Button btnEditar;
	ImageView btnCurvaRespuestaFrecuencia;
	Button btnEliminar;
	LinearLayout lyFormularioCalibracion;
	TableLayout tblCabeceraResultado;
	TableLayout tblResultado;
	Button btnAnadirFrecuencia;
	Button btnGuardar;
	ImageView btnAyuda;
	/**
	 * Written only by the spinner listener; mostrarDialogoMuestrear passes whatever value it holds
	 * at that moment to the Sonometro constructor.
	 */
	int intervaloMuestreoSeleccionado;
	//Para este dispositivo (micrófono):
	//Frecuencias base de calibración
	int[] frecuenciaBaseCalibracion = new int[]{80    , 100  , 125  , 160  , 200 , 250 , 315 , 400 , 500, 630, 800, 1000, 1250, 1600, 2000, 2500, 3150, 4000, 5000, 6300, 8000, 12500, 16000, 20000};
	/**
	 * True while the data-entry table is visible. It is set by Editar and Parar, and cleared by a
	 * successful save, a deletion or a confirmed exit; onKeyDown reads it.
	 */
	boolean preguntarSalir = false;
	// Sonómetro y diálogo de la medida en curso, para pararlos si se destruye la pantalla
	Sonometro sonometro = null;
	/**
	 * Holds the last dialog opened by mostrarDialogoMuestrear and is never set back to null, so
	 * onDestroy also checks isShowing before acting on it.
	 */
	Dialog dialogoMuestrear = null;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        //asignamos el interfaz a esta actividad
    	setContentView(R.layout.calibracionmicrofono);
    	
        // Keeps the screen on so that a long measurement or data entry is not interrupted by the
        // display turning off.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
    	
        lyCalibracion = (LinearLayout) findViewById(R.id.LyCalibracion);
        lblModoCalibracion = (TextView) findViewById(R.id.LblModoCalibracion);
        lblFrecuenciaActual = (TextView) findViewById(R.id.LblFrecuenciaActual);
        spIntervaloMuestreo = (Spinner) findViewById(R.id.SpIntervaloMuestreo);
        rgdBDispositivoReferencia = (RadioGroup) findViewById(R.id.RgdBDispositivoReferencia);
        rbdBSPL = (RadioButton) findViewById(R.id.RbdBSPL);
        rbdBA = (RadioButton) findViewById(R.id.RbdBA);
        lblSiguienteFrecuencia = (TextView) findViewById(R.id.LblSiguienteFrecuencia);
        btnComenzar = (Button) findViewById(R.id.BtnComenzar);
        btnEditar = (Button) findViewById(R.id.BtnEditar);
        btnCurvaRespuestaFrecuencia = (ImageView) findViewById(R.id.BtnCurvaRespuestaFrecuencia);
        btnEliminar = (Button) findViewById(R.id.BtnEliminar);
        lyFormularioCalibracion = (LinearLayout) findViewById(R.id.LyFormularioCalibracion);
        tblCabeceraResultado = (TableLayout) findViewById(R.id.TblCabeceraResultado);
        tblResultado = (TableLayout) findViewById(R.id.TblResultado);
        btnAnadirFrecuencia = (Button) findViewById(R.id.BtnAnadirFrecuencia);
        btnGuardar = (Button) findViewById(R.id.BtnGuardar);
        btnAyuda = (ImageView) findViewById(R.id.BtnAyuda);

		//Modo Calibración Tercio de Octava
		lblModoCalibracion.setText("Modo Calibración: tercio de octava");
		//Etiqueta con las frecuencias de tercio de octava
		lblFrecuenciaActual.setText("Frecuencias correspondientes a tercio de octavas:\n\n 12, 16, 20, 25, 32, 40 , 50 , 63 , 80 , 100 , 125 , 160 , 200 , 250 , 315 , 400 , 500 , 630 , 800 , 1000 , 1250 , 1600 , 2000 , 2500 , 3150 , 4000 , 5000 , 6300 , 8000 , 12500 , 16000 , 20000");
		 
    	//Inicialmente no se pide confirmación al salir
		preguntarSalir = false;
		
		//Intervalo de muestreo
		ArrayAdapter<DuracionIntervaloMuestreo> adaptadorIntervaloMuestreo = new ArrayAdapter<DuracionIntervaloMuestreo>(this, android.R.layout.simple_spinner_item, DuracionIntervaloMuestreo.values());
	    adaptadorIntervaloMuestreo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    spIntervaloMuestreo.setAdapter(adaptadorIntervaloMuestreo);
	    //Obtenemos de la configuración el intervalo de muestreo
	    spIntervaloMuestreo.setSelection(DuracionIntervaloMuestreo.valueOf(Configuracion.get("intervaloMuestreo")).ordinal());
	    spIntervaloMuestreo.setOnItemSelectedListener(new OnItemSelectedListener()
		{
	    	public void onItemSelected(AdapterView<?> parent, View view, int pos, long i)
	    	{
	    		intervaloMuestreoSeleccionado = ((DuracionIntervaloMuestreo) spIntervaloMuestreo.getSelectedItem()).getValor();
	    	}
			public void onNothingSelected(AdapterView<?> parent) {}
		});
 
		// INVISIBLE keeps the table's space in the layout, while the main panel is hidden
		// elsewhere with GONE.
		lyFormularioCalibracion.setVisibility(View.INVISIBLE);
		
		actualizaBotones();
		
		//Botón Comenzar
		btnComenzar.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				// The measurement is asynchronous, so actualizaBotones runs right after the dialog
				// opens and does not wait for the measurement to end.
				mostrarDialogoMuestrear();
				actualizaBotones();
			}
		});
		
		//Botón Editar
		btnEditar.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				preguntarSalir = true;
				
				lyCalibracion.setVisibility(View.GONE);
				lyFormularioCalibracion.setVisibility(View.VISIBLE);
		    	
		    	// Old rows are cleared before refilling; otherwise a second Editar would append a
		    	// duplicate set of rows.
		    	tblResultado.removeAllViews();
		    	escribirFormularioResultados();
			}
		});
		
		//Botón Ver Curva Respuesta Frecuencia
		btnCurvaRespuestaFrecuencia.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				ArrayList<Dispositivo> aDispositivo = new ArrayList<Dispositivo>();
				// The curve screen receives a one-element list holding the mono microphone, the
				// same device key used for saving and deleting.
				aDispositivo.add(new Dispositivo(Dispositivo.Componente.MIC, Dispositivo.Canal.MONO));
				
				Intent intent = new Intent(ActCalibracionMicrofono.this, ActCurvaRespuestaFrecuencia.class);
				intent.putExtra("ADISPOSITIVO",aDispositivo);
				startActivity(intent);
			}
		});
		
		//Botón Eliminar Calibración
		btnEliminar.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				mostrarDialogoEliminar();
			}
		});
		
		//Botón Guardar Calibración
		btnGuardar.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				Calibracion calibracion = new Calibracion();
				
				// Each row was built by datosLinea with three EditTexts in a fixed order:
				// frequency, reference dB, phone dB. A row with any empty or non-numeric cell
				// throws while parsing and is skipped. For example, a row with 1000 Hz and an
				// empty reference cell is left out of the calibration.
				for (int i=0;i<tblResultado.getChildCount();i++)
				{
					TableRow mRow = (TableRow) tblResultado.getChildAt(i);
					EditText mEdit;
					mEdit=(EditText)mRow.getChildAt(0);
					try
					{
						int frecuencia=Integer.parseInt(mEdit.getText().toString());
						mEdit=(EditText)mRow.getChildAt(1);
						float dBReferencia=Float.parseFloat(mEdit.getText().toString());
						mEdit=(EditText)mRow.getChildAt(2);
						float dBCalculado=Float.parseFloat(mEdit.getText().toString());
						
						calibracion.addRespuestaFrecuencia(frecuencia,dBReferencia,dBCalculado);
					}
					catch(Exception ex)
					{
						System.err.println("Datos incompletos para el elemeno ("+i+"). Ignorando calibración del elemento");
					}
				}
				
				try
				{
					// The calibration is written first and then Configuracion reloads it, so
					// actualizaBotones at the end sees the new state through getCalibrado. If
					// either call throws, the table stays on screen and preguntarSalir remains
					// true.
					calibracion.grabarBD(new Dispositivo(Dispositivo.Componente.MIC, Dispositivo.Canal.MONO));
					Configuracion.cargaCalibracion();
					Toast.makeText(ActCalibracionMicrofono.this, "Calibración Micrófono guardada", Toast.LENGTH_LONG).show();
			    	
			    	lyCalibracion.setVisibility(View.VISIBLE);
					lyFormularioCalibracion.setVisibility(View.INVISIBLE);
					preguntarSalir = false;
				}
				catch(Exception ex)
				{
					Toast.makeText(ActCalibracionMicrofono.this, ex.getMessage(), Toast.LENGTH_LONG).show();
				}
				
				actualizaBotones();
			}
		});
		
		//Botón Añadir Otra Frecuencia
		btnAnadirFrecuencia.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				escribirOtraLinea();
			}
		});
    	
		//Botón Ayuda
		btnAyuda.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				Intent intent = new Intent(ActCalibracionMicrofono.this, ActAyuda.class);
				intent.putExtra("AYUDA", "calibracionMicrofono.html");
 				startActivity(intent);
			}
		});
    }
    
    public void actualizaBotones()
    {
        // The curve button is visible only when Configuracion reports a stored calibration for the
        // mono microphone.
        if (Configuracion.getCalibrado(new Dispositivo(Dispositivo.Componente.MIC, Dispositivo.Canal.MONO)))
        {
        	//Calibración existente
        	btnCurvaRespuestaFrecuencia.setVisibility(View.VISIBLE);
        }
        else
        {
        	//Sin calibración
        	btnCurvaRespuestaFrecuencia.setVisibility(View.INVISIBLE);
        }
    }

	private void mostrarDialogoMuestrear()
	{
		//Para que por defecto aparezca el volumen de música
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

        final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.dialogoinformacionprogressbar);
		dialog.setTitle("Muestrear");
		// The dialog is not cancelable, and in this class it is dismissed only from
		// onSonometroFinalizado and from onDestroy.
		dialog.setCancelable(false);

		final TextView lblInformacion = (TextView) dialog.findViewById(R.id.LblInformacion);
		final TextView lblMas = (TextView) dialog.findViewById(R.id.LblMas);
		final TextView lblOperacion = (TextView) dialog.findViewById(R.id.LblOperacion);
		final Button btnParar = (Button) dialog.findViewById(R.id.BtnParar);

		lblInformacion.setText("Intente estar en silencio.\n" +
						       "Anote para cada frecuencia los decibelios del dispositivo de referencia y los de este dispositivo");
		lblMas.setTextSize(50f);
		lblOperacion.setText("Escuchando");

		// A new Sonometro is created on every Comenzar and replaces the field. Its second argument
		// is the sampling interval chosen in the spinner.
		sonometro = new Sonometro(0,intervaloMuestreoSeleccionado);
		dialogoMuestrear = dialog;
		//El tipo de decibelio lo obtenemos a partir del radio botón seleccionado
		final TipoIntensidad intensidad;
		// The tag of the checked radio button chooses which level the dialog shows. The tag
		// "dBSPL" maps to the unweighted full-scale type DBFS, and any other tag maps to the
		// A-weighted DBFSA.
		int idSeleccionado = rgdBDispositivoReferencia.getCheckedRadioButtonId();
		RadioButton rb = (RadioButton) findViewById(idSeleccionado);
		if (rb.getTag().equals("dBSPL"))
			intensidad = TipoIntensidad.DBFS;
		else //dBA
			intensidad = TipoIntensidad.DBFSA;
		sonometro.setOnSonometroCambioEstado(new OnSonometroCambioEstadoListener()
		{
			// The label is updated through runOnUiThread, so the view changes on the UI thread
			// whichever thread delivers the value.
			public void onSonometroValorDisponible(Decibelios peakdB, final Decibelios rmsdB)
			{
				//Mostramos rms
				runOnUiThread(new Runnable()
				{
					//Hacemos que se ejecute en el subproceso de interfaz
					public void run()
					{
						// The entry of the RMS array at the index of intensidad's ordinal is
						// printed with one decimal in the default locale, followed by that type's
						// unit spannable. For example, -42.37 becomes "-42.4 " plus the unit.
						lblMas.setText(TextUtils.concat(String.format("%.1f ",rmsdB.getDB()[intensidad.ordinal()]),intensidad.getSpannable()));						
					}
				});
			}
			
			public void onSonometroFinalizado()
			{
				dialog.dismiss();
			}
		});
		try
		{
			// If mide throws, a toast shows the message and the dialog below is still set up and
			// shown.
			sonometro.mide();
		}
		catch (Exception ex)
		{
			Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
		}
		
		btnParar.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Only the measurement is stopped here; closing the dialog is left to
				// onSonometroFinalizado. The table then opens prefilled with the base frequencies.
				sonometro.desactivar();
				
				preguntarSalir = true;
				
				lyCalibracion.setVisibility(View.GONE);
				lyFormularioCalibracion.setVisibility(View.VISIBLE);
				
				tblResultado.removeAllViews();
				escribirFormularioVacio();
			}
		});

		dialog.show();
	}
	
	private void escribirFormularioVacio()
	{
		insertaCabecera();

		// Adds one row per base frequency, 24 rows from 80 to 20000 Hz, each with both dB cells
		// empty.
		for (int i=0;i<frecuenciaBaseCalibracion.length;i++)
		{
			datosLinea(Integer.valueOf(frecuenciaBaseCalibracion[i]),null,null);
		}
    }
	
	private void escribirFormularioResultados()
	{
    	insertaCabecera();
    	
    	// With no stored calibration, the map is empty and only the header is drawn.
    	Calibracion calibracion = Configuracion.getCalibracion(new Dispositivo(Dispositivo.Componente.MIC, Dispositivo.Canal.MONO));
		TreeMap<Integer,Float[]> respuestaFrecuencia;
		if (calibracion!=null)
			respuestaFrecuencia = calibracion.getRespuestaFrecuencia();
		else
			respuestaFrecuencia = new TreeMap<Integer, Float[]>();
    	
    	Iterator<Entry<Integer,Float[]>> it = respuestaFrecuencia.entrySet().iterator();	        	
    	if (it.hasNext())
    	{
    		while (it.hasNext())
    		{
    			// A TreeMap yields its keys in ascending order, so rows appear from low to high
    			// frequency. Value index 0 is the reference level and index 1 the phone level. The
    			// 0 Hz entry is skipped, and so is the entry at half the sampling rate (integer
    			// division), for example 22050 when sampling at 44100 Hz.
    			Entry<Integer,Float[]> e = it.next();
    			
    			//Ignoramos la frecuencia 0Hz y la de Nyquist
    			if (e.getKey()!=0&&e.getKey()!=Configuracion.getInt("frecuenciaMuestreo")/2)
    				datosLinea(e.getKey(),e.getValue()[0],e.getValue()[1]);
    		}
    	}
	}

	/**
	 * The header lives in a separate table from the data rows, and it is cleared first so that
	 * repeated calls do not stack header rows. The first row leaves an empty cell above the
	 * frequency column and labels the two value columns as meter and phone. The second row shows
	 * the units chosen by the reference radio button.
	 */
	private void insertaCabecera()
	{
		//Cabecera
		tblCabeceraResultado.removeAllViews();
    	TableRow row = new TableRow(this);
    	
    	TextView lblCampo = new TextView(this);
    	row.addView(lblCampo);
    	TextView lblCampo1 = new TextView(this);
    	lblCampo1.setText("Sonómetro");
    	lblCampo1.setGravity(Gravity.CENTER);
    	lblCampo1.setBackgroundColor(Color.GRAY);
    	lblCampo1.setTextColor(Color.WHITE);
    	row.addView(lblCampo1);
    	TextView lblCampo2 = new TextView(this);
    	lblCampo2.setText("Smartphone");
    	lblCampo2.setGravity(Gravity.CENTER);
    	lblCampo2.setBackgroundColor(Color.GRAY);
    	lblCampo2.setTextColor(Color.WHITE);
    	row.addView(lblCampo2);
        tblCabeceraResultado.addView(row);

        //Cabecera
		TableRow row1 = new TableRow(this);
        TextView lblCampo3 = new TextView(this);
        lblCampo3.setText("f (Hz)");
        lblCampo3.setGravity(Gravity.CENTER);
        lblCampo3.setBackgroundColor(Color.GRAY);
        lblCampo3.setTextColor(Color.WHITE);
        row1.addView(lblCampo3);
        // The units reflect the radio button checked when the header is built. Changing it later
        // does not relabel an open table. A tag that is neither "dBSPL" nor "dBA" leaves both unit
        // cells blank.
        int idSeleccionado = rgdBDispositivoReferencia.getCheckedRadioButtonId();
        RadioButton rb = (RadioButton) findViewById(idSeleccionado);
        TextView lblCampo4 = new TextView(this);
        if (rb.getTag().equals("dBSPL"))
        	lblCampo4.setText(TextUtils.concat("I (",TipoIntensidad.DBSPL.getSpannable(),")"));
        else if (rb.getTag().equals("dBA"))
        	lblCampo4.setText(TextUtils.concat("I (",TipoIntensidad.DBA.getSpannable(),")"));
        lblCampo4.setGravity(Gravity.CENTER);
        lblCampo4.setBackgroundColor(Color.GRAY);
        lblCampo4.setTextColor(Color.WHITE);
        row1.addView(lblCampo4);
        lblCampo4 = new TextView(this);
        if (rb.getTag().equals("dBSPL"))
        	lblCampo4.setText(TextUtils.concat("I (",TipoIntensidad.DBFS.getSpannable(),")"));
        else if (rb.getTag().equals("dBA"))
        	lblCampo4.setText(TextUtils.concat("I (",TipoIntensidad.DBFSA.getSpannable(),")"));
        lblCampo4.setGravity(Gravity.CENTER);
        lblCampo4.setBackgroundColor(Color.GRAY);
        lblCampo4.setTextColor(Color.WHITE);
        row1.addView(lblCampo4);
		tblCabeceraResultado.addView(row1);
	}
	
	/**
	 * A null argument leaves its cell empty. The column order here must match the order that
	 * Guardar reads back by child index.
	 */
	private void datosLinea(Integer frecuencia, Float valorReferencia, Float valorObtenido)
	{
		TableRow row = new TableRow(this);
    	
    	EditText txtFrecuencia = new EditText(this);
    	txtFrecuencia.setGravity(Gravity.CENTER);
    	
    	EditText txtValorReferencia = new EditText(this);
    	txtValorReferencia.setGravity(Gravity.CENTER);
    	
    	EditText txtValorObtenido = new EditText(this);
    	txtValorObtenido.setGravity(Gravity.CENTER);
    	
    	// The frequency cell accepts signed integers, and both level cells also accept decimals,
    	// matching the Integer.parseInt and Float.parseFloat calls in Guardar.
    	txtFrecuencia.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_SIGNED);
    	txtValorReferencia.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL|InputType.TYPE_NUMBER_FLAG_SIGNED|InputType.TYPE_NUMBER_VARIATION_NORMAL);
    	txtValorObtenido.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL|InputType.TYPE_NUMBER_FLAG_SIGNED|InputType.TYPE_NUMBER_VARIATION_NORMAL);

    	if (frecuencia!=null)
    		txtFrecuencia.setText(Integer.toString(frecuencia.intValue()));
    	row.addView(txtFrecuencia);
    	
    	if (valorReferencia!=null)	
    		txtValorReferencia.setText(String.format(Locale.US,"%.1f",valorReferencia.floatValue()));
    	row.addView(txtValorReferencia);
    	
    	if (valorObtenido!=null)
    		txtValorObtenido.setText(String.format(Locale.US,"%.1f",valorObtenido.floatValue()));
    	row.addView(txtValorObtenido);
       
    	tblResultado.addView(row);
	}
	
	private void escribirOtraLinea()
	{
		// Adds an empty row at the end of the table so the user can enter a frequency that is not
		// in the base list.
		datosLinea(null,null,null);
	}
	
	/**
	 * Only "Si" acts. It deletes the stored calibration, reloads Configuracion, returns to the
	 * main panel and refreshes the curve button. "No" just closes the dialog. An exception leaves
	 * the screen as it was and shows its message.
	 */
	private void mostrarDialogoEliminar()
    {
        AlertDialog.Builder adb=new AlertDialog.Builder(this);
        adb.setCancelable(false);
        adb.setTitle("Atención");
        adb.setMessage("¿Está seguro de eliminar la calibración?");
        adb.setIcon(android.R.drawable.ic_dialog_alert);
        adb.setNegativeButton("No", null);
        adb.setPositiveButton("Si", new android.content.DialogInterface.OnClickListener()
        {
        	public void onClick(DialogInterface dialog, int which)
        	{
        		try
        		{
        			Calibracion calibracion = new Calibracion();
        			calibracion.borrarBD(new Dispositivo(Dispositivo.Componente.MIC, Dispositivo.Canal.MONO));
        			Configuracion.cargaCalibracion();
        			
        			lyCalibracion.setVisibility(View.VISIBLE);
    	        	lyFormularioCalibracion.setVisibility(View.INVISIBLE);
    	        	preguntarSalir = false;
    	        	
    	        	actualizaBotones();
        		}
        		catch(Exception ex)
        		{
        			Toast.makeText(ActCalibracionMicrofono.this, ex.getMessage(), Toast.LENGTH_LONG).show();
        		}
        	}
        });

        adb.show();
    }
	
	/**
	 * Confirming leaves the table without saving. Its rows stay in tblResultado until the next
	 * Parar or Editar clears them.
	 */
	private void mostrarDialogoSalir()
	{
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setCancelable(false);
        adb.setTitle("Atención");
        adb.setMessage("¿Está seguro de salir de la introducción de datos de la calibración?");
        adb.setIcon(android.R.drawable.ic_dialog_alert);
        adb.setNegativeButton("No", null);
        adb.setPositiveButton("Si", new android.content.DialogInterface.OnClickListener()
        {
        	public void onClick(DialogInterface dialog, int which)
        	{
        		//Salir
        		lyCalibracion.setVisibility(View.VISIBLE);
	        	lyFormularioCalibracion.setVisibility(View.INVISIBLE);
	        	preguntarSalir = false;
        	}
        });
        
        adb.show();
	}
	
    @Override 
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean consume = false;
        // Back is consumed only while the table is visible. In every other case it falls through
        // to the default handling of Activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK)&&preguntarSalir==true)
        	//Consumimos la tecla atrás y pedimos confirmación para salir del formulario
        {
        	mostrarDialogoSalir();
        	consume=true;
        }
        else 
        	consume= super.onKeyDown(keyCode, event);

        return consume;
    }

    @Override
    protected void onDestroy()
    {
        // Si se sale midiendo (giro, cierre) se cierra el diálogo y se para el sonómetro, como con Parar
        if (dialogoMuestrear != null && dialogoMuestrear.isShowing())
        {
        	dialogoMuestrear.dismiss();
        	sonometro.desactivar();
        }
        super.onDestroy();
    }
}
