/*
 * Stateless serializable type; its only member is the no-argument constructor.
 */
package com.soldenix.cdolib.data.parameter;

/**
 * Class ParameterTypeNameType.
 */
public class ParameterTypeNameType
implements java.io.Serializable
{


      //----------------/
     //- Constructors -/
    //----------------/

    public ParameterTypeNameType() {
        super();
    }


}
