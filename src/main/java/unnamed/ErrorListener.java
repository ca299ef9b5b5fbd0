/*
 * Callback through which a component reports an exception it caught.
 */
package unnamed;

public interface ErrorListener
{
  void onError(Exception exception);
}
