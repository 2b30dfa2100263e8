/*
 * Selector for ActionDialogs.showDialog: file info, exit, search, sort, playlist creation and
 * deletion, file deletion.
 */
package ch.zenmetec.canora.ui.dialogs;

/**
 * The dialogs ActionDialogs.showDialog can build.
 */
public enum DialogType {
    FILE_INFO, EXIT, PLAYLIST_CREATE, PLAYLIST_DELETE_MULTIPLE, PLAYLIST_DELETE, SEARCH, SORT, FILE_DELETE
}
