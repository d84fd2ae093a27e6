/*
 * Loads one template type from the TIPO_PLANTILLA table and exposes its columns through getters. A
 * type can be loaded by its code, by the fully qualified name of its implementation class, or
 * through a test template whose code is first looked up in PLANTILLA_TEST. Each constructor and
 * static method opens its own Sql connection, runs one query, reads the first cursor row and
 * disconnects. listaTiposTest builds code, name and description entries for every type except
 * 'AleBar'.
 */
package es.ixdevan.audia.audiometria;

import android.database.Cursor;

import es.ixdevan.audia.comun.CodigoDescripcion;
import es.ixdevan.audia.util.Sql;

import java.util.Vector;

public class TipoPlantilla {
    String codTipoPlantilla;
    String nombre;
    String descripcion;
    String clasePeticionDatos;
    String claseImplementacionPlantilla;
    TipoGraficaResultado tipoGraficaResultado;

    /**
     * Expects a matching row: the result of moveToFirst is not checked before the columns are
     * read. The fifth column is an integer code from which a TipoGraficaResultado is built.
     */
    public TipoPlantilla(String codTipoPlantilla){
        Sql sql = new Sql();
        sql.conecta();
        String sentenciaSQL = "SELECT nombre, descripcion, clasePeticionDatos, " +
                "claseImplementacionPlantilla, codTipoGraficaResultado " +
                "FROM TIPO_PLANTILLA " +
                "WHERE codTipoPlantilla='" + codTipoPlantilla + "'";
        Cursor c = sql.ejecutaCursorSelect(sentenciaSQL);
        c.moveToFirst();
        this.codTipoPlantilla = codTipoPlantilla;
        this.nombre = c.getString(0);
        this.descripcion = c.getString(1);
        this.clasePeticionDatos = c.getString(2);
        this.claseImplementacionPlantilla = c.getString(3);
        this.tipoGraficaResultado = new TipoGraficaResultado(c.getInt(4));
        sql.desconecta();
    }

    /**
     * Class.getName() gives the fully qualified name that is matched against
     * claseImplementacionPlantilla. This query does not select codTipoGraficaResultado, so
     * tipoGraficaResultado stays null for objects built here.
     */
    public TipoPlantilla(Class claseImplementacion){
        Sql sql = new Sql();
        sql.conecta();
        String sentenciaSQL = "SELECT codTipoPlantilla, nombre, descripcion, clasePeticionDatos " +
                "FROM TIPO_PLANTILLA " +
                "WHERE claseImplementacionPlantilla='" + claseImplementacion.getName() + "'";
        Cursor c = sql.ejecutaCursorSelect(sentenciaSQL);
        c.moveToFirst();
        this.codTipoPlantilla = c.getString(0);
        this.nombre = c.getString(1);
        this.descripcion = c.getString(2);
        this.clasePeticionDatos = c.getString(3);
        this.claseImplementacionPlantilla = claseImplementacion.getName();
        sql.desconecta();
    }

    /**
     * Two lookups: this query maps the test template's code to a type code. The String constructor
     * then opens a second connection, while this one is still open, to load the full row.
     */
    public static TipoPlantilla getTipoPlantilla(PlantillaTest plantillaTest){
        Sql sql = new Sql();
        sql.conecta();
        String sentenciaSQL = "SELECT codTipoPlantilla FROM PLANTILLA_TEST " +
                "WHERE codPlantillaTest=" + plantillaTest.getCodPlantillaTest();
        Cursor c = sql.ejecutaCursorSelect(sentenciaSQL);
        c.moveToFirst();
        TipoPlantilla tipoPlantilla = new TipoPlantilla(c.getString(0));
        sql.desconecta();
        return tipoPlantilla;
    }

    public String getCodTipoPlantilla() {
        return codTipoPlantilla;
    }

    public String getNombre() {
        return nombre;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public String getClasePeticionDatos() {
        return clasePeticionDatos;
    }

    public String getClaseImplementacionPlantilla() {
        return claseImplementacionPlantilla;
    }

    public TipoGraficaResultado getTipoGraficaResultado() {
        return tipoGraficaResultado;
    }

    /**
     * The do/while sits inside the moveToFirst check, so an empty result gives an empty vector
     * instead of reading an empty cursor.
     */
    public static Vector<CodigoDescripcion> listaTiposTest(){
        Vector<CodigoDescripcion> datos = new Vector<>();

        Sql sql = new Sql();
        sql.conecta();
        String sentenciaSQL = "SELECT codTipoPlantilla, nombre, descripcion " +
                "FROM TIPO_PLANTILLA " +
                "WHERE codTipoPlantilla != 'AleBar'";
        Cursor c = sql.ejecutaCursorSelect(sentenciaSQL);
        if (c.moveToFirst()) {
            do {
                datos.add(new CodigoDescripcion(c.getString(0), c.getString(1), c.getString(2)));
            } while (c.moveToNext());
        }
        sql.desconecta();

        return datos;
    }
}
