/*
 * Reports whether the keyguard is currently restricting input.
 */
package unique.packagename.util;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;

public final class KeyguardUtils {
	/**
	 * Any exception during the lookup or the query, including a null manager, results in false.
	 */
	public static boolean isKeyguardLocked(Activity activity){
		boolean locked = false;
		try{
		KeyguardManager km = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
		locked = km.inKeyguardRestrictedInputMode();
		} catch(Exception e){}
		return locked;
	}
}
