/*
 * Binder callback type declaring nothing beyond what IInterface requires.
 */
package app.ipc.callback;

import android.os.IInterface;

public interface ResultCallback extends IInterface
{
}
