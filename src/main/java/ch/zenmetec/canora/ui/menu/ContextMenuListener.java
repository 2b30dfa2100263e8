/*
 * Callback pair for building a context menu and handling the chosen item.
 */
package ch.zenmetec.canora.ui.menu;

import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

public interface ContextMenuListener {
    void onCreateContextMenu(ContextMenu menu, View v);
    boolean onContextItemSelected(MenuItem item);
}
