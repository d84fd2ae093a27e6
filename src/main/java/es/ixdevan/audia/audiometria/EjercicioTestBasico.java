/*
 * Models one audiometry exercise that plays a single fixed-frequency tone, stores it as a row of
 * EJERCICIO_TEST_BASICO keyed by codTest and numOrden, and reads it back from there. realizar and
 * reanudar build a tone generator and attach a listener, which turns the generator's finish event
 * into a result and an event. The listener decides by the exercise state that escuchado, pausar or
 * abortar set just before they stop the generator, so those calls must change the state before
 * calling parar. abortar and escuchado use the generator directly, so realizar or reanudar must
 * have run first and limpia must not have run since.
 */
package es.ixdevan.audia.audiometria;

import android.content.ContentValues;
import android.database.Cursor;

import es.ixdevan.audia.calibracion.Dispositivo;
import es.ixdevan.audia.comun.Altavoz;
import es.ixdevan.audia.comun.Configuracion;
import es.ixdevan.audia.comun.Decibelios;
import es.ixdevan.audia.comun.TipoIntensidad;
import es.ixdevan.audia.generadorOndas.GeneradorOndaSonora;
import es.ixdevan.audia.generadorOndas.GeneradorOndaSonora16BitsAmplitudATStaticStereo;
import es.ixdevan.audia.generadorOndas.GeneradorOndaSonora16BitsAmplitudATStreamStereo;
import es.ixdevan.audia.generadorOndas.OndaSonora;
import es.ixdevan.audia.generadorOndas.listener.OnGeneradorOndaSonoraCambioEstadoListener;
import es.ixdevan.audia.util.Sql;

/**
 * The start and end frequency both equal the single frequency, since only one tone is played.
 */
public class EjercicioTestBasico extends EjercicioTest {

    // Vbles miembro
    private Altavoz altavoz;
    private int frecuencia;
    private int volumenInicial;
    private int volumenFinal;
    private int duracionSonido;
    private GeneradorOndaSonora generadorOndaSonora;
    private OndaSonora ondaSonora;

    /**
     * Stays null until a result is known: reading from the database, playback finishing or ignorar
     * set it, and pausing or aborting clears it again.
     */
    private ResultadoEjercicioIntensidad resultadoEjercicio;

    /*
     * ********** Metodos *********************************************************
     * ******************
     */

    public EjercicioTestBasico(OndaSonora ondaSonora, Altavoz altavoz,
            int frecuencia, int volumenInicial, int volumenFinal,
            int duracionSonido) {
        super();
        // The state is set first, before any field is filled, in both constructors.
        cambiaEstado(EstadoEjercicio.PREPARADO);
        this.ondaSonora = ondaSonora;
        this.altavoz = altavoz;
        this.frecuencia = frecuencia;
        this.volumenInicial = volumenInicial;
        this.volumenFinal = volumenFinal;
        this.duracionSonido = duracionSonido;
        // grabarBD reads the dB values from this result, so playing, ignoring or reading the
        // exercise must set a result before it is saved.
        this.resultadoEjercicio = null;
    }

    // Constructor que lee el ejercicio del test desde la BD
    public EjercicioTestBasico(int codTest, int numOrden) throws Exception {
        super();
        cambiaEstado(EstadoEjercicio.PREPARADO);
        // leerBD fills every field, and it throws if the row for this test and order does not
        // exist.
        leerBD(codTest, numOrden);
    }

    @Override
    public String getDescripcion() {
        return "Frecuencia: " + frecuencia + " Hz, Altavoz: "
                + altavoz.toString();
    }

    @Override
    public String getDescFrecuencia() {
        return "Frecuencia: " + frecuencia + " Hz";
    }

    @Override
    public String getCodTipoEjercicio() {
        return "Bas";
    }

    @Override
    public Altavoz getAltavoz() {
        return altavoz;
    }

    @Override
    public int getFrecuencia() {
        return frecuencia;
    }

    @Override
    public int getFrecuenciaInicial() {
        return frecuencia;
    }

    @Override
    public int getFrecuenciaFinal() {
        return frecuencia;
    }

    @Override
    public String getCSV() {
        // With frequency 1000, a set result gives "1000;" followed by the result's CSV, and a null
        // result gives just "1000".
        String csv = Integer.toString(frecuencia);
        if (resultadoEjercicio != null) {
            csv += ";" + resultadoEjercicio.getCSV();
        }
        return csv;
    }

    @Override
    public void leerBD(int codTest, int numOrden) throws Exception {
        boolean calibrado = false;

        // The superclass reads the common exercise data before this class reads its own table.
        super.leerBD(codTest, numOrden);
        Sql sql = new Sql();
        sql.conecta();
        // Consultar tb t.calibrado
        Cursor c = sql.ejecutaCursorSelect("SELECT et.altavoz, "
                + "et.frecuencia, et.volumenInicial, et.volumenFinal, "
                + "et.duracionSonido, et.codTipoOnda, et.dBFS, et.dBSPL, "
                + "t.calibrado " + "FROM EJERCICIO_TEST_BASICO et, TEST t "
                + "WHERE t.codTest=" + codTest
                + " and et.codTest=t.codTest AND et.numOrden=" + numOrden);
        if (c.moveToFirst()) {
            // The speaker and the wave type are stored as enum ordinals, matching what grabarBD
            // writes, so reordering either enum would change the meaning of saved rows.
            altavoz = Altavoz.values()[c.getInt(0)];
            frecuencia = c.getInt(1);
            volumenInicial = c.getInt(2);
            volumenFinal = c.getInt(3);
            duracionSonido = c.getInt(4);
            ondaSonora = new OndaSonora(OndaSonora.TipoOnda.values()[c
                    .getInt(5)]);
            // The test's calibrated flag is stored as an integer, and any nonzero value counts as
            // calibrated.
            if (c.getInt(8) != 0) {
                calibrado = true;
            }
            Decibelios dB = null;
            // Si se ha podido leer el valor dBFS del nivel de reproduccion
            if (!c.isNull(6)) {
                if (calibrado) {
                    dB = new Decibelios(c.getFloat(6), c.getFloat(7),
                            this.frecuencia);
                } else {
                    // Si test no calibrado utilizo calibracion para valores
                    // aproximados
                    dB = new Decibelios(c.getFloat(6), c.getFloat(6)
                            + Configuracion.getFloat("calibracionAltavozDefecto"),
                            this.frecuencia);
                }
            }
            this.resultadoEjercicio = new ResultadoEjercicioIntensidad(dB);
        } else {
            // The connection is closed before throwing so it is not left open.
            sql.desconecta();
            throw new Exception("Ejercicio basico " + numOrden + " del test "
                    + codTest + " no existe en la BD");
        }
        sql.desconecta();
    }

    @Override
    public void grabarBD(int codTest, int numOrden) throws Exception {
        super.grabarBD(codTest, numOrden);

        Sql sql = new Sql();
        sql.conecta();
        ContentValues values = new ContentValues();
        values.put("codTest", codTest);
        values.put("numOrden", numOrden);
        values.put("altavoz", altavoz.ordinal());
        values.put("frecuencia", frecuencia);
        values.put("volumenInicial", volumenInicial);
        values.put("volumenFinal", volumenFinal);
        values.put("duracionSonido", duracionSonido);
        values.put("codTipoOnda", ondaSonora.getTipoOnda().ordinal());
        // A missing dBFS value is stored as SQL NULL in both columns, which leerBD reads back as a
        // null dB.
        if (resultadoEjercicio.getdB(TipoIntensidad.DBFS) != null) {
            values.put("dBFS", resultadoEjercicio.getdB(TipoIntensidad.DBFS));
            values.put("dBSPL", resultadoEjercicio.getdB(TipoIntensidad.DBSPL));
        } else {
            values.putNull("dBFS");
            values.putNull("dBSPL");
        }
        long rowID = sql.ejecutaInsert("EJERCICIO_TEST_BASICO", values);
        sql.desconecta();
        // An insert that returns -1 means it failed; the connection is already closed by this
        // point.
        if (rowID == -1) {
            throw new Exception("Error al dar de alta el ejercicio " + numOrden
                    + " del test básico " + codTest);
        }
    }

    @Override
    public void borrarBD(int codTest, int numOrden) throws Exception {
        Sql sql = new Sql();
        sql.conecta();
        String where = "codTest = " + codTest + " AND numOrden = " + numOrden;
        int numFilas = sql.ejecutaDelete("EJERCICIO_TEST_BASICO", where);
        sql.desconecta();
        // Exactly one row must be deleted. If zero or several rows are deleted, it throws and
        // super.borrarBD is not called, so the common data is kept.
        if (numFilas != 1) {
            throw new Exception("Error al eliminar el ejercicio " + numOrden
                    + " de test " + codTest);
        }
        // Deleting goes in the reverse order of saving: this class's own row first, then the
        // superclass data.
        super.borrarBD(codTest, numOrden);
    }

    @Override
    public void realizar() {
        // The state must be EJECUTANDO before playback starts, so a later escuchado, pausar or
        // abortar can replace it before the finish event.
        cambiaEstado(EstadoEjercicio.EJECUTANDO);
        // Reproducir tono
        reproduceOndaSonora();
    }

    private void reproduceOndaSonora() {
        // TODO: PARAMETRIZAR CORRECTAMENTE EL NUMERO DE BITS
        if (Configuracion.get("tipoGeneracionSonido").equals("Static")
                && duracionSonido < 20) {
            this.generadorOndaSonora = new GeneradorOndaSonora16BitsAmplitudATStaticStereo(
                    ondaSonora, altavoz, frecuencia, duracionSonido,
                    volumenInicial, volumenFinal);
        } else {
            this.generadorOndaSonora = new GeneradorOndaSonora16BitsAmplitudATStreamStereo(
                    ondaSonora, altavoz, frecuencia, duracionSonido,
                    volumenInicial, volumenFinal);
        }

        final OnGeneradorOndaSonoraCambioEstadoListener listener = new OnGeneradorOndaSonoraCambioEstadoListener() {

            // Evento lanzado desde el GeneradorOndaSonora cuando
            // ya se ha reproducido el tono y se obtiene dBFS
            public void onGeneradorOndaSonoraFinalizado() {
                // If there is no generator or it ended in TIMEOUT, the tone counts as not heard,
                // whatever state the exercise is in.
                if (generadorOndaSonora != null
                        && generadorOndaSonora.getEstadoActual() != GeneradorOndaSonora.EstadoOndaSonora.TIMEOUT) {
                    // estadoActual here is the state set by escuchado, pausar or abortar before
                    // they called parar. Any other state only prints a message and fires no event.
                    switch (estadoActual) {
                    case PAUSADO:
                        resultadoEjercicio = null;
                        disparaOnEjercicioPausado();
                        break;
                    case ESCUCHADO:
                        new Dispositivo(altavoz);
                        // Obtener dBFS desde el generadorOndaSonora
                        Decibelios dB = new Decibelios(
                                generadorOndaSonora.getDBFS(),
                                generadorOndaSonora.getDBSPL(), frecuencia);
                        resultadoEjercicio = new ResultadoEjercicioIntensidad(
                                dB);
                        disparaOnEjercicioEscuchado();
                        break;
                    case ABORTADO:
                        resultadoEjercicio = null;
                        disparaOnEjercicioAbortado();
                        break;
                    default:
                        System.err.println("Estado inconsistente");
                        break;
                    }
                } else {
                    // Sin generador o tiempo agotado: el tono no se ha escuchado
                    cambiaEstado(EstadoEjercicio.NOESCUCHADO);
                    // A result with a null dB differs from a null result: getCSV still appends its
                    // CSV, and grabarBD stores NULL levels.
                    resultadoEjercicio = new ResultadoEjercicioIntensidad(null);
                    disparaOnEjercicioNoEscuchado();
                }
            }

            // Evento lanzado desde el GeneradorOndaSonora
            // cuando comienza la reproduccion
            public void onGeneradorOndaSonoraInicioReproduccion() {
                disparaOnEjercicioIniciado();
            }

            // Evento lanzado desde el GeneradorOndaSonora cuando
            // se ha reproducido el porcentaje de sonido indicado
            public void onGeneradorOndaSonoraNotificacionPeriodica() {
                disparaOnEjercicioNotificacionPeriodica();
            }
        };
        // The listener is attached before reproduce so the start event is not missed.
        this.generadorOndaSonora
                .setOnGeneradorOndaSonoraCambioEstadoListener(listener);
        this.generadorOndaSonora.reproduce();
    }

    @Override
    public void ignorar() {
        cambiaEstado(EstadoEjercicio.IGNORADO);
        // An ignored exercise gets a result holding a null dB, the same as a tone that was not
        // heard.
        resultadoEjercicio = new ResultadoEjercicioIntensidad(null);
    }

    @Override
    public ResultadoEjercicio getResultadoEjercicio() {
        return this.resultadoEjercicio;
    }

    @Override
    public void abortar() {
        // The state is set before parar so the finish event reports the exercise as aborted.
        cambiaEstado(EstadoEjercicio.ABORTADO);
        generadorOndaSonora.parar();
    }

    @Override
    public void escuchado() {
        cambiaEstado(EstadoEjercicio.ESCUCHADO);
        generadorOndaSonora.parar();
    }

    @Override
    public void pausar() {
        cambiaEstado(EstadoEjercicio.PAUSADO);
        // Unlike abortar and escuchado, pausing is allowed before any generator exists.
        if (generadorOndaSonora != null) {
            generadorOndaSonora.parar();
        }
    }

    @Override
    public void reanudar() {
        cambiaEstado(EstadoEjercicio.EJECUTANDO);
        // A new generator is built, so the tone plays again from the start rather than resuming
        // where it stopped.
        reproduceOndaSonora();
    }

    @Override
    public void limpia() {
        // After this, abortar and escuchado need a new realizar or reanudar, and no listener
        // receives exercise events.
        generadorOndaSonora = null;
        setOnEjercicioCambioEstadoListener(null);
    }

    @Override
    public String getMensajeNoPulsado() {
        return "No ha escuchado el tono";
    }

}
