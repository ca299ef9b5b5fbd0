package unnamed;

import java.util.TimerTask;

final class RotateTask extends TimerTask
{
  private final AvatarScreen owner;

  RotateTask(AvatarScreen owner)
  {
    this.owner = owner;
  }

  public final void run() {
    // The busy flag is cleared first, so an empty message list still leaves the screen idle.
    AvatarScreen.clearTickerMode(this.owner, false);

    if (this.owner.messages.isEmpty()) {
      return;
    }

    AvatarScreen.resetCounter(this.owner, 0);
    AvatarScreen.resetTickerX(this.owner, 235);

    this.owner.tickerMode = true;
    AvatarScreen.setCurrentMessage(this.owner, (String)this.owner.messages.elementAt(AvatarScreen.getCounter(this.owner)));

    this.owner.items.setElementAt(String.valueOf(this.owner.activeState), AvatarScreen.getCounter(this.owner));

    AvatarScreen.incrementCounter(this.owner);

    // On the screens 27, 22, 2 and 3, a redraw is flagged instead of resuming the running
    // state.
    if ((this.owner.internalState != 27) && (this.owner.internalState != 22) && (this.owner.internalState != 2) && (this.owner.internalState != 3))
    {
      this.owner.tickerMode = false;
      AvatarScreen.setTickerPending(this.owner, true);
    }
    else this.owner.needsRedraw = true;
  }
}
