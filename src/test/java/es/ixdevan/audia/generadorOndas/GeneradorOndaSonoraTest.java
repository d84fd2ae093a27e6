package es.ixdevan.audia.generadorOndas;

import static org.junit.Assert.*;

import es.ixdevan.audia.Pruebas;
import es.ixdevan.audia.comun.Altavoz;
import es.ixdevan.audia.generadorOndas.listener.OnGeneradorOndaSonoraCambioEstadoListener;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A 1 s tone plays through the (stand-in) speaker and reports its end to the app. */
@RunWith(RobolectricTestRunner.class)
public class GeneradorOndaSonoraTest {

	@Before
	public void inicia() {
		Pruebas.inicia();
	}

	private long duracionTono(GeneradorOndaSonora g) throws Exception {
		AtomicLong fin = new AtomicLong();
		AtomicInteger periodicas = new AtomicInteger();
		g.setOnGeneradorOndaSonoraCambioEstadoListener(new OnGeneradorOndaSonoraCambioEstadoListener() {
			public void onGeneradorOndaSonoraInicioReproduccion() {
			}

			public void onGeneradorOndaSonoraFinalizado() {
				fin.set(System.nanoTime());
			}

			public void onGeneradorOndaSonoraNotificacionPeriodica() {
				periodicas.incrementAndGet();
			}
		});
		long inicio = System.nanoTime();
		g.reproduce();
		assertTrue(Pruebas.espera(() -> fin.get() != 0, 5000));
		assertEquals(GeneradorOndaSonora.EstadoOndaSonora.TIMEOUT, g.getEstadoActual());
		assertTrue(periodicas.get() >= 5);
		return (fin.get() - inicio) / 1000000;
	}

	@Test
	public void tonoStreamTerminaAlSegundo() throws Exception {
		long ms = duracionTono(new GeneradorOndaSonora16BitsAmplitudATStream(
				new OndaSonora(OndaSonora.TipoOnda.SINUSOIDAL), Altavoz.IZQ_DER, 1000, 1, 50, 50));
		assertTrue("duró " + ms, ms > 900 && ms < 2000);
	}

	@Test
	public void tonoStaticTerminaAlSegundo() throws Exception {
		long ms = duracionTono(new GeneradorOndaSonora16BitsAmplitudATStatic(
				new OndaSonora(OndaSonora.TipoOnda.SINUSOIDAL), Altavoz.IZQ, 1000, 1, 50, 50));
		assertTrue("duró " + ms, ms > 900 && ms < 2000);
	}
}
