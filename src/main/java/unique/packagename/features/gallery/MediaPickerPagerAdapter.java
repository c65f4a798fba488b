/*
 * Supplies the picker's view pager with up to two MediaAlbumFragment tabs, photos before videos,
 * as the constructor flags allow. Each page title is chosen by that fragment's source, not by its
 * position. So when only videos are shown, page 0 still gets the video title.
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

final class MediaPickerPagerAdapter extends FragmentPagerAdapter {
    ArrayList<TitleProvider> fragments = new ArrayList<>();
    MediaPickerActivity activity;
    String[] titles;

    public MediaPickerPagerAdapter(MediaPickerActivity activity, FragmentManager fm, boolean showphotos, boolean showvideos) {
        super(fm);
        this.activity = activity;
        titles = new String[]{
                activity.getString(R.string.tab_images),
                activity.getString(R.string.tab_video)
        };

        if (showphotos) {
            MediaAlbumFragment photosInFolderFragment = MediaAlbumFragment.newInstance();
            fragments.add(photosInFolderFragment);
        }
        if (showvideos) {
            // The photos fragment keeps whatever source newInstance gives it; only the video
            // fragment is assigned VIDEOS here.
            MediaAlbumFragment videosInFolderFragment = MediaAlbumFragment.newInstance();
            videosInFolderFragment.source=MediaSource.VIDEOS;
            fragments.add(videosInFolderFragment);
        }
    }

    @Override
    public final Fragment getItem(int position) {
        return (Fragment) fragments.get(position);
    }

    @Override
    public final int getCount() {
        return fragments.size();
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        SpannableString s = new SpannableString(titles[((MediaAlbumFragment) fragments.get(position)).source == MediaSource.VIDEOS ? 1 : 0]);
        // The custom typeface covers the whole title, inclusive at both ends.
        s.setSpan(new CustomTypefaceSpan(), 0, s.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return s;
    }
}
