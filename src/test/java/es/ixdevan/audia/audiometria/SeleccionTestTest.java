/*
 * Seeds three stored tests for one user straight into SQLite, then walks the results path from the
 * audiometry menu through the test selection screen. guardaTest writes each test as a finished run
 * would leave it. The single test method then checks, in order: the toast for graphing with
 * nothing selected, listing by result type, opening the intensity or frequency result screen,
 * editing a test and deleting it. Screen helpers come from UsuarioPlantillaTest and textos from
 * EjecucionResultadosTest. Every step reuses the same selection activity, so its list must refresh
 * after each change.
 */
package es.ixdevan.audia.audiometria;

import static es.ixdevan.audia.Pruebas.escribe;
import static es.ixdevan.audia.audiometria.EjecucionResultadosTest.textos;
import static es.ixdevan.audia.audiometria.UsuarioPlantillaTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import es.ixdevan.audia.Pruebas;
import es.ixdevan.audia.R;
import es.ixdevan.audia.audiometria.activity.ActGestionTest;
import es.ixdevan.audia.audiometria.activity.ActMenuAudiometria;
import es.ixdevan.audia.audiometria.activity.ActResultadoFrecuencia;
import es.ixdevan.audia.audiometria.activity.ActResultadoIntensidad;
import es.ixdevan.audia.audiometria.activity.ActSeleccionTest;
import es.ixdevan.audia.util.Sql;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** J12: a user's saved tests, by result type: graph, edit, delete. */
@RunWith(RobolectricTestRunner.class)
public class SeleccionTestTest {

	@Before
	public void inicia() throws Exception {
		Pruebas.inicia();
		EjecucionResultadosTest.anaEnSesion();
	}

	/**
	 * Stores test cod of user "ana" with one exercise, as a finished run leaves it: a 125 Hz tone
	 * heard on the left at -40 dBFS / 50 dBSPL (template 1), or a sweep heard at 150 Hz (template
	 * -1).
	 */
	static void guardaTest(int cod, String nombre, boolean barrido) {
		SQLiteDatabase db = new Sql().conecta();
		db.execSQL("INSERT INTO TEST (codTest,nombre,descripcion,altavozSeleccionado,calibrado,fechaEjecucion,"
				+ "codUsuario,codPlantillaTest) VALUES (?,?,'d',0,1,?,'ana',?)",
				new Object[] { cod, nombre, System.currentTimeMillis(), barrido ? -1 : 1 });
		// Positional VALUES with no column list: the exercise at index 0, tagged AleBar or Bas,
		// must match the detail table filled next, and a change in any of these tables' column
		// order breaks these inserts.
		db.execSQL("INSERT INTO EJERCICIO_TEST VALUES (?,0,?)", new Object[] { cod, barrido ? "AleBar" : "Bas" });
		if (barrido)
			db.execSQL("INSERT INTO EJERCICIO_TEST_BARRIDO VALUES (?,0,0,200,0,100,60,0,150)", new Object[] { cod });
		else
			db.execSQL("INSERT INTO EJERCICIO_TEST_BASICO VALUES (?,0,0,125,10,90,1,0,-40,50)", new Object[] { cod });
		// Each call uses its own connection and closes it once the rows are written.
		db.close();
	}

	@org.junit.Test
	public void listaGraficaEdicionYBorrado() throws Exception {
		// Codes 1 and 3 are tone tests and 2 is the sweep, so the first result type lists two rows
		// and the sweep type lists one.
		guardaTest(1, "Curva", false);
		guardaTest(2, "Barrido", true);
		guardaTest(3, "Otra", false);
		ActMenuAudiometria menu = Robolectric.buildActivity(ActMenuAudiometria.class).setup().get();
		assertEquals(View.VISIBLE, menu.findViewById(R.id.BtnResultados).getVisibility());
		menu.findViewById(R.id.BtnResultados).performClick();
		ActSeleccionTest sel = abre(menu, ActSeleccionTest.class);
		// Lets the list load queued on the main looper finish before rows are read.
		ShadowLooper.idleMainLooper();
		sel.findViewById(R.id.BtnGrafica).performClick();
		// With no box checked, the graph button only shows this toast and starts no activity.
		assertEquals("No hay ningun test seleccionado", ShadowToast.getTextOfLatestToast());

		// first type (isophonic curves): only the tone test
		View fila = fila(sel, R.id.LstSeleccionTest, 0);
		assertTrue(textos(fila).startsWith("Curva ("));
		fila.findViewById(R.id.ChbTest).performClick();
		// the checked row's view reused for another test (scrolling) shows that test unchecked
		ListView lista = sel.findViewById(R.id.LstSeleccionTest);
		// Binding position 1 into the checked row's view must clear the box, so the adapter has to
		// set the check state on every bind, not only when it inflates a row.
		assertFalse(((CheckBox) lista.getAdapter().getView(1, fila, lista).findViewById(R.id.ChbTest)).isChecked());
		sel.findViewById(R.id.BtnGrafica).performClick();
		Intent i = shadowOf(sel).getNextStartedActivity();
		assertEquals(ActResultadoIntensidad.class.getName(), i.getComponent().getClassName());
		// The default passed is true, so this passes only if the screen explicitly sets TESTNUEVO
		// to false for a stored test.
		assertFalse(i.getBooleanExtra("TESTNUEVO", true));
		// Only test 1 was checked, through row 0's view, so it is the first entry in the ATEST
		// list.
		assertEquals(1, ((ArrayList<Test>) i.getSerializableExtra("ATEST")).get(0).getCodTest());
		// Building the intensity screen from this intent checks that it starts from a stored test
		// without failing.
		Robolectric.buildActivity(ActResultadoIntensidad.class, i).setup();

		// sweep type
		((Spinner) sel.findViewById(R.id.SpTipoTest)).setSelection(1);
		// Position 1 of the type spinner is the sweep type; idling lets the list reload for it.
		ShadowLooper.idleMainLooper();
		fila = fila(sel, R.id.LstSeleccionTest, 0);
		assertTrue(textos(fila).startsWith("Barrido ("));
		fila.findViewById(R.id.ChbTest).performClick();
		sel.findViewById(R.id.BtnGrafica).performClick();
		ActResultadoFrecuencia res = abre(sel, ActResultadoFrecuencia.class);
		// A stored test cannot be saved again from its result screen.
		assertFalse(res.findViewById(R.id.BtnGrabar).isEnabled());
		// 150 Hz is the frequency guardaTest writes to the sweep row, reported for the left
		// speaker.
		assertTrue(textos(res.findViewById(R.id.TblResultado)).contains("Altavoz Izquierdo: 150 Hz|"));

		// edit name and description
		fila.findViewById(R.id.BtnEditarTest).performClick();
		ActGestionTest edicion = abre(sel, ActGestionTest.class);
		assertEquals("Barrido", texto(edicion, R.id.TxtNombreTest));
		escribe(edicion, R.id.TxtNombreTest, "Barrido lunes");
		escribe(edicion, R.id.TxtDescripcion, "oído izquierdo");
		edicion.findViewById(R.id.BtnGrabar).performClick();
		assertTrue(edicion.isFinishing());
		// Reads test 2 back from the database, so the edit is checked as stored, not as shown.
		Test t = new Test(2);
		assertEquals("Barrido lunes", t.getNombre());
		assertEquals("oído izquierdo", t.getDescripcion());

		// delete: the test and its exercise go
		fila.findViewById(R.id.BtnPapelera).performClick();
		confirma(DialogInterface.BUTTON_POSITIVE);
		// Of the three seeded tests, two remain for the user.
		assertEquals(2, Test.listaTestBD(false, new Usuario("ana"), null).size());
		// The sweep list on screen refreshes to empty, since the deleted test was its only row.
		assertEquals(0, ((ListView) sel.findViewById(R.id.LstSeleccionTest)).getAdapter().getCount());
	}
}
