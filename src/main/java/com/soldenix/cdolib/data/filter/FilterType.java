package com.soldenix.cdolib.data.filter;

import com.soldenix.cdolib.data.cdo.CDO;

/**
 * Class FilterType.
 */
public class FilterType implements java.io.Serializable {

    // --------------------------/
    // - Class/Member Variables -/
    // --------------------------/

    /**
     * Field _filterItem
     */
    private FilterItem _filterItem;

    /**
     * Field _AND
     */
    private AND _AND;

    /**
     * Field _OR
     */
    private OR _OR;

    // ----------------/
    // - Constructors -/
    // ----------------/

    public FilterType() {
        super();

    } // -- com.soldenix.cdolib.data.filter.FilterType()

    // -----------/
    // - Methods -/
    // -----------/

    /**
     * Returns the value of field 'AND'.
     * 
     * @return the value of field 'AND'.
     */
    public AND getAND() {
        return this._AND;
    } // -- com.soldenix.cdolib.data.filter.AND getAND()

    /**
     * Returns the value of field 'filterItem'.
     * 
     * @return the value of field 'filterItem'.
     */
    public FilterItem getFilterItem() {
        return this._filterItem;
    } // -- com.soldenix.cdolib.data.filter.FilterItem getFilterItem()

    /**
     * Returns the value of field 'OR'.
     * 
     * @return the value of field 'OR'.
     */
    public OR getOR() {
        return this._OR;
    } // -- com.soldenix.cdolib.data.filter.OR getOR()

    /**
     * Method isValid
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } // -- boolean isValid()

    /**
     * Method marshal
     * 
     * @param out
     */
    public void marshal(final java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    } // -- void marshal(java.io.Writer)

    /**
     * Method marshal
     * 
     * @param handler
     */
    public void marshal(final org.xml.sax.ContentHandler handler)
            throws java.io.IOException,
            org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    } // -- void marshal(org.xml.sax.ContentHandler)

    /**
     * Sets the value of field 'AND'.
     * 
     * @param AND the value of field 'AND'.
     */
    public void setAND(final AND AND) {
        this._AND = AND;
    } // -- void setAND(com.soldenix.cdolib.data.filter.AND)

    /**
     * Sets the value of field 'filterItem'.
     * 
     * @param filterItem the value of field 'filterItem'.
     */
    public void setFilterItem(final FilterItem filterItem) {
        this._filterItem = filterItem;
    } // -- void setFilterItem(com.soldenix.cdolib.data.filter.FilterItem)

    /**
     * Sets the value of field 'OR'.
     * 
     * @param OR the value of field 'OR'.
     */
    public void setOR(final OR OR) {
        this._OR = OR;
    } // -- void setOR(com.soldenix.cdolib.data.filter.OR)

    /**
     * 
     * 
     * @param reader
     * @return the unmarshaled com.soldenix.cdolib.data.filter.FilterType
     * 
     */
    public static java.lang.Object unmarshal(final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        return (com.soldenix.cdolib.data.filter.FilterType) org.exolab.castor.xml.Unmarshaller
                .unmarshal(com.soldenix.cdolib.data.filter.FilterType.class,
                        reader);
    } // -- java.lang.Object unmarshal(java.io.Reader)

    public void validate() throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } // -- void validate()
    
    /**
     * Evaluates exactly one branch, in priority order: the single item, then AND, then OR. If more
     * than one is set, the others are ignored.
     */
    public boolean check(CDO cdo)
    {
    	boolean bResult = false;
    	FilterItem filterItem = this.getFilterItem();
    	AND and = this.getAND();
    	OR or = this.getOR();
    	
    	if (filterItem != null)
    	{
    		// A single item decides the result on its own, with no AND or OR combination.
    		return
    			filterItem.check(cdo);
    	}
    	else if (and != null)
    	{
    		// AND starts true, so an empty AND matches everything. It stops at the first failing
    		// child, and later children are not evaluated.
    		bResult = true;
    		Filter filter;
    		int nCount = and.getANDItemCount();
    		for (int i = 0; i < nCount; ++i)
    		{
    			ANDItem andItem = and.getANDItem(i);
    			filter = andItem.getFilter();
    			filterItem = andItem.getFilterItem();
    			// An ANDItem may carry both a nested filter and an item; both must pass. The
    			// nested filter is checked first.
    			if (filter != null)
    			{
    				if (!filter.check(cdo))
    				{
    					bResult = false;
    					break;
    				}
    			}
    			if (filterItem != null)
    			{
    				if (!filterItem.check(cdo))
    				{
    					bResult = false;
    					break;
    				}
    			}
    		}
    	}
    	else
    	{
    		// Reached when neither the item nor AND is set, so OR must be non-null here or a
    		// NullPointerException follows. OR starts false, so an empty OR matches nothing.
    		bResult = false;
    		Filter filter;
    		int nCount = or.getORItemCount();
    		for (int i = 0; i < nCount; ++i)
    		{
    			ORItem orItem = or.getORItem(i);
    			filter = orItem.getFilter();
    			filterItem = orItem.getFilterItem();
    			// Stops at the first child that passes. If the nested filter passes, the item of
    			// the same ORItem is not evaluated.
    			if (filter != null)
    			{
    				if (filter.check(cdo))
    				{
    					bResult = true;
    					break;
    				}
    			}
    			if (filterItem != null)
    			{
    				if (filterItem.check(cdo))
    				{
    					bResult = true;
    					break;
    				}
    			}
    		}
    	}
    	
    	return bResult;
    }
}
