/*
 * Keeps MediaPlayerService started and bound from onStart to onStop. Subclasses get connect and
 * disconnect callbacks and reach the service through getPlayerService, which throws while no
 * connection is held.
 */
package ch.zenmetec.canora.ui.activities.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import androidx.appcompat.app.AppCompatActivity;

import ch.zenmetec.canora.service.MediaPlayerService;

// Starts and binds the MediaPlayerService while the activity is started.
public abstract class ServiceBoundActivity extends AppCompatActivity {

    protected MediaPlayerService playerService;
    /**
     * True only when bindService accepted the binding, so onStop unbinds at most once per start.
     */
    private boolean bound;

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            playerService = ((MediaPlayerService.LocalBinder) service).getService();
            onPlayerConnected();
        }

        @Override
        public final void onServiceDisconnected(ComponentName arg0) {
            playerService = null;
            onPlayerDisconnected();
        }
    };

    protected abstract void onPlayerConnected();

    protected abstract void onPlayerDisconnected();

    /**
     * Throws rather than returning null, so callers may use it only between onPlayerConnected and
     * onPlayerDisconnected.
     */
    protected final MediaPlayerService getPlayerService() {
        if (playerService == null) {
            throw new NullPointerException("SERVICE NULL");
        }
        return playerService;
    }


    @Override
    public void onStart() {
        super.onStart();
        final Intent intent = new Intent(this, MediaPlayerService.class);
        // Starting the service before binding keeps it running after onStop unbinds.
        startService(intent);
        bound = bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
    }


    @Override
    public void onStop() {
        // Unbound whenever bound, also before the connection arrived or after it was lost.
        if (bound) {
            unbindService(serviceConnection);
            bound = false;
            playerService = null;
        }
        // Runs on every stop, even when no connection ever arrived. It can follow a disconnect the
        // system has already reported, so subclasses must handle repeated calls.
        onPlayerDisconnected();
        super.onStop();
    }
}
