package app.medicalid.dialogs;

/**
 * Told when a bottom-sheet dialog of this package goes away.
 */
public interface DialogListener {

    void onDialogDismissed();
}
