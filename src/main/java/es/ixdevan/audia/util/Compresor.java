package es.ixdevan.audia.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Método estático para comprimir un fichero en formato ZIP. 
 */
public class Compresor {

	/**
	 * Used both as the input buffer size and as the chunk size for each read.
	 */
	static final int BUFFER = 2048;

	/**
	 * Crea un fichero comprimido en formato ZIP con el mismo nombre.
	 * 
	 * @param pathFicheroEntrada El path completo del fichero a comprimir
	 * @throws IOException
	 */
	public static void comprime(String pathFicheroEntrada) throws IOException {
		// The archive sits next to the input with ".zip" appended, e.g. "test.wav" gives
		// "test.wav.zip".
		comprime(pathFicheroEntrada, pathFicheroEntrada + ".zip");
	}

	/**
	 * Crea un fichero comprimido en formato ZIP del fichero indicado por 'pathFicheroEntrada'.
	 * 
	 * @param pathFicheroEntrada   El nombre completo del fichero a comprimir
	 * @param pathFicheroComprimido El nombre completo del fichero donde se almacenara el ZIP con el contenido
	 *                          del fichero de entrada
	 * @throws IOException
	 */
	public static void comprime(String pathFicheroEntrada, String pathFicheroComprimido) throws IOException {
		BufferedInputStream bis = null;
		// Creates the output file, or truncates it if it already exists.
		FileOutputStream fos = new FileOutputStream(pathFicheroComprimido);
		ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(fos));

		File file = new File(pathFicheroEntrada);
		FileInputStream fis = new FileInputStream(file);
		// The entry below uses only file.getName(), so the archive holds no directory path.
		bis = new BufferedInputStream(fis, BUFFER);
		// Creamos la entrada al zip con el nombre del fichero
		ZipEntry entry = new ZipEntry(file.getName());
		// Metemos la entrada al zip
		zos.putNextEntry(entry);
		// Leemos el archivo entero y lo enviamos al ZipOutputStream
		byte[] data = new byte[BUFFER];
		int count;

		while ((count = bis.read(data, 0, BUFFER)) != -1) {
			// The last read can return fewer than BUFFER bytes, so only count bytes are written.
			zos.write(data, 0, count);

		}

		bis.close();

		// Closing finishes the ZIP structure and also closes fos. It must happen before chmod runs
		// on the file.
		zos.close();

		// Permisos con chmod
		Runtime.getRuntime().exec(new String[] { "chmod", "777", pathFicheroComprimido });

	}

}
