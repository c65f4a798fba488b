/*
 * Handlers that report whether they accept a message, then act on it.
 */
package unique.packagename.commands;

import android.content.Context;

public interface CommandHandler {

	boolean accepts(String message);
	void handle(Context context, String text);

}
