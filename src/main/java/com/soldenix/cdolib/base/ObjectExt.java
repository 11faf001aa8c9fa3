package com.soldenix.cdolib.base;

import com.soldenix.cdolib.data.cdo.CDO;
import com.soldenix.cdolib.data.cdo.TypeCastException;

/**
 * A value with its DataType code. The numeric getters convert between the number types.
 */
public class ObjectExt implements java.io.Serializable
{
	/**
	 * Order matters: indexes 0 to 7 map to codes 1 to 8 and indexes 8 onward to 101 to 108, so any
	 * new entry must keep both runs in DataType order.
	 */
	private static final Class<?>[] CLASSES = { Boolean.class, Byte.class, Short.class,
			Integer.class, Long.class, Float.class, Double.class, String.class, boolean[].class,
			byte[].class, short[].class, int[].class, long[].class, float[].class, double[].class,
			String[].class };

	private final int nType;
	private final Object objValue;

	public ObjectExt(int nType, Object objValue)
	{
		this.nType = nType;
		this.objValue = objValue;
	}

	/**
	 * Takes the type from the value's class: a String gives 8, a String[] 108; dates and times
	 * cannot be told from plain text, so they also give 8 or 108.
	 */
	public ObjectExt(Object objValue)
	{
		this(getType(objValue), objValue);
	}

	private static int getType(Object objValue)
	{
		for (int i = 0; i < CLASSES.length; i++)
		{
			if (CLASSES[i].isInstance(objValue))
			{
				// Example: Integer at index 3 gives 4; int[] at index 11 gives 11 + 93 = 104.
				return i < 8 ? i + 1 : i + 93;
			}
		}
		if (objValue instanceof CDO)
		{
			return 12;
		}
		if (objValue instanceof CDO[])
		{
			return 112;
		}
		// A null value also ends here and throws NullPointerException from getClass.
		throw new TypeCastException("Unsupported data type: " + objValue.getClass().getName());
	}

	public int getType()
	{
		return nType;
	}

	public Object getValue()
	{
		return objValue;
	}

	public boolean getBooleanValue()
	{
		// Throws ClassCastException unless the value is a Boolean; numbers are not converted.
		return (Boolean) objValue;
	}

	public byte getByteValue()
	{
		// Narrowing follows Number's rules, so 300 read as a byte gives 44.
		return ((Number) objValue).byteValue();
	}

	public short getShortValue()
	{
		return ((Number) objValue).shortValue();
	}

	public int getIntegerValue()
	{
		return ((Number) objValue).intValue();
	}

	public long getLongValue()
	{
		return ((Number) objValue).longValue();
	}

	public float getFloatValue()
	{
		return ((Number) objValue).floatValue();
	}

	public double getDoubleValue()
	{
		return ((Number) objValue).doubleValue();
	}

	/**
	 * The value as text; numbers and booleans are written with String.valueOf.
	 */
	public String getStringValue()
	{
		return String.valueOf(objValue);
	}

	public CDO getCDOValue()
	{
		return (CDO) objValue;
	}
}
