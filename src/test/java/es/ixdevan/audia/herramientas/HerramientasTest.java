/*
 * Drives each tool as a user would: the main menu, then Herramientas, then the tool's button.
 * Tones from GeneradorOndaSonora16BitsAmplitudATStream are played for the microphone to pick up,
 * then the test checks the labels shown, the files written under the Audia folder of external
 * storage and the files attached for email. Clicks don't start activities here. Each test captures
 * the launched Intent with Pruebas.esperaActividad and builds the next screen from it. Results
 * that depend on timing are polled with Pruebas.espera, and most tests end by taking their
 * controller through pause, stop and destroy.
 */
package es.ixdevan.audia.herramientas;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import es.ixdevan.audia.Pruebas;
import es.ixdevan.audia.R;
import es.ixdevan.audia.comun.Altavoz;
import es.ixdevan.audia.comun.activity.ActMenuPrincipal;
import es.ixdevan.audia.experiencias.activity.ActResultadoExperienciasTiempo;
import es.ixdevan.audia.fft.FFTWindowing;
import es.ixdevan.audia.generadorOndas.GeneradorOndaSonora;
import es.ixdevan.audia.generadorOndas.GeneradorOndaSonora16BitsAmplitudATStream;
import es.ixdevan.audia.generadorOndas.OndaSonora;
import es.ixdevan.audia.herramientas.activity.ActEspectrometro;
import es.ixdevan.audia.herramientas.activity.ActGeneradorOndaSonora;
import es.ixdevan.audia.herramientas.activity.ActGrabadoraSonido;
import es.ixdevan.audia.herramientas.activity.ActMenuHerramientas;
import es.ixdevan.audia.herramientas.activity.ActResultadoEspectrometro;
import es.ixdevan.audia.herramientas.activity.ActSonometro;
import es.ixdevan.audia.util.FicheroAudio;
import es.ixdevan.audia.view.GraficoEspectrometro;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** J13-J16: each tool opened from the main menu, fed with tones played into the stand-in microphone. */
@RunWith(RobolectricTestRunner.class)
public class HerramientasTest {

	@Before
	public void inicia() {
		Pruebas.inicia();
	}

	/** Main menu -> Herramientas -> the tool's button */
	private static <T extends Activity> ActivityController<T> abre(int boton, Class<T> cls) throws Exception {
		// Each hop clicks a button, waits up to 5 s for the Intent it launched and checks its
		// target class, so a button wired to the wrong screen fails here rather than later.
		ActMenuPrincipal menu = Robolectric.buildActivity(ActMenuPrincipal.class).setup().get();
		menu.findViewById(R.id.BtnHerramientas).performClick();
		Intent i = Pruebas.esperaActividad(menu, 5000);
		assertEquals(ActMenuHerramientas.class.getName(), i.getComponent().getClassName());
		// Built from the captured Intent so any extras it carries reach the new screen.
		Activity herramientas = Robolectric.buildActivity(ActMenuHerramientas.class, i).setup().get();
		herramientas.findViewById(boton).performClick();
		Intent j = Pruebas.esperaActividad(herramientas, 5000);
		assertEquals(cls.getName(), j.getComponent().getClassName());
		// Returned after setup, so the tool is already created, started and resumed.
		return Robolectric.buildActivity(cls, j).setup();
	}

	private static void tono(int hz, int segundos) {
		// Sine on both channels at 90 % volume from start to end, for the given number of seconds.
		new GeneradorOndaSonora16BitsAmplitudATStream(new OndaSonora(OndaSonora.TipoOnda.SINUSOIDAL),
				Altavoz.IZQ_DER, hz, segundos, 90, 90).reproduce();
	}

	private static File salida() {
		// Folder where the tools leave their CSV and WAV files. The spectrum test expects it not
		// to exist when a test starts.
		return new File(Environment.getExternalStorageDirectory(), "Audia");
	}

	private static float numero(CharSequence s) {
		// Labels may use a comma as the decimal separator, so "-9,3" becomes -9.3 before parsing.
		return Float.parseFloat(s.toString().replace(',', '.'));
	}

	/** Answers "Si" to the email question and returns the files handed to the chooser */
	private static List<File> respondeSiAlEmail(Activity act) throws Exception {
		// The question may appear only after saving has finished, so this polls up to 10 s for an
		// AlertDialog that is showing.
		assertTrue(Pruebas.espera(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& ShadowDialog.getLatestDialog().isShowing(), 10000));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		return Pruebas.adjuntos(act);
	}

	@Test
	public void sonometroMideEnLaUnidadYModoElegidosRegistraYEnvia() throws Exception {
		ActivityController<ActSonometro> c = abre(R.id.BtnSonometro, ActSonometro.class);
		ActSonometro act = c.get();
		TextView rms = act.findViewById(R.id.LblRMSdB), pico = act.findViewById(R.id.LblPicodB);
		act.findViewById(R.id.RbRapido).performClick(); // 125 ms
		act.findViewById(R.id.BtnDB).performClick(); // dBFSA -> dBFS
		assertEquals("dBFS", ((TextView) act.findViewById(R.id.LblUnidades)).getText().toString());
		// Logging starts before the tone, so the log covers both silence and tone.
		act.findViewById(R.id.BtnRegistrar).performClick();
		tono(1000, 2);
		// 90 % volume: -9 dBFS; silence reads -Infinity
		assertTrue(Pruebas.espera(() -> rms.getText().toString().matches("-?[0-9]+[.,][0-9]")
				&& numero(rms.getText()) > -15, 5000));
		// The peak may read at most 1 dB below the RMS value shown beside it.
		assertTrue(numero(pico.getText()) >= numero(rms.getText()) - 1);
		// The maximum-RMS label must also have kept the tone's level.
		assertTrue(numero(((TextView) act.findViewById(R.id.LblValorMaxRms)).getText()) > -15);
		// Lets more 125 ms rows be logged before logging stops.
		Thread.sleep(1500);
		// The second click stops logging, and the CSV is then offered by email.
		act.findViewById(R.id.BtnRegistrar).performClick();
		List<File> adj = respondeSiAlEmail(act);
		// Attachments are zips of the files. Dropping ".zip" gives the CSV, which must lie in the
		// output folder.
		File csv = new File(adj.get(0).getPath().replaceAll("\\.zip$", ""));
		assertEquals(salida(), csv.getParentFile());
		List<String> filas = Files.readAllLines(csv.toPath());
		// The first line is the "#Sonometro" tag, and the second holds 13 semicolon-separated
		// fields.
		assertEquals("#Sonometro", filas.get(0));
		assertEquals(13, filas.get(1).split(";").length);
		// One row each 125 ms (1 s mode would give one or two)
		assertTrue(filas.size() + " filas", filas.size() >= 2 + 6);
		boolean oido = false;
		for (String f : filas.subList(2, filas.size()))
			oido |= numero(f.split(";")[5]) > -15; // dBFS RMS
		assertTrue(oido);
		c.pause().stop().destroy();
	}

	@Test
	public void espectrometroMuestraElPicoDelTonoGuardaEnviaYTabula() throws Exception {
		// Nothing has been saved yet, so exactly one CSV should be found after the save below.
		assertFalse(salida().exists());
		ActivityController<ActEspectrometro> c = abre(R.id.BtnEspectroFrecuencias, ActEspectrometro.class);
		ActEspectrometro act = c.get();
		// a touch on the graph before any spectrum has arrived: the graph is drawn with its marker
		GraficoEspectrometro g = ReflectionHelpers.getField(act, "grafico");
		g.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, g.getWidth() / 2f, g.getHeight() / 2f, 0));
		// Drawing into an offscreen bitmap runs the graph's drawing with the marker set and no
		// spectrum yet. It must not throw.
		g.draw(new Canvas(Bitmap.createBitmap(g.getWidth(), g.getHeight(), Bitmap.Config.ARGB_8888)));
		g.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, g.getWidth() / 2f, g.getHeight() / 2f, 0));
		// Options: 2048-point Hann window and 125 ms interval.
		act.findViewById(R.id.BtnOpciones).performClick();
		Dialog op = ShadowDialog.getLatestDialog();
		((Spinner) op.findViewById(R.id.SpTamanoVentana)).setSelection(FFTWindowing.TamanoVentana.TAM_2048.ordinal());
		((Spinner) op.findViewById(R.id.SpTipoVentana)).setSelection(FFTWindowing.TipoVentana.HANNING_WINDOW.ordinal());
		((Spinner) op.findViewById(R.id.SpIntervaloMuestreo)).setSelection(Espectrometro.DuracionIntervaloMuestreo.MS_125.ordinal());
		Pruebas.espera(() -> false, 200); // the spinners report their selection
		op.findViewById(R.id.BtnAceptar).performClick();
		// Accepting closes the options dialog.
		assertFalse(op.isShowing());

		// A 3 s tone, so the 125 ms interval yields many spectra of it.
		tono(1000, 3);
		Thread.sleep(1000);
		Pruebas.espera(() -> false, 500); // the latest spectra reach the screen
		act.findViewById(R.id.BtnTabla).performClick();
		Intent tabla = Pruebas.esperaActividad(act, 5000);
		// A 2048-point window gives 2048 / 2 + 1 = 1025 bins in the list passed to the table
		// screen.
		assertEquals(1025, ((ArrayList<?>) tabla.getSerializableExtra("RESULTADOSESPECTROMETRO")).size());
		ActResultadoEspectrometro res = Robolectric.buildActivity(ActResultadoEspectrometro.class, tabla).setup().get();
		TableLayout picos = res.findViewById(R.id.TblPicos);
		int hz = 0;
		float max = Float.NEGATIVE_INFINITY;
		// Row 0 of the peaks table is its header. The loop keeps the Hz of the row with the
		// highest dB.
		for (int i = 1; i < picos.getChildCount(); i++) {
			TableRow fila = (TableRow) picos.getChildAt(i);
			float db = numero(((TextView) fila.getChildAt(1)).getText());
			if (db > max) {
				max = db;
				hz = Integer.parseInt(((TextView) fila.getChildAt(0)).getText().toString());
			}
		}
		// Each stand-in read hears the frames just before it returns, so reads join with small
		// jumps that smear the tone over a few bins of 21.5 Hz
		assertEquals(1000, hz, 65);
		// -20 dB leaves room below the tone's level for the smearing across bins.
		assertTrue("pico " + max, max > -20);
		// Showing every value fills TblResultado later, so this polls until it has two children;
		// the second holds one row per bin.
		res.findViewById(R.id.BtnMostrarValores).performClick();
		TableLayout todos = res.findViewById(R.id.TblResultado);
		assertTrue(Pruebas.espera(() -> todos.getChildCount() == 2, 10000));
		assertEquals(1025, ((TableLayout) todos.getChildAt(1)).getChildCount());
		// The latest dialog must close once the table has been filled.
		assertTrue(Pruebas.espera(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000));

		// Saving writes an audia.espectro.*.csv file in the output folder and shows the toast
		// "Guardado".
		act.findViewById(R.id.BtnGrabar).performClick();
		assertEquals("Guardado", ShadowToast.getTextOfLatestToast());
		File[] csv = salida().listFiles((d, n) -> n.startsWith("audia.espectro.") && n.endsWith(".csv"));
		assertEquals(1, csv.length);
		String texto = new String(Files.readAllBytes(csv[0].toPath()));
		// The header records the chosen window size and type, then the peaks section with the
		// columns Hz and dBFSA.
		assertTrue(texto.contains("# Tamano Ventana: 2048\n# Tipo Ventana: HANNING_WINDOW\n# Picos\nHz;dBFSA\n"));

		act.findViewById(R.id.BtnEmail).performClick();
		List<File> adj = Pruebas.adjuntos(act);
		// The last attachment is the spectrum CSV, zipped.
		assertTrue(adj.get(adj.size() - 1).getName().endsWith(".csv.zip"));
		Pruebas.espera(() -> false, 500); // chmod runs as a process of its own
		// Once chmod has run, the first attachment must not be writable by others.
		assertFalse(Files.getPosixFilePermissions(adj.get(0).toPath()).contains(PosixFilePermission.OTHERS_WRITE));
		c.pause().stop().destroy();
	}

	@Test
	public void generadorReproduceYGuardaWavConRampaDeVolumenYLoEnvia() throws Exception {
		ActivityController<ActGeneradorOndaSonora> c = abre(R.id.BtnGeneradorOndaSonora, ActGeneradorOndaSonora.class);
		ActGeneradorOndaSonora act = c.get();
		Spinner tipo = act.findViewById(R.id.SpTipoOnda);
		EditText frec = act.findViewById(R.id.TxtFrecuenciaInicial);
		// Pink noise disables the frequency field. Spinner selections are reported later, so this
		// polls up to 2 s before asserting.
		tipo.setSelection(OndaSonora.TipoOnda.RUIDO_ROSA.ordinal());
		Pruebas.espera(() -> !frec.isEnabled(), 2000);
		assertFalse(frec.isEnabled()); // noise has no frequency
		// A sawtooth lasting 1 s is used for the rest of the test.
		tipo.setSelection(OndaSonora.TipoOnda.DIENTE_SIERRA.ordinal());
		Pruebas.escribe(act, R.id.TxtDuracion, "1");

		// Play: the information dialog closes itself when the tone has played
		act.findViewById(R.id.BtnGenerar).performClick();
		Dialog info = ShadowDialog.getLatestDialog();
		// While the tone plays, the information dialog reads "Sonando".
		assertEquals("Sonando", ((TextView) info.findViewById(R.id.LblOperacion)).getText().toString());
		assertTrue(Pruebas.espera(() -> !info.isShowing(), 5000));

		// Save a 1 s sweep of volume from 0 to 100 % as WAV, then email it
		Pruebas.escribe(act, R.id.TxtVolumenInicial, "0");
		// Start volume 0 and the default end volume of 100, as the file name shows.
		act.findViewById(R.id.BtnGuardar).performClick();
		List<File> adj = respondeSiAlEmail(act);
		assertEquals(1, adj.size());
		File wav = new File(adj.get(0).getPath().replaceAll("\\.zip$", ""));
		assertEquals(salida(), wav.getParentFile());
		// Name fields: wave type, frequency f1000, volumes vini0 and vfin100, 16-bit signed, 44100
		// Hz, stereo, speaker izq_der, and t1 for 1 s.
		assertEquals("audia.ondasonora.diente_sierra.f1000.vini0.vfin100.16signed.44100.stereo.aizq_der.t1.wav",
				wav.getName());
		// Read as two channels: 1 s of stereo at 44100 Hz is 88200 interleaved samples.
		short[] s = Pruebas.leeWav(wav, 2);
		assertEquals(44100 * 2, s.length);
		int minFin = 0, maxFin = 0;
		for (int i = 0; i < s.length; i++) {
			// The first 200 samples (100 frames) are near 0 % volume and must stay within ±2.
			if (i < 200)
				assertTrue(Math.abs(s[i]) <= 2);
			// The last 882 samples (441 frames, 10 ms) are near 100 % volume, so the sawtooth must
			// swing past ±30000 of the 32767 full scale.
			if (i >= s.length - 882) {
				minFin = Math.min(minFin, s[i]);
				maxFin = Math.max(maxFin, s[i]);
			}
		}
		assertTrue(minFin + " " + maxFin, minFin < -30000 && maxFin > 30000);
		c.pause().stop().destroy();
	}

	@Test
	public void generadorConCamposVaciosSinFormatoYCerradoAlSonar() throws Exception {
		ActivityController<ActGeneradorOndaSonora> c = abre(R.id.BtnGeneradorOndaSonora, ActGeneradorOndaSonora.class);
		ActGeneradorOndaSonora act = c.get();
		// A cleared field takes the value of its dragged seekbar
		EditText frec = act.findViewById(R.id.TxtFrecuenciaInicial), vol = act.findViewById(R.id.TxtVolumenFinal);
		frec.setText("");
		((SeekBar) act.findViewById(R.id.SkbFrecuenciaInicial)).setProgress(500);
		// Setting the seekbar's progress fills the cleared field with that value.
		assertEquals("500", frec.getText().toString());
		vol.setText("");
		((SeekBar) act.findViewById(R.id.SkbVolumenFinal)).setProgress(40);
		assertEquals("40", vol.getText().toString());

		// Saving with no format checked shows the error and no progress dialog; with WAV it saves
		Pruebas.escribe(act, R.id.TxtDuracion, "1");
		((RadioGroup) act.findViewById(R.id.RgFormatoFichero)).clearCheck();
		// With no format checked, saving gives a toast and shows no dialog at all in this test so
		// far.
		act.findViewById(R.id.BtnGuardar).performClick();
		assertNotNull(ShadowToast.getLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		act.findViewById(R.id.RbWav).performClick();
		// With WAV checked, the save goes on to the email question, and the attachment is the
		// zipped WAV.
		act.findViewById(R.id.BtnGuardar).performClick();
		assertTrue(respondeSiAlEmail(act).get(0).getName().endsWith(".wav.zip"));

		// Closing the screen while a tone plays stops it
		Pruebas.escribe(act, R.id.TxtDuracion, "10");
		// A 10 s tone is still playing when the screen is closed.
		act.findViewById(R.id.BtnGenerar).performClick();
		// The screen's generator is read by reflection so its state can be watched.
		GeneradorOndaSonora g = ReflectionHelpers.getField(act, "generadorOndaSonora");
		assertTrue(Pruebas.espera(() -> g.getEstadoActual() == GeneradorOndaSonora.EstadoOndaSonora.EJECUTANDO, 5000));
		c.pause().stop().destroy();
		// The generator is aborted as soon as destroy returns, with no wait.
		assertEquals(GeneradorOndaSonora.EstadoOndaSonora.ABORTADO, g.getEstadoActual());
	}

	@Test
	public void herramientasGiradasSiguenConSuModoYOpciones() throws Exception {
		ActivityController<ActSonometro> s = abre(R.id.BtnSonometro, ActSonometro.class);
		// Fast mode is chosen, then the screen is recreated as on a rotation. The new instance
		// must keep the choice and still be measuring.
		s.get().findViewById(R.id.RbRapido).performClick();
		ActSonometro son = s.recreate().get();
		assertTrue(((RadioButton) son.findViewById(R.id.RbRapido)).isChecked());
		assertTrue(son.findViewById(R.id.BtnRegistrar).isEnabled()); // still measuring
		s.pause().stop().destroy();

		ActivityController<ActEspectrometro> e = abre(R.id.BtnEspectroFrecuencias, ActEspectrometro.class);
		e.get().findViewById(R.id.BtnOpciones).performClick();
		Dialog op = ShadowDialog.getLatestDialog();
		((EditText) op.findViewById(R.id.TxtDBMinimo)).setText("100");
		Pruebas.espera(() -> false, 200); // the spinners report their selection
		// 100 is accepted as the minimum dB. The cut is then read from the recreated instance, so
		// it must survive recreation.
		op.findViewById(R.id.BtnAceptar).performClick();
		// 100 dB minimum: the cut is 100 - 120 dBFS
		assertEquals(-20f, ReflectionHelpers.<Float>getField(e.recreate().get(), "dBFSCorteAplicado"), 0);
		e.pause().stop().destroy();
	}

	@Test
	public void grabadoraParadaNadaMasEmpezarTermina() throws Exception {
		// Grabadora is used directly, writing g.wav into a temporary folder.
		Grabadora g = new Grabadora(Files.createTempDirectory("grabadora").toString(), "g.wav", FicheroAudio.FormatoFichero.WAV);
		AtomicBoolean fin = new AtomicBoolean();
		g.setOnGrabadoraCambioEstado(() -> fin.set(true));
		g.grabar();
		// Stopping right after starting must still end with the state listener called within 3 s.
		g.detener();
		assertTrue(Pruebas.espera(fin::get, 3000));
	}

	@Test
	public void grabadoraGrabaLoQueOyeYLoMuestra() throws Exception {
		ActivityController<ActGrabadoraSonido> c = abre(R.id.BtnGrabadoraSonido, ActGrabadoraSonido.class);
		ActGrabadoraSonido act = c.get();
		// WAV format. Grabar then opens the "Grabando" dialog.
		act.findViewById(R.id.RbWav).performClick();
		act.findViewById(R.id.BtnGrabar).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("Grabando", ((TextView) d.findViewById(R.id.LblOperacion)).getText().toString());
		// A 1 s tone at 440 Hz. The 1.5 s sleep leaves it recorded before Parar is pressed.
		tono(440, 1);
		Thread.sleep(1500);
		d.findViewById(R.id.BtnParar).performClick();
		// Stopping closes the dialog and opens the time-results screen.
		Intent i = Pruebas.esperaActividad(act, 5000);
		assertFalse(d.isShowing());
		assertEquals(ActResultadoExperienciasTiempo.class.getName(), i.getComponent().getClassName());

		ActResultadoExperienciasTiempo res = Robolectric.buildActivity(ActResultadoExperienciasTiempo.class, i).setup().get();
		res.findViewById(R.id.BtnEmail).performClick();
		List<File> adj = Pruebas.adjuntos(res);
		// The recording is the last attachment. Its name has only digits and underscores between
		// the fixed parts.
		File wav = new File(adj.get(adj.size() - 1).getPath().replaceAll("\\.zip$", ""));
		assertEquals(salida(), wav.getParentFile());
		assertTrue(wav.getName().matches("audia\\.grabadora\\.[0-9_]+\\.wav"));
		short[] s = Pruebas.leeWav(wav, 1);
		// More than 44100 mono samples, so over 1 s was recorded.
		assertTrue(s.length > 44100);
		int max = 0;
		for (short v : s)
			max = Math.max(max, Math.abs(v));
		// 8000 out of 32767 is about -12 dBFS, far above the silence around the tone.
		assertTrue("máximo " + max, max > 8000);
	}
}
