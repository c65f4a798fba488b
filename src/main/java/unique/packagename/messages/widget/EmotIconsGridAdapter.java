package unique.packagename.messages.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import unique.packagename.messages.Emoticon;

/**
 *  Streams prepared Emoticons list, through given view constraints
 */
final class EmotIconsGridAdapter extends BaseAdapter {		
	private Emoticon[] emots;
	private int pageSize;
	private int offset;
	private Context context;	
	private int iconWidth;
	private int iconHeight;
	private int padding;	
	private int cellWidth;
	private int cellHeight;
	
	public EmotIconsGridAdapter(
			Context context, Emoticon[] emots, int offset, int pageSize, int iconWidth, int iconHeight, int padding) {
		this.emots = emots;
		this.offset = offset;
		this.pageSize = pageSize;
		this.context = context;
		
		this.iconWidth = iconWidth;
		this.iconHeight = iconHeight;
		this.padding = padding;	
		
		// Cell size includes padding on both sides, matching the cell width the picker uses to
		// count columns.
		this.cellWidth = iconWidth + 2 * padding;
		this.cellHeight = iconHeight + 2 * padding;				
	}

	@Override
	public final int getCount() { return Math.min(pageSize, emots.length - offset); }

	/**
	 * Position counts from this page's first cell; offset turns it into an index in the shared
	 * array.
	 */
	@Override
	public final Object getItem(int position) { return emots[offset + position]; }

	/**
	 * Every item has id 0, so ids cannot tell items apart.
	 */
	@Override
	public final long getItemId(int position) { return 0; }

	@Override
	public final View getView(int position, View cell, ViewGroup grid) {
		ImageView image;
		
		// A recycled cell may have shown another emoticon, so every property is set again below.
		if(cell != null)
			image = (ImageView)cell;
		else
			image = new ImageView(context);				
		
		Emoticon emot = (Emoticon)getItem(position);
		
		image.setLayoutParams(new AbsListView.LayoutParams(cellWidth, cellHeight));
		image.setImageResource(emot.iconResId);
		image.setAdjustViewBounds(true);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);		
		image.setPadding(padding, padding, padding, padding);
		
		return image;
	}	
}
