package com.soldenix.cdolib.multilang.schema;

/**
 * Castor-bound language: its name and the ids it is known by, separated by ';' (as "zh;zh-CN").
 */
public class Lang implements java.io.Serializable {

    private String _name;

    /**
     * Raw id list. MultiLang splits it on ';' and upper-cases each piece before use.
     */
    private String _langId;

    public Lang() {
        super();
    }

    public String getName() {
        return this._name;
    }

    public String getLangId() {
        return this._langId;
    }

    public void setName(final String name) {
        this._name = name;
    }

    public void setLangId(final String langId) {
        this._langId = langId;
    }
}
