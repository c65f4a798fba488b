package unique.packagename.messages.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import betlic.fortis.yungo.R;

import com.jalvatra.log.Logger;

/**
 *  Pagination (ViewPager) based grid of emoticons
 */
public class HorizontalEmotIconsPicker extends ViewPager {
	private EmotIconsPagerAdapter adapter;
	
	public HorizontalEmotIconsPicker(Context context) {
		super(context);
		setupAdapter(context);
	}
	
	public HorizontalEmotIconsPicker(Context context, AttributeSet atts) {
		super(context, atts);	
		setupAdapter(context);
	}
	
	private void setupAdapter(Context c) {
		adapter = new EmotIconsPagerAdapter(c);
		setAdapter(adapter);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int modeW = MeasureSpec.getMode(widthMeasureSpec);
		int sizeW = MeasureSpec.getSize(widthMeasureSpec);
		
		int modeH = MeasureSpec.getMode(heightMeasureSpec);
		int sizeH = MeasureSpec.getSize(heightMeasureSpec);
		
		int iconSize = getResources().getDimensionPixelSize(R.dimen.emot_icons_picker_icon_width);
		int iconHeight = getResources().getDimensionPixelSize(R.dimen.emot_icons_picker_icon_height);
		int iconPadding = getResources().getDimensionPixelSize(R.dimen.emot_icons_picker_icon_padding);
		int maxHeight = getResources().getDimensionPixelSize(R.dimen.emot_icons_picker_max_height);
		// Columns that fit across the given width; each cell is the icon plus padding on both
		// sides. Example: width 480, icon 40, padding 4 gives 480 / 48 = 10.
		int columnCount = sizeW / (iconSize + iconPadding * 2);		
		
		columnCount = Math.max(1, columnCount);
		// Row count per page is half the full grid's rows, rounded up. Example: 45 emoticons in 10
		// columns need 5 rows, so a page gets ceil(5 / 2) = 3.
		int rows = (int)Math.ceil((int)Math.ceil((double)adapter.emots.length / columnCount) / 2.0);
		// Example: icon height 40, padding 4, 3 rows gives 48 * 3 + 16 = 160.
		int height = (iconHeight + iconPadding * 2) * rows + iconPadding * 4;
		
		String.format("EMOTS maxH:%d H:%d rows : %d iconSize:%d iconPadding:%d", maxHeight, height, rows, iconHeight, iconPadding);
		Logger.debug();
		
		// The height is forced to the computed value, whatever height the parent offered.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		
		// configure grid adapter and notify
		adapter.itemsPerPage = rows * columnCount;
		adapter.columnCount = columnCount;
		
		adapter.iconWidth = iconSize;
		adapter.iconHeight = iconHeight;
		adapter.iconPadding = iconPadding;
		
		// Page count is rounded up. Example: 45 emoticons at 30 per page give 1 full page plus 15
		// left, so 2.
		adapter.pageCount = adapter.emots.length / adapter.itemsPerPage;
		
		if(adapter.emots.length % adapter.itemsPerPage > 0)
			adapter.pageCount++; 
		
		adapter.notifyDataSetChanged();
	}

	public void setEmotIconPickedListener(EmotIconPickedListener listener) {
		adapter.listener = listener;			
	}

	@Override
	protected void onDetachedFromWindow() {	
		// Drop the listener on detach so grid clicks no longer reach it.
		adapter.listener = null;
		
		super.onDetachedFromWindow();
	}
}
