package es.ixdevan.audia.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.widget.FrameLayout;

import es.ixdevan.audia.comun.Configuracion;
import es.ixdevan.audia.comun.DatosGrafica;
import es.ixdevan.audia.util.Spline;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Representa gráficamente los puntos de una señal mediante coordenadas X/Y. El eje X representa
 * frecuencias (en Hz) y el eje Y representa intensidad (en dBr).
 */
public class GraficoCurvaRespuestaFrecuencia extends ZoomView implements Serializable {

    /**
     * PUNTOS draws points only. LINEAS also joins consecutive in-range points. SPLINE draws the
     * points and a monotone cubic spline through all of them.
     */
    public enum TipoGrafica {
        PUNTOS, LINEAS, SPLINE
    }
    
    int ancho, alto;
    int origenX, origenY;
    int lonEjeX, lonEjeY;
    int margen;
    
    /**
     * The Y range starts at ±30 and calculaMaxMinEjeY only widens it, so the axis is always
     * symmetric and at least 30 dB each way.
     */
    float valorMaxEjeY = 30;
    float valorMinEjeY = -30;
    boolean dibujarCuadricula;

    String cabeceraLeyenda = null;
    ArrayList<DatosGrafica> aDatosGrafica;
    TipoGrafica tipoGrafica = TipoGrafica.SPLINE;
    
    int frecuenciaMin = 0, frecuenciaMax;
    boolean escalaLogaritmica;
    /**
     * log10(0) is -Infinity, so in log scale the lowest frequency shown is clamped to this value.
     */
    int minFrecuenciaEscalaLogaritmica = 80;
    float frecMinLog, frecMaxLog;
    
    Paint pincel = new Paint();
    Paint punto = new Paint();
	/**
	 * Keeps the unclamped request so switching back to linear scale can restore it.
	 */
	int frecuenciaMinOriginal=0;
    
    /**
     * Crea un objeto de tipo GraficoCurvaRespuestaFrecuencia.
     *
     * @param context El Contexto de la aplicación.
     */
    public GraficoCurvaRespuestaFrecuencia(Context context) {
        super(context);
        int frecuenciaMuestreo = Configuracion.getInt("frecuenciaMuestreo");
        // Half the sampling rate, e.g. 44100 Hz gives 22050 Hz.
        frecuenciaMax = frecuenciaMuestreo / 2;
        frecMinLog = (float) Math.log10(minFrecuenciaEscalaLogaritmica);
        frecMaxLog = (float) Math.log10(frecuenciaMax);
        // This calls setFrecuenciaMin(0), which clamps to 80, so frecMinLog = log10(80) ≈ 1.90.
        setEscalaLogaritmica(true); // Por defecto, la escala de frecuencia es logaritmica
    }

    /**
     * Indica la frecuencia mínima que debe aparecer en la gráfica.
     *
     * @param frecuenciaMin La frecuencia mínima que aparecerá en la gráfica.
     */
    public void setFrecuenciaMin(int frecuenciaMin) {
    	//guardo el valor original al que se ha ajustado la frecuencia mínima
    	this.frecuenciaMinOriginal = frecuenciaMin;
    	
    	//si la escala es logarítmica y la frecuencia es menor a la mínima que se debe mostrar
        if (escalaLogaritmica && frecuenciaMin < minFrecuenciaEscalaLogaritmica) {
        	//ajusto la frecuencia mínima
            frecuenciaMin = minFrecuenciaEscalaLogaritmica;
        }

        // In linear mode a minimum of 0 makes frecMinLog -Infinity. Only log mode reads it, and
        // that mode re-clamps first.
        this.frecuenciaMin = frecuenciaMin;
        this.frecMinLog = (float) Math.log10(frecuenciaMin);
    }

    /**
     * Indica la frecuencia máxima que debe aparecer en la gráfica.
     *
     * @param frecuenciaMax La frecuencia máxima que aparecerá en la gráfica.
     */
    public void setFrecuenciaMax(int frecuenciaMax) {
        // Must be above frecuenciaMin. Linear mapping divides by their difference.
        this.frecuenciaMax = frecuenciaMax;
        this.frecMaxLog = (float) Math.log10(frecuenciaMax);
    }

    /**
     * Indica si la escala de frecuencia es logarítmica o no.
     *
     * @param escalaLogaritmica Es true si la escala de frecuencia es de tipo logarítmica;
     *                          en otro caso es false.
     */
	public void setEscalaLogaritmica(boolean escalaLogaritmica) {
        // The flag is set before setFrecuenciaMin so the clamp uses the new mode.
        this.escalaLogaritmica = escalaLogaritmica;
        //para garantizar que el ajuste de frecuencia se haga también en el caso logaritmico
        this.setFrecuenciaMin(this.frecuenciaMinOriginal);
    }

	/**
	 * Asigna una lista de datos a graficar.
	 *
	 * @param aDatosGrafica Una lista de datos a ser graficados.
	 */
    public void setDatosGrafica(ArrayList<DatosGrafica> aDatosGrafica) {
        this.aDatosGrafica = aDatosGrafica;
        // Must be called after assigning the list. A null list throws, and previous data can only
        // widen the range.
        calculaMaxMinEjeY(); // Calculamos los valores máximo y mínimo del eje Y
    }

    /**
     * Si la leyenda pertence a un grupo, se especifica el nombre de dicho grupo.
     * (por ejemplo el nombre de un sujeto)
     *
     * @param cabeceraLeyenda La cabecera que aparecerá en la gráfica con el nombre subjetivo.
     */
    public void setCabeceraLeyenda(String cabeceraLeyenda) {
    	this.cabeceraLeyenda = cabeceraLeyenda;
    }

    /**
     * Calcula los valores máximo y mínimo del eje Y
     */
    private void calculaMaxMinEjeY() {
    	Iterator<DatosGrafica> itDatos = aDatosGrafica.iterator();
    	//para cada datograficas
    	while (itDatos.hasNext()) {
    		DatosGrafica datosGrafica = itDatos.next();
    		
    		//iterar sobre cada punto
            Iterator<Map.Entry<Float, Float>> itPuntos = datosGrafica.getPuntosGrafica().entrySet().iterator();
            while (itPuntos.hasNext()) {
                Map.Entry<Float, Float> pares = itPuntos.next();
                
                //localizar el valor máximo de ganancia
                float dBr = pares.getValue().floatValue();
                // Uses the absolute value so both signs fit, e.g. points at -42 and 10 give an
                // axis of ±42.
                if(Math.abs(dBr) > valorMaxEjeY){
                	valorMaxEjeY=Math.abs(dBr);
                }
            }
    	}
    	
    	//fijar automaticamente el valor mínimo del eje y igual a -/ valor máximo de ganancia
    	valorMinEjeY = -valorMaxEjeY;
    }

    /**
	 * Indica si se debe mostrar un cuadrículado para facilitar la localización de frecuencias.
	 *
	 * @param dibujarCuadricula true si se debe dibujar una cuadrícula, false en otro caso
	 */
	public void setCuadricula(boolean dibujarCuadricula) {
		this.dibujarCuadricula = dibujarCuadricula;
	}

	/**
	 * Indica el tipo de gráfica de control fino
	 *
	 * @param tipoGrafica Tipo de gráfica (solo puntos, puntos y lineas, puntos y spline)
	 */
	public void setTipoGrafica(TipoGrafica tipoGrafica){
		this.tipoGrafica = tipoGrafica;
	}

	/**
	 * Muestra la leyenda
	 *
	 * @param flayout Layout donde incluir la leyenda
	 */
	public void muestraLeyenda(FrameLayout flayout) {
		// Adds a new LeyendaVista on every call.
		LeyendaVista l = new LeyendaVista(getContext(),aDatosGrafica);
		flayout.addView(l);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Obtiene el tamaño actual de la pantalla (puede haber cambiado)
		ancho = getWidth();
		alto = getHeight();
		// E.g. 800 px wide gives margen 40 and lonEjeX 720. The vertical margin also comes from
		// the width.
		margen = ancho / 20; // Margen izquierda-derecha = ancho / 20
		// Calculamos la longitud del eje X e Y en píxeles
		lonEjeX = ancho - margen * 2;
		lonEjeY = alto - margen * 2;
		// Obtiene las coordenadas donde se dibuja el origen (0,0) de la gráfica
		origenX = (int)transformarCoordenadaX(frecuenciaMin);
		origenY = (int)transformarCoordenadaY(0.0f); // En la gráfica, 0 dB ocupará la línea del origen Y.
	}

	// --------------------- DIBUJADO DE LA GRÁFICA --------------------
    /**
     * Sobreescritura del método 'dibuja' que permite el dibujo de la gráfica.
     * @param canvas Canvas de dibujo sobre el que se aplicará el trazado del gráfico.
     */
	@Override
	protected void dibuja(Canvas canvas){
		if(dibujarCuadricula) {
			dibujarCuadricula(canvas);
		}
		dibujarEjeCoordenadas(canvas);
        dibujarGraficas(canvas);
    }

    /**
     * Dibuja los ejes de coordenadas en el gráfico.
     * @param canvas Canvas donde dibujar los ejes de coordenadas.
     */
    void dibujarEjeCoordenadas(Canvas canvas) {
    	
        pincel.setColor(Color.BLACK);
        pincel.setStrokeWidth(2.0f); // Lineas más gruesas en los ejes de coordenadas
        pincel.setTypeface(Typeface.DEFAULT_BOLD);

        //dibuja el eje x
        canvas.drawLine(origenX, origenY, ancho - margen, origenY, pincel); 

        //dibuja el segundo eje x
        canvas.drawLine(origenX, margen + lonEjeY, ancho - margen, margen + lonEjeY, pincel);
        
        //dibuja el eje y
        canvas.drawLine(origenX, alto - margen, origenX, margen, pincel);

        dibujarPuntosEjes(canvas); // Dibuja los puntos sobre los ejes de coordenadas
    }

    /**
     * Dibuja los puntos sobre los ejes de coordenadas.
     * @param canvas Canvas donde dibujar los puntos.
     */
    void dibujarPuntosEjes(Canvas canvas) {
    	dibujarPuntosEjeX(canvas);
    	dibujarPuntosEjeY(canvas);
    }

    /**
     * Dibuja los puntos sobre el eje de las X.
     * @param canvas Canvas donde se dibujarán los puntos.
     */
    void dibujarPuntosEjeX(Canvas canvas) {
    	// Integer step for linear labels, e.g. 0..22050 gives 2205 per label.
    	int incremento = (frecuenciaMax - frecuenciaMin) / 10;
        int frecActual = frecuenciaMin;
        for (int i = 0; i <= 10; i++) {
            int pos = (lonEjeX * i) / 10;
            canvas.drawLine(origenX + pos, origenY - 2, origenX + pos, origenY + 2, pincel);
            canvas.drawLine(origenX + pos, margen + lonEjeY - 2, origenX + pos, margen + lonEjeY + 2, pincel);
            int frecuencia;
            if (escalaLogaritmica) {
            	// The last label is forced to the exact maximum, so pow and the int cast cannot
            	// print a value just below it.
            	if(i == 10){
                    frecuencia = frecuenciaMax;
            	} else {
            		// Inverse of transformarCoordenadaX: turns the tick's pixel offset back into
            		// Hz.
            		frecuencia = (int) Math.pow(10, frecMinLog + pos * (frecMaxLog - frecMinLog) / lonEjeX);
            	}
            } else {
            	frecuencia = frecuenciaMin + i * incremento;
            }
            String texto = Integer.toString(frecuencia);
            canvas.drawText(texto, origenX + pos - 8, margen + lonEjeY + 14, pincel);
        }
        canvas.drawText("f (Hz)", origenX + lonEjeX / 2, margen + lonEjeY + 28, pincel);
    }

    void dibujarPuntosEjeY(Canvas canvas) {
        // Five ticks: min, -max/2, 0, max/2, max, e.g. -30, -15, 0, 15, 30. The step is at least
        // 15, so the loop always ends.
        for (float i = valorMinEjeY; i <= valorMaxEjeY; i = i + (valorMaxEjeY / 2.0f)) {
            float pos = transformarCoordenadaY(i);
            canvas.drawLine(origenX - 2, pos, origenX + 2, pos, pincel);
            String texto = String.format("%.2f", i);
            canvas.drawText(texto, origenX - 35, 4.0f + pos, pincel);
        }
        canvas.drawText("I (dBr)", origenX - 30, margen - 20, pincel);
    }

    
    void dibujarGraficas(Canvas canvas) {
    	Iterator<DatosGrafica> itDatos = aDatosGrafica.iterator();
    	while (itDatos.hasNext()) {
    		DatosGrafica datosGrafica = itDatos.next();
            dibujaGrafica(canvas, datosGrafica.getPuntosGrafica(), datosGrafica.getColor());
    	}
    }

    /**
     * Dibuja los datos de una gráfica determinada.
     * @param canvas Canvas
     * @param puntos Puntos de dicha gráfica.
     */
    void dibujaGrafica(Canvas canvas, TreeMap<Float, Float> puntos, int color) {

        // Sized for every point but filled only in SPLINE mode.
        float[] aX = new float[puntos.size()];
        float[] aY = new float[puntos.size()];
        float xAct, yAct;
    	float xAnt = -1.0f;
    	float yAnt = -1.0f;
        //estilo de los puntos
        punto.setStrokeWidth(5.0f); //grosor del punto
        punto.setColor(color); //color

        //estilo de las líneas
        pincel.setColor(color); //color
        pincel.setStrokeWidth(1.0f); //grosor

        int numPuntos = 0;

        //itera sobre cada punto
        Iterator<Map.Entry<Float, Float>> itCurva = puntos.entrySet().iterator();
        while (itCurva.hasNext()) {
            Map.Entry<Float, Float> pares = itCurva.next();
            // The key is truncated to whole Hz for both the range check and the X mapping.
            int frecuencia = pares.getKey().intValue();
            
            //transforma la frecuencia al valor X
            xAct = transformarCoordenadaX(pares.getKey().intValue());
            //transforma la ganancia al valor Y
            yAct = transformarCoordenadaY(pares.getValue());
        	
        	// SPLINE stores every point, out of range too, so the spline follows all the data.
        	// TreeMap order keeps aX ascending.
        	switch(tipoGrafica){
	        	case SPLINE:
	        		aX[numPuntos] = xAct;
                    aY[numPuntos] = yAct;
         
        	}
        	
            // Only points inside [frecuenciaMin, frecuenciaMax] are drawn.
            if(frecuencia >= frecuenciaMin && frecuencia <= frecuenciaMax){
            	//dibuja el punto
            	canvas.drawPoint(xAct, yAct, punto);
            	
	        	//para el caso de las gráficas discontinuas lineales ...
	        	switch(tipoGrafica){
	        	case LINEAS:
	   			 //traza la linea que une ambos puntos excepto cuando son el primer y último punto
	   			 if(xAnt != -1.0f){
	   				 canvas.drawLine(xAnt, yAnt, xAct, yAct, pincel);
	   			 }
	        	}
            } else {
            	if(tipoGrafica == TipoGrafica.LINEAS){
            		// Breaks the polyline so no line crosses the hidden region.
            		xAct = -1.0f;
            	}
            }
	            
            xAnt = xAct;
            yAnt = yAct;
            numPuntos++;
        }
        
    	switch(tipoGrafica){
	    	case SPLINE:
                //si hay al menos 2 puntos
                if(numPuntos > 1){
                    //calcular la spline
                    Spline spl = Spline.createMonotoneCubicSpline(aX, aY);

                    //dibujar la spline
                    xAnt = -1.0f;
                    yAnt = -1.0f;

                    // Evaluates the spline at every pixel column between the two frequency limits.
                    for (xAct = transformarCoordenadaX(frecuenciaMin); xAct <= transformarCoordenadaX(frecuenciaMax); xAct++) {
                        yAct = spl.interpolate(xAct);
                        if (xAnt == -1.0f) {
                            canvas.drawPoint(xAct, yAct, pincel);
                        } else {
                            canvas.drawLine(xAnt, yAnt, xAct, yAct, pincel);
                        }
                        xAnt = xAct;
                        yAnt = yAct;
                    }
                }
		    	break;
    	}
    }
    
    /**
     * Transforma la coordenada X (frecuencia) a la unidad de pixel.
     *
     * @param valorFrecuencia El valor de la frecuencia a convertirse en pixeles en el eje X.
     * @return El valor de la frecuencia en pixeles.
     */
    float transformarCoordenadaX(int valorFrecuencia) {
    	float valor;
        if (escalaLogaritmica) {
        	if(valorFrecuencia != 0){
            	//La transformación X logarítmica será:
            	//	X = (Log(freqAct) - logFreqMin) * (lonEjeX / (logFreqMax - logFreqMin)) + margen
                valor = (float) ((Math.log10(valorFrecuencia) - frecMinLog) * lonEjeX / (frecMaxLog - frecMinLog)) + margen;
        	} else {
                // 0 Hz has no logarithm, so it is pushed 999999 px left, off the canvas.
                valor = (float) ((Math.log10(1) - frecMinLog) * lonEjeX / (frecMaxLog - frecMinLog)) + margen - 999999f;        		
        	}
        } else {
        	//La transformación lineal será:
        	//	X = (frecActual - freqMin) * (lonEjeX / (freqMax - freqMin)) + margen
        	valor = ((valorFrecuencia - frecuenciaMin) * lonEjeX / (frecuenciaMax - frecuenciaMin)) + margen;
        }

        return valor;
    }

    /**
     * Transforma la coordenada Y (ganancia) a la unidad de pixel.
     *
     * @param valor Ganancia en dB.
     * @return El valor de la ganancia en pixeles.
     */
    float transformarCoordenadaY(Float valor) {
    	float pos = origenY;
    	
    	if(valor!=null){
    		/*
    		 *  La transformación sera:
            	Y = margen + ((dBMax - dB) * lonEjeY / (dBMax - dBMin))
    		 */
    		float desplazamientoYxPixels = ((valorMaxEjeY - valor) * lonEjeY) / (valorMaxEjeY - valorMinEjeY);
    		pos = margen + desplazamientoYxPixels;
    	} else {
    		// A missing value is placed 100 px above the canvas.
    		pos = -100;
    	}
    	
        return pos;
    }

    /**
	 * Dibuja una cuadricula en la imagen, para facilitar la determinación de los valores de la
	 * Grafica.
	 * @param canvas El canvas donde dibujar la cuadrícula
	 */
	void dibujarCuadricula(Canvas canvas) {
		int pos;
		pincel.setColor(Color.LTGRAY); // Gris claro para la cuadrícula
		pincel.setStrokeWidth(1.0f);
		for(int i=0;i<=24;i++){ // Líneas paralelas al eje X
			// 25 lines centred on origenY, 12 above and 12 below, spaced lonEjeY/24 px (integer
			// division).
			pos = (origenY - 12 * (lonEjeY / 24)) + i * (lonEjeY / 24);
			canvas.drawLine(origenX, pos, origenX + lonEjeX, pos, pincel);
		}
		for(int i=0;i<=50;i++){ // Líneas paralelas al eje Y
			// 51 lines, splitting the X axis into 50 equal parts.
			pos = (lonEjeX * i) / 50;
			canvas.drawLine(origenX + pos, margen + lonEjeY, origenX + pos, margen , pincel);
		}
	}
	
	/**
	 *
	 * @param fichero Fichero donde se almacenará la imagen generada. La extensión debe ser "jpg", "jpeg" o "png".
	 * @throws IOException
	 */
	public void creaImagen(File fichero) throws IOException {
		creaImagen(fichero.getAbsolutePath());
	}

	/**
	 * Guarda una imagen con el contenido de la grafica.
	 *
	 * @param pathFichero el path donde se almacenará la imagen generada. La extensión debe ser "jpg", "jpeg" o "png".
	 * @throws IOException
	 */
	public void creaImagen(String pathFichero) throws IOException {
		// Crea a partir de una imagen una bitmap con el tamaño correcto
		int anchoImagen = ancho + 100, altoImagen = alto; // Copia el tamaño de pantalla
		FileOutputStream ostream;

		Bitmap bitmap = Bitmap.createBitmap(anchoImagen, altoImagen, Bitmap.Config.ARGB_8888);
		// Crea un Canvas virtual que usará el bitmap
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE); // Borra el canvas (clearColor)
		// Dibuja la gráfica en el canvas
		dibuja(canvas);

		// Creamos una legenda con las diferentes gráficas dibujadas
		pincel.setStrokeWidth(2.0f); // Lineas más gruesas en los ejes de coordenadas
		pincel.setTypeface(Typeface.DEFAULT_BOLD);
		int y = 20;
		String ultCabecera = null;
		Iterator<DatosGrafica>itDatos = aDatosGrafica.iterator();
    	while (itDatos.hasNext()) {
    		DatosGrafica datosGrafica = itDatos.next();
    		// A header is drawn only when it differs from the previous entry's header, so
    		// consecutive series under one header share a single title.
    		if ( datosGrafica.getCabecera() != null && !datosGrafica.getCabecera().equals(ultCabecera)) {
    			ultCabecera = datosGrafica.getCabecera();
    			pincel.setColor(Color.BLACK);
    			pincel.setTextAlign(Paint.Align.CENTER);
				canvas.drawText(ultCabecera, ancho + 10, y, pincel);
				pincel.setTextAlign(Paint.Align.LEFT);
				y = y + 20;
    		}
			pincel.setColor(Color.BLACK);
			canvas.drawText(datosGrafica.getLeyenda() + ":", ancho + 10, y, pincel);
			pincel.setColor(datosGrafica.getColor());
			canvas.drawLine(ancho + 50, y-4, ancho + 80, y-4, pincel);
    		y = y + 15;
    	}

		pincel.setColor(Color.BLACK);

		// Guarda la imagen dibujada del Canvas en un fichero en el formato requerido
		ostream = new FileOutputStream(pathFichero);

		// Uses the text after the last dot, lowercased. Any other extension leaves the new file
		// empty.
		String extension = pathFichero.substring(pathFichero.lastIndexOf(".") + 1).toLowerCase();
		if(extension.equals("jpg") || extension.equals("jpeg")){
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, ostream);
		} else if(extension.equals("png")){
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, ostream);
		} else {
			System.err.println("Error: Extension no reconocida.");
		}

		// The stream must be closed before chmod runs on the file.
		ostream.flush( );
		ostream.close( );

		// Permisos con chmod
		Runtime.getRuntime().exec(new String[]{"chmod", "644", pathFichero});
	}
}
