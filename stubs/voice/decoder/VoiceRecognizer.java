/*
 * Replacement for the sound-message library's recognizer (the library is not served here). It
 * reads the microphone through AudioRecord on a worker thread, finds in each 20 ms window which
 * of the tones sounds (the native voiceRecog does the tone detection), and turns the tones the
 * VoicePlayer plays back into the symbol string, reporting the start and the end of each message.
 */
package voice.decoder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import voice.encoder.VoicePlayer;

public class VoiceRecognizer {
	static {
		System.loadLibrary("voiceRecog");
	}

	/** The strongest of the tones in the samples, or -1 when none stands out. */
	static native int detectTone(short[] samples, int count, int sampleRate, int[] freqs);

	/** A message that hears nothing for this long is given up. */
	private static final long MESSAGE_TIMEOUT_MS = 1000;

	private final int sampleRate;
	private int[] freqs;
	private VoiceRecognizerListener listener;
	private volatile boolean running = false;
	private volatile long idleLimitMs = Long.MAX_VALUE;
	private Thread thread;

	public VoiceRecognizer(int sampleRate) {
		this.sampleRate = sampleRate;
	}

	public void setFreqs(int[] freqs) {
		this.freqs = freqs;
	}

	public void setListener(VoiceRecognizerListener listener) {
		this.listener = listener;
	}

	/** Listening pauses by itself once it has heard no message for this many ms. */
	public void pause(int idleMs) {
		idleLimitMs = idleMs;
	}

	public synchronized void start() {
		if (running) {
			return;
		}
		running = true;
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				listen();
			}
		}, "VoiceRecognizer");
		thread.start();
	}

	/** Stops listening and waits for the microphone to be let go. */
	public void stop() {
		Thread listening;
		synchronized (this) {
			running = false;
			listening = thread;
		}
		if (listening != null && listening != Thread.currentThread()) {
			try {
				listening.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	private void listen() {
		int window = sampleRate / 50;
		int minBuffer = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuffer, 4 * window));
		if (record.getState() != AudioRecord.STATE_INITIALIZED) {
			record.release();
			running = false;
			return;
		}
		record.startRecording();
		short[] samples = new short[window];
		StringBuilder symbols = null;
		long messageStart = 0, lastHeard = System.currentTimeMillis();
		int candidate = -1, candidateRun = 0, accepted = -1;
		char lastDigit = '0';
		while (running) {
			int count = record.read(samples, 0, window);
			long now = System.currentTimeMillis();
			if (count > 0) {
				int tone = detectTone(samples, count, sampleRate, freqs);
				candidateRun = tone == candidate ? candidateRun + 1 : 1;
				candidate = tone;
				// A tone counts once it has filled two windows in a row, so a window that
				// straddles two tones is not taken for a third.
				if (candidateRun == 2 && tone != accepted) {
					accepted = tone;
					if (tone >= 0) {
						lastHeard = now;
					}
					if (tone == VoicePlayer.TONE_START) {
						symbols = new StringBuilder();
						messageStart = now;
						listener.onRecognizeStart(volume(samples, count));
					} else if (symbols != null && tone == VoicePlayer.TONE_END) {
						String encoded = symbols.toString();
						int result = DataDecoder.message(encoded.getBytes()) != null ? 0 : 1;
						symbols = null;
						listener.onRecognizeEnd((now - messageStart) / 1000f, result, encoded);
					} else if (symbols != null && tone >= 0) {
						lastDigit = tone == VoicePlayer.TONE_REPEAT ? lastDigit : Character.forDigit(tone, 16);
						symbols.append(lastDigit);
					}
				}
			}
			if (symbols != null && now - lastHeard > MESSAGE_TIMEOUT_MS) {
				listener.onRecognizeEnd((now - messageStart) / 1000f, 2, symbols.toString());
				symbols = null;
			}
			if (symbols == null && now - lastHeard > idleLimitMs) {
				running = false;
			}
		}
		record.stop();
		record.release();
	}

	private static float volume(short[] samples, int count) {
		double sum = 0;
		for (int i = 0; i < count; i++) {
			sum += (double) samples[i] * samples[i];
		}
		return (float) (Math.sqrt(sum / count) / 32768.0);
	}
}
