/*
 * Menu for the experiment screens. The Doppler, beats and interference buttons start their
 * activities directly, and help opens ActAyuda with this menu's page. The standing-waves button
 * first shows a dialog that asks for the tube type, and the chosen radio button decides between
 * the fixed-tube and variable-tube activities.
 */
package es.ixdevan.audia.experiencias.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import es.ixdevan.audia.R;
import es.ixdevan.audia.comun.activity.ActAyuda;

public class ActMenuExperiencias extends Activity
{
    Button btnOndasEstacionarias;
    Button btnDoppler;
    Button btnBatidos;
    Button btnInterferencias;
    ImageView btnAyuda;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.menuexperiencias);

        // As on the experiment screens, the display stays on and the volume keys control the music
        // stream.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);


        btnAyuda=(ImageView)findViewById(R.id.BtnAyuda);
        btnOndasEstacionarias=(Button)findViewById(R.id.BtnOndasEstacionarias);
        btnBatidos=(Button)findViewById(R.id.BtnBatidos);
        btnInterferencias=(Button)findViewById(R.id.BtnInterferencias);
        btnDoppler=(Button)findViewById(R.id.BtnDoppler);


        btnAyuda.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View vista)
            {
                Intent actAyuda=new Intent(ActMenuExperiencias.this,ActAyuda.class);
                // ActAyuda receives the name of the help page in the "AYUDA" extra.
                actAyuda.putExtra("AYUDA","menuExperiencias.html");
                startActivity(actAyuda);
            }
        });

        btnOndasEstacionarias.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View vista)
            {
                mostrarDialogoSeleccionTubo();
            }
        });

        btnDoppler.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View vista)
            {
                Intent actDoppler = new Intent(ActMenuExperiencias.this, ActEfectoDoppler.class);
                startActivity(actDoppler);
            }
        });

        btnBatidos.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View vista)
            {
                Intent actBatidos = new Intent(ActMenuExperiencias.this, ActBatidos.class);
                startActivity(actBatidos);
            }
        });

        btnInterferencias.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View vista)
            {
                Intent actInterferencias = new Intent(ActMenuExperiencias.this, ActInterferencias.class);
                startActivity(actInterferencias);
            }
        });
    }


    /**
     * Opens a dialog that the back key cannot close, so only Aceptar or Cancelar can dismiss it.
     */
    private void mostrarDialogoSeleccionTubo()
    {
        final Dialog dialog = new Dialog(ActMenuExperiencias.this);
        dialog.setContentView(R.layout.dialogoselecciontubo);
        dialog.setTitle("Longitud Tubo");
        dialog.setCancelable(false);
        final RadioGroup rgLongitudTubo = (RadioGroup) dialog.findViewById(R.id.RgLongitudTubo);
        Button btnAceptar = (Button) dialog.findViewById(R.id.BtnAceptar);
        Button btnCancelar = (Button) dialog.findViewById(R.id.BtnCancelar);

        btnAceptar.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View vista)
            {
                // Relies on one tube option being checked when Aceptar is pressed.
                int idSeleccionado = rgLongitudTubo.getCheckedRadioButtonId();
                RadioButton rb = (RadioButton) dialog.findViewById(idSeleccionado);
                Intent intent;
                // The choice depends on the button's displayed text: only the text "Fijo" leads to
                // the fixed-tube screen, and any other checked option opens the variable-tube
                // screen.
                if (rb.getText().equals("Fijo"))
                {
                    intent = new Intent(ActMenuExperiencias.this, ActOndasEstacionariasFijo.class);
                }
                else
                {
                    intent = new Intent(ActMenuExperiencias.this,ActOndasEstacionariasVariable.class);
                }
                // Starts the chosen activity before dismissing the dialog, so the menu stays
                // underneath it on the back stack.
                startActivity(intent);
                dialog.dismiss();
            }
        });

        btnCancelar.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View vista)
            {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


}
