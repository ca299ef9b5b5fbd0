package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.junit.BeforeClass;
import org.junit.Test;

import com.tallerex.chat.Assets;
import com.tallerex.chat.ChatMidlet;

/** Jobs 18 and 19: the Settings screen (S17) and the background (S5), saved and read back by a new start. */
public class SettingsTest {
    static final int DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, BACK = -7;
    static ChatMidlet midlet;

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
        Assets.loginTimeoutMs = 1000000000L; // the splash does not move on to the app
        midlet = new ChatMidlet();
        Assets.setMidlet(midlet);
        ContactRegistry.init();
        ContactRegistry.ownJid = new JabberId("amy@chatpal.example/Mobile");
    }

    /** The settings screen of a newly started canvas, as menu Settings opens it. */
    static AvatarScreen openSettings() {
        AvatarScreen canvas = midlet.chatCanvas = new AvatarScreen(midlet);
        // As the class comment says, state 17 is the Settings screen.
        canvas.setScreen(Assets.backgroundImage, (short) 17, (short) 8, (short) 2);
        return canvas;
    }

    static void press(AvatarScreen canvas, int[] keys) {
        for (int i = 0; i < keys.length; i++) {
            canvas.keyPressed(keys[i]);
        }
    }

    @Test
    public void soundOffAndTenMinutesSavedComeBackAtTheNextStart() {
        AvatarScreen canvas = openSettings();
        press(canvas, new int[] {LEFT, DOWN, DOWN, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, FIRE});
        assertFalse(Assets.soundOn);
        assertEquals(10, Assets.autoAwayMinutes);
        // Changed again but left with Back: not saved.
        canvas.setScreen(Assets.backgroundImage, (short) 17, (short) 8, (short) 2);
        press(canvas, new int[] {LEFT, BACK});

        // Resetting the fields means the values below can only have come from the store, read when
        // openSettings builds a new canvas.
        Assets.soundOn = true; // as a new start has them before the store is read
        Assets.autoAwayMinutes = 5;
        canvas = openSettings();
        assertFalse(Assets.soundOn);
        assertEquals(10, Assets.autoAwayMinutes);
        // The screen shows the saved values: saving them untouched keeps them.
        Assets.soundOn = true; // FIRE writes back what the screen shows
        Assets.autoAwayMinutes = 5;
        press(canvas, new int[] {FIRE});
        assertFalse(Assets.soundOn);
        assertEquals(10, Assets.autoAwayMinutes);
    }

    /** The first start, with no settings stored yet, saves the ones it applies. */
    @Test
    public void theFirstStartSavesItsSettings() throws Exception {
        try {
            // An exception here means no store exists yet, which is the case this test needs.
            RecordStore.deleteRecordStore("setting");
        } catch (RecordStoreException none) {
        }
        new AvatarScreen(midlet);
        RecordStore store = RecordStore.openRecordStore("setting", false);
        // The first start stores all nine settings.
        assertEquals(9, store.getNumRecords());
        store.closeRecordStore();
    }

    @Test
    public void theGTalkRowSavesOnlyTheGTalkLogin() {
        AvatarScreen canvas = openSettings();
        // LEFT toggles only the GTalk row; MSN and Yahoo stay on.
        press(canvas, new int[] {DOWN, DOWN, DOWN, DOWN, DOWN, LEFT, FIRE});
        assertFalse(Assets.autoLoginGTalk);
        assertTrue(Assets.autoLoginMsn);
        assertTrue(Assets.autoLoginYahoo);
        openSettings();
        assertFalse(Assets.autoLoginGTalk);
        // Toggling again restores GTalk auto-login, so the test leaves the stored settings as it
        // found them, whatever order the tests run in.
        press(midlet.chatCanvas, new int[] {DOWN, DOWN, DOWN, DOWN, DOWN, LEFT, FIRE});
        assertTrue(Assets.autoLoginGTalk);
    }

    static int[] pixels(Image image) {
        // The whole 240x320 screen, one int per pixel, read with a scanline of 240, so the images
        // compare pixel for pixel.
        int[] rgb = new int[240 * 320];
        image.getRGB(rgb, 0, 240, 0, 0, 240, 320);
        return rgb;
    }

    /** Job 19: contact menu Change Background (S5), saved in `selectedbackground` and read back by a new start. */
    @Test
    public void greenWavesIsDrawnAtOnceAndAfterTheNextStart() {
        AvatarScreen canvas = midlet.chatCanvas = new AvatarScreen(midlet);
        canvas.showLoginScreen(); // as the start shows it; it also makes the menus
        canvas.setScreen(Assets.backgroundImage, (short) 2, (short) 9, (short) 0);
        // Frens list, left key: contact menu (Change Status, Hide Offline, Change Background).
        int[] keys = {-6, DOWN, DOWN, FIRE, DOWN, DOWN, FIRE};
        for (int i = 0; i < keys.length; i++) {
            canvas.keyPressed(keys[i]);
        }
        int[] greenWaves = pixels(midlet.loadImage("/background03"));
        assertEquals(2, canvas.state);
        assertArrayEquals(greenWaves, pixels(Assets.backgroundImage));

        // With no image, the new canvas must load the background from the name it saved.
        Assets.backgroundImage = null; // as a new start has it
        new AvatarScreen(midlet);
        assertEquals("Background03", Assets.backgroundName);
        assertArrayEquals(greenWaves, pixels(Assets.backgroundImage));
    }
}
