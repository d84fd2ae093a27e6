/*
 * Holds one row of the USUARIO table in memory and writes it back through grabarBD. The esNuevo
 * flag picks the path: a user built with the no-argument constructor is inserted, and one loaded
 * by code is updated. A successful insert clears the flag, so a second grabarBD updates the same
 * row. Birth dates are stored as epoch milliseconds from Date.getTime and read back with getLong.
 * borrarBD deletes the user's tests through Test.borrarBD before removing the user row.
 */
package es.ixdevan.audia.audiometria;

import android.content.ContentValues;
import android.database.Cursor;

import es.ixdevan.audia.comun.CodigoDescripcion;
import es.ixdevan.audia.util.Sql;

import java.io.Serializable;
import java.util.Date;
import java.util.Vector;

public class Usuario implements Serializable {
    private boolean esNuevo;
    private String codUsuario;
    private String nombre;
    private Date fechaNacimiento;
    private String sexo;

    /**
     * New users start with an empty code and name and the current date. sexo stays null until it
     * is set, and altaUsuarioBD stores whatever it holds.
     */
    public Usuario(){
        esNuevo = true;
        codUsuario = "";
        nombre = "";
        fechaNacimiento = new Date();
    }

    /**
     * The trim applies only to the field. leerBD queries with the untrimmed argument and then
     * overwrites codUsuario with the stored value, so " ana " looks up " ana ".
     */
    public Usuario(String codUsuario){
        this.esNuevo = false;
        this.codUsuario = codUsuario.trim();
        leerBD(codUsuario);
    }

    public boolean getEsNuevo(){
        return esNuevo;
    }

    public void setEsNuevo(boolean esNuevo){
        this.esNuevo = esNuevo;
    }

    public String getCodUsuario(){
        return codUsuario;
    }

    public void setCodUsuario(String codUsuario){
        this.codUsuario = codUsuario;
    }

    public String getNombre(){
        return nombre;
    }

    public void setNombre(String nombre){
        this.nombre = nombre;
    }

    public Date getFechaNacimiento(){
        return fechaNacimiento;
    }

    public void setFechaNacimiento(Date fechaNacimiento){
        this.fechaNacimiento = fechaNacimiento;
    }

    public String getSexo () {
        return sexo;
    }

    public void setSexo (String sexo) {
        this.sexo = sexo;
    }

    /**
     * toUpperCase makes the check case-insensitive, so "anónimo" matches as well. The call throws
     * NullPointerException if codUsuario was set to null.
     */
    public boolean esAnonimo(){
        return codUsuario.toUpperCase().equals("ANÓNIMO");
    }

    // Duplica las comillas simples para poder usar el valor dentro de un literal SQL
    private static String escapaSql(String valor) {
        return valor == null ? null : valor.replace("'", "''");
    }

    /**
     * The ORDER BY applies to the whole UNION, so every row, 'Anónimo' included, comes back sorted
     * by code. UNION also drops duplicate code/name pairs.
     */
    public static Vector<CodigoDescripcion> listaUsuarioBD(){
        Vector<CodigoDescripcion> datos = new Vector<>();

        Sql sql = new Sql();
        sql.conecta();
        String sentenciaSQL = "SELECT codUsuario, nombre " +
                "FROM USUARIO " +
                "WHERE codUsuario='Anónimo' " +
                "UNION " +
                "SELECT codUsuario, nombre " +
                "FROM USUARIO " +
                "WHERE codUsuario!='Anónimo' " +
                "ORDER BY codUsuario";
        Cursor c = sql.ejecutaCursorSelect(sentenciaSQL);
        if (c.moveToFirst()) {
            do {
                datos.add(new CodigoDescripcion(c.getString(0), c.getString(1)));
            } while (c.moveToNext());
        }
        sql.desconecta();

        return datos;
    }

    public void leerBD(String codUsuario) {
        Sql sql = new Sql();
        sql.conecta();
        String sentenciaSQL = "SELECT codUsuario, nombre, fechaNacimiento, sexo " +
                "FROM USUARIO " +
                "WHERE codUsuario='" + escapaSql(codUsuario) + "'";
        Cursor c = sql.ejecutaCursorSelect(sentenciaSQL);
        // Expects a matching row, since moveToFirst is not checked. The date column holds the
        // milliseconds written by the insert or update methods.
        c.moveToFirst();
        this.codUsuario = c.getString(0);
        this.nombre = c.getString(1);
        this.fechaNacimiento = new Date(c.getLong(2));
        this.sexo = c.getString(3);
        sql.desconecta();
    }

    /**
     * The anonymous check comes first, so the Anónimo user is neither inserted nor updated
     * whatever its flag is.
     */
    public void grabarBD() throws Exception{
        if (esAnonimo())
            throw new Exception("No puede editarse el usuario Anónimo");
        if (esNuevo) {
            altaUsuarioBD();
        } else {
            modificaUsuarioBD();
        }
    }

    private void altaUsuarioBD() throws Exception {
        Sql sql = new Sql();
        sql.conecta();

        ContentValues values = new ContentValues();
        values.put("codUsuario", this.codUsuario);
        values.put("nombre", this.nombre);
        values.put("fechaNacimiento", this.fechaNacimiento.getTime());
        values.put("sexo", this.sexo);

        long rowID = sql.ejecutaInsert("USUARIO", values);

        sql.desconecta();

        // A row id of -1 counts as failure. The connection is closed before the throw.
        if (rowID == -1 )
            throw new Exception("Error al dar de alta el usuario " + this.codUsuario);
        // The flag is cleared only after a successful insert, so a failed insert is tried again as
        // an insert on the next grabarBD.
        esNuevo = false;
    }

    private void modificaUsuarioBD() throws Exception {
        Sql sql = new Sql();
        sql.conecta();

        // codUsuario is left out of the values because it is the key in the where clause, so this
        // path never changes a user's code.
        ContentValues values = new ContentValues();
        values.put("nombre", this.nombre);
        values.put("fechaNacimiento", this.fechaNacimiento.getTime());
        values.put("sexo", this.sexo);

        String where = "codUsuario='" + escapaSql(this.codUsuario) + "'";
        int numFilas = sql.ejecutaUpdate("USUARIO", values, where);

        sql.desconecta();
        // Anything but exactly one row is an error, including zero when the code no longer exists.
        if (numFilas != 1)
            throw new Exception("Error al modificar el usuario " + this.codUsuario);
    }

    public void borrarTestUsuarioBD() throws Exception{
        Sql sql = new Sql();
        sql.conecta();
        String sentenciaSQL = "SELECT codTest FROM TEST " +
                "WHERE codUsuario='" + escapaSql(codUsuario) + "'";
        Cursor c = sql.ejecutaCursorSelect(sentenciaSQL);

        if (c.moveToFirst()) {
            do {
                // Each codTest becomes a Test that deletes itself while this cursor is still open.
                Test test = new Test(c.getInt(0));
                test.borrarBD();
            } while (c.moveToNext());
        }
        sql.desconecta();
    }

    public void borrarBD() throws Exception {
        // Tests are deleted before the user row, so if the user delete then fails, the tests stay
        // deleted.
        borrarTestUsuarioBD();
        Sql sql = new Sql();
        sql.conecta();
        String where = "codUsuario = '" + escapaSql(this.codUsuario) + "'";
        int numFilas = sql.ejecutaDelete("USUARIO", where);

        sql.desconecta();

        if (numFilas != 1)
            throw new Exception("Error al eliminar el usuario " + this.codUsuario);
    }
}
