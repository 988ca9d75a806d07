/* Replacement for the sound-message library's player listener (the library is not served here). */
package voice.encoder;

public interface VoicePlayerListener {
	void onPlayStart(VoicePlayer player);

	void onPlayEnd(VoicePlayer player);
}
