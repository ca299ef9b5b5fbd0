/*
 * Reader thread that reads the input stream one byte at a time and hands each value to the
 * listener until the stream ends. A read failure shows a GPRS-settings message unless the user has
 * logged out; running out of memory shows a server-busy message. close() closes the stream and
 * drops the reference.
 */
package unnamed;

import com.tallerex.chat.Assets;

import java.io.InputStream;

public final class StreamReaderThread extends Thread
{
  private CharListener listener;
  private InputStream input;

  public StreamReaderThread(InputStream inputStream, CharListener listener, ErrorListener errorListener)
  {
    this.listener = listener;
    this.input = inputStream;
  }

  public final void run()
  {
    try
    {
      int data;
      // -1 marks end of stream; the loop then ends quietly with no message.
      while ((data = this.input.read()) != -1)
        this.listener.feed(data);
    }
    catch (Exception e)
    {
      // No GPRS hint once the user has logged out (loggedOut), when the streams are closed on
      // purpose.
      if (!Assets.midlet.chatCanvas.loggedOut)
      {
        String msg = "Please check your GPRS setting, as well as the GPRS setting for JAVA in accordance with your celullar operator.";

        Assets.midlet.unauthorizedEvent(msg);
      }
    }
    catch (OutOfMemoryError e) {
      // OutOfMemoryError is an Error, not an Exception, so it needs its own catch.
      Assets.midlet.unauthorizedEvent("Ohoh! The ChatHub server is a little busy. Please try again.");
    }
  }

  public final void close()
  {
    try
    {
      if (this.input != null) {
        this.input.close();
        this.input = null;
      }
    } catch (Exception e) {
    }
  }
}
