/*
 * Describes what is shown, with -1 meaning unset in all four fields.
 */
package ch.zenmetec.canora.ui.state;

public final class SelectionState {
    public int kind=-1;
    public int id=-1;
    public int sourceKind=-1;
    public int sourceId=-1;

    public SelectionState() {
    }

    public SelectionState(SelectionState other) {
        kind = other.kind;
        id = other.id;
        sourceKind = other.sourceKind;
        sourceId = other.sourceId;
    }

    /**
     * A default state, with all fields -1, counts as type-only; kind 0 never does.
     */
    public boolean isTypeOnly() {
        return kind != 0 && id == -1;
    }
}
