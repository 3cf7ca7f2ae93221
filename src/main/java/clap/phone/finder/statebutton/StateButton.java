/*
 * Turns a plain Button into a two-state toggle. A click on the wrapped button flips the state,
 * restyles the button through selected or unselected, and then notifies the
 * OnStateButtonClickListener, which can read the new state through isSelected. Looks come from
 * optional settings made with setSelectedImage, setUnselectedImage, setDrawable and setBackground.
 * These settings take effect only at the next state change, so set them before calling setSelected
 * to give the button its first look.
 */
package clap.phone.finder.statebutton;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;

public class StateButton implements View.OnClickListener {

  public interface OnStateButtonClickListener {
    void onClick(StateButton btn);
  }

  int unselecteImageId;
  int selectedImageId;

  int unselectedDrawable;
  int selectedDrawable;

  int unselectedDrawableForUnPress;
  int selectedDrawableForPress;

  String unselectedColor;
  String selectedColor;
  String selectedTextColor;
  String unSelectedTextColor;

  Button btn;
  boolean isSelected;
  OnStateButtonClickListener onButtonClickListener;

  /**
   * The button starts unselected and is not restyled here. Image ids start at -1 and drawables at
   * 0, so the >0 checks skip them until they are set.
   */
  public StateButton(Button button) {
    btn = button;
    selectedImageId = 0;
    unselecteImageId = 0;
    selectedDrawable =0;
    unselectedDrawable = 0;
    selectedDrawableForPress = 0;
    unselectedDrawableForUnPress =0;
    isSelected = false;
    onButtonClickListener = null;

    btn.setOnClickListener(this);
    selectedImageId = -1;
    unselecteImageId = -1;
    selectedColor = null;
    unselectedColor = null;
    selectedTextColor = null;
    unSelectedTextColor = null;
  }

  /**
   * Styles are applied in a fixed order: image resource, drawable resource, text color, then
   * background color. A set background color therefore replaces an image or drawable background.
   */
  private void selected() {
    if (selectedImageId >0) {
      btn.setBackgroundResource(selectedImageId);
    }
    if (selectedDrawable>0) {
      btn.setBackgroundResource(selectedDrawable);
    }
    if (this.selectedTextColor!=null) {
      btn.setTextColor(Color.parseColor(this.selectedTextColor));
    }
    if (this.selectedColor!=null) {
      btn.setBackgroundColor(Color.parseColor(this.selectedColor));
    }
    isSelected = true;
    btn.setTextColor(Color.parseColor("#ffffff"));
  }

  /**
   * Mirror of selected, using the unselected settings in the same order.
   */
  private void unselected() {
    if (unselecteImageId >0) {
      btn.setBackgroundResource(unselecteImageId);
    }
    if (unselectedDrawable >0) {
      btn.setBackgroundResource(unselectedDrawable);
    }
    if (this.unSelectedTextColor!=null) {
      btn.setTextColor(Color.parseColor(this.unSelectedTextColor));
    }
    if (this.unselectedColor!=null) {
      btn.setBackgroundColor(Color.parseColor(this.unselectedColor));
    }
    isSelected = false;
    btn.setTextColor(Color.parseColor("#696969"));
  }

  public boolean isSelected() {
    return isSelected;
  }

  public void onClick(View v) {
    // Only clicks from the wrapped button count. The state is flipped before the listener runs, so
    // isSelected already reports the new state.
    if (v==btn) {
      if (isSelected) {
        unselected();
      } else {
        selected();
      }

      if (this.onButtonClickListener!=null) {
        this.onButtonClickListener.onClick(this);
      }
    }
  }

  /**
   * Strings go to Color.parseColor, for example "#ff0000". A string it cannot parse throws
   * IllegalArgumentException at the next state change, not here.
   */
  public void setBackground(String selectedColor, String unselectedColor) {
    this.selectedColor = selectedColor;
    this.unselectedColor = unselectedColor;
  }

  public void setDrawable(int selected, int unselected) {
    this.selectedDrawable = selected;
    this.unselectedDrawable = unselected;
  }

  public void setDrawableForTouch(int selected, int unselected) {

  }

  /**
   * INVISIBLE hides the button but keeps its space in the layout, unlike GONE.
   */
  public void setHidden(boolean b) {

      if (b) {
        btn.setVisibility(View.INVISIBLE);
      } else {
        btn.setVisibility(View.VISIBLE);
      }
  }

  public void setOnClickListener(OnStateButtonClickListener l) {
    this.onButtonClickListener = l;
  }

  /**
   * Restyles even when the state does not change, whereas a click always flips the state.
   */
  public void setSelected(boolean b) {
    if (b) {
      selected();
    } else {
      unselected();
    }
  }

  public void setSelectedImage(int resId) {
    this.selectedImageId = resId;
  }

  public void setTypeface(Typeface typeface) {
    btn.setTypeface(typeface);
  }

  public void setUnselectedImage(int resId) {
    this.unselecteImageId = resId;
  }

}
