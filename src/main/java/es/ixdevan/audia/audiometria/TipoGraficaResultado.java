package es.ixdevan.audia.audiometria;

import android.database.Cursor;

import es.ixdevan.audia.util.Sql;

import java.util.Vector;

/**
 * Objeto de negocio de tipo de gráfica resultado. Se utiliza para guardar y mantener los tipos en la BD.
 * 
 * @param codTipoGraficaResultado Código de la tabla TIPO_GRAFICA_RESULTADO
 * @param descripcion Descripción
 * @param claseGeneracionGrafica Clase que genera el objeto GraficaResultado
 * 
 */
public class TipoGraficaResultado {
	/**
	 * Package-private fields, readable directly inside es.ixdevan.audia.audiometria.
	 */
	int codTipoGraficaResultado; // Código de la tabla TIPO_GRAFICA_RESULTADO
	String descripcion; // Descripción
	String claseGeneracionGrafica; // Clase que genera el objeto GraficaResultado
	
	/**
	 * Constructor de la clase
	 * 
	 * @param codTipoGraficaResultado Código de la tabla TIPO_GRAFICA_RESULTADO
	 */
	public TipoGraficaResultado( int codTipoGraficaResultado ) {
		this.codTipoGraficaResultado = codTipoGraficaResultado;
		// Requires a TIPO_GRAFICA_RESULTADO row with this code.
		this.leeTipoGraficaResultadoBD( codTipoGraficaResultado );
	}
	
	/**
	 * Constructor de la clase
	 * 
	 * @param codTipoGraficaResultado Código de la tabla TIPO_GRAFICA_RESULTADO
	 * @param descripcion Descripción
	 * @param claseGeneracionGrafica Clase que genera el objeto GraficaResultado
	 */
	public TipoGraficaResultado( int codTipoGraficaResultado, String descripcion, String claseGeneracionGrafica ) {
		this.codTipoGraficaResultado = codTipoGraficaResultado;
		this.descripcion = descripcion;
		this.claseGeneracionGrafica = claseGeneracionGrafica;
	}
	
	/**
	 * Lee un tipo de gráfica resultado desde la base de datos.
	 */
	public void leeTipoGraficaResultadoBD( int codTipoGraficaResultado ) {
		Cursor c;
		Sql sql = new Sql();
		
		sql.conecta();
		
		c = sql.ejecutaCursorSelect( "SELECT descripcion, claseGeneracionGrafica FROM TIPO_GRAFICA_RESULTADO " +
			"WHERE codTipoGraficaResultado=" + codTipoGraficaResultado );
		c.moveToFirst();
		
		this.descripcion = c.getString( 0 );
		this.claseGeneracionGrafica = c.getString( 1 );

		sql.desconecta();
	}
	
	/**
	 * Devuelve el código del tipo de gráfica resultado
	 * 
	 * @return Código del tipo de gráfica resultado
	 */
	public int getCodTipoGraficaResultado() {
		return this.codTipoGraficaResultado;
	}
	
	/**
	 * Devuelve la descripción
	 * 
	 * @return Descripción
	 */
	public String getDescripcion() {
		return this.descripcion;
	}
	
	/**
	 * Devuelve la clase
	 * 
	 * @return Clase que genera el objeto GraficaResultado
	 * @throws ClassNotFoundException
	 */
	public Class getClaseGeneracionGrafica() throws ClassNotFoundException {
		// Loads the class by name on every call. ClassNotFoundException is thrown if the stored
		// name is not on the classpath.
		return Class.forName( this.claseGeneracionGrafica );
	}

	/**
	 * Devuelve el texto del tipo de gráfica resultado.
	 * 
	 * @return Descripción del tipo de gráfica resultado
	 */
	@Override
	public String toString() {
		return descripcion;
	}
	
	/**
	 * Lista todos los tipos de gráfica resultado de la base de datos
	 * @return Tipos de gráfica resultado ordenados por código
	 */
	public static Vector<TipoGraficaResultado> listaTiposGraficaResultadoBD() {
		Cursor c;
		Vector<TipoGraficaResultado> datos;
		Sql sql;
		
		datos = new Vector<TipoGraficaResultado>();
		
		sql = new Sql();
		sql.conecta();
		// Rows are built with the three-argument constructor, so no extra query runs per type. An
		// empty table gives an empty vector.
		c = sql.ejecutaCursorSelect( "SELECT codTipoGraficaResultado, descripcion, claseGeneracionGrafica FROM TIPO_GRAFICA_RESULTADO ORDER BY codTipoGraficaResultado" );
		if ( c.moveToFirst() ) {
			do {
				datos.add( new TipoGraficaResultado( c.getInt( 0 ), c.getString( 1 ), c.getString( 2 ) ) );
			} while (c.moveToNext());
		}
		sql.desconecta();

		return datos;
	}
}
