/*
 * Dialog button listener that cancels its dialog; the private constructor leaves INSTANCE as the
 * one shared listener.
 */
package app.backup;

import android.content.DialogInterface;

public final class CancelOnClick
  implements DialogInterface.OnClickListener
{
  public static final CancelOnClick INSTANCE = new CancelOnClick();
  
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    dialog.cancel();
  }
  
  private CancelOnClick() {}
}
