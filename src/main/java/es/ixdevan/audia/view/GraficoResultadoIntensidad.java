package es.ixdevan.audia.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.widget.FrameLayout;

import es.ixdevan.audia.comun.Configuracion;
import es.ixdevan.audia.comun.Constantes;
import es.ixdevan.audia.comun.DatosGrafica;
import es.ixdevan.audia.comun.TipoIntensidad;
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
 * Vista del resultado de un análisis de grafica.
 * Permite almacenar la gráfica como imagen JPG o PNG.
 */
public class GraficoResultadoIntensidad extends ZoomView implements Serializable{

    /**
     * Tipo de grafica.
     */
    public enum TipoGrafica {
        PUNTOS, LINEAS, SPLINE
    }

    /**
     * Ancho total de la vista.
     */
    int ancho;

    /**
     * Alto total de la vista.
     */
    int alto;

    /**
     * Margen horizontal.
     */
    int margen;

    /**
     * Posición X del origen de coordenadas.
     */
    int origenX;

    /**
     * Posición Y del origen de coordenadas.
     */
    int origenY;

    /**
     * Longitud total del eje X (coordenadas).
     */
    int lonEjeX;

    /**
     * Longitud total del eje Y (coordenadas).
     */
    int lonEjeY;

    /**
     * Lista ordenada de los datos de los que se mostrará su gráfica.
     */
    ArrayList<DatosGrafica> aDatosGrafica;

    /**
     * Valor máximo de la gráfica en el eje Y.
     */
    float valorMaxEjeY = Constantes.MAX_DB_MOSTRAR;

    /**
     * Valor minimo de la gráfica en el eje Y.
     */
    float valorMinEjeY = 0;

    /**
     * Indica si se debe dibujar una cuadrícula.
     */
    boolean dibujarCuadricula;

    /**
     * Indica el tipo de intensidad.
     */
    TipoIntensidad tipoIntensidad;

    /**
     * Tipo de grafica para almacenar los datos.
     */
    TipoGrafica tipoGrafica = TipoGrafica.SPLINE;

    /**
     * Frecuencia mínima original.
     */
    int frecuenciaMinOriginal = 0;

    /**
     * Frecuencia mínima a mostrar.
     */
    int frecuenciaMin = 0;

    /**
     * Frecuencia mínima que se puede mostrar en la escala logarítmica.
     */
    int minFrecuenciaEscalaLogaritmica = 1;

    /**
     * Frecuencia máxima a mostrar.
     */
    int frecuenciaMax;

    /**
     * Indica si se utiliza una escala logarítmica para la frecuencia.
     */
    boolean escalaLogaritmica;

    /**
     * Logaritmo del valor mínimo de frecuencia.
     */
    float frecMinLog;

    /**
     * Logaritmo del valor máximo de frecuencia.
     */
    float frecMaxLog;

    /**
     * Frecuencia de muestreo con la que se realizo el análisis.
     */
    int frecuenciaMuestreo;

    /**
     * Pincel para dibujar en el canvas.
     */
    Paint pincel = new Paint();


    /**
     * Pincel para dibujar puntos en el canvas.
     */
    Paint punto = new Paint();


    /**
     * Constructor.
     * @param context Contexto.
     */
    public GraficoResultadoIntensidad(Context context){
        // Starts with the full range up to half the sampling rate, for example 44100 → 22050 Hz.
        // The call to setEscalaLogaritmica(true) recomputes frecMinLog through setFrecuenciaMin.
        super(context);
        frecuenciaMuestreo = Configuracion.getInt("frecuenciaMuestreo");
        frecuenciaMax = frecuenciaMuestreo/2;

        frecMinLog = (float) Math.log(minFrecuenciaEscalaLogaritmica);
        frecMaxLog = (float) Math.log10(frecuenciaMax);
        setEscalaLogaritmica(true);
    }

    /**
     * Establece la frecuencia mínima.
     * @param frecuenciaMin Frecuencia mínima.
     */
    public void setFrecuenciaMin(int frecuenciaMin){
        // Keeps the requested value so that setEscalaLogaritmica can reapply it when the scale
        // changes, even if it is clamped below.
        frecuenciaMinOriginal = frecuenciaMin;
        // On the logarithmic scale the minimum is raised to minFrecuenciaEscalaLogaritmica (1 Hz),
        // because log10(0) is negative infinity. For example, a request of 0 stores frecuenciaMin
        // = 1 and frecMinLog = 0.
        if(escalaLogaritmica && frecuenciaMin < minFrecuenciaEscalaLogaritmica){
            frecuenciaMin = minFrecuenciaEscalaLogaritmica;
        }

        this.frecuenciaMin = frecuenciaMin;

        frecMinLog = (float) Math.log10(frecuenciaMin);
    }

    /**
     * Establece la frecuencia máxima.
     * @param frecuenciaMax Frecuencia máxima.
     */
    public void setFrecuenciaMax(int frecuenciaMax){
        this.frecuenciaMax = frecuenciaMax;

        // Cached so that transformarCoordenadaX and the axis labels do not recompute the logarithm
        // for every point.
        frecMaxLog = (float) Math.log10(frecuenciaMax);
    }

    /**
     * Establece el uso de la escala logarítmica para los valores de frecuencia.
     * @param escalaLogaritmica True si se quiere utilizar escala logarítmica.
     */
    public void setEscalaLogaritmica(boolean escalaLogaritmica){
        this.escalaLogaritmica = escalaLogaritmica;
        // Reapplies the originally requested minimum so that the clamp matches the new scale.
        // Turning the logarithmic scale off restores a minimum of 0 that was clamped to 1.
        setFrecuenciaMin(frecuenciaMinOriginal);
    }

    /**
     * Establece la lista de datos que se mostrarán.
     * @param aDatosGrafica Lista ordenada de datos que se mostrarán.
     */
    public void setDatosGrafica(ArrayList<DatosGrafica> aDatosGrafica){
        this.aDatosGrafica = aDatosGrafica;
    }

    /**
     * Establece el tipo de intensidad de la gráfica.
     * @param tipoIntensidad Tipo de intensidad de la gráfica.
     */
    public void setTipoIntensidad(TipoIntensidad tipoIntensidad){
        this.tipoIntensidad = tipoIntensidad;
        // The Y range depends on the intensity type: dBFS runs from -120 to 0, anything else from
        // 0 to 120. This must be called before drawing, because drawing also reads tipoIntensidad.
        calculaMaxMinEjeY();
    }

    /**
     * Calcula los valores mínimos y máximos del eje Y.
     */
    private void calculaMaxMinEjeY(){
        if(tipoIntensidad.esDBFS()){
            valorMaxEjeY = 0;
            valorMinEjeY = -120;
        }
        else{
            valorMaxEjeY = Constantes.MAX_DB_MOSTRAR;
            valorMinEjeY = 0;
        }
    }

    /**
     * Activa o desactiva la cuadrícula de la gráfica.
     * @param cuadricula Si es true se mostrará la cuadrícula.
     */
    public void setCuadricula(boolean cuadricula){
        this.dibujarCuadricula = cuadricula;
    }

    /**
     * Establece el tipo de gráfica a utilizar.
     * @param tipoGrafica Tipo de gráfica.
     */
    public void setTipoGrafica(TipoGrafica tipoGrafica){
        this.tipoGrafica = tipoGrafica;
    }

    /**
     * Muestra la leyenda de la gráfica.
     * @param containerLeyenda Vista contenedora.
     */
    public void muestraLeyenda(FrameLayout containerLeyenda){
        LeyendaVista leyenda = new LeyendaVista(getContext(), aDatosGrafica);
        containerLeyenda.addView(leyenda);
    }

    /**
     * Se llama cada vez que se establece el layout, para así poder obtener las
     * dimensiones de la vista (que son las máximas posibles para la misma)
     */
    @Override
    protected void onLayout(boolean hasChanged, int l, int t, int r, int b) {
        ancho = getWidth();
        alto = getHeight();
        // The margin is 1/20 of the width, for example 800 px → margen 40, origin (40, alto-40),
        // lonEjeX 720. The Y axis uses the same margin at the top and bottom.
        margen = ancho/20;
        origenX = margen;
        origenY = alto - margen;
        lonEjeX = ancho - margen*2;
        lonEjeY = alto - margen*2;
    }

    /**
     * Método llamado por la superclase a la hora de dibujar la vista.
     * @param canvas Lienzo en el que se dibuja.
     */
    @Override
    protected void dibuja(Canvas canvas) {
        // The grid is drawn first so that the axes and curves are painted over it.
        if(dibujarCuadricula){
            dibujarCuadricula(canvas);
        }
        dibujarEjeCoordenadas(canvas);
        dibujarGraficas(canvas);
    }

    /**
     * Dibuja los ejes de coordenadas del gráfico.
     * @param canvas Lienzo para dibujar.
     */
    void dibujarEjeCoordenadas(Canvas canvas){
        pincel.setColor(Color.BLACK);
        pincel.setStrokeWidth(2f);
        pincel.setTypeface(Typeface.DEFAULT_BOLD);

        //Eje X.
        canvas.drawLine(origenX, origenY, ancho - margen, origenY, pincel);

        //Eje Y.
        canvas.drawLine(origenX, origenY, origenX, margen, pincel);
        dibujarPuntosEjes(canvas);
    }

    /**
     * Dibuja los puntos de los ejes de la gráfica.
     * @param canvas Lienzo de la vista.
     */
    void dibujarPuntosEjes(Canvas canvas){
        dibujarPuntosEjeX(canvas);
        dibujarPuntosEjeY(canvas);
    }

    /**
     * Dibuja los puntos del eje X.
     * @param canvas Lienzo para dibujar.
     */
    void dibujarPuntosEjeX(Canvas canvas){
        int frecuencia, incremento, valorFrecuencia, pos;
        String sFrecuencia;

        // An empty range would make the linear scale divide by zero, so it is widened. For
        // example, 1000..1000 becomes 900..1100 and 50..50 becomes 0..100. On the logarithmic
        // scale the 0 is still clamped to 1.
        if(frecuenciaMin == frecuenciaMax){
            if(frecuenciaMin - 100 < 0){
                setFrecuenciaMin(0);
                setFrecuenciaMax(frecuenciaMax*2);
            }
            else{
                setFrecuenciaMin(frecuenciaMin - 100);
                setFrecuenciaMax(frecuenciaMax + 100);
            }

        }

        // Integer division over 10 divisions, for example 0..22050 → 2205 Hz per tick.
        incremento = (frecuenciaMax - frecuenciaMin)/10;
        frecuencia = frecuenciaMin;

        pincel.setTextAlign(Paint.Align.CENTER);

        for(int i = 0; i <= 10; i++){
            pos = lonEjeX*i/10;
            //Punto en cada division.
            canvas.drawLine(origenX + pos, origenY - 2, origenX + pos, origenY + 2, pincel);

            if(escalaLogaritmica){
                // The last label uses frecuenciaMax directly. The (int) cast truncates the result
                // of pow, and a value just below the maximum would be shown one hertz short.
                if(i == 10){
                    valorFrecuencia = frecuenciaMax;
                }
                else{
                    // This inverts transformarCoordenadaX. With frecMinLog 0 and frecMaxLog ≈ 4.34
                    // (22050 Hz), the midpoint tick gives 10^2.17 ≈ 148 Hz.
                    valorFrecuencia = (int) Math.pow(10, (pos * (frecMaxLog - frecMinLog) / lonEjeX) + frecMinLog);
                }
            }
            else{
                valorFrecuencia = frecuenciaMin + i*incremento;
            }

            sFrecuencia = Integer.toString(valorFrecuencia);
            canvas.drawText(sFrecuencia, origenX + pos, origenY + 14, pincel);
        }

        canvas.drawText("f (Hz)", origenX + lonEjeX / 2, origenY + 28, pincel);
        pincel.setTextAlign(Paint.Align.LEFT);
    }

    /**
     * Dibuja los puntos del eje Y.
     * @param canvas Lienzo para dibujar.
     */
    void dibujarPuntosEjeY(Canvas canvas){
        int pos;
        // Five divisions: 0..120 gives ticks at 0, 24, 48, 72, 96 and 120. The dBFS range gives
        // -120 to 0 in steps of 24.
        float incremento = (valorMaxEjeY - valorMinEjeY)/5;
        float dB = valorMinEjeY;
        String sDecibelios;

        pincel.setTextAlign(Paint.Align.RIGHT);

        for(int i = 0; i <= 5; i++) {
            pos = lonEjeY * i / 5;
            //Punto en cada division.
            canvas.drawLine(origenX - 2, origenY - pos, origenX + 2, origenY - pos, pincel);

            //Valor asociado al punto.
            sDecibelios = String.format("%d", (int) dB);
            canvas.drawText(sDecibelios, origenX - 4, origenY - pos + 4, pincel);

            dB += incremento;
        }

        pincel.setTextAlign(Paint.Align.LEFT);
        canvas.drawText("I (" + tipoIntensidad.toString() +")", origenX - 20, margen - 20, pincel);
    }

    /**
     * Dibuja las gráficas.
     * @param canvas Lienzo para dibujar.
     */
    void dibujarGraficas(Canvas canvas){
        // Requires setDatosGrafica to have been called with a non-null list.
        for(DatosGrafica datosGrafica : aDatosGrafica){
            dibujaGrafica(canvas, datosGrafica.getPuntosGrafica(), datosGrafica.getColor());
        }
    }

    /**
     * Dibuja una gráfica con sus puntos de inicio, fin y los valores intermedios.
     * Este puede utilizar puntos de la gráfica y líneas que unan estos puntos o
     * realizar un splines para que de continuidad a la función.
     * @param canvas Lienzo para dibujar.
     * @param puntosGrafica Matriz con los puntos que componen la gráfica.
     * @param colorGrafica Color con el que se dibujará la gráfica.
     */
    void dibujaGrafica(Canvas canvas, TreeMap<Float, Float> puntosGrafica, int colorGrafica){
        float xAct, yAct, xAnt = -1, yAnt = -1, xi, yi;
        int frecuencia;
        float [] aX = new float[puntosGrafica.size()];
        float [] aY = new float[puntosGrafica.size()];
        int numPuntos = 0;

        punto.setStrokeWidth(5f);
        punto.setColor(colorGrafica);
        pincel.setColor(colorGrafica);
        pincel.setStrokeWidth(1f);

        Iterator<Map.Entry<Float, Float>> it = puntosGrafica.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Float, Float> e = it.next();
            frecuencia = e.getKey().intValue();
            xAct = transformarCoordenadaX(frecuencia);
            yAct = transformarCoordenadaY(e.getValue());

            // For a spline every point is stored, including points outside the frequency range and
            // missing values (y = -1). The arrays therefore follow the ascending order of the
            // TreeMap keys.
            switch(tipoGrafica){
                case SPLINE:
                    aX[numPuntos] = xAct;
                    aY[numPuntos] = yAct;
                    break;
            }
            numPuntos++;

            // A missing value breaks the polyline: setting xAct to -1 prevents the next point from
            // joining it.
            if(yAct == -1){
                xAct = -1;
            }
            else if(frecuencia >= frecuenciaMin && frecuencia <= frecuenciaMax){
                canvas.drawPoint(xAct, yAct, punto);

                switch(tipoGrafica){
                    case LINEAS:
                        if(xAnt != -1){
                            canvas.drawLine(xAnt, yAnt, xAct, yAct, pincel);
                        }
                        break;
                }
            }
            else{
                // A point outside the frequency range also breaks the polyline in LINEAS mode.
                if(tipoGrafica == TipoGrafica.LINEAS){
                    xAct = -1;
                }
            }
            xAnt = xAct;
            yAnt = yAct;
        }

        int cuantosX = aX.length;

        switch(tipoGrafica){
            case SPLINE:
                if(cuantosX > 1){
                    Spline spline = Spline.createMonotoneCubicSpline(aX, aY);

                    for(int i = 0; i < aX.length - 1; i++){
                        // Segments that touch a missing value (y = -1) are skipped, so gaps in the
                        // data stay as gaps in the curve.
                        if(aY[i] > 0 && aY[i + 1] > 0){
                            xAnt = -1;
                            yAnt = -1;
                            // The spline is evaluated once per horizontal pixel between
                            // consecutive points, from the Y axis on: a point at 0 Hz lies at
                            // minus infinity on the logarithmic scale.
                            for(xi = Math.max(aX[i], margen); xi < aX[i + 1]; xi++){
                                yi = spline.interpolate(xi);
                                // Only the part to the right of the Y axis is drawn. Leaving that
                                // area restarts the path, so no line is drawn across the axis.
                                if(xi > margen){
                                    if(xAnt == -1){
                                        canvas.drawPoint(xi, yi, pincel);
                                    }
                                    else{
                                        canvas.drawLine(xAnt, yAnt, xi, yi, pincel);
                                    }

                                    xAnt = xi;
                                    yAnt = yi;
                                }
                                else{
                                    xAnt = -1;
                                    yAnt = -1;
                                }
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Transforma la coordenada X de la frecuencia a la equivalente en pantalla.
     * @param valorFrecuencia Frecuencia en Hz a representar.
     * @return Coordenada X en la que se debe situar el punto.
     */
    float transformarCoordenadaX(int valorFrecuencia){
        float valor;
        if(escalaLogaritmica){
            // For example, with a range of 1..22050 Hz, 1000 Hz lands at 3/4.34 ≈ 69% of lonEjeX.
            // Frequencies outside the range land outside the axis, and dibujaGrafica filters them
            // out.
            valor = (float) ((lonEjeX * (Math.log10(valorFrecuencia) - frecMinLog)) / (frecMaxLog - frecMinLog)) + margen;
        }
        else{
            // This uses integer arithmetic before the conversion to float, so the pixel is
            // truncated.
            valor = lonEjeX * (valorFrecuencia - frecuenciaMin) / (frecuenciaMax - frecuenciaMin) + margen;
        }
        return valor;
    }

    /**
     * Transforma la intensidad al valor que tendría en la pantalla.
     * Si el valor de la intensidad es null se devuelve el valor -1.
     * @param valor Valor de la intensidad en dB.
     * @return Valor de la intensidad en la que se debe situar el punto.
     * -1 si no puede ser representado.
     */
    float transformarCoordenadaY(Float valor){
        float y;
        if(valor != null){
            // Values outside the Y range are pinned to the edge of the axis. For example, with
            // range 0..120, margen 30 and lonEjeY 600, a value of 60 gives y = 330.
            if(valor < valorMinEjeY){
                y = margen + lonEjeY;
            }
            else if(valor > valorMaxEjeY){
                y = margen;
            }
            else{
                y = margen + (valorMaxEjeY - valor) * lonEjeY / (valorMaxEjeY - valorMinEjeY);
            }
        }
        else{
            // -1 marks a value that cannot be drawn. dibujaGrafica relies on this sentinel.
            y = -1;
        }

        return y;
    }

    /**
     * Dibuja la cuadrícula.
     * @param canvas Lienzo para dibujar.
     */
    void dibujarCuadricula(Canvas canvas){
        pincel.setColor(Color.LTGRAY);
        pincel.setStrokeWidth(1f);

        // Líneas horizontales.
        int pos;
        // There are 25 horizontal and 50 vertical lines: 5 and 5 per labelled tick on each axis.
        for(int i = 0; i <= 25; i++){
            pos = lonEjeY*i/25;
            canvas.drawLine(origenX, origenY - pos, origenX + lonEjeX, origenY - pos, pincel);
        }

        // Lineas verticales.
        for(int i = 0; i <= 50; i++ ){
            pos = lonEjeX*i/50;
            canvas.drawLine(origenX + pos, origenY, origenX + pos, margen, pincel);
        }
    }

    /**
     * Crea una imagen con la gráfica, que puede ser almacenada.
     * @param fichero Fichero donde almacenar la imagen.
     * @throws IOException Error al crear el fichero.
     */
    public void creaImagen(File fichero) throws IOException {
        creaImagen(fichero.getAbsolutePath());
    }

    /**
     * Crea una imagen con la gráfica, que puede ser almacenada.
     * @param nomFichero Nombre del fichero donde almacenar la imagen.
     * @throws IOException Error al escribir o crear el fichero.
     */
    public void creaImagen(String nomFichero) throws IOException {
        // The bitmap is 100 px wider than the view to hold the legend to the right of the graph,
        // starting at ancho + 10.
        Bitmap bitmap = Bitmap.createBitmap(ancho + 100, alto, Bitmap.Config.ARGB_8888);
        // Se crea un canvas para ser ocupado por un mapa de bits.
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        dibuja(canvas);

        // Se dibuja la leyenda.
        int y = 20;
        pincel.setStrokeWidth(2f);
        pincel.setTypeface(Typeface.DEFAULT_BOLD);
        for(DatosGrafica datosGrafica : aDatosGrafica){
            pincel.setColor(Color.BLACK);
            canvas.drawText(datosGrafica.getLeyenda() + ":", ancho + 10, y, pincel);
            pincel.setColor(datosGrafica.getColor());
            // A short sample line in the series colour, next to its name. Rows are 15 px apart.
            canvas.drawLine(ancho + 50, y - 4, ancho + 80, y - 4, pincel);

            y += 15;

        }
        pincel.setColor(Color.BLACK);
        canvas.drawText((" - ") + tipoIntensidad.toString(), 50, 20, pincel);

        // Se escribe el bitmap en el fichero.
        FileOutputStream ostream = new FileOutputStream(nomFichero);
        // A name without a dot yields the whole name as the extension.
        String extension = nomFichero.substring(nomFichero.lastIndexOf(".") + 1);
        extension = extension.toLowerCase();
        if (extension.equals("jpg") || extension.equals("jpeg")) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, ostream);
        }
        else if (extension.equals("png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, ostream);
        }
        else{
            // With an unknown extension the file is still created but nothing is written to it.
            System.err.println("Error: Extension no reconocida.");
        }

        // Se cierra el fichero y se le dan permisos.
        ostream.flush();
        ostream.close();
        Runtime.getRuntime().exec(new String[]{"chmod", "644", nomFichero});
    }
}
