package unnamed;

import java.util.TimerTask;

final class TimeoutTask extends TimerTask
{
  private final ChatScreen owner;

  TimeoutTask(ChatScreen chatcanvas)
  {
    this.owner = chatcanvas;
  }

  public final void run() {
    // The net effect adds 39 to the counter on each timeout.
    ChatScreen.setCounter(this.owner, 15 + ChatScreen.getCounter(this.owner) + 26 - 2);

    this.owner.timedOut = true;
    this.owner.needsRedraw = true;
  }
}
