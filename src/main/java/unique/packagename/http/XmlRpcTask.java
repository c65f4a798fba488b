/*
 * Runs one SOAP 1.1 request off the UI thread: subclasses build the call in createRequest,
 * executeRequest sends it with ksoap2 and wraps the reply in a SoapResult, and onPostExecute
 * passes that to onResult on the UI thread. A message posted to the handler cancels the task after
 * 30 seconds. A cancelled task reaches onCancelled instead of onResult.
 */
package unique.packagename.http;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import betlic.fortis.yungo.R;

import java.io.IOException;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParserException;

import com.jalvatra.logging.Logger;

/**
 * Base class for task that executes SOAP requests.
 * 
 */
public abstract class XmlRpcTask extends AsyncTask<Object, Object, SoapResult> {

	protected Context context;

	private boolean showProgress;
	private ProgressDialog progressDialog;

	// cancels the task when the request timeout elapses
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (!isCancelled())
					XmlRpcTask.this.cancel(true);
				break;
			}

			super.handleMessage(msg);
		}

	};

	@Override
	protected SoapResult doInBackground(Object... params) {
		return executeRequest();
	}

	@Override
	protected void onPostExecute(SoapResult result) {
		if (showProgress) {
			progressDialog.dismiss();
		}
		onResult(result);
	}

	public XmlRpcTask(Context context) {
		this.context = context;
		this.showProgress = false;
	}

	@Override
	protected void onPreExecute() {
		if (showProgress) {
			progressDialog = ProgressDialog.show(context, null, context.getResources().getText(R.string.callback_message_connecting));
		}
	}

	private SoapResult executeRequest() {

		// 30000 ms after the request starts, the handler's message 0 calls cancel(true), which
		// also interrupts the worker thread.
		handler.sendEmptyMessageDelayed(0, 30000);

		SoapResult soapResult = null;
		org.ksoap2.serialization.SoapObject resultSoap = null;

		SoapCall payload = createRequest();
		try {
			org.ksoap2.serialization.SoapSerializationEnvelope envelope = new org.ksoap2.serialization.SoapSerializationEnvelope(org.ksoap2.SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.bodyOut = payload.buildEnvelope();
			new org.ksoap2.transport.HttpTransportSE(payload.getEndpoint()).call(payload.getSoapAction(), envelope);
			// A ksoap2 SoapFault is an IOException, so throwing it lands in the IOException branch
			// and yields FAIL carrying the fault.
			if (envelope.bodyIn instanceof org.ksoap2.SoapFault) {
				throw (org.ksoap2.SoapFault) envelope.bodyIn;
			}
			Object obj;
			org.ksoap2.serialization.KvmSerializable body = (org.ksoap2.serialization.KvmSerializable) envelope.bodyIn;
			// No properties gives null, which still counts as OK with no body, and one property is
			// used as is. Several properties are gathered into a Vector, which is not a SoapObject
			// and so ends as FAIL, e.g. a reply with three properties.
			if (body.getPropertyCount() == 0) {
				obj = null;
			} else if (body.getPropertyCount() == 1) {
				obj = body.getProperty(0);
			} else {
				Vector r = new Vector();
				for (int i = 0; i < body.getPropertyCount(); i++) {
					r.add(body.getProperty(i));
				}
				obj = r;
			}
			// A single property that is not a SoapObject, such as a plain string, is also reported
			// as FAIL.
			if (obj != null && !(obj instanceof org.ksoap2.serialization.SoapObject)) {
				soapResult = new SoapResult(SoapResult.FAIL, null, null);
			} else {
				resultSoap = (org.ksoap2.serialization.SoapObject) obj;
				soapResult = new SoapResult(SoapResult.OK, resultSoap, null);
			}
		} catch (IOException e) {
			Logger.error("IOStream problem with connection to remote server", e);
			soapResult = new SoapResult(SoapResult.FAIL, null, e);
		} catch (XmlPullParserException e) {
			Logger.error("XmlPullParserException problem with connection to remote server", e);
			soapResult = new SoapResult(SoapResult.FAIL, null, e);
		}

		return soapResult;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (showProgress) {
			progressDialog.dismiss();
		}
	}

	public abstract SoapCall createRequest();

	public abstract void onResult(SoapResult result);
}
