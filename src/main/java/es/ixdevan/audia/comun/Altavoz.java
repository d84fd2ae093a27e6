/*
 * Lists which stereo speaker is used: left, right or both. Each constant supplies its own display
 * text through toString and the two abstract description methods.
 */
package es.ixdevan.audia.comun;

import java.io.Serializable;

/** Altavoz de un canal estéreo:
 * - Izquierdo
 * - Derecho
 * - Ambos
 */
public enum Altavoz implements Serializable {
	IZQ {
		@Override
		public String toString() {
			return "Izquierdo";
		}
		@Override
		public String getDescCorta() {
			return "Izq.";
		}
		@Override
		public String getDescLarga() {
			return "Altavoz Izquierdo:";
		}
		
	},
	DER {
		@Override
		public String toString() {
			return "Derecho";
		}
		@Override
		public String getDescCorta() {
			return "Der.";
		}
		@Override
		public String getDescLarga() {
			return "Altavoz Derecho:";
		}
	},
	/**
	 * For both speakers, toString and getDescCorta return the same text, "Ambos".
	 */
	IZQ_DER {
		@Override
		public String toString() {
			return "Ambos";
		}
		@Override
		public String getDescCorta() {
			return "Ambos";
		}
		@Override
		public String getDescLarga() {
			return "Ambos Altavoces:";
		}
	};
	
	/** Descripción corta */
	public abstract String getDescCorta();

	
	/** Descripción larga */
	public abstract String getDescLarga();
}
