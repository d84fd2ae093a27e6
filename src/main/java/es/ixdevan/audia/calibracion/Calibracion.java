package es.ixdevan.audia.calibracion;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Build;

import es.ixdevan.audia.util.Sql;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class Calibracion {

    /**
     * Cache de calibraciones, se carga cuando es requerida
     */
    private float[] aCacheCalibracion = null;
    /**
     * Value layout: [0] reference dB, [1] computed dB, [2] reference minus computed. The TreeMap
     * keeps frequencies ascending, which the interpolation relies on.
     */
    private TreeMap<Integer, Float[]> respuestaFrecuencia = new TreeMap<Integer, Float[]>();

    public void addRespuestaFrecuencia(int frecuencia, float dBReferencia, float dBCalculado) {
        // Example: reference 70, computed 65 gives a correction of 5.
        Float[] dB = {dBReferencia, dBCalculado, dBReferencia - dBCalculado};
        respuestaFrecuencia.put(frecuencia, dB);
    }

    public TreeMap<Integer, Float[]> getRespuestaFrecuencia() {
        return respuestaFrecuencia;
    }

    /**
     * Exporta los datos calculados en modo CSV
     */
    public void getCSV(File ficheroCSV) {

        // This also builds the interpolation cache if it is not built yet.
        float calibracion1000 = getdB(1000);
        BufferedWriter fileWriter;
        try {
            fileWriter = new BufferedWriter(new FileWriter(ficheroCSV));
            fileWriter.write("Frecuencia;dBr (1000Hz);dB Calibración; dB Referencia;dB Dispositivo");
            fileWriter.write("\n");
            for (Iterator<Map.Entry<Integer,Float[]>> it = respuestaFrecuencia
                    .entrySet().iterator(); it.hasNext();) {
                Map.Entry<Integer,Float[]> e = it.next();
                fileWriter.write(e.getKey().toString());
                fileWriter.write(";");
                Float[] dB = e.getValue();

                // Correction relative to 1000 Hz. Example: 5 at 1000 Hz and 8 here gives -3.0.
                fileWriter
                        .write(String.format("%.1f", calibracion1000
                                - dB[2]));
                fileWriter.write(";");

                fileWriter.write(String.format("%.1f", dB[2]));
                fileWriter.write(";");
                fileWriter.write(String.format("%.1f", dB[0]));
                fileWriter.write(";");
                fileWriter.write(String.format("%.1f", dB[1]));
                fileWriter.write("\n");
            }
            fileWriter.flush();
            fileWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Calcula por interpolación lineal la calibración
     */
    private float calculaCalibracionLineal(int frecuencia) {
        // With no stored points, every frequency gets 0.
        float dB = 0;

        if (respuestaFrecuencia.containsKey(frecuencia)) {
            dB = respuestaFrecuencia.get(frecuencia)[2];
        } else {
            int frecuenciaAnterior = 0;
            float dBAnterior = 0;
            int frecuenciaPosterior = 0;
            float dBPosterior = 0;
            Iterator<Map.Entry<Integer,Float[]>> it = respuestaFrecuencia.entrySet().iterator();

            // Nos recorremos el TreeMap devuelve las frecuencias ordenadas
            if (it.hasNext()) {
                // Stops at the first stored frequency at or above the target. Below the lowest
                // point, the previous point stays at (0 Hz, 0 dB). Above the highest point, the
                // last two points are extrapolated.
                while (it.hasNext() && frecuenciaPosterior < frecuencia) {
                    Map.Entry<Integer,Float[]> e = it.next();
                    frecuenciaAnterior = frecuenciaPosterior;
                    dBAnterior = dBPosterior;
                    frecuenciaPosterior = e.getKey();
                    dBPosterior = e.getValue()[2];
                }
                // Fórmula de dos puntos para interpolación lineal
                dB = (frecuencia - frecuenciaAnterior)
                        * (dBPosterior - dBAnterior)
                        / (frecuenciaPosterior - frecuenciaAnterior)
                        + dBAnterior;
            }
        }

        return dB;
    }

    /**
     * Retorna los dB de calibración para una onda sinusoidal de cierta frecuencia
     */
    public float getdB(int frecuencia) {

        // The cache is built only once, so points added later are not reflected here.
        if (aCacheCalibracion == null) {
            cargaTablaCalibracion();
        }

        // Frequency must be between 0 and 24000. Anything else is outside the array.
        return aCacheCalibracion[frecuencia];

    }

    public void cargaTablaCalibracion() {

        // Realizamos la interpolación para todos los valores de frecuencia desde 0 a 24Khz;
        if (aCacheCalibracion == null) {
            int frecuencia;
            // One entry per hertz, 24001 floats in all.
            int frecNyquist = 24000;

            aCacheCalibracion = new float[frecNyquist + 1];

            for (frecuencia = 0; frecuencia <= frecNyquist; frecuencia++) {
                aCacheCalibracion[frecuencia] = calculaCalibracionLineal(frecuencia);
            }

        }
    }

    /**
     * Carga en el HashMap las calibraciones almacenadas en la BD
     */
    static public void leerBD(HashMap<Dispositivo, Calibracion> aCalibracion) {

        Sql sql = new Sql();
        sql.conecta();

        String sqlString = "SELECT codComponente, codCanal, frecuencia, dBReferencia, dBObtenido "
                + "FROM CALIBRACION";

        Cursor c = sql.ejecutaCursorSelect(sqlString);

        if (c.moveToFirst()) {
            do {
                // Codes are stored as enum ordinals, so the enum order must match the stored data.
                // A code outside the enum range throws.
                Dispositivo.Componente componente = Dispositivo.Componente.values()[c.getInt(0)];
                Dispositivo.Canal canal = Dispositivo.Canal.values()[c.getInt(1)];

                Dispositivo dispositivo = new Dispositivo(componente, canal);
                // Rows are grouped per device through Dispositivo equals and hashCode.
                Calibracion calibracion = aCalibracion.get(dispositivo);

                // nueva calibracion, la entramos en el HashMap
                if (calibracion == null) {
                    calibracion = new Calibracion();
                    aCalibracion.put(dispositivo, calibracion);
                }

                calibracion.addRespuestaFrecuencia(c.getInt(2), c.getFloat(3), c.getFloat(4));

            } while (c.moveToNext());
        }

        sql.desconecta();

    }

    /**
     * Vamos a actualizar la BD con los datos resultantes de la calibracion
     *
     * @throws Exception en cualquier caso de error
     */
    public void grabarBD(Dispositivo dispositivo) throws Exception {

        // primero borramos los datos existentes
        borrarBD(dispositivo);

        // Deletion used its own connection. If an insert fails, the device keeps only the rows
        // inserted before it.
        Sql sql = new Sql();
        sql.conecta();

        // proceso de alta de la calibracion dBs
        for (Iterator<Map.Entry<Integer,Float[]>> it = respuestaFrecuencia.entrySet()
                .iterator(); it.hasNext();) {
            Map.Entry<Integer,Float[]> e = it.next();

            ContentValues values = new ContentValues();
            values.put("codComponente", dispositivo.getComponente().ordinal());
            values.put("codCanal", dispositivo.getCanal().ordinal());
            values.put("frecuencia", e.getKey());
            values.put("dBReferencia", e.getValue()[0]);
            values.put("dBObtenido", e.getValue()[1]);

            // A return of -1 is treated as a failed insert.
            if (sql.ejecutaInsert("CALIBRACION", values) == -1) {
                sql.desconecta();
                throw new Exception("Error al dar de alta la calibracion (frec:"
                        + String.valueOf(e.getKey()) + ")");
            }
        }

        sql.desconecta();
    }

    public void borrarBD(Dispositivo dispositivo) throws Exception {
        Sql sql = new Sql();
        sql.conecta();
        String whereClause = "codComponente = " + dispositivo.getComponente().ordinal() +
                " AND codCanal = " + dispositivo.getCanal().ordinal();

        sql.ejecutaDelete("CALIBRACION", whereClause);
        sql.desconecta();
    }

    /**
     * Localiza el código de la calibración de fábrica del terminal.
     *
     * @throws Exception si no existe la calibración.
     */
    public static int localizaCalibracionFabrica(Sql sql) throws Exception {
        // se duplican las comillas simples para que no rompan la sentencia SQL
        String MODEL = String.valueOf(Build.MODEL).replace("'", "''");
        String MANUFACTURER = String.valueOf(Build.MANUFACTURER).replace("'", "''");
        // The match is exact on model, manufacturer and SDK level. Quotes were doubled above so
        // the values stay inside the SQL literals.
        int SDKVERSION = Build.VERSION.SDK_INT;

        String sqlString = "SELECT codCalibracion FROM EQUIPOS_CALIBRADOS " +
                "WHERE modelo='" + MODEL + "' AND fabricante='" + MANUFACTURER + "'" +
                " AND VERSION=" + SDKVERSION;

        Cursor cursor = sql.ejecutaCursorSelect(sqlString);

        // si existe la calibración devolvemos el código para cargarla
        if (cursor.moveToFirst()) {
            // Only the first matching row is used.
            return cursor.getInt(0);
        }

        // si no existe la calibración lanzamos una excepción
        throw new Exception("Calibración de fábrica no encontrada");
    }

    /**
     * Localiza el código de la calibración de fábrica del terminal.
     *
     * @throws Exception si no existe la calibración.
     */
    public static int localizaCalibracionFabrica() throws Exception {
        // Never returned as -1, because the inner call throws when nothing is found.
        int codCalibracion = -1;
        final Sql sql = new Sql();
        sql.conecta();
        try {
            codCalibracion = localizaCalibracionFabrica(sql);
        } finally {
            // The connection is released even when no calibration is found.
            sql.desconecta();
        }
        return codCalibracion;
    }

    /**
     * The caller owns the connection. If no factory rows match, the device ends up with no
     * calibration rows.
     */
    public static void copiaCalibracionBD(final Sql sql, final int codCalibracion, final Dispositivo dispositivo) throws Exception {


        // eliminamos la anterior calibración
        String sqlString = "DELETE FROM CALIBRACION "
                + " WHERE codComponente=" + dispositivo.getComponente().ordinal()
                + " AND codCanal=" + dispositivo.getCanal().ordinal();

        sql.ejecutaSQL(sqlString);

        // insertamos en la BD la calibracion
        sqlString = "INSERT INTO CALIBRACION SELECT "
                + "codComponente,codCanal,frecuencia,dBReferencia,dBObtenido FROM CALIBRACION_FABRICA"
                + " WHERE codCalibracion=" + codCalibracion
                + " AND codComponente=" + dispositivo.getComponente().ordinal()
                + " AND codCanal=" + dispositivo.getCanal().ordinal();

        sql.ejecutaSQL(sqlString);

    }

    /**
     * Se carga la calibración del móvil en la tabla de calibración usada por el dispositivo
     *
     * @throws Exception si no existe la calibración.
     */
    public static void copiaCalibracionBD(final int codCalibracion, final Dispositivo dispositivo) throws Exception {
        final Sql sql = new Sql();
        sql.conecta();
        try {
            copiaCalibracionBD(sql, codCalibracion, dispositivo);
        } finally {
            sql.desconecta();
        }
    }
}
