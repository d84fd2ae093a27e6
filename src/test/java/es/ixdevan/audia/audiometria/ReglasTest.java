/*
 * Checks the template sequencing rules and the result export without the UI. secuencia drains a
 * template's siguienteEjercicio until it returns null, writing each exercise as its ear and
 * frequency. The CSV test writes a stored test to a file and checks its rows and permissions. The
 * last test covers saving a read test, and saving a new template twice.
 */
package es.ixdevan.audia.audiometria;

import static org.junit.Assert.*;

import es.ixdevan.audia.Pruebas;
import es.ixdevan.audia.comun.Altavoz;
import es.ixdevan.audia.comun.Decibelios;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the audiometry jobs rest on: exercise sequences of the templates, result CSV. */
@RunWith(RobolectricTestRunner.class)
public class ReglasTest {

	@Before
	public void inicia() throws Exception {
		Pruebas.inicia();
	}

	/** The whole sequence as "ear frequency(-final)" items, checking it matches the count. */
	static String secuencia(PlantillaTest p, Altavoz altavoz, boolean alternar) {
		String s = "";
		int n = 0;
		EjercicioTest e;
		// The 100-exercise cap stops a template that never ends; the count check then fails.
		while (n < 100 && (e = p.siguienteEjercicio(altavoz, alternar)) != null) {
			s += e.getAltavoz().name() + " " + e.getFrecuenciaInicial()
					+ (e.getFrecuenciaFinal() != e.getFrecuenciaInicial() ? "-" + e.getFrecuenciaFinal() : "") + ", ";
			n++;
		}
		// Once the sequence ends, getFinTest must report it and every later call must keep
		// returning null.
		assertTrue(p.getFinTest());
		assertNull(p.siguienteEjercicio(altavoz, alternar));
		// getNumEjercicios must match the number actually produced; the sequence serves as the
		// failure message.
		assertEquals(s, p.getNumEjercicios(altavoz), n);
		return s;
	}

	@org.junit.Test
	public void secuenciaDeLaPlantillaSecuencial() throws Exception {
		// The seeded template holds code 1, so this save gets code 2. The later saves in this test
		// get 3 and 4, matching the constructor arguments below.
		EjecucionResultadosTest.plantilla(1000, 3000, 1000);
		// Alternating interleaves the two ears per frequency; without alternation the left ear
		// finishes first.
		assertEquals("IZQ 1000, DER 1000, IZQ 2000, DER 2000, IZQ 3000, DER 3000, ",
				secuencia(new PlantillaTestSecuencialBasico(2), Altavoz.IZQ_DER, true));
		assertEquals("IZQ 1000, IZQ 2000, IZQ 3000, DER 1000, DER 2000, DER 3000, ",
				secuencia(new PlantillaTestSecuencialBasico(2), Altavoz.IZQ_DER, false));
		assertEquals("DER 1000, DER 2000, DER 3000, ",
				secuencia(new PlantillaTestSecuencialBasico(2), Altavoz.DER, false));
		// a step past the final frequency ends the ear; one frequency only (increment 0)
		EjecucionResultadosTest.plantilla(1000, 2500, 1000);
		// 1000 and 2000 fit, while 3000 passes 2500.
		assertEquals("IZQ 1000, IZQ 2000, ", secuencia(new PlantillaTestSecuencialBasico(3), Altavoz.IZQ, false));
		EjecucionResultadosTest.plantilla(500, 500, 0);
		assertEquals("IZQ 500, DER 500, ", secuencia(new PlantillaTestSecuencialBasico(4), Altavoz.IZQ_DER, true));
		// the seeded template: 50 to 13050 by 500 is 27 tones per ear
		assertEquals(54, secuencia(PlantillaTest.getPlantillaTest(1), Altavoz.IZQ_DER, false).split(", ").length);
	}

	@org.junit.Test
	public void plantillaDescendenteBajaHastaLaFrecuenciaFinal() throws Exception {
		EjecucionResultadosTest.plantilla(2000, 1000, 500);
		// A start above the end steps down by the increment and stops exactly on 1000.
		assertEquals("DER 2000, DER 1500, DER 1000, ", secuencia(new PlantillaTestSecuencialBasico(2), Altavoz.DER, false));
		assertEquals("IZQ 2000, DER 2000, IZQ 1500, DER 1500, IZQ 1000, DER 1000, ",
				secuencia(new PlantillaTestSecuencialBasico(2), Altavoz.IZQ_DER, true));
		assertEquals("IZQ 2000, IZQ 1500, IZQ 1000, DER 2000, DER 1500, DER 1000, ",
				secuencia(new PlantillaTestSecuencialBasico(2), Altavoz.IZQ_DER, false));
	}

	@org.junit.Test
	public void secuenciaDelBarrido() throws Exception {
		// The sweep always has two exercises per ear, one falling from 200 to 0 and one rising
		// from 201 to 22050. Alternation changes only their order.
		assertEquals("IZQ 200-0, DER 200-0, IZQ 201-22050, DER 201-22050, ",
				secuencia(new PlantillaTestAleatorioBarrido(-1), Altavoz.IZQ_DER, true));
		assertEquals("IZQ 200-0, IZQ 201-22050, DER 200-0, DER 201-22050, ",
				secuencia(new PlantillaTestAleatorioBarrido(-1), Altavoz.IZQ_DER, false));
		assertEquals("DER 200-0, DER 201-22050, ", secuencia(new PlantillaTestAleatorioBarrido(-1), Altavoz.DER, true));
	}

	@org.junit.Test
	public void csvDelResultadoTieneUnCampoPorColumna() throws Exception {
		EjecucionResultadosTest.anaEnSesion();
		SeleccionTestTest.guardaTest(1, "Curva", false);
		File f = File.createTempFile("resultado", ".csv");
		// Starting owner-only makes the later permission change observable.
		Files.setPosixFilePermissions(f.toPath(), PosixFilePermissions.fromString("rw-------"));
		new Test(1).getCSV(f);
		List<String> lineas = Files.readAllLines(f.toPath());
		// The header is the fourth line; the single data row is the fifth and last line.
		assertEquals("Altavoz;Hz;dBFS;dBFSA;dBFSC;dBSPL;dBA;dBC", lineas.get(3));
		// The expected values use the same Decibelios inputs and %.1f formatting, so the decimal
		// separator follows the default locale on both sides.
		Decibelios dB = new Decibelios(-40f, 50f, 125);
		String esperado = "Izquierdo;125";
		for (float v : new float[] { dB.getDBFS(), dB.getDBFSA(), dB.getDBFSC(), dB.getDBSPL(), dB.getDBA(), dB.getDBC() })
			esperado += ";" + String.format("%.1f", v);
		assertEquals(esperado, lineas.get(4));
		assertEquals(5, lineas.size());
		// readable by the mail app, writable by no one else (chmod runs as its own process)
		assertTrue(Pruebas.espera(() -> !perm(f).equals("rw-------"), 5000));
		assertEquals("rw-r--r--", perm(f));
	}

	static String perm(File f) {
		try {
			return PosixFilePermissions.toString(Files.getPosixFilePermissions(f.toPath()));
		} catch (Exception e) {
			// The checked exception is wrapped so that perm can be called inside a BooleanSupplier
			// lambda.
			throw new RuntimeException(e);
		}
	}

	@org.junit.Test
	public void testLeidoYPlantillaSeGrabanOtraVez() throws Exception {
		// a stored test read by its code saves again as a new test of the same template
		EjecucionResultadosTest.anaEnSesion();
		SeleccionTestTest.guardaTest(1, "Curva", false);
		Test t = new Test(1);
		t.setNombre("Copia");
		t.grabarBD();
		// Saving a test read from code 1 inserts a new row with code 2 instead of updating the
		// original.
		assertEquals(2, t.getCodTest());
		Test copia = new Test(2);
		assertEquals("Copia", copia.getNombre());
		assertEquals(1, copia.getEjerciciosTest().size());
		// Both tests belong to ana and to chart type 1.
		assertEquals(2, Test.listaTestBD(false, new Usuario("ana"), new TipoGraficaResultado(1)).size());

		// a new template saved twice from the same object is stored once, then updated
		PlantillaTestAleatorioBarrido b = new PlantillaTestAleatorioBarrido();
		b.setNombre("Barrido");
		b.setDescripcion("uno");
		b.grabarBD();
		b.setDescripcion("dos");
		b.grabarBD();
		// The list holds the seeded template plus this one, so the second save updated the row the
		// first save inserted.
		assertEquals(2, PlantillaTest.listaPlantillaTestBD().size());
		// The new template is listed first and holds the latest description.
		assertEquals("dos", PlantillaTest.listaPlantillaTestBD().get(0).getDescripcion());
	}
}
