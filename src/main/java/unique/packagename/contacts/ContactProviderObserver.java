/*
 * Forwards content changes on the provider's URI to BaseContactProvider, whose constructor
 * registers it.
 */
package unique.packagename.contacts;

import android.database.ContentObserver;

import com.jalvatra.log.Logger;

final class ContactProviderObserver extends ContentObserver
{
	final BaseContactProvider provider;

	public ContactProviderObserver( BaseContactProvider provider )
	{
		super( null );
		this.provider = provider;
	}

	@Override
	public final void onChange( boolean selfChange )
	{
		super.onChange( selfChange );
		Logger.trace();
		// The cache is cleared before listeners are told, so any listener that reads contacts
		// starts from an empty cache.
		provider.clearCache( );
		provider.notifyListeners( );
	}
}
