/*
 * Checks that the media service, its notification and the player views in MainActivity agree after
 * each control broadcast. The test starts playback from the track list, then sends NEXT, PREV,
 * TOGGLE, PAUSE, RESUME, STOP, the noisy-audio action and QUIT as broadcasts. After each one,
 * check asserts the same title and play state in the service's playback state, the notification's
 * title and second action, and the content-control fragment's title and play button. The fields
 * are filled in at the start of the test and are what check reads.
 */
package ch.zenmetec.canora;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import ch.zenmetec.canora.service.MediaPlayerService;
import ch.zenmetec.canora.ui.activities.MainActivity;
import ch.zenmetec.canora.ui.viewmodel.MainViewModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ServiceTest extends AppTestBase {
    private MediaPlayerService player;
    private View root;
    private ShadowNotificationManager notifications;

    @Test
    public void notificationShowsTheSongAndControlBroadcastsReachServiceAndPlayerViews() throws Exception {
        // Unpaused, idle() runs frames until the progress animator ends and songs play on forever;
        // paused, frames (and the layout barrier they lift) run only in settle()'s 20 ms steps.
        ShadowChoreographer.setPaused(true);
        final MainActivity main = startApp();
        final MainViewModel vm = new ViewModelProvider(main).get(MainViewModel.class);
        waitFor(() -> vm.playerService.getValue() != null);
        player = vm.getPlayerService();
        // The player views live in the fragment tagged CONTENTCONTROL, so the title and play
        // button are looked up under its root view.
        root = main.getSupportFragmentManager().findFragmentByTag("CONTENTCONTROL").requireView();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

        ((ListView) main.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        check("Morning Light", true);
        send("ch.zenmetec.canora.NEXT");
        check("Night Drive", true);
        send("ch.zenmetec.canora.TOGGLE");
        check("Night Drive", false);
        send("ch.zenmetec.canora.TOGGLE");
        check("Night Drive", true);
        send("ch.zenmetec.canora.PREV");
        check("Morning Light", true);
        send(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        // The noisy-audio broadcast pauses playback, just as PAUSE does.
        check("Morning Light", false);
        send("ch.zenmetec.canora.RESUME");
        check("Morning Light", true);
        send("ch.zenmetec.canora.PAUSE");
        check("Morning Light", false);
        send("ch.zenmetec.canora.STOP");
        send("ch.zenmetec.canora.RESUME"); // stopped: nothing to resume until a song loads
        check("Morning Light", false);
        send("ch.zenmetec.canora.NEXT");
        // NEXT after STOP still moves on from the last track and starts playing.
        check("Night Drive", true);

        send("ch.zenmetec.canora.QUIT");
        settle();
        assertTrue(main.isFinishing());
        // After QUIT the activity finishes and the service's notification is gone.
        assertNull(notifications.getNotification(71829));
    }

    private void send(final String action) {
        app.sendBroadcast(new Intent(action));
        // Lets the receivers and the service react for one 20 ms step before anything is asserted.
        settle();
    }

    static void settle() {
        // With the Choreographer paused, moving the main looper clock forward by 20 ms is what
        // lets pending frames and posted work run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private void check(final String title, final boolean playing) {
        settle();
        assertEquals(title, player.getPlaybackState().song.getTitle());
        assertEquals(playing, player.getPlaybackState().isPlaying);
        final Notification n = notifications.getNotification(71829);
        assertEquals("CANORA_0_NOSOUND", n.getChannelId());
        assertEquals(title, n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Action index 1 is the play/pause button: its label shows the action it will take, so
        // "Pause" while playing.
        assertEquals(playing ? "Pause" : "Play", n.actions[1].title.toString());
        assertEquals(title, ((TextView) root.findViewById(R.id.title)).getText().toString());
        // The play button is checked through the resource id its drawable was created from,
        // main_btnpause while playing.
        assertEquals(playing ? R.drawable.main_btnpause : R.drawable.main_btnplay,
                shadowOf(((ImageButton) root.findViewById(R.id.buttonPlay)).getDrawable()).getCreatedFromResId());
    }
}
