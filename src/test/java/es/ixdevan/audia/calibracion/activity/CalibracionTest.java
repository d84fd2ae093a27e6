/*
 * Exercises the microphone and speaker calibration screens under Robolectric with real timing. A
 * tone is played while the microphone samples, wizard steps advance by pressing the latest
 * dialog's text button, and Pruebas.espera polls for results that arrive on other threads. Each
 * test starts from a reset and a fresh main menu, and stored results are checked after
 * Pruebas.inicia reloads them. The lifecycle tests destroy the activity to prove that sampling and
 * measuring stop. The last test checks the response-curve graph's points and axes and the email
 * attachments.
 */
package es.ixdevan.audia.calibracion.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioRecord;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import es.ixdevan.audia.Pruebas;
import es.ixdevan.audia.R;
import es.ixdevan.audia.calibracion.Calibracion;
import es.ixdevan.audia.calibracion.Dispositivo;
import es.ixdevan.audia.comun.Altavoz;
import es.ixdevan.audia.comun.Configuracion;
import es.ixdevan.audia.comun.activity.ActMenuPrincipal;
import es.ixdevan.audia.generadorOndas.GeneradorOndaSonora16BitsAmplitudATStream;
import es.ixdevan.audia.generadorOndas.OndaSonora;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.List;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** J4, J5 and J6: microphone and speaker calibration and the response curve, from the main menu. */
@RunWith(RobolectricTestRunner.class)
public class CalibracionTest {

	static final Dispositivo MIC = new Dispositivo(Dispositivo.Componente.MIC, Dispositivo.Canal.MONO);

	/**
	 * Rebuilt before each test after the reset, so its calibration dialog reflects the current
	 * stored state.
	 */
	ActMenuPrincipal menu;

	@Before
	public void inicia() {
		Pruebas.inicia();
		menu = Robolectric.buildActivity(ActMenuPrincipal.class).setup().get();
	}

	/** Opens the main menu's calibration dialog */
	private Dialog dialogoCalibracion() {
		menu.findViewById(R.id.BtnCalibracion).performClick();
		// The latest dialog is the one the click just opened.
		return ShadowDialog.getLatestDialog();
	}

	private <T extends Activity> T abre(Class<T> clase, View control, Activity desde) {
		control.performClick();
		// Pops the intent the click started from desde, which must be the activity that owns
		// control.
		Intent i = shadowOf(desde).getNextStartedActivity();
		assertEquals(clase.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(clase, i).setup().get();
	}

	private static void siguiente() {
		// Each wizard step shows a dialog whose BtnTexto button moves to the next step.
		ShadowDialog.getLatestDialog().findViewById(R.id.BtnTexto).performClick();
	}

	/**
	 * Column 0 holds the frequency, 1 the sound level meter's dB SPL and 2 the phone's dBFS
	 * reading.
	 */
	private static void escribe(TableRow fila, int columna, String texto) {
		((EditText) fila.getChildAt(columna)).setText(texto);
	}

	@Test
	public void microfonoMideGuardaYElimina() throws Exception {
		Dialog d = dialogoCalibracion();
		// Before any calibration the mic OK mark is hidden and speaker calibration is blocked.
		assertEquals(View.INVISIBLE, d.findViewById(R.id.BtnOkMicro).getVisibility());
		assertFalse(d.findViewById(R.id.BtnAltavoz).isEnabled());
		ActCalibracionMicrofono act = abre(ActCalibracionMicrofono.class, d.findViewById(R.id.BtnMicrofono), menu);
		assertEquals(View.INVISIBLE, act.findViewById(R.id.BtnCurvaRespuestaFrecuencia).getVisibility());

		// Muestrear con un tono de 1000 Hz sonando (el calibrador de referencia)
		new GeneradorOndaSonora16BitsAmplitudATStream(new OndaSonora(OndaSonora.TipoOnda.SINUSOIDAL),
				Altavoz.IZQ_DER, 1000, 3, 50, 50).reproduce();
		// Sampling runs while the tone plays, so the level label gets a reading.
		act.findViewById(R.id.BtnComenzar).performClick();
		Dialog muestreo = ShadowDialog.getLatestDialog();
		TextView lblMas = muestreo.findViewById(R.id.LblMas);
		// Waits up to 10 s for a negative dBFS reading with one decimal, accepting either decimal
		// separator.
		assertTrue(Pruebas.espera(() -> lblMas.getText().toString().matches("-\\d+[.,]\\d.*dBFS.*"), 10000));
		muestreo.findViewById(R.id.BtnParar).performClick();
		// The dialog closes asynchronously, so its closing is polled for up to 5 s.
		assertTrue(Pruebas.espera(() -> !muestreo.isShowing(), 5000));

		// Formulario: 24 frecuencias; se rellenan dos con los dB del sonómetro y del móvil
		TableLayout tabla = act.findViewById(R.id.TblResultado);
		// One row per frequency of the form; row 11 is 1000 Hz and row 14 is 2000 Hz.
		assertEquals(24, tabla.getChildCount());
		TableRow f1000 = (TableRow) tabla.getChildAt(11);
		assertEquals("1000", ((EditText) f1000.getChildAt(0)).getText().toString());
		escribe(f1000, 1, "94");
		// The 1000 Hz correction becomes 94 - (-12.5) = 106.5, which is checked after the reload.
		escribe(f1000, 2, "-12.5");
		TableRow f2000 = (TableRow) tabla.getChildAt(14);
		escribe(f2000, 1, "90");
		escribe(f2000, 2, "-10");
		act.findViewById(R.id.BtnGuardar).performClick();
		assertEquals("Calibración Micrófono guardada", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, act.findViewById(R.id.BtnCurvaRespuestaFrecuencia).getVisibility());

		// Guardada en la BD: releída, el menú la muestra y la edición la enseña
		Pruebas.inicia();
		assertEquals(106.5f, Configuracion.getCalibracion(MIC).getdB(1000), 0.01f);
		d = dialogoCalibracion();
		assertEquals(View.VISIBLE, d.findViewById(R.id.BtnOkMicro).getVisibility());
		assertTrue(d.findViewById(R.id.BtnAltavoz).isEnabled());
		// act is still the screen from before the reload; editing loads the two saved rows instead
		// of the full form.
		act.findViewById(R.id.BtnEditar).performClick();
		assertEquals(2, tabla.getChildCount());
		// Rows are in frequency order, so row 1 is 2000 Hz with its 90 dB SPL.
		assertEquals("90.0", ((EditText) ((TableRow) tabla.getChildAt(1)).getChildAt(1)).getText().toString());

		// Eliminar
		act.findViewById(R.id.BtnEliminar).performClick();
		AlertDialog alerta = (AlertDialog) ShadowDialog.getLatestDialog();
		alerta.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the deletion the confirm button posted before asserting.
		ShadowLooper.idleMainLooper();
		assertFalse(Configuracion.getCalibrado(MIC));
		assertEquals(View.INVISIBLE, act.findViewById(R.id.BtnCurvaRespuestaFrecuencia).getVisibility());
		// A second reload proves the deletion reached the database, not just memory.
		Pruebas.inicia();
		assertFalse(Configuracion.getCalibrado(MIC));
	}

	/** Micrófono calibrado: +100 dB sobre los dBFS en todas las frecuencias. */
	private static void micCalibrado() throws Exception {
		// One point at 1000 Hz with correction 100 - 0 = 100, held at every frequency below and
		// above it.
		Calibracion mic = new Calibracion();
		mic.addRespuestaFrecuencia(1000, 100, 0);
		mic.grabarBD(MIC);
		Configuracion.cargaCalibracion();
	}

	@Test
	public void altavozAsistenteCompletoGuardaAmbosOidos() throws Exception {
		micCalibrado();

		ActCalibracionAltavoz act = abre(ActCalibracionAltavoz.class, dialogoCalibracion().findViewById(R.id.BtnAltavoz), menu);
		// With no speaker calibration stored, there is nothing to delete.
		assertFalse(act.findViewById(R.id.BtnEliminar).isEnabled());
		act.intervaloMuestreo = 35; // el intervalo más corto que ofrece la app, para que el test dure segundos
		act.findViewById(R.id.BtnComenzar).performClick();
		siguiente(); // volumen al 100%
		siguiente(); // auricular izquierdo junto al micrófono: empieza a medir
		// The left-ear measurement runs off the main thread, so this polls for up to 120 s for the
		// end message.
		assertTrue(Pruebas.espera(() -> ShadowDialog.getLatestDialog().isShowing() && ((TextView) ShadowDialog
				.getLatestDialog().findViewById(R.id.LblInformacion)).getText().toString().startsWith("Fin calibración"), 120000));
		siguiente();
		siguiente(); // el derecho
		// After the right ear, both ears are stored and the toast confirms it.
		assertTrue(Pruebas.espera(() -> "Calibración altavoces guardada".equals(ShadowToast.getTextOfLatestToast()), 120000));
		assertTrue(act.findViewById(R.id.BtnEliminar).isEnabled());
		assertEquals(View.VISIBLE, act.findViewById(R.id.BtnCurvaRespuestaFrecuencia).getVisibility());

		// Filas en la BD para cada frecuencia del asistente y ambos oídos: el tono a fondo de escala
		// (-3 dBFS RMS) lo oye el micrófono (mono, medio nivel) a unos 95.7 dB con su calibración
		Pruebas.inicia();
		for (Dispositivo.Canal canal : new Dispositivo.Canal[] { Dispositivo.Canal.IZQ, Dispositivo.Canal.DER }) {
			TreeMap<Integer, Float[]> filas = Configuracion.getCalibracion(
					new Dispositivo(Dispositivo.Componente.AURICULAR, canal)).getRespuestaFrecuencia();
			// Stored points are the wizard frequencies plus the padding points at 0 Hz and at
			// Nyquist.
			assertEquals(act.frecuenciaBaseCalibracion.length + 2, filas.size()); // + 0 Hz y Nyquist
			for (int f : act.frecuenciaBaseCalibracion) {
				Float[] dB = filas.get(f);
				// dB[1] is the tone's dBFS: a full-scale sine has an RMS of 1/√2, and
				// 20·log10(0.707) ≈ -3.01.
				assertEquals(-3.01f, dB[1], 0.01f);
				// dB[0] is the measured dB SPL, within 1.5 dB of the expected level; the message
				// names the channel and frequency that fail.
				assertEquals(canal + " " + f, 95.7f, dB[0], 1.5f);
			}
		}
	}

	@Test
	public void microfonoSalirMidiendoParaElSonometro() throws Exception {
		// Built without an intent or menu; only the sampling and its shutdown are checked.
		ActivityController<ActCalibracionMicrofono> c = Robolectric.buildActivity(ActCalibracionMicrofono.class).setup();
		c.get().findViewById(R.id.BtnComenzar).performClick();
		Dialog muestreo = ShadowDialog.getLatestDialog();
		assertTrue(muestreo.isShowing());
		// Running the lifecycle through destroy must close the sampling dialog.
		c.pause().stop().destroy();
		assertFalse(muestreo.isShowing());
		Object espectrometro = ReflectionHelpers.getField(ReflectionHelpers.getField(c.get(), "sonometro"), "espectrometro");
		// AudioRecord reports STATE_UNINITIALIZED after release(), so this shows the recorder was
		// freed.
		assertEquals(AudioRecord.STATE_UNINITIALIZED, ReflectionHelpers.<AudioRecord>getField(espectrometro, "audioRecord").getState());
	}

	@Test
	public void altavozReiniciadoEsperaAlTonoYSalirLoDetiene() throws Exception {
		micCalibrado();
		ActivityController<ActCalibracionAltavoz> c = Robolectric.buildActivity(ActCalibracionAltavoz.class).setup();
		ActCalibracionAltavoz act = c.get();
		TextView resultado = act.findViewById(R.id.LblUltResultado);
		// abortar mientras se asienta el primer tono y comenzar otra vez pasada esa espera
		act.findViewById(R.id.BtnComenzar).performClick();
		siguiente();
		siguiente();
		// Aborts 300 ms in, while the first tone is still settling.
		Thread.sleep(300);
		act.findViewById(R.id.BtnAbortar).performClick();
		// Waits past that settling time, so a wait left over from the aborted run would already
		// have ended.
		Thread.sleep(2500);
		act.findViewById(R.id.BtnComenzar).performClick();
		siguiente();
		siguiente();
		// la primera medida espera a que se asiente el nuevo tono (unos 2 s)
		assertFalse(Pruebas.espera(() -> resultado.getText().toString().startsWith("Frecuencia"), 1000));
		// al cerrar la pantalla se detiene la calibración
		act.intervaloMuestreo = 35;
		// Waits until at least two frequencies are done, so measuring is surely running.
		assertTrue(Pruebas.espera(() -> act.indiceFrecuencia >= 2, 10000));
		c.pause().stop().destroy();
		int indice = act.indiceFrecuencia;
		Thread.sleep(1000);
		// The frequency index does not move after destroy, so measuring stopped.
		assertEquals(indice, act.indiceFrecuencia);
	}

	@Test
	public void curvaDeRespuestaSeDibujaYSeEnvia() throws Exception {
		Calibracion mic = new Calibracion();
		mic.addRespuestaFrecuencia(250, 90, -20);
		mic.addRespuestaFrecuencia(1000, 94, -12);
		// The corrections are 110 at 250 Hz, 106 at 1000 Hz and 98 at 4000 Hz.
		mic.addRespuestaFrecuencia(4000, 88, -10);
		mic.grabarBD(MIC);
		Configuracion.cargaCalibracion();
		ActCalibracionMicrofono cal = abre(ActCalibracionMicrofono.class, dialogoCalibracion().findViewById(R.id.BtnMicrofono), menu);
		ActCurvaRespuestaFrecuencia act = abre(ActCurvaRespuestaFrecuencia.class, cal.findViewById(R.id.BtnCurvaRespuestaFrecuencia), cal);
		// Lets the graph's posted drawing run.
		ShadowLooper.idleMainLooper();

		// Un trazo con los puntos guardados, relativos a 1000 Hz (más el relleno de 0 Hz y Nyquist)
		assertEquals(1, act.aDatosGrafica.size());
		TreeMap<Float, Float> puntos = act.aDatosGrafica.get(0).getPuntosGrafica();
		// The three saved points plus the 0 Hz and Nyquist padding.
		assertEquals(5, puntos.size());
		assertEquals(0f, puntos.get(1000f), 0.01f);
		// The relative value is 106 - 110 = -4 at 250 Hz; at 4000 Hz it would be 106 - 98 = 8.
		assertEquals(-4f, puntos.get(250f), 0.01f); // necesita 4 dB más que a 1000 Hz: responde 4 dB menos
		// Ejes: el 0 dBr en el centro vertical del área de la gráfica
		int margen = ReflectionHelpers.getField(act.grafico, "margen");
		int lonEjeY = ReflectionHelpers.getField(act.grafico, "lonEjeY");
		assertTrue(lonEjeY > 0);
		// Allows 1 pixel for the integer halving.
		assertEquals(margen + lonEjeY / 2, (int) ReflectionHelpers.<Integer>getField(act.grafico, "origenY"), 1);

		// Email (instalación nueva, sin la carpeta de ficheros): selector con la imagen y el CSV
		// comprimido, que existen
		assertFalse(new File(Environment.getExternalStorageDirectory(), Configuracion.get("pathficheros")).exists());
		act.findViewById(R.id.BtnEmail).performClick();
		List<File> adjuntos = Pruebas.adjuntos(act);
		assertEquals(2, adjuntos.size());
		// The condition never holds, so this only waits 500 ms for the permission change.
		Pruebas.espera(() -> false, 500); // chmod corre como proceso aparte
		// The first attachment must not be writable by other users.
		assertFalse(Files.getPosixFilePermissions(adjuntos.get(0).toPath()).contains(PosixFilePermission.OTHERS_WRITE));
	}
}
