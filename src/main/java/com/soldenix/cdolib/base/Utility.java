package com.soldenix.cdolib.base;

import com.soldenix.cdolib.data.cdo.CDO;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

/**
 * Static helpers shared by all packages. Numbers in byte arrays are big-endian; the write
 * methods return the index after what they wrote.
 */
public class Utility
{
	public static final Charset UTF_8 = StandardCharsets.UTF_8;

	public static Charset getCharset(String strCharset)
	{
		return Charset.forName(strCharset);
	}

	/**
	 * @return the resource's text, or null when it is absent or cannot be read
	 */
	public static String readTextResource(String strResource, String strEncoding, ClassLoader classLoader)
	{
		// getResourceAsStream gives null for a missing resource, which readText turns into null.
		return readText(classLoader.getResourceAsStream(strResource), strEncoding);
	}

	/**
	 * @return the file's text, or null when it cannot be read
	 */
	public static String readTextFile(String strFile, String strEncoding)
	{
		try
		{
			// A missing file throws FileNotFoundException, an IOException, so it gives null;
			// readText closes the stream.
			return readText(new FileInputStream(strFile), strEncoding);
		}
		catch (IOException e)
		{
			return null;
		}
	}

	private static String readText(InputStream stream, String strEncoding)
	{
		if (stream == null)
		{
			return null;
		}
		try
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			stream.transferTo(baos);
			// An unknown encoding name throws UnsupportedEncodingException, also an IOException,
			// so it too gives null.
			return baos.toString(strEncoding);
		}
		catch (IOException e)
		{
			return null;
		}
		finally
		{
			closeStream(stream);
		}
	}

	/**
	 * Splits at every chSeparator; empty pieces are kept, so "a||b|" gives "a", "", "b", "".
	 */
	public static String[] splitString(String strText, char chSeparator)
	{
		ArrayList<String> alPiece = new ArrayList<String>();
		int nStart = 0;
		int nIndex;
		while ((nIndex = strText.indexOf(chSeparator, nStart)) >= 0)
		{
			alPiece.add(strText.substring(nStart, nIndex));
			nStart = nIndex + 1;
		}
		// The piece after the last separator is always added, so "" gives one empty piece and n
		// separators give n + 1 pieces.
		alPiece.add(strText.substring(nStart));
		return alPiece.toArray(new String[alPiece.size()]);
	}

	/**
	 * @return the text from nIndex up to the next strSeparator, or null when none follows
	 */
	public static String findAndGetStringAhead(String strText, int nIndex, String strSeparator)
	{
		int nEnd = strText.indexOf(strSeparator, nIndex);
		return nEnd < 0 ? null : strText.substring(nIndex, nEnd);
	}

	/**
	 * @return the index of the bracket closing the '{', '[' or '(' at nIndex, counting nested
	 *         brackets of the same kind, or -1 when it is not closed
	 */
	public static int findMatchedChar(int nIndex, String strText)
	{
		return findMatchedChar(nIndex, strText, '\0');
	}

	/**
	 * As findMatchedChar(int, String); the character after chEscape is skipped.
	 */
	public static int findMatchedChar(int nIndex, String strText, char chEscape)
	{
		char chOpen = strText.charAt(nIndex);
		// Any other opening character is matched against '}'.
		char chClose = chOpen == '(' ? ')' : chOpen == '[' ? ']' : '}';
		int nDepth = 0;
		// Counting starts at nIndex itself, so depth is 1 after the opening bracket. Example:
		// "{a{b}}" from 0 gives 5.
		for (int i = nIndex; i < strText.length(); i++)
		{
			char ch = strText.charAt(i);
			// With '\0' as the escape, only a NUL character is skipped.
			if (ch == chEscape)
			{
				// The loop's own increment then passes over the escaped character, so an escaped
				// bracket is not counted.
				i++;
			}
			else if (ch == chOpen)
			{
				nDepth++;
			}
			else if (ch == chClose && --nDepth == 0)
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * Replaces each {fieldId} in strText with the field's value in cdoRequest; a field it lacks
	 * is taken from cdoResponse. A reference found in neither is left as it is.
	 */
	public static String getCDOText(CDO cdoRequest, CDO cdoResponse, String strText)
	{
		StringBuilder strbText = new StringBuilder();
		int nStart = 0;
		int nOpen;
		while ((nOpen = strText.indexOf('{', nStart)) >= 0)
		{
			int nClose = findMatchedChar(nOpen, strText);
			if (nClose < 0)
			{
				// An unclosed '{' ends the scan, and the rest from nStart is copied as it is.
				break;
			}
			// Nested braces stay in the field id, so "{a{b}}" looks up the field "a{b}".
			String strFieldId = strText.substring(nOpen + 1, nClose);
			strbText.append(strText, nStart, nOpen);
			// cdoRequest must not be null; it is always looked up before cdoResponse.
			if (cdoRequest.exists(strFieldId))
			{
				strbText.append(cdoRequest.getObjectValue(strFieldId));
			}
			else if (cdoResponse != null && cdoResponse.exists(strFieldId))
			{
				strbText.append(cdoResponse.getObjectValue(strFieldId));
			}
			else
			{
				strbText.append(strText, nOpen, nClose + 1);
			}
			nStart = nClose + 1;
		}
		// Example: with request field id = 7, "x{id}{zz}" gives "x7{zz}".
		return strbText.append(strText.substring(nStart)).toString();
	}

	public static String getCDOText(CDO cdoRequest, String strText)
	{
		return getCDOText(cdoRequest, null, strText);
	}

	/**
	 * "${NAME}" gives the value of environment variable NAME (null when unset); any other text is
	 * returned as it is.
	 */
	public static String getEnvValue(String strValue)
	{
		// Only a whole value is replaced: "a${X}" is returned as it is.
		if (strValue.startsWith("${") && strValue.endsWith("}"))
		{
			return System.getenv(strValue.substring(2, strValue.length() - 1));
		}
		return strValue;
	}

	/**
	 * @return a random UUID as 32 hex digits without dashes
	 */
	public static String getUUID()
	{
		// toString gives 36 characters with four dashes; removing them leaves 32.
		return UUID.randomUUID().toString().replace("-", "");
	}

	/**
	 * The request's "X-Request-Id" header, or a new UUID when it has none.
	 */
	public static String getRequestId(HttpServletRequest request)
	{
		String strRequestId = request.getHeader("X-Request-Id");
		return strRequestId != null ? strRequestId : getUUID();
	}

	/**
	 * The URL without its query, so request data does not reach messages and logs.
	 */
	public static String getMainURL(String strURL)
	{
		int nIndex = strURL.indexOf('?');
		return nIndex < 0 ? strURL : strURL.substring(0, nIndex);
	}

	/**
	 * Formats strValue with the java.util.Formatter pattern strFormat (e.g. "[%8s]"); with no
	 * pattern the value is returned as it is.
	 */
	public static String format(String strValue, String strFormat)
	{
		if (strFormat == null || strFormat.length() == 0)
		{
			return strValue;
		}
		// The pattern takes one string argument; "[%8s]" on "ab" gives "[      ab]".
		return String.format(strFormat, strValue);
	}

	/**
	 * Closes the stream, ignoring null and errors.
	 */
	public static void closeStream(Closeable stream)
	{
		if (stream == null)
		{
			return;
		}
		try
		{
			stream.close();
		}
		catch (IOException e)
		{
		}
	}

	public static void close(Socket socket)
	{
		closeStream(socket);
	}

	/**
	 * Moves the file, replacing the target and creating its folder; a missing source moves nothing.
	 */
	public static void moveFile(String strFromFile, String strToFile)
	{
		File fileTo = new File(strToFile);
		// A bare file name has no parent, so no folder is made.
		if (fileTo.getParentFile() != null)
		{
			fileTo.getParentFile().mkdirs();
		}
		try
		{
			// All errors, including a missing source, are ignored, so callers cannot tell whether
			// the move happened.
			Files.move(new File(strFromFile).toPath(), fileTo.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		catch (IOException e)
		{
		}
	}

	/**
	 * @return true when obj is an instance of the named class or interface
	 */
	public static boolean IsInstanceOf(Object obj, String strClassName)
	{
		try
		{
			// Class.forName uses this class's loader, so a class only another loader can see
			// counts as not found and gives false.
			return Class.forName(strClassName).isInstance(obj);
		}
		catch (ClassNotFoundException e)
		{
			return false;
		}
	}

	public static void printLog(Object obj)
	{
		System.out.println(obj);
	}

	public static byte[] cdoToBytes(CDO cdo)
	{
		return cdo.toBytes();
	}

	/**
	 * Throws when the bytes are not a CDO.
	 */
	public static CDO bytesToCDO(byte[] bysData)
	{
		try
		{
			return CDO.fromBytes(bysData);
		}
		catch (Exception e)
		{
			// The cause is kept so the underlying error stays visible.
			throw new RuntimeException("Invalid CDO data", e);
		}
	}

	/**
	 * Fills cdo with the fields of the CDO in the bytes; throws when they are not a CDO.
	 */
	public static void bytesToCDO(byte[] bysData, CDO cdo)
	{
		cdo.copyFrom(bytesToCDO(bysData));
	}

	public static String bytesToHexString(byte[] bysData)
	{
		// Two upper-case hex digits per byte; hexStringToBytes accepts either case.
		return HexFormat.of().withUpperCase().formatHex(bysData);
	}

	public static byte[] hexStringToBytes(String strHex)
	{
		// An odd length or a non-hex character throws IllegalArgumentException.
		return HexFormat.of().parseHex(strHex);
	}

	public static int readInt(byte[] bysData, int nIndex)
	{
		// Four bytes fill only the low 32 bits, so the cast keeps them all; FF FF FF FF gives -1.
		return (int)readNumber(bysData, nIndex, 4);
	}

	public static long readLong(byte[] bysData, int nIndex)
	{
		return readNumber(bysData, nIndex, 8);
	}

	private static long readNumber(byte[] bysData, int nIndex, int nSize)
	{
		long lValue = 0;
		for (int i = 0; i < nSize; i++)
		{
			// Masking with 0xFF stops a negative byte's sign from spreading. Example: 00 00 01 02
			// reads as 258.
			lValue = (lValue << 8) | (bysData[nIndex + i] & 0xFF);
		}
		return lValue;
	}

	/**
	 * Reads the bytes written by writeBytes: a 4-byte length, then that many bytes.
	 */
	public static byte[] readBytes(byte[] bysData, int nIndex)
	{
		// The length prefix comes first, so the data starts 4 bytes after nIndex; a negative
		// length throws NegativeArraySizeException.
		return readBytes(bysData, nIndex + 4, readInt(bysData, nIndex));
	}

	public static byte[] readBytes(byte[] bysData, int nIndex, int nLength)
	{
		byte[] bysValue = new byte[nLength];
		System.arraycopy(bysData, nIndex, bysValue, 0, nLength);
		return bysValue;
	}

	public static int writeInt(int nValue, byte[] bysData, int nIndex)
	{
		return writeNumber(nValue, bysData, nIndex, 4);
	}

	public static int writeLong(long lValue, byte[] bysData, int nIndex)
	{
		return writeNumber(lValue, bysData, nIndex, 8);
	}

	private static int writeNumber(long lValue, byte[] bysData, int nIndex, int nSize)
	{
		for (int i = nSize - 1; i >= 0; i--)
		{
			// Fills from the last byte backwards, so the lowest byte lands last; 258 as an int
			// gives 00 00 01 02.
			bysData[nIndex + i] = (byte)lValue;
			lValue >>>= 8;
		}
		return nIndex + nSize;
	}

	/**
	 * Writes bysValue's length as 4 bytes, then bysValue.
	 */
	public static int writeBytes(byte[] bysValue, byte[] bysData, int nIndex)
	{
		// bysData needs room for 4 + bysValue.length bytes from nIndex; 3 bytes written at 1
		// return 8.
		nIndex = writeInt(bysValue.length, bysData, nIndex);
		System.arraycopy(bysValue, 0, bysData, nIndex, bysValue.length);
		return nIndex + bysValue.length;
	}
}
