/*
 * Generates serial strings of the form prefix, separator, current time formatted with the
 * configured pattern, separator, then a padded counter. The counter restarts at 1 each time the
 * formatted time differs from the last one and otherwise goes up by one, so values stay distinct
 * within one time slot. init must set the formatter and base time before getNextValue runs; the
 * constructor and setDateTimeFormat both call it.
 */
package com.soldenix.cdolib.ext;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 文本流水号生成器
 * 
 *
 */
public class TextSequence {
	// 结果格式: Prefix+Separator+日期时间+Separator+递增值

	public String getStrDateTimeFormat() {
		return strDateTimeFormat;
	}

	/**
	 * Changing the format rebuilds the formatter and resets the counter to 0.
	 */
	public void setDateTimeFormat(String strDateTimeFormat) {
		this.strDateTimeFormat = strDateTimeFormat;
		//重新初始化时间
		init();
	}

	public String getPrefix() {
		return strPrefix;
	}

	public void setPrefix(String strPrefix) {
		this.strPrefix = strPrefix;
	}

	public String getSeparator() {
		return strSeparator;
	}

	public void setSeparator(String strSeparator) {
		this.strSeparator = strSeparator;
	}

	public int getIncrementLength() {
		return nIncrementLength;
	}

	public void setIncrementLength(int incrementLength) {
		nIncrementLength = incrementLength;
	}

	public String getIncrementStuffing() {
		return strIncrementStuffing;
	}

	public void setIncrementStuffing(String strIncrementStuffing) {
		this.strIncrementStuffing = strIncrementStuffing;
	}

	/**
	 * Setting the counter to 0 means the first call within the same time slot yields 1.
	 */
	private void init() {
		dataFormat = new SimpleDateFormat(strDateTimeFormat);
		strBasic = dataFormat.format(new Date(System.currentTimeMillis()));
		nIncrement = 0;
	}

	// 补零函数
	private String getIncrementString() {
		// Pads on the left with one stuffing string per missing digit: a counter of 7 with length
		// 5 and stuffing "0" gives "00007". Longer values are not cut, so 123456 stays whole, and
		// a stuffing of two characters doubles the padding width.
		String strIncrement = new StringBuilder(String.valueOf(nIncrement)).toString();
		int len = strIncrement.length();
		if (len >= nIncrementLength) {
			return strIncrement;
		} else {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < nIncrementLength - len; i++) {
				sb.append(strIncrementStuffing);
			}
			sb.append(strIncrement);
			return sb.toString();
		}
	}

	// 获取流水号
	public String getNextValue() {
		String strBasicTime = null;
		// Formatting, comparing and incrementing share the formatter and counter, so they run
		// under one lock per instance.
		synchronized (this) {
			// 获取当前时间
			strBasicTime = dataFormat.format(new Date(System
					.currentTimeMillis()));
			// 如果当前时间的字符串等于上次最后操作时间的字符串，增量自增1，否则设置基准时间，同时将增量重置为1
			if (strBasicTime.equals(strBasic)) {
				nIncrement++;
			} else {
				strBasic = strBasicTime;
				nIncrement = 1;
			}
			// 拼装返回值
			return strPrefix + strSeparator + strBasic + strSeparator
					+ getIncrementString();
		}
	}

	public TextSequence(String strPrefix, String strDateTimeFormat,
			String strSeparator, String strIncrementStuffing, int nIncrementLength) {
		this.strPrefix = strPrefix;
		this.strDateTimeFormat = strDateTimeFormat;
		this.strSeparator = strSeparator;
		this.strIncrementStuffing = strIncrementStuffing;
		this.nIncrementLength = nIncrementLength;
		init();
	}

	// 基准时间
	private String strBasic;
	// 时间格式化对象指针
	private SimpleDateFormat dataFormat;
	// 递增值
	private int nIncrement;
	// 前缀
	private String strPrefix;
	// 日期时间格式
	private String strDateTimeFormat;
	// 分隔符号
	private String strSeparator;
	// 填充字符
	private String strIncrementStuffing;
	// 递增值长度
	private int nIncrementLength;

	/**
	 * Prints 100 values such as WebLottery-<14-digit time>-00001, with the counter rising within
	 * each second.
	 */
	public static void main(String[] args) {
		TextSequence sequence = new TextSequence("WebLottery", "yyyyMMddHHmmss", "-",
				"0", 5);
		for (int i = 0; i < 100; i++) {
			System.out.println(sequence.getNextValue());
		}
	}
}
