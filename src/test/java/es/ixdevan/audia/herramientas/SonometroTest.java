package es.ixdevan.audia.herramientas;

import static org.junit.Assert.*;

import es.ixdevan.audia.Pruebas;
import es.ixdevan.audia.comun.Altavoz;
import es.ixdevan.audia.comun.Decibelios;
import es.ixdevan.audia.generadorOndas.GeneradorOndaSonora16BitsAmplitudATStream;
import es.ixdevan.audia.generadorOndas.OndaSonora;
import es.ixdevan.audia.herramientas.listener.OnSonometroCambioEstadoListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The sound level meter hears what the speaker plays (stand-in loopback) and silence otherwise. */
@RunWith(RobolectricTestRunner.class)
public class SonometroTest {

	@Before
	public void inicia() {
		Pruebas.inicia();
	}

	@Test
	public void mideTonoPorEncimaDelSilencio() throws Exception {
		List<Float> valores = new CopyOnWriteArrayList<>();
		Sonometro sonometro = new Sonometro(0, 125);
		sonometro.setOnSonometroCambioEstado(new OnSonometroCambioEstadoListener() {
			public void onSonometroValorDisponible(Decibelios valor, Decibelios valorMaximo) {
				valores.add(valorMaximo.getDBFS());
			}

			public void onSonometroFinalizado() {
			}
		});
		sonometro.mide();
		assertTrue(Pruebas.espera(() -> valores.size() >= 3, 5000));
		float silencio = valores.get(valores.size() - 1);
		new GeneradorOndaSonora16BitsAmplitudATStream(new OndaSonora(OndaSonora.TipoOnda.SINUSOIDAL),
				Altavoz.IZQ_DER, 1000, 2, 90, 90).reproduce();
		Thread.sleep(1000);
		int desde = valores.size();
		assertTrue(Pruebas.espera(() -> valores.size() >= desde + 2, 5000));
		float tono = valores.get(valores.size() - 1);
		sonometro.desactivar();
		assertTrue("silencio " + silencio + " tono " + tono, tono > silencio + 40);
	}
}
