/*
 * Version 0 parameters: one allowed codoblig value and one allowed codbug value, each array sorted
 * after it is filled.
 */
package solranix.parameters;

import solranix.Parameters;

import java.util.Arrays;

public class Parameters_v0 extends Parameters
{
	public Parameters_v0()
	{
		_listaCodOblig = new Long[] {179L};
		Arrays.sort(_listaCodOblig);

		_listaCodBug = new String[] {"20A364400X"};
		Arrays.sort(_listaCodBug);
	}
}
