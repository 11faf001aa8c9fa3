/*
 * Holds one step of a transaction's command sequence as six independent optional slots: Command,
 * If, For, SetVar, HandleTrans and Log. Castor fills these slots through the handlers in
 * CommandTransChoiceItemDescriptor, which declares them as a choice, so a well-formed item carries
 * one of them. The setters below only assign and never clear the other slots, so keeping a single
 * slot set is left to whatever code fills the item.
 */
package com.soldenix.cdolib.database.mongodb;

import java.io.Serializable;

@SuppressWarnings("serial")
public class CommandTransChoiceItem implements Serializable {
    private com.soldenix.cdolib.database.mongodb.Command _command;
    private com.soldenix.cdolib.database.mongodb.If _if;
    private com.soldenix.cdolib.database.mongodb.For _for;
    private com.soldenix.cdolib.database.mongodb.SetVar _setVar;
    private com.soldenix.cdolib.database.mongodb.HandleTrans _handleTrans;
    private com.soldenix.cdolib.database.mongodb.Log _log;

    public com.soldenix.cdolib.database.mongodb.Command getCommand() {
        return _command;
    }

    public com.soldenix.cdolib.database.mongodb.For getFor() {
        return _for;
    }

    public com.soldenix.cdolib.database.mongodb.HandleTrans getHandleTrans() {
        return _handleTrans;
    }

    public com.soldenix.cdolib.database.mongodb.If getIf() {
        return _if;
    }

    public com.soldenix.cdolib.database.mongodb.Log getLog() {
        return _log;
    }

    public com.soldenix.cdolib.database.mongodb.SetVar getSetVar() {
        return _setVar;
    }

    /**
     * Assigning again overwrites the previous value; passing null simply empties the slot.
     */
    public void setCommand(com.soldenix.cdolib.database.mongodb.Command command) {
        this._command = command;
    }

    public void setFor(com.soldenix.cdolib.database.mongodb.For _for) {
        this._for = _for;
    }

    public void setHandleTrans(com.soldenix.cdolib.database.mongodb.HandleTrans handleTrans) {
        this._handleTrans = handleTrans;
    }

    public void setIf(com.soldenix.cdolib.database.mongodb.If _if) {
        this._if = _if;
    }

    public void setLog(com.soldenix.cdolib.database.mongodb.Log log) {
        this._log = log;
    }

    public void setSetVar(com.soldenix.cdolib.database.mongodb.SetVar setVar) {
        this._setVar = setVar;
    }
}
