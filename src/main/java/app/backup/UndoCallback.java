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
  
  public UndoCallback(DeleteTask paramDeleteTask, UUID paramUUID)
  {
    task = paramDeleteTask;
    backupId = paramUUID;
  }
  
  // Unless the snackbar closed through its action, the kept content is no longer needed
  @Override
  public void onDismissed(Snackbar paramObject, int paramInt)
  {
    if (paramInt != 1) {
      // Uses the same UUID key that DeleteTask stored the bytes under.
      task.adapter.pendingDeletes.remove(backupId);
    }
  }
}
