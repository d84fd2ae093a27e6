/*
 * Holds one sound level expressed six ways (full-scale dBFS with no weighting, A and C, and
 * calibrated dBSPL with no weighting, A and C) in a float array indexed by TipoIntensidad
 * ordinals, and builds such levels from spectra. The static sumaDB and sumaDBRMS take a list of
 * per-frequency dBFS bins. For each bin they add a calibration offset and cached weighting values,
 * sum in linear power and return a new Decibelios. The weighting tables are filled once, on first
 * use of ponderacionA or ponderacionC, and all instances share them. actualizaMax lets a caller
 * keep a running peak across measurements, and getCSV renders a row for export.
 */
package es.ixdevan.audia.comun;

import android.annotation.SuppressLint;

import es.ixdevan.audia.calibracion.Calibracion;
import es.ixdevan.audia.herramientas.FrecuenciaDBFS;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

public class Decibelios implements Serializable {

	/**
	 * One slot per TipoIntensidad constant, indexed by ordinal; getDB hands out this same array,
	 * so writes through it change this object.
	 */
	float[] aDB;
	/**
	 * Weighting in dB for each integer frequency from 0 to 24000 Hz, filled together with
	 * aCachePonderacionC by cargaTablasPonderacion; null until first use.
	 */
	static float[] aCachePonderacionA = null;
	static float[] aCachePonderacionC = null;

	public Decibelios(float dBFS, float dBFSA, float dBFSC, float dBSPL, float dBA, float dBC) {
		aDB = new float[TipoIntensidad.values().length];
		aDB[TipoIntensidad.DBA.ordinal()] = dBA;
		aDB[TipoIntensidad.DBSPL.ordinal()] = dBSPL;
		aDB[TipoIntensidad.DBC.ordinal()] = dBC;
		aDB[TipoIntensidad.DBFSA.ordinal()] = dBFSA;
		aDB[TipoIntensidad.DBFS.ordinal()] = dBFS;
		aDB[TipoIntensidad.DBFSC.ordinal()] = dBFSC;
	}

	// Asumimos que dBSPL es con calibracion por defecto, si queremos tener en
	// cuenta el fichero de calibracion no usaremos este contructor
	public Decibelios(float dBFS, float dBSPL, int frecuencia) {

		// Both lookups index the 0..24000 tables, so a frequency outside that range throws
		// ArrayIndexOutOfBoundsException.
		float ponderacion_a = ponderacionA(frecuencia);
		float ponderacion_c = ponderacionC(frecuencia);

		aDB = new float[TipoIntensidad.values().length];
		aDB[TipoIntensidad.DBA.ordinal()] = dBSPL + ponderacion_a;
		aDB[TipoIntensidad.DBSPL.ordinal()] = dBSPL;
		aDB[TipoIntensidad.DBC.ordinal()] = dBSPL + ponderacion_c;
		aDB[TipoIntensidad.DBFSA.ordinal()] = dBFS + ponderacion_a;
		aDB[TipoIntensidad.DBFS.ordinal()] = dBFS;
		aDB[TipoIntensidad.DBFSC.ordinal()] = dBFS + ponderacion_c;
	}

	// Constructor de copia efectivo
	@SuppressLint("NewApi")
	public Decibelios(Decibelios dBOrigen) {
		float aDBOrigen[] = dBOrigen.getDB();
		// Copies the values so the new object does not share its array with dBOrigen, unlike what
		// getDB returns.
		aDB = Arrays.copyOf(aDBOrigen, aDBOrigen.length);
	}

	public float[] getDB() {
		return aDB;
	}

	public void setDB(float dBFS, float dBFSA, float dBFSC, float dBSPL, float dBA, float dBC) {
		aDB[TipoIntensidad.DBFSA.ordinal()] = dBFSA;
		aDB[TipoIntensidad.DBFS.ordinal()] = dBFS;
		aDB[TipoIntensidad.DBFSC.ordinal()] = dBFSC;
		aDB[TipoIntensidad.DBA.ordinal()] = dBA;
		aDB[TipoIntensidad.DBSPL.ordinal()] = dBSPL;
		aDB[TipoIntensidad.DBC.ordinal()] = dBC;
	}

	public void setDBFS(float dBFS) {
		aDB[TipoIntensidad.DBFS.ordinal()] = dBFS;
	}

	public float getDBFS() {
		return aDB[TipoIntensidad.DBFS.ordinal()];
	}

	public void setDBFSA(float dBFSA) {
		aDB[TipoIntensidad.DBFSA.ordinal()] = dBFSA;
	}

	public float getDBFSA() {
		return aDB[TipoIntensidad.DBFSA.ordinal()];
	}

	public void setDBFSC(float dBFSC) {
		aDB[TipoIntensidad.DBFSC.ordinal()] = dBFSC;
	}

	public float getDBFSC() {
		return aDB[TipoIntensidad.DBFSC.ordinal()];
	}

	public void setDBSPL(float dBSPL) {
		aDB[TipoIntensidad.DBSPL.ordinal()] = dBSPL;
	}

	public float getDBSPL() {
		return aDB[TipoIntensidad.DBSPL.ordinal()];
	}

	public void setDBA(float dBA) {
		aDB[TipoIntensidad.DBA.ordinal()] = dBA;
	}

	public float getDBA() {
		return aDB[TipoIntensidad.DBA.ordinal()];
	}

	public void setDBC(float dBC) {
		aDB[TipoIntensidad.DBC.ordinal()] = dBC;
	}

	public float getDBC() {
		return aDB[TipoIntensidad.DBC.ordinal()];
	}

	public String getCSV() {
		StringBuilder sb = new StringBuilder();

		// Columns are dBA;dBSPL;dBC, then dBFSA;dBFS;dBFSC only when mostrarDBFS is on; %.1f uses
		// the default locale, so the decimal mark follows it, e.g. 62,3 under a Spanish locale.
		sb.append(String.format("%.1f", aDB[TipoIntensidad.DBA.ordinal()])); 
		sb.append(";");
		sb.append(String.format("%.1f", aDB[TipoIntensidad.DBSPL.ordinal()])); 
		sb.append(";");
		sb.append(String.format("%.1f", aDB[TipoIntensidad.DBC.ordinal()])); 

		if (Configuracion.getBoolean("mostrarDBFS")) {
			sb.append(";");
			sb.append(String.format("%.1f", aDB[TipoIntensidad.DBFSA.ordinal()])); 
			sb.append(";");
			sb.append(String.format("%.1f", aDB[TipoIntensidad.DBFS.ordinal()])); 
			sb.append(";");
			sb.append(String.format("%.1f", aDB[TipoIntensidad.DBFSC.ordinal()])); 
		}

		return sb.toString();
	}

	/**
	 * Keeps, per kind, the larger of the stored and incoming values, so repeated calls turn this
	 * object into a peak hold; e.g. stored dBA 60 with incoming 65 leaves 65, and incoming 58
	 * leaves 60.
	 */
	public void actualizaMax(Decibelios dBAux) {
		for (TipoIntensidad tipoIntensidad : TipoIntensidad.values()) {
			float valorDb = dBAux.getDB()[tipoIntensidad.ordinal()];
			if (valorDb > aDB[tipoIntensidad.ordinal()]) {
				aDB[tipoIntensidad.ordinal()] = valorDb;
			}
		}
	}

	// Usamos el 0.794346395802295 para que el valor sea 0 a 1kHz

	private static float calculaPonderacionA(int frecuencia) {
		// At frequency 0 the numerator is zero, so log10 gives negative infinity and a 0 Hz bin
		// adds 10^(-inf) = 0 power in the sums below.
		float frec_2 = (float) Math.pow(frecuencia, 2);
		float frec_4 = (float) Math.pow(frecuencia, 4);
		// Normalizamos para que a 1kHz no caiga nada
		return (float) (20.0 * Math.log10((float) ((12200.0F * 12200.0F * frec_4) / ((frec_2 + 424.36) * (frec_2 + 12200.0F * 12200.0F)
				* (float) Math.sqrt(frec_2 + 11599.29) * (float) Math.sqrt(frec_2 + 544496.41))) / 0.794346395802295));
	}

	public static float ponderacionA(int frecuencia) {
		// The first call loads both tables; after that this is a plain array lookup.
		if (aCachePonderacionA == null)
			cargaTablasPonderacion();

		return (aCachePonderacionA[frecuencia]);
	}

	private static float calculaPonderacionC(int frecuencia) {
		float frec_2 = (float) Math.pow(frecuencia, 2);
		// Uses the same normalised form with only the squared-frequency terms, and is also
		// negative infinity at 0 Hz.
		return (float) (20.0 * Math.log10((float) ((12200.0F * 12200.0F * frec_2) / ((frec_2 + 424.36) * (frec_2 + 12200.0F * 12200.0F))) / 0.99290486));
	}

	public static float ponderacionC(int frecuencia) {
		if (aCachePonderacionC == null)
			cargaTablasPonderacion();

		return (aCachePonderacionC[frecuencia]);

	}

	public static void cargaTablasPonderacion() {
		// Testing only aCachePonderacionA suffices because this branch creates both arrays
		// together.
		if (aCachePonderacionA == null) {
			// 24000 Hz is the Nyquist limit for 48 kHz sampling; each table has 24001 entries, one
			// per hertz.
			int frecNyquist = 24000;
			aCachePonderacionA = new float[frecNyquist + 1];
			aCachePonderacionC = new float[frecNyquist + 1];
			for (int frecuencia = 0; frecuencia <= frecNyquist; frecuencia++) {
				aCachePonderacionA[frecuencia] = calculaPonderacionA(frecuencia);
				aCachePonderacionC[frecuencia] = calculaPonderacionC(frecuencia);
			}
		}
	}

	/**
	 * Energy sum of the bins: each dB value becomes 10^(dB/10), the powers are added per kind, and
	 * 10*log10 turns the totals back into dB. Two bins at -20 dBFS give 0.01 + 0.01 = 0.02, about
	 * -17.0 dBFS. An empty list leaves every total at zero, so every result is negative infinity.
	 */
	public static Decibelios sumaDB(ArrayList<FrecuenciaDBFS> aFrecuenciaDBFS, Calibracion calibracion, boolean muestraLog) {

		double dBFS = 0.0d;
		double dBFSA = 0.0d;
		double dBFSC = 0.0d;
		double dBSPL = 0.0d;
		double dBA = 0.0d;
		double dBC = 0.0d;
		int binInicio = 0;
		float calibracionDefecto = 0.0F;

		// Si no viene una calibración usamos la calibración por defecto
		if (calibracion == null) {
			// Without a Calibracion, one flat offset from Configuracion is applied to every
			// frequency.
			calibracionDefecto = Configuracion.getFloat("calibracionMICDefecto");
		}

		for (int i = binInicio; i < aFrecuenciaDBFS.size(); i++) {
			float valorDBFS = aFrecuenciaDBFS.get(i).getDBFS();
			int frecuencia = aFrecuenciaDBFS.get(i).getFrecuencia();
			float valorPonderacionA = ponderacionA(frecuencia);
			float valorPonderacionC = ponderacionC(frecuencia);
			dBFS += Math.pow(10.0d, valorDBFS / 10.0F);
			float valorDBSPL;

			// DBSPL = DBFS + calibracion
			if (calibracion != null) {
				// The per-frequency offset from the calibration curve turns the full-scale level
				// into a sound pressure level.
				valorDBSPL = valorDBFS + calibracion.getdB(frecuencia);
			} else {
				valorDBSPL = valorDBFS + calibracionDefecto;
			}

			dBSPL += Math.pow(10.0d, valorDBSPL / 10.0F);

			// Weighting is added in dB before the conversion, which multiplies it in the power
			// domain.
			dBA += Math.pow(10.0d, (valorDBSPL + valorPonderacionA) / 10.0F);
			dBFSA += Math.pow(10.0d, (valorDBFS + valorPonderacionA) / 10.0F);

			dBC += Math.pow(10.0d, (valorDBSPL + valorPonderacionC) / 10.0F);
			dBFSC += Math.pow(10.0d, (valorDBFS + valorPonderacionC) / 10.0F);
			if (muestraLog) {
				if (calibracion != null)
					System.err.println("Frecuencia/Calibracion/ponderacionA/ponderacionC: " + frecuencia + ":" + calibracion.getdB(frecuencia) + ":" + valorPonderacionA + ":" + valorPonderacionC);
				else
					System.err.println("Frecuencia/Calibracion/ponderacionA/ponderacionC: " + frecuencia + ":" + calibracionDefecto + ":" + ponderacionA(frecuencia) + ":"
							+ ponderacionC(frecuencia));

				// The printed totals are the running linear sums, not dB.
				System.err.println("Frecuencia/DBFS/DBFSA/DBFSC/DBSPL/DBA/DBC: " + frecuencia + ":" + String.format("%.3f", dBFS) + ":"
						+ String.format("%.3f", dBFSA) + ":" + String.format("%.3f", dBFSC) + ":" + String.format("%.3f", dBSPL) + ":"
						+ String.format("%.3f", dBA) + ":" + String.format("%.3f", dBC));
			}
		}

		dBA = 10.0d * Math.log10(dBA);
		dBFSA = 10.0d * Math.log10(dBFSA);

		dBSPL = 10.0d * Math.log10(dBSPL);
		dBFS = (float) (10.0d * Math.log10(dBFS));

		dBC = 10.0d * Math.log10(dBC);
		dBFSC = 10.0d * Math.log10(dBFSC);

		if (muestraLog) {
			System.err.println("=====================================");
			System.err.println("DBFS/DBFSA/DBFSC/DBSPL/DBA/DBC: " + dBFS + ":" + dBFSA + ":" + dBFSC + ":" + dBSPL + ":" + dBA + ":" + dBC);
		}

		return new Decibelios((float) dBFS, (float) dBFSA, (float) dBFSC, (float) dBSPL, (float) dBA, (float) dBC);
	}

	/**
	 * Same conversion as sumaDB but with trapezoid-like weights: the first and last bins count
	 * once, inner bins count twice, and the total is divided by 4. Three bins at 0 dBFS give (1 +
	 * 2 + 1) / 4 = 1, which is 0 dBFS. A single bin counts once and gives its own level minus
	 * about 6.0 dB.
	 */
	public static Decibelios sumaDBRMS(ArrayList<FrecuenciaDBFS> aFrecuenciaDBFS, Calibracion calibracion, boolean muestraLog) {

		double dBFS = 0.0d;
		double dBFSA = 0.0d;
		double dBFSC = 0.0d;
		double dBSPL = 0.0d;
		double dBA = 0.0d;
		double dBC = 0.0d;

		int tam = aFrecuenciaDBFS.size();

		int binInicio = 0;
		float calibracionDefecto = 0.0F;

		if (calibracion == null) {
			calibracionDefecto = Configuracion.getFloat("calibracionMICDefecto");
		}

		// Frecuancias positivas
		for (int i = binInicio; i < tam; i++) {

			int frecuencia = aFrecuenciaDBFS.get(i).getFrecuencia();
			float valorPonderacionA = ponderacionA(frecuencia);
			float valorPonderacionC = ponderacionC(frecuencia);
			float valorDBFS = aFrecuenciaDBFS.get(i).getDBFS();
			float valorDBSPL;

			if (calibracion != null) {
				valorDBSPL = valorDBFS + calibracion.getdB(frecuencia);
			} else {
				valorDBSPL = valorDBFS + calibracionDefecto;
			}

			float valorDBFSA = valorDBFS + valorPonderacionA;
			float valorDBA = valorDBSPL + valorPonderacionA;
			float valorDBFSC = valorDBFS + valorPonderacionC;
			float valorDBC = valorDBSPL + valorPonderacionC;

			if (muestraLog) {
				if (calibracion != null) {
					System.err.println("Frecuencia/Calibracion/ponderacionA/ponderacionC: " + frecuencia + ":" + calibracion.getdB(frecuencia) + ":" + valorPonderacionA
							+ ":" + valorPonderacionC);
				} else {
					System.err.println("Frecuencia/Calibracion/ponderacionA/ponderacionC: " + frecuencia + ":" + calibracionDefecto + "::" + valorPonderacionA + ":"
							+ valorPonderacionC);

				}

			}

			// Sumas los dos extremos y multiplicas por dos el resto
			double auxDBA = Math.pow(10.0d, valorDBA / 10.0F);
			double auxDBFSA = Math.pow(10.0d, valorDBFSA / 10.0F);
			double auxDBFS = Math.pow(10.0d, valorDBFS / 10.0F);
			double auxDBSPL = Math.pow(10.0d, valorDBSPL / 10.0F);
			double auxDBC = Math.pow(10.0d, valorDBC / 10.0F);
			double auxDBFSC = Math.pow(10.0d, valorDBFSC / 10.0F);

			// With one bin, i is both 0 and tam - 1, and the bin is still counted once.
			if ((i == 0) || (i == tam - 1)) {
				dBA += auxDBA;
				dBFSA += auxDBFSA;
				dBFS += auxDBFS;
				dBSPL += auxDBSPL;
				dBC += auxDBC;
				dBFSC += auxDBFSC;
			} else {
				dBA += 2 * auxDBA;
				dBFSA += 2 * auxDBFSA;
				dBFS += 2 * auxDBFS;
				dBSPL += 2 * auxDBSPL;
				dBC += 2 * auxDBC;
				dBFSC += 2 * auxDBFSC;
			}

			if (muestraLog) {
				System.err.println("Frecuencia/DBFS/DBFSA/DBFSC/DBSPL/DBA/DBC: " + frecuencia + ":" + dBFS + ":" + dBFSA + ":" + dBFSC + ":" + dBSPL + ":" + dBA + ":" + dBC);
			}
		}

		// Dividing by 4 subtracts about 6.02 dB from each result.
		dBA = 10.0d * Math.log10(dBA / 4.0d);
		dBFSA = 10.0d * Math.log10(dBFSA / 4.0d);

		dBFS = 10.0d * Math.log10(dBFS / 4.0d);
		dBSPL = 10.0d * Math.log10(dBSPL / 4.0d);
		dBC = 10.0d * Math.log10(dBC / 4.0d);
		dBFSC = 10.0d * Math.log10(dBFSC / 4.0d);

		if (muestraLog) {
			System.err.println("=====================================");
			System.err.println("DBFS/DBFSA/DBFSC/DBSPL/DBA/DBC: " + dBFS + ":" + dBFSA + ":" + dBFSC + ":" + dBSPL + ":" + dBA + ":" + dBC);
		}
		return new Decibelios((float) dBFS, (float) dBFSA, (float) dBFSC, (float) dBSPL, (float) dBA, (float) dBC);

	}

}
