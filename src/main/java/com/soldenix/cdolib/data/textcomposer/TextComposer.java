/*
 * Root bean of a text composer definition, parsed from XML by Castor: fromXML wraps the string in
 * a reader, and unmarshal casts the result to this class. Composers are kept in a Vector in the
 * order they were added.
 */
package com.soldenix.cdolib.data.textcomposer;

/**
 * Class TextComposer: the root of a text composer definition, its Composer elements in document
 * order.
 */
public class TextComposer implements java.io.Serializable
{
	private java.util.Vector _composerList = new java.util.Vector();

	public TextComposer()
	{
		super();
	}

	public void addComposer(final Composer vComposer)
	{
		_composerList.addElement(vComposer);
	}

	/**
	 * An index outside 0 to count-1 makes Vector.elementAt throw ArrayIndexOutOfBoundsException.
	 */
	public Composer getComposer(final int index)
	{
		return (Composer) _composerList.elementAt(index);
	}

	/**
	 * Returns a new array copied from the list, so replacing slots in it leaves the composer list
	 * unchanged.
	 */
	public Composer[] getComposer()
	{
		Composer[] mArray = new Composer[_composerList.size()];
		_composerList.copyInto(mArray);
		return mArray;
	}

	public int getComposerCount()
	{
		return _composerList.size();
	}

	public static java.lang.Object unmarshal(final java.io.Reader reader)
		throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		return (TextComposer) org.exolab.castor.xml.Unmarshaller.unmarshal(TextComposer.class, reader);
	}

	public static TextComposer fromXML(String strXML) throws Exception
	{
		return (TextComposer) unmarshal(new java.io.StringReader(strXML));
	}
}
