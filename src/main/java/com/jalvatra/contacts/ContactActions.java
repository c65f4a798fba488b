package com.jalvatra.contacts;

import android.content.Intent;
import android.graphics.Bitmap;

import unique.packagename.util.BitmapListener;

/**
 * Interface used to perform actions on contacts.
 */
@Deprecated
public interface ContactActions {
	/**
	 * Callback that is called after {@link Contact} was added/updated/deleted
	 * in local store.
	 */
	void onContactUpdated(Contact contact);

	/**
	 * Loads local contact avatar from store. Can return null if there is no
	 * avatar for contact
	 * 
	 * @param contact
	 *            Contact to load avatar for.
	 * @param callback
	 *            Optional, asyncronius load callback.
	 */
	@Deprecated
	Bitmap loadAvatar(Contact contact, BitmapListener<Contact> callback);

	/**
	 * Creates Intent to view contact. Can return null.
	 * 
	 * @param contact
	 *            Contact to view.
	 */
	Intent createViewIntent(Contact contact);
}
