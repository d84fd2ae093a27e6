/*
 * Edits a sequential audiometry test template received through the intent, then saves it to the
 * database. onCreate reads the template, fills the form from it (or from template 1 when it is
 * new), and wires the listeners. Each numeric text field and its seek bar are kept in step by a
 * text watcher and a seek bar listener that write into each other. Saving first runs
 * validaFormulario. A failure is shown as a toast. A valid form is copied into the shared
 * template, written with grabarBD, and the activity is closed.
 */
package es.ixdevan.audia.audiometria.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import es.ixdevan.audia.R;
import es.ixdevan.audia.audiometria.PlantillaTest;
import es.ixdevan.audia.audiometria.PlantillaTestSecuencialBasico;
import es.ixdevan.audia.comun.Configuracion;
import es.ixdevan.audia.comun.activity.ActAyuda;
import es.ixdevan.audia.generadorOndas.OndaSonora;

/**
 * The view fields are bound once in onCreate and then read by the listeners, so onCreate must
 * finish binding before any of them fire.
 */
public class ActGestionPlantillaTestSecuencialBasico extends Activity{
	Button btnGrabar,btnCancelar;
	ImageView btnAyuda;
	EditText txtNombrePlantillaTest, txtDescripcionPlantillaTest, txtFrecuenciaInicial, txtFrecuenciaFinal, txtIncrementoFrecuencia, txtVolumenInicial, txtVolumenFinal, txtDuracionSonido;
	
	SeekBar skbFrecuenciaInicial, skbFrecuenciaFinal, skbIncrementoFrecuencia, skbVolumenInicial, skbVolumenFinal;
	Spinner spTipoOnda; TextView lblTipoPlantilla;
	LinearLayout lyGestionPlantillaTestSecuencialBasico; 

	/**
	 * The template being edited. The save listener changes this same object in place before
	 * grabarBD, so the caller's data only changes through the save path.
	 */
	PlantillaTestSecuencialBasico plantillaTestSecuencial;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gestionplantillatestsecuencialbasico);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// While this screen is in front, the hardware volume keys adjust the music stream instead
		// of the ringer.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		lyGestionPlantillaTestSecuencialBasico=(LinearLayout)findViewById(R.id.LinearLayoutGestionPlantillaTestSecuencialBasico);
		lblTipoPlantilla= (TextView)findViewById(R.id.LblTipoPlantilla);
		txtNombrePlantillaTest= (EditText)findViewById(R.id.TxtNombrePlantillaTest);
		txtDescripcionPlantillaTest= (EditText)findViewById(R.id.TxtDescripcionPlantillaTest);
		txtFrecuenciaInicial= (EditText)findViewById(R.id.TxtFrecuenciaInicial);
		skbFrecuenciaInicial= (SeekBar)findViewById(R.id.SkbFrecuenciaInicial);
		txtFrecuenciaFinal= (EditText)findViewById(R.id.TxtFrecuenciaFinal);
		skbFrecuenciaFinal= (SeekBar)findViewById(R.id.SkbFrecuenciaFinal);
		txtIncrementoFrecuencia= (EditText)findViewById(R.id.TxtIncrementoFrecuencia);
		skbIncrementoFrecuencia= (SeekBar)findViewById(R.id.SkbIncrementoFrecuencia);
		
		txtVolumenInicial= (EditText)findViewById(R.id.TxtVolumenInicial);
		skbVolumenInicial= (SeekBar)findViewById(R.id.SkbVolumenInicial);
		txtVolumenFinal= (EditText)findViewById(R.id.TxtVolumenFinal);
		skbVolumenFinal= (SeekBar)findViewById(R.id.SkbVolumenFinal);
		txtDuracionSonido= (EditText)findViewById(R.id.TxtDuracionSonido);
		spTipoOnda= (Spinner)findViewById(R.id.SpTipoOnda);
		
		btnGrabar= (Button)findViewById(R.id.BtnGrabar);
		btnCancelar= (Button)findViewById(R.id.BtnCancelar);
		btnAyuda= (ImageView)findViewById(R.id.BtnAyuda);
		
		// This requires an intent carrying a PlantillaTestSecuencialBasico under "PLANTILLATEST".
		// The cast on the next line fails for any other serializable type.
		Bundle extras= getIntent().getExtras();
		plantillaTestSecuencial= (PlantillaTestSecuencialBasico)extras.getSerializable("PLANTILLATEST");
    	
		lblTipoPlantilla.setText("Tipo Plantilla: " + "Secuencial");
		
		// The predefined template (code 1) is read-only
		if(plantillaTestSecuencial.getCodPlantillaTest()==1){
	    	// The walk is recursive, so nested layouts and their fields are disabled as well.
	    	disableViewElements(lyGestionPlantillaTestSecuencialBasico);
	    	// This runs after the recursive disable so that Cancel ends up enabled, whatever that
	    	// pass did to it.
	    	btnCancelar.setEnabled(true);
	    }
		
		// The spinner index is later set from an enum ordinal. That only picks the right entry
		// when values(true,false) lists the types in declaration order with none skipped before
		// the chosen one.
		ArrayAdapter<OndaSonora.TipoOnda> adaptador = new ArrayAdapter<OndaSonora.TipoOnda>(this, android.R.layout.simple_spinner_item, OndaSonora.TipoOnda.values(true,false));
	    adaptador.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    spTipoOnda.setAdapter(adaptador);
	   
	    // A new template takes its numeric values and wave type from template 1 as defaults. Name
	    // and description start blank, so validation forces the user to enter a name.
	    if(plantillaTestSecuencial.getEsNuevo()){
	    	try{
	    		PlantillaTestSecuencialBasico plantillaPredefinida= (PlantillaTestSecuencialBasico)PlantillaTest.getPlantillaTest(1);
	    		txtNombrePlantillaTest.setText("");
	    		txtDescripcionPlantillaTest.setText("");
	    		txtFrecuenciaInicial.setText(String.valueOf(plantillaPredefinida.getFrecuenciaInicial()));
	    		txtFrecuenciaFinal.setText(String.valueOf(plantillaPredefinida.getFrecuenciaFinal()));
	    		txtIncrementoFrecuencia.setText(String.valueOf(plantillaPredefinida.getIncrementoFrecuencia()));
	    		txtVolumenInicial.setText(String.valueOf(plantillaPredefinida.getVolumenInicial()));
	    		txtVolumenFinal.setText(String.valueOf(plantillaPredefinida.getVolumenFinal()));
	    		txtDuracionSonido.setText(String.valueOf(plantillaPredefinida.getDuracionSonido()));
	    		spTipoOnda.setSelection(plantillaPredefinida.getOndaSonora().getTipoOnda().ordinal());
	    	}catch(Exception e){e.printStackTrace();}
	    }else{
	    	txtNombrePlantillaTest.setText(plantillaTestSecuencial.getNombre());
	    	txtDescripcionPlantillaTest.setText(plantillaTestSecuencial.getDescripcion());
	    	txtFrecuenciaInicial.setText(String.valueOf(plantillaTestSecuencial.getFrecuenciaInicial()));
	    	txtFrecuenciaFinal.setText(String.valueOf(plantillaTestSecuencial.getFrecuenciaFinal()));
	    	txtIncrementoFrecuencia.setText(String.valueOf(plantillaTestSecuencial.getIncrementoFrecuencia()));
	    	txtVolumenInicial.setText(String.valueOf(plantillaTestSecuencial.getVolumenInicial()));
	    	txtVolumenFinal.setText(String.valueOf(plantillaTestSecuencial.getVolumenFinal()));
	    	txtDuracionSonido.setText(String.valueOf(plantillaTestSecuencial.getDuracionSonido()));
	    	spTipoOnda.setSelection(plantillaTestSecuencial.getOndaSonora().getTipoOnda().ordinal());
	    }
	   
	    // The spinner is disabled on both paths, so the wave type saved in the click handler is
	    // always the one selected here.
	    spTipoOnda.setEnabled(false);
	    
	    // Frequencies are limited to half the sampling rate, the highest a sampled signal can
	    // represent. For example, 44100 gives 22050. validaFormulario applies the same limit.
	    // The maximum is set before the progress, which setProgress clamps to it.
	    skbFrecuenciaInicial.setMax(Configuracion.getInt("frecuenciaMuestreo")/2);
	    skbFrecuenciaInicial.setProgress(Integer.parseInt(txtFrecuenciaInicial.getText().toString()));
	    
	    skbFrecuenciaFinal.setMax(Configuracion.getInt("frecuenciaMuestreo")/2);
	    skbFrecuenciaFinal.setProgress(Integer.parseInt(txtFrecuenciaFinal.getText().toString()));
	    
	    skbIncrementoFrecuencia.setMax(Configuracion.getInt("frecuenciaMuestreo")/2);
	    skbIncrementoFrecuencia.setProgress(Integer.parseInt(txtIncrementoFrecuencia.getText().toString()));
	    
	   
	    // The volume bars keep the maximum set in the layout. validaFormulario separately limits
	    // volumes to 0-100.
	    skbVolumenInicial.setProgress(Integer.parseInt(txtVolumenInicial.getText().toString()));
	    skbVolumenFinal.setProgress(Integer.parseInt(txtVolumenFinal.getText().toString()));
	   
	    
	    // Validation runs before any setter, so a rejected form leaves the template untouched. If
	    // grabarBD throws, the in-memory template has already been changed, but finish is skipped
	    // and the screen stays open.
	    btnGrabar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try{
					validaFormulario();
					
					plantillaTestSecuencial.setNombre(txtNombrePlantillaTest.getText().toString());
					plantillaTestSecuencial.setDescripcion(txtDescripcionPlantillaTest.getText().toString());
					plantillaTestSecuencial.setFrecuenciaInicial(Integer.parseInt(txtFrecuenciaInicial.getText().toString()));
					plantillaTestSecuencial.setFrecuenciaFinal(Integer.parseInt(txtFrecuenciaFinal.getText().toString()));
					plantillaTestSecuencial.setIncrementoFrecuencia(Integer.parseInt(txtIncrementoFrecuencia.getText().toString()));
					plantillaTestSecuencial.setVolumenInicial(Integer.parseInt(txtVolumenInicial.getText().toString()));
					plantillaTestSecuencial.setVolumenFinal(Integer.parseInt(txtVolumenFinal.getText().toString()));
					plantillaTestSecuencial.setDuracionSonido(Integer.parseInt(txtDuracionSonido.getText().toString()));
					// A fresh OndaSonora is built from only the selected type. Nothing else from
					// the previous wave object is carried over.
					plantillaTestSecuencial.setOndaSonora(new OndaSonora(((OndaSonora.TipoOnda)spTipoOnda.getSelectedItem())));
					
					plantillaTestSecuencial.grabarBD();
					
					finish();
				}catch(Exception e){
					// The toast shows the validation list or the message of any other exception,
					// such as a NumberFormatException from a non-numeric duration.
					Toast.makeText(ActGestionPlantillaTestSecuencialBasico.this, e.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
		});
	    
	    btnCancelar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	    
	    // Empty or non-numeric text makes parseInt throw; the empty catch swallows it and leaves
	    // the bar where it was. An out-of-range value is clamped by setProgress. With max 22050,
	    // typing 30000 moves the bar to 22050, and if that changes the progress, the bar listener
	    // rewrites the text to "22050". If the bar was already at 22050, no callback fires, the
	    // text keeps 30000, and validation rejects it on save.
	    txtFrecuenciaInicial.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				try {
					skbFrecuenciaInicial.setProgress(Integer.parseInt(txtFrecuenciaInicial.getText().toString()));
				} catch (Exception e) {}
			}
		});
	    
	    skbFrecuenciaInicial.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			@Override 
			public void onProgressChanged(SeekBar seekBar, int progreso,boolean fromUser) {
				// The comparison stops the loop between the two listeners. setText fires
				// afterTextChanged, which calls setProgress with the same value, which does not
				// fire this callback again. It compares text, so an emptied field takes the value.
				if(!String.valueOf(progreso).equals(txtFrecuenciaInicial.getText().toString())){
					txtFrecuenciaInicial.setText(String.valueOf(progreso));
					// setText leaves the cursor at the start, so it is moved to the end to let
					// typing continue after the digits.
					Selection.setSelection(txtFrecuenciaInicial.getText(), txtFrecuenciaInicial.getText().toString().length());
				}
			}
		});
	    
	    // The final frequency uses the same two-way pairing as the initial one, with the same
	    // half-sample-rate maximum.
	    txtFrecuenciaFinal.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				try {
					skbFrecuenciaFinal.setProgress(Integer.parseInt(txtFrecuenciaFinal.getText().toString()));
				} catch (Exception e) {}
			}
		});
	    
	    skbFrecuenciaFinal.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			@Override 
			public void onProgressChanged(SeekBar seekBar, int progreso,boolean fromUser) {
				// The text comparison also normalises the field. Typing "0500" moves the bar to
				// 500, the callback sees that "500" differs from "0500", and the field is
				// rewritten to "500".
				if(!String.valueOf(progreso).equals(txtFrecuenciaFinal.getText().toString())){
					txtFrecuenciaFinal.setText(String.valueOf(progreso));
					Selection.setSelection(txtFrecuenciaFinal.getText(), txtFrecuenciaFinal.getText().toString().length());
				}
			}
		});
	    
	    // The increment is bounded by the same maximum as the frequencies, so on the bar it can be
	    // as large as the whole range.
	    txtIncrementoFrecuencia.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				try {
					skbIncrementoFrecuencia.setProgress(Integer.parseInt(txtIncrementoFrecuencia.getText().toString()));
				} catch (Exception e) {}
			}
		});
	    
	    skbIncrementoFrecuencia.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			@Override 
			public void onProgressChanged(SeekBar seekBar, int progreso,boolean fromUser) {
				// A negative typed value is clamped to 0 by setProgress, and then, if the progress
				// changed, the text is replaced with "0" here.
				if(!String.valueOf(progreso).equals(txtIncrementoFrecuencia.getText().toString())){
					txtIncrementoFrecuencia.setText(String.valueOf(progreso));
					Selection.setSelection(txtIncrementoFrecuencia.getText(), txtIncrementoFrecuencia.getText().toString().length());
				}
			}
		});
	    
	    // The volume pairs work like the frequency pairs but against the layout's bar maximum
	    // rather than one derived from the sample rate.
	    txtVolumenInicial.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				try {
					skbVolumenInicial.setProgress(Integer.parseInt(txtVolumenInicial.getText().toString()));
				} catch (Exception e) {}
			}
		});
	    
	    skbVolumenInicial.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			@Override 
			public void onProgressChanged(SeekBar seekBar, int progreso,boolean fromUser) {
				// Programmatic changes such as the initial setProgress in onCreate also reach this
				// callback. They leave the text alone because it already matches.
				if(!String.valueOf(progreso).equals(txtVolumenInicial.getText().toString())){
					txtVolumenInicial.setText(String.valueOf(progreso));
					Selection.setSelection(txtVolumenInicial.getText(), txtVolumenInicial.getText().toString().length());
				}
			}
		});
	    
	    txtVolumenFinal.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				try{
					skbVolumenFinal.setProgress(Integer.parseInt(txtVolumenFinal.getText().toString()));
				}catch(Exception e){}
			}
		});
	    
	    skbVolumenFinal.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			@Override 
			public void onProgressChanged(SeekBar seekBar, int progreso,boolean fromUser) {
				if(!String.valueOf(progreso).equals(txtVolumenFinal.getText().toString())){
					txtVolumenFinal.setText(String.valueOf(progreso));
					Selection.setSelection(txtVolumenFinal.getText(), txtVolumenFinal.getText().toString().length());
				}
			}
		});
	    
	    // The help screen is told which page to show through the "AYUDA" extra.
	    btnAyuda.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent= new Intent(ActGestionPlantillaTestSecuencialBasico.this, ActAyuda.class);
				intent.putExtra("AYUDA", "gestionPlantillaTest.html");
				startActivity(intent);
			}
		});
	}
		
	/**
	 * Depth-first over the whole subtree. Containers are disabled as well as their children, and
	 * each view is visited once.
	 */
	private void disableViewElements(ViewGroup container) {
	    for (int i = 0; i < container.getChildCount(); i++) {
	    	container.getChildAt(i).setEnabled(false);
	    	if (container.getChildAt(i) instanceof ViewGroup) {
	    		disableViewElements((ViewGroup) container.getChildAt(i));
	    	}
	    }
	}
	
	/**
	 * Every field is checked and each problem is appended, so one exception reports them all. For
	 * example, an empty name with an initial volume of 150 gives "Error en los datos:" followed by
	 * "Nombre vacio" and "Volumen Inicial no válido (0-100)" on separate lines. Non-numeric text
	 * makes parseInt throw here, before the list is built.
	 */
	private void validaFormulario() throws Exception{
		String mensajeError="";
		String frecuenciaInicial, frecuenciaFinal, incrementoFrecuencia, volumenInicial, volumenFinal;
		if(txtNombrePlantillaTest.getText().toString().equals("")) mensajeError+="\n - Nombre vacio";
		
		frecuenciaInicial=txtFrecuenciaInicial.getText().toString();
		// The limit is read once and used for all three frequency fields, the same bound onCreate
		// gives their seek bars.
		int frecMax= Configuracion.getInt("frecuenciaMuestreo")/2;
		// The empty check comes first, so parseInt is never called on empty text.
		if(frecuenciaInicial.equals("")) mensajeError+="\n - Frecuencia Inicial vacio";
		else if(Integer.parseInt(frecuenciaInicial)<0 || Integer.parseInt(frecuenciaInicial)>frecMax) mensajeError+="\n - Frecuencia Inicial no valida (0-"+frecMax+")";
		
		frecuenciaFinal=txtFrecuenciaFinal.getText().toString();
		if(frecuenciaFinal.equals("")) mensajeError+="\n - Frecuencia Final vacio";
		else if(Integer.parseInt(frecuenciaFinal)<0 || Integer.parseInt(frecuenciaFinal)>frecMax) mensajeError+="\n - Frecuencia Final no valida (0-"+frecMax+")";
		
		incrementoFrecuencia=txtIncrementoFrecuencia.getText().toString();
		if(incrementoFrecuencia.equals("")) mensajeError+="\n - Incremento Frecuencia vacio";
		else if(Integer.parseInt(incrementoFrecuencia)<0 || Integer.parseInt(incrementoFrecuencia)>frecMax) mensajeError+="\n - Incremento Frecuencia no valido (0-"+frecMax+")";

		volumenInicial=txtVolumenInicial.getText().toString();
		if(volumenInicial.equals("")) mensajeError+="\n - Volumen Inicial vacio";
		else if(Integer.parseInt(volumenInicial)<0 || Integer.parseInt(volumenInicial)>100) mensajeError+="\n - Volumen Inicial no válido (0-100)";
		
		volumenFinal=txtVolumenFinal.getText().toString();
		if(volumenFinal.equals("")) mensajeError+="\n - Volumen Final vacio";
		else if(Integer.parseInt(volumenFinal)<0 || Integer.parseInt(volumenFinal)>100) mensajeError+="\n - Volumen Final no válido (0-100)";
		
		// Duration is only checked for emptiness. Any integer passes here, and non-numeric text
		// fails later, in the save handler's parseInt.
		if(txtDuracionSonido.getText().toString().equals("")) mensajeError+="\n - Duracion Sonido vacio";
		
		// The exception is thrown only when at least one problem was appended. An empty message
		// means the form passed.
		if(!mensajeError.equals("")) throw new Exception("Error en los datos:"+mensajeError);
	}
}
