package unnamed;

import java.util.TimerTask;

final class TimeoutTask extends TimerTask
{
  private final AvatarScreen owner;

  TimeoutTask(AvatarScreen chatcanvas)
  {
    this.owner = chatcanvas;
  }

  public final void run() {
    // The net effect adds 39 to the counter on each timeout.
    AvatarScreen.setCounter(this.owner, 15 + AvatarScreen.getCounter(this.owner) + 26 - 2);

    this.owner.timedOut = true;
    this.owner.needsRedraw = true;
  }
}
