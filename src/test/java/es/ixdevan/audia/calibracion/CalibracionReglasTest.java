/*
 * Checks calibration rules without any screen. One test covers a correction per frequency: stored
 * and reloaded, interpolated between points and exported as CSV. The other covers turning dBFS
 * spectrum bins into dB SPL and dBA. Each correction is dB SPL minus dBFS at one frequency, so 94
 * dB heard at -12 dBFS gives 106.
 */
package es.ixdevan.audia.calibracion;

import static org.junit.Assert.*;

import es.ixdevan.audia.Pruebas;
import es.ixdevan.audia.comun.Configuracion;
import es.ixdevan.audia.comun.Decibelios;
import es.ixdevan.audia.herramientas.FrecuenciaDBFS;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules calibration rests on: correction per frequency, its storage, and dBFS to dB SPL. */
@RunWith(RobolectricTestRunner.class)
public class CalibracionReglasTest {

	static final Dispositivo MIC = new Dispositivo(Dispositivo.Componente.MIC, Dispositivo.Canal.MONO);

	@Before
	public void inicia() {
		Pruebas.inicia();
	}

	@Test
	public void correccionSeGuardaInterpolaYExporta() throws Exception {
		Calibracion c = new Calibracion();
		c.addRespuestaFrecuencia(1000, 94, -12); // corrección 106
		c.addRespuestaFrecuencia(2000, 90, -10); // corrección 100
		c.grabarBD(MIC);
		// Reloads the stored calibrations, so getCalibracion returns what grabarBD wrote rather
		// than the object in memory.
		Configuracion.cargaCalibracion();

		Calibracion leida = Configuracion.getCalibracion(MIC);
		assertEquals(106f, leida.getdB(1000), 0.001f);
		// 1500 Hz is halfway between 1000 and 2000, so the result is (106 + 100) / 2 = 103.
		assertEquals(103f, leida.getdB(1500), 0.001f); // lineal entre puntos
		assertEquals(106f, leida.getdB(300), 0.001f); // por debajo: el primer valor hasta 0 Hz
		assertEquals(100f, leida.getdB(20000), 0.001f); // por encima: el último hasta Nyquist

		File csv = File.createTempFile("cal", ".csv");
		leida.getCSV(csv);
		List<String> lineas = Files.readAllLines(csv.toPath());
		// Columns are: frequency; the 1000 Hz correction minus this one (106 - 106 = 0, 106 - 100
		// = 6); the correction; dB SPL; dBFS.
		assertTrue(lineas.contains("1000;0.0;106.0;94.0;-12.0"));
		assertTrue(lineas.contains("2000;6.0;100.0;90.0;-10.0"));
	}

	@Test
	public void dBFSPasaADBSPLConLaCalibracionOLaDefecto() {
		Calibracion c = new Calibracion();
		c.addRespuestaFrecuencia(1000, 100, 0);
		c.addRespuestaFrecuencia(4000, 90, 0);
		ArrayList<FrecuenciaDBFS> bins = new ArrayList<FrecuenciaDBFS>();
		bins.add(new FrecuenciaDBFS(1000, -20));

		Decibelios dB = Decibelios.sumaDB(bins, c, false);
		assertEquals(-20f, dB.getDBFS(), 0.01f);
		// The correction at 1000 Hz is 100 - 0 = 100, so -20 dBFS becomes 80 dB SPL.
		assertEquals(80f, dB.getDBSPL(), 0.01f);
		assertEquals(80f, dB.getDBA(), 0.1f); // la ponderación A es 0 a 1 kHz
		assertEquals(90f, Decibelios.sumaDB(bins, null, false).getDBSPL(), 0.01f); // calibracionMICDefecto 110

		bins.add(new FrecuenciaDBFS(1000, -20)); // dos potencias iguales: +3 dB
		// Two equal bins add their powers: 80 + 10·log10(2) ≈ 83.01.
		assertEquals(83.01f, Decibelios.sumaDB(bins, c, false).getDBSPL(), 0.01f);

		ArrayList<FrecuenciaDBFS> grave = new ArrayList<FrecuenciaDBFS>();
		grave.add(new FrecuenciaDBFS(100, -20));
		Decibelios dBGrave = Decibelios.sumaDB(grave, null, false);
		assertEquals(90f, dBGrave.getDBSPL(), 0.01f);
		assertEquals(90f - 19.1f, dBGrave.getDBA(), 0.1f); // ponderación A a 100 Hz
	}
}
