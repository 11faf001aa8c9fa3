/*
 * Holds the root of the transaction-log configuration: an ordered list of Trans rules that Castor
 * fills from XML and writes back to XML. fromXML wraps a string in a reader and hands it to
 * unmarshal, which builds a new instance with its list populated. toXML does the reverse through a
 * StringWriter. The indexed accessors read and replace list entries by position and bound-check
 * themselves. The list order is the document order, which the consuming engine relies on when a
 * later rule overrides an earlier one with the same key.
 */
package com.soldenix.cdolib.translogengine.schema;

import java.io.StringReader;
import java.io.StringWriter;

import org.exolab.castor.xml.Marshaller;

/**
 * Class TransLogEngine.
 */
@SuppressWarnings("serial")
public class TransLogEngine implements java.io.Serializable
{

    // --------------------------/
    // - Class/Member Variables -/
    // --------------------------/

    /**
     * 交易日志配置
     */
    private java.util.ArrayList _transList;

    // ----------------/
    // - Constructors -/
    // ----------------/

    public TransLogEngine()
    {
        super();
        // The list is untyped, so every read casts its elements to Trans; only Trans objects
        // should be added.
        this._transList = new java.util.ArrayList();
    }

    // -----------/
    // - Methods -/
    // -----------/

    /**
     * Method addTrans
     * 
     * @param vTrans
     */
    public void addTrans(Trans vTrans)
            throws java.lang.IndexOutOfBoundsException
    {
        // Appends at the end; the declared IndexOutOfBoundsException can only come from the
        // indexed overload below.
        this._transList.add(vTrans);
    }

    /**
     * Method addTrans
     * 
     * @param index
     * @param vTrans
     */
    public void addTrans(int index, Trans vTrans)
            throws java.lang.IndexOutOfBoundsException
    {
        // Inserts before the given position and shifts later rules up; an index outside 0..size
        // throws from the list itself.
        this._transList.add(index, vTrans);
    }

    public void clearTrans()
    {
        this._transList.clear();
    } // -- void clearTrans()

    /**
     * Method enumerateTrans
     */
    public java.util.Enumeration enumerateTrans()
    {
        // The enumeration walks the live list, so changing the list while enumerating can make the
        // iterator fail.
        return new org.exolab.castor.util.IteratorEnumeration(this._transList.iterator());
    } // -- java.util.Enumeration enumerateTrans()

    /**
     * Method getTrans
     * 
     * @param index
     */
    public Trans getTrans(int index)
            throws java.lang.IndexOutOfBoundsException
    {
        // check bounds for index
        if (index < 0 || index >= this._transList.size())
        {
            // The range is checked here so that any index outside 0..size-1 gives a plain
            // IndexOutOfBoundsException.
            throw new IndexOutOfBoundsException();
        }

        return (Trans) _transList.get(index);
    }

    /**
     * Method getTrans
     */
    public Trans[] getTrans()
    {
        // Copies the references into a new array, so resizing the array does not touch the list,
        // but the Trans objects themselves are shared.
        int size = this._transList.size();
        Trans[] mArray = new Trans[size];
        for (int index = 0; index < size; index++)
        {
            mArray[index] = (Trans) this._transList.get(index);
        }
        return mArray;
    }

    /**
     * Method getTransCount
     */
    public int getTransCount()
    {
        return this._transList.size();
    } // -- int getTransCount()

    /**
     * Method isValid
     * 
     * @return true if this object passes validation.
     */
    public boolean isValid()
    {
        // Only a ValidationException is turned into false; any other runtime exception from
        // validation still propagates.
        try
        {
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex)
        {
            return false;
        }
        return true;
    } // -- boolean isValid()

    /**
     * Method marshal
     * 
     * @param out
     */
    public void marshal(java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException
    {

        org.exolab.castor.xml.Marshaller.marshal(this, out);
    } // -- void marshal(java.io.Writer)

    /**
     * Method marshal
     * 
     * @param handler
     */
    public void marshal(org.xml.sax.ContentHandler handler)
            throws java.io.IOException,
            org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException
    {

        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    } // -- void marshal(org.xml.sax.ContentHandler)

    /**
     * Method removeTrans
     * 
     * @param vTrans
     */
    public boolean removeTrans(Trans vTrans)
    {
        // Removes the first element equal to vTrans and reports whether one was found.
        boolean removed = _transList.remove(vTrans);
        return removed;
    }

    /**
     * Method setTrans
     * 
     * @param index
     * @param vTrans
     */
    public void setTrans(int index, Trans vTrans)
            throws java.lang.IndexOutOfBoundsException
    {
        // check bounds for index
        if (index < 0 || index >= this._transList.size())
        {
            throw new IndexOutOfBoundsException();
        }
        // Replaces in place, so the list size and the positions of other rules stay the same.
        this._transList.set(index, vTrans);
    }

    /**
     * Method setTrans
     * 
     * @param transArray
     */
    public void setTrans(Trans[] transArray)
    {
        // -- copy array
        _transList.clear();

        // The list is cleared first, so afterwards it holds exactly the array's elements in array
        // order.
        for (int i = 0; i < transArray.length; i++)
        {
            this._transList.add(transArray[i]);
        }
    }

    /**
     * Method unmarshal
     * 
     * @param reader
     */
    public static TransLogEngine unmarshal(java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException
    {

        // Castor builds a fresh TransLogEngine from the reader; malformed or invalid XML surfaces
        // as MarshalException or ValidationException.
        return (TransLogEngine) org.exolab.castor.xml.Unmarshaller.unmarshal(
                TransLogEngine.class, reader);
    }

    /**
     * Method validate
     */
    public void validate()
            throws org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } // -- void validate()

    public static TransLogEngine fromXML(String strXML)
            throws Exception
    {
        // If strXML is null, the StringReader constructor throws before reader is assigned, which
        // is why the close below is guarded.
        StringReader reader = null;

        try
        {
            reader = new StringReader(strXML);

            // Parse exceptions are not caught here; they reach the caller, which is expected to
            // log them and report failure.
            return (TransLogEngine) unmarshal(reader);
        }
        finally
        {
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (Exception e1)
                {
                }
            }
        }
    }

    /**
     * Any marshalling failure is swallowed and reported only as a null return.
     */
    public String toXML()
    {
        StringWriter writer = null;

        try
        {
            writer = new StringWriter();

            Marshaller.marshal(this, writer);

            String strXML = writer.toString();

            return strXML;
        }
        catch (Exception e)
        {
            return null;
        }
        finally
        {
            try
            {
                // Closing a StringWriter has no effect; the empty catch only satisfies its
                // declared IOException.
                writer.close();
            }
            catch (Exception e1)
            {
            }
        }
    }
}
