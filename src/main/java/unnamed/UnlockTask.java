package unnamed;

import com.tallerex.chat.Assets;

import java.util.TimerTask;

final class UnlockTask extends TimerTask
{
  private final AvatarScreen owner;

  UnlockTask(AvatarScreen owner)
  {
    this.owner = owner;
  }

  public final void run()
  {
    // Sets the presence to away ("xa") only when Assets.autoAwayMinutes is nonzero.
    if (Assets.autoAwayMinutes != 0) {
      Presence.sendPresence("xa", "");

      ContactRegistry.ownJid.setPresence("xa");
      this.owner.idleAway = true;
      AvatarScreen.clearCaretMode(this.owner, false);

      this.owner.needsRedraw = true;
    }
  }
}
