/*
 * Marks one view of a group as selected and attaches a shared click handler to the group's direct
 * children.
 */
package ch.zenmetec.canora.ui.selector;

import android.view.View;
import android.view.ViewGroup;

public final class ViewSelector {
    private final ViewGroup group;

    public ViewSelector(ViewGroup group) {
        this.group = group;
    }

    /**
     * Clears every direct child, then selects the view found by id anywhere in the group's tree;
     * an unknown id makes findViewById return null and the call throw.
     */
    public void selectView(int id) {
        for (int i = 0; i < group.getChildCount(); i++)
            group.getChildAt(i).setSelected(false);
        group.findViewById(id).setSelected(true);
    }

    /**
     * Covers only the children present at call time, and the handler's boolean result is
     * discarded.
     */
    public void setOnChildClickListener(ClickHandler clickHandler) {
        for (int i = 0; i < group.getChildCount(); i++) {
            group.getChildAt(i).setOnClickListener(clickHandler::handleClick);
        }
    }

    public interface ClickHandler {
        boolean handleClick(View view);
    }
}
