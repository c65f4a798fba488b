/*
 * Plays a source that requires HTTP Basic authentication by overriding prepareSource to hand the
 * player an Authorization header, made from the stored account username and password, along with
 * the URI. Everything else comes from the base player.
 */
package unique.packagename.features.player.playback;

import android.app.Activity;
import android.util.Base64;

import com.jalvatra.account.Account2;
import com.jalvatra.log.Logger;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import unique.packagename.VippieApplication;

@Deprecated
public class AuthenticatedAudioPlayer extends AudioPlayer
{
    public AuthenticatedAudioPlayer(Activity _activity)
    {
        super(_activity);
    }

    @Override
    protected final void prepareSource()
    {
        try
        {
            Map<String, String> headers = new HashMap<>();
            Account2 account = VippieApplication.getSettings();
            String auth = String.format("%s:%s", account.getUsername(), account.getPassword());
            // NO_WRAP keeps the encoded credentials on one line, with no trailing newline in the
            // header value.
            String encoded = Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP);
            String theBasicAuth = "Basic " + encoded;
            headers.put("Authorization", theBasicAuth);
            mediaPlayer.setDataSource(activity, sourceUri, headers);
        }
        catch (IOException e)
        {
            Logger.error("Audio Play Exception ", e);
        }
    }
}
