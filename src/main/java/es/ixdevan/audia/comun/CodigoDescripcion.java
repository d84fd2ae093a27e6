/*
 * Holds a code with an optional name, description and auxiliary object, always storing the code as
 * a string. The int constructors convert with Integer.toString. The two-argument constructors
 * reuse the name as the description, and the one-argument ones leave both null, so toString then
 * returns null.
 */
package es.ixdevan.audia.comun;

/** Datos de Codigo, Descripcion y Nombre */
public class CodigoDescripcion {
		/**
		 * Stays null until setAux is called, and no constructor sets it.
		 */
		private Object aux;
	    private String codigo;
	    private String nombre;
	    private String descripcion;
	    
	    public CodigoDescripcion(String codigo) {
	    	this(codigo,null,null);
	    }
	    
	    public CodigoDescripcion(int codigo) {
	    	this(codigo,null,null);
	    }
	    
	    public CodigoDescripcion(String codigo, String nombre) {
	    	this(codigo,nombre,nombre);
	    }
	    
	    public CodigoDescripcion(int codigo,String nombre) {
	    	this(codigo,nombre,nombre);
	    }

	    public CodigoDescripcion(int codigo,String nombre,String descripcion) {
	    	this.codigo=Integer.toString(codigo);
	    	this.nombre=nombre;
	    	this.descripcion=descripcion;
	    }
	    
	    public CodigoDescripcion(String codigo,String nombre,String descripcion) {
	        this.codigo=codigo;
	        this.nombre=nombre;
	        this.descripcion=descripcion;
	    }
	    
	    public String getCodigo() {
	        return this.codigo;
	    }

	    /**
	     * Parses the stored string, so "42" gives 42 and a non-numeric code throws
	     * NumberFormatException.
	     */
	    public int getCodigoInt() {
	        return Integer.parseInt(this.codigo);
	    }
	    
	    public String getNombre() {
	        return this.nombre;
	    }

	    public String getDescripcion() {
	        return this.descripcion;
	    }

	    @Override
	    public String toString() {
	        return this.nombre;
	    }
	    
	    /* Objeto auxiliar adicional que se asocia al codigo-descripción */
	    public void setAux(Object aux) {
	    	this.aux=aux;
	    }

	    public Object getAux() {
	    	return this.aux;
	    }
		
}
