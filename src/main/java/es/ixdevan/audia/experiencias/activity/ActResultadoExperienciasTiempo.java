/*
 * Shows a recorded audio file as a time-domain graph and offers actions on it. onCreate reads the
 * experiment name, a serialized FicheroAudio, the frequency range and the duration from the
 * launching Intent, then builds a GraficoTiempo inside the layout's frame. It wires four buttons:
 * email the graph image with the zipped recording, toggle the grid, open the spectrum view for the
 * same file, and open a help page. On recreation, the audio object, its sample count and the
 * graph's point arrays are saved and fed back to the graph, and the zip made for email is deleted
 * when the activity is destroyed.
 */
package es.ixdevan.audia.experiencias.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import es.ixdevan.audia.R;
import es.ixdevan.audia.comun.Configuracion;
import es.ixdevan.audia.comun.activity.ActAyuda;
import es.ixdevan.audia.util.Compresor;
import es.ixdevan.audia.util.Email;
import es.ixdevan.audia.util.FicheroAudio;
import es.ixdevan.audia.view.GraficoTiempo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ActResultadoExperienciasTiempo extends Activity  {

	private FrameLayout container;
    GraficoTiempo grafico;
    boolean dibujarCuadricula;
    Button btnAceptar, btnCancelar;
    ImageView btnEmail, btnCuadricula, btnGraficaEspectro, btnAyuda;
    String experiencia;
    /**
     * -1 is what the getIntExtra calls in onCreate fall back to when the launching Intent leaves
     * that extra out.
     */
    int frecInicial=-1, frecFinal=-1, duracion=-1;
    /**
     * Set only by the email button and deleted in onDestroy, so only the most recent zip is
     * removed.
     */
    File fileComprimido;
    FicheroAudio fichAudio=null;
    int numSamplesGrabados=0;
    /**
     * Filled only by recuperaEstado from saved state, then handed to the graph.
     */
    float[] sampleMinNegativo = null;
	float[] sampleMaxPositivo = null;
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.resultadoexperienciastiempo);
        
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
		setVolumeControlStream(AudioManager.STREAM_MUSIC);	// se establece que los botones de subir y bajar volumen controlan el volumen multimedia

		Intent intent = getIntent();
		experiencia = intent.getStringExtra("EXPERIENCIA");
		// The FICHAUDIO extra is required: without it fichAudio is null and the next line throws
		// NullPointerException.
		fichAudio = (FicheroAudio) intent.getSerializableExtra("FICHAUDIO");
		numSamplesGrabados = fichAudio.getNumSamplesGrabados();
		frecInicial = intent.getIntExtra("FRECINICIAL",-1);
		frecFinal = intent.getIntExtra("FRECFINAL",-1);
		duracion = intent.getIntExtra("DURACION",-1);
		
        btnEmail = (ImageView) findViewById(R.id.BtnEmail);
        btnCuadricula = (ImageView) findViewById(R.id.BtnCuadricula);
        btnGraficaEspectro = (ImageView) findViewById(R.id.BtnGraficaEspectro);
        btnAyuda = (ImageView) findViewById(R.id.BtnAyuda);
        
        dibujarCuadricula = true;
        
        container = (FrameLayout)findViewById(R.id.FrameExperienciasEspectro);
        grafico = new GraficoTiempo(this);
        
        // The sampling rate, range and grid flag are set before the audio object is handed to the
        // graph at the end of onCreate.
        grafico.setRangoFrecuencias(fichAudio.getFrecuenciaMuestreo(), frecInicial, frecFinal, duracion);
        grafico.setCuadricula(dibujarCuadricula);
        
        if (sampleMinNegativo!=null && sampleMaxPositivo!=null) {	// se comprueba si se ha podido recuperar algún estado
        	grafico.actualizaArrayPuntos(sampleMinNegativo, sampleMaxPositivo);
		}
        
        container.addView(grafico);
        
        btnEmail.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				ArrayList<Uri> adjuntos = new ArrayList<Uri>();
				// A failure creating the PNG is only printed, so the email can still go out with
				// the zip alone.
				try {
					File file = File.createTempFile("grafica", ".png");
					grafico.creaImagen(file);
					adjuntos.add(Uri.fromFile(file));
			    } catch (Exception e) {
			        e.printStackTrace();
			    }
				// An IOException while zipping skips sending the email entirely.
				try {
					
					String ficheroSinComprimir = fichAudio.getPathFichero();
					// The zip is written beside the recording, with ".zip" appended to its full
					// path.
					String ficheroComprimido = ficheroSinComprimir+".zip";
					Compresor.comprime(ficheroSinComprimir, ficheroComprimido);
					fileComprimido = new File(ficheroComprimido);
					adjuntos.add(Uri.fromFile(fileComprimido));
					
					// The single recipient is the address stored under the "correoelectronico"
					// configuration key.
					String[] destinatarios = {Configuracion.get("correoelectronico")};
					Email.enviar(ActResultadoExperienciasTiempo.this, destinatarios, ("AudiA-"+experiencia), "Esto es un email generado desde la app AudiA", adjuntos);
					
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
        
        btnCuadricula.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				if (dibujarCuadricula) {
					dibujarCuadricula = false;
				}
				else {
					dibujarCuadricula = true;
				}
				// The graph is redrawn through invalidate so the toggled grid shows at once.
				grafico.setCuadricula(dibujarCuadricula);
				grafico.invalidate();
			}
		});
        
        btnGraficaEspectro.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				Intent intent = new Intent(ActResultadoExperienciasTiempo.this, ActResultadoExperienciasEspectro.class);
				
				// Only the experiment name and the audio object are passed on, not the frequency
				// range or the duration.
				intent.putExtra("EXPERIENCIA", experiencia);
				intent.putExtra("FICHAUDIO", fichAudio);
				startActivity(intent);
			}
		});
        
        btnAyuda.setOnClickListener(new View.OnClickListener() {
 			
 			public void onClick(View arg0) {
 				Intent intent = new Intent(ActResultadoExperienciasTiempo.this, ActAyuda.class);
 				intent.putExtra("AYUDA", "resultadoExperienciasTiempo.html");
 		        startActivity(intent);
 			}
 		});
        // This must run after grafico exists, because recuperaEstado calls methods on it; it
        // replaces the fichAudio read from the Intent with the saved one.
        if(savedInstanceState!=null) {	// se trata de recuperar la actividad
			recuperaEstado(savedInstanceState);
		}
        new Thread(){
        	public void run(){
        		grafico.setFicheroAudio(fichAudio);
        		grafico.invalidate();
        	};
        }.run();
    }
    
    private void recuperaEstado(Bundle savedInstanceState) {
    	
    	if (savedInstanceState!=null) {
    		fichAudio  = (FicheroAudio) savedInstanceState.getSerializable("fichAudio");	// se recuperan los valores del estado guardado
    		numSamplesGrabados = savedInstanceState.getInt("numSamplesGrabados");
    		// The restored sample count is written back onto the restored object before the graph
    		// receives it.
    		fichAudio.setNumSamplesGrabados(numSamplesGrabados);
    		grafico.setFicheroAudio(fichAudio);    		
    		
    		// If the saved state has no point arrays, getFloatArray returns null and those nulls
    		// are passed to the graph.
    		sampleMinNegativo = savedInstanceState.getFloatArray("sampleMinNegativo");
    		sampleMaxPositivo = savedInstanceState.getFloatArray("sampleMaxPositivo");
    		grafico.actualizaArrayPuntos(sampleMinNegativo, sampleMaxPositivo);
		}
    }
    
    protected void onSaveInstanceState(Bundle outState) {
	    // Writes the same keys that recuperaEstado reads back; the point arrays are stored only
	    // once the graph exists.
	    outState.putSerializable("fichAudio", fichAudio);
	    outState.putInt("numSamplesGrabados", numSamplesGrabados);
	    if (grafico!=null) {
	    	outState.putFloatArray("sampleMinNegativo", grafico.getSampleMinNegativo());
	    	outState.putFloatArray("sampleMaxPositivo", grafico.getSampleMaxPositivo());
	    }
	}
    
    protected void onDestroy() {
        super.onDestroy();
        if (fileComprimido!=null) {
        	// The boolean result of delete is ignored.
        	fileComprimido.delete();
        }
    }
}
