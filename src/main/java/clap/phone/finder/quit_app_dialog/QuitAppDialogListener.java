/*
 * Callback for QuitAppDialog: success for the yes button, failure for no.
 */
package clap.phone.finder.quit_app_dialog;

public interface  QuitAppDialogListener {
  void quitAppDialogSuccess();
  void quitAppDialogFailure();
}
