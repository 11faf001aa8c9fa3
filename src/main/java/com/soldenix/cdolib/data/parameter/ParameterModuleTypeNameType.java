/*
 * Serializable type that holds no state; only a no-argument constructor is declared.
 */
package com.soldenix.cdolib.data.parameter;

/**
 * Class ParameterModuleTypeNameType.
 */
public class ParameterModuleTypeNameType
implements java.io.Serializable
{


      //----------------/
     //- Constructors -/
    //----------------/

    public ParameterModuleTypeNameType() {
        super();
    }


}
