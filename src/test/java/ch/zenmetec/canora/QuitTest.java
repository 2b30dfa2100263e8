/*
 * Covers the back-button exit dialog and the rate and info entries in the navigation drawer. The
 * exit test presses each of the three dialog buttons in turn and checks the effect of each, ending
 * with the broadcasts that quitting sends. The rate test uses Robolectric's activity checking so
 * that a market link with no handler makes the app fall back to the web page.
 */
package ch.zenmetec.canora;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class QuitTest extends MainUiTestBase {

    @Test
    public void backAtTheEndOfTheChainAsksToQuitMinimizeOrCancel() throws Exception {
        open();
        main.onBackPressed();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Exit", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        press(R.id.btnNeg);
        // Cancel only closes the dialog: the activity is neither finishing nor moved to the back.
        assertFalse(dialog.isShowing() || main.isFinishing() || shadowOf(main).isTaskMovedToBack());
        main.onBackPressed();
        // The neutral button moves the task to the back without finishing the activity.
        press(R.id.btnNeut);
        assertTrue(shadowOf(main).isTaskMovedToBack());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        press(R.id.btnPos);
        assertTrue(main.isFinishing());
        final List<String> sent = new ArrayList<>();
        // Collects the actions of every broadcast the application sent, in order, so the check
        // below also proves that QUIT came before EXIT.
        for (final Intent i : shadowOf(app).getBroadcastIntents()) sent.add(i.getAction());
        // The service answers QUIT with EXIT for the player views.
        assertEquals("[ch.zenmetec.canora.QUIT, ch.zenmetec.canora.EXIT]", sent.toString());
    }

    private String started() {
        // Consumes the next recorded startActivity, so each call reads the launch that follows the
        // click before it.
        final Intent i = shadowOf(app).getNextStartedActivity();
        return i.getAction() + " " + i.getData();
    }

    @Test
    public void rateOpensTheMarketOrElseTheWebPageAndInfoTheAppDetails() throws Exception {
        open();
        click(R.id.nav_button_rate);
        assertEquals(Intent.ACTION_VIEW + " market://details?id=ch.zenmetec.canora", started());
        // Without a market app the web page opens.
        final String web = "https://play.google.com/store/apps/details?id=ch.zenmetec.canora";
        final ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = browser.activityInfo.name = "browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        // With activity checking on, a launch that no activity resolves throws; only the web URL
        // is registered, so the market link fails and the app falls back to the web page.
        shadowOf(app).checkActivities(true);
        click(R.id.nav_button_rate);
        assertEquals(Intent.ACTION_VIEW + " " + web, started());
        // Turned off again so that the settings launch is recorded without its own resolve info.
        shadowOf(app).checkActivities(false);
        click(R.id.nav_button_info);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS + " package:ch.zenmetec.canora", started());
    }
}
