// Stand-in for the host framework (package dec), written from what solranix calls: the base class of
// ValidatorImpl. It drives the SAX parse, checks tags and attributes and keeps the errors.
package dec;

import java.io.InputStream;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public abstract class DECValidatorRoot
{
	private static final DateTimeFormatter FORMAT_DATA = DateTimeFormatter.ofPattern("dd.MM.uuuu").withResolverStyle(ResolverStyle.STRICT);

	public long _integerValue;
	public Date _dateValue;
	public boolean _attributeOK;
	public int _extractValuesFlag;
	public boolean _writeDB;
	public Info _info;

	private DECTag[] _tags;
	private long[] _precedence;
	private String _namespace;
	Object _parameters;
	List<String> _errors = new ArrayList<>();
	// Atributele tagului curent; lista celor cunoscute, sau cea care se aduna la prima trecere.
	private Attributes _attributes;
	private List<String> _atributeCunoscute;
	private List<String> _atributeCitite;

	public abstract void initializareDocument();
	public abstract void finalizareDocument(Info info);
	protected abstract DECDbAccessRoot getDbAccess();
	public abstract int validareStartTag(int id);
	public abstract int validareEndTag(int id);
	protected abstract void endDeclaratie(int nrErori);

	protected void init(DECTag[] tags, long[] precedence, String namespace)
	{
		_tags = tags;
		_precedence = precedence;
		_namespace = namespace;
	}

	// Evenimentele: 0 inceputul documentului, 2 * id + 1 tagul de start, 2 * id + 2 tagul de sfarsit.
	private static long pereche(int anterior, int eveniment)
	{
		return ((long) anterior << 32) | eveniment;
	}

	protected static long start(int id)
	{
		return pereche(0, 2 * id + 1);
	}

	protected static long endStart(int idEnd, int idStart)
	{
		return pereche(2 * idStart + 1, 2 * idEnd + 2);
	}

	public Object getParams()
	{
		return _parameters;
	}

	public String adjustString(String text)
	{
		return text == null ? "" : text;
	}

	public void addError(int severity, String code, String detail, String message)
	{
		_errors.add(code + ": " + message);
	}

	public String fillParams(String text, Object[] values)
	{
		for (int i = 0; i < values.length; i++)
			text = text.replace("@" + i + "@", Objects.toString(values[i], ""));
		return text;
	}

	/**
	 * Parses the document; with _extractValuesFlag it stops once the validator has set it to 2.
	 */
	void parcurge(InputStream in) throws Exception
	{
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		SAXException oprire = new SAXException("oprire");
		try
		{
			factory.newSAXParser().parse(in, new DefaultHandler()
			{
				int _anterior = 0;

				@Override
				public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
				{
					DECTag tag = tag(uri, localName, true);
					if (tag == null)
						return;
					_anterior = ordine(_anterior, 2 * tag._id + 1, qName);
					_attributes = attributes;
					validareStartTag(tag._id);
					if (_extractValuesFlag == 2)
						throw oprire;
				}

				@Override
				public void endElement(String uri, String localName, String qName)
				{
					DECTag tag = tag(uri, localName, false);
					if (tag == null)
						return;
					_anterior = ordine(_anterior, 2 * tag._id + 2, qName);
					validareEndTag(tag._id);
				}
			});
		}
		catch (SAXException e)
		{
			if (e != oprire)
				throw e;
		}
	}

	private DECTag tag(String uri, String localName, boolean raporteaza)
	{
		if (!_namespace.equals(uri))
		{
			if (raporteaza)
				addError(1, "TAG", "", fillParams("Tagul @0@ nu este in spatiul de nume @1@", new Object[] {localName, _namespace}));
			return null;
		}
		for (DECTag tag : _tags)
			if (tag._name.equals(localName))
				return tag;
		if (raporteaza)
			addError(1, "TAG", "", fillParams("Tagul @0@ nu este cunoscut", new Object[] {localName}));
		return null;
	}

	private int ordine(int anterior, int eveniment, String qName)
	{
		long pereche = pereche(anterior, eveniment);
		if (Arrays.stream(_precedence).noneMatch(p -> p == pereche))
			addError(1, "TAG", "", fillParams("Tagul @0@ nu poate urma aici", new Object[] {qName}));
		return eveniment;
	}

	public void initializeAtribList(Object list)
	{
		@SuppressWarnings("unchecked")
		List<String> cunoscute = (List<String>) list;
		_atributeCunoscute = cunoscute;
		_atributeCitite = list == null ? new ArrayList<>() : null;
	}

	public Object finalizeAttribCheck()
	{
		List<String> cunoscute = _atributeCitite != null ? _atributeCitite : _atributeCunoscute;
		for (int i = 0; i < _attributes.getLength(); i++)
			if (!cunoscute.contains(_attributes.getQName(i)))
				addError(1, "ATRIBUT", "", fillParams("Atributul @0@ nu este cunoscut", new Object[] {_attributes.getQName(i)}));
		List<String> citite = _atributeCitite;
		_atributeCitite = null;
		return citite;
	}

	/**
	 * Reads the attribute; an empty value counts as absent. Checks presence and length.
	 */
	private String citeste(String name, int length, int mandatory)
	{
		if (_atributeCitite != null)
			_atributeCitite.add(name);
		String value = _attributes.getValue(name);
		if (value != null && value.isEmpty())
			value = null;
		_attributeOK = value != null || mandatory == 0;
		if (!_attributeOK)
			addError(1, "ATRIBUT", "", fillParams("Atributul @0@ este obligatoriu", new Object[] {name}));
		verifica(name, value, length == 0 || value == null || value.length() <= length, "depaseste " + length + " caractere");
		return value;
	}

	/**
	 * For a present value that passed the earlier checks: adds an error when ok is false.
	 * Returns whether the value is present and valid.
	 */
	private boolean verifica(String name, String value, boolean ok, String motiv)
	{
		if (value == null || !_attributeOK)
			return false;
		if (!ok)
		{
			_attributeOK = false;
			addError(1, "ATRIBUT", "", fillParams("Atributul @0@ (@1@) @2@", new Object[] {name, value, motiv}));
		}
		return ok;
	}

	private static Long numar(String value)
	{
		try
		{
			return Long.valueOf(value);
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}

	public String nextAttributeInInterval(long min, long max, String name, int length, int type, int mandatory)
	{
		String value = citeste(name, length, mandatory);
		Long numar = numar(value);
		_integerValue = 0;
		if (verifica(name, value, numar != null && numar >= min && numar <= max, "trebuie sa fie un numar intreg intre " + min + " si " + max))
			_integerValue = numar;
		return value;
	}

	/**
	 * Type 4 is text; type 3 a date dd.MM.yyyy, into _dateValue.
	 */
	public String nextAttribute(String name, int length, int type, int mandatory)
	{
		String value = citeste(name, length, mandatory);
		if (type == 3)
		{
			Date data = null;
			try
			{
				data = Date.from(LocalDate.parse(value, FORMAT_DATA).atStartOfDay(ZoneId.systemDefault()).toInstant());
			}
			catch (RuntimeException e)
			{
				// lipsa sau nu este o data
			}
			_dateValue = verifica(name, value, data != null, "nu este o data de forma zz.ll.aaaa") ? data : null;
		}
		return value;
	}

	public String nextAttributeAsCif(String name, int mandatory)
	{
		String value = citeste(name, 0, mandatory);
		verifica(name, value, value != null && cifValid(value), "nu este un cod fiscal valid");
		return value;
	}

	/**
	 * The last digit is the control digit: the digits before it, aligned right under the key, are
	 * multiplied digit by digit and summed; sum * 10 mod 11, with 10 giving 0.
	 */
	private static boolean cifValid(String cif)
	{
		if (!cif.matches("[0-9]{2,10}"))
			return false;
		String cheie = "753217532";
		int suma = 0;
		for (int i = cif.length() - 2, j = cheie.length() - 1; i >= 0; i--, j--)
			suma += (cif.charAt(i) - '0') * (cheie.charAt(j) - '0');
		return suma * 10 % 11 % 10 == cif.charAt(cif.length() - 1) - '0';
	}

	public String nextAttributeEmail(String name, int length, int mandatory)
	{
		String value = citeste(name, length, mandatory);
		verifica(name, value, value != null && value.matches("[^@\\s]+@[^@\\s.]+(\\.[^@\\s.]+)+"), "nu este o adresa de e-mail valida");
		return value;
	}

	public String nextAttributeInList(Long[] list, String name, int length, int type, int mandatory)
	{
		String value = citeste(name, length, mandatory);
		Long numar = numar(value);
		_integerValue = 0;
		if (verifica(name, value, numar != null && Arrays.binarySearch(list, numar) >= 0, "nu este in lista valorilor permise"))
			_integerValue = numar;
		return value;
	}

	public String nextAttributeInList(String[] list, String name, int length, int type, int mandatory)
	{
		String value = citeste(name, length, mandatory);
		verifica(name, value, value != null && Arrays.binarySearch(list, value) >= 0, "nu este in lista valorilor permise");
		return value;
	}
}
