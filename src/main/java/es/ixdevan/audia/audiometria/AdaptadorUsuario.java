/*
 * Lists users, one row per entry loaded when the adapter is built, showing each code and name.
 * Tapping a row stores a new Usuario for that code in Sesion under USUARIO and opens
 * ActMenuAudiometria; AdaptadorTest later reads that session value. The edit button opens
 * ActGestionUsuario, and the bin button warns when the user has tests and deletes after
 * confirmation. The Anónimo user gets neither button.
 */
package es.ixdevan.audia.audiometria;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import es.ixdevan.audia.R;
import es.ixdevan.audia.audiometria.activity.ActGestionUsuario;
import es.ixdevan.audia.audiometria.activity.ActMenuAudiometria;
import es.ixdevan.audia.comun.CodigoDescripcion;
import es.ixdevan.audia.comun.Sesion;

import java.util.Vector;

public class AdaptadorUsuario extends BaseAdapter {
	Vector<CodigoDescripcion> listaUsuarios;
	Context context;

	public AdaptadorUsuario(Context context) {
		this.listaUsuarios = Usuario.listaUsuarioBD();
		this.context = context;
	}

	@Override
	public int getCount() {
		return listaUsuarios.size();
	}

	@Override
	public Object getItem(int i) {
		return listaUsuarios.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int index, View view, ViewGroup viewGroup) {
		if (view == null) {
			LayoutInflater inflater = LayoutInflater
					.from(viewGroup.getContext());
			view = inflater.inflate(R.layout.filausuario, viewGroup, false);
		}
		TextView lblUsuario = (TextView) view.findViewById(R.id.LblUsuario);
		TextView lblNombreUsuario = (TextView) view
				.findViewById(R.id.LblNombreUsuario);
		ImageButton btnEditarUsuario = (ImageButton) view
				.findViewById(R.id.BtnEditarUsuario);
		ImageButton btnPapelera = (ImageButton) view
				.findViewById(R.id.BtnPapelera);

		// The code is both the shown label and the key for every Usuario built in the listeners
		// below.
		final String codUsuario = listaUsuarios.get(index).getCodigo();

		lblUsuario.setText(codUsuario);
		lblNombreUsuario.setText(listaUsuarios.get(index).getNombre());

		if (codUsuario.equals("Anónimo")) {
			btnEditarUsuario.setVisibility(View.INVISIBLE);
			btnPapelera.setVisibility(View.INVISIBLE);
		} else {
			// Both buttons are set back to VISIBLE because a recycled row may have belonged to
			// Anónimo.
			btnEditarUsuario.setVisibility(View.VISIBLE);
			btnPapelera.setVisibility(View.VISIBLE);
		}

		btnEditarUsuario.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Intent i = new Intent(context, ActGestionUsuario.class);
				Usuario usuario = new Usuario(codUsuario);
				i.putExtra("USUARIO", usuario);
				context.startActivity(i);
			}
		});

		btnPapelera.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				AlertDialog.Builder adb = new AlertDialog.Builder(context);
				adb.setCancelable(false);
				adb.setTitle("Atención");
				Usuario usu = new Usuario(codUsuario);
				// Tests are counted when the bin is pressed, only to pick the warning text: an
				// empty list gets the short question, any test adds the notice that its tests go
				// too.
				Vector<CodigoDescripcion> listaTest = Test
						.listaTestBD(true, usu, null);
				if (listaTest.size() == 0) {
					adb.setMessage("¿Quiere borrar el usuario '" + codUsuario
							+ "'?");
				} else {
					adb.setMessage("Usuario con test, si confirma se borrarán todos los test.\n¿Quiere borrar el usuario '"
							+ codUsuario + "'?");
				}

				adb.setIcon(android.R.drawable.ic_dialog_alert);
				adb.setNegativeButton("No", null);
				adb.setPositiveButton("Si", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Usuario usuario = new Usuario(codUsuario);
						try {
							// The list entry is removed only if borrarBD returns; a thrown
							// exception shows its message in a Toast and the row stays.
							usuario.borrarBD();
							listaUsuarios.remove(index);
							notifyDataSetChanged();
						} catch (Exception e) {
							Toast.makeText(context, e.getMessage(),
									Toast.LENGTH_LONG).show();
						}
					}
				});
				adb.show();
			}
		});

		view.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// Seleccionar usuario
				Usuario usuario = new Usuario(codUsuario);
				// Overwrites any user chosen before.
				Sesion.setValor("USUARIO", usuario);
				Intent i = new Intent(context, ActMenuAudiometria.class);
				context.startActivity(i);
			}
		});

		return view;
	}
}
