package es.ixdevan.audia.calibracion;

import es.ixdevan.audia.comun.Altavoz;

import java.io.Serializable;

public class Dispositivo implements Serializable {

    /**
     * Cuando se calibran los distintos dispositivos del terminal se registran los datos
     * con estas identifaciones.
     */
    public enum Componente {
        /**
         * Ordinals are stored as codComponente, so existing constants must not be reordered.
         */
        MIC,          // grabador
        AURICULAR,    // auriculares (altavoz de baja potencia)
        ALTAVOZ,      // altavoz
    }

    /**
     * Cantidad de canales que puede modificar el dispositivo
     */
    public enum Canal {

        /**
         * Ordinals are stored as codCanal, so existing constants must not be reordered.
         */
        MONO {
            @Override
            public String getDescCorta() {
                return "Mono";
            }
        },
        IZQ {
            @Override
            public String getDescCorta() {
                return "Izq.";
            }
        },
        DER {
            @Override
            public String getDescCorta() {
                return "Der.";
            }
        };

        public abstract String getDescCorta();
    }

    Componente componente;
    Canal canal;

    public Dispositivo(Componente componente, Canal canal) {
        this.componente = componente;
        this.canal = canal;
    }

    public Dispositivo(Altavoz altavoz) {
        // Always AURICULAR. IZQ_DER uses the left channel's calibration.
        componente = Componente.AURICULAR;
        switch (altavoz) {
            case IZQ:
                canal = Canal.IZQ;
                break;
            case DER:
                canal = Canal.DER;
                break;
            case IZQ_DER:
                canal = Canal.IZQ;
                break;
        }
    }

    public Componente getComponente() {
        return componente;
    }

    public Canal getCanal() {
        return canal;
    }

    /**
     * Retornamos el identificador del dispositivo: COMPONENTE_CANAL
     */
    @Override
    public String toString() {
        // Example: "AURICULAR_IZQ".
        return componente.toString() +
                "_" +
                canal.toString();
    }

    /**
     * Método hashcode y equals para trabajar con HashMap
     */
    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal devices share a HashMap bucket.
        return componente.hashCode() * 31 + canal.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        // null or any other type is not equal.
        if (!(o instanceof Dispositivo)) return false;
        Dispositivo aux = (Dispositivo) o;
        return o == this || (aux.canal == canal && aux.componente == componente);
    }
}
