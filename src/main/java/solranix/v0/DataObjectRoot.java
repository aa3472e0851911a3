/*
 * Base for declaration objects. It binds each object to the validator and its Parameters, and
 * keeps one saved attribute list per tag index: startValidation hands that list to the validator,
 * and endValidation replaces it.
 */
package solranix.v0;

import solranix.Parameters;

public abstract class DataObjectRoot
{
	ValidatorImpl _validator;
	Parameters _params;
	DataObjectRoot _parent;
	Object[] _attribFullList;
	
	public DataObjectRoot(ValidatorImpl validator, DataObjectRoot parent, int attribListLen)
	{
		_validator = validator;
		_parent = parent;
		// setParams reads _validator, so it must run after _validator is assigned.
		setParams();
		// A count of 0 still gets one slot, so index 0 is always valid.
		if(attribListLen == 0)
			attribListLen = 1;
		_attribFullList = new Object[attribListLen];
		for (int i = 0; i < attribListLen; i ++)
			_attribFullList[i] = null;
	}
	
	public DataObjectRoot(ValidatorImpl validator, DataObjectRoot parent)
	{
		this(validator, parent, 1);
	}
	
	protected void startValidation(int idTag)
	{
		_validator.initializeAtribList(_attribFullList[idTag]);
	}
	protected void endValidation(int idTag)
	{
		Object fullList = _validator.finalizeAttribCheck();
		// A null result leaves the previously saved list in place.
		if (fullList != null)
			_attribFullList[idTag] = fullList;
	}	

	public void setParent(DataObjectRoot parent)
	{
		_parent = parent;
	}
	public void setParams()
	{
		_params = (Parameters) _validator.getParams();
		// Writes the pair index into the object that getParams returned, so every holder of that
		// same object sees the latest value.
		_params._indexOfPair = _validator._info._indexOfPair;
	}
}
