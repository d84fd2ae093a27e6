package es.ixdevan.audia.comun;

import java.io.Serializable;
import java.util.TreeMap;

/** Datos de un trazo de una gráfica de coordenadas cartesianas
 * Consta de:
 * - Un conjunto de puntos pxi,pyi (pareja de puntos de la función)
 * - Información: color, nombre
 */
@SuppressWarnings("serial")
public class DatosGrafica implements Serializable {

	/** Color de la gráfica */
	private int color;
	/** Leyenda asociada a la gráfica */
	private String leyenda;
	/** Lista de puntos de la gráfica (x,y) */
	private TreeMap<Float,Float> puntosGrafica;
	/** Cabecera de la leyenda */
	private String cabecera=null;

	/** Construye un trazo con su color, leyenda y puntos */
	public DatosGrafica(int color,String leyenda,TreeMap<Float,Float> puntosGrafica) {
		this.color=color;
		this.leyenda=leyenda;
		// Stores the caller's map itself, so later changes to it show in this trace. The cabecera
		// stays null until setCabecera.
		this.puntosGrafica=puntosGrafica;
	}

	public int getColor() {
		return color;
	}

	public String getLeyenda() {
		return leyenda;
	}

	public String getCabecera() {
		return cabecera;
	}

	public void setCabecera(String cabecera) {
		this.cabecera = cabecera;
	}
	/**
	 * Points come back ordered by ascending x, because the map is a TreeMap.
	 */
	public TreeMap<Float,Float> getPuntosGrafica() {
		return puntosGrafica;
	}
	


}
