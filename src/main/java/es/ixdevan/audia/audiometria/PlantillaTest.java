package es.ixdevan.audia.audiometria;

import android.content.ContentValues;
import android.database.Cursor;

import es.ixdevan.audia.comun.Altavoz;
import es.ixdevan.audia.comun.CodigoDescripcion;
import es.ixdevan.audia.util.Sql;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.util.Vector;

/**
 * PlantillaTest para definir una forma de generacion de un test.
 */
public abstract class PlantillaTest implements Serializable {
    // VBLES GLOBALES

    boolean esNuevo;

    // Codigo de la plantilla test
    protected int codPlantillaTest;

    // nombre de la plantilla test
    private String nombre;

    // descripcion de la plantilla test
    private String descripcion;

    // CONSTRUCTORES y METODOS
    PlantillaTest() {
        // esNuevo decides whether grabarBD inserts or updates.
        esNuevo = true;
    }

    // Constructor para plantillas ya existentes en la BD
    PlantillaTest(int codPlantillaTest) {
        // The code is not stored here; the subclass constructor sets codPlantillaTest.
        esNuevo = false;
    }

    // devuelve si es un nuevo test
    public boolean getEsNuevo() {
        return esNuevo;
    }

    // devuelve el codigo de la plantilla test
    public int getCodPlantillaTest() {
        return codPlantillaTest;
    }

    // cambia el codigo de la plantilla test
    public void setCodPlantillaTest(int codPlantillaTest) {
        this.codPlantillaTest = codPlantillaTest;
    }

    // obtine el nombre de la plantilla test
    public String getNombre() {
        return nombre;
    }

    // cambia el nombre de la plantilla test
    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    // obtiene la descripcion de la plantilla test
    public String getDescripcion() {
        return descripcion;
    }

    // cambia la descripcion de la plantilla test
    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    // Devuelve un vector con todos las plantillas test
    public static Vector<CodigoDescripcion> listaPlantillaTestBD() {

        Vector<CodigoDescripcion> datos = new Vector<CodigoDescripcion>();

        Sql sql = new Sql();
        sql.conecta();

        // Ordered by name, with the row whose code is -1 left out. An empty table gives an empty
        // vector.
        Cursor c = sql
                .ejecutaCursorSelect("SELECT codPlantillaTest, nombre, descripcion "
                        + "FROM PLANTILLA_TEST "
                        + "WHERE codPlantillaTest <> -1" + " ORDER BY nombre");

        // Obtiene los datos de las plantillas test
        if (c.moveToFirst()) {
            do {
                datos.add(new CodigoDescripcion(c.getString(0), c.getString(1),
                        c.getString(2)));
            } while (c.moveToNext());
        }
        sql.desconecta();

        return datos;
    }

    // Lee en la base de datos la info de la plantilla test
    public void leerBD(int codPlantillaTest) throws Exception {
        Sql sql = new Sql();
        sql.conecta();

        Cursor c = sql
                .ejecutaCursorSelect("SELECT codPlantillaTest, nombre, descripcion "
                        + "FROM PLANTILLA_TEST "
                        + "WHERE codPlantillaTest="
                        + codPlantillaTest + "");
        if (c.moveToFirst()) {
            this.codPlantillaTest = c.getInt(0);
            this.nombre = c.getString(1);
            this.descripcion = c.getString(2);
        } else {
            sql.desconecta();
            throw new Exception("Plantilla test " + codPlantillaTest
                    + " no existe en la BD");
        }
        sql.desconecta();
    }

    // Informacion de la plantilla para mostrar
    public abstract String getInfo();

    // Graba en la base de datos la informacion general de la plantilla
    // de test
    public void grabarBD() throws Exception {
        // An existing template must already hold a code that matches a row, or the update fails.
        if (this.esNuevo) {
            altaPlantillaTestBD();
        } else {
            modificaPlantillaTestBD();
        }
    }

    // Si se trata de una plantilla nueva, mediante esta funcion
    // se graba la informacion general de la plantilla en la
    // BD.
    private void altaPlantillaTestBD() throws Exception {
        Sql sql = new Sql();
        sql.conecta();

        // The code is assigned before the insert, so after saving this object holds the code it
        // was stored under.
        this.codPlantillaTest = obtenerCodigoPlantillaTest();

        // Crear y completar array de valores
        ContentValues values = new ContentValues();
        values.put("codPlantillaTest", this.codPlantillaTest);
        values.put("nombre", this.nombre);
        values.put("descripcion", this.descripcion);
        // The type code is derived from the runtime subclass, so it matches the class that
        // getPlantillaTest will later instantiate for this row.
        values.put("codTipoPlantilla", new TipoPlantilla(getClass())
                .getCodTipoPlantilla());

        // Alta en la tabla PLANTILLA_TEST
        long rowID = sql.ejecutaInsert("PLANTILLA_TEST", values);

        sql.desconecta();
        if (rowID == -1) {
            throw new Exception("Error al dar de alta la plantilla "
                    + this.codPlantillaTest);
        }
        // Grabada: el siguiente grabarBD la modifica
        this.esNuevo = false;
    }

    // devuelve el siguiente codigo de las plantillas test
    public int obtenerCodigoPlantillaTest() {
        int codSiguiente;
        Sql sql = new Sql();
        sql.conecta();

        Cursor c = sql
                .ejecutaCursorSelect("SELECT MAX(codPlantillaTest) FROM PLANTILLA_TEST");
        c.moveToFirst();
        // The next code is the current maximum plus one, e.g. a maximum of 7 gives 8.
        codSiguiente = c.getInt(0) + 1;
        sql.desconecta();
        return codSiguiente;
    }

    // Si se trata de una plantilla ya existente, mediante esta funcion
    // se actualiza la informacion general de la plantilla en la
    // BD.
    private void modificaPlantillaTestBD() throws Exception {
        // Abre BD
        Sql sql = new Sql();
        sql.conecta();

        // Crear y completar array de valores
        ContentValues values = new ContentValues();
        values.put("nombre", this.nombre);
        values.put("descripcion", this.descripcion);
        values.put("codTipoPlantilla", new TipoPlantilla(getClass())
                .getCodTipoPlantilla());

        // Modificar en la tabla PLANTILLA_TEST
        String where = "codPlantillaTest = " + this.codPlantillaTest;
        int numFilas = sql.ejecutaUpdate("PLANTILLA_TEST", values, where);
        sql.desconecta();

        // Exactly one row must change; a code with no row is reported as an error.
        if (numFilas != 1) {
            throw new Exception("Error al modificar la plantilla "
                    + this.codPlantillaTest);
        }
    }

    // Borra la plantilla test de la base de datos
    public void borrarBD() throws Exception {
        Sql sql = new Sql();
        sql.conecta();
        String where = "codPlantillaTest = " + this.codPlantillaTest;
        int numFilas = sql.ejecutaDelete("PLANTILLA_TEST", where);
        sql.desconecta();
        if (numFilas != 1) {
            throw new Exception("Error al eliminar la plantilla "
                    + this.codPlantillaTest);
        }
    }

    /*
     * *** METODOS ****
     */

    // Asegura que si se ve en listas se muestre como la descripcion de la
    // plantilla
    @Override
    public String toString() {
        return getDescripcion();
    }

    public static PlantillaTest getPlantillaTest(TipoPlantilla tipoPlantilla)
            throws Exception {
        // Needs a public no-argument constructor; the returned template is not read from the BD.
        Class<?> claseImplementacion = Class.forName(tipoPlantilla
                .getClaseImplementacionPlantilla());

        PlantillaTest plantillaTest = (PlantillaTest) claseImplementacion
                .newInstance();

        return plantillaTest;
    }

    public static PlantillaTest getPlantillaTest(int codPlantillaTest)
            throws Exception {
        Sql sql = new Sql();
        sql.conecta();

        // Obtiene el cod del tipo plantilla test de la plantilla
        // test solicitada por el codPlantillaTest
        Cursor c = sql
                .ejecutaCursorSelect("SELECT tp.claseImplementacionPlantilla "
                        + "FROM TIPO_PLANTILLA tp, "
                        + "PLANTILLA_TEST pt " + "WHERE pt.codPlantillaTest="
                        + codPlantillaTest + " "
                        + "AND pt.codTipoPlantilla = tp.codTipoPlantilla");
        // The code must exist. With no matching row the connection is closed and an exception
        // thrown.
        if (!c.moveToFirst()) {
            sql.desconecta();
            throw new Exception("Plantilla test " + codPlantillaTest + " no existe en la BD");
        }

        // Obtencion de la clase para instanciarlo
        Class<?> claseImplementacionPlantilla = Class.forName(c.getString(0));

        // Cierra la conexion
        sql.desconecta();

        // Obtiene el constructor
        Constructor<?> constructor = claseImplementacionPlantilla
                .getConstructor(int.class);

        // Instancia el test usando el constructor de leer de la bd
        PlantillaTest plantillaTest = (PlantillaTest) constructor
                .newInstance(codPlantillaTest);

        // Devuelve la plantilla test
        return plantillaTest;
    }

    public abstract EjercicioTest siguienteEjercicio(Altavoz altavozSeleccionado,
            boolean alternarAltavoz);

    public abstract boolean getFinTest();

    public abstract int getNumEjercicios(Altavoz altavozSeleccionado);
}
