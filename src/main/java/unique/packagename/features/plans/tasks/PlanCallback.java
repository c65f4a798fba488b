package unique.packagename.features.plans.tasks;

/**
 * Receives the reply of a /pl.ashx plan request on the UI thread.
 */
public interface PlanCallback {

	void onResult(String result);

	void onError(String result);
}
