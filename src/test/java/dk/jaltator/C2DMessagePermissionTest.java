/*
 * Checks, against the manifest Robolectric loads, that the C2D_MESSAGE constants generated for two
 * libraries each name a permission that the app both defines at signature protection level and
 * requests for itself.
 */
package dk.jaltator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class C2DMessagePermissionTest {

    @Test
    public void bothConstantsNameThePermissionThatTheAppDeclaresAndUses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager packages = app.getPackageManager();
        // requestedPermissions holds the uses-permission entries, and PackageManager fills it only
        // when GET_PERMISSIONS is passed.
        String[] requested = packages.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        for (String permission : new String[] {com.uservoice.uservoicesdk.Manifest.permission.C2D_MESSAGE,
                net.ixsafen.plugins.playgameservices.Manifest.permission.C2D_MESSAGE}) {
            assertEquals(PermissionInfo.PROTECTION_SIGNATURE, packages.getPermissionInfo(permission, 0).protectionLevel);
            assertTrue(Arrays.asList(requested).contains(permission));
        }
    }
}
