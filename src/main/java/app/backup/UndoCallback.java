package app.backup;

import com.google.android.material.snackbar.Snackbar;

import java.util.UUID;

/**
 * Drops the kept archive bytes once a snackbar closes without its action.
 */
public class UndoCallback
  extends Snackbar.Callback
{
  public final UUID backupId;
  public final DeleteTask task;
  
  public UndoCallback(DeleteTask task, UUID backupId)
  {
    this.task = task;
    this.backupId = backupId;
  }
  
  // Unless the snackbar closed through its action, the kept content is no longer needed
  @Override
  public void onDismissed(Snackbar snackbar, int event)
  {
    if (event != DISMISS_EVENT_ACTION) {
      // Uses the same UUID key that DeleteTask stored the bytes under.
      task.adapter.pendingDeletes.remove(backupId);
    }
  }
}
