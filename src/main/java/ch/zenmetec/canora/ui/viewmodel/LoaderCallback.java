/*
 * Adapts LoadCallback events: completion and progress each run a Runnable, while messages go to
 * the view model's messageData.
 */
package ch.zenmetec.canora.ui.viewmodel;

import ch.zenmetec.canora.library.LoadCallback;

public final class LoaderCallback implements LoadCallback {
    final LoaderViewModel viewModel;
    final Runnable progress;
    final Runnable done;

    public LoaderCallback(LoaderViewModel viewModel,Runnable done,Runnable progress) {
        this.viewModel = viewModel;
        this.done = done;
        this.progress = progress;
    }

    @Override
    public final void onDone() {
        done.run();
    }

    @Override
    public final void onProgress(int percent) {
        // The percent is not passed on; progress only learns that some progress happened.
        progress.run();
    }

    @Override
    public final void onMessage(String message) {
        // postValue lets the loader report from any thread; observers receive the message on the
        // main thread.
        viewModel.messageData.postValue(message);
    }
}
