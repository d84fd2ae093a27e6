/*
 * Drives the experiment screens end to end under Robolectric: the menu sends each button to its
 * activity, each experiment plays or records through the audio layer, and the results screens
 * draw, analyse, save and send what was recorded. Tests share the output folder given by
 * carpeta(): grabacion writes into it and several tests read files back from it. Helpers take the
 * latest dialog Robolectric tracks right after each click, so the order of click and lookup
 * matters. Long work runs on other threads, so checks poll with Pruebas.espera and idle the main
 * looper before reading views those threads update.
 */
package es.ixdevan.audia.experiencias.activity;

import static es.ixdevan.audia.Pruebas.escribe;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import es.ixdevan.audia.Pruebas;
import es.ixdevan.audia.R;
import es.ixdevan.audia.comun.Configuracion;
import es.ixdevan.audia.comun.activity.ActMenuPrincipal;
import es.ixdevan.audia.fft.FFTWindowing;
import es.ixdevan.audia.generadorOndas.GeneradorOndaSonora.Canales;
import es.ixdevan.audia.generadorOndas.GeneradorOndaSonora.Codificacion;
import es.ixdevan.audia.herramientas.FrecuenciaDBFS;
import es.ixdevan.audia.herramientas.activity.ActResultadoEspectrometro;
import es.ixdevan.audia.util.FicheroAudio;
import es.ixdevan.audia.util.FicheroAudio.FormatoFichero;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * J17-J21: the experiments menu and its screens, with the stand-in speaker and microphone
 * (loopback), plus the channel merge the beats save rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class ExperienciasTest {

	@Before
	public void inicia() {
		Pruebas.inicia();
	}

	/** The output folder (Configuracion "pathficheros" under external storage). */
	private static String carpeta() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Configuracion.get("pathficheros");
	}

	/**
	 * Compares screens by class name; it reads getComponent, so the intent must name its target
	 * explicitly.
	 */
	private static String clase(Intent i) {
		return i.getComponent().getClassName();
	}

	/** Frequency of one channel (of 'canales') of a 1 s tone, from its zero crossings. */
	private static double frecuencia(short[] s, int canal, int canales) {
		// Counts sign changes between consecutive frames of one channel of an interleaved buffer,
		// starting at its second frame; a zero sample counts as positive.
		int cruces = 0;
		for (int i = canal + canales; i < s.length; i += canales)
			if ((s[i - canales] < 0) != (s[i] < 0))
				cruces++;
		// A sine crosses zero twice a cycle, so half the crossings per second of audio give Hz:
		// 88200 stereo samples are 44100 frames, 1 s, and a 500 Hz tone gives about 1000
		// crossings, hence 500.
		return cruces / 2.0 / (s.length / canales / 44100.0);
	}

	/** Waits for the results screen the experiment opens and checks it recorded the tone. */
	private static Intent esperaResultados(Activity act, String experiencia) throws Exception {
		// Allows up to 20 s for the experiment to finish and start the next activity.
		Intent i = Pruebas.esperaActividad(act, 20000);
		assertEquals(ActResultadoExperienciasTiempo.class.getName(), clase(i));
		assertEquals(experiencia, i.getStringExtra("EXPERIENCIA"));
		FicheroAudio f = (FicheroAudio) i.getSerializableExtra("FICHAUDIO");
		int max = 0;
		// The recording is read as one channel; its largest absolute sample is its peak.
		for (short m : Pruebas.leeWav(new File(f.getPathFichero()), 1))
			max = Math.max(max, Math.abs(m));
		// A peak above 10000 out of the 32767 full scale shows the tone reached the recording.
		assertTrue("grabado " + max, max > 10000);
		return i;
	}

	@Test
	public void menuAbreCadaExperiencia() throws Exception {
		ActMenuPrincipal principal = Robolectric.buildActivity(ActMenuPrincipal.class).setup().get();
		principal.findViewById(R.id.BtnExperiencias).performClick();
		// getNextStartedActivity takes the intent off the queue, so each later check sees only the
		// next launch.
		Intent i = shadowOf(principal).getNextStartedActivity();
		ActMenuExperiencias menu = Robolectric.buildActivity(ActMenuExperiencias.class, i).setup().get();
		// Buttons and target classes pair up by index.
		int[] botones = { R.id.BtnBatidos, R.id.BtnDoppler, R.id.BtnInterferencias };
		Class<?>[] destinos = { ActBatidos.class, ActEfectoDoppler.class, ActInterferencias.class };
		for (int k = 0; k < botones.length; k++) {
			menu.findViewById(botones[k]).performClick();
			assertEquals(destinos[k].getName(), clase(shadowOf(menu).getNextStartedActivity()));
		}
		// Tube dialog: "Fijo" (checked by default) and "Variable"; Cancelar opens nothing
		menu.findViewById(R.id.BtnOndasEstacionarias).performClick();
		// Accepting without touching the radio buttons must open the fixed-tube screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.BtnAceptar).performClick();
		assertEquals(ActOndasEstacionariasFijo.class.getName(), clase(shadowOf(menu).getNextStartedActivity()));
		menu.findViewById(R.id.BtnOndasEstacionarias).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((RadioButton) d.findViewById(R.id.RbVariable)).setChecked(true);
		d.findViewById(R.id.BtnAceptar).performClick();
		assertEquals(ActOndasEstacionariasVariable.class.getName(), clase(shadowOf(menu).getNextStartedActivity()));
		menu.findViewById(R.id.BtnOndasEstacionarias).performClick();
		Dialog c = ShadowDialog.getLatestDialog();
		c.findViewById(R.id.BtnCancelar).performClick();
		// Cancel closes the dialog, and since every earlier launch was already taken off the
		// queue, nothing new may be queued.
		assertFalse(c.isShowing());
		assertNull(shadowOf(menu).getNextStartedActivity());
	}

	@Test
	public void batidosSuenaYGrabaLosBatidos() throws Exception {
		ActBatidos act = Robolectric.buildActivity(ActBatidos.class).setup().get();
		// A 1 s duration keeps playback well inside the 10 s wait below.
		escribe(act, R.id.TxtDuracion, "1");
		act.findViewById(R.id.BtnGenerar).performClick();
		Dialog sonando = ShadowDialog.getLatestDialog();
		assertEquals("Sonando", ((TextView) sonando.findViewById(R.id.LblOperacion)).getText().toString());
		// The playing dialog closes itself when the tone ends.
		assertTrue(Pruebas.espera(() -> !sonando.isShowing(), 10000));

		act.findViewById(R.id.BtnGrabar).performClick();
		Intent i = esperaResultados(act, "Batidos");
		// The microphone hears 500 + 503 Hz: the level rises and falls 3 times a second
		short[] s = Pruebas.leeWav(new File(((FicheroAudio) i.getSerializableExtra("FICHAUDIO")).getPathFichero()), 1);
		List<Integer> envolvente = new ArrayList<>();
		// Splits the recording into 441-sample windows, 10 ms at 44100 Hz, and keeps each window's
		// peak as a coarse envelope.
		for (int v = 0; v + 441 <= s.length; v += 441) {
			int m = 0;
			for (int k = v; k < v + 441; k++)
				m = Math.max(m, Math.abs(s[k]));
			envolvente.add(m);
		}
		int max = envolvente.stream().max(Integer::compare).get();
		// Leading and trailing windows below half the top level are dropped, so quiet stretches
		// before the tone starts or after it stops are not taken for beat minima.
		int primero = 0, ultimo = envolvente.size() - 1;
		while (envolvente.get(primero) < max / 2) primero++;
		while (envolvente.get(ultimo) < max / 2) ultimo--;
		// Between those ends some window must fall under a fifth of the top: with 3 beats a second
		// the two tones cancel about every 333 ms. subList excludes ultimo.
		assertTrue(envolvente.subList(primero, ultimo).stream().anyMatch(m -> m < max / 5));
		// The results screen must also build from the same intent.
		assertNotNull(Robolectric.buildActivity(ActResultadoExperienciasTiempo.class, i).setup().get());
	}

	@Test
	public void batidosGuardaLosDosCanalesYLosEnviaPorEmail() throws Exception {
		ActBatidos act = Robolectric.buildActivity(ActBatidos.class).setup().get();
		escribe(act, R.id.TxtDuracion, "1");
		act.findViewById(R.id.BtnGuardar).performClick();
		// The save ends with an alert dialog, so its appearance signals that the merge has
		// finished.
		assertTrue(Pruebas.espera(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20000));
		// The expected name follows from the screen's default frequencies, 500 and 503 Hz, and the
		// 1 s duration typed above.
		String fusionado = carpeta() + "/audia.batidos.generado.fizq500.fder503.v100.t1.wav";
		short[] s = Pruebas.leeWav(new File(fusionado), 2);
		// Two interleaved channels of 44100 frames each make 1 s of stereo.
		assertEquals(2 * 44100, s.length);
		// Left carries 500 Hz and right 503 Hz, each within 1 Hz.
		assertEquals(500, frecuencia(s, 0, 2), 1);
		assertEquals(503, frecuencia(s, 1, 2), 1);
		// the per-channel files are gone once merged
		assertEquals(1, new File(carpeta()).list().length);

		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // "Si"
		List<File> f = Pruebas.adjuntos(act);
		// The merged WAV is attached zipped, as the first attachment.
		assertEquals(new File(fusionado + ".zip"), f.get(0));

		// a 0 s save (accepted) leaves nothing to merge: the dialog closes with the error
		escribe(act, R.id.TxtDuracion, "0");
		act.findViewById(R.id.BtnGuardar).performClick();
		Dialog guardando = ShadowDialog.getLatestDialog();
		// The saving dialog must close on failure too rather than stay open.
		assertTrue(Pruebas.espera(() -> !guardando.isShowing(), 10000));
		assertEquals("ERROR al fusionar los ficheros", ShadowToast.getTextOfLatestToast());
	}

	/** Empties each field (id) and moves its bar (the next id): the field takes the bar's value. */
	private static void vaciaYMueve(Class<? extends Activity> clase, int... campoYBarra) {
		Activity act = Robolectric.buildActivity(clase).setup().get();
		// Arguments come in pairs: even indexes are text fields, the odd ones after them their
		// bars.
		for (int k = 0; k < campoYBarra.length; k += 2) {
			escribe(act, campoYBarra[k], "");
			((SeekBar) act.findViewById(campoYBarra[k + 1])).setProgress(42);
			// Moving the bar, not typing, must write the value back into the emptied field; 42
			// must lie within every bar's range.
			assertEquals("42", ((EditText) act.findViewById(campoYBarra[k])).getText().toString());
		}
	}

	@Test
	public void barraMovidaTrasVaciarSuCampoLoRellena() {
		// Batidos has a bar for each frequency plus volume; the other screens one frequency and
		// volume.
		vaciaYMueve(ActBatidos.class, R.id.TxtFrecuenciaIzq, R.id.SkbFrecuenciaIzq, R.id.TxtFrecuenciaDer,
				R.id.SkbFrecuenciaDer, R.id.TxtVolumen, R.id.SkbVolumen);
		for (Class<? extends Activity> c : List.of(ActEfectoDoppler.class, ActInterferencias.class, ActOndasEstacionariasVariable.class))
			vaciaYMueve(c, R.id.TxtFrecuencia, R.id.SkbFrecuencia, R.id.TxtVolumen, R.id.SkbVolumen);
	}

	@Test
	public void dopplerGrabaElTonoHastaPararYMuestraResultados() throws Exception {
		ActEfectoDoppler act = Robolectric.buildActivity(ActEfectoDoppler.class).setup().get();
		// Starts recording at once; the dialog that opens is the one that stops it.
		act.findViewById(R.id.BtnIniciarExperiencia).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("Grabando", ((TextView) d.findViewById(R.id.LblOperacion)).getText().toString());
		// Lets the recording run long enough to capture the tone before stopping.
		Thread.sleep(800);
		d.findViewById(R.id.BtnParar).performClick();
		Intent i = esperaResultados(act, "Efecto Doppler");
		assertFalse(d.isShowing());
		// The screen passes its starting frequency, 1000 Hz, on to the results.
		assertEquals(1000, i.getIntExtra("FRECINICIAL", -1));
	}

	/** Plays through the chosen dialog and returns the dBA the meter shows. */
	private static float nivelInterferencias(ActInterferencias act) throws Exception {
		act.findViewById(R.id.BtnGenerar).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// LblMas in the playing dialog shows the current level in dBA.
		TextView nivel = d.findViewById(R.id.LblMas);
		List<String> vistos = new ArrayList<>();
		// Polls the label, keeping every reading, until the latest is non-empty and differs from
		// the one before, which means the meter has updated at least once.
		assertTrue(Pruebas.espera(() -> {
			vistos.add(nivel.getText().toString());
			return vistos.size() > 1 && vistos.get(vistos.size() - 1).length() > 0
					&& !vistos.get(vistos.size() - 1).equals(vistos.get(vistos.size() - 2));
		}, 10000));
		// Half a second more, then draining the main looper, lets posted label updates land so the
		// value reflects the steady tone.
		Thread.sleep(500);
		ShadowLooper.idleMainLooper();
		// The label may use a comma as decimal separator and ends in dBA; both are normalised
		// before parsing, so "62,5 dBA" becomes 62.5.
		float db = Float.parseFloat(nivel.getText().toString().replace(',', '.').replace("dBA", "").trim());
		d.findViewById(R.id.BtnParar).performClick();
		// Waits for the dialog to close so the next measurement starts from an idle screen.
		assertTrue(Pruebas.espera(() -> !d.isShowing(), 10000));
		return db;
	}

	@Test
	public void interferenciasMuestraElNivelDelTonoSegunSuVolumen() throws Exception {
		ActInterferencias act = Robolectric.buildActivity(ActInterferencias.class).setup().get();
		// the sampling interval reaches the activity through onItemSelected, after layout
		ShadowLooper.idleMainLooper();
		((Spinner) act.findViewById(R.id.SpIntervaloMuestreo)).setSelection(1); // 125 ms
		// Delivers the selection before playback so the 125 ms interval is in effect.
		ShadowLooper.idleMainLooper();
		// The first reading uses the screen's default volume, the second the 50 typed next.
		float alto = nivelInterferencias(act);
		escribe(act, R.id.TxtVolumen, "50");
		float bajo = nivelInterferencias(act);
		// volume 50 is -45 dBFS on the log volume scale
		assertEquals("alto " + alto + " bajo " + bajo, 45, alto - bajo, 8);
	}

	@Test
	public void ondasEstacionariasFijoBarreLasFrecuenciasYMuestraResultados() throws Exception {
		ActOndasEstacionariasFijo act = Robolectric.buildActivity(ActOndasEstacionariasFijo.class).setup().get();
		escribe(act, R.id.TxtDuracion, "1");
		act.findViewById(R.id.BtnIniciarExperiencia).performClick();
		// The dialog's LblMas shows "Frecuencia: N" while the sweep plays.
		TextView frecuencia = ShadowDialog.getLatestDialog().findViewById(R.id.LblMas);
		List<Integer> vistas = new ArrayList<>();
		assertTrue(Pruebas.espera(() -> {
			String t = frecuencia.getText().toString();
			// Only frequency readings count; stripping non-digits turns "Frecuencia: 1200" into
			// 1200.
			if (t.startsWith("Frecuencia: "))
				vistas.add(Integer.parseInt(t.replaceAll("\\D", "")));
			// peekNextStartedActivity leaves the intent queued, so esperaResultados can still take
			// it.
			return shadowOf(act).peekNextStartedActivity() != null;
		}, 20000));
		// the sweep goes up from 400 Hz to 3000 Hz as it plays
		int ultima = vistas.get(vistas.size() - 1);
		assertTrue(vistas.toString(), vistas.get(0) >= 400 && ultima > 2500 && ultima <= 3000);
		// Consecutive readings may repeat but never go down.
		for (int k = 1; k < vistas.size(); k++)
			assertTrue(vistas.toString(), vistas.get(k) >= vistas.get(k - 1));
		Intent i = esperaResultados(act, "Ondas Estacionarias Longitud Tubo Fijo");
		// The results carry the sweep's range, 400 to 3000 Hz, and the 1 s typed duration.
		assertEquals(400, i.getIntExtra("FRECINICIAL", -1));
		assertEquals(3000, i.getIntExtra("FRECFINAL", -1));
		assertEquals(1, i.getIntExtra("DURACION", -1));
	}

	@Test
	public void ondasEstacionariasVariableGrabaHastaPararYMuestraResultados() throws Exception {
		ActOndasEstacionariasVariable act = Robolectric.buildActivity(ActOndasEstacionariasVariable.class).setup().get();
		act.findViewById(R.id.BtnIniciarExperiencia).performClick();
		// Gives the recording some time before stopping so the file holds the tone.
		Thread.sleep(800);
		ShadowDialog.getLatestDialog().findViewById(R.id.BtnParar).performClick();
		Intent i = esperaResultados(act, "Ondas Estacionarias Longitud Tubo Variable");
		// Here the tone's frequency reaches the results as FRECFINAL.
		assertEquals(1000, i.getIntExtra("FRECFINAL", -1));
	}

	/** A test-made recording: 0.5 s of a 1000 Hz tone at half scale, mono WAV. */
	private static FicheroAudio grabacion() {
		return grabacion(22050);
	}

	/**
	 * Writes muestras samples of a 1000 Hz sine at amplitude 16384, half the 16-bit full scale, to
	 * prueba.wav in the output folder; every call uses that same file name.
	 */
	private static FicheroAudio grabacion(int muestras) {
		FicheroAudio f = new FicheroAudio(carpeta(), "prueba.wav", FormatoFichero.WAV, 44100, 0,
				Codificacion.SIGNED_16BITS_PCM, Canales.MONO, false);
		short[] s = new short[muestras];
		for (int k = 0; k < s.length; k++)
			s[k] = (short) (16384 * Math.sin(2 * Math.PI * 1000 * k / 44100.0));
		f.escribeBuffer(s, s.length);
		// The output stream is closed before the file is handed to a screen or read back.
		f.cierraStreamSalida();
		return f;
	}

	@Test
	public void resultadoTiempoMuestraLaGrabacionYLaEnvia() throws Exception {
		Intent i = new Intent().putExtra("EXPERIENCIA", "Prueba").putExtra("FICHAUDIO", grabacion());
		ActResultadoExperienciasTiempo act = Robolectric.buildActivity(ActResultadoExperienciasTiempo.class, i).setup().get();
		act.findViewById(R.id.BtnCuadricula).performClick();
		// One click on the grid button leaves dibujarCuadricula false.
		assertFalse(act.dibujarCuadricula);
		// Email attaches the graph as a PNG first and the zipped recording second.
		act.findViewById(R.id.BtnEmail).performClick();
		List<File> f = Pruebas.adjuntos(act);
		assertTrue(f.get(0).getName().endsWith(".png"));
		assertEquals("prueba.wav.zip", f.get(1).getName());
		Pruebas.espera(() -> false, 500); // chmod runs as a process of its own
		// Once chmod has run, the PNG must not be writable by others.
		assertFalse(Files.getPosixFilePermissions(f.get(0).toPath()).contains(PosixFilePermission.OTHERS_WRITE));
		// the graph holds the file's peaks: half scale, also once laid out wider
		act.grafico.layout(0, 0, act.grafico.getWidth() * 2, act.grafico.getHeight());
		// Laying the graph out twice as wide and rendering again must still leave one peak per
		// x-axis point.
		act.grafico.creaImagen(File.createTempFile("grafica", ".png"));
		// lonEjeX is private, so it is read by reflection.
		assertEquals((int) ReflectionHelpers.getField(act.grafico, "lonEjeX"), act.grafico.getSampleMaxPositivo().length);
		float max = 0;
		for (float v : act.grafico.getSampleMaxPositivo())
			max = Math.max(max, v);
		// 16384 of 32768 is 0.5 of full scale; the tolerance covers sampled peaks just below the
		// crest.
		assertEquals(0.5, max, 0.01);

		act.findViewById(R.id.BtnGraficaEspectro).performClick();
		// The spectrum button opens the spectrum screen with the same experiment name.
		Intent e = shadowOf(act).getNextStartedActivity();
		assertEquals(ActResultadoExperienciasEspectro.class.getName(), clase(e));
		assertEquals("Prueba", e.getStringExtra("EXPERIENCIA"));
	}

	/**
	 * Returns the frequency of the entry with the largest dBFS; the comparison is strict, so a
	 * later equal value does not replace it.
	 */
	private static int frecuenciaPico(ArrayList<FrecuenciaDBFS> espectro) {
		FrecuenciaDBFS pico = espectro.get(1);
		for (FrecuenciaDBFS f : espectro)
			if (f.getDBFS() > pico.getDBFS())
				pico = f;
		return pico.getFrecuencia();
	}

	/** The options dialog: window size and type and dB minimum accepted; waits for the new spectrum. */
	private static void cambiaOpciones(Activity act, FFTWindowing.TamanoVentana tamano, FFTWindowing.TipoVentana tipo,
			String dBMinimo) throws Exception {
		// Opens the options dialog and idles so its spinners are filled before selections are set;
		// positions come from enum ordinals, so the spinner items must follow enum order.
		act.findViewById(R.id.BtnOpciones).performClick();
		Dialog opciones = ShadowDialog.getLatestDialog();
		ShadowLooper.idleMainLooper();
		((Spinner) opciones.findViewById(R.id.SpTamanoVentana)).setSelection(tamano.ordinal());
		((Spinner) opciones.findViewById(R.id.SpTipoVentana)).setSelection(tipo.ordinal());
		((EditText) opciones.findViewById(R.id.TxtDBMinimo)).setText(dBMinimo);
		// Idles again so the selections and typed minimum are delivered before Aceptar is pressed.
		ShadowLooper.idleMainLooper();
		opciones.findViewById(R.id.BtnAceptar).performClick();
		// Accepting starts a recalculation whose dialog closes when the new spectrum is ready.
		Dialog recalculando = ShadowDialog.getLatestDialog();
		assertTrue(Pruebas.espera(() -> !recalculando.isShowing(), 20000));
	}

	@Test
	public void resultadoEspectroMuestraElTonoGuardaYEnvia() throws Exception {
		FicheroAudio grabacion = grabacion();
		Intent i = new Intent().putExtra("EXPERIENCIA", "Prueba").putExtra("FICHAUDIO", grabacion);
		ActResultadoExperienciasEspectro act = Robolectric.buildActivity(ActResultadoExperienciasEspectro.class, i).setup().get();
		Dialog calculando = ShadowDialog.getLatestDialog();
		// Analysis starts on creation; aFrecuenciaDBFS stays null until it finishes.
		assertTrue(Pruebas.espera(() -> !calculando.isShowing() && act.aFrecuenciaDBFS != null, 20000));
		assertEquals(1000, frecuenciaPico(act.aFrecuenciaDBFS), 11); // 4096-point bins of 10.8 Hz

		act.findViewById(R.id.BtnGrabar).performClick();
		// Grabar writes the spectrum CSV beside the recording, named after it.
		List<String> csv = Files.readAllLines(new File(grabacion.getPathFichero() + ".espectro.csv").toPath());
		assertEquals("# Espectro Frecuencias Prueba", csv.get(0));
		// Two lines below the "# Picos" marker is the first peak row, which must start with a
		// frequency from 990 to 1019 followed by ';'.
		assertTrue(csv.get(csv.indexOf("# Picos") + 2), csv.get(csv.indexOf("# Picos") + 2).matches("(99\\d|100\\d|101\\d);.*"));

		// Options: a 512-point window and 40 dB minimum recompute the spectrum
		cambiaOpciones(act, FFTWindowing.TamanoVentana.TAM_512, act.tipoVentana, "40");
		ShadowLooper.idleMainLooper();
		// The chosen options are kept in the activity's fields.
		assertEquals(512, act.tamanoVentana);
		assertEquals(40, act.dBMinimo);
		// A 512-point FFT gives 512 / 2 + 1 = 257 bins from 0 Hz up to half the sample rate.
		assertEquals(257, act.aFrecuenciaDBFS.size());
		// Bins are 44100 / 512, about 86.1 Hz wide, hence the tolerance of 87.
		assertEquals(1000, frecuenciaPico(act.aFrecuenciaDBFS), 87);

		act.findViewById(R.id.BtnEmail).performClick();
		List<File> f = Pruebas.adjuntos(act);
		assertEquals(2, f.size());
		act.findViewById(R.id.BtnTabla).performClick();
		// The table button opens the spectrometer results screen.
		assertEquals(ActResultadoEspectrometro.class.getName(), clase(shadowOf(act).getNextStartedActivity()));
	}

	@Test
	public void resultadoEspectroRecreadoAnalizaConLasOpcionesRestablecidas() throws Exception {
		FicheroAudio grabacion = grabacion();
		Intent i = new Intent().putExtra("EXPERIENCIA", "Prueba").putExtra("FICHAUDIO", grabacion);
		// The controller is kept so the same activity can be recreated later.
		ActivityController<ActResultadoExperienciasEspectro> c = Robolectric.buildActivity(ActResultadoExperienciasEspectro.class, i).setup();
		Dialog calculando = ShadowDialog.getLatestDialog();
		assertTrue(Pruebas.espera(() -> !calculando.isShowing(), 20000));
		// These options must survive the recreation below and shape the new analysis.
		cambiaOpciones(c.get(), FFTWindowing.TamanoVentana.TAM_1024, FFTWindowing.TipoVentana.HANNING_WINDOW, "40");

		// a rotation: the new screen analyses with the options it restores
		ActResultadoExperienciasEspectro act = c.recreate().get();
		// The recreated screen runs its own analysis with its own dialog.
		Dialog tras = ShadowDialog.getLatestDialog();
		assertTrue(Pruebas.espera(() -> !tras.isShowing() && act.aFrecuenciaDBFS != null, 20000));
		act.findViewById(R.id.BtnGrabar).performClick();
		List<String> csv = Files.readAllLines(new File(grabacion.getPathFichero() + ".espectro.csv").toPath());
		// The CSV's second and third lines name the window size and type in use.
		assertEquals(List.of("# Tamano Ventana: 1024", "# Tipo Ventana: HANNING_WINDOW"), csv.subList(1, 3));
		// 1024 / 2 + 1 = 513 value rows fill every line after the "# Valores" marker but one.
		assertEquals(513, csv.size() - csv.indexOf("# Valores") - 2);
	}

	@Test
	public void resultadoEspectroCerradoDuranteElAnalisisLoAbortaYCierraSuDialogo() throws Exception {
		// A 60 s recording keeps the analysis running while the screen is torn down.
		Intent i = new Intent().putExtra("EXPERIENCIA", "Prueba").putExtra("FICHAUDIO", grabacion(60 * 44100));
		ActivityController<ActResultadoExperienciasEspectro> c = Robolectric.buildActivity(ActResultadoExperienciasEspectro.class, i).setup();
		Dialog calculando = ShadowDialog.getLatestDialog();
		// Destroying mid-analysis must close the dialog and flag the running analysis to stop.
		c.pause().stop().destroy();
		assertFalse(calculando.isShowing());
		// abortarAnalisisFichero belongs to the analyser and is read by reflection.
		assertTrue((Boolean) ReflectionHelpers.getField(c.get().espectrometro, "abortarAnalisisFichero"));
	}

	@Test
	public void leeAShortPromediaLosCanalesYSePuedeRepetir() throws Exception {
		FicheroAudio e = new FicheroAudio(carpeta(), "estereo.wav", FormatoFichero.WAV, 44100, 0,
				Codificacion.SIGNED_16BITS_PCM, Canales.STEREO, false);
		// Two stereo frames: (30000, 30000) and (-20000, -10000).
		e.escribeBuffer(new short[] { 30000, 30000, -20000, -10000 }, 4);
		e.cierraStreamSalida();
		// leeAShort returns one value per frame, the mean of its channels: 30000 and -15000.
		assertArrayEquals(new short[] { 30000, -15000 }, e.leeAShort());
		FicheroAudio f = grabacion();
		short[] s = f.leeAShort();
		assertEquals(22050, s.length);
		// A second read returns the same samples, so reading can be repeated on one file.
		assertArrayEquals(s, f.leeAShort());
	}

	private static FicheroAudio canal(String nombre, short[] muestras) {
		FicheroAudio f = new FicheroAudio(carpeta(), nombre, FormatoFichero.CSV, 44100, 0,
				Codificacion.SIGNED_16BITS_PCM, Canales.STEREO, false);
		// The extra header becomes a '#' line, which the merge carries into its output.
		f.setCabeceraExtraCSV(new String[] { "Batidos" });
		f.escribeBuffer(muestras, muestras.length);
		f.cierraStreamSalida();
		return f;
	}

	@Test
	public void fusionSumaLosCanalesMuestraAMuestraYSatura() throws Exception {
		FicheroAudio izq = canal("izq.csv", new short[] { 30000, 0, -30000, 0, 123, 0 });
		FicheroAudio der = canal("der.csv", new short[] { 10000, 7, -10000, -5, 0, 456 });
		// fusiona adds the two files sample by sample and clamps each sum to the 16-bit range.
		FicheroAudio f = FicheroAudio.fusiona(carpeta(), "fusion.csv", izq, der, false);
		List<String> lineas = Files.readAllLines(new File(f.getPathFichero()).toPath());
		assertEquals("# Batidos", lineas.get(0));
		// Rows are frame index, left, right: 30000 + 10000 = 40000 clamps to 32767 and -30000 -
		// 10000 to -32768, while 0 + 7, 0 - 5, 123 + 0 and 0 + 456 pass unchanged.
		assertEquals(List.of("1;32767;7", "2;-32768;-5", "3;123;456"), lineas.subList(lineas.size() - 3, lineas.size()));
	}
}
