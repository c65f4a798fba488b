/*
 * Hosts a ContactDetailsFragment in a title-less activity. It reads a SIP address and an optional
 * Contact from the intent extras and adds the fragment into the frame of its layout.
 */
package unique.packagename.contacts.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

import betlic.fortis.yungo.R;

import com.jalvatra.contacts.Contact;
import com.jalvatra.sip.SipFormattedUri;

public class ContactBadgeFragmentActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, because Android rejects
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.details_dialog_activity);

        SipFormattedUri contactUri=getIntent().getParcelableExtra("EXTRA_URI");

        // The contact may be absent. In that case the fragment falls back to the URI's display
        // name and drops the info action.
        Contact contact = getIntent().getParcelableExtra("EXTRA_CONTACT");
        ContactDetailsFragment dialog = ContactDetailsFragment.newInstance(contactUri,contact);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.frame, dialog).commit();
    }

}
