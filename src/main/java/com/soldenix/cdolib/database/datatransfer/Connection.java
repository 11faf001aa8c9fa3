/*
 * Pairs the Source and Target of a transfer; Target extends Source, so both ends carry a data
 * group and a big table group.
 */
package com.soldenix.cdolib.database.datatransfer;

public class Connection implements java.io.Serializable {
	private Source _source;
	private Target _target;

	public Source getSource() {
		return _source;
	}

	public void setSource(Source source) {
		this._source = source;
	}

	public Target getTarget() {
		return _target;
	}

	public void setTarget(Target target) {
		this._target = target;
	}
}
