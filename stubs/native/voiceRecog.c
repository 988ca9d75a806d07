/*
 * Stand-in for the sound-message library's native part (libvoiceRecog; the library is not served
 * here): the tone detection of the replacement recognizer. Goertzel's filter measures the power
 * of each tone in a window of samples; the strongest wins when it stands out from the others and
 * from silence.
 */
#include <jni.h>
#include <math.h>

JNIEXPORT jint JNICALL Java_voice_decoder_VoiceRecognizer_detectTone(
		JNIEnv *env, jclass cls, jshortArray samples, jint count, jint sample_rate, jintArray freqs) {
	jsize tones = (*env)->GetArrayLength(env, freqs);
	jshort *pcm = (*env)->GetShortArrayElements(env, samples, NULL);
	jint *freq = (*env)->GetIntArrayElements(env, freqs, NULL);
	double best = 0, second = 0, energy = 0;
	int best_index = -1;
	for (int i = 0; i < count; i++) {
		energy += (double) pcm[i] * pcm[i];
	}
	for (int t = 0; t < tones; t++) {
		double coeff = 2 * cos(2 * M_PI * freq[t] / sample_rate);
		double s1 = 0, s2 = 0;
		for (int i = 0; i < count; i++) {
			double s0 = pcm[i] + coeff * s1 - s2;
			s2 = s1;
			s1 = s0;
		}
		double power = s1 * s1 + s2 * s2 - coeff * s1 * s2;
		if (power > best) {
			second = best;
			best = power;
			best_index = t;
		} else if (power > second) {
			second = power;
		}
	}
	(*env)->ReleaseShortArrayElements(env, samples, pcm, JNI_ABORT);
	(*env)->ReleaseIntArrayElements(env, freqs, freq, JNI_ABORT);
	/* Silence: under about -50 dB of full scale on average. */
	if (count == 0 || energy / count < 100.0) {
		return -1;
	}
	/* The strongest tone must lead the next one clearly. */
	if (best < 4 * second) {
		return -1;
	}
	return best_index;
}
