/*
 * Drives whole hearing-test runs through the UI. Each test saves a template or picks the sweep,
 * then chooses the ears in the dialog. Tones are answered with the heard, pause, ignore and abort
 * buttons. The result screens are built from the intent the run starts, which carries the finished
 * Test list under ATEST. Before each test, the configuration is reset and the user ana is stored
 * and put in the session.
 */
package es.ixdevan.audia.audiometria;

import static es.ixdevan.audia.audiometria.UsuarioPlantillaTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import es.ixdevan.audia.Pruebas;
import es.ixdevan.audia.R;
import es.ixdevan.audia.audiometria.activity.ActEjecucionTest;
import es.ixdevan.audia.audiometria.activity.ActMenuAudiometria;
import es.ixdevan.audia.audiometria.activity.ActResultadoFrecuencia;
import es.ixdevan.audia.audiometria.activity.ActResultadoIntensidad;
import es.ixdevan.audia.audiometria.activity.ActResultadoIntensidadTabla;
import es.ixdevan.audia.audiometria.activity.ActSeleccionPlantillaTest;
import es.ixdevan.audia.comun.DatosGrafica;
import es.ixdevan.audia.comun.Sesion;
import es.ixdevan.audia.comun.TipoIntensidad;
import es.ixdevan.audia.generadorOndas.OndaSonora;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.List;
import java.util.HashMap;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** J9 running a hearing test (template and sweep), J10 and J11 its results. */
@RunWith(RobolectricTestRunner.class)
public class EjecucionResultadosTest {

	@Before
	public void inicia() throws Exception {
		// Runs before ana is stored, so that the save uses the freshly loaded configuration.
		Pruebas.inicia();
		anaEnSesion();
	}

	/** User "ana", stored and chosen. */
	static void anaEnSesion() throws Exception {
		Usuario ana = new Usuario();
		ana.setCodUsuario("ana");
		ana.grabarBD();
		// ana is both saved and set in the session, so later lookups by code and by session find
		// the same user.
		Sesion.setValor("USUARIO", ana);
	}

	/** Saves a sequential template with 1-second tones; it is listed before "Secuencial Basica". */
	static void plantilla(int fIni, int fFin, int incremento) throws Exception {
		PlantillaTestSecuencialBasico p = new PlantillaTestSecuencialBasico();
		p.setNombre("Corta");
		p.setDescripcion("Prueba");
		p.setFrecuenciaInicial(fIni);
		p.setFrecuenciaFinal(fFin);
		p.setIncrementoFrecuencia(incremento);
		p.setVolumenInicial(10);
		p.setVolumenFinal(90);
		// One-second tones keep the no-answer timeout well within the 10-second waits used below.
		p.setDuracionSonido(1);
		p.setOndaSonora(new OndaSonora(OndaSonora.TipoOnda.SINUSOIDAL));
		p.grabarBD();
	}

	/** Template list -> first row -> ear dialog -> the running test. */
	static ActEjecucionTest lanzaPlantilla(int idAltavoz) {
		// Row 0 is the template saved by plantilla, which the list shows first.
		ActSeleccionPlantillaTest sel = Robolectric.buildActivity(ActSeleccionPlantillaTest.class).setup().get();
		fila(sel, R.id.LstSeleccionPlantillaTest, 0).performClick();
		return eligeAltavoz(sel, idAltavoz);
	}

	static ActEjecucionTest eligeAltavoz(Activity act, int idAltavoz) {
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(idAltavoz).performClick();
		d.findViewById(R.id.BtnAceptar).performClick();
		return abre(act, ActEjecucionTest.class);
	}

	static boolean muestra(Activity act, int id, String esperado) throws InterruptedException {
		// Polls for up to 10 seconds until the label shows exactly the expected text.
		return Pruebas.espera(() -> texto(act, id).equals(esperado), 10000);
	}

	static Intent fin(Activity act, Class<?> clase) throws InterruptedException {
		// Asserts that some activity is started within 10 seconds and that it is the given class.
		Intent i = Pruebas.esperaActividad(act, 10000);
		assertNotNull(i);
		assertEquals(clase.getName(), i.getComponent().getClassName());
		return i;
	}

	@org.junit.Test
	public void plantillaConPausaSinRespuestaIgnorarYAbortar() throws Exception {
		// 1000 to 2000 by 1000 gives two frequencies. With both ears that makes four exercises,
		// and the left ear's two tones come before the right ear's.
		plantilla(1000, 2000, 1000);
		ActEjecucionTest ej = lanzaPlantilla(R.id.RbAmbos);
		ProgressBar barra = ej.findViewById(R.id.PbarProgreso);
		View escuchado = ej.findViewById(R.id.BtnEscuchado);
		assertTrue(muestra(ej, R.id.LblEjercicio, "Ejercicio: 1 / 4"));
		assertEquals(1, barra.getProgress());
		assertEquals("Frecuencia: 1000 Hz", texto(ej, R.id.LblFrecuencia));
		assertEquals("(Izquierdo)", texto(ej, R.id.LblAltavozDesc));
		// pause and continue
		ej.findViewById(R.id.BtnPausa).performClick();
		// While the run is paused, the continue button appears and the heard button stays disabled
		// until the run resumes.
		assertTrue(Pruebas.espera(() -> ej.findViewById(R.id.BtnContinuar).getVisibility() == View.VISIBLE, 5000));
		assertFalse(escuchado.isEnabled());
		ej.findViewById(R.id.BtnContinuar).performClick();
		assertTrue(Pruebas.espera(escuchado::isEnabled, 5000));
		// heard -> next tone
		escuchado.performClick();
		assertTrue(muestra(ej, R.id.LblEjercicio, "Ejercicio: 2 / 4"));
		// no answer: the 1-second tone times out, "Siguiente" moves on to the right ear
		assertTrue(Pruebas.espera(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing(), 10000));
		assertEquals("No ha escuchado el tono", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		confirma(DialogInterface.BUTTON_NEGATIVE);
		// Exercise 3 is the right ear's first tone, so the progress bar reads 3.
		assertTrue(muestra(ej, R.id.LblEjercicio, "Ejercicio: 3 / 4"));
		assertEquals("(Derecho)", texto(ej, R.id.LblAltavozDesc));
		assertEquals(3, barra.getProgress());
		// ignore the right ear: its last tone is skipped and the test ends on the result screen
		ej.findViewById(R.id.BtnIgnorar).performClick();
		ShadowLooper.idleMainLooper();
		// Accepting marks the right ear's remaining exercises ignored, the current one included,
		// and ends the run.
		confirma(DialogInterface.BUTTON_POSITIVE);
		Intent res = fin(ej, ActResultadoIntensidad.class);
		// Exercises are keyed from 0 in run order.
		HashMap<Integer, EjercicioTest> ejercicios = ((ArrayList<Test>) res.getSerializableExtra("ATEST")).get(0).getEjerciciosTest();
		String estados = "";
		for (int n = 0; n < 4; n++)
			estados += ejercicios.get(n).getEstadoActual() + " ";
		assertEquals("ESCUCHADO NOESCUCHADO IGNORADO IGNORADO ", estados);
		// Only the heard exercise is checked for a dBFS level.
		assertNotNull(((ResultadoEjercicioIntensidad) ejercicios.get(0).getResultadoEjercicio()).getdB(TipoIntensidad.DBFS));

		// abort: "No" resumes the tone, "Si" leaves the test
		ActEjecucionTest ej2 = lanzaPlantilla(R.id.RbIzquierdo);
		// This second run uses the left ear only, so it has two exercises.
		assertTrue(muestra(ej2, R.id.LblEjercicio, "Ejercicio: 1 / 2"));
		ej2.findViewById(R.id.BtnAbortar).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("\u00BFDesea abortar el test?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// The heard button enabling again shows that declining the prompt resumed the tone.
		confirma(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(Pruebas.espera(ej2.findViewById(R.id.BtnEscuchado)::isEnabled, 5000));
		ej2.findViewById(R.id.BtnAbortar).performClick();
		ShadowLooper.idleMainLooper();
		confirma(DialogInterface.BUTTON_POSITIVE);
		assertTrue(ej2.isFinishing());
	}

	/** Texts of all the TextViews under v, joined by "|". */
	static String textos(View v) {
		// Depth-first, so texts come out in layout order. A TextView ends the descent, and an
		// empty text still adds its separator, which is why a blank cell appears as "||".
		if (v instanceof TextView)
			return ((TextView) v).getText() + "|";
		String t = "";
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				t += textos(((ViewGroup) v).getChildAt(i));
		return t;
	}

	/** Types a name in the name dialog (dialogonombre) and accepts. */
	static void nombra(String nombre) {
		// Acts on the most recent dialog, so it must follow the click that opens the name dialog.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.TxtNombre)).setText(nombre);
		((EditText) d.findViewById(R.id.TxtDescripcion)).setText("desc");
		d.findViewById(R.id.BtnAceptar).performClick();
	}

	@org.junit.Test
	public void barridoYSuResultadoGuardado() throws Exception {
		ActMenuAudiometria menu = Robolectric.buildActivity(ActMenuAudiometria.class).setup().get();
		menu.findViewById(R.id.BtnBarridoFrecuencias).performClick();
		ActEjecucionTest ej = eligeAltavoz(menu, R.id.RbIzquierdo);
		// The sweep offers no ignore button.
		assertEquals(View.GONE, ej.findViewById(R.id.BtnIgnorar).getVisibility());
		// The left ear has two sweep exercises. The first one falls from 200 Hz, so the wait below
		// expects a label value from 100 to 199.
		assertTrue(muestra(ej, R.id.LblEjercicio, "Ejercicio: 1 / 2"));
		// the label follows the sweep (200 Hz down to 0)
		assertTrue(Pruebas.espera(() -> texto(ej, R.id.LblFrecuencia).matches("Frecuencia: 1\\d\\d Hz"), 5000));
		ej.findViewById(R.id.BtnEscuchado).performClick();
		assertTrue(muestra(ej, R.id.LblEjercicio, "Ejercicio: 2 / 2"));
		assertEquals(2, ((ProgressBar) ej.findViewById(R.id.PbarProgreso)).getProgress());
		assertTrue(Pruebas.espera(() -> texto(ej, R.id.LblFrecuencia).matches("Frecuencia: \\d+ Hz"), 5000));
		ej.findViewById(R.id.BtnEscuchado).performClick();
		Intent i = fin(ej, ActResultadoFrecuencia.class);
		Test t = ((ArrayList<Test>) i.getSerializableExtra("ATEST")).get(0);
		int f1 = ((ResultadoEjercicioFrecuencia) t.getEjerciciosTest().get(0).getResultadoEjercicio()).getFrecuencia();
		int f2 = ((ResultadoEjercicioFrecuencia) t.getEjerciciosTest().get(1).getResultadoEjercicio()).getFrecuencia();
		// The falling sweep's heard frequency lies from 100 to 200, and the rising sweep's lies
		// from 201 up to below 22050.
		assertTrue(f1 + " " + f2, f1 >= 100 && f1 <= 200 && f2 >= 201 && f2 < 22050);

		// J11: the table lists the heard frequencies per ear; saving needs a name
		ActResultadoFrecuencia res = Robolectric.buildActivity(ActResultadoFrecuencia.class, i).setup().get();
		String tabla = textos(res.findViewById(R.id.TblResultado));
		// The right ear was never tested, so its label is followed by an empty cell.
		assertTrue(tabla, tabla.contains("Altavoz Izquierdo: " + f1 + " Hz - " + f2 + " Hz|Altavoz Derecho:|"));
		res.findViewById(R.id.BtnGrabar).performClick();
		// An empty name is refused with a toast; a named save then disables the save button.
		nombra("");
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Nombre vacio"));
		nombra("Barrido 1");
		assertFalse(res.findViewById(R.id.BtnGrabar).isEnabled());
		// Reloading by code checks that the name and the exercise results reached the database.
		Test guardado = new Test(t.getCodTest());
		assertEquals("Barrido 1", guardado.getNombre());
		assertEquals(Integer.valueOf(f2), ((ResultadoEjercicioFrecuencia) guardado.getEjerciciosTest().get(1).getResultadoEjercicio()).getFrecuencia());
	}

	@org.junit.Test
	public void resultadoIntensidadGraficaTablaGuardarYEmail() throws Exception {
		// The same start and end with increment 0 give one tone, so the run has a single left-ear
		// exercise.
		plantilla(1000, 1000, 0);
		ActEjecucionTest ej = lanzaPlantilla(R.id.RbIzquierdo);
		assertTrue(muestra(ej, R.id.LblEjercicio, "Ejercicio: 1 / 1"));
		ej.findViewById(R.id.BtnEscuchado).performClick();
		Intent i = fin(ej, ActResultadoIntensidad.class);
		ActResultadoIntensidad res = Robolectric.buildActivity(ActResultadoIntensidad.class, i).setup().get();
		ShadowLooper.idleMainLooper();
		// The graph series are read by reflection from the private aDatosGrafica field, after the
		// looper has run.
		assertEquals("Izq. 1", ((ArrayList<DatosGrafica>) ReflectionHelpers.getField(res, "aDatosGrafica")).get(0).getLeyenda());
		// unit button cycles the intensity type
		String unidad = texto(res, R.id.LblDb);
		res.findViewById(R.id.LblDb).performClick();
		assertNotEquals(unidad, texto(res, R.id.LblDb));
		// options: only the right ear (none in this test) and a linear scale
		res.findViewById(R.id.BtnOpciones).performClick();
		Dialog opciones = ShadowDialog.getLatestDialog();
		// Restricting the graph to the right ear, which this run never tested, leaves no series to
		// plot.
		opciones.findViewById(R.id.RbDerecho).performClick();
		opciones.findViewById(R.id.RbLineal).performClick();
		opciones.findViewById(R.id.BtnAceptar).performClick();
		assertFalse(opciones.isShowing());
		assertTrue(((ArrayList<DatosGrafica>) ReflectionHelpers.getField(res, "aDatosGrafica")).isEmpty());
		// table
		res.findViewById(R.id.BtnTabla).performClick();
		ActResultadoIntensidadTabla tabla = abre(res, ActResultadoIntensidadTabla.class);
		String filas = textos(tabla.findViewById(R.id.TblResultado));
		// Matches a row holding 1000, then a level with one decimal (comma or dot), then an empty
		// cell.
		assertTrue(filas, filas.matches("(?s).*\\|1000\\|-?\\d+[.,]\\d\\|\\|.*"));
		// save: a name is required
		res.findViewById(R.id.BtnGrabar).performClick();
		nombra("");
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Nombre vacio"));
		nombra("Curva 1");
		// ana has only this saved test, so it is the first one listed.
		assertEquals("Curva 1", Test.listaTestBD(false, new Usuario("ana"), null).get(0).getNombre());
		// email: a chooser with the graph PNG and the zipped CSV, both written
		res.findViewById(R.id.BtnEmail).performClick();
		List<File> adjuntos = Pruebas.adjuntos(res);
		assertEquals(2, adjuntos.size());
		assertTrue(adjuntos.get(0).getPath().endsWith(".png"));
		assertTrue(adjuntos.get(1).getPath().endsWith(".csv.zip"));
		// With an always-false condition, espera just runs the looper for about half a second.
		Pruebas.espera(() -> false, 500); // chmod runs as a process of its own
		assertFalse(Files.getPosixFilePermissions(adjuntos.get(0).toPath()).contains(PosixFilePermission.OTHERS_WRITE));
	}

	@org.junit.Test
	public void resultadoDeUnaPlantillaDesde0HzSeDibujaEnEscalaLogaritmica() throws Exception {
		// A start of 0 by 1000 gives tones at 0 and 1000 Hz. The 0 Hz point is drawn in the
		// logarithmic graph when the email is built.
		plantilla(0, 1000, 1000);
		ActEjecucionTest ej = lanzaPlantilla(R.id.RbIzquierdo);
		for (String e : new String[] { "Ejercicio: 1 / 2", "Ejercicio: 2 / 2" }) {
			assertTrue(muestra(ej, R.id.LblEjercicio, e));
			ej.findViewById(R.id.BtnEscuchado).performClick();
		}
		ActResultadoIntensidad res = Robolectric.buildActivity(ActResultadoIntensidad.class, fin(ej, ActResultadoIntensidad.class)).setup().get();
		res.findViewById(R.id.BtnEmail).performClick(); // draws the graph (spline, logarithmic) into the image
		assertTrue(Pruebas.adjuntos(res).get(0).getPath().endsWith(".png"));
	}
}
