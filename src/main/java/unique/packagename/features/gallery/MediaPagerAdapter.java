/*
 * Supplies the three tabs of GalleryActivity: a GalleryFragment for media, then file-attachment
 * and link-attachment event lists. All fragments are created up front in the constructor from the
 * launching intent's "contactnumber" and "chattype" extras, so the intent must carry extras. The
 * chat type picks free-chat filters for the last two tabs, and any other type gets the group-chat
 * filters.
 */
package unique.packagename.features.gallery;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.Spannable;
import android.text.SpannableString;

import betlic.fortis.yungo.R;

import java.util.ArrayList;

import unique.packagename.TitleProvider;
import unique.packagename.dialog.CustomTypefaceSpan;
import unique.packagename.messages.threads.EventThreadFragment;
import unique.packagename.messages.threads.EventTypeFilter;
import unique.packagename.widget.PolicyOptionsChatFragment;

final class MediaPagerAdapter extends FragmentPagerAdapter {
    ArrayList<TitleProvider> fragments;
    
    String[] tabTitles;

    final GalleryActivity activity;

    public MediaPagerAdapter(GalleryActivity activity, final FragmentManager fm) {
        super(fm);
        this.activity = activity;

        fragments = new ArrayList<TitleProvider>();
        tabTitles = new String[] {
        		activity.getString(R.string.tab_media),
        		activity.getString(R.string.tab_docs),
        		activity.getString(R.string.tab_links)
        	};
        // The chat-type extra is cast to the chat type enum, so it must have been stored as that
        // type or be null.
        fragments.add(GalleryFragment.newInstance(
                activity.getIntent().getStringExtra("contactnumber"), (PolicyOptionsChatFragment.ChatType) activity
                        .getIntent().getExtras().get("chattype")));

        // An identity comparison is enough here because each enum constant is a single instance.
        if(activity.getIntent().getExtras().get("chattype") == PolicyOptionsChatFragment.ChatType.FREE_CHAT)
        {
        	//file attachments
        	fragments.add(EventThreadFragment.newInstance(EventTypeFilter.FILE_ATTACHMENTS_FREE_CHAT
            		, activity.getIntent().getStringExtra("contactnumber")));

            //link attachments
        	fragments.add(EventThreadFragment.newInstance(EventTypeFilter.LINK_ATTACHMENTS_FREE_CHAT
            		, activity.getIntent().getStringExtra("contactnumber")));
        }else
        {
        	    	
        	//file attachments
        	fragments.add(EventThreadFragment.newInstance(EventTypeFilter.FILE_ATTACHMENTS_GROUP_CHAT
            		, activity.getIntent().getStringExtra("contactnumber")));
        	
            //link attachments
        	fragments.add(EventThreadFragment.newInstance(EventTypeFilter.LINK_ATTACHMENTS_GROUP_CHAT
            		, activity.getIntent().getStringExtra("contactnumber")));
        }
        
       
    }

    @Override
    public final Fragment getItem(final int position) {
        // Returns the prebuilt instance for the position; positions 0 to 2 are media, files and
        // links, in the order they were added.
        return (Fragment) this.fragments.get(position);
    }

    @Override
    public final int getCount() {
        // Fixed at three, which matches both tabTitles and the fragments list, since each branch
        // adds two lists after the gallery fragment.
        return 3;
    }

    @Override
    public final CharSequence getPageTitle(int position) {
    	
    	SpannableString s = new SpannableString(tabTitles[position]);
        // The custom typeface span covers the whole title, from index 0 to its length.
        s.setSpan(new CustomTypefaceSpan(), 0, s.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return s;
    }
}
