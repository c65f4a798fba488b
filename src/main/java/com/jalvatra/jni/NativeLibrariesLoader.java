/*
 * Loads the native libraries. loadLibraries picks armeabi-v7a on Gingerbread or later when
 * DateFormats.getCpuInfo().isArmV7 is set, otherwise armeabi, and retries with armeabi if the v7
 * load throws. For each attempt, three libraries are loaded by name, then libpjsip.so is copied
 * out of the APK's lib/<abi>/ folder into the app data dir and loaded from that path.
 */
package com.jalvatra.jni;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.jalvatra.log.Logger;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipFile;

import unique.packagename.VippieApplication;
import unique.packagename.util.DateFormats;

public class NativeLibrariesLoader {

	private static final String WEBRTC_LIB_NAME = "webrtc_shared";
	private static final String STL_LIB_NAME = "stlport_shared";
	/**
	 * Set by loadLibraries and returned as is by getApplicationContext; null before then.
	 */
	static Context sContext;
	private static final String PJSIP_LIB_NAME = "libpjsip.so";

	private static final String ARM_5TE_ABI = "armeabi";
	private static final String ARM_v7_ABI = "armeabi-v7a";

	public static void loadLibraries(Context context) {

		sContext = context;
		// First we need to detect processor ABI.
		// If it's armv7 then we load armv7 specific native libraries.
		// In other case we load default libraries.
		
		Logger.debug();
		if (DateFormats.getSdkVersion() >= android.os.Build.VERSION_CODES.GINGERBREAD
				&& DateFormats.getCpuInfo().isArmV7) {
			try {
				loadSharedLibraries(ARM_v7_ABI);
				Logger.debug();
			} catch (Exception ex) {
				Logger.debug();
				// The three System.loadLibrary calls run again here; the runtime ignores repeat
				// loads of a library already loaded.
				loadSharedLibraries(ARM_5TE_ABI);
			}
		} else {
			loadSharedLibraries(ARM_5TE_ABI);
			Logger.debug();
		}
	}

	static void loadSharedLibraries(String abi) {
		// These load by name from the app's native library dir; abi only selects which copy of
		// pjsip is extracted.
		System.loadLibrary(STL_LIB_NAME);
		System.loadLibrary("jni_helpers");
		System.loadLibrary(WEBRTC_LIB_NAME);
		loadSharedLibrary(PJSIP_LIB_NAME, abi);
	}

	public static Object getApplicationContext() {
		return sContext;
	}

	public static void loadSharedLibrary(String libName, String abi) {
		try {
			Context context = VippieApplication.getAppContext();

			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// For example, libpjsip.so lands at <dataDir>/libpjsip.so, and FileOutputStream
			// overwrites any earlier copy.
			String libPath = packageInfo.applicationInfo.dataDir + "/" + libName;

			ZipFile zipFile;
			try {
				zipFile = new ZipFile(packageInfo.applicationInfo.sourceDir);
			} catch (Exception e) {
				Logger.error(e);
				// Returns without throwing even for armeabi-v7a, so no armeabi fallback follows.
				return;
			}

			// copy the library out of the APK into the data dir, then load it from there
			InputStream inputLib = null;
			OutputStream outLib = null;
			try {
				inputLib = zipFile.getInputStream(zipFile.getEntry("lib/" + abi + "/" + libName));
				outLib = new FileOutputStream(libPath);
				byte[] buf = new byte[8092];
				int len;
				while ((len = inputLib.read(buf)) > 0) {
					outLib.write(buf, 0, len);
				}

				outLib.flush();
			} finally {
				if (outLib != null) {
					outLib.close();
				}
				if (inputLib != null) {
					inputLib.close();
				}
				zipFile.close();
			}

			System.load(libPath);
		} catch (Exception e) {
			// For armeabi the failure is only logged, and loadLibraries returns normally.
			Logger.error(e);
			// armeabi-v7a's failure goes to loadLibraries, which falls back to armeabi.
			if (ARM_v7_ABI.equals(abi)) {
				throw new RuntimeException(e);
			}
		}
	}
}
