package es.ixdevan.audia.comun;

/** Constantes */
public class Constantes {
	/** Frecuencia máxima de muestreo admitida */
	public static final int MAX_FREC_MUESTREO = 48000;
		
	/** Número máximo de decibelios que pueden mostrar las gráficas */
	public static final int MAX_DB_MOSTRAR = 120;
	/** Número máximo de decibelios que muestra el sonómetro */
	public static final int MAX_DB_MOSTRAR_SONOMETRO = 120;
	/** Número mínimo de dBFS que muestra el sonómetro */
	public static final int MIN_DBFS_MOSTRAR_SONOMETRO = 90;
	/** Número mínimo de decibelios admitidos en una audiometría */
	public static final float DB_MINIMO_AUDIOMETRIA = 0;
	
	
	
	/** Usuario genérico para realizar operaciones anónimas */
	public static final String USUARIO_ANONIMO = "Anónimo";

	/**
	 * Precomputed multiples of π. For example, TRES_PI_MEDIOS is about 4.712 and OCHO_PI about
	 * 25.133.
	 */
	public static final double PI_MEDIOS=Math.PI/2.0;
	public static final double DOS_PI=2.0*Math.PI;
	public static final double TRES_PI_MEDIOS=3.0*Math.PI/2.0;
	public static final double CUATRO_PI=4.0*Math.PI;
	public static final double SEIS_PI=6.0*Math.PI;
	public static final double OCHO_PI=8.0*Math.PI;
	
	/** Valor de dispositivo que identifica la plantilla de barrido */
	public static final int PLANTILLA_BARRIDO = -1;
	

}
