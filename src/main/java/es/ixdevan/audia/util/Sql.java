package es.ixdevan.audia.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import es.ixdevan.audia.comun.AudiASqliteHelper;
import es.ixdevan.audia.comun.activity.ActMainActivity;

/**
 * Wraps a single SQLiteDatabase. Call conecta() or pass a database to the constructor before any
 * ejecuta* method.
 */
public class Sql {
	
	SQLiteDatabase db = null;
	Cursor cursor = null;
    // Si por ejemplo se cambia la BD, se aumenta el numero en 1.
    public static int versionBD = 1;

	/**
	 * Constructor que proporcionará la base de datos para realizar consultas, etc.
	 * @param db
	 */
	public Sql(SQLiteDatabase db) {		
		// The cursor stays null until ejecutaCursorSelect stores one.
		this.db = db;
		this.cursor = null;
	}
	
	public Sql() {		
		this.db = null;
		this.cursor = null;
	}
	/**
	 * Conecto con la BD.
	 */
	public SQLiteDatabase conecta() {
	   //Creamos la base de datos
		AudiASqliteHelper audiadbh =
	         new AudiASqliteHelper(ActMainActivity.contextoRaiz, "BDAudiA.db", null, versionBD);

	    // The database is kept in the field, so the ejecuta* methods work on this connection.
	    db = audiadbh.getWritableDatabase();
	    //Si la BD no es ReadOnly aplicamos los constraint... (foreign keys)
	    if(!db.isReadOnly( )){
			//Activa los constraint (PRAGMA)		
			db.execSQL("PRAGMA foreign_keys = ON;");
	    }
	    return db;
	}
	
	/**
	 * Desconecto con la BD si existía conexión.
	 */
	public void desconecta() {		
		// Only the last cursor from ejecutaCursorSelect is tracked, so only that one is closed
		// here.
		if(cursor != null && !cursor.isClosed()){
			cursor.close( );
		}
		
		db.close( );
		
	}
	
	/**
	 * Ejecuta un SELECT y devuelve el cursor.
	 */
	public Cursor ejecutaCursorSelect(String query){
		// Each call replaces the tracked cursor with the new one.
		cursor = db.rawQuery(query, null);
		return cursor;
	}
	
	/**
	 * Ejecuta un INSERT.
	 */
	public long ejecutaInsert(String tabla, ContentValues valores) {
		// SQLiteDatabase.insert returns the new row id, or -1 if the insert fails.
		return db.insert(tabla, null, valores);		
	}
	
	/**
	 * Ejecuta una query SQL genérica
	 */
	public void ejecutaSQL(String query) {
		db.execSQL(query);
	}
	
	/**
	 * Ejecuta un UPDATE.
	 */
	public int ejecutaUpdate(String tabla, ContentValues valores, String where) {
		// A null where updates every row. The return value is the number of rows changed.
		return db.update(tabla, valores, where, null);		
	}
	
	/**
	 * Ejecuta un DELETE.
	 */
	public int ejecutaDelete(String tabla, String where) {
		// A null where deletes every row.
		return db.delete(tabla, where, null);
	}
}
