package unique.packagename.features.balance;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unique.packagename.http.BackendRule;

@RunWith(RobolectricTestRunner.class)
public class BalanceManagerTest {

	@Rule
	public final BackendRule server = new BackendRule();

	@Test
	public void refreshBringsTheAccountBalance() throws Exception {
		server.signUp("GB", "44", "7700900123");
		BlockingQueue<Object[]> calls = new LinkedBlockingQueue<>();
		BalanceManager manager = new BalanceManager();
		manager.addListener(BackendRule.recorder(BalanceListener.class, calls));

		manager.handle(IBalanceHandler.OnAction.REFRESH);

		Object[] call = BackendRule.next(calls, "onRefresh");
		Balance balance = (Balance) call[1];
		assertEquals("onBalance", call[0]);
		assertEquals("\u20ac0.00", balance.text);
		assertEquals(balance, manager.getBalance());
	}
}
