/*
 * A scrolling level meter view: setValor stores the latest reading, and each onDraw pushes that
 * reading's screen Y into a circular buffer, then paints a dark background, a Y axis with
 * gridlines and the trace from oldest to newest sample. The buffer's length is set in onLayout, so
 * a layout must come before the first draw. A sample is taken only when a frame is drawn, so the
 * trace advances at the redraw rate.
 */
package es.ixdevan.audia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;

import es.ixdevan.audia.comun.Constantes;
import es.ixdevan.audia.comun.TipoIntensidad;

import java.io.Serializable;

public class GraficoSonometro extends View implements Serializable {
    int ancho;
    int alto;

    int margenH;
    int margenV;

    int origenX;
    int origenY;

    int lonEjeX;
    int lonEjeY;

    float valor;

    TipoIntensidad tipoIntensidad;
    int dBMax;
    int dBMin;

    Paint pincel;
    Paint rectangulo;
    Paint eje;
    int posBuffer;
    int finBuffer;
    boolean bufferCompleto;
    float[] valores;

    /**
     * The Y range depends on the intensity type: dBFS readings span -90 to 0, other types span 30
     * up to the sound meter maximum.
     */
    public GraficoSonometro(Context context, TipoIntensidad tipoIntensidad){
        super(context);
        this.tipoIntensidad = tipoIntensidad;
        if(tipoIntensidad.esDBFS()){
            dBMax = 0;
            dBMin = -90;
        }
        else{
            dBMax = Constantes.MAX_DB_MOSTRAR_SONOMETRO;
            dBMin = 30;
        }
        pincel = new Paint();
        rectangulo = new Paint();
        eje = new Paint();
        pincel.setStrokeWidth(1);
        pincel.setColor(Color.RED);
        rectangulo.setColor(Color.DKGRAY);
        eje.setColor(Color.WHITE);
        eje.setTypeface(Typeface.DEFAULT_BOLD);
        eje.setTextSize(12);
        posBuffer = 0;
        finBuffer = 0;
        bufferCompleto = false;
        valores = null;
    }

    /**
     * The value is only stored here and enters the buffer at the next onDraw, so of several calls
     * between frames only the last is plotted.
     */
    public void setValor(float valor){
        this.valor = valor;
    }

    @Override
    protected void onLayout(boolean hasChanged, int l, int t, int r, int b) {
        super.onLayout(hasChanged, l, t, r, b);
        ancho = getWidth();
        alto = getHeight();
        margenH = ancho/13;
        margenV = alto/8;
        // Only the left margin is subtracted, so the plot runs to the right edge, one column per
        // buffer sample.
        lonEjeX = ancho - margenH;
        lonEjeY = alto - margenV*2;

        origenX = margenH;
        origenY = alto - margenV;
        // The buffer holds one sample per pixel column of the plot area, for example ancho 520 →
        // margenH 40 → 480 samples. A layout at another width starts a new buffer of that length.
        // onDraw must not run before this point.
        if(valores == null || valores.length != ancho - margenH){
            valores = new float[ancho - margenH];
            finBuffer = 0;
            bufferCompleto = false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        dibujarRectangulo(canvas);
        dibujarEjeCoordenadas(canvas);
        dibujaGrafica(canvas);
    }

    void dibujarRectangulo(Canvas canvas){
        canvas.drawRect(0, 0, ancho, alto, rectangulo);
    }

    void dibujarEjeCoordenadas(Canvas canvas){
        //Eje Y.
        canvas.drawLine(margenH, margenV, margenH, alto - margenV, eje);

        dibujarPuntosEjeY(canvas);
    }

    void dibujarPuntosEjeY(Canvas canvas){
        float dB, posY;

        eje.setTextAlign(Paint.Align.RIGHT);
        // Gridlines are spaced 18 units apart from dBMin upward: for dBFS these are -90, -72, …,
        // -18, 0, six lines because 90 is a multiple of 18.
        for(dB = dBMin; dB <= dBMax; dB += 18){
            posY = transformarCoordenadaY(dB);
            canvas.drawLine(origenX, posY, ancho, posY, eje);
            canvas.drawLine(origenX - 2, posY, origenX + 2, posY, eje);
            canvas.drawText(Integer.toString((int) dB), origenX - 4, posY + 4, eje);
        }

        eje.setTextAlign(Paint.Align.CENTER);

        eje.setTextAlign(Paint.Align.LEFT);
    }

    void dibujaGrafica(Canvas canvas){
        // Buffer circular con las coordenadas Y de los últimos valores.
        valores[finBuffer] = transformarCoordenadaY(valor);
        // finBuffer is the next slot to write; after the first wrap to 0, bufferCompleto stays
        // true, so drawing starts at finBuffer, the oldest sample.
        finBuffer++;
        if(finBuffer == valores.length){
            if(bufferCompleto == false){
                bufferCompleto = true;
            }
            finBuffer = 0;
        }

        int inicioBuffer;
        inicioBuffer = 0;
        // Before the buffer fills, drawing starts at slot 0 and covers only the samples written so
        // far.
        if(bufferCompleto){
            inicioBuffer = finBuffer;
        }
        // Líneas.
        int posAntX;
        float posAntY;
        posAntX = 0;
        posAntY = alto - margenV;
        int x = 0;
        posBuffer = inicioBuffer;

        // A do-while is needed because a full buffer starts and ends at the same slot: it makes
        // one full pass, drawing 479 segments for 480 samples, and the first pass only records a
        // starting point.
        do{
            if(x != 0){
                canvas.drawLine(margenH + posAntX, posAntY, margenH + x, valores[posBuffer], pincel);
            }

            posAntX = x;
            posAntY = valores[posBuffer];
            x++;
            posBuffer++;
            if(posBuffer == valores.length){
                posBuffer = 0;
            }
        }while(posBuffer != finBuffer);
    }

    float transformarCoordenadaX(float valor){
        return margenH + valor;
    }

    /**
     * The mapping is linear, from dBMax at margenV down to dBMin at alto - margenV: with dBFS and
     * alto 160, margenV is 20 and lonEjeY 120, so -45 maps to 20 + 120·45/90 = 80. A value that
     * maps past the bottom edge is drawn at the axis base.
     */
    float transformarCoordenadaY(float valor){
        float y = margenV + lonEjeY*(dBMax-valor)/(dBMax - dBMin);
        if(y > alto){
            y = alto - margenV;
        }
        return y;
    }
}
