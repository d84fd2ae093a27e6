/*
 * Checks the help screen. Opened from the main menu, it loads that menu's page from the app assets
 * and closes on accept. Given a page name that does not exist, it loads no URL and shows fallback
 * text through loadData instead.
 */
package es.ixdevan.audia.comun;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import es.ixdevan.audia.R;
import es.ixdevan.audia.comun.activity.ActAyuda;
import es.ixdevan.audia.comun.activity.ActMenuPrincipal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J2: the help control opens the screen's page; an unknown name shows the fallback text. */
@RunWith(RobolectricTestRunner.class)
public class AyudaTest {

	@Test
	public void ayudaDelMenuCargaSuPagina() {
		ActMenuPrincipal menu = Robolectric.buildActivity(ActMenuPrincipal.class).setup().get();
		menu.findViewById(R.id.BtnAyuda).performClick();
		Intent i = shadowOf(menu).getNextStartedActivity();
		ActAyuda ayuda = Robolectric.buildActivity(ActAyuda.class, i).setup().get();
		WebView web = ayuda.findViewById(R.id.WebAyuda);
		// The menu passes its page name, which is loaded from the ayuda asset folder.
		assertEquals("file:///android_asset/ayuda/menuPrincipal.html", shadowOf(web).getLastLoadedUrl());
		ayuda.findViewById(R.id.BtnAceptar).performClick();
		assertTrue(ayuda.isFinishing());
	}

	@Test
	public void nombreDesconocidoMuestraTextoAlternativo() {
		Intent i = new Intent().putExtra("AYUDA", "noExiste.html");
		ActAyuda ayuda = Robolectric.buildActivity(ActAyuda.class, i).setup().get();
		WebView web = ayuda.findViewById(R.id.WebAyuda);
		// A missing page loads no URL at all.
		assertNull(shadowOf(web).getLastLoadedUrl());
		assertTrue(shadowOf(web).getLastLoadData().data.contains("Ayuda no disponible"));
	}
}
