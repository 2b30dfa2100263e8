/*
 * Checks that starting the app reaches the main screen with no dialog shown, the toolbar titled
 * Tracks, and a three-entry track list whose first entry is Morning Light.
 */
package ch.zenmetec.canora;

import android.widget.ListView;
import android.widget.TextView;

import ch.zenmetec.canora.data.model.MediaItem;
import ch.zenmetec.canora.ui.activities.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class StartTest extends AppTestBase {

    @Test
    public void launcherLoadsTheLibraryThroughBillingAndOpensMain() throws Exception {
        final MainActivity main = startApp();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("Tracks", ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString());
        final ListView list = main.findViewById(R.id.listView);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Morning Light", ((MediaItem) list.getAdapter().getItem(0)).getTitle());
    }
}
