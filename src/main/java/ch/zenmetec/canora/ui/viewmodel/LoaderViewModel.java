package ch.zenmetec.canora.ui.viewmodel;

import androidx.lifecycle.n;

import ch.zenmetec.canora.application.MainApplication;
import ch.zenmetec.canora.library.LoadCallback;
import ch.zenmetec.canora.themes.Theme;
import ch.zenmetec.canora.util.ValueCallback;

public class LoaderViewModel extends ThemeUtils {
    private final String tag = "LOADERVIEWMODEL";
    public final n<Theme> themeData;
    public final n<String> messageData;

    public LoaderViewModel() {
        themeData = new n<>();
        messageData = new n<>();
    }

    public static void refresh() {
        MainApplication.getInstance().themeStore.refresh();
    }

    /**
     * done and progress are called by the store's callback, from whichever thread the store uses.
     */
    public final void load(Runnable done, ValueCallback<Integer> progress) {
        MainApplication.getInstance().themeStore.load(new LoadCallback() {
            @Override
            public final void onDone() {
                // themeData gets the selected theme first, so done runs only after that.
                themeData.a(MainApplication.getInstance().getSelectedTheme());
                done.run();
            }

            @Override
            public final void onProgress(int percent) {
                // Unlike LoaderCallback, this forwards the actual percentage.
                progress.run(percent);
            }

            @Override
            public final void onMessage(String message) {
                messageData.a(message);
            }
        });
    }
}
