/*
 * Holds the value lists that D179 checks codoblig and codbug against, plus a pair index written by
 * DataObjectRoot.setParams.
 */
package solranix;

public abstract class Parameters {
	public static final String DECLARATION_name = "d179";
	public Long[] _listaCodOblig;
	public String[] _listaCodBug;
	public int _indexOfPair;
}
