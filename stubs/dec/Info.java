// Stand-in for the host framework (package dec), written from what solranix calls: what a validated
// declaration says of itself, shown by ValidatorRoot.getInfo.
package dec;

import java.util.LinkedHashMap;
import java.util.Map;

public class Info
{
	public String _tipPerioada;
	public String _luna;
	public String _perioada;
	public String _an;
	public String _rec;
	public String _numeDeclar;
	public String _prenumeDeclar;
	public String _functieDeclar;
	public String _sumaControl;
	public String _cif;
	public String _denumire;
	public String _adresa;
	public String _telefon;
	public String _fax;
	public String _mail;
	public int _indexOfPair;
	Map<String, String> _valori = new LinkedHashMap<>();

	public void setValue(String name, String value)
	{
		_valori.put(name, value);
	}
}
