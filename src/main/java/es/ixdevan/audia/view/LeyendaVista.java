package es.ixdevan.audia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import es.ixdevan.audia.comun.DatosGrafica;

import java.util.ArrayList;
import java.util.Iterator;

// Muestra los datos de la gráfica de test y su formato
public class LeyendaVista extends View
{

 // ArrayList con los datos de los gráficos a mostrar
 ArrayList<DatosGrafica> aDatosGraficaTest = null;

 // Atributos de la vista
 int ancho; // Ancho de las anotaciones
 int alto; // Alto de las anotaciones

 String cabecera = null;

 // Pincel para las anotaciones
 Paint pincel;

 // Crea la vista sin datos
 public LeyendaVista(Context context)
 {
  super(context);

  this.pincel = new Paint();
 }

 // Crea la vista y copia la referencia a los datos
 public LeyendaVista(Context context, ArrayList<DatosGrafica> datosGrafica)
 {
  this(context);
  aDatosGraficaTest = datosGrafica;
 }

 // Método para actualizar los datos de la vista
 public void setDatosGraficaTest(ArrayList<DatosGrafica> datosGrafica)
 {
  aDatosGraficaTest = datosGrafica;
 }

 @Override
 protected void onLayout(boolean change, int left, int top, int right,
   int bottom)
 {
  // Se guardan los atributos ancho y alto del gráfico
  this.ancho = this.getWidth();
  this.alto = this.getHeight();
 }

 @Override
 protected void onDraw(Canvas canvas)
 {
  dibujarLeyenda(canvas);
 }

 // Dibuja la leyenda del gráfico de test: cabecera y líneas con su color
 void dibujarLeyenda(Canvas canvas)
 {
  // y is the baseline of the current row. Every header and every entry advances it by 20 px.
  int y = 20;

  pincel.setTextSize(15);
  pincel.setStrokeWidth(2);
  String ultimaCabecera = null;

  // Se recorre el array de los datos de los gráficos a mostrar
  Iterator<DatosGrafica> it = aDatosGraficaTest.iterator();
  while (it.hasNext())
  {
   DatosGrafica datos = it.next();
   if (datos.getCabecera() != null)
   {
    // Consecutive entries with the same header share one heading. A header that reappears after a
    // different one is printed again. A null header does not reset the last one.
    if (!datos.getCabecera().equals(ultimaCabecera)) // La cabecera no está repetida
    {
     ultimaCabecera = datos.getCabecera();
     // Se dibuja el texto y se actualiza y
     pincel.setColor(Color.BLACK);
     pincel.setTextAlign(Paint.Align.CENTER);
     // Centred on the canvas width; pincel is switched back to left alignment for the entry text.
     canvas.drawText(ultimaCabecera, canvas.getWidth() / 2, y, pincel);
     y += 20;
    }
   }

   // Se dibuja el texto y se actualiza y
   pincel.setTextAlign(Paint.Align.LEFT); // Se cambia la alineación al texto
   pincel.setColor(Color.BLACK);
   canvas.drawText(datos.getLeyenda() + ":", 15, y, pincel);

   // Se dibuja la línea y se actualiza y
   pincel.setColor(datos.getColor());
   // The colour sample sits 4 px above the baseline, after the label, from x = 70 to 110.
   canvas.drawLine(70, y - 4, 110, y - 4, pincel);
   y += 20;
  }
 }
}
