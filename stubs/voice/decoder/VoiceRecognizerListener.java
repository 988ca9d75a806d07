/* Replacement for the sound-message library's recognizer listener (the library is not served here). */
package voice.decoder;

public interface VoiceRecognizerListener {
	void onRecognizeStart(float volume);

	/** result is 0 when the message's check holds; encoded is the symbol string heard. */
	void onRecognizeEnd(float ongoingTimeSeconds, int result, String encoded);
}
