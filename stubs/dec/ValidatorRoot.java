// Stand-in for the host framework (package dec), written from what solranix calls: the host side of
// the validator. It picks the implementation for the period, parses the file and writes the report.
package dec;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class ValidatorRoot
{
	private String _name;
	private String[] _dateVersionTable;
	// Implementarea fiecarui rand, creata o data si folosita pentru documentele urmatoare.
	private DECValidatorRoot[] _implementari;
	private Info _info;

	/**
	 * A table row: first period (yyyy-MM), version label, N of vN.ValidatorImpl, M of
	 * parameters.Parameters_vM, release date.
	 */
	public void initialize(String name, String[] dateVersionTable)
	{
		_name = name;
		_dateVersionTable = dateVersionTable;
		_implementari = new DECValidatorRoot[dateVersionTable.length];
	}

	/**
	 * Returns the number of errors, all of them written to the report. An or luna 0: the period is
	 * read from the file first.
	 */
	public int parseDocument(String fileName, String reportFileName, int an, int luna, String tipPerioada)
	{
		List<String> erori = new ArrayList<>();
		_info = null;
		try
		{
			if (an == 0 || luna == 0)
			{
				int ultimul = _dateVersionTable.length - 1;
				DECValidatorRoot extragere = implementare(ultimul);
				extragere._extractValuesFlag = 1;
				Info info = new Info();
				parcurge(extragere, ultimul, fileName, info, new ArrayList<>());
				an = intreg(info._an);
				luna = intreg(info._luna);
			}
			int index = rand(an, luna);
			if (an == 0 || luna == 0)
				erori.add("PERIOADA: Luna si anul nu se pot citi din fisier");
			else if (index < 0)
				erori.add("PERIOADA: Nu exista versiune " + _name + " pentru luna " + luna + " anul " + an);
			else
			{
				if (_implementari[index] == null)
					_implementari[index] = implementare(index);
				_info = new Info();
				valideaza(_implementari[index], index, fileName, erori);
			}
		}
		catch (ReflectiveOperationException e)
		{
			erori.add("EXCEPTIE: " + e);
		}
		try (PrintWriter raport = new PrintWriter(reportFileName, "UTF-8"))
		{
			if (erori.isEmpty())
				raport.println("Declaratia nu are erori.");
			for (String eroare : erori)
				raport.println(eroare);
		}
		catch (IOException e)
		{
			LogTrace.log("raportul nu se poate scrie: " + e, 2);
		}
		return erori.size();
	}

	private static int intreg(String text)
	{
		try
		{
			return Integer.parseInt(text);
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	/**
	 * The last row whose period is not after an-luna, or -1.
	 */
	private int rand(int an, int luna)
	{
		int index = -1;
		for (int i = 0; i < _dateVersionTable.length; i++)
			if (Integer.parseInt(_dateVersionTable[i].substring(0, 7).replace("-", "")) <= an * 100 + luna)
				index = i;
		return index;
	}

	private DECValidatorRoot implementare(int index) throws ReflectiveOperationException
	{
		String[] rand = _dateVersionTable[index].split("\\s+");
		String pachet = getClass().getPackage().getName();
		DECValidatorRoot implementare = (DECValidatorRoot) Class.forName(pachet + ".v" + rand[2] + ".ValidatorImpl").getDeclaredConstructor().newInstance();
		implementare._parameters = Class.forName(pachet + ".parameters.Parameters_v" + rand[3]).getDeclaredConstructor().newInstance();
		return implementare;
	}

	/**
	 * With the system property dec.db.url (a JDBC URL) the declaration is also loaded into the loader
	 * database; a failed connection is one error, and the document is then not parsed.
	 */
	private void valideaza(DECValidatorRoot implementare, int index, String fileName, List<String> erori)
	{
		String url = System.getProperty("dec.db.url");
		implementare._writeDB = url != null;
		if (url == null)
		{
			parcurge(implementare, index, fileName, _info, erori);
			return;
		}
		try (Connection conexiune = DriverManager.getConnection(url))
		{
			DECDbAccessRoot db = implementare.getDbAccess();
			String raspuns = db.connectDB(conexiune);
			if (raspuns != null)
			{
				erori.add("DB: " + raspuns);
				return;
			}
			parcurge(implementare, index, fileName, _info, erori);
			implementare.endDeclaratie(erori.size());
			db.validariFinale();
		}
		catch (SQLException e)
		{
			erori.add("DB: Conectarea la baza de date a esuat: " + e.getMessage());
		}
	}

	/**
	 * A file that is not well-formed, or an exception of the validator, is one error.
	 */
	private void parcurge(DECValidatorRoot implementare, int index, String fileName, Info info, List<String> erori)
	{
		info._indexOfPair = index;
		implementare._info = info;
		implementare._errors = erori;
		try (InputStream in = new FileInputStream(fileName))
		{
			implementare.initializareDocument();
			implementare.parcurge(in);
			implementare.finalizareDocument(info);
		}
		catch (Exception e)
		{
			erori.add("EXCEPTIE: " + e);
		}
	}

	/**
	 * Prints each filled field of the last document's Info as "name: value".
	 */
	public Info getInfo()
	{
		if (_info == null)
			return null;
		Map<String, String> valori = new LinkedHashMap<>();
		try
		{
			for (Field camp : Info.class.getFields())
				if (camp.getType() == String.class)
					valori.put(camp.getName().substring(1), (String) camp.get(_info));
		}
		catch (IllegalAccessException e)
		{
			throw new IllegalStateException(e);
		}
		valori.putAll(_info._valori);
		valori.forEach((nume, valoare) ->
		{
			if (valoare != null && !valoare.isEmpty())
				System.out.println(nume + ": " + valoare);
		});
		return _info;
	}
}
