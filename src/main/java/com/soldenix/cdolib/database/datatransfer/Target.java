/*
 * Marks the destination end of a transfer with exactly Source's two properties.
 */
package com.soldenix.cdolib.database.datatransfer;

public class Target extends Source {
}
