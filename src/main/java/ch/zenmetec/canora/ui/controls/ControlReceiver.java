/*
 * Turns the playback service's broadcasts into updates for the controls fragment. NEWSONG, PLAYING
 * and PAUSED re-post the service's current song to currentSong, so onSongChanged redraws the views
 * and rebuilds the animator. EXIT closes the activity, and other actions are ignored.
 */
package ch.zenmetec.canora.ui.controls;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ch.zenmetec.canora.ui.viewmodel.MainViewModel;

final class ControlReceiver extends BroadcastReceiver {
    final ControlFragment controlFragment;
    final MainViewModel viewModel;

    ControlReceiver(final ControlFragment controlFragment, final MainViewModel viewModel) {
        this.controlFragment = controlFragment;
        this.viewModel = viewModel;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (intent.getAction() != null) {
            switch (intent.getAction()) {
                case "ch.zenmetec.canora.NEWSONG": {
                    viewModel.currentSong.setValue(viewModel.getPlayerService().getPlaybackState().song);
                    break;
                }

                // EXIT calls finish() on what controlFragment.requireActivity() returns.
                case "ch.zenmetec.canora.EXIT": {
                    controlFragment.requireActivity().finish();
                    break;
                }

                // Play-state changes need the same redraw, because the play icons and the
                // animator's paused state are set in onSongChanged.
                case "ch.zenmetec.canora.PLAYING":
                case "ch.zenmetec.canora.PAUSED": {
                    viewModel.currentSong.setValue(viewModel.getPlayerService().getPlaybackState().song);
                }
            }
        }
    }
}
