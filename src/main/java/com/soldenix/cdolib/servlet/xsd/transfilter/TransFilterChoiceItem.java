package com.soldenix.cdolib.servlet.xsd.transfilter;

/**
 * 交易或服务项
**/
public class TransFilterChoiceItem implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * 服务定义
     */
    private com.soldenix.cdolib.servlet.xsd.transfilter.Service _service;

    /**
     * 交易定义
     */
    private com.soldenix.cdolib.servlet.xsd.transfilter.Trans _trans;


      //----------------/
     //- Constructors -/
    //----------------/

    public TransFilterChoiceItem() 
     {
        // Both service and trans start null. The setters do not make them exclusive, so either,
        // both or neither may be set, and readers must check each one for null.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'service'. The field 'service'
     * has the following description: 服务定义
     * 
     * @return Service
     * @return the value of field 'service'.
    **/
    public com.soldenix.cdolib.servlet.xsd.transfilter.Service getService()
    {
        return this._service;
    } //-- com.soldenix.cdolib.servlet.xsd.transfilter.Service getService() 

    /**
     * Returns the value of field 'trans'. The field 'trans' has
     * the following description: 交易定义
     * 
     * @return Trans
     * @return the value of field 'trans'.
    **/
    public com.soldenix.cdolib.servlet.xsd.transfilter.Trans getTrans()
    {
        return this._trans;
    } //-- com.soldenix.cdolib.servlet.xsd.transfilter.Trans getTrans() 

    /**
     * Sets the value of field 'service'. The field 'service' has
     * the following description: 服务定义
     * 
     * @param service the value of field 'service'.
    **/
    public void setService(final com.soldenix.cdolib.servlet.xsd.transfilter.Service service)
    {
        // This stores the given reference as is. Null clears the service.
        this._service = service;
    } //-- void setService(com.soldenix.cdolib.servlet.xsd.transfilter.Service) 

    /**
     * Sets the value of field 'trans'. The field 'trans' has the
     * following description: 交易定义
     * 
     * @param trans the value of field 'trans'.
    **/
    public void setTrans(final com.soldenix.cdolib.servlet.xsd.transfilter.Trans trans)
    {
        // This stores the given reference as is. Null clears the trans.
        this._trans = trans;
    } //-- void setTrans(com.soldenix.cdolib.servlet.xsd.transfilter.Trans) 

}
