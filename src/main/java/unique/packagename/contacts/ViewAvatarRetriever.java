/*
 * Avatar retriever that draws its bitmap into one ImageView through the shape from
 * AvatarShapeFactory. AvatarLoader creates one for each load call and stores it under the
 * requested uri.
 */
package unique.packagename.contacts;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import unique.packagename.features.avatarshape.AvatarShapeFactory;

final class ViewAvatarRetriever extends
		AvatarRetriever {

	private ImageView contactImage;
	final AvatarLoader loader;

	public ViewAvatarRetriever(
			AvatarLoader loader, String uri,
			Activity context, Handler handler, ImageView contactImage) {
		super(uri, context, handler);
		this.loader = loader;
		this.contactImage = contactImage;
	}

	@Override
	protected void showAvatar(Bitmap image) {
		AvatarShapeFactory.create().apply(contactImage, image);
	}
}
