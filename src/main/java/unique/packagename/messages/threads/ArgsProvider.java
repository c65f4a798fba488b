/*
 * Supplies the selection arguments for a query, taken from a fragment's argument bundle.
 */
package unique.packagename.messages.threads;

import android.os.Bundle;

interface ArgsProvider {
	String[] provideArgs(Bundle arguments);
}
