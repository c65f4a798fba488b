/*
 * Base for the intro slides, each of which shows a web page. Subclasses supply a page number and
 * an address. This class loads the address into a WebView, sets the button label from the number
 * and shows load progress. Views are looked up in onCreateView and used in onActivityCreated, and
 * skip sends the host activity a back press.
 */
package unique.packagename.registration.intro.pages;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import betlic.fortis.yungo.R;

import com.jalvatra.logging.Logger;

import unique.packagename.VippieFragment;

/**
 * This fragment shows single of number of first viewPager pages
 * 
 * @see unique.packagename.registration.intro.IntroActivity
 */
@SuppressLint("ValidFragment")
public abstract class WebPageFragment extends VippieFragment {

    /**
     * Address last loaded, taken from getPageUrl in onActivityCreated.
     */
    private String url;
    private WebView webView;
    private TextView goLabel;
    private LinearLayout skipButton;
    private ImageView dotsIndicator;
    ProgressBar progressBar;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
        final Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.intro_web, container, false);
        this.goLabel = (TextView)v.findViewById(R.id.go);
        this.webView = (WebView)v.findViewById(R.id.view);
        this.skipButton = (LinearLayout)v.findViewById(R.id.skip);
        this.dotsIndicator = (ImageView)v.findViewById(R.id.dots);
        this.progressBar = (ProgressBar)v.findViewById(R.id.progress);

        return v;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        Logger.trace();
        // The label depends only on the page number: 3 shows intro_end, and every other number
        // shows intro_next.
        if (this.getPageNumber() == 3) {
            this.goLabel.setText(R.string.intro_end);
        } else {
            this.goLabel.setText(R.string.intro_next);
        }
        this.skipButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(final View v) {
                // getActivity is read when the button is tapped, so the back press goes to
                // whichever activity hosts the fragment at that moment.
                WebPageFragment.this.getActivity().onBackPressed();
            }
        });

        this.url = this.getPageUrl();
        this.webView.loadUrl(this.url);
        // The chrome client only drives the progress bar; no other callback is overridden.
        this.webView.setWebChromeClient(new WebChromeClient() {

            /**
             * Progress bar set update
             */
            public final void onProgressChanged(final WebView view, final int progress) {
                // On any report under 100, the bar is made visible if it is hidden, then set to
                // the value; at 100 it is set and hidden again. For reports of 30, 70 and 100, the
                // bar appears at 30, moves to 70, and disappears after 100.
                if (progress < 100 && (WebPageFragment.this.progressBar.getVisibility() == ProgressBar.GONE)) {
                    WebPageFragment.this.progressBar.setVisibility(ProgressBar.VISIBLE);
                }
                WebPageFragment.this.progressBar.setProgress(progress);// updating
                // process
                // bar
                if (progress == 100) {
                    WebPageFragment.this.progressBar.setVisibility(ProgressBar.GONE);
                }
            }
        });
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Number of slide page
     * 
     * @return 1,2 or 3
     */
    public abstract int getPageNumber();

    /**
     * Address of the page to show.
     * 
     * @return String containing address of page.
     */
    public abstract String getPageUrl();


}
