package es.ixdevan.audia.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import es.ixdevan.audia.util.FicheroAudio;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;

/**
 * Plots an audio file against time as one vertical bar per pixel column, running from the most
 * negative to the most positive sample that falls in that column.
 */
public class GraficoTiempo extends ZoomView implements Serializable
{
	int ancho;       // Ancho del canvas (pixels)
	int alto;	     // Alto del canvas (pixels)
	int margen;      // Margen del canvas (pixels)
	
	int origenX;
	int origenY;
    int lonEjeX;     // Longitud en pixeles del eje x
    int lonEjeY;     // Longitud en pixeles del eje y
    float incrementoFrecSample;
    int numSamples;
    
    FicheroAudio fichAudio;
    
    boolean autoEscalado = true;

    float zoomY = 1.0f; 			// Factor de zoom respecto al valor maximo
    float  maxZoomY = 8.0f;
    /**
     * Derived from the initial zoom: 1 / 1 = 1, so the Y axis starts at ±1.
     */
    float valorMaxEjeY = 1f / zoomY;
    float valorMinEjeY = -valorMaxEjeY;
    
    int frecuenciaMuestreo;   // Frecuencia de muestreo
    
    float[] sampleMinNegativo; // Valor negativo minimo para cada una de las muestras del grafico
    float[] sampleMaxPositivo; // Valor positivo maximo para cada una de las muestras del grafico
    
    boolean dibujarCuadricula; // Indica si se dibuja una cuadricula detras de la grafica
    boolean tieneRangoFrecuencias = false; // Indica si se especifica la frecuencia en el eje x
    int frecInicial = -1;
    int frecFinal = -1;
    int duracion = -1;
    
    boolean arrayPuntosPreparado = false;
    
    // Pincel para el grafico y el color del texto
    Paint pincel = new Paint();
    
    // Pincel para los samples del grafico
    Paint punto = new Paint(); 
	
    public GraficoTiempo(Context context)
    {
        super(context);
    }
    
    public void setFicheroAudio(FicheroAudio ficheroAudio)
    {
    	this.fichAudio = ficheroAudio;
    	// The sample count is captured here, and the flag is cleared so the next draw reads the
    	// new file again.
    	this.numSamples = ficheroAudio.getNumSamplesGrabados();
    	arrayPuntosPreparado = false;
    }
    
    public void setCuadricula(boolean cuadricula)
    {
    	dibujarCuadricula = cuadricula;
    }
    
    public void setRangoFrecuencias(int frecuenciaMuestreo, 
    								int frecInicial, 
    								int frecFinal, 
    								int duracion)
    {
    	this.frecuenciaMuestreo = frecuenciaMuestreo;
    	this.frecInicial = frecInicial;
    	this.frecFinal = frecFinal;
    	this.duracion = duracion;
        
        if (frecFinal != frecInicial)
        {
            tieneRangoFrecuencias = true;
            // The frequency change per sample. The int product is formed before the float
            // division: 100→1100 Hz at 8000 Hz over 2 s gives 1000 / 16000 = 0.0625 Hz per sample.
            incrementoFrecSample = (float)(frecFinal - frecInicial) / (frecuenciaMuestreo * duracion);
        }
        else
        {
            tieneRangoFrecuencias = false;
            incrementoFrecSample = 0;
        }
    }
    
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) 
	{
		super.onLayout(changed, left, top, right, bottom);
				
		ancho = getWidth();
		alto = getHeight();
		
		// The margin is 1/20 of the width: 400 px gives a 20 px margin and a 360 px X axis.
		margen = ancho/20;
		
        lonEjeX = ancho - margen * 2;
        lonEjeY = alto - margen * 2;
		
		// Los origenes dependen de la longitud de los ejes
		origenX = (int)transformarCoordenadaX(0);
		origenY = (int)transformarCoordenadaY(0.0f);
		
		// Los arrays se dimensionan con lonEjeX: si cambia el tamaño se vuelven a preparar
		if (changed)
			arrayPuntosPreparado = false;
	}
	
	/**
	 * Reads the whole file only once, until the flag is cleared. It needs onLayout to have run,
	 * because the arrays are sized to lonEjeX. posX counts the distinct columns seen, not the
	 * pixel value.
	 */
	private void preparaArrayPuntos()
	{
		int xAct;
		int xAnt = -1;
		float sampleActual;
		float maxAbsSample = 0f;
		float sampleAntNeg = 0f;
		float sampleAntPos = 0f;
		int posX = -1;
		
		if (!arrayPuntosPreparado)
		{
			sampleMinNegativo = new float[lonEjeX];
			sampleMaxPositivo = new float[lonEjeX];
			
			try
			{
				for (int i = 0; i < numSamples; i++)
		        {
					// Many samples map to the same column. A change of column flushes the extremes
					// of the previous one.
					xAct = (int)transformarCoordenadaX(i);
					
	            	// Se lee el sample del fichero de audio y se 
					// normaliza entre 1 y -1
	            	sampleActual = (float)fichAudio.leerShort(false, false) / 32768f;
	            	
	            	if (xAct != xAnt)
	            	{
	            		// Para cada una de las posiciones en el eje X se guarda
	            		// el sample mayor y el sample menor
	            		if (posX != -1)
	            		{
	                		sampleMinNegativo[posX] = sampleAntNeg;
	                		sampleMaxPositivo[posX] = sampleAntPos;
	                		
	                		// Se calcula el valor maximo para el resto del grafico
	                		if (Math.abs(sampleAntNeg) > maxAbsSample)
	                			maxAbsSample = Math.abs(sampleAntNeg);
	                		if (Math.abs(sampleAntPos) > maxAbsSample)
	                			maxAbsSample = Math.abs(sampleAntPos);
	            		}
	            		
	            		// Both extremes restart at 0, so every bar reaches the zero line even when
	            		// a column holds only positive or only negative samples.
	            		sampleAntNeg = 0f;
	            		sampleAntPos = 0f;
	            		
	            		posX++;
	            		xAnt = xAct;
	            	}
	            	
	            	// Se guarda el sample mayor y el sample menor    
	            	if (sampleActual < 0)
	            	{
	            		if (sampleActual < sampleAntNeg)
	            			sampleAntNeg = sampleActual;
	            	}
	            	else
	            	{
	            		if (sampleActual > sampleAntPos)
	            			sampleAntPos = sampleActual;
	            	}
		        }
			}
			catch(Exception e)
			{
				// On a read error, the columns filled so far are kept and the rest stay at 0. The
				// finally block closes the stream in both cases.
				System.err.println("Error al leer el fichero de audio");
				e.printStackTrace();
			}
			finally
			{
				fichAudio.cierraStreamEntrada();
			}
			
            // The loop only flushes on a column change, so the last column is stored here.
            if (posX != -1)
    		{
        		sampleMinNegativo[posX] = sampleAntNeg;
        		sampleMaxPositivo[posX] = sampleAntPos;
        		
        		// Se calcula el valor maximo para el resto del grafico
        		if (Math.abs(sampleAntNeg) > maxAbsSample)
        			maxAbsSample = Math.abs(sampleAntNeg);
        		if (Math.abs(sampleAntPos) > maxAbsSample)
        			maxAbsSample = Math.abs(sampleAntPos);
    		}

            if (autoEscalado)
            {
                // Ajusta el zoom del eje y para que se note más la grafica
                zoomY = 1f / maxAbsSample;
                // All of this is int arithmetic, so the result is a whole number: 0.3 gives 3.33,
                // then 333/25*25/100 = 3. Because magnitudes never exceed 1, the result is at
                // least 1.
                zoomY = ((int)(zoomY * 100) / 25) * 25 / 100;
                if (zoomY > maxZoomY) 
                	zoomY = maxZoomY;
                
                // Symmetric range: a zoom of 4 shows ±0.25.
                valorMaxEjeY = 1f / zoomY;
            	valorMinEjeY = -valorMaxEjeY;
            }
            
            arrayPuntosPreparado = true;
		}		
	}
	
	public float[] getSampleMinNegativo() 
	{
		return sampleMinNegativo;
	}

	public float[] getSampleMaxPositivo() 
	{
		return sampleMaxPositivo;
	}
	
	/**
	 * Installs arrays computed earlier, such as from the getters, without reading the file or
	 * rescaling. Each array needs at least lonEjeX entries, because dibujaGrafica indexes up to
	 * lonEjeX - 1.
	 */
	public void actualizaArrayPuntos(float[] sampleMinNegativo, float[] sampleMaxPositivo)
	{
		this.sampleMinNegativo = sampleMinNegativo;
		this.sampleMaxPositivo = sampleMaxPositivo;

		this.arrayPuntosPreparado = true;
	}
    
    @Override
    protected void dibuja(Canvas canvas)
    { 	   
    	// Preparamos el array de puntos
    	preparaArrayPuntos();
    	
    	// The grid is drawn first so that the axes and the curve paint over it.
    	if (dibujarCuadricula)
    		dibujarCuadricula(canvas);

    	dibujarEjeCoordenadas(canvas);
        dibujaGrafica(canvas);
    }
    
    void dibujarEjeCoordenadas(Canvas canvas)
    {
        pincel.setColor(Color.BLACK);
        pincel.setStrokeWidth(2);
        pincel.setTypeface(Typeface.DEFAULT_BOLD);
        
        // Dibuja el eje X
        canvas.drawLine(origenX, origenY,             // Inicio 
        		        ancho - margen, origenY,    // Fin
        		        pincel);
        
        // Dibuja la linea superior al eje X
        canvas.drawLine(origenX, margen,             // Inicio 
		        		ancho - margen, margen,    // Fin
		        		pincel);
        
        // Si hay rango de frecuencias dibuja la linea inferior
        if (tieneRangoFrecuencias)
        {
        	canvas.drawLine(origenX, margen + lonEjeY,             // Inicio 
        			ancho - margen, margen + lonEjeY,    // Fin
        			pincel);
        }
        
        // Dibuja el eje Y
        canvas.drawLine(origenX, alto - margen,   // Inicio 
        		        origenX, margen,        // Fin
        		        pincel);

        dibujarPuntosEjes(canvas);
    }
    
    void dibujarPuntosEjes(Canvas canvas)
    {
    	dibujarPuntosEjeX(canvas);
    	dibujarPuntosEjeY(canvas);
    }
    
    void dibujarPuntosEjeX(Canvas canvas)
    {
    	String texto;
    	int numSample = 0;
    	// Integer step for eleven labels. With 44105 samples the step is 4410 and the last label
    	// is at 44100. setRangoFrecuencias must have set frecuenciaMuestreo before this, since it
    	// is the divisor below.
    	int incremento = numSamples / 10;
    	int pos;
    	
    	pincel.setTextAlign(Paint.Align.CENTER);
    	
    	for (int i = 0; i <= 10; i++)
    	{
    		pos = lonEjeX * i / 10;
    		
    		canvas.drawLine(origenX + pos, origenY - 2, origenX + pos, origenY + 2, pincel);
    		canvas.drawLine(origenX + pos, margen - 2, origenX + pos, margen + 2, pincel);
    		
    		// Dibujamos el numero de sample (tiempo)
	        texto = String.format("%.2f", (float)numSample / (float)frecuenciaMuestreo);
	        // Time labels go above the top line, not at the X axis, which runs through the middle.
	        canvas.drawText(texto, origenX + pos, margen - 10, pincel);
    		
	        if (tieneRangoFrecuencias)
	        {
	        	canvas.drawLine(origenX + pos, margen + lonEjeY - 2, origenX + pos, margen + lonEjeY + 2, pincel);
	        	    		
	    		// Dibujamos la frecuencia
		        texto = Integer.toString(frecInicial + ((int)(numSample * incrementoFrecSample)));
		        canvas.drawText(texto, origenX + pos, margen + lonEjeY + 14, pincel);
	        }

	        numSample += incremento;
    	}
    	
        // Etiqueta eje de tiempo
    	canvas.drawText("Tiempo (seg)", origenX + lonEjeX/2, margen - 26, pincel);
    	
    	// Etiqueta eje de frecuencias
        if (tieneRangoFrecuencias)
		    canvas.drawText("Frecuencia (Hz)", origenX + lonEjeX/2, margen + lonEjeY + 26, pincel);
        else if (frecInicial != -1)
        	canvas.drawText("Frecuencia: " + frecInicial + " Hz", origenX + lonEjeX/2, margen + lonEjeY + 26, pincel);
    	
    	// pincel is shared, so the default alignment is restored for the other drawing steps.
    	pincel.setTextAlign(Paint.Align.LEFT);
    }
    
    void dibujarPuntosEjeY(Canvas canvas)
    {
    	String texto;
    	float y;
    	float coordenadaY;
    	
    	pincel.setTextAlign(Paint.Align.RIGHT);
		
		// Marcas del eje Y desde el valor minimo hasta el maximo
		for (y = valorMinEjeY; y <= valorMaxEjeY; y += valorMaxEjeY / 2f)
		{
			coordenadaY = transformarCoordenadaY(y);
			canvas.drawLine(origenX - 2, coordenadaY, origenX + 2, coordenadaY, pincel);			
			
			texto = String.format("%.2f", y);
	        canvas.drawText(texto, origenX - 4, 4 + coordenadaY, pincel);
		}
		
		pincel.setTextAlign(Paint.Align.LEFT);
		canvas.drawText("I", origenX - 20, lonEjeY / 2, pincel);
    }
    
    void dibujaGrafica(Canvas canvas)
    {
    	punto.setStrokeWidth(5);
    	punto.setColor(Color.BLUE);
    	pincel.setStrokeWidth(1);
    	
    	float yPos;
    	float yNeg;
    	
        // Se dibuja el grafico
        for (int i = 0; i < lonEjeX; i++)
        {
        	yPos = transformarCoordenadaY(sampleMaxPositivo[i]);
        	yNeg = transformarCoordenadaY(sampleMinNegativo[i]);

    		// margen equals origenX, so column i lines up with the X axis.
    		canvas.drawLine(margen + i, yPos, margen + i, yNeg, punto);
        }
    }
    
	float transformarCoordenadaX(float valor)
	{	
		// Linear map from sample index to pixel. With 360 px and 36000 samples, sample 150 gives
		// margen + 1.5, which the caller truncates to column margen + 1.
		return margen + lonEjeX * (valor - 0) / ((numSamples + 0) - 0);
	}
    
	/**
	 * Takes a boxed Float so that null can mean "no value": it returns -100, above the top edge.
	 */
	float transformarCoordenadaY(Float valor)
	{	
		float y = origenY;
		float valorPixel;
		
		if (valor != null) 
		{
			// Transformacion de los datos, con respecto al eje Y.
			valorPixel = (lonEjeY * (valorMaxEjeY - valor) / (valorMaxEjeY - valorMinEjeY));
			y = valorPixel + margen;
		}
		else
		{
			y = -100f;
		}
		
		return y;		
	}
	
	void dibujarCuadricula(Canvas canvas)
    {
		int pos;
		
        pincel.setColor(Color.LTGRAY);
        pincel.setStrokeWidth(1);
        
        // Dibuja las lineas horizontales de la cuadricula
        for (int i = 0; i <= 24; i++)
        {
        	// 25 lines centred on origenY, 12 on each side, spaced lonEjeY/24 px apart using
        	// integer division.
        	pos = origenY + (i - 12) * (lonEjeY / 24);
        	
        	canvas.drawLine(origenX, pos,          // Inicio 
	        		        origenX + lonEjeX, pos, // Fin
	        		        pincel);
        }
        
        // Dibuja las lineas verticales de la cuadricula
        for (int i = 0; i <= 50; i++)
        {
        	// 51 lines, one every 2% of the X axis.
        	pos = lonEjeX * i / 50;
        	
        	canvas.drawLine(origenX + pos, margen + lonEjeY,   // Inicio 
        			origenX + pos, margen,     // Fin
        			pincel);
        }
    }
	
	/**
	 * Renders at the current view size through dibuja directly, so the ZoomView scale and pan are
	 * not applied. Before layout, ancho and alto are 0.
	 */
	public void creaImagen(File fichero) throws IOException
	{		
		String pathFichero = fichero.getAbsolutePath();
		Bitmap bitmap = Bitmap.createBitmap(ancho, alto, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		
		dibuja(canvas); 
		pincel.setColor(Color.BLACK);

		FileOutputStream ostream = new FileOutputStream(pathFichero);
		// With no dot, lastIndexOf returns -1 and the whole path is compared. An unrecognised
		// extension leaves the file created but empty.
		String extension= pathFichero.substring(pathFichero.lastIndexOf(".")+1).toLowerCase();

		if(extension.equals("jpg") || extension.equals("jpeg"))
		{
			// JPEG quality is 90. For PNG the quality argument is ignored, because the format is
			// lossless.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, ostream);
		}
		else if(extension.equals("png"))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, ostream);
		}
		else
		{
			System.err.println("Error: Extension no reconocida.");
		}

		ostream.flush();
		ostream.close();
		Runtime.getRuntime().exec(new String[]{"chmod", "644", pathFichero});
	}
}
