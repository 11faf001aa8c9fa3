/*
 * Keeps named values both in insertion order and by case-insensitive name, so a field can be read
 * by position or by id. Each entry is one Property object held in two places at once: the list
 * alProperty and the map hmProperty, keyed by the upper-cased id. Every setter upper-cases the id
 * and changes the existing entry's value if the map has that id. Otherwise it appends a new entry
 * and maps it only when the id is non-empty. Typed getters convert the stored object on read, and
 * copyTo, addTo and mergeTo push clones of each entry into another set.
 */
package com.soldenix.cdolib.ext;

import com.soldenix.cdolib.base.DateTime;
import com.soldenix.cdolib.base.Utility;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 属性集类, 可操作属性集合实体的类 属性按照先进先出的原则存在集合当中, 操作获取属性时可以按照索引来读取
 * 
 *
 */
public class PropertySet implements Serializable {

	/**
	 * 返回属性个数, 等同与Count
	 */
	public int getCount() {
		// Counts list entries, so entries with an empty id are included even though they are not
		// in the map and cannot be found by name.
		return alProperty.size();
	}

	/**
	 * 判断指定字段是否为空, 字段不存在则抛出异常
	 * 
	 * @param strFieldId
	 * @return
	 * @throws Exception
	 */
	public boolean isNull(String strFieldId) throws Exception {
		// 根据关键字读取字段
		strFieldId = strFieldId.toUpperCase();
		// Ids are upper-cased before lookup, so "name", "Name" and "NAME" all refer to one field.
		Property proper = (Property) hmProperty.get(strFieldId);
		if (proper == null) {
			// A missing field is an error here, not a null value; call isExisted first to test
			// whether a field is present.
			throw new Exception("FieldId " + strFieldId + " not exist");
		}
		// 判断字段是否为空
		if (proper.getValue() == null) {
			return true;
		}
		return false;
	}

	/**
	 * 判断指定索引的字段值是否为空
	 * 
	 * @param nIndex
	 * @return
	 * @throws Exception
	 */
	public boolean isNull(int nIndex) throws Exception {
		// Out-of-range indexes become a checked Exception rather than the list's own
		// IndexOutOfBoundsException.
		if (nIndex < 0 || nIndex >= alProperty.size()) {
			throw new Exception("Index out of bound");
		}
		Property proper = (Property) alProperty.get(nIndex);
		if (proper == null) {
			throw new Exception("Field Value is null");
		}
		// 判断是否为空
		if (proper.getValue() == null) {
			return true;
		}
		return false;
	}

	/**
     * 设置字段为空
     * 
     * @param strFieldId
     */
    public void setNull(String strFieldId){
        // 转化为大写
        strFieldId = strFieldId.toUpperCase();
        Property proper = (Property) hmProperty.get(strFieldId);
        if (proper == null) {
           // The cast decides which Property constructor overload a bare null argument goes to.
           proper = new Property(strFieldId, (Object) null);
            // 将字段加入字段集合
            alProperty.add(proper);
            // 将字段映射到Map
            if (strFieldId.length() > 0) {
                // An empty id is appended but never mapped, so it is reachable only by index;
                // calling setNull("") twice adds two separate entries.
                hmProperty.put(strFieldId, proper);
            }
        } else {
            proper.setValue(null);
        }
    }
	
	/**
	 * 设置Byte值
	 * 
	 * @param strFieldId
	 * @param byFieldValue
	 */
	public void setByte(String strFieldId, byte byFieldValue) {
		// 转化为大写
		strFieldId = strFieldId.toUpperCase();
		Property proper = (Property) hmProperty.get(strFieldId);
		if (proper == null) {
			proper = new Property(strFieldId, byFieldValue);
			// 将字段加入字段集合
			alProperty.add(proper);
			// 将字段映射到Map
			if (strFieldId.length() > 0) {
				hmProperty.put(strFieldId, proper);
			}
		} else {
			// Updating in place keeps the entry's position in the list, so index-based reads still
			// find it where it was first added.
			proper.setValue(Byte.valueOf(byFieldValue));
		}
	}

	public void setByte(String strFieldId, Byte byFieldValue) {
		// 转化为大写
		strFieldId = strFieldId.toUpperCase();
		Property proper = (Property) hmProperty.get(strFieldId);
		if (proper == null) {
			proper = new Property(strFieldId, byFieldValue);
			// 将字段加入字段集合
			alProperty.add(proper);
			// 将字段映射到Map
			if (strFieldId.length() > 0) {
				hmProperty.put(strFieldId, proper);
			}
		} else {
			proper.setValue(byFieldValue);
		}
	}

	/**
	 * 获取指定关键字的Byte字段
	 * 
	 * @param strFieldId
	 * @return
	 * @throws Exception
	 */
	public byte getByte(String strFieldId) throws Exception {
		// 转化为大写
		strFieldId = strFieldId.toUpperCase();
		// 根据关键字获取字段
		Property proper = (Property) hmProperty.get(strFieldId);
		// The value is later read back as text and parsed, so a null value raises
		// NullPointerException and an out-of-range number such as Integer 300 raises
		// NumberFormatException.
		if (proper == null) {
			throw new Exception("FieldId " + strFieldId + " not exist");
		}
		// 获取字段值并返回
		return Byte.parseByte(proper.getValue().toString());
	}

	/**
	 * Unlike getByte by name, this index version does not check that the entry exists before
	 * reading its value.
	 */
	public byte getByte(int nIndex) throws Exception {
		if (nIndex < 0 || nIndex >= alProperty.size()) {
			throw new Exception("Index out of bound");
		}
		Property proper = (Property) alProperty.get(nIndex);
		return Byte.parseByte(proper.getValue().toString());
	}

	/**
	 * 设置整形字段值, 设置字段值自动的根据关键字设置或者新增 设置整形字段有2个函数 一个封装接口方便设置null值, 一个
	 * 设置int类型值
	 * 
	 * @param strFieldId
	 * @param nFieldValue
	 */
	public void setInt(String strFieldId, Integer nFieldValue) {
		// 转化为大写
		strFieldId = strFieldId.toUpperCase();
		// This boxed overload lets callers store null, which has the same effect as setNull.
		Property proper = (Property) hmProperty.get(strFieldId);
		if (proper == null) {
			proper = new Property(strFieldId, nFieldValue);
			// 将字段集合到数组
			alProperty.add(proper);
			// 将字段映射到Map
			if (strFieldId.length() > 0) {
				hmProperty.put(strFieldId, proper);
			}
		} else {
			proper.setValue(nFieldValue);
		}
	}

	public void setInt(String strFieldId, int nFieldValue) {
		// 转化为大写
		strFieldId = strFieldId.toUpperCase();
		Property proper = (Property) hmProperty.get(strFieldId);
		if (proper == null) {
			proper = new Property(strFieldId, nFieldValue);
			// 将字段集合到数组
			alProperty.add(proper);
			// 将字段映射到Map
			if (strFieldId.length() > 0) {
				hmProperty.put(strFieldId, proper);
			}
		} else {
            proper.setValue(Integer.valueOf(nFieldValue));
		}
	}

	/**
	 * 读取指定关键字键值
	 * 
	 * @param strFieldId
	 * @return
	 * @throws Exception
	 */
	public int getInt(String strFieldId) throws Exception {
		// 转化为大写
		strFieldId = strFieldId.toUpperCase();
		Property proper = (Property) hmProperty.get(strFieldId);
		if (proper == null) {
			throw new Exception("FieldId " + strFieldId + " not exist");
		}
		// Conversion goes through toString and parseInt, so a stored String "42" or a Byte 42 both
		// give 42. A Long beyond the int range or a String such as "4.5" throws
		// NumberFormatException.
		return Integer.parseInt(proper.getValue().toString());
	}

	/**
	 * 读取指定索引的键值
	 * 
	 * @param nIndex
	 * @return
	 * @throws Exception
	 */
	public int getInt(int nIndex) throws Exception {
		if (nIndex < 0 || nIndex >= alProperty.size()) {
			throw new Exception("Index out of bound");
		}
		Property proper = (Property) alProperty.get(nIndex);
		return Integer.parseInt(proper.getValue().toString());
	}

	/**
	 * 设置长整型字段值
	 * 
	 * @param strFieldId
	 * @param lFieldValue
	 */
	public void setLong(String strFieldId, long lFieldValue) {
		// 转化为大写
		strFieldId = strFieldId.toUpperCase();
		Property proper = (Property) hmProperty.get(strFieldId);
		if (proper == null) {
			proper = new Property(strFieldId, lFieldValue);
			// 将字段加入到集合
			alProperty.add(proper);
			// 将字段映射到Map
			if (strFieldId.length() > 0) {
				hmProperty.put(strFieldId, proper);
			}
		} else {
			proper.setValue(Long.valueOf(lFieldValue));
		}
	}

	public void setLong(String strFieldId, Long lFieldValue) {
		// 转化为大写
		strFieldId = strFieldId.toUpperCase();
		Property proper = (Property) hmProperty.get(strFieldId);
		if (proper == null) {
			proper = new Property(strFieldId, lFieldValue);
			// 将字段加入到集合
			alProperty.add(proper);
			// 将字段映射到Map
			if (strFieldId.length() > 0) {
				hmProperty.put(strFieldId, proper);
			}
		} else {
			proper.setValue(lFieldValue);
		}
	}

	/**
	 * 读取长整型字段值
	 * 
	 * @param strFieldId
	 * @return
	 * @throws Exception
	 */
	public long getLong(String strFieldId) throws Exception {
		// 转化为大写
		strFieldId = strFieldId.toUpperCase();
		Property proper = (Property) hmProperty.get(strFieldId);
		if (proper == null) {
			throw new Exception("FieldId " + strFieldId + " not exist");
		}
		// Any stored Byte, Integer or Long parses here, since all of them fit in a long.
		return Long.parseLong(proper.getValue().toString());
	}

	/**
	 * 根据索引读取长整型字段值
	 * 
	 * @param nIndex
	 * @return
	 * @throws Exception
	 */
	public long getLong(int nIndex) throws Exception {
		if (nIndex < 0 || nIndex >= alProperty.size()) {
			throw new Exception("Index out of bound");
		}
		Property proper = (Property) alProperty.get(nIndex);
		return Long.parseLong(proper.getValue().toString());
	}

	/**
	 * 设置字符串字段值
	 * 
	 * @param strFieldId
	 * @param strFieldValue
	 */
	public void setString(String strFieldId, String strFieldValue) {
		// 转化为大写
		strFieldId = strFieldId.toUpperCase();
		Property proper = (Property) hmProperty.get(strFieldId);
		if (proper == null) {
			proper = new Property(strFieldId, strFieldValue);
			// 将字段集合到数组
			alProperty.add(proper);
			// 将字段映射到Map
			if (strFieldId.length() > 0) {
				hmProperty.put(strFieldId, proper);
			}
		} else {
			proper.setValue(strFieldValue);
		}
	}

	/**
	 * 设置超长文本字符串
	 * 
	 * @param strFieldId
	 * @param strFieldValue
	 */
	public void setText(String strFieldId, String strFieldValue) {
		// 转化为大写
		strFieldId = strFieldId.toUpperCase();
		// Stores the value exactly as setString does; nothing in this class stores or reads text
		// values differently from strings.
		Property proper = (Property) hmProperty.get(strFieldId);
		if (proper == null) {
			proper = new Property(strFieldId, strFieldValue);
			// 将字段集合到数组
			alProperty.add(proper);
			// 将字段映射到Map
			if (strFieldId.length() > 0) {
				hmProperty.put(strFieldId, proper);
			}
		} else {
			proper.setValue(strFieldValue);
		}
	}

	/**
	 * 根据关键字读取字符串字段
	 * 
	 * @param strFieldId
	 * @return
	 * @throws Exception
	 */
	public String getString(String strFieldId) throws Exception {
		// 转化为大写
		strFieldId = strFieldId.toUpperCase();
		Property proper = (Property) hmProperty.get(strFieldId);
		if (proper == null) {
			throw new Exception("FieldId " + strFieldId + " not exist");
		}
		Object obj = proper.getValue();
		if (obj == null) {
			return null;
		}
		// Only values that Utility.IsInstanceOf matches against the Byte, Integer, Long or String
		// class names are turned into text. Anything else, such as a DateTime or byte[], falls
		// through to null at the end, which looks the same as a null value.
		if (Utility.IsInstanceOf(obj, "java.lang.Byte")) {
			return obj.toString();
		}
		if (Utility.IsInstanceOf(obj, "java.lang.Integer")) {
			return obj.toString();
		}
		if (Utility.IsInstanceOf(obj, "java.lang.Long")) {
			return obj.toString();
		}
		if (Utility.IsInstanceOf(obj, "java.lang.String")) {
			return obj.toString();
		}
		return null;
	}

	/**
	 * 根据索引读取字符串类型字段
	 * 
	 * @param nIndex
	 * @return
	 * @throws Exception
	 */
	public String getString(int nIndex) throws Exception {
		if (nIndex < 0 || nIndex >= alProperty.size()) {
			throw new Exception("Index out of bound");
		}
		Property proper = (Property) alProperty.get(nIndex);
		Object obj = proper.getValue();
		// Other types are cast to String here, so a stored DateTime throws ClassCastException,
		// while getString by name returns null for it.
		if (obj instanceof Byte || obj instanceof Integer || obj instanceof Long) {
			return obj.toString();
		}
		return (String) obj;
	}

	/**
	 * 设置时间型字段
	 * 
	 * @param strFieldId
	 * @param dtFieldValue
	 */
	public void setDateTime(String strFieldId, DateTime dtFieldValue) {
		// 转化为大写
		strFieldId = strFieldId.toUpperCase();
		Property proper = (Property) hmProperty.get(strFieldId);
		if (proper == null) {
			proper = new Property(strFieldId, dtFieldValue);
			// 将字段集合到数组
			alProperty.add(proper);
			// 将字段映射到Map
			if (strFieldId.length() > 0) {
				hmProperty.put(strFieldId, proper);
			}
		} else {
			proper.setValue(dtFieldValue);
		}
	}

	public void setDateTime(String strFieldId, Timestamp dtFieldValue) {
		// 转化为大写
		strFieldId = strFieldId.toUpperCase();
		Property proper = (Property) hmProperty.get(strFieldId);
		if (proper == null) {
			proper = new Property(strFieldId, dtFieldValue);
			// 将字段集合到数组
			alProperty.add(proper);
			// 将字段映射到Map
			if (strFieldId.length() > 0) {
				hmProperty.put(strFieldId, proper);
			}
		} else {
			proper.setValue(new DateTime(dtFieldValue));
		}
	}

	/**
	 * 根据关键字读取时间型字段
	 * 
	 * @param strFieldId
	 * @return
	 * @throws Exception
	 */
	public DateTime getDateTime(String strFieldId) throws Exception {
		// 转化为大写
		strFieldId = strFieldId.toUpperCase();
		Property proper = (Property) hmProperty.get(strFieldId);
		if (proper == null) {
			throw new Exception("FieldId " + strFieldId + " not exist");
		}
		// The stored value must be a DateTime or null; any other type throws ClassCastException.
		return (DateTime) proper.getValue();
	}

	/**
	 * 根据索引读取时间型字段
	 * 
	 * @param nIndex
	 * @return
	 * @throws Exception
	 */
	public DateTime getDateTime(int nIndex) throws Exception {
		if (nIndex < 0 || nIndex >= alProperty.size()) {
			throw new Exception("Index out of bound");
		}
		Property proper = (Property) alProperty.get(nIndex);
		return (DateTime) proper.getValue();
	}

	/**
	 * 设置二进制字段
	 * 
	 * @param strFieldId
	 * @param bysValue
	 */
	public void setBinary(String strFieldId, byte[] bysValue) {
		// 转化为大写
		strFieldId = strFieldId.toUpperCase();
		Property proper = (Property) hmProperty.get(strFieldId);
		if (proper == null) {
			proper = new Property(strFieldId, bysValue);
			// 将字段集合到数组
			alProperty.add(proper);
			// 将字段映射到Map
			if (strFieldId.length() > 0) {
				hmProperty.put(strFieldId, proper);
			}
		} else {
			proper.setValue(bysValue);
		}
	}

	/**
	 * 读取二进制字段， 二进制数组不可操作范围
	 * 
	 * @param strFieldId
	 * @return
	 * @throws Exception
	 */
	public byte[] getBinary(String strFieldId) throws Exception {
		// 转化为大写
		strFieldId = strFieldId.toUpperCase();
		Property proper = (Property) hmProperty.get(strFieldId);
		if (proper == null) {
			throw new Exception("FieldId " + strFieldId + " not exist");
		}
		// The cast requires the stored value to be a byte array or null.
		return (byte[]) proper.getValue();
	}

	public byte[] getBinary(int nIndex) throws Exception {
		if (nIndex < 0 || nIndex >= alProperty.size()) {
			throw new Exception("Index out of bound");
		}
		Property proper = (Property) alProperty.get(nIndex);
		return (byte[]) proper.getValue();
	}

	/**
	 * 设置多字段
	 * 
	 * @param proper
	 */
	public void setProperty(Property proper) {
		// The caller's Property has its id upper-cased. When the id is new, that same object is
		// placed in the list and the map. When the id already exists, only its value is passed to
		// the stored entry.
		proper.setId(proper.getId().toUpperCase());
		Property fvOld = (Property) hmProperty.get(proper.getId());
		if (fvOld == null) {
			alProperty.add(proper);
			if (proper.getId().length() > 0) {
				hmProperty.put(proper.getId(), proper);
			}
			// Pointing fvOld at the new entry lets the single setValue below serve both cases; for
			// a new entry it just sets the value it already holds.
			fvOld = proper;
		}
		fvOld.setValue(proper.getValue());
	}

	/**
	 * 设置多字段
	 * 
	 * @param strFieldId
	 * @param objValue
	 */
	public void setProperty(String strFieldId, Object objValue) {
		// The id is upper-cased inside setProperty(Property), not here.
		setProperty(new Property(strFieldId, objValue));
	}

	/**
	 * 根据关键字获取多字段
	 * 
	 * @param strFieldId
	 * @return
	 * @throws Exception
	 */
	public Property getProperty(String strFieldId) throws Exception {
		// 转化为大写
		strFieldId = strFieldId.toUpperCase();
		Property proper = (Property) hmProperty.get(strFieldId);
		if (proper == null) {
			throw new Exception("FieldId " + strFieldId + " not exist");
		}
		return proper;
	}

	/**
	 * 根据索引获取多字段
	 * 
	 * @param nIndex
	 * @return
	 */
	public Property getProperty(int nIndex) {
		// There is no bounds check here, so a bad index throws ArrayList's
		// IndexOutOfBoundsException rather than the Exception used by the other index methods.
		Property proper = (Property) alProperty.get(nIndex);
		return proper;
	}

	/**
	 * 根据关键字删除字段
	 * 
	 * @param strFieldId
	 */
	public void removeProperty(String strFieldId) {
		strFieldId = strFieldId.toUpperCase();
		Property proper = (Property) hmProperty.get(strFieldId);
		if (proper == null) {
			return;
		}
		hmProperty.remove(strFieldId);
		// Because proper is a Property, remove(Object) is chosen, so this removes by element
		// rather than by position.
		alProperty.remove(proper);
	}

	/**
	 * 根据属性索引删除字段
	 * 
	 * @param nIndex
	 */
	public void removeProperty(int nIndex) {
		// An out-of-range index is ignored silently, unlike the index getters, which throw.
		if (nIndex < 0 || nIndex >= alProperty.size()) {
			return;
		}
		Property proper = (Property) alProperty.get(nIndex);
		alProperty.remove(nIndex);
		// For an entry added with an empty id the map has no key to remove, so only the list
		// changes.
		hmProperty.remove(proper.getId());
	}

	/**
	 * 清除所有属性
	 */
	public void clear() {
		alProperty.clear();
		hmProperty.clear();
	}

	/**
	 * 判断字段值是否存在
	 * 
	 * @param strFieldId
	 * @return
	 */
	public boolean isExisted(String strFieldId) {
		// Only mapped ids are found, so entries with an empty id always give false even though
		// getCount includes them.
		if (hmProperty.containsKey(strFieldId.toUpperCase())) {
			return true;
		}
		return false;
	}

	/**
	 * 拷贝属性到属性集
	 * 
	 * @param properSet
	 */
	public void copyTo(PropertySet properSet) {
		// The target is emptied first, so on success it holds clones in this set's order. If a
		// clone throws, copying stops and the target keeps only the entries copied so far, with no
		// error reported.
		properSet.clear();
		try {
			for (int i = 0; i < getCount(); i++) {
				Property proper = this.getProperty(i);
				properSet.setProperty((Property) (proper.clone()));
			}
		} catch (Exception e) {
			return;
		}
	}

	/**
	 * 把当前属性集的属性值添加到指定属性集
	 * 
	 * @param properSet
	 */
	public void addTo(PropertySet properSet) {
		// The target is not cleared: ids it already has get overwritten values, and new ids are
		// appended after its own entries.
		try {
			for (int i = 0; i < getCount(); i++) {
				Property proper = this.getProperty(i);
				properSet.setProperty((Property) proper.clone());
			}
		} catch (Exception e) {

		}
	}

	/**
	 * 把当前属性集的非空值合并到指定属性集
	 * @param properSet
	 */
	public void mergeTo(PropertySet properSet) {
		try {
			for (int i = 0; i < getCount(); i++) {
				Property proper = this.getProperty(i);
				// Null values are skipped so they cannot overwrite the target; merging A=null,B=2
				// into a target holding A=1 leaves A=1,B=2.
				if (proper.getValue() == null) {
					continue;
				}
				properSet.setProperty((Property) proper.clone());
			}
		} catch (Exception e) {

		}
	}

	@Override
	public String toString() {
		// Builds ID=value pairs joined by '|', for example A=1|NAME=x|D=null. Values of any type
		// other than the four handled ones print their class name, so a byte array prints as "[B".
		StringBuilder strbOutput = new StringBuilder();
		for (int i = 0; i < this.getCount(); i++) {
			if (i > 0) {
				strbOutput.append('|');
			}
			Property proper = this.getProperty(i);
			Object obj = proper.getValue();
			strbOutput.append(proper.getId());
			strbOutput.append('=');
			if (obj == null) {
				strbOutput.append("null");
			} else if (Utility.IsInstanceOf(obj, "java.lang.Byte")) {
				strbOutput.append(obj.toString());
			} else if (Utility.IsInstanceOf(obj, "java.lang.Integer")) {
				strbOutput.append(obj.toString());
			} else if (Utility.IsInstanceOf(obj, "java.lang.Long")) {
				strbOutput.append(obj.toString());
			} else if (Utility.IsInstanceOf(obj, "java.lang.String")) {
				strbOutput.append(obj.toString());
			} else {
				strbOutput.append(obj.getClass().getName());
			}
		}
		return strbOutput.toString();
	}

	/**
	 * Holds every entry, including empty-id ones, in the order it was first added; index-based
	 * methods read this list.
	 */
	protected ArrayList alProperty = null; // 属性集合
	/**
	 * Maps each non-empty upper-cased id to the same Property instance stored in alProperty, so
	 * both structures must be updated together.
	 */
	protected HashMap hmProperty = null; // KEY映射到集合

	public PropertySet() { // 构造函数
		alProperty = new ArrayList();
		hmProperty = new HashMap();
	}
}
