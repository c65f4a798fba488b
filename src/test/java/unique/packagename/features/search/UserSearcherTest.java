package unique.packagename.features.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unique.packagename.http.BackendRule;

@RunWith(RobolectricTestRunner.class)
public class UserSearcherTest {

	@Rule
	public final BackendRule server = new BackendRule();

	@Test
	public void findsUserByNumberAndNoneForUnknownName() throws Exception {
		String[] account = server.signUp("PL", "48", "600100200");
		BlockingQueue<Object[]> calls = new LinkedBlockingQueue<>();
		UserSearcher searcher = new UserSearcher(BackendRule.recorder(SearchListener2.class, calls));

		searcher.search("+48 600 100 200");
		Object[] found = BackendRule.next(calls, "onSearchFinished");
		assertEquals("onPhoneResults", found[0]);
		List<?> users = (List<?>) found[1];
		assertEquals(1, users.size());
		assertEquals(account[0], ((FoundUser) users.get(0)).login);

		searcher.search("nobody known");
		Object[] none = BackendRule.next(calls, "onSearchFinished");
		assertEquals("onLoginResults", none[0]);
		assertTrue(((List<?>) none[1]).isEmpty());
	}
}
