/*
 * Drives user and test-template management through the real screens under Robolectric, starting
 * from the main or the audiometry menu. The static helpers abre, fila, texto and confirma are
 * shared with other test classes. abre consumes the next started intent and builds its activity,
 * fila builds a list row through the adapter, and confirma presses a dialog button and drains the
 * main looper. Each test checks creation with its validation toast, editing, the row-reuse case in
 * the list adapter and deletion. Stored values are read back through the model classes rather than
 * taken from the screen.
 */
package es.ixdevan.audia.audiometria;

import static es.ixdevan.audia.Pruebas.escribe;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import es.ixdevan.audia.Pruebas;
import es.ixdevan.audia.R;
import es.ixdevan.audia.audiometria.activity.ActGestionPlantillaTestSecuencialBasico;
import es.ixdevan.audia.audiometria.activity.ActGestionUsuario;
import es.ixdevan.audia.audiometria.activity.ActMenuAudiometria;
import es.ixdevan.audia.audiometria.activity.ActSeleccionPlantillaTest;
import es.ixdevan.audia.audiometria.activity.ActSeleccionUsuario;
import es.ixdevan.audia.comun.Configuracion;
import es.ixdevan.audia.comun.Sesion;
import es.ixdevan.audia.comun.activity.ActMenuPrincipal;

import java.text.SimpleDateFormat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** J7 users and J8 test templates, from the main menu. */
@RunWith(RobolectricTestRunner.class)
public class UsuarioPlantillaTest {

	@Before
	public void inicia() {
		Pruebas.inicia();
	}

	/** Opens the activity the given one has just started, checking its class. */
	static <T extends Activity> T abre(Activity desde, Class<T> clase) {
		// getNextStartedActivity removes the intent from the queue, so each started activity can
		// be opened once; a second call with no new start returns null and fails the assertion
		// below.
		Intent i = shadowOf(desde).getNextStartedActivity();
		assertNotNull("no se abrió " + clase.getSimpleName(), i);
		assertEquals(clase.getName(), i.getComponent().getClassName());
		// setup takes the activity through create, start and resume with this intent, so its
		// extras are read as in the app.
		return Robolectric.buildActivity(clase, i).setup().get();
	}

	/** Row i of the list as its adapter builds it. */
	static View fila(Activity act, int idLista, int i) {
		ListView lista = act.findViewById(idLista);
		// A null convertView makes the adapter inflate a new row; the row is not attached to the
		// list, but clicks on its buttons still reach the listeners the adapter set.
		return lista.getAdapter().getView(i, null, lista);
	}

	static String texto(Activity act, int id) {
		// The cast also covers EditText fields; any other view type fails with ClassCastException.
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	static void confirma(int boton) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Fails if no dialog is showing, such as when the button did not ask for confirmation.
		assertTrue(d.isShowing());
		d.getButton(boton).performClick();
		// Runs what the click posted, such as the list refresh, before the caller asserts on it.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void altaEdicionYBorradoDeUsuario() throws Exception {
		ActMenuPrincipal menu = Robolectric.buildActivity(ActMenuPrincipal.class).setup().get();
		menu.findViewById(R.id.BtnAudiometria).performClick();
		ActSeleccionUsuario sel = abre(menu, ActSeleccionUsuario.class);
		sel.findViewById(R.id.BtnAltaUsuario).performClick();
		ActGestionUsuario alta = abre(sel, ActGestionUsuario.class);
		// empty code and date are refused
		alta.findViewById(R.id.BtnGrabar).performClick();
		String error = ShadowToast.getTextOfLatestToast();
		assertTrue(error, error.contains("Codigo Usuario vacio") && error.contains("Fecha Nacimiento vacio"));
		escribe(alta, R.id.TxtCodUsuario, "ana");
		escribe(alta, R.id.TxtNombreUsuario, "Ana Ruiz");
		alta.findViewById(R.id.BtnCalendario).performClick();
		DatePickerDialog fecha = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so 2 is March: the label shows 5/3/2001 unpadded,
		// while the stored date formats as 05/03/2001.
		fecha.updateDate(2001, 2, 5);
		fecha.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("5/3/2001", texto(alta, R.id.LblFecha));
		alta.findViewById(R.id.RbMasculino).performClick();
		alta.findViewById(R.id.BtnGrabar).performClick();
		assertTrue(alta.isFinishing());
		// Rebuilding the user from its code reads the stored row, so these checks prove the save
		// reached the database.
		Usuario ana = new Usuario("ana");
		assertEquals("Ana Ruiz", ana.getNombre());
		assertEquals("05/03/2001", new SimpleDateFormat("dd/MM/yyyy").format(ana.getFechaNacimiento()));
		assertEquals("Masculino", ana.getSexo());

		// the list (rebuilt on return): Anónimo, then the new user
		sel = Robolectric.buildActivity(ActSeleccionUsuario.class).setup().get();
		// Two rows: the built-in Anónimo user at position 0 and the new user at position 1.
		assertEquals(2, ((ListView) sel.findViewById(R.id.LstSeleccionUsuario)).getAdapter().getCount());
		View filaAna = fila(sel, R.id.LstSeleccionUsuario, 1);
		assertEquals("Ana Ruiz", ((TextView) filaAna.findViewById(R.id.LblNombreUsuario)).getText().toString());
		// Anónimo's row view reused for ana (scrolling) shows her edit and delete buttons
		ListView lista = sel.findViewById(R.id.LstSeleccionUsuario);
		// Row 0's view is passed as convertView for position 1, and the edit and delete buttons
		// must show, so the adapter has to set their visibility on every bind rather than carry it
		// over from the reused row.
		View reusada = lista.getAdapter().getView(1, fila(sel, R.id.LstSeleccionUsuario, 0), lista);
		assertEquals(View.VISIBLE, reusada.findViewById(R.id.BtnEditarUsuario).getVisibility());
		assertEquals(View.VISIBLE, reusada.findViewById(R.id.BtnPapelera).getVisibility());

		// edit: the code is locked, the stored data shown
		filaAna.findViewById(R.id.BtnEditarUsuario).performClick();
		ActGestionUsuario edicion = abre(sel, ActGestionUsuario.class);
		// On edit the user code is the key and cannot be changed.
		assertFalse(edicion.findViewById(R.id.TxtCodUsuario).isEnabled());
		assertEquals("05/03/2001", texto(edicion, R.id.LblFecha));
		assertTrue(((RadioButton) edicion.findViewById(R.id.RbMasculino)).isChecked());
		escribe(edicion, R.id.TxtNombreUsuario, "Ana María");
		edicion.findViewById(R.id.RbFemenino).performClick();
		edicion.findViewById(R.id.BtnGrabar).performClick();
		assertTrue(edicion.isFinishing());
		ana = new Usuario("ana");
		assertEquals("Ana María", ana.getNombre());
		assertEquals("Femenino", ana.getSexo());

		// choosing a user opens the audiometry menu with that user
		filaAna.performClick();
		ActMenuAudiometria menuAudio = abre(sel, ActMenuAudiometria.class);
		assertEquals("Usuario: ana", texto(menuAudio, R.id.LblUsuario));

		// delete
		filaAna.findViewById(R.id.BtnPapelera).performClick();
		confirma(DialogInterface.BUTTON_POSITIVE);
		// Only the built-in user remains, both in the database and on the refreshed list.
		assertEquals(1, Usuario.listaUsuarioBD().size());
		assertEquals(1, ((ListView) sel.findViewById(R.id.LstSeleccionUsuario)).getAdapter().getCount());
	}

	@Test
	public void altaEdicionYBorradoDePlantilla() throws Exception {
		// The audiometry menu is built directly here, so a user is put in the session first, as
		// choosing one does in the other test.
		Sesion.setValor("USUARIO", new Usuario("Anónimo"));
		ActMenuAudiometria menu = Robolectric.buildActivity(ActMenuAudiometria.class).setup().get();
		menu.findViewById(R.id.BtnCurvas).performClick();
		ActSeleccionPlantillaTest sel = abre(menu, ActSeleccionPlantillaTest.class);
		sel.findViewById(R.id.BtnAltaPlantillaTest).performClick();
		ActGestionPlantillaTestSecuencialBasico alta = abre(sel, ActGestionPlantillaTestSecuencialBasico.class);
		// a new template starts from template 1's values
		assertEquals("13050", texto(alta, R.id.TxtFrecuenciaFinal));
		// Clearing the duration makes a numeric field's error appear in the same toast as the
		// empty-name error.
		escribe(alta, R.id.TxtDuracionSonido, "");
		alta.findViewById(R.id.BtnGrabar).performClick();
		String error = ShadowToast.getTextOfLatestToast();
		assertTrue(error, error.contains("Nombre vacio") && error.contains("Duracion Sonido vacio"));
		escribe(alta, R.id.TxtNombrePlantillaTest, "Corta");
		escribe(alta, R.id.TxtDescripcionPlantillaTest, "Dos tonos");
		// 1000 to 2000 Hz in steps of 1000 gives the two tones the description names.
		escribe(alta, R.id.TxtFrecuenciaInicial, "1000");
		escribe(alta, R.id.TxtFrecuenciaFinal, "2000");
		escribe(alta, R.id.TxtIncrementoFrecuencia, "1000");
		escribe(alta, R.id.TxtVolumenInicial, "10");
		escribe(alta, R.id.TxtVolumenFinal, "90");
		escribe(alta, R.id.TxtDuracionSonido, "1");
		alta.findViewById(R.id.BtnGrabar).performClick();
		assertTrue(alta.isFinishing());
		// The new template gets code 2, the one after built-in template 1.
		PlantillaTestSecuencialBasico p = (PlantillaTestSecuencialBasico) PlantillaTest.getPlantillaTest(2);
		assertEquals("Corta", p.getNombre());
		assertEquals(2000, p.getFrecuenciaFinal());
		assertEquals(90, p.getVolumenFinal());
		assertEquals(1, p.getDuracionSonido());

		// edit (the list is ordered by name: "Corta" first)
		sel = Robolectric.buildActivity(ActSeleccionPlantillaTest.class).setup().get();
		View fila = fila(sel, R.id.LstSeleccionPlantillaTest, 0);
		assertEquals("Corta", ((TextView) fila.findViewById(R.id.LblNombrePlantillaTest)).getText().toString());
		fila.findViewById(R.id.BtnEditarPlantillaTest).performClick();
		ActGestionPlantillaTestSecuencialBasico edicion = abre(sel, ActGestionPlantillaTestSecuencialBasico.class);
		escribe(edicion, R.id.TxtFrecuenciaFinal, "4000");
		edicion.findViewById(R.id.BtnGrabar).performClick();
		assertTrue(edicion.isFinishing());
		// Read back from the database: the edit replaced the final frequency, 2000 with 4000.
		assertEquals(4000, ((PlantillaTestSecuencialBasico) PlantillaTest.getPlantillaTest(2)).getFrecuenciaFinal());
		// template 1's row view reused for this one (scrolling) shows its delete button
		ListView lista = sel.findViewById(R.id.LstSeleccionPlantillaTest);
		// Template 1 sits at position 1 after Corta; its view is reused for position 0, whose
		// delete button must show, so the adapter has to set visibility on every bind.
		View reusada = lista.getAdapter().getView(0, fila(sel, R.id.LstSeleccionPlantillaTest, 1), lista);
		assertEquals(View.VISIBLE, reusada.findViewById(R.id.BtnPapelera).getVisibility());

		// sampling at 48000 Hz: a final frequency above 22050 shows on its seek bar; dragging a bar
		// whose field was cleared writes the bar's value into the field
		Configuracion.set("frecuenciaMuestreo", "48000");
		p = (PlantillaTestSecuencialBasico) PlantillaTest.getPlantillaTest(2);
		p.setFrecuenciaFinal(23000);
		// Stored directly through the model, bypassing the form, so the edit screen must load
		// 23000 onto its seek bar.
		p.grabarBD();
		// fila is the old row from this sel, and the earlier edit intent was already consumed, so
		// abre gets the new one.
		fila.findViewById(R.id.BtnEditarPlantillaTest).performClick();
		edicion = abre(sel, ActGestionPlantillaTestSecuencialBasico.class);
		assertEquals(23000, ((SeekBar) edicion.findViewById(R.id.SkbFrecuenciaFinal)).getProgress());
		escribe(edicion, R.id.TxtFrecuenciaInicial, "");
		((SeekBar) edicion.findViewById(R.id.SkbFrecuenciaInicial)).setProgress(500);
		// With the field empty, moving the bar writes its progress, 500, into the field.
		assertEquals("500", texto(edicion, R.id.TxtFrecuenciaInicial));

		// delete
		fila.findViewById(R.id.BtnPapelera).performClick();
		confirma(DialogInterface.BUTTON_POSITIVE);
		// Only template 1 remains, in the database and in the refreshed list.
		assertEquals(1, PlantillaTest.listaPlantillaTestBD().size());
		assertEquals(1, ((ListView) sel.findViewById(R.id.LstSeleccionPlantillaTest)).getAdapter().getCount());
	}
}
