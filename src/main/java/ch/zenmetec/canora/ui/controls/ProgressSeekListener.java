/*
 * Connects the draggable seek bar to the service: a drag pauses audio that is playing, each user
 * move seeks, and release resumes playback if this drag paused it. After each seek and on release,
 * the fragment's progress animator is rebuilt from the service's new position, so both bars and
 * both time labels follow the drag.
 */
package ch.zenmetec.canora.ui.controls;

import android.widget.SeekBar;
import android.widget.TextView;

import ch.zenmetec.canora.util.ProgressUtils;
import ch.zenmetec.canora.service.MediaPlayerService;
import ch.zenmetec.canora.ui.viewmodel.MainViewModel;

final class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
    final SeekBar seekBar;
    final SeekBar durationBar;
    final TextView digit0;
    final TextView digit1;
    private boolean pausedByDrag;
    final ControlFragment controlFragment;
    final MainViewModel viewModel;


    ProgressSeekListener(final ControlFragment controlFragment, final MainViewModel viewModel,
                         final SeekBar seekBar, final SeekBar durationBar, final TextView digit0,
                         final TextView digit1) {
        this.controlFragment = controlFragment;
        this.viewModel = viewModel;
        this.seekBar = seekBar;
        this.durationBar = durationBar;
        this.digit0 = digit0;
        this.digit1 = digit1;
        this.pausedByDrag = false;
    }

    @Override
    public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        // Only user moves seek; progress that the animator sets also arrives here and is ignored.
        if (fromUser) {
            final MediaPlayerService player = viewModel.getPlayerService();
            if (player != null && player.getPlaybackState().song != null) {
                // The bar value 0..1000 maps onto the song length, so progress 250 of a 200000 ms
                // song seeks to 50000 ms.
                final long seekTo = Math.round(player.getPlaybackState().song.getDuration() * (progress / 1000.0f));
                player.seekTo(ProgressUtils.toInt(seekTo));


                // Rebuilt because the old animator still runs from the position before the seek.
                controlFragment.animator = ControlFragment.createProgressAnimator(controlFragment.animator, player, ProgressSeekListener.this.seekBar, durationBar, digit0, digit1);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(final SeekBar seekBar) {
        final MediaPlayerService player = viewModel.getPlayerService();
        // pausedByDrag records that this drag paused playback. A song that was already paused stays
        // paused after the drag.
        if (player != null && player.getPlaybackState().isPlaying) {
            pausedByDrag = true;
            player.pausePlayback();
        }
    }

    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {
        final MediaPlayerService player = viewModel.getPlayerService();
        if (player != null) {
            if (pausedByDrag) {
                pausedByDrag = false;
                player.resumePlayback();
            }
        }

        // Runs even without a service; createProgressAnimator then returns null and the field is
        // cleared.
        controlFragment.animator = ControlFragment.createProgressAnimator(controlFragment.animator, player, ProgressSeekListener.this.seekBar, durationBar, digit0, digit1);
    }
}
