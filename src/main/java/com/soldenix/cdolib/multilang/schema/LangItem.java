package com.soldenix.cdolib.multilang.schema;

/**
 * Castor-bound translation of a text item: the language id in name, and the text.
 */
public class LangItem implements java.io.Serializable {

    /**
     * Holds a language id, not a language name. MultiLang matches it, ignoring case, against the
     * ids of a Lang.
     */
    private String _name;

    private String _content;

    public LangItem() {
        super();
    }

    public String getName() {
        return this._name;
    }

    public String getContent() {
        return this._content;
    }

    public void setName(final String name) {
        this._name = name;
    }

    public void setContent(final String content) {
        this._content = content;
    }
}
