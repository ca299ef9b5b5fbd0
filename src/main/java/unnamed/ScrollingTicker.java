package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Background thread that refreshes the ticker items, and painter of a one-line scrolling bar;
 * handleKey draws one frame per call.
 */
public final class ScrollingTicker extends Thread {

    private Graphics graphics;

    private int lt = 30000;

    private AvatarScreen tsc;

    private Vector ml;

    private int cd = -1;

    private Vector tl;

    private int ct = 0;

    private int x = 0;

    private String ct1 = "";
    
    private String aux = "";
    
    private boolean feedOk = false;
    
    private int canvasHeight = 272;
    
    private int sl = 0;

    /**
     * Whether the colors have been inverted.
     */
    private boolean ci = false;
    
    public ScrollingTicker(Graphics g,AvatarScreen canvas){
        tsc = canvas;
    	graphics = g;
        feedOk = false;
        ml = new Vector();
        tl = new Vector();
    }
    
    /**
     * Every 300000 ms (5 minutes) both lists are rebuilt with one "String" entry and one
     * ConfigLoader. tl and ml are read by the same index, so they must grow together. Failures are
     * swallowed and the loop never ends.
     */
    public final void run(){
        while (true) {
            try {
                ml = new Vector();
                tl = new Vector();
                tl.addElement("String");
                ml.addElement(new ConfigLoader());
            } catch (Exception e) { }
            try {
                Thread.sleep(300000);
            } catch (Exception e1) { }
        }
    }
    
    /**
     * Only keycode 27 does anything. Each such call advances the ticker by one frame.
     */
    public final void handleKey(int keycode){

        try {
            
            if (keycode == 27) {
                // The refresh thread is started lazily on the first frame. feedOk keeps start()
                // from being called twice on the same Thread.
                if (!feedOk) {
                    start();
                    feedOk = true;
                }
                // cd counts frames; once it passes lt (30000) the next item is selected, wrapping
                // ct back to 0.
                if (cd > lt || cd <= 0) {
                    if (ml != null && tl != null && ml.size() > 0 && tl.size() > 0) {
                        cd++;
                        if (cd > lt) {
                            cd = 0;
                            ct++;
                            if (ct >= ml.size()) {
                                ct = 0;
                            }
                        }
                    }
                }
                int idx = ct;
                if (tl.size() > 0 && "String".equals((String) tl.elementAt(idx))) {
                    if (ml != null && ml.size() > 0) {
                        String cor = ((ConfigLoader) ml.elementAt(idx)).getStatus();
                        // The status is re-read on every frame, so a reloaded ConfigLoader shows
                        // up without a restart.
                        ct1 = new String(cor.getBytes(), "UTF-8");
                        aux = ((ConfigLoader) ml.elementAt(idx)).getUrl();
                        sl = ct1.length();
                    }
                } else if (tl.size() > 0) {
                    "Image".equals((String) tl.elementAt(idx));
                }
                cd++;
                
                // background of the ticker bar
                if (ci) {
                    graphics.setColor(0xf6008b);
                } else {
                    graphics.setColor(0x157baa);
                }
                // The bar is 24 px high at y = canvasHeight (272 to 296) and 240 px wide. The clip
                // is then reset to the full 240x320 screen.
                graphics.setClip(0,canvasHeight,240,24);
                graphics.fillRect(0,canvasHeight,240,24);
                graphics.setClip(0,0,240,320);
                
                x--;
                
                // This reads as (-sl) << 2, i.e. -(sl * 4). With sl = 10 the text restarts at x =
                // 240 once x falls below -40.
                if (x < -sl << 2) {
                    x = 240;
                }
                
                // text color
                if (!ci) {
                    graphics.setColor(0x000000); // black
                } else {
                    graphics.setColor(0xFFFFFF); // white
                }
                
                graphics.setClip(0,canvasHeight,240,24);
                graphics.drawString(ct1,x,canvasHeight + 1,Graphics.TOP|Graphics.LEFT);
                graphics.setClip(0,0,240,320);

                tsc.repaint();
                
            }
            
        } catch (Exception e) {
            e.toString();
        }
                    
    }
    
    public final void setInverted(boolean inverted) {
        ci = inverted;
    }

    public final boolean isInverted() {
        return ci;
    }

    public final String getCurrentLabel() {
        return aux;
    }
}
