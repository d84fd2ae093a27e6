/*
 * Checks the configuration screen opened from the main menu. It must show the stored values, and a
 * saved change must come back from a fresh database reload. A save with empty fields must be
 * refused. The refused save leaves every stored value as it was, including the radio choice made
 * alongside the empty fields.
 */
package es.ixdevan.audia.comun;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;

import es.ixdevan.audia.Pruebas;
import es.ixdevan.audia.R;
import es.ixdevan.audia.comun.activity.ActConfiguracion;
import es.ixdevan.audia.comun.activity.ActMenuPrincipal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J3: the configuration screen shows the stored values, saves them and refuses empty fields. */
@RunWith(RobolectricTestRunner.class)
public class ConfiguracionTest {

	@Before
	public void inicia() {
		Pruebas.inicia();
	}

	private ActConfiguracion abreDesdeMenu() {
		// Each call builds a new menu, so the screen always loads from the current configuration.
		ActMenuPrincipal menu = Robolectric.buildActivity(ActMenuPrincipal.class).setup().get();
		menu.findViewById(R.id.BtnConfiguracion).performClick();
		Intent i = shadowOf(menu).getNextStartedActivity();
		return Robolectric.buildActivity(ActConfiguracion.class, i).setup().get();
	}

	@Test
	public void guardaYRecargaLoElegido() {
		ActConfiguracion conf = abreDesdeMenu();
		// Defaults after the reset: 44100 Hz sampling and logarithmic volume steps.
		assertEquals("44100", ((EditText) conf.findViewById(R.id.TxtFrecuenciaMuestreo)).getText().toString());
		assertTrue(((RadioButton) conf.findViewById(R.id.RbLogaritmico)).isChecked());

		conf.findViewById(R.id.RbLineal).performClick();
		conf.findViewById(R.id.RbStatic).performClick();
		((EditText) conf.findViewById(R.id.TxtCorreoElectronico)).setText("yo@ejemplo.es");
		((EditText) conf.findViewById(R.id.TxtDBMinimo)).setText("10");
		conf.findViewById(R.id.BtnAceptar).performClick();
		// A valid save finishes the screen.
		assertTrue(conf.isFinishing());

		// Lo guardado sobrevive a releer la configuración de la BD
		Pruebas.inicia();
		// Choosing linear stores incrementoLogaritmicoVolumen as false.
		assertFalse(Configuracion.getBoolean("incrementoLogaritmicoVolumen"));
		ActConfiguracion otra = abreDesdeMenu();
		assertTrue(((RadioButton) otra.findViewById(R.id.RbLineal)).isChecked());
		assertTrue(((RadioButton) otra.findViewById(R.id.RbStatic)).isChecked());
		assertEquals("yo@ejemplo.es", ((EditText) otra.findViewById(R.id.TxtCorreoElectronico)).getText().toString());
		assertEquals("10", ((EditText) otra.findViewById(R.id.TxtDBMinimo)).getText().toString());
	}

	@Test
	public void camposVaciosSeRechazan() {
		ActConfiguracion conf = abreDesdeMenu();
		((EditText) conf.findViewById(R.id.TxtPathFicheros)).setText("");
		((EditText) conf.findViewById(R.id.TxtDBMinimo)).setText("");
		((EditText) conf.findViewById(R.id.TxtCalibracionLinealMic)).setText("");
		conf.findViewById(R.id.RbLineal).performClick();
		conf.findViewById(R.id.BtnAceptar).performClick();

		// The screen stays open when there are errors.
		assertFalse(conf.isFinishing());
		// One toast lists every empty field.
		String aviso = ShadowToast.getTextOfLatestToast();
		assertTrue(aviso, aviso.contains("Path Ficheros vacio"));
		assertTrue(aviso, aviso.contains("dB mínimo vacio"));
		assertTrue(aviso, aviso.contains("Calibración lineal micrófono vacio"));
		// Only the cleared fields are reported.
		assertFalse(aviso, aviso.contains("altavoz"));
		// Nothing was stored: the path keeps its value and the linear choice was not saved.
		assertEquals("Audia", Configuracion.get("pathficheros"));
		assertTrue(Configuracion.getBoolean("incrementoLogaritmicoVolumen"));
	}
}
