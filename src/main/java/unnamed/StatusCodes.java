package unnamed;

public final class StatusCodes {
	public static int 
		ERROR_MINUS_FIVE = -5,
		ERROR_MINUS_SIX = -6,
		ERROR_MINUS_SEVEN = -7;
}
