/*
 * Screen for editing a private key and a public key as PEM text. On creation each field is filled
 * from its own app file. Save writes both fields back to those files and closes the activity. A
 * long press on a field opens a context menu to paste, load from a file, or clear. The menu group
 * id carries the view id of the field, so the selection handler knows which field to change.
 * Loading from a file starts a system picker, and its request code tells onActivityResult which
 * field should receive the chosen file's text.
 */
package unique.packagename.settings.cert;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.ClipboardManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import betlic.fortis.yungo.R;

import com.jalvatra.log.Logger;

import java.io.File;

import unique.packagename.VippieFragment;
import unique.packagename.util.StorageUtils;

public final class DtlsKeyStoreFragment extends VippieFragment {
    @Override
    public final String getTitle(Context context) {
        return context.getString(R.string.settings_dtls_key_store);
    }

    EditText privateKeyEdit;
    EditText publicKeyEdit;
    /**
     * CertFiles has only static methods, so every call below goes through the class and not
     * through this instance.
     */
    private CertFiles certFiles = new CertFiles();

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.cert_chooser_activity, container, false);
        privateKeyEdit = (EditText) root.findViewById(R.id.private_key_pem);
        publicKeyEdit = (EditText) root.findViewById(R.id.public_key_pem);
        // The file names here must match the ones used on save, or saved keys will not show up
        // again.
        privateKeyEdit.setText(CertFiles.readAppFile(getActivity(), "private_pem.data"));
        publicKeyEdit.setText(CertFiles.readAppFile(getActivity(), "public_pem.data"));
        Button btn = (Button) root.findViewById(R.id.save);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity context = getActivity();
                CertFiles.writeAppFile(context, privateKeyEdit.getText().toString(), "private_pem.data");
                CertFiles.writeAppFile(context, publicKeyEdit.getText().toString(), "public_pem.data");
                // Closes the screen straight after both writes. A failed write is only logged, so
                // the screen closes in that case too.
                getActivity().finish();
            }
        });
        return root;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fields are only assigned in onCreateView, which runs before this method, so they are
        // non-null here.
        registerForContextMenu(privateKeyEdit);
        registerForContextMenu(publicKeyEdit);
    }

    @Override
    public final void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
        final int id = v.getId();
        // The group id is set to the id of the field that was long-pressed, and
        // onContextItemSelected reads it back to pick the field. The item ids are the constants
        // declared below.
        menu.add(id, DtlsKeyStorePaste, 0, R.string.menu_paste);
        menu.add(id, DtlsKeyStoreFromFile, 0, R.string.menu_from_file);
        menu.add(id, DtlsKeyStoreClear, 0, R.string.menu_clear);
    }

    private static final int DtlsKeyStorePaste = 0;
    private static final int DtlsKeyStoreFromFile = 1;
    private static final int DtlsKeyStoreClear = 2;

    @Override
    public final boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case DtlsKeyStorePaste:
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                if (item.getGroupId() == R.id.private_key_pem) {
                    privateKeyEdit.setText(clipboard.getText());
                }
                else if (item.getGroupId() == R.id.public_key_pem) {
                    publicKeyEdit.setText(clipboard.getText());
                }
                break;
            case DtlsKeyStoreFromFile:
                if (item.getGroupId() == R.id.private_key_pem) {
                    // Request code 1 means the private key and 0 means the public key.
                    // onActivityResult sends code 0 to the public field and any other code to the
                    // private field.
                    openFilePicker(1);
                }
                else if (item.getGroupId() == R.id.public_key_pem) {
                    openFilePicker(0);
                }
                break;
            case DtlsKeyStoreClear:
                if (item.getGroupId() == R.id.private_key_pem) {
                    privateKeyEdit.setText("");
                }
                else if (item.getGroupId() == R.id.public_key_pem) {
                    publicKeyEdit.setText("");
                }
                break;
        }
        return super.onContextItemSelected(item);
    }

    private void openFilePicker(int mode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Accepts any MIME type, so a PEM file with any extension can be picked.
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        try {
            startActivityForResult(Intent.createChooser(intent, "Select a File to Upload"), mode);
        }
        catch (ActivityNotFoundException ex) {
            Toast.makeText(getActivity(), "Please install a File Manager.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick does not give RESULT_OK, so the fields are left as they were.
        if (resultCode == Activity.RESULT_OK) {
            // Get the Uri of the selected file
            Uri uri = data.getData();
            new StringBuilder("File Uri: ").append(uri.toString());
            Logger.info();
            // A content Uri cannot be opened as a File, so it is turned into a file system path
            // first. If no path can be found, the result is ignored.
            String path = StorageUtils.getPath((Context) getActivity(), uri);
            if (path != null) {
                Logger.info();
                if (requestCode == 0) {// public picker
                    publicKeyEdit.setText(CertFiles.readFile(new File(path)));
                }
                else {// private key picker
                    privateKeyEdit.setText(CertFiles.readFile(new File(path)));
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
