/*
 * Feeds a list view with test templates, one row per entry loaded when the adapter is built, and
 * wires each row's actions. The edit button resolves the template's type, loads by reflection the
 * activity class whose name that type gives, and starts it with the template as the PLANTILLATEST
 * extra. A tap on the row opens a speaker-choice dialog that launches ActEjecucionTest, and a long
 * press shows the template description. The bin button deletes the template after confirmation,
 * drops it from the shared list and refreshes. Template 1 never shows a bin button.
 */
package es.ixdevan.audia.audiometria;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import es.ixdevan.audia.R;
import es.ixdevan.audia.audiometria.activity.ActEjecucionTest;
import es.ixdevan.audia.comun.Altavoz;
import es.ixdevan.audia.comun.CodigoDescripcion;

import java.util.Vector;

public class AdaptadorPlantillaTest extends BaseAdapter {
	/**
	 * Backing list read by getCount, getItem, getView and the delete handler; removing an entry
	 * from it is how a deleted template leaves the screen.
	 */
	Vector<CodigoDescripcion> listaPlantillaTest;
	Context context;

	public AdaptadorPlantillaTest(Context context) {
		// The list is filled once here; after that it changes only through deletions made by this
		// adapter.
		this.listaPlantillaTest = PlantillaTest.listaPlantillaTestBD();
		this.context = context;
	}

	@Override
	public int getCount() {
		return listaPlantillaTest.size();
	}

	@Override
	public Object getItem(int i) {
		return listaPlantillaTest.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Row ids are plain positions, so they shift after a deletion.
		return i;
	}

	@Override
	public View getView(final int index, View view, ViewGroup viewGroup) {
		// Only inflate when the list view offers no recycled row; a recycled row gets all its
		// texts, visibility and listeners set again below.
		if (view == null) {
			LayoutInflater inflater = LayoutInflater
					.from(viewGroup.getContext());
			view = inflater.inflate(R.layout.filaplantillatest, viewGroup,
					false);
		}
		TextView lblNombrePlantillaTest = (TextView) view
				.findViewById(R.id.LblNombrePlantillaTest);
		TextView lblDescripcion = (TextView) view
				.findViewById(R.id.LblDescripcion);
		ImageButton btnEditarPlantillaTest = (ImageButton) view
				.findViewById(R.id.BtnEditarPlantillaTest);
		ImageButton btnPapelera = (ImageButton) view
				.findViewById(R.id.BtnPapelera);

		// The code is held as a string and parsed here, so a non-numeric code makes parseInt throw
		// out of getView; the listeners capture this value so they act on this row's template.
		final int codPlantillaTest = Integer.parseInt(listaPlantillaTest.get(
				index).getCodigo());

		lblNombrePlantillaTest.setText(listaPlantillaTest.get(index)
				.getNombre());

		String descripcion = listaPlantillaTest.get(index).getDescripcion();
		// Descriptions over 16 characters are cut: a 20-character text shows its first 16
		// characters followed by " ...", while one of exactly 16 shows unchanged.
		if (descripcion.length() > 16)
			descripcion = descripcion.substring(0, 16) + " ...";
		lblDescripcion.setText(descripcion);

		// La plantilla 1 no se puede borrar
		if (codPlantillaTest == 1) {
			// INVISIBLE still takes up layout space, unlike GONE.
			btnPapelera.setVisibility(View.INVISIBLE);
		} else {
			// Needed because a recycled row may come from template 1 with the button hidden.
			btnPapelera.setVisibility(View.VISIBLE);
		}

		btnEditarPlantillaTest.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				try {
					// The template is fetched again by its code on each click instead of being
					// built from the list entry.
					PlantillaTest plantillaTest = PlantillaTest
							.getPlantillaTest(codPlantillaTest);
					// leemos el tipo de plantilla para obtener la clase de la
					// activity de peticion de datos
					TipoPlantilla tipoPlantilla = TipoPlantilla
							.getTipoPlantilla(plantillaTest);
					// The type gives the fully qualified class name; a wrong name throws
					// ClassNotFoundException, which is caught and only printed, so nothing opens.
					Class<?> activityPeticionDatos = Class
							.forName(tipoPlantilla.getClasePeticionDatos());

					Intent i = new Intent(context, activityPeticionDatos);
					i.putExtra("PLANTILLATEST", plantillaTest);
					context.startActivity(i);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		btnPapelera.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				AlertDialog.Builder adb = new AlertDialog.Builder(context);
				adb.setCancelable(false);
				adb.setTitle("Atención");
				adb.setMessage("¿Quiere borrar la plantilla '"
						+ listaPlantillaTest.get(index).getNombre() + "'?");
				adb.setIcon(android.R.drawable.ic_dialog_alert);
				adb.setNegativeButton("No", null);
				adb.setPositiveButton("Si", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
						PlantillaTest plantillaTest;
						try {
							// The list entry is removed only after borrarBD returns; if either
							// call throws, the row stays.
							plantillaTest = PlantillaTest
									.getPlantillaTest(codPlantillaTest);
							//borramos de BD.
							plantillaTest.borrarBD();
							listaPlantillaTest.remove(index);
							// Redrawing rebinds every row, so later rows get their new positions
							// and fresh listeners.
							notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				adb.show();
			}
		});

		// Tapping the row starts a run of the template, after asking which speaker to use.
		view.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				try {
					final PlantillaTest plantillaTest = PlantillaTest
							.getPlantillaTest(codPlantillaTest);
					mostrarDialogoSeleccionAltavoz(plantillaTest);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		view.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				try {
					final PlantillaTest plantillaTest = PlantillaTest
							.getPlantillaTest(codPlantillaTest);
					mostrarDialogoInformacionPlantilla(plantillaTest);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Returning true consumes the long press, so the plain click listener does not
				// also fire.
				return true;
			}
		});

		return view;
	}

	private void mostrarDialogoInformacionPlantilla(PlantillaTest plantillaTest) {
		AlertDialog.Builder adb = new AlertDialog.Builder(context);
		adb.setCancelable(false);
		adb.setTitle("Información");
		adb.setMessage(plantillaTest.getDescripcion());
		adb.setIcon(android.R.drawable.ic_dialog_info);
		adb.setNegativeButton("Aceptar", null);
		adb.show();
	}

	private void mostrarDialogoSeleccionAltavoz(
			final PlantillaTest plantillaTest) {

		// The dialog, radio group and checkbox are final so the button listeners can read them
		// when pressed.
		final Dialog dialog = new Dialog(context);
		// Volume keys pressed while the dialog is up adjust the music stream.
		dialog.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		dialog.setContentView(R.layout.dialogoseleccionaltavoz);
		dialog.setTitle("Altavoz");
		dialog.setCancelable(false);

		TextView lblDescPlantilla = (TextView) dialog
				.findViewById(R.id.LblDescPlantilla);
		TextView lblInformacion = (TextView) dialog
				.findViewById(R.id.LblInformacion);

		final RadioGroup rgAltavoz = (RadioGroup) dialog
				.findViewById(R.id.RgAltavoz);

		final CheckBox chbAlternancia = (CheckBox) dialog
				.findViewById(R.id.ChbAlternancia);
		Button btnAceptar = (Button) dialog.findViewById(R.id.BtnAceptar);
		Button btnCancelar = (Button) dialog.findViewById(R.id.BtnCancelar);

		lblDescPlantilla.setText(plantillaTest.getDescripcion());

		lblInformacion
				.setText("Por favor, asegurese de poner el volumen del dispositivo al 100%.\n Conecte los cascos al móvil.\nSeleccione el altavoz.\nEn el momento que escuche el sonido pulsar el botón.");

		btnAceptar.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				try {
					Intent i = new Intent(context, ActEjecucionTest.class);
					i.putExtra("PLANTILLATEST", plantillaTest);

					i.putExtra("ALTERNANCIA", chbAlternancia.isChecked());

					// With no radio button checked the id is -1, findViewById returns null and
					// getTag throws; the catch reports it in a Toast.
					int idSeleccionado = rgAltavoz.getCheckedRadioButtonId();
					RadioButton rbSeleccionado = (RadioButton) dialog
							.findViewById(idSeleccionado);
					// Each radio button's tag must hold the exact name of an Altavoz constant,
					// otherwise valueOf throws.
					Altavoz altavozSeleccionado = Altavoz.valueOf((String) rbSeleccionado.getTag());
					i.putExtra("ALTAVOZSELECCIONADO", altavozSeleccionado);
					context.startActivity(i);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(context, e.getMessage(),
							Toast.LENGTH_LONG).show();
				} finally {
					// The dialog closes whether the run started or failed.
					dialog.dismiss();
				}
			}
		});

		btnCancelar.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

}
