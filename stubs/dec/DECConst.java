// Stand-in for the host framework (package dec), written from what solranix calls: the numeric limits.
package dec;

public class DECConst
{
	public static final long LONG_0 = 0L;
	public static final long LONG_15 = 999999999999999L;
	public static final long LONG_16 = 9999999999999999L;
	public static final long M_LONG_16 = -LONG_16;
}
