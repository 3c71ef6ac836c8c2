/*
 * Checks that the app's package name is com.galdevio.mobilegolftour. It also checks that the app
 * both defines the C2D_MESSAGE permission from its own Manifest class and asks for it.
 */
package com.galdevio.mobilegolftour;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ManifestTest {
	@Test
	public void appDeclaresAndRequestsItsOwnPermission() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		assertEquals("com.galdevio.mobilegolftour", app.getPackageName());
		// Without GET_PERMISSIONS, the permissions and requestedPermissions arrays are not filled
		// in.
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
		boolean declared = false;
		for (PermissionInfo permission : info.permissions) {
			// The |= keeps the flag true once any declared permission matches.
			declared |= permission.name.equals(Manifest.permission.C2D_MESSAGE);
		}
		assertTrue(declared);
		assertTrue(asList(info.requestedPermissions).contains(Manifest.permission.C2D_MESSAGE));
	}
}
