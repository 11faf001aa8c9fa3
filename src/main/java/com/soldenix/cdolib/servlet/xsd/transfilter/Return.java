/*
 * A plain bean with three fields that are set independently; nothing here checks or links them.
 */
package com.soldenix.cdolib.servlet.xsd.transfilter;

/**
 * 返回值: code, text and info of a Return
**/
public class Return implements java.io.Serializable {

    /**
     * This is a primitive int, so an unset code reads 0, while text and info read null until they
     * are set.
     */
    private int _code;

    private java.lang.String _text;

    private java.lang.String _info;

    public int getCode()
    {
        return this._code;
    }

    public void setCode(final int code)
    {
        this._code = code;
    }

    public java.lang.String getText()
    {
        return this._text;
    }

    public void setText(final java.lang.String text)
    {
        this._text = text;
    }

    public java.lang.String getInfo()
    {
        return this._info;
    }

    public void setInfo(final java.lang.String info)
    {
        this._info = info;
    }
}
