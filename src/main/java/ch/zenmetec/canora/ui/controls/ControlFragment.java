/*
 * Builds the compact and full player controls from one inflated layout and keeps them in step with
 * the playback service held by the shared MainViewModel. Button clicks call the service and then
 * re-post currentSong or the settings map. The observers added in bindPlayer then redraw titles,
 * cover, blurred background, play icons and toggle tints from those LiveData values. A
 * ValueAnimator running from 0 to 1000 over the song's length moves both seek bars and the time
 * labels, and it is rebuilt from the service's position after each song change or seek. Call order
 * matters: onStart registers the broadcast receiver and onStop removes it, onResume observes
 * playerService so that bindPlayer runs once a service exists, and onPause cancels the animator.
 */
package ch.zenmetec.canora.ui.controls;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import ch.zenmetec.canora.R;
import ch.zenmetec.canora.data.model.MediaItem;
import ch.zenmetec.canora.data.model.equalizer.EqualizerPreset;
import ch.zenmetec.canora.settings.types.FloatSetting;
import ch.zenmetec.canora.settings.SettingsMap;
import ch.zenmetec.canora.application.MainApplication;
import ch.zenmetec.canora.util.ProgressUtils;
import ch.zenmetec.canora.util.KeyboardUtils;
import ch.zenmetec.canora.util.ThemeUtils;
import ch.zenmetec.canora.service.MediaPlayerService;
import ch.zenmetec.canora.service.ServiceConfig;
import ch.zenmetec.canora.ui.viewmodel.MainViewModel;

import java.util.Objects;

/**
 * Holds both the compact player (R.id.small) and the full player (R.id.audiofull) and swaps
 * between them when viewModel.isPlayerExpanded changes. Only one of the two is visible at a time.
 */
public final class ControlFragment extends androidx.fragment.app.Fragment {
    /**
     * Inflated layout holding both players; every view lookup goes through it, and its parent is
     * the container whose height is switched between wrap and match.
     */
    private ViewGroup rootView;

    /**
     * Set in onStart and cleared in onStop, so the receiver is unregistered only once per
     * registration.
     */
    private BroadcastReceiver receiver;
    /**
     * Current progress animator, package-visible so ProgressSeekListener can replace it after a
     * seek; it is null when no service was available at the last rebuild.
     */
    ValueAnimator animator;

    /**
     * Only flips the LiveData; setFullPlayerVisible, observed in bindPlayer, does the view work.
     */
    private static void expandView(final MainViewModel viewModel, final View view) {
        viewModel.isPlayerExpanded.setValue(true);
    }

    /**
     * The false value reaches setFullPlayerVisible, which hands off to showSmallPlayer.
     */
    private static void collapseView(final MainViewModel viewModel, final View view) {
        viewModel.isPlayerExpanded.setValue(false);
    }

    /**
     * Stores the state returned by the service's toggle under key 8 and re-posts the same map so
     * that updateToggleTints runs; LiveData notifies even though the instance is unchanged. Throws
     * if the settings map is not loaded yet.
     */
    private static void toggleRepeat(final MainViewModel viewModel, final View view) {
        final SettingsMap settings = viewModel.settings.getValue();
        if (settings == null) throw new NullPointerException("SETTINGS NULL");
        settings.setValue(8, viewModel.getPlayerService().toggleRepeat());
        viewModel.settings.setValue(settings);
    }

    /**
     * Same as toggleRepeat but with key 7, which updateToggleTints reads for the shuffle button.
     */
    private static void toggleShuffle(final MainViewModel viewModel, final View view) {
        final SettingsMap settings = viewModel.settings.getValue();
        if (settings == null) throw new NullPointerException("SETTINGS NULL");
        settings.setValue(7, viewModel.getPlayerService().toggleShuffle());
        viewModel.settings.setValue(settings);
    }

    /**
     * Re-posting the current song, even when it did not change, makes onSongChanged redraw both
     * play icons and rebuild the progress animator in its new playing or paused state.
     */
    private static void togglePlayFull(final MainViewModel viewModel, final View view) {
        viewModel.getPlayerService().togglePlayback();
        viewModel.currentSong.setValue(viewModel.getPlayerService().getPlaybackState().song);
    }

    /**
     * After playNext the song read back from the playback state drives the redraw through the
     * currentSong observer.
     */
    private static void skipToNextFull(final MainViewModel viewModel, final View view) {
        viewModel.getPlayerService().playNext();
        viewModel.currentSong.setValue(viewModel.getPlayerService().getPlaybackState().song);
    }

    private static void skipToPreviousFull(final MainViewModel viewModel, final View view) {
        viewModel.getPlayerService().playPrevious();
        viewModel.currentSong.setValue(viewModel.getPlayerService().getPlaybackState().song);
    }

    /**
     * Compact-player twin of skipToNextFull, with the same effect.
     */
    private static void skipToNext(final MainViewModel viewModel, final View view) {
        viewModel.getPlayerService().playNext();
        viewModel.currentSong.setValue(viewModel.getPlayerService().getPlaybackState().song);
    }

    /**
     * Compact-player twin of skipToPreviousFull, with the same effect.
     */
    private static void skipToPrevious(final MainViewModel viewModel, final View view) {
        viewModel.getPlayerService().playPrevious();
        viewModel.currentSong.setValue(viewModel.getPlayerService().getPlaybackState().song);
    }

    private static void togglePlay(final MainViewModel viewModel, final View view){
        viewModel.getPlayerService().togglePlayback();
        viewModel.currentSong.setValue(viewModel.getPlayerService().getPlaybackState().song);
    }

    /**
     * Runs on every animation frame. The animated value 0..1000 goes to both bars unchanged, and
     * the time labels come from the animator's own clock, whose duration is the song length in ms
     * and whose play time is the position in ms. For a 185000 ms song at 65000 ms, digit0 gets 1
     * min 5 s and digit1 gets 3 min 5 s.
     */
    private static void updateProgressViews(final SeekBar seekBar, final SeekBar durationBar, final TextView digit0,
                                            final TextView digit1, final ValueAnimator animation)
    {
        final int val = (int) animation.getAnimatedValue();
        seekBar.setProgress(val);
        durationBar.setProgress(val);

        // Either label may be missing; in that case only the bars move.
        if (digit0 != null && digit1 != null) {
            final long overallSeconds = animation.getDuration() / 1000;
            final long overallMins = overallSeconds / 60;
            final long overallRemainSeconds = overallSeconds % 60;

            final long progressSeconds = animation.getCurrentPlayTime() / 1000;
            final long progressMins = progressSeconds / 60;
            final long progressRemainSeconds = progressSeconds % 60;

            final String progressText = KeyboardUtils.twoDigits(progressMins) + ":" + KeyboardUtils.twoDigits(progressRemainSeconds);
            final String durationText = KeyboardUtils.twoDigits(overallMins) + ":" + KeyboardUtils.twoDigits(overallRemainSeconds);

            digit0.setText(progressText);
            digit1.setText(durationText);
        }
    }

    /**
     * Cancels the old animator and returns a new one that maps the song's length in ms onto
     * progress 0..1000. The new animator is already positioned at the service's current position
     * and is paused if playback is paused. Without a service it returns null before touching the
     * old animator. Callers must store the result, since it replaces the animator field.
     */
    static ValueAnimator createProgressAnimator(ValueAnimator animator,
                                                final MediaPlayerService player, final SeekBar seekBar,
                                                final SeekBar durationBar, final TextView digit0, final TextView digit1)
    {
        if (player == null) return null;

        if (animator != null) {
            animator.cancel();
        }

        final long duration = player.getPlaybackState().song != null ? player.getPlaybackState().song.getDuration() : 0;
        final long curPlaytime = player.getPlaybackState().position;


        // The 0..1000 range is the bar scale that ProgressSeekListener also divides by; the linear
        // interpolator keeps one animation ms equal to one song ms.
        animator = ValueAnimator.ofInt(0, 1000);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());

        animator.addUpdateListener(animation -> updateProgressViews(seekBar, durationBar,digit0, digit1, animation) );


        // Progress is set by hand so the bars are right before the first frame: 60000 ms into a
        // 240000 ms song gives 60000*1000/240000 = 250. The guards keep a zero duration from
        // dividing by zero.
        final int intProgress = curPlaytime > 0 && duration > 0 ? ProgressUtils.toInt(curPlaytime * 1000 / duration) : 0;
        seekBar.setProgress(intProgress);
        durationBar.setProgress(intProgress);

        if (digit0 != null && digit1!= null) {
            final long overallSeconds = duration / 1000;
            final long overallMins = overallSeconds / 60;
            final long overallRemainSeconds = overallSeconds % 60;

            final long progressSeconds = curPlaytime / 1000;
            final long progressMins = progressSeconds / 60;
            final long progressRemainSeconds = progressSeconds % 60;

            final String progressText = KeyboardUtils.twoDigits(progressMins) + ":" + KeyboardUtils.twoDigits(progressRemainSeconds);
            final String durationText = KeyboardUtils.twoDigits(overallMins) + ":" + KeyboardUtils.twoDigits(overallRemainSeconds);

            digit0.setText(progressText);
            digit1.setText(durationText);
        }

        // The animator is started before seeking because pause() has no effect on an animator that
        // has not started. setCurrentPlayTime then jumps to the service position, which works
        // because animator time equals song time.
        animator.start();

        animator.setCurrentPlayTime(curPlaytime);
        if (!player.getPlaybackState().isPlaying) {
            animator.pause();
        }

        return animator;
    }

    /**
     * Uses the highlight colour when the boolean setting is true and the plain text colour
     * otherwise; key 7 drives the shuffle button and key 8 the repeat button.
     */
    private void updateToggleTints(final SettingsMap settings) {
        if (rootView == null) throw new NullPointerException("ROOT VIEW NULL");
        final ImageButton shuffle = rootView.findViewById(R.id.btnShuffleFull);
        final ImageButton repeat = rootView.findViewById(R.id.btnRepeatFull);

        shuffle.setImageTintList(ColorStateList.valueOf(settings.getBooleanSetting(7).getBoolean() ? ThemeUtils.resolveColor(R.attr.colorHighlightPrimary, requireActivity()) : ThemeUtils.resolveColor(R.attr.colorText, requireActivity())));
        repeat.setImageTintList(ColorStateList.valueOf(settings.getBooleanSetting(8).getBoolean() ? ThemeUtils.resolveColor(R.attr.colorHighlightPrimary, requireActivity()) : ThemeUtils.resolveColor(R.attr.colorText, requireActivity())));
    }

    /**
     * Single refresh path for every currentSong post. It redraws both players for the given song,
     * where null clears the texts and falls back to placeholder art. It also sets both play icons
     * from the service's isPlaying and rebuilds the progress animator.
     */
    private void onSongChanged(final MainViewModel viewModel, final MediaItem song) {
        final ImageButton buttonPlaySmall = rootView.findViewById(R.id.buttonPlay);
        final TextView title = rootView.findViewById(R.id.title);
        final TextView artist = rootView.findViewById(R.id.artist);
        final SeekBar staticBar = rootView.findViewById(R.id.durationBarStatic);

        // The static bar only mirrors progress; dragging happens on seekbarDraggable.
        staticBar.setEnabled(false);

        if (song == null) {
            title.setText("");
            artist.setText("");
        }
        else {
            title.setText(song.getTitle());
            artist.setText(song.getArtist());
        }

        title.setTextColor(ThemeUtils.resolveColor(R.attr.colorText, requireActivity()));
        artist.setTextColor(ThemeUtils.resolveColor(R.attr.colorText, requireActivity()));


        if (viewModel.getPlayerService().getPlaybackState().isPlaying) {
            buttonPlaySmall.setImageResource(R.drawable.main_btnpause);
        }
        else {
            buttonPlaySmall.setImageResource(R.drawable.main_btnplay);
        }

        final ImageView background = rootView.findViewById(R.id.backgroundImage);
        final ImageView cover = rootView.findViewById(R.id.cover);
        final ImageButton buttonPlayFull = rootView.findViewById(R.id.buttonPlayFull);
        final TextView songText = rootView.findViewById(R.id.songtext);
        final ImageButton btnVol = rootView.findViewById(R.id.btnVol);

        final SeekBar seekBar = rootView.findViewById(R.id.seekbarDraggable);

        // Attached again on each song change; each call replaces the previous listener.
        btnVol.setOnClickListener(this::showVolumeDialog);

        if (song == null) {
            songText.setText("");
            cover.setImageResource(R.drawable.artwork_unset);
            background.setScaleType(ImageView.ScaleType.FIT_XY);
            background.setImageDrawable(ThemeUtils.resolveDrawable(R.attr.textureBackground, requireContext()));
        }
        else {
            // A song without a cover, like no song, gets the themed texture.
            songText.setText(getString(R.string.controls_by, song.getTitle(), song.getArtist()));
            if (song.getCover() != null) {
                cover.setImageBitmap(song.getCover());
                background.setScaleType(ImageView.ScaleType.CENTER_CROP);

                // Blurred, downscaled copy of the cover as background
                final Context context= getContext();
                final Bitmap inputBitmap = song.getCover();
                // The cover is downscaled before blurring, so a 500x500 cover becomes 200x200 and
                // the 7.5 px radius acts on that smaller image, which CENTER_CROP then scales back
                // up.
                final float BITMAP_SCALE = 0.4f;
                final float BLUR_RADIUS = 7.5f;

                final int width = Math.round(inputBitmap.getWidth() * BITMAP_SCALE);
                final int height = Math.round(inputBitmap.getHeight() * BITMAP_SCALE);

                final Bitmap scaledBitmap = Bitmap.createScaledBitmap(inputBitmap, width, height, false);
                // Target bitmap of the same size; the blur writes into it through tmpOut.
                final Bitmap outputBitmap = Bitmap.createBitmap(scaledBitmap);

                // The RenderScript context, script and both allocations are destroyed after the
                // copy, so each song change with a cover creates and frees them anew.
                final RenderScript rs = RenderScript.create(context);
                final ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
                final Allocation tmpIn = Allocation.createFromBitmap(rs, scaledBitmap);
                final Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);
                theIntrinsic.setRadius(BLUR_RADIUS);
                theIntrinsic.setInput(tmpIn);
                theIntrinsic.forEach(tmpOut);
                tmpOut.copyTo(outputBitmap);
                tmpIn.destroy();
                tmpOut.destroy();
                theIntrinsic.destroy();
                rs.destroy();

                background.setImageBitmap(outputBitmap);
            }
            else {
                cover.setImageResource(R.drawable.artwork_unset);
                background.setScaleType(ImageView.ScaleType.FIT_XY);
                background.setImageDrawable(ThemeUtils.resolveDrawable(R.attr.textureBackground, requireContext()));
            }
        }


        songText.setTextColor(ThemeUtils.resolveColor(R.attr.colorText, requireActivity()));

        if (viewModel.getPlayerService().getPlaybackState().isPlaying) {
            buttonPlayFull.setImageResource(R.drawable.main_btnpause);
        }
        else {
            buttonPlayFull.setImageResource(R.drawable.main_btnplay);
        }

        final TextView digit0Static = rootView.findViewById(R.id.digit0);
        final TextView digit1Static = rootView.findViewById(R.id.digit1);

        // The new animator replaces the field, and onPause cancels whichever animator is stored
        // there.
        this.animator = createProgressAnimator(animator, viewModel.getPlayerService(), seekBar, staticBar, digit0Static, digit1Static);
    }

    /**
     * Opens a dialog whose bar shows volume on a 0..100 scale, so 0.75 becomes 75. The start value
     * is set before the listener is attached, so opening the dialog writes nothing back.
     */
    private void showVolumeDialog(final View view) {
        final MainViewModel viewModel = new ViewModelProvider(requireActivity(), new ViewModelProvider.AndroidViewModelFactory(requireActivity().getApplication())).get(MainViewModel.class);

        final Dialog dialog = new Dialog(requireContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_volume);
        Objects.requireNonNull(dialog.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        final SeekBar bar = dialog.findViewById(R.id.volBar);
        bar.setProgress((int) (viewModel.getPlayerService().getPlaybackState().volume * 100));
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                final MainViewModel volumeViewModel = new ViewModelProvider(ControlFragment.this.requireActivity(),
                        new ViewModelProvider.AndroidViewModelFactory(ControlFragment.this.requireActivity().getApplication()))
                        .get(MainViewModel.class);
                final float volume = progress / 100.0f;
                MainApplication.getInstance().themeStore.saveSetting(new FloatSetting(volume));
                // Also kept in the shown map, which MainActivity writes back whole on its next change.
                volumeViewModel.settings.getValue().setValue(4, volume);
                volumeViewModel.getPlayerService().setVolume(volume);
            }

            @Override
            public void onStartTrackingTouch(final SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {}
        });

        dialog.show();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Not attached here; the container it is added to later becomes the parent whose height
        // showSmallPlayer and setFullPlayerVisible change.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_control, container, false);

        return rootView;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Listens for the service's song, exit and play/pause broadcasts. The receiver is kept in the
     * field so that onStop() can unregister it.
     */
    @Override
    public void onStart() {
        super.onStart();

        final MainViewModel viewModel = new ViewModelProvider(requireActivity(), new ViewModelProvider.AndroidViewModelFactory(requireActivity().getApplication())).get(MainViewModel.class);

        final ControlReceiver controlReceiver = new ControlReceiver(this, viewModel);

        final IntentFilter filter = new IntentFilter();
        filter.addAction("ch.zenmetec.canora.NEWSONG");
        filter.addAction("ch.zenmetec.canora.EXIT");
        filter.addAction("ch.zenmetec.canora.PAUSED");
        filter.addAction("ch.zenmetec.canora.PLAYING");

        requireActivity().registerReceiver(controlReceiver, filter);

        this.receiver = controlReceiver;
    }

    @Override
    public void onResume() {
        super.onResume();

        final MainViewModel viewModel = new ViewModelProvider(requireActivity(), new ViewModelProvider.AndroidViewModelFactory(requireActivity().getApplication())).get(MainViewModel.class);
        // playerService may emit null before a service exists; bindPlayer ignores that value, and
        // each later emission of a service rebinds all listeners.
        viewModel.playerService.observe(this, service -> bindPlayer(viewModel, service));
    }

    /**
     * Wires every button and the draggable bar to the service, then pushes the stored settings
     * into it: shuffle from key 7, repeat from key 8, volume from the float setting and an
     * equalizer preset built from int setting 6. Throws if the settings map is not loaded.
     */
    private void bindPlayer(final MainViewModel viewModel, final MediaPlayerService player) {
        if (player == null) return;

        final MainViewModel viewModelLifeCycle = new ViewModelProvider(requireActivity(), new ViewModelProvider.AndroidViewModelFactory(requireActivity().getApplication()))
                .get(MainViewModel.class);

        final ImageButton buttonPrev = rootView.findViewById(R.id.buttonPrev);
        final ImageButton buttonPlay = rootView.findViewById(R.id.buttonPlay);
        final ImageButton buttonNext = rootView.findViewById(R.id.buttonNex);
        buttonPrev.setOnClickListener(v -> skipToPrevious(viewModelLifeCycle, v));
        buttonPlay.setOnClickListener(v -> togglePlay(viewModelLifeCycle, v));
        buttonNext.setOnClickListener(v -> skipToNext(viewModelLifeCycle, v));

        final ImageButton buttonPrevFull = rootView.findViewById(R.id.buttonPrevFull);
        final ImageButton buttonPlayFull = rootView.findViewById(R.id.buttonPlayFull);
        final ImageButton buttonNextFull = rootView.findViewById(R.id.buttonNextFull);
        final ImageButton buttonShuffle = rootView.findViewById(R.id.btnShuffleFull);
        final ImageButton buttonRepeat = rootView.findViewById(R.id.btnRepeatFull);
        final TextView digit0 = rootView.findViewById(R.id.digit0);
        final TextView digit1 = rootView.findViewById(R.id.digit1);
        final SeekBar seekBar = rootView.findViewById(R.id.seekbarDraggable);
        final SeekBar durationBar= rootView.findViewById(R.id.durationBarStatic);

        buttonPrevFull.setOnClickListener(v -> skipToPreviousFull(viewModelLifeCycle, v));
        buttonPlayFull.setOnClickListener(v -> togglePlayFull(viewModelLifeCycle, v));
        buttonNextFull.setOnClickListener(v -> skipToNextFull(viewModelLifeCycle, v));
        buttonShuffle.setOnClickListener(v -> toggleShuffle(viewModelLifeCycle, v));
        buttonRepeat.setOnClickListener(v -> toggleRepeat(viewModelLifeCycle, v));
        seekBar.setOnSeekBarChangeListener(new ProgressSeekListener(this, viewModelLifeCycle, seekBar, durationBar, digit0, digit1));

        (rootView.findViewById(R.id.btnMax)).setOnClickListener(v -> expandView(viewModelLifeCycle, v));
        (rootView.findViewById(R.id.btnMin)).setOnClickListener(v -> collapseView(viewModelLifeCycle, v));

        final MainViewModel viewModelControlUpdate = new ViewModelProvider(requireActivity(), new ViewModelProvider.AndroidViewModelFactory(requireActivity().getApplication()))
                .get(MainViewModel.class);
        // Posted before the observers below are added; when they become active, LiveData delivers
        // this latest value, so onSongChanged draws the current song.
        viewModelControlUpdate.currentSong.setValue(player.getPlaybackState().song);
        if (viewModelControlUpdate.settings.getValue() == null) throw new NullPointerException("SETTINGS NULL");
        player.setShuffle(viewModelControlUpdate.settings.getValue().getBooleanSetting(7).getBoolean());
        player.setRepeat(viewModelControlUpdate.settings.getValue().getBooleanSetting(8).getBoolean());
        player.setVolume(viewModelControlUpdate.settings.getValue().getFloatSetting().getFloat());

        final EqualizerPreset currentPreset = new EqualizerPreset("UNKNOWN", viewModelControlUpdate.settings.getValue().getIntSetting(6).getInt());
        player.setEqualizerPreset(currentPreset);
        // The notification config takes the selected theme's colour.
        player.setNotificationFactory(new ServiceConfig(MainApplication.getInstance().getSelectedTheme().color));

        // Observers are tied to this fragment and removed in onPause(); a second bindPlayer call adds
        // them again.
        viewModel.isPlayerExpanded.observe(this, this::setFullPlayerVisible);
        viewModel.currentSong.observe(this, song -> onSongChanged(viewModel, song));
        viewModel.settings.observe(this, this::updateToggleTints);
    }

    /**
     * Swaps to the compact player only while the full one is not already GONE, so repeated calls
     * do nothing. When boolean setting 10 is true, the content host also slides in. Re-posting
     * currentSong redraws the compact views.
     */
    public void showSmallPlayer() {
        final MainViewModel viewModel = new ViewModelProvider(requireActivity(), new ViewModelProvider.AndroidViewModelFactory(requireActivity().getApplication())).get(MainViewModel.class);
        final View full = rootView.findViewById(R.id.audiofull);
        final View small = rootView.findViewById(R.id.small);
        final ViewGroup parentGroup = (ViewGroup) rootView.getParent();

        if (viewModel.settings.getValue() != null && viewModel.settings.getValue().getBooleanSetting(10).getBoolean()) {
            if (full.getVisibility() != View.GONE) {
                full.setVisibility(View.GONE);
                small.setVisibility(View.VISIBLE);
                // Shrinks the container so the compact bar no longer fills the screen.
                parentGroup.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

                ((ViewGroup) parentGroup.getParent()).findViewById(R.id.contentHost)
                .startAnimation(AnimationUtils.loadAnimation(requireActivity(), R.anim.content_slidein));

                viewModel.currentSong.setValue(viewModel.getPlayerService().getPlaybackState().song);
            }
        }
        else {
            if (full.getVisibility() != View.GONE) {
                full.setVisibility(View.GONE);
                small.setVisibility(View.VISIBLE);
                parentGroup.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

                viewModel.currentSong.setValue(viewModel.getPlayerService().getPlaybackState().song);
            }
        }
    }

    /**
     * Observer of isPlayerExpanded. True shows the full player, with a slide-up animation when
     * setting 10 is true, and stretches the container to full height; false delegates to
     * showSmallPlayer. A full player that is already visible is left as it is, apart from the song
     * text state set below.
     */
    private void setFullPlayerVisible(final Boolean visible) {
        if (visible) {
            final MainViewModel viewModel = new ViewModelProvider(requireActivity(), new ViewModelProvider.AndroidViewModelFactory(requireActivity().getApplication())).get(MainViewModel.class);
            final View full = rootView.findViewById(R.id.audiofull);
            final View small = rootView.findViewById(R.id.small);
            final ViewGroup parentGroup = (ViewGroup) rootView.getParent();

            if (viewModel.settings.getValue() != null && viewModel.settings.getValue().getBooleanSetting(10).getBoolean()) {
                if (full.getVisibility() != View.VISIBLE) {
                    small.setVisibility(View.GONE);
                    full.setVisibility(View.VISIBLE);

                    full.startAnimation(AnimationUtils.loadAnimation(requireActivity(), R.anim.controls_slideup));
                    parentGroup.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;

                    viewModel.currentSong.setValue(viewModel.getPlayerService().getPlaybackState().song);
                }
            }
            else {
                if (full.getVisibility() != View.VISIBLE) {
                    small.setVisibility(View.GONE);
                    full.setVisibility(View.VISIBLE);

                    parentGroup.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;

                    viewModel.currentSong.setValue(viewModel.getPlayerService().getPlaybackState().song);
                }
            }

            (rootView.findViewById(R.id.songtext)).setSelected(true);
            (rootView.findViewById(R.id.songtext)).setEnabled(true);
        }
        else {
            showSmallPlayer();
        }
    }

    @Override
    public void onPause() {
        new ViewModelProvider(requireActivity(), new ViewModelProvider.AndroidViewModelFactory(requireActivity().getApplication())).get(MainViewModel.class).removeObservers(this);

        // Cancelled here so that animation frames stop updating the views while the fragment is
        // not resumed.
        if (this.animator != null) {
            animator.cancel();
        }

        super.onPause();
    }

    @Override
    public void onStop() {
        // The null check together with the reset below keeps a second stop from unregistering the
        // receiver twice.
        if (receiver != null) {
            requireActivity().unregisterReceiver(receiver);
            this.receiver = null;
        }

        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
