/*
 * Shows the invite offer page from intro_invite, with formatted info text, a skip button and an
 * offer button. Skip hands off to the host's onBackPressed, which IntroActivity turns into leaving
 * the intro. The offer button opens the address held in the intro_offer_link string.
 */
package unique.packagename.registration.intro.offer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import betlic.fortis.yungo.R;

import com.jalvatra.logging.Logger;

import unique.packagename.VippieFragment;

/**
 * This fragment shows an offer to invite friends and get free call time.
 * 
 * @see unique.packagename.registration.intro.IntroActivity
 */
public final class InviteFragment extends VippieFragment {
    
    private LinearLayout skipButton;
    private LinearLayout offerButton;

    private TextView infoText;

    /**
     * Set from getActivity in onActivityCreated and read by both click handlers.
     */
    Activity activity;
    
    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
        final Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.intro_invite, container, false);
        this.skipButton = (LinearLayout)v.findViewById(R.id.skip);
        this.offerButton = (LinearLayout)v.findViewById(R.id.offer);
        this.infoText = (TextView)v.findViewById(R.id.info_text);
        return v;
    }
    
    @Override
    public final void onActivityCreated(final Bundle savedInstanceState) {
        Logger.trace();
        this.activity = this.getActivity();
        // intro_invite is used as a format string with the app name filled in. The result is
        // parsed as HTML, so its markup shows as styled text.
        this.infoText.setText(Html.fromHtml(String.format(this.activity.getString(R.string.intro_invite),
            this.activity.getString(R.string.app_name))));
        this.skipButton.setOnClickListener(new View.OnClickListener() {

            /**
             * Skip contact inviting offer to friends
             */
            @Override
            public final void onClick(final View v) {
                if (InviteFragment.this.activity != null) {
                    InviteFragment.this.activity.onBackPressed();
                }
            }
        });

        this.offerButton.setOnClickListener(new View.OnClickListener() {

            /**
             * Show Web page with the offer of getting minutes out of
             * inviting friends.
             */
            @Override
            public final void onClick(final View v) {
                // The address comes from string resources and is sent as an ACTION_VIEW intent,
                // which leaves the system to choose an app that can open it.
                final Uri uri = Uri.parse(InviteFragment.this.activity.getString(R.string.intro_offer_link));
                final Intent webIntent = new Intent(Intent.ACTION_VIEW, uri);
                InviteFragment.this.activity.startActivity(webIntent);
            }
        });
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * No title for this fragment
     */
    @Override
    public final String getTitle(final Context context) {
        return null;
    }

}
