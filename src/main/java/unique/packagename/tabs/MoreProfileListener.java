/*
 * Profile callback given to UserProfileManager by MoreFragment: on load it shows the phone from
 * the fragment's profile field, not from the argument; errors are ignored.
 */
package unique.packagename.tabs;

import unique.packagename.features.profile.ProfileInfo;
import unique.packagename.features.profile.ProfileListener;

final class MoreProfileListener implements ProfileListener
{
    final MoreFragment moreFragment;

    MoreProfileListener(MoreFragment moreFragment)
    {
	this.moreFragment = moreFragment;
    }

    @Override
    public final void onProfileLoaded(ProfileInfo profile)
    {
	moreFragment.setContactsInfo(moreFragment.profile.getPhone());
    }

    @Override
    public final void onError()
    {
    }
}
