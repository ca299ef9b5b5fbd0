/*
 * Runnable that downloads the bytes at its URL, decodes them as an image and hands the image to
 * AvatarScreen.setEmblemImage. It holds the screen's lock throughout, so it does not interleave
 * with other tasks synchronized on the same screen.
 */
package unnamed;

import javax.microedition.lcdui.Image;

final class ImageLoadTask implements Runnable {

    private final AvatarScreen owner;
    private final HttpRequest request;
    private final String url;

    ImageLoadTask(AvatarScreen owner, HttpRequest request, String url) {
        this.owner = owner;
        this.request = request;
        this.url = url;
    }

    public final void run() {
        synchronized (owner) {
            try {
                // Any exception from the download or from decoding lands in the empty catch, so
                // setEmblemImage is not called and no error reaches the caller.
                byte[] buffer = HttpRequest.downloadBytes(this.url);
                Image img = Image.createImage(buffer, 0, buffer.length);
                AvatarScreen.setEmblemImage(owner, img);
            } catch (Exception e) {
            }
        }
    }
}
