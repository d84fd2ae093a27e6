/*
 * Static helpers that copy one frame of 16-bit audio samples into a preallocated array of Complex
 * values, multiplying each sample by a window weight and optionally dividing it by 32768, with
 * every imaginary part set to zero. aplicaVentana chooses the weighting routine from a TipoVentana
 * value. Each routine reads the input circularly from a start offset, wrapping to index 0 at the
 * end of the array, while the weights always run from output index 0. TipoVentana also carries a
 * display name and an overlap fraction for each window, and TamanoVentana lists the allowed frame
 * sizes and derives each number from its constant name.
 */
package es.ixdevan.audia.fft;

import es.ixdevan.audia.comun.Constantes;

/**
 * Clase de funciones para realizar el enventanado de los datos de audio antes de ser procesados por la FFT.
 */
public class FFTWindowing {
	
	/**
	 * 32768 is 2^15, the size of the negative half of the 16-bit range, so a normalized sample
	 * lies in [-1, 1): -32768 becomes -1.0 and 32767 becomes about 0.99997.
	 */
	private static final int NORMALIZACION = 32768;
	
	/**
	 * Aplica el tipo de ventana seleccionado a los datos de la señal de audio 
	 * @param tipoVentana Tipo de ventana a utilizar durante el proceso de la FFT.
	 * @param buffer Datos de audio de entrada, de tamaño variable según la longitud de la FFT.
	 * @param inicioBuffer Posición inicial
	 * @param bufferComplejo Bufer de salida para la FFT
	 * @param normaliza Indica si las muestras se dividen entre 32768
	 */
	public static void aplicaVentana(TipoVentana tipoVentana, short[] buffer, int inicioBuffer, Complex[] bufferComplejo, boolean normaliza) {
		// A null tipoVentana makes this switch throw NullPointerException. The default branch is
		// reached only by an enum constant with no case here; it prints a message and leaves
		// bufferComplejo as it was.
		switch (tipoVentana) {
        case RECTANGULAR_WINDOW:	rectangularWindow(buffer, inicioBuffer, bufferComplejo, normaliza);
        							break;
        case BARLETT_WINDOW:		barlettWindow(buffer, inicioBuffer, bufferComplejo, normaliza);
        							break;
        case HAMMING_WINDOW:
                               		hammingWindow(buffer, inicioBuffer, bufferComplejo, normaliza);
                               		break;
        case HANNING_WINDOW:	
        						hanningWindow(buffer, inicioBuffer, bufferComplejo, normaliza);
        						break;
        case BLACKMAN_WINDOW:	
        						blackmanWindow(buffer, inicioBuffer, bufferComplejo, normaliza);
        						break;
        case BLACKMAN_HARRIS_WINDOW:	
        								blackmanHarrisWindow(buffer, inicioBuffer, bufferComplejo, normaliza);
        								break;
        case WELCH_WINDOW:	
        					welchWindow(buffer, inicioBuffer, bufferComplejo, normaliza);
        					break;
        case GAUSSIAN_2_5_WINDOW:	
									// The three Gaussian constants share one routine and differ
									// only in the sigma passed in.
									gaussianWindow(buffer, inicioBuffer, bufferComplejo, normaliza, 2.5);
									break;
        case GAUSSIAN_3_5_WINDOW:	
									gaussianWindow(buffer, inicioBuffer, bufferComplejo, normaliza, 3.5);
									break;
        case GAUSSIAN_4_5_WINDOW:	
									gaussianWindow(buffer, inicioBuffer, bufferComplejo, normaliza, 4.5);
									break;
        case FLAT_TOP_WINDOW:	
				        				flatTopWindow(buffer, inicioBuffer, bufferComplejo, normaliza);	
				        				break;
        default:
                System.err.println("ERROR: Tipo de Ventana no válido");
		}
	}// aplicaVentana

	
	/*********************RECTANGULAR WINDOW**********************/
	public static void rectangularWindow(short[] buffer, int inicioBuffer, Complex[] bufferComplejo, boolean normaliza) {		
		// The input buffer's length, not bufferComplejo's, sets how many outputs are written.
		// bufferComplejo therefore needs at least N entries, each already holding a Complex object
		// that actualiza overwrites.
		final int N = buffer.length;
        int i, posBuffer = inicioBuffer;
        // A constant weight of 1 makes the output the input sample, divided by the normalization
        // value when normaliza is true.
        double w = 1.0;
        int valorNormalizacion = 1;
        
        // normaliza only changes the divisor; when it is false, each weighted sample is stored at
        // its raw short scale.
        if(normaliza){
        	valorNormalizacion = NORMALIZACION;
        }

        for(i=0; i<N; i++) {
        	// If inicioBuffer is outside the buffer, the read throws, the catch writes zero and
        	// the wrap below moves on. With N = 4 and inicioBuffer = 5, output 0 is zero and
        	// outputs 1 to 3 take buffer[0] to buffer[2]. A start of -2 gives two leading zeros,
        	// then buffer[0] and buffer[1].
        	try {
        		//real
        		bufferComplejo[i].actualiza((double)buffer[posBuffer] * w/valorNormalizacion, 0.0);
		    } catch (Exception e) {
		    	// posición fuera de rango: se rellena con cero
		    	bufferComplejo[i].actualiza(0.0, 0.0);
			}
            // Wrapping turns the input into a ring: with N = 4 and inicioBuffer = 2, the samples
            // read are buffer[2], buffer[3], buffer[0], buffer[1].
            if(++posBuffer >= N) {
                posBuffer = 0;
            }
        }
	}


	/*********************BARLETT WINDOW**********************/
	public static void barlettWindow(short[] buffer, int inicioBuffer, Complex[] bufferComplejo, boolean normaliza) {
        double w;
        
        final int N = buffer.length;
        // Integer halving: for N = 8, N_MEDIOS is 4 and the weights are 0, 0.25, 0.5, 0.75, then
        // 1, 0.75, 0.5, 0.25, so the first output is zero and the peak of 1 sits at i = N/2.
        final int N_MEDIOS = N / 2;
        int i, posBuffer = inicioBuffer;
        int valorNormalizacion = 1;
        
        if(normaliza){
        	valorNormalizacion = NORMALIZACION;
        }
        
        for(i=0; i<N; i++) {

            if(i<N_MEDIOS) {
                w = ((double)i) / ((double)N_MEDIOS);
            } else {
                w = 1.0 - ((double)(i-N_MEDIOS)) / ((double)N_MEDIOS);
            }

            try {
        		//real
        		bufferComplejo[i].actualiza((double)buffer[posBuffer]*w/valorNormalizacion, 0.0);
            } catch (Exception e) {
		    	// posición fuera de rango: se rellena con cero
		    	bufferComplejo[i].actualiza(0.0, 0.0);
        	}
            // The same wrap as in rectangularWindow is used in every routine below, so they all
            // share the ring reading and the zero filling.
            if(++posBuffer >= N) {
                posBuffer = 0;
            }
        }
	}

	
	/*********************HAMMING WINDOW**********************/
	public static void hammingWindow(short[] buffer, int inicioBuffer, Complex[] bufferComplejo, boolean normaliza) {
		
        double w,
        	alfa = 0.54, 
        	beta = 1.0 - alfa;
        
        final int N = buffer.length;
        int i, posBuffer = inicioBuffer;
        int valorNormalizacion = 1;
        
        if(normaliza){
        	valorNormalizacion = NORMALIZACION;
        }

        for(i=0; i<N; i++) {
            // This gives 0.54 - 0.46 = 0.08 at both ends and 1.0 at the centre. Because the
            // divisor is N-1, a one-sample buffer computes 0/0 and produces a NaN weight.
            w =alfa- beta*Math.cos(Constantes.DOS_PI*i / ((double)(N-1)));

            try {
        		//real
        		bufferComplejo[i].actualiza((double)buffer[posBuffer]*w/valorNormalizacion, 0.0);
            } catch (Exception e) {
		    	// posición fuera de rango: se rellena con cero
		    	bufferComplejo[i].actualiza(0.0, 0.0);
        	}
            if(++posBuffer >= N) {
                posBuffer = 0;
            }
        }
	}

	
	/*********************HANNING WINDOW**********************/
	public static void hanningWindow(short[] buffer, int inicioBuffer, Complex[] bufferComplejo, boolean normaliza) {
        double w;
        
        final int N = buffer.length;
        int i, posBuffer = inicioBuffer;
        int valorNormalizacion = 1;
        
        if(normaliza){
        	valorNormalizacion = NORMALIZACION;
        }

        for(i=0; i<N; i++) {
            // With N = 5 the weights are 0, 0.5, 1, 0.5, 0, so both end samples are zeroed, unlike
            // Hamming's 0.08 floor.
            w =0.5*(1- Math.cos(Constantes.DOS_PI*i / ((double)(N-1))));

            try {
        		//real
        		bufferComplejo[i].actualiza((double)buffer[posBuffer]*w/valorNormalizacion, 0.0);
            } catch (Exception e) {
		    	// posición fuera de rango: se rellena con cero
		    	bufferComplejo[i].actualiza(0.0, 0.0);
        	}
            if(++posBuffer >= N) {
                posBuffer = 0;
            }
        }        
	}
	
	
	/*********************BLACKMAN WINDOW**********************/
	public static void blackmanWindow(short[] buffer, int inicioBuffer, Complex[] bufferComplejo, boolean normaliza) {
        // a=0.16 gives alfa=0.42, beta=0.5 and gamma=0.08.
        final double a = 0.16,
        			alfa = (1.0 - a) / 2.0, 
        			beta = 0.5, 
        			gamma = a / 2.0;
        double w;
        final int N = buffer.length;
        int i, posBuffer = inicioBuffer;
        int valorNormalizacion = 1;
        
        if(normaliza){
        	valorNormalizacion = NORMALIZACION;
        }

        for(i=0; i<N; i++) {
            // At i = 0 the weight is 0.42 - 0.5 + 0.08 = 0. At the centre the 2π cosine is -1 and
            // the 4π cosine is 1, giving 0.42 + 0.5 + 0.08 = 1.
            w = alfa - beta*Math.cos(Constantes.DOS_PI*i/((double)(N-1))) + gamma * Math.cos(Constantes.CUATRO_PI*i / ((double)(N-1)));
            try {
        		//real
        		bufferComplejo[i].actualiza((double)buffer[posBuffer]*w/valorNormalizacion, 0.0);
            } catch (Exception e) {
		    	// posición fuera de rango: se rellena con cero
		    	bufferComplejo[i].actualiza(0.0, 0.0);
        	}
			if(++posBuffer >= N) {
                posBuffer = 0;
            }
        }        
	}

	
	/*********************BLACKMAN HARRIS WINDOW**********************/
	public static void blackmanHarrisWindow(short[] buffer, int inicioBuffer, Complex[] bufferComplejo, boolean normaliza) {
        double w;
		final double alfa0 = 0.35875, 
				alfa1 = 0.48829, 
				alfa2 = 0.14128, 
				alfa3 = 0.01168;
        final int N = buffer.length;
        int i, posBuffer = inicioBuffer;
        int valorNormalizacion = 1;
        
        if(normaliza){
        	valorNormalizacion = NORMALIZACION;
        }


        for(i=0; i<N; i++) {
            // At i = 0 every cosine is 1 and the weight is 0.35875 - 0.48829 + 0.14128 - 0.01168 =
            // 0.00006. At the centre the odd-multiple cosines are -1, so all four terms add to
            // 1.0.
            w = alfa0- alfa1*Math.cos(Constantes.DOS_PI*i/((double)(N-1))) + alfa2 * Math.cos(Constantes.CUATRO_PI*i / ((double)(N-1))) - alfa3*Math.cos(Constantes.SEIS_PI*i / ((double)(N-1)));

            try {
        		//real
        		bufferComplejo[i].actualiza((double)buffer[posBuffer]*w/valorNormalizacion, 0.0);
            } catch (Exception e) {
		    	// posición fuera de rango: se rellena con cero
		    	bufferComplejo[i].actualiza(0.0, 0.0);
        	}
            if(++posBuffer >= N) {
                posBuffer = 0;
            }
        }
	}
	
	
	/*********************WELCH WINDOW**********************/
	public static void welchWindow(short[] buffer, int inicioBuffer, Complex[] bufferComplejo, boolean normaliza) {
        double w;
        final int N = buffer.length;
        int i, posBuffer = inicioBuffer;
        int valorNormalizacion = 1;
        
        if(normaliza){
        	valorNormalizacion = NORMALIZACION;
        }

        for(i=0; i<N; i++) {

            // This parabola is scaled by N, not N-1: it is zero at i = 0 and 1 at i = N/2, but not
            // zero at the last sample. For N = 8 the last weight is 4·7/8·1/8 = 0.4375.
            w = (4.0 * i)/N * (1 - (double)i / N);

            try {
        		//real
        		bufferComplejo[i].actualiza((double)buffer[posBuffer]*w/valorNormalizacion, 0.0);
            } catch (Exception e) {
		    	// posición fuera de rango: se rellena con cero
		    	bufferComplejo[i].actualiza(0.0, 0.0);
        	}
            if(++posBuffer >= N) {
                posBuffer = 0;
            }
        }
	}

	/*********************GAUSSIAN WINDOW**********************/
	public static void gaussianWindow(short[] buffer, int inicioBuffer, Complex[] bufferComplejo, boolean normaliza, double sigma) {
        double w;
        final int N = buffer.length;
        // Negative, so the exponent below is never positive and no weight exceeds 1.
        final double coeficiente = -2.0 * sigma * sigma;
        int i, posBuffer = inicioBuffer;
        int valorNormalizacion = 1;
        
        if(normaliza){
        	valorNormalizacion = NORMALIZACION;
        }

        for(i=0; i<N; i++) {
            // The bracket equals (i/N - 0.5)², so w = exp(-2σ²(i/N - 0.5)²). That is 1 at i = N/2
            // and exp(-σ²/2) at i = 0, about 0.044 for σ = 2.5 and 0.0022 for σ = 3.5; a larger
            // sigma narrows the bell.
            w = Math.exp((0.25+((double)i/N)*((double)i/N)-((double)i/N))*coeficiente);

            try {
        		//real
        		bufferComplejo[i].actualiza((double)buffer[posBuffer]*w/valorNormalizacion, 0.0);
            } catch (Exception e) {
		    	// posición fuera de rango: se rellena con cero
		    	bufferComplejo[i].actualiza(0.0, 0.0);
        	}
            if(++posBuffer >= N) {
                posBuffer = 0;
            }
        }
	}

	
	/*********************FLAT TOP WINDOW**********************/
	public static void flatTopWindow(short[] buffer, int inicioBuffer, Complex[] bufferComplejo, boolean normaliza) {
        double w;
        final double a0 = 1.00, 
        				a1 = 1.93, 
        				a2 = 1.29, 
        				a3 = 0.388, 
        				a4 = 0.028;
        final int N = buffer.length;
        int i, posBuffer = inicioBuffer;
        int valorNormalizacion = 1;
        
        if(normaliza){
        	valorNormalizacion = NORMALIZACION;
        }

        for(i=0; i<N; i++) {
            // These weights are not scaled to a peak of 1. At i = 0 they sum to 1 - 1.93 + 1.29 -
            // 0.388 + 0.028 = 0, but at the centre all five terms add to 4.636, so outputs can
            // exceed their input samples by that factor.
            w =a0- a1*Math.cos(Constantes.DOS_PI*i/((double)(N-1))) + a2 * Math.cos(Constantes.CUATRO_PI*i / ((double)(N-1))) - a3*Math.cos(Constantes.SEIS_PI*i / ((double)(N-1)))+a4*Math.cos(Constantes.OCHO_PI*i / ((double)(N-1)));

            try {
        		//real
        		bufferComplejo[i].actualiza((double)buffer[posBuffer]*w/valorNormalizacion, 0.0);
            } catch (Exception e) {
		    	// posición fuera de rango: se rellena con cero
		    	bufferComplejo[i].actualiza(0.0, 0.0);
        	}
            if(++posBuffer >= N) {
                posBuffer = 0;
            }
        }
	}
	

	/***********************************************************************************************
	*															T_VENTANA													*	 
	***********************************************************************************************/
	/**
	 * Enumera los diferentes tipos de ventana que se pueden utilizar en la FFT
	 */
	public enum TipoVentana { 
		/**
		 * getROV is abstract, so every constant must override it; toString supplies the display
		 * label. None of the window routines in this class read the overlap value.
		 */
		RECTANGULAR_WINDOW {
			@Override public String toString(){ return "Rectangular"; }
			@Override public float getROV(){ return 0; }
		}, 
		BARLETT_WINDOW {
			@Override public String toString(){ return "Barlett (Triangular)"; }
			@Override public float getROV(){ return (float) 0.5; }
		}, 
		HAMMING_WINDOW {
			@Override public String toString(){ return "Hamming"; }
			@Override public float getROV(){ return (float) 0.5; }
		}, 
		HANNING_WINDOW {
			@Override public String toString(){ return "Hanning"; }
			@Override public float getROV(){ return (float) 0.5; }
		}, 
		BLACKMAN_WINDOW {
			@Override public String toString(){ return "Blackman"; }
			@Override public float getROV(){ return (float) 0.661; }
		}, 
		BLACKMAN_HARRIS_WINDOW {
			@Override public String toString(){ return "Blackman-Harris"; }
			@Override public float getROV(){ return (float) 0.661; }
		}, 
		WELCH_WINDOW {
			@Override public String toString(){ return "Welch"; }
			@Override public float getROV(){ return (float) 0.293; }
		}, 
		GAUSSIAN_2_5_WINDOW {
			@Override public String toString(){ return "Gaussian (2.5)"; }
			@Override public float getROV(){ return (float) 0.661; }
		}, 
		GAUSSIAN_3_5_WINDOW {
			@Override public String toString(){ return "Gaussian (3.5)"; }
			@Override public float getROV(){ return (float) 0.661; }
		}, 
		GAUSSIAN_4_5_WINDOW {
			@Override public String toString(){ return "Gaussian (4.5)"; }
			@Override public float getROV(){ return (float) 0.661; }
		}, 
		FLAT_TOP_WINDOW {
			@Override public String toString(){ return "Flat Top"; }
			@Override public float getROV(){ return (float) 0.754; }
		};
		
		/**
		 * Devuelve el factor de superposición o overlap correspondiente al tipo de ventana.
		 * @return Overlap En tanto por uno (ie. 0.5, 0.66, 0.33 para 50%, 66%, 33% de Overlap)
		 */
		public abstract float getROV();
	};

	
	/***********************************************************************************************
	*															T_TAM_VENTANA													*	 
	***********************************************************************************************/
	/**
	 * Enumera los diferentes tamaños posibles que se pueden configurar para la FFT.
	 */
	public enum TamanoVentana {
		/**
		 * The constants run in ascending powers of two from 2^7 to 2^12, so ordinal order follows
		 * size.
		 */
		TAM_128,
		TAM_256, 
		TAM_512, 
		TAM_1024, 
		TAM_2048, 
		TAM_4096;
		
		/**
		 * Devuelve el valor sin la parte correspondiente al tipo.<br>
		 * <br>
		 * Ejemplos : <br>
		 * TAM_512 : 512
		 * TAM_1024 : 1024
		 */
		public String toString(){
			// name() is, for example, "TAM_512"; dropping the first four characters, "TAM_",
			// leaves "512".
			return name().substring(4);
		}
		
		public int getValor(){
			// Parsing the same suffix turns TAM_2048 into the int 2048. A constant not named TAM_
			// followed by digits would make this throw NumberFormatException.
			return Integer.parseInt(name().substring(4));
		}
	};
}
