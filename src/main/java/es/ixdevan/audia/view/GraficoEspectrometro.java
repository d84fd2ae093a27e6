package es.ixdevan.audia.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.MotionEvent;

import es.ixdevan.audia.calibracion.Calibracion;
import es.ixdevan.audia.calibracion.Dispositivo;
import es.ixdevan.audia.comun.Configuracion;
import es.ixdevan.audia.comun.Constantes;
import es.ixdevan.audia.comun.TipoIntensidad;
import es.ixdevan.audia.herramientas.FrecuenciaDBFS;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class GraficoEspectrometro extends ZoomView {

    float valorMaxEjeY = Constantes.MAX_DB_MOSTRAR;
    float valorMinEjeY = 0;
    int frecuenciaMinOriginal = 0;
    int frecuenciaMin = 0;
    int minFrecuenciaEscalaLogaritmica = 80;
    int frecuenciaMuestreo = Configuracion.getInt("frecuenciaMuestreo");
    /**
     * Half the sampling rate; for example, 44100 gives 22050 Hz.
     */
    int frecuenciaMax = frecuenciaMuestreo / 2;
    // Valores usados para escala logaritmica.
    float frecMinLog = (float) Math.log10(minFrecuenciaEscalaLogaritmica);
    float frecMaxLog = (float) Math.log10(frecuenciaMax);
    float dBFSCorte;
    TipoIntensidad tipoIntensidad = TipoIntensidad.DBA;
    boolean dibujaRectangulos;
    boolean dibujarCuadricula;
    boolean escalaLogaritmica;
    boolean pulsado = false;
    float pulsadoX;
    ArrayList<FrecuenciaDBFS> aFrecuenciaDBFS;
    int ancho, alto, lonEjeX, lonEjeY;
    int origenX, origenY, margen;
    float xAnt, xAct, yAnt, yAct;
    Paint pincel = new Paint();
    Paint punto = new Paint();
    Paint textoPulsado = new Paint();
    Calibracion calibracion = Configuracion.getCalibracion(new Dispositivo(Dispositivo.Componente.MIC, Dispositivo.Canal.MONO));
    float dBCalibracionLineal = Configuracion.getFloat("calibracionMICDefecto");


    public GraficoEspectrometro(Context context) {
        super(context);
    }

    /**
     * Cambia la frecuencia mínima que se representa.
     *
     * @param frecuenciaMin frecuencia en Hz.
     */
    public void setFrecuenciaMin(int frecuenciaMin) {
        // The unclamped value is kept so that switching the logarithmic scale off restores what
        // was asked for.
        frecuenciaMinOriginal = frecuenciaMin;
        // log10 of 0 is -Infinity, so the logarithmic scale never starts below
        // minFrecuenciaEscalaLogaritmica.
        if (escalaLogaritmica && frecuenciaMin < minFrecuenciaEscalaLogaritmica)
            frecuenciaMin = minFrecuenciaEscalaLogaritmica;
        this.frecuenciaMin = frecuenciaMin;
        frecMinLog = (float) Math.log10(frecuenciaMin);
    }

    /**
     * Cambia la frecuencia máxima que se representa.
     *
     * @param frecuenciaMax frecuencia en Hz.
     */
    public void setFrecuenciaMax(int frecuenciaMax) {
        this.frecuenciaMax = frecuenciaMax;
        frecMaxLog = (float) Math.log10(frecuenciaMax);
    }

    /**
     * Cambia la escala logarítmica.
     *
     * @param escalaLogaritmica especifica si queremos la escala logarítmica para las gráficas.
     */
    public void setEscalaLogaritmica(boolean escalaLogaritmica) {
        this.escalaLogaritmica = escalaLogaritmica;
        // Reapplies the stored minimum so the logarithmic clamp is added or removed along with the
        // mode.
        setFrecuenciaMin(frecuenciaMinOriginal);
    }

    /**
     * Cambia el modo de dibujar las gráficas (rectas o rectángulos).
     *
     * @param dibujaRectangulos especifica si queremos dibujar la gráfica con rectángulos o rectas.
     */
    public void setDibujaRectangulos(boolean dibujaRectangulos) {
        this.dibujaRectangulos = dibujaRectangulos;
    }

    /**
     * Cambia el dBFS de corte.
     *
     * @param dBFSCorte dB de corte.
     */
    public void setDBFSCorte(float dBFSCorte) {
        this.dBFSCorte = dBFSCorte;
        // The Y range depends on both the cut-off and the intensity type, so both setters
        // recompute it.
        calculaMaxMinEjeY();
    }

    /**
     * Cambia los datos de la gráfica en mostrar.
     *
     * @param aFrecuenciaDBFS ArrayList con los nuevos datos a mostrar.
     */
    public void setDatosGrafica(ArrayList<FrecuenciaDBFS> aFrecuenciaDBFS) {
        this.aFrecuenciaDBFS = aFrecuenciaDBFS;
    }

    /**
     * Cambia el tipo de intensidad.
     *
     * @param tipoIntensidad tipo de intensidad.
     */
    public void setTipoIntensidad(TipoIntensidad tipoIntensidad) {
        this.tipoIntensidad = tipoIntensidad;
        calculaMaxMinEjeY();
    }

    /**
     * Calcula los valores máximos y mínimos del eje de las Y según el tipo de intensidad del gráfico.
     */
    private void calculaMaxMinEjeY() {
        if (tipoIntensidad.esDBFS()) {
            valorMaxEjeY = 0;
            valorMinEjeY = dBFSCorte;
        } else {
            valorMaxEjeY = Constantes.MAX_DB_MOSTRAR;
            // The top stays at 120 and dBFSCorte sets how far below it the axis reaches. Both
            // branches expect a negative value; for example, -60 gives 60..120 here and -60..0 for
            // dBFS.
            valorMinEjeY = valorMaxEjeY + dBFSCorte;
        }
    }

    /**
     * Cambia el valor de la variable dibujaCuadricula.
     *
     * @param dibujarCuadricula especifica si queremos dibujar la cuadricula en la gráfica o no.
     */
    public void setCuadricula(boolean dibujarCuadricula) {
        this.dibujarCuadricula = dibujarCuadricula;
    }

    @Override
    protected void onLayout(boolean cambio, int izquierda, int arriba, int derecha, int abajo) {
        ancho = getWidth();
        alto = getHeight();
        // Margen alrededor de los ejes.
        margen = ancho / 15;
        origenX = margen;
        origenY = alto - margen;
        lonEjeX = ancho - 2 * margen;
        lonEjeY = alto - 2 * margen;
    }

    @Override
    protected void dibuja(Canvas canvas) {
        // Grid first so the axes and data are drawn over it, and the touch marker last.
        if (dibujarCuadricula)
            dibujarCuadricula(canvas);
        dibujarEjeCoordenadas(canvas);
        dibujarGrafica(canvas, aFrecuenciaDBFS);
        if (pulsado)
            dibujarPosicionPulsado(canvas);
    }

    /**
     * Dibuja los ejes de coordenadas.
     *
     * @param canvas canvas en el que se dibuja.
     */
    void dibujarEjeCoordenadas(Canvas canvas) {
        // Pintado de los ejes.
        pincel.setColor(Color.BLACK);
        pincel.setStrokeWidth(2);
        pincel.setTypeface(Typeface.DEFAULT_BOLD);
        canvas.drawLine(origenX, origenY, ancho - margen, origenY, pincel);
        canvas.drawLine(origenX, origenY, origenX, margen, pincel);
        // Dibuja puntos y valores de la escala.
        dibujarPuntosEjes(canvas);
    }

    /**
     * Dibuja los puntos y valores de las escalas de los ejes X e Y.
     *
     * @param canvas en el que se dibuja.
     */
    void dibujarPuntosEjes(Canvas canvas) {
        dibujarPuntosEjeX(canvas);
        dibujarPuntosEjeY(canvas);
    }

    /**
     * Dibuja las marcas y valores de la escala del eje X.
     *
     * @param canvas canvas en el que se dibuja.
     */
    void dibujarPuntosEjeX(Canvas canvas) {
        // Integer step. With 0..22050 it is 2205, and the labels are whole multiples of it from
        // frecuenciaMin.
        int grados = (frecuenciaMax - frecuenciaMin) / 10;
        double valorFrecuencia;
        int posicionX;
        pincel.setTextAlign(Paint.Align.CENTER);
        // 10 divisiones.
        for (int i = 0; i <= 10; i++) {
            posicionX = lonEjeX * i / 10;
            canvas.drawLine(origenX + posicionX, origenY - 2, origenX + posicionX, origenY + 2, pincel);
            if (escalaLogaritmica) {
                // The last tick takes frecuenciaMax directly, so pow rounding cannot show one
                // hertz less.
                if (i == 10)
                    valorFrecuencia = frecuenciaMax;
                else
                    valorFrecuencia = Math.pow(10, posicionX * (frecMaxLog - frecMinLog) / lonEjeX + frecMinLog);
            } else {
                valorFrecuencia = frecuenciaMin + (i * grados);
            }
            String valor = Integer.toString((int) valorFrecuencia);
            canvas.drawText(valor, origenX + posicionX, origenY + 14, pincel);
        }
        canvas.drawText("f (Hz)", origenX + lonEjeX / 2, origenY + 28, pincel);
        pincel.setTextAlign(Paint.Align.LEFT);
    }

    /**
     * Dibuja las marcas y valores de la escala del eje Y.
     *
     * @param canvas canvas en el que se dibuja.
     */
    void dibujarPuntosEjeY(Canvas canvas) {
        // Step per division. For example, -60..0 gives 12.
        float metrica = (valorMaxEjeY - valorMinEjeY) / 5;
        float valorMetrica = valorMinEjeY;
        int posicionY;
        pincel.setTextAlign(Paint.Align.RIGHT);
        // 5 divisiones.
        for (int i = 0; i <= 5; i++) {
            posicionY = lonEjeY * i / 5;
            canvas.drawLine(origenX - 2, origenY - posicionY, origenX + 2, origenY - posicionY, pincel);
            // The cast truncates toward zero, so -7.5 shows as -7.
            String valor = String.format("%d", (int) valorMetrica);
            canvas.drawText(valor, origenX - 4, origenY - posicionY + 4, pincel);
            valorMetrica += metrica;
        }
        pincel.setTextAlign(Paint.Align.LEFT);
        canvas.drawText("I (" + (tipoIntensidad.toString()) + ")", origenX - 20, margen - 10, pincel);
    }

    /**
     * Dibuja los puntos con las respectivas frecuencias y sus decibelios.
     *
     * @param canvas           canvas en el que se dibuja.
     * @param aFrecuenciaDBFS  datos que se dibujaran.
     */

    void dibujarGrafica(Canvas canvas, ArrayList<FrecuenciaDBFS> aFrecuenciaDBFS) {
        pincel.setColor(Color.RED);
        pincel.setStrokeWidth(1);
        float xAnt, yAnt;
        xAnt = margen;
        // yAnt stays on the baseline, so every rectangle reaches the X axis. The first one starts
        // at the Y axis.
        yAnt = margen + lonEjeY;
        if (aFrecuenciaDBFS != null) {
            for (int i = 0; i < aFrecuenciaDBFS.size(); i++) {
                int f = aFrecuenciaDBFS.get(i).getFrecuencia();
                if (f >= frecuenciaMin && f <= frecuenciaMax) {
                    transformarCoordenadas(aFrecuenciaDBFS.get(i));
                    if (dibujaRectangulos)
                        canvas.drawRect(xAnt, yAct, xAct, yAnt, pincel);
                    else
                        canvas.drawLine(xAct, origenY, xAct, yAct, pincel);
                    // The next rectangle starts where this one ended, so the bars tile without
                    // gaps. Skipped points do not move it.
                    xAnt = xAct;
                }
            }
        }
    }

    /**
     * Transforma los valores de frecuencia y dBFS en coordenadas X e Y.
     *
     * @param frecuenciaDBFS valores de frecuencia y dBFS que serán transformados.
     */
    void transformarCoordenadas(FrecuenciaDBFS frecuenciaDBFS) {
        xAct = transformarCoordenadaX(frecuenciaDBFS.getFrecuencia());
        float dB = frecuenciaDBFS.getDB(tipoIntensidad, calibracion, dBCalibracionLineal);
        yAct = transformarCoordenadaY(dB);
    }

    float transformarCoordenadaX(int valorFrecuencia) {
        float valor;
        if (escalaLogaritmica)
            valor = (float) ((Math.log10(valorFrecuencia) - frecMinLog) * lonEjeX / (frecMaxLog - frecMinLog)) + margen;
        else
            valor = (valorFrecuencia - frecuenciaMin) * lonEjeX / (frecuenciaMax - frecuenciaMin) + margen;
        return valor;
    }

    float transformarCoordenadaY(float valorDB) {
        float y;
        // Out-of-range values are pinned to the axis edges. Screen Y grows downward, so the
        // maximum maps to margen.
        if (valorDB < valorMinEjeY)
            y = margen + lonEjeY;
        else if (valorDB > valorMaxEjeY)
            y = margen;
        else
            y = ((valorMaxEjeY - valorDB) * lonEjeY / (valorMaxEjeY - valorMinEjeY)) + margen;
        return y;
    }


    /**
     * Dibuja la cuadricula en toda la gráfica.
     *
     * @param canvas canvas en el que se dibuja.
     */
    void dibujarCuadricula(Canvas canvas) {
        pincel.setColor(Color.LTGRAY);
        pincel.setStrokeWidth(1);
        for (int y = 0; y <= 25; y++) {
            int ySalto = lonEjeY * y / 25;
            canvas.drawLine(origenX, origenY - ySalto, origenX + lonEjeX, origenY - ySalto, pincel);
        }
        for (int x = 0; x <= 50; x++) {
            int xSalto = lonEjeX * x / 50;
            canvas.drawLine(origenX + xSalto, origenY, origenX + xSalto, margen, pincel);
        }
    }

    /**
     * Dibuja líneas al pulsar en la pantalla y valores aproximados de la intensidad y la frecuencia.
     *
     * @param canvas canvas en el que se dibuja.
     */
    void dibujarPosicionPulsado(Canvas canvas) {
        // Recta en el eje X.
        textoPulsado.setColor(Color.BLUE);
        textoPulsado.setTextSize(20);
        pincel.setColor(Color.BLUE);
        pincel.setStrokeWidth(1);

        canvas.drawLine(pulsadoX, origenY, pulsadoX, margen, pincel);
        // Escribe los valores del punto pulsado, si ya hay datos entre los que interpolar.
        if (aFrecuenciaDBFS != null && aFrecuenciaDBFS.size() > 1)
            escribirValoresPosicion(canvas);
    }

    /**
     * Escribe los valores cercanos a la posición pulsada y la intensidad.
     *
     * @param canvas canvas en el que se dibuja.
     */
    void escribirValoresPosicion(Canvas canvas) {

        float valorFrecuencia;
        if (escalaLogaritmica)
            valorFrecuencia = (float) Math.pow(10, ((frecMaxLog - frecMinLog) * (pulsadoX - margen) / lonEjeX + frecMinLog));
        else
            valorFrecuencia = ((frecuenciaMax - frecuenciaMin) * (pulsadoX - margen)) / lonEjeX + frecuenciaMin;

        int frecuenciaAntes = 0, frecuenciaDespues = 0;
        float dBAntes = 0, dBDespues = 0;
        int i = 1;
        do {
            frecuenciaAntes = frecuenciaDespues;
            dBAntes = dBDespues;
            frecuenciaDespues = aFrecuenciaDBFS.get(i).getFrecuencia();
            // The scan starts at index 1 and keeps the previous entry in the "antes" pair, so the
            // list must be non-null with at least two entries. It stops at the first bin at or
            // above the tapped frequency, or at the last bin. If that first bin is already above
            // the target, the "antes" pair stays at 0 Hz and 0 dB.
            dBDespues = aFrecuenciaDBFS.get(i).getDB(tipoIntensidad, calibracion, dBCalibracionLineal);
            i++;
        } while (i < aFrecuenciaDBFS.size() && frecuenciaDespues < valorFrecuencia);

        // Linear interpolation between the two neighbouring bins. For example, 100 Hz at -40 and
        // 200 Hz at -20 give -30 for a tap at 150 Hz.
        float valorIntensidad = (((valorFrecuencia - frecuenciaAntes) * (dBDespues - dBAntes)) / (frecuenciaDespues - frecuenciaAntes)) + dBAntes;

        String textoFinal = String.format("( %d Hz , %.1f " + tipoIntensidad.toString() + ")", (int) valorFrecuencia, valorIntensidad);
        // Fixed 25 px from the top, independent of the margin.
        canvas.drawText(textoFinal, origenX + lonEjeX / 3, 25, textoPulsado);

    }

    @Override
    public boolean onTouchEvent(MotionEvent pulsacion) {
        // ACTION_MASK drops the pointer index bits.
        switch (pulsacion.getAction() & MotionEvent.ACTION_MASK) {
            // Esta pulsado.
            case MotionEvent.ACTION_DOWN:
                pulsado = true;
                obtenerPosicionPulsado(pulsacion);
                invalidate();
                break;
            // Se ha levantado el dedo de la pantalla.
            case MotionEvent.ACTION_UP:
                pulsado = false;
                invalidate();
                break;
            // Se desliza por la pantalla.
            case MotionEvent.ACTION_MOVE:
                obtenerPosicionPulsado(pulsacion);
                invalidate();
                break;
        }
        // Returning true keeps MOVE and UP events arriving after DOWN.
        super.onTouchEvent(pulsacion);
        return true;
    }

    /**
     * Calcula la posición en el eje X del punto pulsado.
     *
     * @param pulsacion se ha pulsado sobre la pantalla del movil.
     */
    void obtenerPosicionPulsado(MotionEvent pulsacion) {
        // Taps outside the axis are clamped in screen coordinates. Inside it, the ZoomView
        // translation and scale are removed.
        if (pulsacion.getX() < origenX)
            pulsadoX = origenX;
        else if (pulsacion.getX() > margen + lonEjeX)
            pulsadoX = margen + lonEjeX;
        else
            pulsadoX = (pulsacion.getX() - getTranslateX()) / getScaleFactor();
    }

    /**
     * Crea y almacena la imagen del gráfico.
     *
     * @param fichero fichero en el que se creará.
     * @throws IOException
     */
    public void creaImagen(File fichero) throws IOException {
        String pathFichero = fichero.getAbsolutePath();
        // Uses the size from the last layout, so the view must have been laid out first.
        Bitmap imagen = Bitmap.createBitmap(ancho, alto, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(imagen); // Dibuja sobre la imagen.
        // A new bitmap is transparent, and JPEG has no alpha channel.
        canvas.drawColor(Color.WHITE);
        dibuja(canvas);
        pincel.setColor(Color.BLACK);
        FileOutputStream ostream = new FileOutputStream(pathFichero);
        int extensionIndex = pathFichero.lastIndexOf(".");
        // Takes the text after the last dot. A path with no dot is compared whole.
        String extension = pathFichero.substring((extensionIndex + 1)).toLowerCase();
        if (extension.equals("jpg") || extension.equals("jpeg"))
            imagen.compress(Bitmap.CompressFormat.JPEG, 90, ostream);
        else if (extension.equals("png"))
            imagen.compress(Bitmap.CompressFormat.PNG, 100, ostream);
        else
            System.err.println("Error: Extension no reconocida.");
        ostream.flush();
        ostream.close();
        Runtime.getRuntime().exec(new String[]{"chmod", "644", pathFichero});
    }

}
