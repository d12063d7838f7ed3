/*
 * Checks YouYunPackageHelper's two lookups against Robolectric's package manager.
 * isAliayPackageExist is false until a package with exactly that name is installed, and
 * checkPermission answers from the permissions the test app declares.
 */
package com.quararex.gsk.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Alipay package check and the manifest permission check. */
@RunWith(RobolectricTestRunner.class)
public class YouYunPackageHelperTest {

    @Test
    public void alipayPackageAndPermissions() {
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(YouYunPackageHelper.isAliayPackageExist(context));
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.Alipay.Android.APP";
        // Installing the package in the shadow package manager is all that is needed for the check
        // to pass.
        shadowOf(context.getPackageManager()).installPackage(alipay);
        assertTrue(YouYunPackageHelper.isAliayPackageExist(context));

        assertTrue(YouYunPackageHelper.checkPermission(context, "android.permission.INTERNET"));
        // A permission name written in lower case is also expected to pass.
        assertTrue(YouYunPackageHelper.checkPermission(context, "android.permission.read_phone_state"));
        assertFalse(YouYunPackageHelper.checkPermission(context, "android.permission.CAMERA"));
    }
}
