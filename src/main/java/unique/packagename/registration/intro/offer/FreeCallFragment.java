/*
 * Shows the free-call offer page. onCreateView inflates intro_free_call and keeps its views, then
 * onActivityCreated fills in the text and wires three buttons. The Twitter and Facebook buttons
 * open share dialogs through a ShareHelper built for the host activity. The skip button calls the
 * activity's onBackPressed, which in IntroActivity ends the intro.
 */
package unique.packagename.registration.intro.offer;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import betlic.fortis.yungo.R;

import com.jalvatra.logging.Logger;

import unique.packagename.VippieFragment;
import unique.packagename.features.tellfriend.ShareHelper;

/**
 * Fragment with simple offer - inviting friend and getting free call
 */
public final class FreeCallFragment extends VippieFragment {

    /**
     * Created in onActivityCreated only when an activity is attached, and null otherwise.
     */
    ShareHelper tellFriend = null;

    private Activity activity;
    private ImageButton tweetButton;
    private ImageButton faceButton;
    private LinearLayout skipButton;

    private TextView infoText;

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
        final Bundle savedInstanceState) {
        // Inflated with attachToRoot set to false, because the fragment's returned view is added
        // to the container by the fragment system.
        final View v = inflater.inflate(R.layout.intro_free_call, container, false);

        this.tweetButton = (ImageButton)v.findViewById(R.id.tweet);
        this.faceButton = (ImageButton)v.findViewById(R.id.face);
        this.skipButton = (LinearLayout)v.findViewById(R.id.skip);
        this.infoText = (TextView)v.findViewById(R.id.info_text);

        return v;
    }

    @Override
    public final void onActivityCreated(final Bundle savedInstanceState) {
        Logger.trace();
        this.activity = this.getActivity();

        if (this.activity != null) {
            this.tellFriend = new ShareHelper(this.activity);
        }
        // set info text
        this.infoText.setText(Html.fromHtml(String.format(this.activity.getString(R.string.intro_free_calls),
            this.activity.getString(R.string.app_name))));
        // set twitter button action
        this.tweetButton.setOnClickListener(new View.OnClickListener() {

            /**
             * Show user Inviting dialog for Twitter
             */
            @Override
            public final void onClick(final View v) {
                // The handler checks activity rather than tellFriend because both are set
                // together, so tellFriend exists whenever activity is non-null.
                if (FreeCallFragment.this.activity != null) {
                    FreeCallFragment.this.tellFriend.showTwitterDialog();
                }
            }
        });
        // set facebook button action
        this.faceButton.setOnClickListener(new View.OnClickListener() {

            /**
             * Show user inviting dialog for Facebook
             */
            @Override
            public final void onClick(final View v) {
                if (FreeCallFragment.this.activity != null) {
                    FreeCallFragment.this.tellFriend.showFacebookDialog();
                }
            }
        });
        // propose user to skip this step by tapping close button
        this.skipButton.setOnClickListener(new View.OnClickListener() {

            /**
             * Skip intro by tapping close button
             */
            @Override
            public final void onClick(final View v) {
                if (FreeCallFragment.this.activity != null) {
                    // The host's onBackPressed decides what skipping does; IntroActivity maps it
                    // to skipIntro.
                    FreeCallFragment.this.activity.onBackPressed();
                }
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
