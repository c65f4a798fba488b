/*
 * Plays an authenticated URL, doing the network work on a background thread before preparing.
 * prepare() only binds clicks and starts that thread. The thread makes one authenticated GET to
 * the URL and ignores the reply, then sets the data source with the same Basic header, calls
 * onLoaded, applies speaker state, looping and routing, and calls load(), which prepares
 * asynchronously without starting playback. onLoaded is therefore called on the background thread.
 */
package unique.packagename.features.player.playback;

import android.app.Activity;
import android.util.Base64;

import com.jalvatra.account.Account2;
import com.jalvatra.log.Logger;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import unique.packagename.VippieApplication;

public final class UrlAudioPlayer extends AudioPlayer
{
    public UrlAudioPlayer(Activity activity)
    {
        super(activity);
    }

    @Override
    public final AudioPlayer prepare()
    {
        // The speaker, looping and routing steps of the base prepare() are left out here because
        // the background thread runs them once the source is set.
        bindClickListeners();
        prepareSource();
        return this;
    }

    @Override
    protected final void prepareSource()
    {
        new Thread(new Runnable()
        {
            @Override
            public final void run()
            {
                Map<String, String> headers = new HashMap<>();
                Account2 account = VippieApplication.getSettings();
                String auth = String.format("%s:%s", account.getUsername(), account.getPassword());
                String encoded = Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP);
                String theBasicAuth = "Basic " + encoded;
                headers.put("Authorization", theBasicAuth);
                // authenticated request to the source before it is handed to the player
                try
                {
                    // A failed request is only printed; the player still gets the source
                    // afterwards.
                    URL url = new URL(sourceUri.toString());
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestProperty("Authorization", headers.get("Authorization"));
                    urlConnection.setRequestMethod("GET");
                    urlConnection.connect();
                    //noinspection ResultOfMethodCallIgnored
                    urlConnection.getResponseCode();
                    urlConnection.disconnect();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }

                try
                {
                    mediaPlayer.setDataSource(activity, sourceUri, headers);
                }
                catch (IOException e)
                {
                    Logger.error("Audio Play Exception ", e);
                }

                // Runs on the worker thread, before preparation begins.
                if (listener != null)
                    listener.onLoaded();
                updateSpeakerButton();
                applyLooping();
                configureAudioRouting();
                load();
            }
        }).start();
    }
}
