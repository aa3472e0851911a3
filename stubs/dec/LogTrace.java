// Stand-in for the host framework (package dec), written from what solranix calls: the log.
package dec;

public class LogTrace
{
	public static void log(String message, int level)
	{
		System.err.println("[" + level + "] " + message);
	}
}
