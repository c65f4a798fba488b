/*
 * Shows a screen that opens a QR-only barcode scanner and sends the scanned text to the server.
 * onViewCreated binds the buttons and sets a caption with the portal name in bold. onClick starts
 * the scanner through BarcodeHelper, and onActivityResult receives its outcome. When a barcode is
 * returned, its display value is posted through QrConnector on a background thread, and the JSON
 * reply is parsed for its result flag or error message. Results that BarcodeHelper does not handle
 * are passed on to the superclass.
 */
package unique.packagename.features.qrCode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import betlic.fortis.yungo.R;

import com.google.android.gms.samples.vision.barcodereader.BarcodeHelper;
import com.jalvatra.log.Logger;

import org.json.JSONObject;

import unique.packagename.VippieFragment;
import unique.packagename.http.FullResponse;

public final class LoginViaQrCodeFragment extends VippieFragment implements View.OnClickListener {
    private TextView connectText;

    private View scanButton;

    private View logoutButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater pInflater, @Nullable ViewGroup pContainer, @Nullable Bundle pSavedInstanceState) {
        return pInflater.inflate(R.layout.login_via_qr_code_fragment, pContainer, false);
    }

    @Override
    public void onViewCreated(View pView, @Nullable Bundle pSavedInstanceState) {
        super.onViewCreated(pView, pSavedInstanceState);
        scanButton = pView.findViewById(R.id.web_scan_qr);
        logoutButton = pView.findViewById(R.id.web_log_out);
        connectText = (TextView) pView.findViewById(R.id.web_connect_text);
        // Html.fromHtml turns the <b> tags into bold styling, so the portal name stands out in the
        // caption.
        connectText.setText(Html.fromHtml(getString(R.string.web_connect) + " <b>" + getString(R.string.web_portal) + " </b>"));

        scanButton.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
    }

    @Override
    public String getTitle(Context pContext) {
        return pContext.getString(R.string.web_title);
    }

    @Override
    public void onClick(View pView) {
        switch (pView.getId()) {
            case R.id.web_scan_qr:
                BarcodeHelper.Builder barcodeBuilder = new BarcodeHelper.Builder(this);
                // The scanner is set to autofocus and QR codes only, and shows an info line with
                // the portal name in bold. Its outcome comes back through onActivityResult.
                barcodeBuilder.withAutoFocus(true)
                        .withQROnly(true)
                        .withInfo(getString(R.string.web_qr_msg_start) + " <b>" + getString(R.string.web_portal) + " </b> " + getString(R.string.web_qr_msg_end));
                barcodeBuilder.build().startBarCodeForResult();
                break;
        }
    }

    @Override
    public void onActivityResult(int pRequestCode, int pResultCode, Intent pData) {
        // handleResult examines the request and result codes. isHandled false means the result
        // belongs to another request, while handled without a barcode ends with no action.
        BarcodeHelper.BarcodeWrapper barcodeResult = BarcodeHelper.handleResult(pRequestCode, pResultCode, pData);
        if (barcodeResult.isHandled()) {
            if (barcodeResult.hasBarcode()) {
                final String displayValue = barcodeResult.getBarcode().displayValue;
                QrConnector connector = new QrConnector();

                // sendQrData returns the server response directly, so the call runs on a new
                // thread to keep network work off the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        FullResponse response = QrConnector.sendQrData(displayValue);

                        new StringBuilder("Vup connector qr send method response: ").append(response.toString());
                        Logger.log();
                        String tmpS = response.body;
                        // parseResponse returns null for short or unparseable bodies, and in that
                        // case nothing further happens.
                        JSONObject object = QrConnector.parseResponse(tmpS);
                        if (object != null) {
                            // A missing "result" key counts as false. The error text then comes
                            // from error.message and falls back to "Unknown".
                            boolean isDone = object.optBoolean("result", false);

                            if (isDone) {
                                Logger.log();
                            } else {
                                JSONObject jres = object.optJSONObject("error");
                                String mes = "Unknown";
                                if (jres != null) {
                                    mes = jres.optString("message", mes);
                                }
                                Logger.log();
                            }
                        }
                    }
                }).start();

            }
        } else {
            super.onActivityResult(pRequestCode, pResultCode, pData);
        }

    }
}
