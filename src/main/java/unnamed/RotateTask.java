package unnamed;

import java.util.TimerTask;

final class RotateTask extends TimerTask
{
  private final AvatarScreen owner;

  RotateTask(AvatarScreen chatcanvas)
  {
    this.owner = chatcanvas;
  }

  public final void run() {
    // The busy flag is cleared first, so an empty entry list still leaves the screen idle.
    AvatarScreen.setBusy(this.owner, false);

    if (this.owner.entries.isEmpty()) {
      return;
    }

    AvatarScreen.setCursor(this.owner, 0);
    AvatarScreen.setLimit(this.owner, 235);

    this.owner.busy = true;
    AvatarScreen.setCurrentText(this.owner, (String)this.owner.entries.elementAt(AvatarScreen.getCurrentIndex(this.owner)));

    this.owner.displayEntries.setElementAt(String.valueOf(this.owner.value), AvatarScreen.getCurrentIndex(this.owner));

    AvatarScreen.refresh(this.owner);

    // For the key codes 27, 22, 2 and 3, a redraw is flagged instead of resuming the running
    // state.
    if ((this.owner.keyCode != 27) && (this.owner.keyCode != 22) && (this.owner.keyCode != 2) && (this.owner.keyCode != 3))
    {
      this.owner.busy = false;
      AvatarScreen.setRunning(this.owner, true);
    }
    else this.owner.needsRedraw = true;
  }
}
