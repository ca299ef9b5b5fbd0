/*
 * Writes queued text to an output stream as UTF-8 on its own thread: producers call append, the
 * thread wakes and writes all that is buffered, and close lets it finish the queue and end. A
 * write failure ends the thread, shows a connection hint unless the user has logged out, and is
 * passed to the listener.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

import com.tallerex.chat.Assets;

public final class Roster extends Thread {
	private OutputStream out;
	private ErrorListener listener;
	private StringBuffer buffer;
	private boolean closed;

	public Roster(OutputStream out, ErrorListener listener) {
		this.out = out;
		this.listener = listener;
		this.buffer = new StringBuffer();
	}

	/**
	 * notify wakes the writer waiting in drainBuffer; because drainBuffer holds the monitor while
	 * writing, append blocks until a write completes.
	 */
	public final synchronized void append(String value) {
		buffer.append(value);
		this.notify();
	}
	
	public final synchronized void close() {
		closed = true;
		notify();
	}
	
	private synchronized void drainBuffer() throws IOException {
		closed = false;
		// After close, what is still queued is written before the thread ends.
		while (!closed || buffer.length() > 0) {
			if (buffer.length() == 0) {
				try {
					// wait releases the monitor so that append and close can get in.
					wait();
					continue;
				} catch (InterruptedException ie) {
					continue;
				}
			} // if
			    // encode the buffered text as UTF-8
			    int outputBytesSize = 0;
			    // Two passes: the first counts bytes, 1 for chars below 0x80, 2 below 0x800 and 3
			    // otherwise; the second fills them. E.g. 'é' (0xE9) becomes 0xC3 0xA9.
			    char[] arr = buffer.toString().toCharArray();
			    for (int i = 0; i < arr.length; i ++) { 
		    	      if (arr[i] < 0x0080) 
		    	        outputBytesSize ++; 
		    	      else if (arr[i] < 0x0800) 
		    	        outputBytesSize += 2; 
		    	      else 
		    	        outputBytesSize += 3; 
				}
				byte[] b = new byte[outputBytesSize]; 
		    	
			    int j = 0; 
			    for (int i = 0; i < arr.length; i ++) { 
	    	      if (arr[i] < 0x0080) {
	    	    	  	b[j] = (byte) (arr[i]);
	    	    	  	j ++;
	    	      } else if (arr[i] < 0x0800) {
	    	    	  	b[j] = (byte) (0xC0 | (arr[i] >> 6));
	    	    	  	b[j + 1] = (byte) (0x80 | (arr[i] & 0x3f));
	    	    	  	j += 2;
	    	      } else {
	    	    	  	b[j] = (byte) (0xE0 | (arr[i] >> 12));
	    	    	  	b[j + 1] = (byte) (0x80 | ((arr[i] >> 6) & 0x3f));
	    	    	  	b[j + 2] = (byte) (0x80 | (arr[i] & 0x3f));
	    	    	  	j += 3;
	    	      }
			    }

			out.write(b);
			out.flush();
			// Replaced only after a successful write, so text written through a failed call
			// remains buffered.
			buffer = new StringBuffer();
		}
	}


	/**
	 * Any exception from drainBuffer, not only IOException, reaches the listener.
	 */
	public final void run() {
		try {
			drainBuffer();
		} catch (Exception e) {
			if(!Assets.midlet.chatCanvas.loggedOut)
				Assets.midlet.unauthorizedEvent("Please check your GPRS setting, as well as the GPRS setting for JAVA in accordance with your celullar operator.");
			
			listener.onError(e);
		}
	}

}
