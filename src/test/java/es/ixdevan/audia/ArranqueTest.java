/*
 * Checks the launcher activity's timed handover to the main menu in three cases. The start button
 * hands over at once. The credits dialog holds the handover until it is accepted. A pause and
 * resume still start the menu only once.
 */
package es.ixdevan.audia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import es.ixdevan.audia.comun.activity.ActMainActivity;
import es.ixdevan.audia.comun.activity.ActMenuPrincipal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** J1: the launcher splash hands over to the main menu; the credits dialog pauses it. */
@RunWith(RobolectricTestRunner.class)
public class ArranqueTest {

	@Test
	public void tocarComenzarAbreMenuPrincipal() throws Exception {
		ActivityController<ActMainActivity> c = Robolectric.buildActivity(ActMainActivity.class).setup();
		ActMainActivity act = c.get();
		act.findViewById(R.id.BtnComenzarAplicacion).performClick();
		Intent siguiente = Pruebas.esperaActividad(act, 10000);
		assertEquals(ActMenuPrincipal.class.getName(), siguiente.getComponent().getClassName());
		// The splash also finishes itself once the menu is started.
		assertTrue(act.isFinishing());
	}

	@Test
	public void creditosPausanLaEsperaYAceptarLaReanuda() throws Exception {
		ActMainActivity act = Robolectric.buildActivity(ActMainActivity.class).setup().get();
		act.findViewById(R.id.LblCreditos).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertTrue(((TextView) d.findViewById(R.id.LblInformacion)).getText().toString().contains("AudiA"));
		// The short sleep and looper run would let a pending handover fire, yet nothing may start
		// while the dialog shows.
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(act).getNextStartedActivity());
		d.findViewById(R.id.BtnTexto).performClick();
		assertFalse(d.isShowing());
		Intent siguiente = Pruebas.esperaActividad(act, 15000);
		assertEquals(ActMenuPrincipal.class.getName(), siguiente.getComponent().getClassName());
	}

	@Test
	public void volverAntesDeCincoSegundosAbreElMenuUnaVez() throws Exception {
		ActivityController<ActMainActivity> c = Robolectric.buildActivity(ActMainActivity.class).setup();
		// A one-second pause followed by a resume must not queue a second start of the menu.
		c.pause();
		Thread.sleep(1000);
		c.resume();
		Intent siguiente = Pruebas.esperaActividad(c.get(), 10000);
		assertEquals(ActMenuPrincipal.class.getName(), siguiente.getComponent().getClassName());
		// A further two-second wait that finds nothing shows the menu was started exactly once.
		assertNull(Pruebas.esperaActividad(c.get(), 2000));
	}
}
