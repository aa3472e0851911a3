// Stand-in for the host framework (package dec), written from what solranix calls: the base of the
// loader database access.
package dec;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

public abstract class DECDbAccessRoot
{
	protected Connection _connection;

	public String connectDB(Connection connection)
	{
		_connection = connection;
		return null;
	}

	public abstract String validariFinale();

	/**
	 * Placeholder 1 holds the result text and 2 the status of the call.
	 */
	protected String establishResults(CallableStatement cs, String type) throws SQLException
	{
		return establishResults(cs.getString(1), cs.getInt(2), type);
	}

	protected String establishResults(String result, int status, String type)
	{
		if (status > 1)
			LogTrace.log("eroare " + type + ": " + result, status);
		return result;
	}
}
