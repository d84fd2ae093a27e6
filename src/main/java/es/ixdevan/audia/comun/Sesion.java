/*
 * Process-wide key/value store in a static Hashtable, created on the first getValor or setValor;
 * getValor also prints every key to standard error on each call.
 */
package es.ixdevan.audia.comun;

import java.util.Enumeration;
import java.util.Hashtable;

public class Sesion {

	private static Hashtable<String, Object> sesion = null;

	public static Object getValor(String atributo) {
		if (sesion == null) { 
			System.err.println("Clase SESION - SESION NULA"); 
			inicializaSesion();
		}
		else { 
			System.err.println("Clase SESION - SESION NO NO NO NULA"); 
		}
		muestraValores();
		return (sesion.get(atributo));
	}

	public static void setValor(String atributo, Object valor) {
		if (sesion == null) { inicializaSesion(); }
		sesion.put(atributo, valor);
	}

	private static synchronized void inicializaSesion() {
		if (sesion == null) { sesion = new Hashtable<String, Object>(); }
	}

	/**
	 * Needs the table to exist: called before any getValor or setValor, sesion is null and this
	 * throws NullPointerException.
	 */
	public static void muestraValores() {
		Enumeration<String> e = sesion.keys();
		while (e.hasMoreElements()) {
			System.err.println(e.nextElement());
		}
	}
}
