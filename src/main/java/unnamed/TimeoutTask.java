package unnamed;

import java.util.TimerTask;

final class TimeoutTask extends TimerTask
{
  private final AvatarScreen owner;

  TimeoutTask(AvatarScreen owner)
  {
    this.owner = owner;
  }

  public final void run() {
    // Rewinds the marquee of the selected row to the start of its text column, and asks the next
    // full paint to enter row mode.
    AvatarScreen.setMarqueeX(this.owner, 15 + AvatarScreen.getMenuWidth(this.owner) + 26 - 2);

    this.owner.rowModePending = true;
    this.owner.needsRedraw = true;
  }
}
