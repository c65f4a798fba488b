/*
 * Preference activity that puts a toolbar with a white back arrow and title above the settings
 * list and above each nested preference screen it opens. onPostCreate inserts the main toolbar
 * into the framework's list layout. onPreferenceTreeClick does the same inside a nested screen's
 * dialog, whose back arrow dismisses only that dialog. Both paths share setupToolbar for icon,
 * colours and title. A registrar is registered in onCreate and unregistered in onDestroy, and a
 * cleaner is released in onPause once the activity is finishing.
 */
package unique.packagename;

import android.app.Dialog;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import betlic.fortis.yungo.R;

import com.jalvatra.util.Logger;

public class SettingsActivity2 extends PreferenceActivity {
    /**
     * Registered in onCreate and unregistered in onDestroy, so its registration spans the
     * activity's lifetime.
     */
    private final FinishReceiverRegistrar lifecycle = new FinishReceiverRegistrar();
    private ResourceCleaner cleanup = new ResourceCleaner();

    @Override
    public boolean isFinishing() {
        return super.isFinishing();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        lifecycle.register(this);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        final ViewGroup root;

        // Add your custom layout to the root view before anything else
        final Toolbar toolbar;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // On API 14 and up the toolbar becomes the first child of the LinearLayout three
            // parents above the list, so it sits above the list; this assumes the framework layout
            // has exactly that nesting and type.
            LinearLayout parent = (LinearLayout) findViewById(android.R.id.list).getParent().getParent().getParent();
            toolbar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.settings_toolbar, parent, false);
            parent.addView(toolbar,0); // insert at top
        } else {
            // On older APIs the content root's first child is taken to be the list, the root is
            // emptied, and the list and then the toolbar are re-added, so the toolbar is added
            // last.
            root = (ViewGroup) findViewById(android.R.id.content);
            ListView content = (ListView) root.getChildAt(0);

            root.removeAllViews();

            toolbar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.settings_toolbar, root, false);

            int height;
            TypedValue tv = new TypedValue();
            // Padding the list top by the theme's action bar size keeps its first rows out from
            // under the toolbar; if the attribute does not resolve, the toolbar's own height is
            // used, which is 0 because it has not been laid out yet.
            if (getTheme().resolveAttribute(R.attr.actionBarSize, tv, true))
                height = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
            else // Use toolbar height
                height = toolbar.getHeight();


            content.setPadding(0, height, 0, 0);

            root.addView(content);
            root.addView(toolbar);
        }

        setupToolbar(toolbar);

        // On the main screen the back arrow finishes the whole activity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }



    @SuppressWarnings("deprecation")
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, final Preference preference) {

        // The superclass result is ignored, and this method returns false on every path.
        super.onPreferenceTreeClick(preferenceScreen, preference);

        // This adds a toolbar when we open a preference screen
        if (preference instanceof PreferenceScreen) {
            // If the dialog or a view lookup is null, the NullPointerException is caught and
            // logged, and the nested screen is left without a toolbar.
            try {
                final PreferenceScreen preferenceScreen2 = (PreferenceScreen) preference;
                final Toolbar toolbar;
                final Dialog dialog = preferenceScreen2.getDialog();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    // Here the toolbar goes into the list's direct parent, one level up, unlike
                    // the three levels used for the activity's own layout.
                    LinearLayout parent = (LinearLayout) dialog.findViewById(android.R.id.list).getParent();
                    toolbar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.settings_toolbar, parent, false);
                    parent.addView(toolbar,0); // insert at top
                } else {
                    ViewGroup root = (ViewGroup) dialog.findViewById(android.R.id.content);
                    ListView content = (ListView) root.getChildAt(0);
                    root.removeAllViews();

                    toolbar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.settings_toolbar, root, false);

                    int height;
                    TypedValue tv = new TypedValue();
                    if (getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
                        height = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
                    } else // Use toolbar height
                        height = toolbar.getHeight();


                    content.setPadding(0, height, 0, 0);

                    root.addView(content);
                    root.addView(toolbar);
                }

                setupToolbar(toolbar);
                // Replaces the settings title set by setupToolbar with the nested screen's own
                // title.
                toolbar.setTitle(preferenceScreen2.getTitle());

                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Dismissing only the dialog goes back to the previous screen instead of
                        // closing settings.
                        dialog.dismiss();
                    }
                });
            }catch (NullPointerException e){
                Logger.error("SettingsActivity the problem of creation Action bar",e);
            }
        }
        return false;
    }

    /**
     * Tints the back arrow white with SRC_ATOP so the icon keeps its shape and transparency, then
     * sets white title text and the title from getTitleText, which subclasses can override.
     */
    private void setupToolbar(Toolbar toolbar){
        final Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_back_white_24dp);
        upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(upArrow);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setTitle(getTitleText());
    }

    /**
     * @return the title shown on the toolbar
     */
    public String getTitleText() {
        return getString(R.string.settings_title);
    }

    @Override
    protected void onDestroy()
    {
        // Pairs with the register call in onCreate.
        lifecycle.unregister();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The cleaner is released only when the pause is part of the activity finishing, not when
        // the activity merely moves to the background.
        if (isFinishing()) {
            cleanup.release();
        }
    }

}
