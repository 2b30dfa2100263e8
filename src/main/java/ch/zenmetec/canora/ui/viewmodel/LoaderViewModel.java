/*
 * View model that starts theme-store initialization and exposes the chosen theme and any loader
 * messages as LiveData. load supplies the callback; refresh reloads the store without one.
 */
package ch.zenmetec.canora.ui.viewmodel;

import androidx.lifecycle.MutableLiveData;

import ch.zenmetec.canora.application.MainApplication;
import ch.zenmetec.canora.library.LoadCallback;
import ch.zenmetec.canora.themes.Theme;
import ch.zenmetec.canora.util.ValueCallback;

public class LoaderViewModel extends ThemeUtils {
    public final MutableLiveData<Theme> themeData;
    public final MutableLiveData<String> messageData;

    public LoaderViewModel() {
        themeData = new MutableLiveData<>();
        messageData = new MutableLiveData<>();
    }

    public static void refresh() {
        MainApplication.getInstance().themeStore.load();
    }

    public final void load(Runnable done, ValueCallback<Integer> progress) {
        MainApplication.getInstance().themeStore.initialize(new LoadCallback() {
            @Override
            public final void onDone() {
                // postValue hands the theme to observers later on the main thread, so done can run
                // before they see it.
                themeData.postValue(MainApplication.getInstance().getSelectedTheme());
                done.run();
            }

            @Override
            public final void onProgress(int percent) {
                // Unlike LoaderCallback, this forwards the actual percent value.
                progress.run(percent);
            }

            @Override
            public final void onMessage(String message) {
                messageData.postValue(message);
            }
        });
    }
}
