/*
 * Holds the databases of one data group and hands them out in turn; an atomic counter lets
 * concurrent callers each advance the rotation.
 */
package com.soldenix.cdolib.database;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 一个数据组中的数据库,依次轮流使用
 */
public class DataEngineList {
	private ArrayList<DataEngine> alDataEngine = new ArrayList<DataEngine>();
	private AtomicInteger nNext = new AtomicInteger();

	public void add(DataEngine dataEngine) {
		alDataEngine.add(dataEngine);
	}

	public DataEngine get() {
		// floorMod keeps the index in range after the counter overflows to negative values.
		return alDataEngine.get(Math.floorMod(nNext.getAndIncrement(), alDataEngine.size()));
	}
}
