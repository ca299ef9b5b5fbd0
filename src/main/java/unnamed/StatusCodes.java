/*
 * Gives three negative key codes names: the select key and both soft keys.
 */
package unnamed;

public final class StatusCodes {
	public static int 
		SELECT_KEY = -5,
		LEFT_SOFTKEY = -6,
		RIGHT_SOFTKEY = -7;
}
