/*
 * Insert statement of a transaction: an SQLBlockType run as an update.
 */
package com.soldenix.cdolib.database.dataservice;

public class Insert extends SQLBlockType {
}
