/*
 * Shows the call-rates page from intro_rates with two buttons. Skip hands off to the host's
 * onBackPressed, and rates opens the intro_rates_link address. Views are found in onCreateView and
 * the listeners are attached in onActivityCreated, so the views must exist before the handlers are
 * set.
 */
package unique.packagename.registration.intro.offer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import betlic.fortis.yungo.R;

import com.jalvatra.logging.Logger;

import unique.packagename.VippieFragment;

/**
 * Fragment offering a look at the call rates
 */
public final class RatesFragment extends VippieFragment {

    private LinearLayout skipButton;
    private LinearLayout ratesButton;

    /**
     * Captured in onActivityCreated and used by the listeners when a button is tapped.
     */
    Activity activity;

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
        final Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.intro_rates, container, false);
        this.skipButton = (LinearLayout)v.findViewById(R.id.skip);
        this.ratesButton = (LinearLayout)v.findViewById(R.id.rates);
        return v;
    }

    @Override
    public final void onActivityCreated(final Bundle savedInstanceState) {
        Logger.trace();
        this.activity = this.getActivity();
        
        this.skipButton.setOnClickListener(new View.OnClickListener() {

            /**
             * Skip viewing rates of calls
             */
            @Override
            public final void onClick(final View v) {
                // In IntroActivity, onBackPressed stores the intro flag and moves on to Main.
                if (RatesFragment.this.activity != null) {
                    RatesFragment.this.activity.onBackPressed();
                }
            }
        });
        this.ratesButton.setOnClickListener(new View.OnClickListener() {

            /**
             * Show Web page with rates for line owner.
             */
            @Override
            public final void onClick(final View v) {
                // ACTION_VIEW on the parsed address lets the system choose the app that opens the
                // rates page.
                final Uri uri = Uri.parse(RatesFragment.this.activity.getString(R.string.intro_rates_link));
                final Intent webIntent = new Intent(Intent.ACTION_VIEW, uri);
                RatesFragment.this.activity.startActivity(webIntent);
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
