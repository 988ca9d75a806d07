/* Replacement for the sound-message library's Wi-Fi message (the library is not served here). */
package voice;

public class SSIDWiFiInfo {
	public String ssid;
	public String pwd;
}
