/*
 * Sends d179 data to the database through three stored calls that connectDB prepares once.
 * insertD179 passes a D179 record's raw attribute strings, validariFinale runs a call with no
 * inputs, and endDeclaratie passes the int it is given. connectDB must be called first, because
 * the other methods use the statements it creates. Each method catches Throwable and returns a
 * message instead of throwing.
 */
package solranix.v0;

import dec.DECDbAccessRoot;
import dec.LogTrace;

import java.sql.CallableStatement;
import java.sql.Connection;

public class DbAccessImpl extends DECDbAccessRoot
{
	private CallableStatement cstmtEndDeclaratie;
	private CallableStatement cstmtD179;
	private CallableStatement cstmtValidariFinale;
	
	@Override
	public String connectDB(Connection connection)
	{
		try
		{
			String ret = super.connectDB(connection);
			cstmtEndDeclaratie = _connection.prepareCall("{? = call d179_loader.end_declaratie(?, ?)}");
			cstmtD179 = _connection.prepareCall("{? = call d179_loader.insert_d179(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}");
			cstmtValidariFinale = _connection.prepareCall("{? = call d179_loader.validari_finale(?)}");
			return ret;
		} 
		catch (Throwable ex)
		{
			// Any failure, including one in prepareCall, returns the exception text in place of
			// the base result.
			return ex.toString();
		}
	}
	public String endDeclaratie(int err)
	{
		String result = null;
		int typeErr = 0;
		try
		{
			// Position 1 returns a message and position 2 an integer type; position 3 is the only
			// input.
			cstmtEndDeclaratie.registerOutParameter(1, java.sql.Types.VARCHAR);
			cstmtEndDeclaratie.registerOutParameter(2, java.sql.Types.INTEGER);
			cstmtEndDeclaratie.setInt(3, err);
			cstmtEndDeclaratie.execute();
			// A failure while reading the outputs is caught separately but handled the same way,
			// as type 4.
			try
			{
				result = cstmtEndDeclaratie.getString(1);
				typeErr = cstmtEndDeclaratie.getInt(2);
			} 
			catch (Throwable ex)
			{
				typeErr = 4;
				result = ex.toString();
			}
		} 
		catch (Throwable ex)
		{
			typeErr = 4;
			result = ex.toString();
		}
		// Types above 1 are logged at level 2; exceptions always qualify because they set type 4.
		if (typeErr > 1)
				LogTrace.log("eroare endDeclaratie: " + result, 2);
		return result;
	}
	public String insertD179 (D179 obj)
	{
		String type = "d179";
		try
		{
			cstmtD179.registerOutParameter(1, java.sql.Types.VARCHAR);
			cstmtD179.registerOutParameter(2, java.sql.Types.INTEGER);
			
			// Fields are bound as the raw strings stored by checkTag, from position 3 onward, and
			// this order must match the parameter order of the stored call.
			cstmtD179.setString(3, obj._luna);
			cstmtD179.setString(4, obj._an);
			cstmtD179.setString(5, obj._d_rec);
			cstmtD179.setString(6, obj._d_anulare);
			cstmtD179.setString(7, obj._temei);
			cstmtD179.setString(8, obj._d_succ);
			cstmtD179.setString(9, obj._cifS);
			cstmtD179.setString(10, obj._nume_declar);
			cstmtD179.setString(11, obj._prenume_declar);
			cstmtD179.setString(12, obj._functie_declar);
			cstmtD179.setString(13, obj._totalPlata_A);
			cstmtD179.setString(14, obj._cif);
			cstmtD179.setString(15, obj._den);
			cstmtD179.setString(16, obj._adresa);
			cstmtD179.setString(17, obj._telefon);
			cstmtD179.setString(18, obj._fax);
			cstmtD179.setString(19, obj._mail);
			cstmtD179.setString(20, obj._codoblig);
			cstmtD179.setString(21, obj._codbug);
			cstmtD179.setString(22, obj._scadenta);
			cstmtD179.setString(23, obj._nrevid);
			cstmtD179.setString(24, obj._valB);
			cstmtD179.setString(25, obj._cifR);
			cstmtD179.setString(26, obj._denR);
			cstmtD179.setString(27, obj._adresaR);
			cstmtD179.setString(28, obj._telefonR);
			cstmtD179.setString(29, obj._faxR);
			cstmtD179.setString(30, obj._mailR);
			
			cstmtD179.execute();
			return establishResults(cstmtD179, type);
		}
		catch (Throwable ex)
		{
			// On failure the exception text is passed with type 4, the same value endDeclaratie
			// uses for exceptions.
			return establishResults(ex.toString(), 4, type);
		}
	}
	public String validariFinale()
	{
		String type = "validariFinale";
		try 
		{
			// Both placeholders are outputs, so the call takes no input values.
			cstmtValidariFinale.registerOutParameter(1, java.sql.Types.VARCHAR);
			cstmtValidariFinale.registerOutParameter(2, java.sql.Types.INTEGER);
			cstmtValidariFinale.execute();
			return establishResults(cstmtValidariFinale, type);
		} catch (Throwable ex) {
			return establishResults(ex.toString(), 4, type);
		}
	}
}
