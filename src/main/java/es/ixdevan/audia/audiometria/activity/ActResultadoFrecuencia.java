package es.ixdevan.audia.audiometria.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import es.ixdevan.audia.R;
import es.ixdevan.audia.audiometria.EjercicioTest;
import es.ixdevan.audia.audiometria.ResultadoEjercicio;
import es.ixdevan.audia.audiometria.ResultadoEjercicioFrecuencia;
import es.ixdevan.audia.audiometria.Test;
import es.ixdevan.audia.audiometria.Usuario;
import es.ixdevan.audia.comun.Altavoz;
import es.ixdevan.audia.comun.DatosGrafica;
import es.ixdevan.audia.comun.Sesion;
import es.ixdevan.audia.comun.activity.ActAyuda;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

/**
 * Actividad para mostrar los resultados de un test de frecuencia
 */
public class ActResultadoFrecuencia extends Activity {
    // Control indicando si el test es nuevo o se lanza desde consulta histórica
    boolean testNuevo;
    // Variable para controlar si el usuario posterior va asociado a un test pendiente de grabar
    boolean testPendienteGrabar = false;

    TextView lblUsuario;
    // Objeto donde se muestran los resultados
    TableLayout tblResultado;
    // Botones
    Button btnGrabar;
    ImageView btnAyuda;

    // Lista de tests a mostrar resultados
    ArrayList<Test> aTest;

    ArrayList<DatosGrafica> aDatosGraficaTest;

    // Nos interesa los altavoces derecho e izquierdo
    Altavoz[] aAltavoz = {Altavoz.IZQ, Altavoz.DER};

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Configura que no se apague la pantalla
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Quita cabecera
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The title feature is requested before this call because Android only accepts window
        // features before content is added.
        setContentView(R.layout.resultadofrecuencia);

        // Permite que los toques fuera de la ventana pasen a las ventanas de detrás
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

        // este callo le dice a la aplicacion que uses el control de volumen para el stream de música.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // obtiene controles
        lblUsuario = (TextView) findViewById(R.id.LblUsuario);
        tblResultado = (TableLayout) findViewById(R.id.TblResultado);
        btnGrabar = (Button) findViewById(R.id.BtnGrabar);
        btnAyuda = (ImageView) findViewById(R.id.BtnAyuda);

        // Obtiene la lista de test con los resukltados
        Intent intent = getIntent();
        // The caller must supply "ATEST"; without it aTest is null and escribirResultados fails on
        // the first size() call.
        aTest = (ArrayList<Test>) intent.getSerializableExtra("ATEST");
        // An absent "TESTNUEVO" counts as a new test, so saving stays enabled and Back warns about
        // losing data.
        testNuevo = intent.getBooleanExtra("TESTNUEVO", true);

        if (!testNuevo) {
            btnGrabar.setEnabled(false);
        }

        // Main
        escribirResultados();

        // Acción de los botones
        btnGrabar.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // Si el usuario es anónimo entonces se dará de alta antes de crear el test
                Usuario usuario = (Usuario) Sesion.getValor("USUARIO");

                // A user must be stored in the session under "USUARIO", or this call fails.
                if (usuario.esAnonimo()) {
                    mostrarDialogoInformacionAltaUsuario();
                } else {
                    grabaTest();
                }
            }
        });

        btnAyuda.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {

                Intent intent = new Intent(ActResultadoFrecuencia.this, ActAyuda.class);

                intent.putExtra("AYUDA", "resultadoFrecuencia.html");
                startActivity(intent);
            }
        });
    }

    /**
     * Escribe los resultados para todos los test
     */
    void escribirResultados() {
        // Recorre todos los test y escribe cada uno en iteraciones
        for (int i = 0; i < aTest.size(); i++) {
            Test test = aTest.get(i);

            // Cabecera de test
            insertaCabecera(test, i + 1);

            // Obtiene resultados del test
            ArrayList<TreeSet<Integer>> aDatos = obtenerResultados(test);

            // Por cada altavoz muestra un string con una lista de frecuencias audibles
            for (Altavoz altavoz : aAltavoz) {
                String texto;

                texto = altavoz.getDescLarga();
                int cont = 0;

                // Each speaker's ordinal indexes the list built by obtenerResultados, so it must
                // be below aAltavoz.length. With frequencies {250, 1000} the row reads as the long
                // description followed by " 250 Hz - 1000 Hz". An empty set leaves just the
                // description.
                for (Integer frecuencia : aDatos.get(altavoz.ordinal())) {
                    if (cont == 0) {
                        texto += " " + frecuencia + " Hz";
                    } else {
                        texto += " - " + frecuencia + " Hz";
                    }
                    cont++;
                }

                TableRow tr = new TableRow(this);
                TextView lblResultadoFrecuencias = new TextView(this);
                lblResultadoFrecuencias.setText(texto);
                tr.addView(lblResultadoFrecuencias);
                tblResultado.addView(tr);
            }
        }
    }

    /**
     * Inserta la cabecera con el nombre del test
     *
     * @param test Test del que se muestra la cabecera
     * @param n    Número del test en orden dentro de la lista de test
     */
    private void insertaCabecera(Test test, int n) {
        // Cabecera del test
        new TableRow(this);

        TextView lblCampo = new TextView(this);
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        lblCampo.setText("Test " + n + ": " + test.getNombre() + " (" + sdf.format(test.getFechaEjecucion()) + ")");
        lblCampo.setGravity(Gravity.CENTER);
        lblCampo.setBackgroundColor(Color.DKGRAY);
        lblCampo.setTextColor(Color.WHITE);
        // La cabecera se añade directamente a la tabla, ocupando todo el ancho
        tblResultado.addView(lblCampo);

        // Cabecera de los datos
        TableRow tr = new TableRow(this);

        TextView lblCampo1 = new TextView(this);
        lblCampo1.setText("Frecuencias Audibles");
        lblCampo1.setGravity(Gravity.CENTER);
        lblCampo1.setBackgroundColor(Color.GRAY);
        lblCampo1.setTextColor(Color.WHITE);
        tr.addView(lblCampo1);
        tblResultado.addView(tr);
    }

    /**
     * Obtiene las frecuencias audibles de cada altavoz
     *
     * @param test test con los datos
     * @return lista con un conjunto ordenado de frecuencias por altavoz
     */
    ArrayList<TreeSet<Integer>> obtenerResultados(Test test) {
        // Los datos se guardan en un treeset para ordenarlos (izquierda, derecha)
        ArrayList<TreeSet<Integer>> aDatos = new ArrayList<TreeSet<Integer>>();

        // Inicializa el array
        for (@SuppressWarnings("unused")
                Altavoz altavoz : aAltavoz) {
            // There is one sorted set per entry of aAltavoz, in the same order, so indices 0 and 1
            // exist.
            aDatos.add(new TreeSet<Integer>());
        }

        // Obtiene todos los ejercicios del test
        HashMap<Integer, EjercicioTest> aEjercicioTest = test.getEjerciciosTest();

        // Recorre lista de ejercicios
        Iterator<Map.Entry<Integer, EjercicioTest>> it = aEjercicioTest.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, EjercicioTest> e = it.next();
            EjercicioTest ejercicio = e.getValue();

            ResultadoEjercicio resultado = ejercicio.getResultadoEjercicio();
            // This is an exact class match, so subclasses of ResultadoEjercicioFrecuencia are
            // skipped. The result must not be null.
            if (resultado.getClass() == ResultadoEjercicioFrecuencia.class) {
                // Obtiene el altavoz ya que para un mismo ejercicio puede haber dos resultados (uno por altavoz)
                Altavoz altavoz = ejercicio.getAltavoz();

                // Si no oyó nada se cogerá la última guardada
                Integer frecuencia = ((ResultadoEjercicioFrecuencia) ejercicio.getResultadoEjercicio()).getFrecuencia();

                // Si la frecuencia no es nula quiere decir que el usuario la oyó en algún momento
                if (frecuencia != null) {
                    // The TreeSet keeps frequencies ascending and drops repeats, so two exercises
                    // with 1000 Hz on one side show it once.
                    aDatos.get(altavoz.ordinal()).add(frecuencia);
                } else {
                    // Without a heard frequency, the exercise's final frequency is recorded
                    // instead.
                    aDatos.get(altavoz.ordinal()).add(ejercicio.getFrecuenciaFinal());
                }

            }
        }

        return aDatos;
    }

    /**
     * Registra el test
     */
    private void grabaTest() {
        // Comprueba si hay datos grabados
        boolean grabados = testGrabados(aTest);

        // When every test already has a code, nothing happens and no dialog opens.
        if (!grabados) {
            // Muestra dialogo para dar nombre al test
            mostrarDialogoNombreTest();
        }
    }

    /**
     * Comprueba si estan guardados todos los datos
     *
     * @return true si estan grabados los datos
     */
    private boolean testGrabados(ArrayList<Test> aTest) {
        // An empty list counts as saved. A code of -1 marks a test that has not been stored yet.
        boolean testGrabado = true;

        for (int i = 0; i < aTest.size(); i++) {
            Test test = aTest.get(i);

            if (test.getCodTest() == -1) {
                testGrabado = false;
            }
        }

        return testGrabado;
    }

    /**
     * Muestra el dialogo del nombre y descripción del test
     */
    private void mostrarDialogoNombreTest() {
        // Crea el dialogo y visualiza los datos
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialogonombre);
        dialog.setTitle("Nombre test a guardar");
        // The dialog cannot be dismissed with Back, so only Aceptar or Cancelar closes it.
        dialog.setCancelable(false);

        final EditText txtNombre = (EditText) dialog.findViewById(R.id.TxtNombre);
        final EditText txtDescripcion = (EditText) dialog.findViewById(R.id.TxtDescripcion);

        Button btnAceptar = (Button) dialog.findViewById(R.id.BtnAceptar);
        Button btnCancelar = (Button) dialog.findViewById(R.id.BtnCancelar);

        btnAceptar.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // A failed validation or save shows its message as a toast and leaves the dialog
                // open for another try. An empty name throws on the first pass, before any test is
                // stored.
                try {
                    // Graba el test y ejercicio con su nombre. Se realiza para todo los test
                    for (int i = 0; i < aTest.size(); i++) {
                        // Valida formulario
                        validaFormularioDialogoNombre(txtNombre);

                        // Almacena nombre y descripción
                        Test test = aTest.get(i);
                        // Every test in the list gets the same name and description.
                        test.setNombre(txtNombre.getText().toString());
                        test.setDescripcion(txtDescripcion.getText().toString());

                        // Graba en BD
                        test.grabarBD();
                    }

                    // Disabling the button after all saves succeed stops a second save from the
                    // same screen.
                    btnGrabar.setEnabled(false);

                    // Cierra el dialogo
                    dialog.dismiss();
                } catch (Exception e) {
                    Toast.makeText(ActResultadoFrecuencia.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });

        btnCancelar.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Muestra dialogo
        dialog.show();
    }

    /**
     * Valida si los datos introducidos en el fomrulario son correctos. Si no lo son lanza una excepción
     *
     * @throws Exception Excepción si no se verifica alguna validación
     */
    private void validaFormularioDialogoNombre(EditText txtNombre) throws Exception {
        String mensajeError = "";

        // Comprueba que no este vacio
        if (txtNombre.getText().toString().equals("")) {
            // Only an exactly empty name is rejected, so a name of spaces passes.
            mensajeError += "\n - Nombre vacio";
        }

        // Si hubo algun problema lanza la excecpción
        if (!mensajeError.equals("")) {
            throw new Exception("Error en los datos:" + mensajeError);
        }
    }

    /**
     * Muestra un dialogo para informar al usuario que debe darse de alta
     */
    private void mostrarDialogoInformacionAltaUsuario() {
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        // The dialog has a single button, so accepting it always leads to user registration.
        adb.setCancelable(false);
        adb.setTitle("Atención");
        adb.setMessage("Test realizado con usuario Anónimo.\nAntes de grabar se dará de alta un usuario");
        adb.setIcon(android.R.drawable.ic_dialog_alert);

        adb.setNegativeButton("Aceptar", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(ActResultadoFrecuencia.this, ActGestionUsuario.class);
                // Sin datos de usuario para dejar pantalla en blanco
                intent.putExtra("USUARIO", new Usuario());
                // Al volver a esta actividad se comprobará si se está esperando a dar
                // de alta un usuario para grabar automáticamente el test.
                testPendienteGrabar = true;
                // Lanza alta usuario
                startActivity(intent);
            }
        });

        adb.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean sistemaTrataTecla = true;

        // Si se vuelve atrás
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A new test goes back to the menu, asking first if anything is unsaved. A test opened
            // from history goes back to test selection.
            if (testNuevo) {
                // Se comprueba si se han grabado datos
                if (!testGrabados(aTest)) {
                    // Muestra dialogo de que se perderan los datos
                    // Create the dialog box
                    AlertDialog.Builder adb = new AlertDialog.Builder(this)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle("Atención")
                            .setMessage("Se perderán los datos. ¿Desea salir del test?")
                            .setNegativeButton("No", null)
                            .setPositiveButton("Si",
                                    new DialogInterface.OnClickListener() {

                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            // vuelve al menu
                                            Intent intent = new Intent(
                                                    ActResultadoFrecuencia.this,
                                                    ActMenuAudiometria.class);
                                            // CLEAR_TOP removes whatever sits above an existing
                                            // menu instance. finish() then drops this screen too.
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            // Bucle de intents
                                            startActivity(intent);
                                            finish();
                                        }
                                    });
                    adb.show();
                } else {
                    // Pasa a control del menu
                    // Ya se han grabado
                    Intent intent = new Intent(this, ActMenuAudiometria.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Bucle de intents
                    startActivity(intent);
                    finish();
                }
            } else {
                // pasa a control de selección del test
                Intent intent = new Intent(this, ActSeleccionTest.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Bucle de intents
                startActivity(intent);
                finish();
            }
        } else {
            // Keys other than Back keep their default handling and return value.
            sistemaTrataTecla = super.onKeyDown(keyCode, event);
        }

        return sistemaTrataTecla;
    }

    /**
     * Al volver a esta actividad se comprueba si estaba pendiente grabar un test
     * con un usuario. Si es así se asocia este usuario al test y se graba
     */
    protected void onResume() {
        // This also runs on first display. The flag is still false then, so it only updates the
        // user label.
        super.onResume();

        // Obtiene el usuario a través de gestión de usuario
        Usuario usuario = (Usuario) Sesion.getValor("USUARIO");

        // Tenía pendiente un test para grabarBD, ya que no había un usuario.
        // Después recupero el test y lo grabo
        if (testPendienteGrabar && !usuario.esAnonimo()) {
            // Asocia el usuario recuperado a todos los test
            for (int i = 0; i < aTest.size(); i++) {
                Test test = aTest.get(i);

                test.setUsuario(usuario);
            }

            // Lanza dialogo
            grabaTest();

            // Cleared right after opening the dialog so the next resume does not open it again.
            testPendienteGrabar = false;
        }

        lblUsuario.setText(usuario.getCodUsuario());
    }


}
