/*
 * Supplies drawables for img tags when message HTML is parsed. Each tag source is mapped to an
 * emoticon resource and drawn at a fixed size, which the constructor reads once from dimension
 * resources. Any failure returns null instead of throwing.
 */
package unique.packagename.messages;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;

import betlic.fortis.yungo.R;

import com.jalvatra.logging.Logger;

/**
 * Imagegetter class for emot icons. It is needed for messages
 */
public final class EmotIconsImageGetter implements Html.ImageGetter
{
	private Context context;
	private int iconWidth, iconHeight;

	public EmotIconsImageGetter(Context context)
	{
		this.context = context;

		iconWidth = this.context.getResources().getDimensionPixelSize(R.dimen.emot_icons_message_icon_width);
		iconHeight = this.context.getResources().getDimensionPixelSize(R.dimen.emot_icons_message_icon_height);
	}

	@Override
	public Drawable getDrawable(String path)
	{
		Drawable drawable = null;

		try
		{
			// Any exception from the lookup or the resource load is caught below and becomes a
			// null result.
			int emotIcon = Emoticons.getIconResource(path);
			drawable = context.getResources().getDrawable(emotIcon);
			// The bounds have to be set, because a drawable without bounds draws at zero size
			// inside the text.
			drawable.setBounds(0, 0, iconWidth, iconHeight);
		}
		catch (Exception e)
		{
			new StringBuilder("EmotIconsImageGetter error: ").append(e);
			Logger.d();
			drawable = null;
		}

		return drawable;
	}
}
