package unique.packagename.features.plans.tasks;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * A plan request about one plan: the plan's id is sent with the method name.
 */
public abstract class PlanTaskBase extends PlanRequestTask {
	protected final int id;

	public PlanTaskBase(PlanCallback callback, int id) {
		super(callback);
		this.id = id;
	}

	@Override
	protected List<NameValuePair> buildParams() {
		List<NameValuePair> nvps = super.buildParams();
		nvps.add(new BasicNameValuePair("id", String.valueOf(id)));
		return nvps;
	}
}
