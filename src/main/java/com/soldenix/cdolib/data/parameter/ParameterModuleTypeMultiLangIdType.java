/*
 * Serializable type with no fields or methods beyond its no-argument constructor, so it holds no
 * state.
 */
package com.soldenix.cdolib.data.parameter;

/**
 * Class ParameterModuleTypeMultiLangIdType.
 */
public class ParameterModuleTypeMultiLangIdType
implements java.io.Serializable
{


      //----------------/
     //- Constructors -/
    //----------------/

    public ParameterModuleTypeMultiLangIdType() {
        super();
    }


}
