package com.soldenix.cdolib.navigator.schema;

/**
 * Class Node.
 */
public class Node
    implements java.io.Serializable
{

      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _id
     */
    private java.lang.String _id;

    /**
     * Field _title
     */
    private java.lang.String _title;

    /**
     * Field _URLPath
     */
    private java.lang.String _URLPath;

    /**
     * Field _targetURL
     */
    private java.lang.String _targetURL;

    /**
     * Field _permission
     */
    private java.lang.String _permission = "";

    /**
     * Field _nodeList
     */
    private java.util.ArrayList _nodeList;


      //----------------/
     //- Constructors -/
    //----------------/

    public Node()
    {
        super();
        // Permission starts as "" and the child list is never null, so a node with no permission
        // set counts as unrestricted and getNode() gives an empty array rather than null.
        setPermission( "" );
        this._nodeList = new java.util.ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addNode
     *
     *
     *
     * @param vNode
     */
    public void addNode(
            final com.soldenix.cdolib.navigator.schema.Node vNode)
        throws java.lang.IndexOutOfBoundsException
    {
        this._nodeList.add(vNode);
    }

    /**
     * Method addNode
     *
     *
     *
     * @param index
     * @param vNode
     * @throws java.lang.IndexOutOfBoundsException if the
     * index goes beyond the current maximum
     */
    public void addNode(
            final int index,
            final com.soldenix.cdolib.navigator.schema.Node vNode)
        throws java.lang.IndexOutOfBoundsException
    {
        // The index may equal the current size to append at the end; anything beyond that makes
        // ArrayList throw.
        this._nodeList.add(index, vNode);
    }

    /**
     * Method clearNode
     */
    public void clearNode()
    {
        _nodeList.clear();
    }

    /**
     * Method enumerateNode
     */
    public java.util.Enumeration enumerateNode()
    {
        // Wraps a live iterator; changing the list while enumerating makes the next step throw
        // ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_nodeList.iterator());
    }

    /**
     * Returns the value of field 'id'.
     *
     * @return the value of field 'id'.
     */
    public java.lang.String getId()
    {
        return this._id;
    }

    /**
     * Method getNode
     *
     *
     *
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the
     * index goes beyond the current maximum
     */
    public com.soldenix.cdolib.navigator.schema.Node getNode(
            final int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //check bounds for index
        if (index < 0 || index >= _nodeList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (com.soldenix.cdolib.navigator.schema.Node) _nodeList.get(index);
    }

    /**
     * Method getNode
     */
    public com.soldenix.cdolib.navigator.schema.Node[] getNode()
    {
        int size = _nodeList.size();
        // A new array is built on each call; reordering or replacing its slots leaves the list
        // alone, but the elements are the stored nodes themselves.
        com.soldenix.cdolib.navigator.schema.Node[] mArray = new com.soldenix.cdolib.navigator.schema.Node[size];
        for (int index = 0; index < size; index++) {
            // The cast always succeeds because every path that adds to the list accepts only Node.
            mArray[index] = (com.soldenix.cdolib.navigator.schema.Node) _nodeList.get(index);
        }
        return mArray;
    }

    /**
     * Method getNodeCount
     */
    public int getNodeCount()
    {
        return this._nodeList.size();
    }

    /**
     * Returns the value of field 'permission'.
     *
     * @return the value of field 'permission'.
     */
    public java.lang.String getPermission()
    {
        return this._permission;
    }

    /**
     * Returns the value of field 'targetURL'.
     *
     * @return the value of field 'targetURL'.
     */
    public java.lang.String getTargetURL()
    {
        return this._targetURL;
    }

    /**
     * Returns the value of field 'title'.
     *
     * @return the value of field 'title'.
     */
    public java.lang.String getTitle()
    {
        return this._title;
    }

    /**
     * Returns the value of field 'URLPath'.
     *
     * @return the value of field 'URLPath'.
     */
    public java.lang.String getURLPath()
    {
        return this._URLPath;
    }

    /**
     * Method isValid
     */
    public boolean isValid()
    {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            // Only a ValidationException turns into false; any other exception still propagates.
            return false;
        }
        return true;
    }

    /**
     * Method marshal
     *
     *
     *
     * @param out
     */
    public void marshal(
            final java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Method marshal
     *
     *
     *
     * @param handler
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Method removeNode
     *
     *
     *
     * @param vNode
     */
    public boolean removeNode(
            final com.soldenix.cdolib.navigator.schema.Node vNode)
    {
        // Matching uses equals, which Node does not override, so only the same instance is
        // removed, and only its first occurrence.
        boolean removed = _nodeList.remove(vNode);
        return removed;
    }

    /**
     * Sets the value of field 'id'.
     *
     * @param id
     *          the value of field 'id'.
     */
    public void setId(
            final java.lang.String id)
    {
        this._id = id;
    }

    /**
     * Method setNode
     *
     *
     *
     * @param index
     * @param vNode
     * @throws java.lang.IndexOutOfBoundsException if the
     * index goes beyond the current maximum
     */
    public void setNode(
            final int index,
            final com.soldenix.cdolib.navigator.schema.Node vNode)
        throws java.lang.IndexOutOfBoundsException
    {
        //check bounds for index
        if (index < 0 || index >= _nodeList.size()) {
            throw new IndexOutOfBoundsException();
        }

        _nodeList.set(index, vNode);
    }

    /**
     * Method setNode
     *
     *
     *
     * @param nodeArray
     */
    public void setNode(
            final com.soldenix.cdolib.navigator.schema.Node[] nodeArray)
    {
        //-- copy array
        _nodeList.clear();
        // The list is already cleared at this point, so a null array throws and leaves the node
        // with no children.
        for (int i = 0; i < nodeArray.length; i++) {
            _nodeList.add(nodeArray[i]);
        }
    }

    /**
     * Sets the value of field 'permission'.
     *
     * @param permission
     *          the value of field 'permission'.
     */
    public void setPermission(
            final java.lang.String permission)
    {
        this._permission = permission;
    }

    /**
     * Sets the value of field 'targetURL'.
     *
     * @param targetURL
     *          the value of field 'targetURL'.
     */
    public void setTargetURL(
            final java.lang.String targetURL)
    {
        this._targetURL = targetURL;
    }

    /**
     * Sets the value of field 'title'.
     *
     * @param title
     *          the value of field 'title'.
     */
    public void setTitle(
            final java.lang.String title)
    {
        this._title = title;
    }

    /**
     * Sets the value of field 'URLPath'.
     *
     * @param URLPath
     *          the value of field 'URLPath'.
     */
    public void setURLPath(
            final java.lang.String URLPath)
    {
        this._URLPath = URLPath;
    }

    /**
     * Method unmarshal
     *
     *
     *
     * @param reader
     */
    public static com.soldenix.cdolib.navigator.schema.Node unmarshal(
            final java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // The cast holds because Node.class is passed as the type to build.
        return (com.soldenix.cdolib.navigator.schema.Node) org.exolab.castor.xml.Unmarshaller.unmarshal(com.soldenix.cdolib.navigator.schema.Node.class, reader);
    }

    /**
     * Method validate
     */
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
