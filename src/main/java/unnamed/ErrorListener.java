package unnamed;

/**
 * This is the callback for exceptions raised on worker threads.
 */
public abstract interface ErrorListener
{
  public abstract void onError(Exception exception);
}
