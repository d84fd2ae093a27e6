/*
 * Lists the tests of the user stored in Sesion under USUARIO, filtered by a result-graph type, and
 * tracks which ones are ticked. Ticked codes live in the public listaTestSeleccionados set, which
 * outlives row recycling and is what callers read. The edit button opens ActGestionTest with a
 * Test built from the row's code, and the bin button deletes the test after confirmation and
 * refreshes. Each row's edit icon depends on whether the test's aux value is 1.
 */
package es.ixdevan.audia.audiometria;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import es.ixdevan.audia.R;
import es.ixdevan.audia.audiometria.activity.ActGestionTest;
import es.ixdevan.audia.comun.CodigoDescripcion;
import es.ixdevan.audia.comun.Sesion;

import java.util.TreeSet;
import java.util.Vector;

@SuppressLint("UseSparseArrays")
public class AdaptadorTest extends BaseAdapter {
	Vector<CodigoDescripcion> listaTest;
	/**
	 * Holds test codes rather than positions, so a selection survives scrolling and recycling; the
	 * TreeSet keeps codes ordered and without duplicates.
	 */
	public TreeSet<Integer> listaTestSeleccionados;
	Context context;
	
	public AdaptadorTest(Context context, TipoGraficaResultado tipoGraficaResultado) {
		// Reads the current user from Sesion, which AdaptadorUsuario sets when a user row is
		// tapped.
		this.listaTest = Test.listaTestBD(true, (Usuario)Sesion.getValor("USUARIO"), tipoGraficaResultado);
		this.context = context;
		this.listaTestSeleccionados = new TreeSet<Integer>();  
	}

	@Override
	public int getCount() {
		return listaTest.size();
	}

	@Override
	public Object getItem(int i) {
		return listaTest.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int index, View view, ViewGroup viewGroup) {
		if(view == null) {
			LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
			view = inflater.inflate(R.layout.filatest, viewGroup, false);
		}
        final CheckBox chbTest = (CheckBox)view.findViewById(R.id.ChbTest);
        TextView lblDescripcion = (TextView) view.findViewById(R.id.LblDescripcion);
		ImageButton btnEditarTest = (ImageButton) view.findViewById(R.id.BtnEditarTest);
		ImageButton btnPapelera = (ImageButton) view.findViewById(R.id.BtnPapelera);

		final int codTest = listaTest.get(index).getCodigoInt();
		
		chbTest.setText(listaTest.get(index).getNombre());
		// Una fila reutilizada toma el estado de su test en el conjunto de seleccionados
		chbTest.setChecked(listaTestSeleccionados.contains(codTest));
        lblDescripcion.setText(listaTest.get(index).getDescripcion());
        
        // getAux must hold an Integer, and a null value throws here; 1 picks the testeditar icon
        // and any other value picks testeditarnocalibrado.
        if(((Integer)listaTest.get(index).getAux()).intValue()==1)
			btnEditarTest.setImageResource(R.drawable.testeditar);
		else
			btnEditarTest.setImageResource(R.drawable.testeditarnocalibrado);
        
        chbTest.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click listener runs after the box has toggled, so the set follows the box's
				// new state; remove boxes codTest to an Integer.
				if(chbTest.isChecked())
					listaTestSeleccionados.add(codTest);
				else
					listaTestSeleccionados.remove(codTest);
			}
		});
		
		btnEditarTest.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				try {
					Intent i = new Intent(context, ActGestionTest.class);
					Test test = new Test(codTest);
					i.putExtra("TEST", test);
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
				adb.setMessage("¿Quiere borrar el test '"+listaTest.get(index).getNombre()+"'?");
		        adb.setIcon(android.R.drawable.ic_dialog_alert); 
				adb.setNegativeButton("No", null);
		        adb.setPositiveButton("Si", new DialogInterface.OnClickListener() { 
		            public void onClick(DialogInterface dialog, int which) {
		            	Test test;
						try {
							test = new Test(codTest);
							//borramos de BD.
							test.borrarBD();
							// On failure a Toast shows the exception message and the list is left
							// as it was.
							listaTest.remove(index);
							notifyDataSetChanged();
						} catch (Exception e) {
							Toast.makeText(context, e.getMessage(), 
									  Toast.LENGTH_LONG).show();
						}
		      }}); 
		      adb.show(); 
			}
		});
		
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});

		return view;
	}
}
