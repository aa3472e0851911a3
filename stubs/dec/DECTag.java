// Stand-in for the host framework (package dec), written from what solranix calls: a tag of the
// declaration, found by its name and id.
package dec;

public class DECTag
{
	String _name;
	int _id;
	// Kept as given; the validator does not read them.
	int _valoare1;
	int _valoare2;
	boolean _indicator;

	public DECTag(String name, int id, int valoare1, int valoare2, boolean indicator)
	{
		_name = name;
		_id = id;
		_valoare1 = valoare1;
		_valoare2 = valoare2;
		_indicator = indicator;
	}
}
