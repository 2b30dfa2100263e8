/*
 * Covers the launcher's dialogs that stop or delay the move to MainActivity. One test refuses
 * storage permission; the other runs on a screen smaller than the configured minimum. The helper
 * waits for a dialog, checks its text and checks that no activity was started.
 */
package ch.zenmetec.canora;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import ch.zenmetec.canora.ui.activities.LoadingActivity;
import ch.zenmetec.canora.ui.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The launcher's other outcomes: storage permission refused, a screen below the minimum. */
public class LoadingDialogsTest extends AppTestBase {

    /** Waits for the launcher's dialog with this message; nothing has opened MainActivity. */
    private AlertDialog dialog(final String message) throws InterruptedException {
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // This consumes the next started intent, so a test must take any intent it expects, such
        // as the permission request, before calling here.
        assertNull(shadowOf(app).getNextStartedActivity());
        return dialog;
    }

    @Test
    public void permissionDeniedAtThePromptShowsTheDeniedDialog() throws Exception {
        // Denying both permissions up front makes the launcher ask for them.
        final String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        shadowOf(app).denyPermissions(storage);
        final LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // 444 is the request code the launcher is expected to use for this prompt.
        assertEquals(444, shadowOf(loading).getLastRequestedPermission().requestCode);
        // Robolectric records the permission prompt as a started activity; taking it here clears
        // the queue for the check in dialog().
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(app).getNextStartedActivity().getAction());
        // Robolectric does not answer the prompt, so the denial result is delivered by hand with
        // the same code.
        loading.onRequestPermissionsResult(444, storage, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        dialog(loading.getString(R.string.error_permissiondenied));
    }

    /**
     * This qualifier replaces the base class's screen size for this test only.
     */
    @Test
    @Config(qualifiers = "w200dp-h300dp")
    public void smallScreenWarnsAndOkStillOpensMain() throws Exception {
        // Guards the test's premise: the 200 by 300 screen must fall below at least one configured
        // minimum, or no warning would appear.
        assertTrue(200 < app.getResources().getInteger(R.integer.MINIMUM_PIXELWIDTH)
                || 300 < app.getResources().getInteger(R.integer.MINIMUM_PIXELHEIGHT));
        final LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // The expected text is the warning formatted with this screen's 200 and 300. OK accepts
        // the warning.
        dialog(loading.getString(R.string.error_screensize, 200, 300)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The launcher finishes itself after starting MainActivity, so waiting for finishing means
        // the start has happened.
        waitFor(loading::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
