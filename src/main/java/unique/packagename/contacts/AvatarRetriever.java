/*
 * Base task that looks up the contact for a key, asks the provider for its avatar and shows the
 * bitmap on the thread of a given handler. A bitmap can arrive two ways: returned directly from
 * loadAvatar in run, or through onBitmapLoaded, since this task is passed to the provider as its
 * listener. Both paths go through deliverAvatar, which calls applyAvatar inline when already on
 * the handler's thread and posts it otherwise. applyAvatar drops the image once the task is
 * cancelled or the activity is finishing, and otherwise hands it to the subclass's showAvatar.
 */
package unique.packagename.contacts;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;

import com.jalvatra.contacts.Contact;
import com.jalvatra.log.Logger;

import unique.packagename.util.BitmapListener;

public abstract class AvatarRetriever implements Runnable, BitmapListener<Contact> {

	protected String key;
	private Activity activity;
	private ValidityChecker validator;
	private Handler handler;
	/**
	 * Starts true and only cancel changes it, to false. Access is synchronized so a cancel made on
	 * one thread is seen by applyAvatar on another.
	 */
	private boolean active = true;

	public AvatarRetriever(String key, Activity activity, Handler handler) {
		this.key = key;
		this.validator = null;
		this.activity = activity;
		this.handler = handler;
	}

	public final synchronized void cancel() {
		active = false;
	}

	private synchronized boolean isActive() {
		return active;
	}

	@Override
	public void run() {
		try {
			String.format("ContactAvatarRetriever retrieving avatar for: %s", key);
			Logger.info();
			Contact contact = ContactSourceHolder.contactSource.findContactByNumberOrCreate(key, false);

			// When no contact is found or its id is negative, nothing is delivered at all.
			if (contact != null && contact.contactId >= 0) {
				String.format("ContactAvatarRetriever retrieving avatar for: %s", contact);
				Logger.info();

				Bitmap bitmap = BaseContactProvider.getInstance().loadAvatar(
						contact, this);

				String.format("ContactAvatarRetriever retrieving avatar for: %s - using cached image",
						key);
				Logger.info();
				// Whatever loadAvatar returns, including null, is delivered as is, so showAvatar
				// can receive null if the checks pass.
				deliverAvatar(bitmap);
			}
		} catch (Exception e) {
			new StringBuilder("ContactAvatarRetriever error loading avatar: ").append(e);
			Logger.error();
		}

	}

	@Override
	public final void onBitmapLoaded(final Bitmap bitmap) {
		String.format(
				"ContactAvatarRetriever avatar retrieving finished for: %s - image available: %b",
				key, bitmap != null);
		Logger.info();
		deliverAvatar(bitmap);
	}

	private void deliverAvatar(final Bitmap bitmapImage) {
		// When the current thread is already the handler's looper thread, applyAvatar runs
		// synchronously before this method returns instead of being posted.
		if (handler.getLooper().getThread().equals(Thread.currentThread())) {
			applyAvatar(bitmapImage);
		} else {
			handler.post(new Runnable() {

				@Override
				public void run() {
					applyAvatar(bitmapImage);
				}
			});
		}
	}

	final void applyAvatar(Bitmap bitmapImage) {
		try {
			if (isActive() == false) {
				Logger.error();
				return;
			}

			if (activity != null && activity.isFinishing()) {
				String.format(
						"ContactAvatarRetriever setting avatar for: %s - activity no longer valid",
						key);
				Logger.info();
				return;
			}

			if (validator != null && validator.isValid() == false) {
				String.format("ContactAvatarRetriever setting avatar for: %s - uri no longer valid",
						key);
				Logger.info();
				return;
			}

			new StringBuilder("ContactAvatarRetriever setting avatar for: ").append(key);
			Logger.debug();
			showAvatar(bitmapImage);
		} catch (Exception e) {
			String.format(
					"ContactAvatarRetriever error setting avatar for uri:%s e:%s",
					key, e);
			Logger.error();
		}
	}

	protected abstract void showAvatar(Bitmap bitmap);

	/**
	 * Retrievers are equal when their keys match, whatever the subclass or target view. The key
	 * must be non-null, since equals and hashCode dereference it.
	 */
	@Override
	public boolean equals(final Object o) {
		if (!(o instanceof AvatarRetriever))
			return false;
		if (o == this)
			return true;
		final AvatarRetriever ar = (AvatarRetriever) o;
		return ar.key.equals(key);
	}

	@Override
	public int hashCode() {
		return key.hashCode();
	}

}
