package unique.packagename.messages.widget;

import unique.packagename.messages.Emoticon;

/**
 *  Notifies when emoticon was picked
 */
public interface EmotIconPickedListener {
	/**
	 * Receives the emoticon whose grid cell was clicked.
	 */
	void onEmotPicked(Emoticon emot);
}
