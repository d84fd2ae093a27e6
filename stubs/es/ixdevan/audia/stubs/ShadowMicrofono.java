/*
 * STAND-IN, not the device: the phone's microphone under Robolectric. A Robolectric shadow of
 * android.media.AudioRecord (registered in src/test/resources/robolectric.properties) whose reads
 * are paced at the record's sample rate and deliver what the ShadowAltavoz tracks are playing at
 * that moment (loopback), mixed down to the record's channels; silence when nothing plays.
 */
package es.ixdevan.audia.stubs;

import android.media.AudioRecord;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Every read sleeps until its frames are due and ignores the blocking flag, whereas a real
 * AudioRecord in non-blocking mode returns at once with whatever data is available.
 */
@Implements(AudioRecord.class)
public class ShadowMicrofono {

	@RealObject
	AudioRecord grabacion;

	private long inicioNanos;
	private long leidos;

	@Implementation
	protected static int native_get_min_buff_size(int frecuencia, int canales, int formato) {
		// 100 ms of 16-bit samples
		return frecuencia / 10 * 2 * Math.max(1, Integer.bitCount(canales));
	}

	@Implementation
	protected int native_start(int evento, int sesion) {
		inicioNanos = System.nanoTime();
		leidos = 0;
		return AudioRecord.SUCCESS;
	}

	@Implementation
	protected int native_read_in_short_array(short[] audio, int offset, int tam, boolean bloqueante) {
		int ch = grabacion.getChannelCount();
		int frec = grabacion.getSampleRate();
		int frames = tam / ch;
		// Waits until these frames have been "heard"
		long listo = inicioNanos + (long) ((leidos + frames) * 1e9 / frec);
		long espera = listo - System.nanoTime();
		if (espera > 0) {
			try {
				Thread.sleep(espera / 1000000, (int) (espera % 1000000));
			} catch (InterruptedException e) {
				return 0;
			}
		}
		leidos += frames;
		float[] izq = new float[frames];
		float[] der = new float[frames];
		for (ShadowAltavoz a : ShadowAltavoz.activos)
			a.mezcla(izq, der, frec, listo);
		for (int k = 0; k < frames; k++) {
			for (int c = 0; c < ch; c++) {
				float v = ch == 1 ? (izq[k] + der[k]) / 2 : (c == 0 ? izq[k] : der[k]);
				audio[offset + k * ch + c] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, v));
			}
		}
		return frames * ch;
	}
}
