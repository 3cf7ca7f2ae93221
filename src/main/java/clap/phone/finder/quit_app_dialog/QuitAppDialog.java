/*
 * Wraps a title-less Dialog with a transparent background, built from the quit_app_dialog layout,
 * and reports which of its two buttons was pressed. The constructor builds the dialog, looks up
 * its two text views and two buttons, makes this object their click handler and applies the app
 * font. Callers then set the message and subtitle, register a QuitAppDialogListener with
 * setResultListener, and call show. A click on yes calls quitAppDialogSuccess and a click on no
 * calls quitAppDialogFailure. A click does not close the dialog, so the caller must call hide.
 */
package clap.phone.finder.quit_app_dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import clap.phone.finder.R;
import clap.phone.finder.Utility;

public class QuitAppDialog implements View.OnClickListener {

  Activity mainActivity;
  TextView textviewMessage;
  TextView   textviewSubtitle;
  Button buttonYes;
  Button buttonNo;

  QuitAppDialogListener quitAppListener;

  private Dialog dialog;


  public QuitAppDialog(Activity mainActivity) {
    this.mainActivity = mainActivity;

    if (dialog == null) {
      dialog = new Dialog(mainActivity,R.style.dialog);
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
      dialog.setContentView(R.layout.quit_app_dialog);

      // These lookups must come after setContentView, because until then findViewById has no
      // layout to search.
      textviewMessage = ((TextView) dialog.findViewById(R.id.textviewMessage));
      textviewSubtitle = ((TextView) dialog.findViewById(R.id.textview_quit_alert_subtitle));
      buttonYes = (Button)dialog.findViewById(R.id.buttonYes);
      buttonNo = (Button)dialog.findViewById(R.id.buttonNo);

      buttonYes.setOnClickListener(this);
      buttonNo.setOnClickListener(this);

      setFonts();
    }
  }

  private void setFonts() {
    Utility.setFont(mainActivity, textviewMessage);
    Utility.setFont(mainActivity, textviewSubtitle);
    Utility.setFont(mainActivity, buttonNo);
    Utility.setFont(mainActivity, buttonYes);
  }

  /**
   * dismiss removes the dialog's window, so calling show again later displays the same dialog.
   */
  public void hide() {
    dialog.hide();
    dialog.dismiss();
  }

  public void onClick(View v) {

    if (v == this.buttonYes) {
      // If no listener is set, a click on either button does nothing.
      if (this.quitAppListener!=null) {
        this.quitAppListener.quitAppDialogSuccess();
      }
    } else if (v == this.buttonNo) {
      if (this.quitAppListener!=null) {
        this.quitAppListener.quitAppDialogFailure();
      }
    }
  }

  public void setMessage(int resId) {
    textviewMessage.setText(resId);
  }

  public void setMessage(String string) {
    textviewMessage.setText(string);
  }

  public void setResultListener(QuitAppDialogListener quitAppListener) {
    this.quitAppListener = quitAppListener;
  }

  public void setSubtitle(int resId) {
    textviewSubtitle.setText(resId);
  }

  public void setSubtitle(String string) {
    textviewSubtitle.setText(string);
  }

  public void show() {
    dialog.show();
  }
}
