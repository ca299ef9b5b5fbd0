/*
 * Shows a splash image with a "Please wait" line whose dots cycle, then starts a thread on a key
 * press. The first paint loads the image and clears loading; each later paint draws image and
 * text, sleeps 300 ms and calls repaint, so painting drives the animation. run cancels the
 * constructor's timer, calls midlet.createObjeck and clears the image.
 */
package unnamed;

import com.tallerex.chat.Assets;
import com.tallerex.chat.ChatMidlet;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends Canvas implements Runnable {
	private ChatMidlet midlet;
    private Timer timer;
    private TimerTask timerTask;
    private Image imgSplash;
    private Thread thread;
    private boolean loading = true;
    private byte dotCount = 0;

	public SplashCanvas(ChatMidlet midlet) {
		this.midlet = midlet;
                setFullScreenMode(true);
                timer = new Timer();
                timerTask = new KeyRepeatTask(this);
                // The task runs once after Assets.loginTimeoutMs unless run cancels the timer
                // first.
                timer.schedule(timerTask, Assets.loginTimeoutMs);
		}



    public final void paint(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, 240, 320);
        if (imgSplash != null) {
            g.drawImage(imgSplash, getWidth()/2, getHeight()/2, Graphics.HCENTER | Graphics.VCENTER);
            g.setColor(0x000000);
            g.setFont(midlet.fontPlain);
            // Centred on the longest string, so the text stays put as dots are added.
            int textX = (240 - Assets.plainFont.stringWidth("Please wait ..."))/2;
            
            if(dotCount == 0){
                g.drawString("Please wait", textX, 281, 0);
                dotCount = 1;
            }
            else if(dotCount == 1){
                g.drawString("Please wait .", textX, 281, 0);
                dotCount = 2;
            }
            else if(dotCount == 2){
                g.drawString("Please wait ..", textX, 281, 0);
                dotCount = 3;
            }
            else if(dotCount == 3){
                g.drawString("Please wait ...", textX, 281, 0);
                dotCount = 0;
            }
            
           try{
                Thread.sleep(300);
            }catch(InterruptedException e){}
            repaint();
        }
        else if(imgSplash == null) {
            try {
                imgSplash = Image.createImage("/splash");
            } catch(IOException e) {  }
            
            repaint();
            // From here on, a key press can start the loading thread.
            loading = false;
        }
                
               
	}
        
        public final void keyPressed(int key) {
            if(!loading){
                // Set before the thread starts, so later key presses start no second thread until
                // paint reloads the image that run clears.
                loading = true;
                thread = new Thread(this);

            thread.start();}
        }


        
        public final void run() {
        if(timer != null){
            timer.cancel();
        }
        timer = null;
        timerTask = null;
    	midlet.createObjeck();
	imgSplash = null;
        }
}
