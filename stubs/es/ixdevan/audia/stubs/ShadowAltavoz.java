/*
 * STAND-IN, not the device: the phone's speaker under Robolectric. A Robolectric shadow of
 * android.media.AudioTrack (registered in src/test/resources/robolectric.properties) that takes
 * the app's writes, moves the playback head with elapsed time at the sample rate, fires the marker
 * and periodic callbacks on the listener's handler, and lets ShadowMicrofono hear what it plays.
 */
package es.ixdevan.audia.stubs;

import android.media.AudioTrack;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

@Implements(AudioTrack.class)
public class ShadowAltavoz extends ShadowAudioTrack {

	/** Tracks not yet released: the ticker watches them and the microphone hears them */
	static final List<ShadowAltavoz> activos = new CopyOnWriteArrayList<>();
	private static Thread reloj;

	@RealObject
	AudioTrack pista;

	/** Samples written (interleaved), from absolute frame 'descartados' on */
	private short[] datos = new short[0];
	private long descartados;
	/** Frames written (stream) or loaded (static) */
	private long escritos;
	/** Playback head, in frames */
	private double cabeza;
	private boolean reproduciendo;
	private boolean liberado;
	private long ultimoNanos;
	private int marcador;
	private boolean marcadorAlcanzado;
	private int periodo;
	private long siguientePeriodo;
	private float gananciaIzq = 1f, gananciaDer = 1f;

	@ForType(AudioTrack.class)
	interface PistaReflector {
		@Direct
		void play();

		@Direct
		void flush();
	}

	private int canales() {
		return pista.getChannelCount();
	}

	private boolean estatico() {
		return ReflectionHelpers.<Integer>getField(pista, "mDataLoadMode") == AudioTrack.MODE_STATIC;
	}

	private long capacidad() {
		return Math.max(1, ReflectionHelpers.<Integer>getField(pista, "mNativeBufferSizeInBytes") / (2 * canales()));
	}

	/** Moves the head on by the time elapsed while playing, up to the data written */
	synchronized void avanza() {
		long ahora = System.nanoTime();
		if (reproduciendo)
			cabeza = Math.min(escritos, cabeza + (ahora - ultimoNanos) * pista.getSampleRate() / 1e9);
		ultimoNanos = ahora;
		notifyAll();
	}

	@Implementation
	protected int native_write_short(short[] audio, int offset, int tam, int formato, boolean bloqueante) {
		int ch = canales();
		int hecho = 0;
		synchronized (this) {
			while (hecho < tam && !liberado) {
				avanza();
				long libres = estatico() ? Long.MAX_VALUE : capacidad() - (escritos - (long) cabeza);
				if (libres <= 0) {
					if (!bloqueante)
						break;
					try {
						wait(5);
					} catch (InterruptedException e) {
						break;
					}
					continue;
				}
				int n = (int) Math.min(tam - hecho, libres * ch);
				n -= n % ch;
				if (n == 0)
					n = tam - hecho;
				guarda(audio, offset + hecho, n);
				hecho += n;
			}
		}
		return hecho;
	}

	private void guarda(short[] audio, int offset, int n) {
		int ch = canales();
		// Drops what was played more than a few seconds ago (the microphone looks back less)
		long viejo = (long) cabeza - 4L * pista.getSampleRate();
		if (!estatico() && viejo - descartados > pista.getSampleRate()) {
			int quitar = (int) ((viejo - descartados) * ch);
			short[] resto = new short[datos.length - quitar];
			System.arraycopy(datos, quitar, resto, 0, resto.length);
			datos = resto;
			descartados = viejo;
		}
		int usados = (int) ((escritos - descartados) * ch);
		if (usados + n > datos.length) {
			short[] mayor = new short[Math.max(usados + n, datos.length * 2)];
			System.arraycopy(datos, 0, mayor, 0, usados);
			datos = mayor;
		}
		System.arraycopy(audio, offset, datos, usados, n);
		escritos += n / ch;
	}

	@Implementation
	protected void play() {
		reflector(PistaReflector.class, pista).play();
	}

	@Implementation
	protected void native_start() {
		synchronized (this) {
			avanza();
			reproduciendo = true;
		}
		arrancaReloj();
	}

	@Implementation
	protected void native_pause() {
		synchronized (this) {
			avanza();
			reproduciendo = false;
		}
	}

	@Implementation
	protected void native_stop() {
		// Stop only pauses here: the head halts at once and written but unplayed frames stay
		// queued. AudioTrack, by contrast, lets the data already written in streaming mode play
		// out before it stops.
		native_pause();
	}

	@Implementation
	protected void flush() {
		reflector(PistaReflector.class, pista).flush();
	}

	@Implementation
	protected synchronized void native_flush() {
		avanza();
		if (!estatico())
			escritos = (long) cabeza;
	}

	@Implementation
	public synchronized void native_release() {
		reproduciendo = false;
		liberado = true;
		activos.remove(this);
		notifyAll();
	}

	@Implementation
	protected synchronized int getPlaybackHeadPosition() {
		avanza();
		return (int) cabeza;
	}

	@Implementation
	protected synchronized int native_set_marker_pos(int posicion) {
		marcador = posicion;
		marcadorAlcanzado = false;
		return AudioTrack.SUCCESS;
	}

	@Implementation
	protected int native_get_marker_pos() {
		return marcador;
	}

	@Implementation
	protected synchronized int native_set_pos_update_period(int frames) {
		periodo = frames;
		siguientePeriodo = (long) cabeza + frames;
		return AudioTrack.SUCCESS;
	}

	@Implementation
	protected int native_get_pos_update_period() {
		return periodo;
	}

	@Implementation
	protected synchronized void native_setVolume(float izq, float der) {
		// These gains only scale what mezcla mixes into the microphone's frames; AudioTrack
		// applies its volume to the sound it outputs.
		gananciaIzq = izq;
		gananciaDer = der;
	}

	/** Fires the marker and periodic events whose positions the head has passed */
	private void notifica() {
		boolean marca = false;
		int periodicas = 0;
		synchronized (this) {
			avanza();
			if (marcador > 0 && !marcadorAlcanzado && cabeza >= marcador) {
				marcadorAlcanzado = true;
				marca = true;
			}
			while (periodo > 0 && reproduciendo && cabeza >= siguientePeriodo) {
				siguientePeriodo += periodo;
				periodicas++;
			}
		}
		for (int i = 0; i < periodicas; i++)
			evento(4); // NATIVE_EVENT_NEW_POS
		if (marca)
			evento(3); // NATIVE_EVENT_MARKER
	}

	/** Posts the event as the native layer does, to the listener's handler */
	private void evento(int tipo) {
		ReflectionHelpers.callStaticMethod(AudioTrack.class, "postEventFromNative",
				ClassParameter.from(Object.class, new WeakReference<>(pista)),
				ClassParameter.from(int.class, tipo), ClassParameter.from(int.class, 0),
				ClassParameter.from(int.class, 0), ClassParameter.from(Object.class, null));
	}

	private void arrancaReloj() {
		if (!activos.contains(this))
			activos.add(this);
		synchronized (ShadowAltavoz.class) {
			if (reloj != null && reloj.isAlive())
				return;
			reloj = new Thread(() -> {
				while (true) {
					for (ShadowAltavoz a : activos)
						a.notifica();
					try {
						Thread.sleep(5);
					} catch (InterruptedException e) {
						return;
					}
				}
			}, "altavoz-reloj");
			reloj.setDaemon(true);
			reloj.start();
		}
	}

	/**
	 * Adds to izq/der what this track played over the izq.length frames of a record at frecuencia
	 * Hz that end at System.nanoTime() value fin, as the speaker's two sides
	 */
	synchronized void mezcla(float[] izq, float[] der, int frecuencia, long fin) {
		if (!reproduciendo)
			return;
		avanza();
		int ch = canales();
		int n = izq.length;
		double atras = (ultimoNanos - fin) / 1e9;
		for (int k = 0; k < n; k++) {
			long p = (long) (cabeza - (atras + (double) (n - k) / frecuencia) * pista.getSampleRate());
			if (p < descartados || p >= escritos)
				continue;
			int i = (int) ((p - descartados) * ch);
			izq[k] += datos[i] * gananciaIzq;
			der[k] += datos[ch == 1 ? i : i + 1] * gananciaDer;
		}
	}
}
