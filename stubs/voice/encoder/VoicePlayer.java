/*
 * Replacement for the sound-message library's player (the library is not served here). It plays
 * a symbol string as tones: a start tone, one tone per hex digit (the tone of freqs[digit], or
 * the repeat tone for a digit equal to the tone before it, so that two tones in a row always
 * differ), then an end tone, written to an AudioTrack on a worker thread.
 */
package voice.encoder;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class VoicePlayer {
	public static final int SAMPLE_RATE = 44100;
	/** Samples per tone: 60 ms. */
	public static final int TONE_SAMPLES = SAMPLE_RATE * 60 / 1000;
	public static final int TONE_START = 16;
	public static final int TONE_END = 17;
	public static final int TONE_REPEAT = 18;

	private int[] freqs;
	private VoicePlayerListener listener;

	public void setFreqs(int[] freqs) {
		this.freqs = freqs;
	}

	public void setListener(VoicePlayerListener listener) {
		this.listener = listener;
	}

	/** The 16-bit little-endian PCM of the symbols, with 100 ms of silence around them. */
	public byte[] synthesize(String symbols) {
		int silence = SAMPLE_RATE / 10;
		int tones = symbols.length() + 2;
		byte[] pcm = new byte[2 * (2 * silence + tones * TONE_SAMPLES)];
		int position = silence;
		int last = -1;
		for (int i = 0; i < tones; i++) {
			int tone;
			if (i == 0) {
				tone = TONE_START;
			} else if (i == tones - 1) {
				tone = TONE_END;
			} else {
				int digit = Character.digit(symbols.charAt(i - 1), 16);
				tone = digit == last ? TONE_REPEAT : digit;
			}
			last = tone;
			double step = 2 * Math.PI * freqs[tone] / SAMPLE_RATE;
			for (int s = 0; s < TONE_SAMPLES; s++, position++) {
				short sample = (short) (Math.sin(step * s) * 16000);
				pcm[2 * position] = (byte) sample;
				pcm[2 * position + 1] = (byte) (sample >> 8);
			}
		}
		return pcm;
	}

	public void play(final String symbols) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] pcm = synthesize(symbols);
				int minBuffer = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
						AudioFormat.ENCODING_PCM_16BIT);
				AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE,
						AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
						Math.max(minBuffer, 4 * TONE_SAMPLES), AudioTrack.MODE_STREAM);
				if (listener != null) {
					listener.onPlayStart(VoicePlayer.this);
				}
				track.play();
				track.write(pcm, 0, pcm.length);
				track.stop();
				track.release();
				if (listener != null) {
					listener.onPlayEnd(VoicePlayer.this);
				}
			}
		}, "VoicePlayer").start();
	}
}
