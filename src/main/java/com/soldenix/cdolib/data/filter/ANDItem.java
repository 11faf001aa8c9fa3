package com.soldenix.cdolib.data.filter;

/**
 * One entry of an AND list, holding a nested Filter, a FilterItem, or both. Nothing in this class
 * enforces which one is set.
 */
public class ANDItem implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private com.soldenix.cdolib.data.filter.Filter _filter;

    private com.soldenix.cdolib.data.filter.FilterItem _filterItem;


      //----------------/
     //- Constructors -/
    //----------------/

    public ANDItem() {
        // Both fields stay null until their setters are called.
        super();
    } //-- com.soldenix.cdolib.data.filter.ANDItem()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getFilter.
     * 
     * @return the value of field 'filter'.
     */
    public com.soldenix.cdolib.data.filter.Filter getFilter()
    {
        // Returns the stored reference itself, so changes made to the returned Filter are seen
        // through this item.
        return this._filter;
    } //-- com.soldenix.cdolib.data.filter.Filter getFilter() 

    /**
     * Method getFilterItem.
     * 
     * @return the value of field 'filterItem'.
     */
    public com.soldenix.cdolib.data.filter.FilterItem getFilterItem()
    {
        return this._filterItem;
    } //-- com.soldenix.cdolib.data.filter.FilterItem getFilterItem() 

    /**
     * Method setFilter.
     * 
     * @param filter the value of field 'filter'.
     */
    public void setFilter(com.soldenix.cdolib.data.filter.Filter filter)
    {
        this._filter = filter;
    } //-- void setFilter(com.soldenix.cdolib.data.filter.Filter) 

    /**
     * Method setFilterItem.
     * 
     * @param filterItem the value of field 'filterItem'.
     */
    public void setFilterItem(com.soldenix.cdolib.data.filter.FilterItem filterItem)
    {
        this._filterItem = filterItem;
    } //-- void setFilterItem(com.soldenix.cdolib.data.filter.FilterItem) 

}
