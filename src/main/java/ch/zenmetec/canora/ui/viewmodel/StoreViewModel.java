/*
 * Gives store screens access to themes: those known to themeStore, those matching the store's item
 * list by name, a shared cache slot for one theme, and a wrapper that runs an action once
 * themeStore finishes initializing while forwarding its progress.
 */
package ch.zenmetec.canora.ui.viewmodel;

import androidx.lifecycle.MutableLiveData;

import ch.zenmetec.canora.application.MainApplication;
import ch.zenmetec.canora.library.LoadCallback;
import ch.zenmetec.canora.themes.Theme;
import ch.zenmetec.canora.billing.Item;
import ch.zenmetec.canora.store.error.StoreQueryException;
import ch.zenmetec.canora.store.error.StoreUnavailableException;
import ch.zenmetec.canora.util.ValueCallback;

import java.util.ArrayList;
import java.util.List;

public class StoreViewModel extends ThemeUtils {

    private final String tag;
    /**
     * Has no value until something sets it, so getValue returns null at first.
     */
    public final MutableLiveData<Boolean> isLoading;

    public StoreViewModel() {
        tag = "STOREVIEWMODEL";
        isLoading = new MutableLiveData<>();
    }

    public static void setCachedItem(Theme item) {
        MainApplication.getInstance().extra = item;
    }

    public static Theme getCachedItem() {
        // Reads the slot shared with MainViewModel.setCachedObject and
        // PlaylistViewModel.setCachedPlaylist; anything that is not a Theme, null included, gives
        // null.
        Object cache = MainApplication.getInstance().extra;
        if (cache instanceof Theme)
            return (Theme) cache;
        return null;
    }

    public static List<Theme> getPlayableItems() {
        List<Theme> playableItems = new ArrayList<>();
        // Keeps only themes with a non-null name, in store order.
        for (Theme item : MainApplication.getInstance().themeStore.getThemes()) {
            if (item.name != null) {
                playableItems.add(item);
            }
        }
        return playableItems;
    }

    public static List<Theme> getItemsInStore() {
        List<Theme> itemsFromServer = new ArrayList<>();
        try {
            List<Theme> playableItems = MainApplication.getInstance().themeStore.getThemes();
            // Store items set the order: each adds the first theme whose name equals its own, so a
            // name listed twice adds that theme twice and an unmatched item adds nothing. On
            // either store exception, the themes matched so far are returned.
            for (Item theme : MainApplication.getInstance().settings.getItems()) {
                for (Theme item : playableItems) {
                    if (item.name != null && item.name.equals(theme.getName())) {
                        itemsFromServer.add(item);
                        break;
                    }
                }
            }
        } catch (StoreUnavailableException e) {
            e.printStackTrace();
        } catch (StoreQueryException e) {
            e.printStackTrace();
        }
        return itemsFromServer;
    }

    public final void runTransaction(final Runnable runnable, final ValueCallback<Integer> callback) {
        // onDone runs the action, onProgress passes each int to callback, and messages are
        // dropped.
        MainApplication.getInstance().themeStore.initialize(new LoadCallback() {
            @Override
            public void onDone() {
                runnable.run();
            }

            @Override
            public void onProgress(int i) {
                callback.run(i);
            }

            @Override
            public void onMessage(String msg) {

            }
        });
    }

}
