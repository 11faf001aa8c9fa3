/*
 * Holds one module's name and its Parameter elements, in the order addParameter receives them.
 * Items can be read by index, as an array, or counted.
 */
package com.soldenix.cdolib.data.parameter;

/**
 * Class ParameterModuleType: a named module and its parameters in document order.
 */
public class ParameterModuleType implements java.io.Serializable
{

      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

	private java.lang.String _name;

	/**
	 * A raw Vector that keeps insertion order; it holds only Parameter objects, which the getters
	 * cast back.
	 */
	private java.util.Vector _parameterList = new java.util.Vector();

      //----------------/
     //- Constructors -/
    //----------------/

	public ParameterModuleType()
	{
		super();
	}

      //-----------/
     //- Methods -/
    //-----------/

	public void addParameter(final com.soldenix.cdolib.data.parameter.Parameter vParameter)
	{
		_parameterList.addElement(vParameter);
	}

	public java.lang.String getName()
	{
		return this._name;
	}

	public com.soldenix.cdolib.data.parameter.Parameter getParameter(final int index)
	{
		// Vector.elementAt throws ArrayIndexOutOfBoundsException for an index outside 0 to
		// getParameterCount()-1.
		return (com.soldenix.cdolib.data.parameter.Parameter) _parameterList.elementAt(index);
	}

	public com.soldenix.cdolib.data.parameter.Parameter[] getParameter()
	{
		// Copies into a new array, so changing the returned array leaves the list as it is; an
		// empty list gives a zero-length array.
		com.soldenix.cdolib.data.parameter.Parameter[] mArray = new com.soldenix.cdolib.data.parameter.Parameter[_parameterList.size()];
		_parameterList.copyInto(mArray);
		return mArray;
	}

	public int getParameterCount()
	{
		return _parameterList.size();
	}

	public void setName(final java.lang.String name)
	{
		this._name = name;
	}
}
