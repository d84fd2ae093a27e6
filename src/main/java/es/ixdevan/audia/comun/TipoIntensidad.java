/*
 * Lists the six level kinds a Decibelios holds; each kind tells whether it is full-scale and
 * whether it needs calibration, and the list drives the display cycle between them. valorDefecto
 * and siguiente consult the mostrarDBFS setting to hide full-scale kinds, and getSpannable renders
 * the label with its suffix shrunk.
 */
package es.ixdevan.audia.comun;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;

import java.io.Serializable;

/**
 * Declaration order matters: Decibelios indexes its array by ordinal and siguiente cycles in this
 * order, so reordering the constants remaps stored values.
 */
public enum TipoIntensidad implements Serializable {
	DBFSA {
		@Override
		public boolean esDBFS() {
			return true;
		}

		@Override
		public String toString() {
			return "dBFSA";
		}

		@Override
		public boolean necesitaCalibracion() {
			return false;
		}
	},
	DBFS {
		@Override
		public boolean esDBFS() {
			return true;
		}

		@Override
		public String toString() {
			return "dBFS";
		}

		@Override
		public boolean necesitaCalibracion() {
			return false;
		}
	},
	DBFSC {
		@Override
		public boolean esDBFS() {
			return true;
		}

		@Override
		public String toString() {
			return "dBFSC";
		}

		@Override
		public boolean necesitaCalibracion() {
			return false;
		}
	},
	DBA {
		@Override
		public boolean esDBFS() {
			return false;
		}

		@Override
		public String toString() {
			return "dBA";
		}

		@Override
		public boolean necesitaCalibracion() {
			return true;
		}
	},
	DBSPL {
		@Override
		public boolean esDBFS() {
			return false;
		}

		@Override
		public String toString() {
			return "dBSPL";
		}

		@Override
		public boolean necesitaCalibracion() {
			return true;
		}
	},
	DBC {
		@Override
		public boolean esDBFS() {
			return false;
		}

		@Override
		public String toString() {
			return "dBC";
		}

		@Override
		public boolean necesitaCalibracion() {
			return true;
		}
	};

	public abstract boolean esDBFS();

	public abstract boolean necesitaCalibracion();

	public static TipoIntensidad valorDefecto(boolean dispositivoCalibrado) {
		TipoIntensidad tipoIntensidad;
		// Full-scale A is the default only for an uncalibrated device with mostrarDBFS on; every
		// other case gets DBA.
		if (dispositivoCalibrado)
			tipoIntensidad = DBA;
		else if (Configuracion.getBoolean("mostrarDBFS"))
			tipoIntensidad = DBFSA;
		else
			tipoIntensidad = DBA;
		return tipoIntensidad;
	}

	public TipoIntensidad siguiente(boolean dispositivoCalibrado) {
		boolean valido = false;
		int numElemento = ordinal();
		TipoIntensidad tipoIntensidad = null;

		// Walks forward with wrap-around, skipping full-scale kinds when mostrarDBFS is off; from
		// DBC that skips DBFSA, DBFS and DBFSC and lands on DBA. The loop ends because the three
		// kinds that are not full-scale are never skipped.
		while (!valido) {
			numElemento = (numElemento + 1) % values().length;
			tipoIntensidad = values()[numElemento];
			if (!Configuracion.getBoolean("mostrarDBFS") && tipoIntensidad.esDBFS())
				valido = false;
			else
				valido = true;
		}
		return tipoIntensidad;
	}

	public Spannable getSpannable() {
		String cadena = toString();
		Spannable spannable = new SpannableString(cadena);
		RelativeSizeSpan subindice = new RelativeSizeSpan(0.75f);
		// Index 2 leaves the leading "dB" at full size and shrinks the rest to 75%, e.g. "SPL" in
		// "dBSPL".
		spannable.setSpan(subindice, 2, cadena.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

		return spannable;
	}

}
