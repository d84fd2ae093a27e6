/*
 * Drives the app from a plain main method. The launcher activity is resolved from the manifest,
 * started with Robolectric, and its start button is clicked. The activity started in response is
 * built and set up in turn. Each screen has its visible non-empty texts printed and its window
 * rendered into a 480 by 800 PNG.
 */
package es.ixdevan.audia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): starts the manifest's launcher activity in Robolectric as Android
 * would, taps its start control as a user does, and prints the texts of each screen, saving a PNG
 * of each under target/pantallas/. Its name keeps it out of mvn test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Arranque {

	public static void main(String[] args) {
		// Running the class through JUnitCore gives it the Robolectric runner and sandbox that a
		// direct method call would lack. The process exits with 0 only when the test passed.
		Result r = new JUnitCore().run(Arranque.class);
		r.getFailures().forEach(f -> System.err.println(f.getTrace()));
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void arranca() throws Exception {
		Intent lanzador = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The query is limited to this app's package and the first match is taken, so at least one
		// launcher activity must be declared or get(0) throws.
		List<ResolveInfo> ri = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(lanzador, 0);
		Class<? extends Activity> clase = Class.forName(ri.get(0).activityInfo.name).asSubclass(Activity.class);
		Activity splash = Robolectric.buildActivity(clase, lanzador).setup().get();
		muestra(splash);
		// The user taps the start control
		splash.findViewById(R.id.BtnComenzarAplicacion).performClick();
		// esperaActividad returns null after 15 seconds without a start, and getComponent would
		// then throw.
		Intent siguiente = Pruebas.esperaActividad(splash, 15000);
		Activity menu = Robolectric.buildActivity(Class.forName(siguiente.getComponent().getClassName())
				.asSubclass(Activity.class), siguiente).setup().get();
		muestra(menu);
	}

	private static void muestra(Activity act) throws Exception {
		System.out.println("=== " + act.getClass().getSimpleName() + " (" + act.getTitle() + ")");
		View raiz = act.getWindow().getDecorView();
		textos(raiz);
		// The decor view is measured and laid out at exactly 480 by 800 before draw. Otherwise the
		// views would draw at zero size.
		raiz.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		raiz.layout(0, 0, 480, 800);
		Bitmap bmp = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		raiz.draw(new Canvas(bmp));
		File dir = new File("target/pantallas");
		dir.mkdirs();
		File png = new File(dir, act.getClass().getSimpleName() + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("    (" + png.getPath() + ")");
	}

	private static void textos(View v) {
		// A view that is not visible is skipped together with its whole subtree.
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println("  " + v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				textos(((ViewGroup) v).getChildAt(i));
	}
}
