/*
 * Shows a chart of each device's frequency response relative to its own level at 1000 Hz, for a
 * list of devices passed in the launching intent. onCreate reads that list and builds one trace
 * per device that has calibration points, through inicializaDatosGrafica and getPuntosGrafica. It
 * then sets up the chart view from 0 Hz to half the configured sampling rate and attaches its
 * legend. Button listeners toggle the grid, cycle the drawing style, open help, or email a PNG of
 * the chart with a zipped CSV of each device's calibration. The grid flag and the chart type are
 * activity fields that the listeners read and change.
 */
package es.ixdevan.audia.calibracion.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import es.ixdevan.audia.R;
import es.ixdevan.audia.calibracion.Calibracion;
import es.ixdevan.audia.calibracion.Dispositivo;
import es.ixdevan.audia.calibracion.Dispositivo.Componente;
import es.ixdevan.audia.comun.Configuracion;
import es.ixdevan.audia.comun.DatosGrafica;
import es.ixdevan.audia.comun.activity.ActAyuda;
import es.ixdevan.audia.util.Compresor;
import es.ixdevan.audia.util.Email;
import es.ixdevan.audia.view.GraficoCurvaRespuestaFrecuencia;
import es.ixdevan.audia.view.GraficoCurvaRespuestaFrecuencia.TipoGrafica;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.TreeMap;

/** Actividad que muestra una gráfica con la curva de respuesta en frecuencia de uno o más dispositivos. 
 * Se invoca con un parámetro, que es una lista (serializable) de dispositivos */
public class ActCurvaRespuestaFrecuencia extends Activity {

	FrameLayout frameGrafica,frameLeyenda;
	GraficoCurvaRespuestaFrecuencia grafico;

	ArrayList<Dispositivo> aDispositivo; // Lista de canales a mostrar
	ArrayList<DatosGrafica> aDatosGrafica; // Datos de la gráfica (un trazo por canal)
	/**
	 * ARGB colour for each trace, picked by the device's position in aDispositivo.
	 */
	int[] coloresGrafica ={0xFF0000FF,0xFFFF0000,0xFF00FFFF,0xFF00FF00,0xFF888888,0xFFFF00FF};
	TextView lblUsuario;

	ImageView btnAyuda;	
	ImageView btnEmail;
	ImageView btnCuadricula;
	ImageView btnLineas;

	int frecuenciaMin,frecuenciaMax;
	boolean escalaLogaritmica;
	boolean dibujarCuadricula;
	GraficoCurvaRespuestaFrecuencia.TipoGrafica tipoGrafica;

	@Override
	/** Método invocado al crear la actividad */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.curvarespuestafrecuencia);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		lblUsuario = (TextView) this.findViewById(R.id.LblUsuario);
		btnEmail= (ImageView) this.findViewById(R.id.BtnEmail);
		btnCuadricula = (ImageView) this.findViewById(R.id.BtnCuadricula);
		btnLineas = (ImageView) this.findViewById(R.id.BtnLineas);
		btnAyuda= (ImageView) this.findViewById(R.id.BtnAyuda);	

		aDispositivo  =  (ArrayList<Dispositivo>) this.getIntent().getSerializableExtra("ADISPOSITIVO");
		
		escalaLogaritmica=true; 
		// Must run after aDispositivo is set and before setDatosGrafica receives aDatosGrafica.
		inicializaDatosGrafica();
		dibujarCuadricula=false;
		tipoGrafica=TipoGrafica.SPLINE;

		// Crea la gráfica
		frameGrafica = (FrameLayout) findViewById(R.id.FrameGrafica);
		grafico = new GraficoCurvaRespuestaFrecuencia(this);
		frecuenciaMin=0;
		// Half the sampling rate, e.g. 44100 gives 22050 Hz. This matches the upper point that
		// Configuracion.cargaCalibracion adds to every calibration curve.
		frecuenciaMax=Configuracion.getInt("frecuenciaMuestreo")/2;
		grafico.setFrecuenciaMin(frecuenciaMin);
		grafico.setFrecuenciaMax(frecuenciaMax);
		grafico.setDatosGrafica(this.aDatosGrafica);
		grafico.setCuadricula(dibujarCuadricula);
		grafico.setTipoGrafica(tipoGrafica);
			
		// Only the first device's component is used as the legend header.
		grafico.setCabeceraLeyenda(aDispositivo.get(0).getComponente().toString());
		frameLeyenda = (FrameLayout) findViewById(R.id.FrameLeyenda);
		grafico.muestraLeyenda(frameLeyenda);
		frameGrafica.addView(grafico);

		//el listener del boton de email
		btnEmail.setOnClickListener(new OnClickListener() { 
			public void onClick(View v) {

				ArrayList<Uri> adjuntos = new ArrayList<Uri>();
				
				// Imagen de la gráfica
				try {
					// If creating or writing the image fails, the email is still sent without it.
					File ficheroGrafica = File.createTempFile("grafica", ".png");
					grafico.creaImagen(ficheroGrafica);
					adjuntos.add(Uri.fromFile(ficheroGrafica));
				} catch (IOException e) {
					e.printStackTrace();
				}

				// Fichero de calibración
				for(int i=0;i<aDispositivo.size();i++) {
					try {
						Dispositivo dispositivo = aDispositivo.get(i);

						File ficheroSinComprimir;
						ficheroSinComprimir = File.createTempFile("audia.calibracion."+dispositivo.toString(), ".csv");

						// A device without calibration gets null here, and the exception that
						// follows is caught below.
						Calibracion calibracion = Configuracion.getCalibracion(dispositivo);
						calibracion.getCSV(ficheroSinComprimir);

						String pathNoComprimido=ficheroSinComprimir.getAbsolutePath();
						// The zip path is the CSV path with ".zip" appended, so "x.csv" becomes
						// "x.csv.zip".
						String pathComprimido=pathNoComprimido+".zip";

						Compresor.comprime(pathNoComprimido, pathComprimido);

						adjuntos.add(Uri.fromFile(new File(pathComprimido)));
					}
					catch(Exception excepcion) {
						excepcion.printStackTrace();
					}
				}

				// Lanza el mail
				String[] destinatarios = new String[] {Configuracion.get(Configuracion.PARAM_CORREO_ELEC)};
				// The single recipient is the address stored under PARAM_CORREO_ELEC.
				Email.enviar(ActCurvaRespuestaFrecuencia.this, destinatarios, "AudiA-Curva de respuesta en frecuencia",
						"Esto es un email generado desde la app AudiA", adjuntos);

			}
		});	

		btnCuadricula.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if(dibujarCuadricula)
					dibujarCuadricula=false;
				else
					dibujarCuadricula=true;

				grafico.setCuadricula(dibujarCuadricula);
				// invalidate forces the view to redraw with the new grid setting.
				grafico.invalidate();

			}
		});

		//el listener del boton que cambia al siguiente tipo de gráfica
		btnLineas.setOnClickListener(new OnClickListener() { 
			public void onClick(View v) {
				// Steps through the enum in declared order and wraps around: with n values,
				// ordinal n-1 becomes n % n = 0.
				tipoGrafica= TipoGrafica.values()[(tipoGrafica.ordinal()+1)%TipoGrafica.values().length];
				grafico.setTipoGrafica(tipoGrafica);				
				grafico.invalidate();		      
			}
		});	
		
		// Lanza la ayuda
		btnAyuda.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {	
				Intent intent = new Intent(ActCurvaRespuestaFrecuencia.this, ActAyuda.class);
				// ActAyuda receives the help page name under the "AYUDA" extra.
				intent.putExtra("AYUDA", "curvaRespuestaFrecuencia.html");
				startActivity(intent);
			}
		});	

	}

	/** Inicializa los datos que se usarán para montar la gráfica de la respuesta en frecuencia */
	private void inicializaDatosGrafica() {
		// The existing list is cleared rather than replaced, so anyone holding this reference sees
		// the rebuilt traces.
		if(this.aDatosGrafica==null)
			this.aDatosGrafica = new ArrayList<DatosGrafica>();
		else
			this.aDatosGrafica.clear();

		for(int i=0;i<aDispositivo.size();i++) {
			Dispositivo dispositivo = aDispositivo.get(i);
			Calibracion calibracion = Configuracion.getCalibracion(dispositivo);
			TreeMap<Float, Float> puntosGrafica =getPuntosGrafica(dispositivo, calibracion);
			// A device with no points gets no trace, but it still uses up its colour index i, so
			// colours stay tied to list position.
			if(puntosGrafica.size()>0) {
				DatosGrafica datosGrafica = new DatosGrafica(coloresGrafica[i],dispositivo.getCanal().getDescCorta(),puntosGrafica);
				datosGrafica.setCabecera(dispositivo.getComponente().toString());
				aDatosGrafica.add(datosGrafica);
			}			
		}
	}
	
	/** Devuelve la lista de puntos que se graficarán en la curva de respuesta de un dispositivo */
	private TreeMap<Float,Float> getPuntosGrafica(Dispositivo dispositivo, Calibracion calibracion) {
		// Returns an empty map when calibracion is null, and the caller then skips that device.
		TreeMap<Float,Float> puntosGrafica = new TreeMap<Float,Float>();

		if(calibracion!=null) {
			// Calcula respuesta en frecuencia en función de la calibración
			Iterator<Entry<Integer, Float[]>> it = calibracion.getRespuestaFrecuencia().entrySet().iterator();
			// Reference level: every y value is a difference from the 1000 Hz level.
			float calibracion1000 = calibracion.getdB(1000);
			while(it.hasNext()) {
				Entry<Integer, Float[]> e = it.next();
				int frecuencia = e.getKey();
				// The third element of each stored array is the value charted as dB.
				float dB = e.getValue()[2];
				Float x = (float) frecuencia;
				Float y;
				// The sign flips for microphones. With 62 dB at 4000 Hz and 60 dB at 1000 Hz, a
				// speaker plots +2 and a MIC plots -2.
				if (dispositivo.getComponente() == Componente.MIC)
					y = calibracion1000- dB;
				else
					y = dB - calibracion1000;

				puntosGrafica.put(x, y);
			}
		}
		
		return puntosGrafica;
	}

}
