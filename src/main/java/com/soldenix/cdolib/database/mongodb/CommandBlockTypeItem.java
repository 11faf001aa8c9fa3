package com.soldenix.cdolib.database.mongodb;

/**
 * One item of a command text: OutputText as it stands, the value of the field OutputField
 * ("#f#"), or an If or For of command text.
 */
@SuppressWarnings("serial")
public class CommandBlockTypeItem implements java.io.Serializable {
	/**
	 * Only one field is expected per item. The choice descriptor fills the one matching the child
	 * element.
	 */
	private String _outputText;
	private String _outputField;
	/**
	 * Nesting an If or For here lets parts of the command text be chosen or repeated.
	 */
	private CommandIf _commandIf;
	private CommandFor _commandFor;

	public String getOutputText() {
		return this._outputText;
	}

	public void setOutputText(String outputText) {
		this._outputText = outputText;
	}

	public String getOutputField() {
		return this._outputField;
	}

	public void setOutputField(String outputField) {
		this._outputField = outputField;
	}

	public CommandIf getCommandIf() {
		return this._commandIf;
	}

	public void setCommandIf(CommandIf commandIf) {
		this._commandIf = commandIf;
	}

	public CommandFor getCommandFor() {
		return this._commandFor;
	}

	public void setCommandFor(CommandFor commandFor) {
		this._commandFor = commandFor;
	}
}
