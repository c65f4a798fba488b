package unique.packagename.messages.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

import betlic.fortis.yungo.R;

import java.util.ArrayList;
import java.util.HashSet;

import unique.packagename.messages.Emoticon;
import unique.packagename.messages.Emoticons;

/**
 *  Adapter for pagination
 */
final class EmotIconsPagerAdapter extends PagerAdapter {
	private Context context;
	/**
	 * These values are written by the picker's onMeasure; until then pageCount is 0 and the pager
	 * shows no pages.
	 */
	int itemsPerPage;
	int columnCount;
	int pageCount;
	
	int iconWidth;
	int iconHeight;
	int iconPadding;
	
	Emoticon[] emots;
	EmotIconPickedListener listener;
	
	public EmotIconsPagerAdapter(Context context) {
		this.context = context;		
		
		Emoticon[] emots = Emoticons.getEmoticons();
		HashSet<Object> set = new HashSet<Object>();
		ArrayList<Emoticon> list = new ArrayList<Emoticon>(); 
		
		// Keeps only the first emoticon for each icon resource and preserves the original order,
		// so no picture appears twice.
		for (Emoticon e : emots) {
			Object key = e.iconResId;
			if(!set.contains(key)) {
				set.add(key); 
				list.add(e);
			}		
		}
		
		Emoticon[] unique = new Emoticon[list.size()];
		list.toArray(unique);
		
		this.emots = unique;
	}

	@Override
	public final boolean isViewFromObject(View view, Object obj) {		
		// The page's key object is its GridView, as returned by instantiateItem.
		return view.equals(obj);
	}
	
	@Override
	public final int getCount() { return pageCount; }
	
	@Override
    public final Object instantiateItem(View pager, int position) {
		GridView grid = new GridView(context);
		
		grid.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		grid.setHorizontalSpacing(0);
		grid.setVerticalSpacing(0);
		grid.setNumColumns(columnCount);		
		grid.setGravity(Gravity.CENTER);		
		grid.setOnItemClickListener(new GridItemClickListener(this));
		// Only top padding is set; the cells carry their own padding.
		grid.setPadding(0,
		context.getResources().getDimensionPixelSize(R.dimen.emot_icons_picker_icon_padding), 0, 0);
		
		// Index of this page's first emoticon. Example: page 2 at 30 per page starts at 60.
		int fromIndex = position * itemsPerPage;
		ListAdapter gridAdapter = new EmotIconsGridAdapter(
				context, emots, fromIndex, itemsPerPage, iconWidth, iconHeight, iconPadding);
		
		grid.setAdapter(gridAdapter);	
		((ViewPager)pager).addView(grid, 0);
		
        return grid;		
	}
	
	
	@Override
    public final void destroyItem(View pager, int position, Object view) {
		((ViewPager)pager).removeView((GridView)view);
	}
}
