package com.soldenix.cdolib.data.filter;

/**
 * Class ORItem.
 */
public class ORItem implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _filter
     */
    private Filter _filter;

    /**
     * Field _filterItem
     */
    private FilterItem _filterItem;


      //----------------/
     //- Constructors -/
    //----------------/

    public ORItem() {
        // Both fields start null. FilterType.check skips a null part, so an ORItem with neither
        // part set never makes the OR pass.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'filter'.
     * 
     * @return the value of field 'filter'.
     */
    public Filter getFilter()
    {
        return this._filter;
    } //-- Filter getFilter() 

    /**
     * Returns the value of field 'FilterItem'.
     * 
     * @return the value of field 'FilterItem'.
     */
    public FilterItem getFilterItem()
    {
        return this._filterItem;
    } //-- FilterItem getFilterItem() 

    /**
     * Sets the value of field 'filter'.
     * 
     * @param filter the value of field 'filter'.
     */
    public void setFilter(Filter filter)
    {
        this._filter = filter;
    } //-- void setFilter(Filter) 

    /**
     * Sets the value of field 'FilterItem'.
     * 
     * @param filterItem the value of field 'FilterItem'.
     */
    public void setFilterItem(FilterItem filterItem)
    {
        this._filterItem = filterItem;
    } //-- void setFilterItem(FilterItem) 

}
