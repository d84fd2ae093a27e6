/*
 * Wraps an exercise's Decibelios measurement and reads its value for a TipoIntensidad from the
 * array slot at that type's ordinal.
 */
package es.ixdevan.audia.audiometria;

import es.ixdevan.audia.comun.Decibelios;
import es.ixdevan.audia.comun.TipoIntensidad;

public class ResultadoEjercicioIntensidad extends ResultadoEjercicio
{
	Decibelios decibelios;
	
	ResultadoEjercicioIntensidad(Decibelios decibelios)
	{
		this.decibelios = decibelios;
	}
	
	/**
	 * Returns null when no measurement was stored.
	 */
	public Float getdB(TipoIntensidad tipoIntensidad)
	{
        Float dB = null;

        if(decibelios != null)
        {
            dB = decibelios.getDB()[tipoIntensidad.ordinal()];
        }
		return dB;
	}

    /**
     * Six semicolon-separated fields in the order dBFS, dBFSA, dBFSC, dBSPL, dBA, dBC, each with
     * one decimal or empty; with no measurement the result is five bare semicolons. String.format
     * uses the default locale, so the decimal mark may be a comma.
     */
    @Override
    public String getCSV() {
        String CSV;

        Float dB = getdB(TipoIntensidad.DBFS);
        CSV = dB == null ? "" : String.format("%.1f", dB);

        dB = getdB(TipoIntensidad.DBFSA);
        CSV += ";" + (dB == null ? "" : String.format("%.1f", dB));

        dB = getdB(TipoIntensidad.DBFSC);
        CSV += ";" + (dB == null ? "" : String.format("%.1f", dB));

        dB = getdB(TipoIntensidad.DBSPL);
        CSV += ";" + (dB == null ? "" : String.format("%.1f", dB));

        dB = getdB(TipoIntensidad.DBA);
        CSV += ";" + (dB == null ? "" : String.format("%.1f", dB));

        dB = getdB(TipoIntensidad.DBC);
        CSV += ";" + (dB == null ? "" : String.format("%.1f", dB));

        return CSV;
    }
}
