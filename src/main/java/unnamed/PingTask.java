/*
 * Timer task that, on each run, asks the midlet's communication manager to send a keep-alive.
 */
package unnamed;

import com.tallerex.chat.Assets;

import java.util.TimerTask;

final class PingTask extends TimerTask
{
  PingTask(AvatarScreen canvas)
  {
  }

  public final void run()
  {
    Assets.midlet.communicationManager.keepAlive();
  }
}
