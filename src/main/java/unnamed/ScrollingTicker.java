package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Background thread that refreshes the ticker items, and painter of a one-line scrolling bar;
 * paintFrame draws one frame per call.
 */
public final class ScrollingTicker extends Thread {

    private Graphics graphics;

    private int framesPerAd = 30000;

    private AvatarScreen screen;

    private Vector adLoaders;

    private int frameCount = -1;

    private Vector adTypes;

    private int adIndex = 0;

    private int x = 0;

    private String adText = "";
    
    private String adUrl = "";
    
    private boolean feedOk = false;
    
    private int barY = 272;
    
    private int adTextLength = 0;

    /**
     * Whether the colors have been inverted.
     */
    private boolean colorsInverted = false;
    
    public ScrollingTicker(Graphics g,AvatarScreen canvas){
        screen = canvas;
    	graphics = g;
        feedOk = false;
        adLoaders = new Vector();
        adTypes = new Vector();
    }
    
    /**
     * Every 300000 ms (5 minutes) both lists are rebuilt with one "String" entry and one
     * ConfigLoader. adTypes and adLoaders are read by the same index, so they must grow together.
     * Failures are swallowed and the loop never ends.
     */
    public final void run(){
        while (true) {
            try {
                adLoaders = new Vector();
                adTypes = new Vector();
                adTypes.addElement("String");
                adLoaders.addElement(new ConfigLoader());
            } catch (Exception e) { }
            try {
                Thread.sleep(300000);
            } catch (Exception e1) { }
        }
    }
    
    /**
     * Only state 27, the main menu, does anything. Each such call advances the ticker by one frame.
     */
    public final void paintFrame(int state){

        try {
            
            if (state == 27) {
                // The refresh thread is started lazily on the first frame. feedOk keeps start()
                // from being called twice on the same Thread.
                if (!feedOk) {
                    start();
                    feedOk = true;
                }
                // frameCount counts frames; once it passes framesPerAd (30000) the next item is
                // selected, wrapping adIndex back to 0.
                if (frameCount > framesPerAd || frameCount <= 0) {
                    if (adLoaders != null && adTypes != null && adLoaders.size() > 0 && adTypes.size() > 0) {
                        frameCount++;
                        if (frameCount > framesPerAd) {
                            frameCount = 0;
                            adIndex++;
                            if (adIndex >= adLoaders.size()) {
                                adIndex = 0;
                            }
                        }
                    }
                }
                int idx = adIndex;
                if (adTypes.size() > 0 && "String".equals(adTypes.elementAt(idx))) {
                    if (adLoaders != null && adLoaders.size() > 0) {
                        String cor = ((ConfigLoader) adLoaders.elementAt(idx)).getStatus();
                        // The status is re-read on every frame, so a reloaded ConfigLoader shows
                        // up without a restart.
                        adText = new String(cor.getBytes(), "UTF-8");
                        adUrl = ((ConfigLoader) adLoaders.elementAt(idx)).getUrl();
                        adTextLength = adText.length();
                    }
                } else if (adTypes.size() > 0) {
                    "Image".equals(adTypes.elementAt(idx));
                }
                frameCount++;
                
                // background of the ticker bar
                if (colorsInverted) {
                    graphics.setColor(0xf6008b);
                } else {
                    graphics.setColor(0x157baa);
                }
                // The bar is 24 px high at y = barY (272 to 296) and 240 px wide. The clip
                // is then reset to the full 240x320 screen.
                graphics.setClip(0,barY,240,24);
                graphics.fillRect(0,barY,240,24);
                graphics.setClip(0,0,240,320);
                
                x--;
                
                // This reads as (-adTextLength) << 2, i.e. -(adTextLength * 4). With adTextLength
                // = 10 the text restarts at x = 240 once x falls below -40.
                if (x < -adTextLength << 2) {
                    x = 240;
                }
                
                // text color
                if (!colorsInverted) {
                    graphics.setColor(0x000000); // black
                } else {
                    graphics.setColor(0xFFFFFF); // white
                }
                
                graphics.setClip(0,barY,240,24);
                graphics.drawString(adText,x,barY + 1,Graphics.TOP|Graphics.LEFT);
                graphics.setClip(0,0,240,320);

                screen.repaint();
                
            }
            
        } catch (Exception e) {
            e.toString();
        }
                    
    }
    
    public final void setInverted(boolean inverted) {
        colorsInverted = inverted;
    }

    public final boolean isInverted() {
        return colorsInverted;
    }

    public final String getAdUrl() {
        return adUrl;
    }
}
