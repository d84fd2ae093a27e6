/*
 * Picks a sample generator for each kind of waveform and hands every sample request to it. The
 * nested enum lists seven waveforms with their RMS factor and periodic/noise flags, plus helpers
 * that filter them by those flags and find a type's index within a filtered list. Each enum
 * constant can also hold a parameter map. The OndaSonora constructor reads that map once, falling
 * back to fixed defaults, to build the generator, and calculaSample then passes the wave type and
 * angle to it.
 */
package es.ixdevan.audia.generadorOndas;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class OndaSonora implements Serializable {
	public enum TipoOnda {
		SINUSOIDAL {
			@Override
			public String toString() {
				return "Onda Sinusoidal";
			}

			// RMS of a unit-amplitude sine is 1/√2 ≈ 0.707; the triangular and sawtooth constants
			// below use 1/√3 ≈ 0.577, and the square and noise types return 1.
			@Override
			public float getFactorRMS() {
				return (float) (1.0 / Math.sqrt(2.0));
			}

			@Override
			public boolean esPeriodica() {
				return true;
			}

			@Override
			public boolean esRuido() {
				return false;
			}

		},
		CUADRADA {
			@Override
			public String toString() {
				return "Onda Cuadrada";
			}

			@Override
			public float getFactorRMS() {
				return 1;
			}

			@Override
			public boolean esPeriodica() {
				return true;
			}

			@Override
			public boolean esRuido() {
				return false;
			}

		},
		TRIANGULAR {
			@Override
			public String toString() {
				return "Onda Triangular";
			}

			@Override
			public float getFactorRMS() {
				return (float) (1.0 / Math.sqrt(3.0));
			}

			@Override
			public boolean esPeriodica() {
				return true;
			}

			@Override
			public boolean esRuido() {
				return false;
			}

		},
		DIENTE_SIERRA {
			@Override
			public String toString() {
				return "Onda Diente Sierra";
			}

			@Override
			public float getFactorRMS() {
				return (float) (1.0 / Math.sqrt(3.0));
			}

			@Override
			public boolean esPeriodica() {
				return true;
			}

			@Override
			public boolean esRuido() {
				return false;
			}

		},
		RUIDO_BLANCO {
			@Override
			public String toString() {
				return "Ruido Blanco";
			}

			@Override
			public float getFactorRMS() {
				return 1;
			}

			@Override
			public boolean esPeriodica() {
				return false;
			}

			@Override
			public boolean esRuido() {
				return true;
			}

		},
		RUIDO_ROSA {
			@Override
			public String toString() {
				return "Ruido Rosa";
			}

			@Override
			public float getFactorRMS() {
				return 1;
			}

			@Override
			public boolean esPeriodica() {
				return false;
			}

			@Override
			public boolean esRuido() {
				return true;
			}

		},
		RUIDO_MARRON {
			@Override
			public String toString() {
				return "Ruido Marrón";
			}

			@Override
			public float getFactorRMS() {
				return 1;
			}

			@Override
			public boolean esPeriodica() {
				return false;
			}

			@Override
			public boolean esRuido() {
				return true;
			}
		};

		/**
		 * Enum constants are single shared instances, so a map set here applies to every
		 * OndaSonora built afterwards for that type, not just the next one. Values are read with
		 * casts to float or int, so they must be stored as Float or Integer objects, or the
		 * constructor throws ClassCastException.
		 */
		HashMap<String, Object> parametros = null;


		public void setParametros(HashMap<String, Object> parametros) {
			this.parametros = parametros;
		}

		public HashMap<String, Object> getParametros() {
			return this.parametros;
		}

		public abstract float getFactorRMS();

		public abstract boolean esPeriodica();

		public abstract boolean esRuido();

		TipoOnda(HashMap<String, Object> parametros) {
			this.parametros = parametros;
		}

		TipoOnda() {
		}

		/**
		 * Filters values() in declaration order by both flags; for example (true, false) yields
		 * SINUSOIDAL, CUADRADA, TRIANGULAR, DIENTE_SIERRA, and (true, true) matches nothing and
		 * yields an empty array.
		 */
		public static TipoOnda[] values(boolean esPeriodica, boolean esRuido) {
			ArrayList<TipoOnda> resultado = new ArrayList<>();
			TipoOnda[] todosLosTiposOnda = values();
			for (TipoOnda tipoOnda : todosLosTiposOnda) {
				if (tipoOnda.esPeriodica() == esPeriodica && tipoOnda.esRuido() == esRuido) {
					resultado.add(tipoOnda);
				}
			}
			return resultado.toArray(new TipoOnda[resultado.size()]);
		}

		/**
		 * Counts only the types that match both flags, so the result is this type's index in
		 * values(esPeriodica, esRuido); for example RUIDO_ROSA.posicion(false, true) skips the
		 * four periodic types, counts RUIDO_BLANCO as 0 and returns 1.
		 */
		public int posicion(boolean esPeriodica, boolean esRuido) {
			TipoOnda[] todosLosTiposOnda = TipoOnda.values();
			int posicion = -1;
			for (TipoOnda tipoOnda : todosLosTiposOnda) {
				if (tipoOnda.esPeriodica() == esPeriodica && tipoOnda.esRuido() == esRuido) {
					posicion++;
					if (tipoOnda.name().equals(this.name())) {
						return posicion;
					}
				}
			}
			// Este tipo no cumple los indicadores: no tiene posición
			return -1;
		}
	}

	TipoOnda tipoOnda;
	GeneradorSamples generadorSamples = null;

	/**
	 * A null type fails at the switch with NullPointerException. The type's shared map is read
	 * only here, so later changes to it don't reach a wave that is already built.
	 */
	public OndaSonora(TipoOnda tipoOnda) {
		this.tipoOnda = tipoOnda;
		switch (tipoOnda) {
			case SINUSOIDAL:
			case CUADRADA:
			case TRIANGULAR:
			case DIENTE_SIERRA:
				generadorSamples = new GeneradorSamplesPeriodico();
				break;
			case RUIDO_BLANCO:
				float slope = 0.1f;
				if (tipoOnda.getParametros() != null && tipoOnda.getParametros().get("slope") != null) {
					slope = (float) tipoOnda.getParametros().get("slope");

				}
				generadorSamples = new GeneradorSamplesWhiteNoise(slope);
				break;
			case RUIDO_ROSA:
				float alfa = 1;
				int poles = 5;
				if (tipoOnda.getParametros() != null) {
					if (tipoOnda.getParametros().get("alfa") != null) {
						alfa = (float) tipoOnda.getParametros().get("alfa");
					}
					if (tipoOnda.getParametros().get("poles") != null) {
						poles = (int) tipoOnda.getParametros().get("poles");
					}
				}
				generadorSamples = new GeneradorSamplesPinkNoise(alfa, poles);
				break;
			case RUIDO_MARRON:
				// slope was declared under RUIDO_BLANCO, but the whole switch body is one scope,
				// so it is assigned afresh here with this case's own default.
				slope = 0.1f;
				float hpfilter = 0.02f;
				if (tipoOnda.getParametros() != null) {
					if (tipoOnda.getParametros().get("slope") != null) {
						slope = (float) tipoOnda.getParametros().get("slope");
					}
					if (tipoOnda.getParametros().get("hpfilter") != null) {
						hpfilter = (float) tipoOnda.getParametros().get("hpfilter");
					}
				}
				generadorSamples = new GeneradorSamplesBrownNoise(-1.0, 1.0, slope, hpfilter);
				break;
		}
	}

	public TipoOnda getTipoOnda() {
		return tipoOnda;
	}

	/**
	 * The same generator class serves all four periodic types, so the type is passed along with
	 * each angle.
	 */
	public float calculaSample(float angulo) {
		return generadorSamples.calculaSample(tipoOnda, angulo);
	}
}
