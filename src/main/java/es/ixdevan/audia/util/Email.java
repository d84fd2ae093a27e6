package es.ixdevan.audia.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import es.ixdevan.audia.audiometria.Test;

import java.io.DataOutputStream;
import java.util.ArrayList;

/**
 * Opens a chooser so the user picks the mail app that sends the message.
 */
public class Email {
	// Nombre del fichero
	String nomFichero;
	ArrayList<Test> aTest;
	ArrayList<Uri> uris = new ArrayList<Uri>();
	DataOutputStream dos = null;
	
	
	/**
	 * Envía un correo electrónico a los destinatarios indicados. Se pueden adicionar adjuntos
	 * mediante un array de URI's.
	 * 
	 * @param act
	 *        Actividad que contiene este envío
	 * @param lstDireccionDestino
	 *        Array con la lista de direcciones donde enviar el email.
	 * @param titulo
	 *        El titulo del mensaje
	 * @param mensaje
	 *        El cuerpo del mensaje
	 * @param aUris
	 *        Un array con los url's con que adicionar como adjuntos
	 */
	public static void enviar(Activity act, String[] lstDireccionDestino, String titulo, String mensaje,
			ArrayList<Uri> aUris) {
		// ACTION_SEND_MULTIPLE is used because several URIs can be attached at once.
		Intent i = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
		i.putExtra(android.content.Intent.EXTRA_EMAIL, lstDireccionDestino);
		i.putExtra(android.content.Intent.EXTRA_CC, "");
		i.putExtra(android.content.Intent.EXTRA_SUBJECT, titulo);
		i.putExtra(android.content.Intent.EXTRA_TEXT, mensaje);
		i.putExtra(android.content.Intent.EXTRA_STREAM, aUris);
		i.setType("plain/csv");
		// createChooser shows the app picker on every send, even if the user already has a default
		// mail app.
		act.startActivity(Intent.createChooser(i, "Enviar email... "));
	}

}
