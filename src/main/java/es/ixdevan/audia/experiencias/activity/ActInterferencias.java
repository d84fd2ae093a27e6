/*
 * Plays a tone at a chosen frequency and volume while a Sonometro shows the RMS level in dBA
 * inside a modal dialog. onCreate binds the form and keeps each text box and its seek bar in step,
 * and the generate button opens the dialog only after the form passes validation. The dialog
 * starts the meter first, then builds and starts a 16-bit stereo generator with the same volume on
 * both channels. When the generator finishes, its listener clears the shared generator field and
 * turns the meter off, and the meter's end callback dismisses the dialog. The dialog's Stop button
 * and the back key both stop playback through that same field.
 */
package es.ixdevan.audia.experiencias.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import es.ixdevan.audia.R;
import es.ixdevan.audia.comun.Altavoz;
import es.ixdevan.audia.comun.Configuracion;
import es.ixdevan.audia.comun.Decibelios;
import es.ixdevan.audia.comun.TipoIntensidad;
import es.ixdevan.audia.comun.activity.ActAyuda;
import es.ixdevan.audia.generadorOndas.GeneradorOndaSonora;
import es.ixdevan.audia.generadorOndas.GeneradorOndaSonora16BitsAmplitudATStreamStereo;
import es.ixdevan.audia.generadorOndas.OndaSonora;
import es.ixdevan.audia.generadorOndas.OndaSonora.TipoOnda;
import es.ixdevan.audia.generadorOndas.listener.OnGeneradorOndaSonoraCambioEstadoListener;
import es.ixdevan.audia.herramientas.Espectrometro.DuracionIntervaloMuestreo;
import es.ixdevan.audia.herramientas.Sonometro;
import es.ixdevan.audia.herramientas.listener.OnSonometroCambioEstadoListener;

public class ActInterferencias extends Activity
{

    ImageButton btnGenerar;
    ImageView btnAyuda;
    Spinner spTipoOnda;
    Spinner spIntervaloMuestreo;
    SeekBar skbFrecuencia;
    SeekBar skbVolumen;
    EditText txtFrecuencia;
    EditText txtVolumen;
    RadioGroup rgAltavoz;
    RadioGroup rgFormatoFichero;
    Altavoz altavozSeleccionado;

    /**
     * Holds getValor() of the sampling-interval spinner's current entry and is passed to the
     * Sonometro as its second argument; only the spinner's selection listener writes it, so it
     * stays 0 until that listener has run.
     */
    int intervaloMuestreoSeleccionado;
    /**
     * Null whenever no generator is playing. It is shared by the Stop button, the generator's
     * finish listener and onKeyDown, which each check or clear it.
     */
    private GeneradorOndaSonora generadorOndaSonora=null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.interferencias);


        // Keeps the display awake while the tone plays and levels are read.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // While this screen is visible, the hardware volume keys adjust the music stream instead
        // of the ringer.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);


        txtFrecuencia=(EditText)findViewById(R.id.TxtFrecuencia);
        skbFrecuencia=(SeekBar)findViewById(R.id.SkbFrecuencia);
        txtVolumen=(EditText)findViewById(R.id.TxtVolumen);
        skbVolumen=(SeekBar)findViewById(R.id.SkbVolumen);
        rgAltavoz=(RadioGroup)findViewById(R.id.RgAltavoz);
        spIntervaloMuestreo=(Spinner)findViewById(R.id.SpIntervaloMuestreo);
        spTipoOnda=(Spinner)findViewById(R.id.SpTipoOnda);
        btnGenerar=(ImageButton)findViewById(R.id.BtnGenerar);
        btnAyuda=(ImageView)findViewById(R.id.BtnAyuda);

        txtFrecuencia.setText(String.valueOf(1000));
        skbFrecuencia.setProgress(Integer.parseInt(txtFrecuencia.getText().toString()));
        // The upper bound is half the configured sampling rate, the same limit validaFormulario
        // enforces; with a rate of 44100 this is 22050 Hz.
        skbFrecuencia.setMax(Configuracion.getInt("frecuenciaMuestreo")/2);

        txtVolumen.setText(String.valueOf(100));
        skbVolumen.setProgress(Integer.parseInt(txtVolumen.getText().toString()));

        ArrayAdapter<DuracionIntervaloMuestreo> adaptadorIntervaloMuestreo = new ArrayAdapter<DuracionIntervaloMuestreo>(this, android.R.layout.simple_spinner_item,DuracionIntervaloMuestreo.values());
        adaptadorIntervaloMuestreo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spIntervaloMuestreo.setAdapter(adaptadorIntervaloMuestreo);
        // Configuracion stores the enum constant's name. valueOf turns it back into the constant,
        // and its ordinal is a valid adapter position because the adapter was filled from values()
        // in declaration order. A stored name matching no constant makes valueOf throw.
        spIntervaloMuestreo.setSelection(DuracionIntervaloMuestreo.valueOf(Configuracion.get("intervaloMuestreo")).ordinal());
        spIntervaloMuestreo.setOnItemSelectedListener(new OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,int pos, long id)
            {
                // The pos argument is ignored; the value is read from the spinner's selected item
                // instead.
                intervaloMuestreoSeleccionado=((DuracionIntervaloMuestreo)spIntervaloMuestreo.getSelectedItem()).getValor();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        ArrayAdapter<TipoOnda> adaptador = new ArrayAdapter<OndaSonora.TipoOnda>(this, android.R.layout.simple_spinner_item,OndaSonora.TipoOnda.values());
        adaptador.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spTipoOnda.setAdapter(adaptador);
        // The wave type is fixed to sinusoidal and the spinner is disabled, so every dialog builds
        // a sine wave; the spinner only displays the type.
        spTipoOnda.setSelection(OndaSonora.TipoOnda.SINUSOIDAL.ordinal());
        spTipoOnda.setEnabled(false);

        btnGenerar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                try
                {
                    // Any validation error, or a parse failure inside validation, lands in the
                    // catch below as a toast, and the dialog is not opened.
                    validaFormulario();
                    mostrarDialogoInformacionOndaSonora();
                }
                catch (Exception exception)
                {
                    Toast.makeText(ActInterferencias.this, exception.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });

        txtFrecuencia.addTextChangedListener(new TextWatcher()
        {
            public void onTextChanged(CharSequence s, int start, int before, int count){}

            public void beforeTextChanged(CharSequence s, int start, int count, int after){}

            public void afterTextChanged(Editable s)
            {
                try
                {
                    // Empty or non-numeric text makes parseInt throw, and that failure is ignored
                    // so the bar keeps its last position. setProgress clamps values outside the
                    // bar's range.
                    skbFrecuencia.setProgress(Integer.parseInt(txtFrecuencia.getText().toString()));
                }
                catch (Exception e)
                {
                }
            }
        });

        skbFrecuencia.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            public void onStopTrackingTouch(SeekBar seekBar)
            {

            }

            public void onStartTrackingTouch(SeekBar seekBar)
            {

            }

            public void onProgressChanged(SeekBar seekBar, int progreso, boolean fromUser)
            {
                // This guard stops the text→bar→text loop and normalises the text. Typing "0100"
                // sets progress 100, and since "100" differs from "0100" the text is rewritten.
                // Typing 30000 with a maximum of 22050 clamps progress to 22050, and the text
                // becomes "22050".
                if (!String.valueOf(progreso).equals(txtFrecuencia.getText().toString()))
                {
                    txtFrecuencia.setText(String.valueOf(progreso));
                    // setText leaves the cursor at the start, so it is moved to the end to let
                    // typing continue naturally.
                    Selection.setSelection(txtFrecuencia.getText(),txtFrecuencia.getText().toString().length());
                }
            }
        });

        txtVolumen.addTextChangedListener(new TextWatcher()
        {
            public void onTextChanged(CharSequence s, int start, int before, int count){}

            public void beforeTextChanged(CharSequence s, int start, int count,int after){}

            public void afterTextChanged(Editable s)
            {
                try
                {
                    // Same rule as the frequency box: unparsable text is ignored and setProgress
                    // clamps the value.
                    skbVolumen.setProgress(Integer.parseInt(txtVolumen.getText().toString()));
                }
                catch (Exception e)
                {
                }
            }
        });

        skbVolumen.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            public void onStopTrackingTouch(SeekBar seekBar)
            {

            }

            public void onStartTrackingTouch(SeekBar seekBar)
            {

            }
            public void onProgressChanged(SeekBar seekBar, int progreso, boolean fromUser)
            {
                // Same loop guard as the frequency bar, applied to the volume box.
                if (!String.valueOf(progreso).equals(txtVolumen.getText().toString()))
                {
                    txtVolumen.setText(String.valueOf(progreso));
                    Selection.setSelection(txtVolumen.getText(),txtVolumen.getText().toString().length());
                }
            }
        });

        btnAyuda.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View vista)
            {
                Intent actAyuda = new Intent(ActInterferencias.this, ActAyuda.class);
                // ActAyuda receives the name of the help page to show in the "AYUDA" extra.
                actAyuda.putExtra("AYUDA","interferencias.html");
                startActivity(actAyuda);
            }
        });

    }

    /**
     * Always returns the 16-bit stereo implementation. The caller passes 1800 as duracionHilo and
     * separate left and right volumes.
     */
    private GeneradorOndaSonora getGeneradorOndaSonora(OndaSonora ondaSonora,Altavoz altavoz,int frecuencia,int duracionHilo,int volumenIzdo,int volumenDcho) throws Exception
    {
        return new GeneradorOndaSonora16BitsAmplitudATStreamStereo(ondaSonora, altavoz, frecuencia, duracionHilo, volumenIzdo, volumenDcho);
    }

    private Altavoz getAltavozSeleccionado ()
    {
        // Relies on exactly one speaker button being checked and on each button's tag holding the
        // name of an Altavoz constant, which valueOf turns back into the enum.
        int idSeleccionado = rgAltavoz.getCheckedRadioButtonId();
        RadioButton btn = (RadioButton) findViewById(idSeleccionado);

        return Altavoz.valueOf((String) btn.getTag());
    }

    private void validaFormulario() throws Exception
    {
        // Collects every problem before throwing so a single toast lists them all. For example, an
        // empty frequency and volume "150" give "Error en los datos:\n - Frecuencia vacia\n -
        // Volumen no válido (0-100)".
        String mensajeError="";
        String frecuencia=txtFrecuencia.getText().toString();
        if(frecuencia.equals(""))
        {
            mensajeError+="\n - Frecuencia vacia";
        }
        // Both bounds are inclusive: with a 44100 sampling rate, 0 through 22050 pass. Non-numeric
        // text makes parseInt throw, and that exception's message becomes the toast instead.
        int frecMax=Configuracion.getInt("frecuenciaMuestreo")/2;
        if(!frecuencia.equals("") && (Integer.parseInt(frecuencia)<0 || Integer.parseInt(frecuencia)>frecMax))
        {
            mensajeError+="\n - Frecuencia no valida (0-"+frecMax+")";
        }
        String volumen=txtVolumen.getText().toString();
        if(volumen.equals(""))
        {
            mensajeError+="\n - Volumen vacio";
        }
        if(!volumen.equals("") && (Integer.parseInt(volumen)<0 || Integer.parseInt(volumen)>100))
        {
            mensajeError+="\n - Volumen no v\u00E1lido (0-100)";
        }
        if(!mensajeError.equals(""))
        {
            throw new Exception ("Error en los datos:" + mensajeError);
        }
    }

    private void mostrarDialogoInformacionOndaSonora()
    {

        setVolumeControlStream(AudioManager.STREAM_MUSIC);


        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialogoinformacionprogressbar);
        dialog.setTitle("Informaci\u00F3n");
        // The dialog closes only when the meter finishes. That happens once the generator ends
        // (its listener turns the meter off) or fails to start.
        dialog.setCancelable(false);
        TextView lblInformacion = (TextView) dialog.findViewById(R.id.LblInformacion);
        final TextView lblMas = (TextView) dialog.findViewById(R.id.LblMas);
        TextView lblOperacion = (TextView) dialog.findViewById(R.id.LblOperacion);
        Button btnParar = (Button) dialog.findViewById(R.id.BtnParar);

        // Stored in the field and used both for the information label and as the generator's
        // output speaker.
        altavozSeleccionado = getAltavozSeleccionado();

        lblInformacion.setText("Tipo Onda: " + spTipoOnda.getSelectedItem().toString() + "\n Frecuencia: " + txtFrecuencia.getText() + " Hz\nVolumen: " + txtVolumen.getText() + " %\nAltavoz: " + altavozSeleccionado);
        // The large text size is for the live dBA readout that the meter listener writes into this
        // label.
        lblMas.setTextSize(50);
        lblOperacion.setText("Sonando");

        final Sonometro sonometro=new Sonometro(0,intervaloMuestreoSeleccionado);
        // Only the RMS value is displayed; the peak value passed to the listener is ignored.
        sonometro.setPruebaRMS(true);
        sonometro.setOnSonometroCambioEstado(new OnSonometroCambioEstadoListener()
        {
            public void onSonometroFinalizado()
            {
                dialog.dismiss();
            }

            public void onSonometroValorDisponible(final Decibelios peakdB, final Decibelios rmsdB)
            {
                // Label updates are posted to the UI thread because views may only be changed
                // there.
                ActInterferencias.this.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        // Formats the value to one decimal place and appends the dBA unit span;
                        // for example, 63.47 becomes "63.5 " followed by the unit. String.format
                        // uses the default locale, so the decimal separator can be a comma.
                        lblMas.setText(TextUtils.concat(String.format("%.1f ",rmsdB.getDBA()),TipoIntensidad.DBA.getSpannable()));
                    }
                });
            }
        });

        try
        {
            // If the meter fails to start, only a toast is shown and the tone is still generated.
            sonometro.mide();
        }
        catch(Exception exception)
        {
            Toast.makeText(this, exception.getMessage(), Toast.LENGTH_LONG).show();
        }

        try
        {
            // Cleared first so that, if construction fails, Stop and the back key see null instead
            // of a generator from an earlier dialog.
            generadorOndaSonora=null;
            OndaSonora ondaSonora = new OndaSonora((TipoOnda) spTipoOnda.getSelectedItem());
            // Frequency and volume are parsed from text that has already passed validation, and
            // the volume value is sent to both channels.
            generadorOndaSonora = getGeneradorOndaSonora(ondaSonora,altavozSeleccionado,Integer.parseInt(txtFrecuencia.getText().toString()), 1800,Integer.parseInt(txtVolumen.getText().toString()),Integer.parseInt(txtVolumen.getText().toString()));

            generadorOndaSonora.reproduce();
            // Once the generator finishes, the field is cleared so later Stop presses and the back
            // key do nothing.
            generadorOndaSonora.setOnGeneradorOndaSonoraCambioEstadoListener(new OnGeneradorOndaSonoraCambioEstadoListener(){
                public void onGeneradorOndaSonoraFinalizado()
                {
                    generadorOndaSonora=null;
                    sonometro.desactivar();
                }
                public void onGeneradorOndaSonoraNotificacionPeriodica(){}
                public void onGeneradorOndaSonoraInicioReproduccion(){}
            });
        }
        catch (Exception exception)
        {
            Toast.makeText(this, exception.getMessage(), Toast.LENGTH_LONG).show();
            // Sin tono no hay medida: se apaga el sonómetro, lo que cierra el diálogo
            sonometro.desactivar();
        }
        btnParar.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                // The generator may already have finished or never started, leaving the field
                // null.
                if(generadorOndaSonora!=null){
                    generadorOndaSonora.parar();
                }
            }
        });
        // Shown only after every listener is attached and playback has been attempted.
        dialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean consumido=false;

        // Back stops any playing tone before finishing the activity and returns true so the
        // default back handling is skipped; all other keys use the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if(generadorOndaSonora!=null){
                generadorOndaSonora.parar();
                generadorOndaSonora=null;
            }
            finish();
            consumido=true;
        }
        else
        {
            consumido=super.onKeyDown(keyCode, event);

        }
        return consumido;
    }
}
