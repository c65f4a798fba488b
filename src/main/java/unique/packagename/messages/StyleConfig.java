/*
 * Holds a text label together with an optional style resource and an optional color resource. The
 * constructor leaves the label null.
 */
package unique.packagename.messages;

import android.support.annotation.ColorRes;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;

public final class StyleConfig
{
	public String label;
	public Integer styleRes;
	public Integer colorRes;

	public StyleConfig(@Nullable @StyleRes Integer styleRes, @Nullable @ColorRes Integer colorRes)
	{
		this.styleRes = styleRes;
		this.colorRes = colorRes;
	}
}
