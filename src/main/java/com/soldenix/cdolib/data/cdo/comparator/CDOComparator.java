/*
 * Sorts CDO objects by the value stored under a single key. compare fetches the ObjectExt for that
 * key from both CDOs and switches on the first one's type code. It then reads both values with the
 * getter matching that code and returns the wrapper's own compareTo result. main is a small demo:
 * it sorts three CDOs by "time" into ascending order, then reverses the list to print descending
 * order.
 */
package com.soldenix.cdolib.data.cdo.comparator;

import com.soldenix.cdolib.base.ObjectExt;
import com.soldenix.cdolib.data.cdo.CDO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CDOComparator implements Comparator<CDO>
{
	/**
	 * Key whose value decides the order; it is set once by the constructor.
	 */
	private String strKey;
	public static void main(String[] args)
	{
		List<CDO> list=new ArrayList<CDO>();
		CDO cdoTmp=new CDO();
		cdoTmp.setDateTimeValue("time","2013-01");
		list.add(cdoTmp);
		cdoTmp=new CDO();
		cdoTmp.setDateTimeValue("time","2013-03");
		list.add(cdoTmp);
		cdoTmp=new CDO();
		cdoTmp.setDateTimeValue("time","2012-01");
		list.add(cdoTmp);
		System.out.println(list);
		Collections.sort(list,new CDOComparator("time"));
		System.out.println(list);
		
		// Sorting gives ascending order by compare, so reversing the sorted list yields descending
		// order.
		Collections.reverse (list) ;
		System.out.println(list);
	}
	
	//构造函数
	public CDOComparator(String strKey)
	{
		this.strKey=strKey;
	}
	public int compare(CDO cdo1, CDO cdo2)
	{
		ObjectExt o1,o2;
		
		// Only o1's type is switched on and o2 is read with the same getter, so both CDOs must
		// store the key with the same type.
		o1=cdo1.getObject(this.strKey);
		o2=cdo2.getObject(this.strKey);
		
		//判断排序字段的类型
		//现在只支持简单的数据类型 
		switch(o1.getType())
		{
		case 1:
			Boolean bValue1;
			Boolean bValue2;
			bValue1=o1.getBooleanValue();
			bValue2=o2.getBooleanValue();
			return bValue1.compareTo(bValue2);
		case 2:
			Byte byValue1;
			Byte byValue2;
			byValue1=o1.getByteValue();
			byValue2=o2.getByteValue();
			return byValue1.compareTo(byValue2);
		case 3:
			Short sValue1;
			Short sValue2;
			sValue1=o1.getShortValue();
			sValue2=o2.getShortValue();
			return sValue1.compareTo(sValue2);
		case 4:
			Integer iValue1;
			Integer iValue2;
			iValue1=o1.getIntegerValue();
			iValue2=o2.getIntegerValue();
			return iValue1.compareTo(iValue2);
		case 5:
			Long lValue1;
			Long lValue2;
			lValue1=o1.getLongValue();
			lValue2=o2.getLongValue();
			return lValue1.compareTo(lValue2);
		case 6:
			Float fValue1;
			Float fValue2;
			fValue1=o1.getFloatValue();
			fValue2=o2.getFloatValue();
			return fValue1.compareTo(fValue2);
		case 7:
			Double dbValue1;
			Double dbValue2;
			dbValue1=o1.getDoubleValue();
			dbValue2=o2.getDoubleValue();
			return dbValue1.compareTo(dbValue2);
		case 8:
			String strValue1;
			String strValue2;
			strValue1=o1.getStringValue();
			strValue2=o2.getStringValue();
			return strValue1.compareTo(strValue2);
		// Codes 9 to 11 compare the same way as code 8, as string values, reusing the variables
		// declared in case 8's switch scope.
		case 9:
			strValue1=o1.getStringValue();
			strValue2=o2.getStringValue();
			return strValue1.compareTo(strValue2);
		case 10:
			strValue1=o1.getStringValue();
			strValue2=o2.getStringValue();
			return strValue1.compareTo(strValue2);
		case 11:
			strValue1=o1.getStringValue();
			strValue2=o2.getStringValue();
			return strValue1.compareTo(strValue2);
		default:
			// Any type code outside 1 to 11 cannot be ordered and fails here, naming the key and
			// type.
			throw new RuntimeException("CDO comparator not supported key: "+strKey+" type:"+o1.getType());
		}
	}

}
