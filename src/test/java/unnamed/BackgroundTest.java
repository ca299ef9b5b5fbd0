package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import com.tallerex.chat.Assets;
import com.tallerex.chat.ChatMidlet;

/** Job 19: contact menu Change Background (S5), saved in `selectedbackground` and read back by a new start. */
public class BackgroundTest {
    static final int DOWN = -2, FIRE = -5, LEFT_SOFT = -6;
    static ChatMidlet midlet;

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
        Assets.loginTimeoutMs = 1000000000L; // the splash does not move on to the app
        midlet = new ChatMidlet();
        Assets.setMidlet(midlet);
        ContactRegistry.init();
        ContactRegistry.currentContact = new JabberId("amy@chatpal.example/Mobile");
    }

    static int[] pixels(Image image) {
        int[] rgb = new int[240 * 320];
        image.getRGB(rgb, 0, 240, 0, 0, 240, 320);
        return rgb;
    }

    @Test
    public void greenWavesIsDrawnAtOnceAndAfterTheNextStart() {
        AvatarScreen canvas = midlet.chatCanvas = new AvatarScreen(midlet);
        canvas.showLoginScreen(); // as the start shows it; it also makes the menus
        canvas.setScreen(Assets.backgroundImage, (short) 2, (short) 9, (short) 0);
        // Frens list, left key: contact menu (Change Status, Hide Offline, Change Background).
        int[] keys = {LEFT_SOFT, DOWN, DOWN, FIRE, DOWN, DOWN, FIRE};
        for (int i = 0; i < keys.length; i++) {
            canvas.keyPressed(keys[i]);
        }
        int[] greenWaves = pixels(midlet.loadImage("/background03"));
        assertEquals(2, canvas.state);
        assertArrayEquals(greenWaves, pixels(Assets.backgroundImage));

        Assets.backgroundImage = null; // as a new start has it
        new AvatarScreen(midlet);
        assertEquals("Background03", Assets.backgroundName);
        assertArrayEquals(greenWaves, pixels(Assets.backgroundImage));
    }
}
