/*
 * STAND-IN for the native library "JavaDes" (libJavaDes.so) that net/JavaDes.java loads. The original
 * library exists nowhere; this one does what the names of its three JNI functions say, with OpenSSL's DES.
 * Built by .ci/run: gcc -shared -fPIC -I<jdk>/include -I<jdk>/include/linux JavaDes.c -lcrypto
 *                   -o target/native/libJavaDes.so   (the tests find it through java.library.path).
 *
 * Keys: 8 bytes single DES, 16 bytes 3DES K1 K2 K1, 24 bytes 3DES K1 K2 K3.
 * EncryptPINbySoft(Length, PIN, PINMode, AccNo, ZPK): PIN holds Length ASCII digits (4 to 12). The clear block
 *   is ISO 9564 format 0 (0, Length, the digits, F fill) XOR the account block, encrypted (ECB) under ZPK.
 *   PINMode 1: AccNo is the account number in ASCII digits, the account block is 0000 and its 12 digits left
 *   of the check digit. Any other PINMode: AccNo is the 8-byte account block itself. Gives the 8-byte PIN block.
 * DecryptPINbySoft(Length, PINBlk, PINMode, AccNo, ZPK): the reverse; Length is the size of PINBlk (8).
 *   Gives the PIN digits back.
 * GenerateMacbySoft(WKid, Len, Data, V0, Flag, kname): CBC MAC over the first Len bytes of Data filled with
 *   zeros to whole 8-byte blocks, chained from V0 (8 bytes; zeros when null) under the key kname. Flag 1:
 *   ANSI X9.19 (single DES under the left 8 key bytes, the last block under the whole key); any other Flag:
 *   ANSI X9.9 (every block under the whole key). WKid named a key slot of the original; the key comes in
 *   kname here, so it is not used. Gives the 8-byte MAC.
 * Bad input (a null array, wrong sizes, a key not 8/16/24 bytes, a block that is no format 0 PIN) gives null.
 */
#define OPENSSL_SUPPRESS_DEPRECATED
#include <jni.h>
#include <string.h>
#include <openssl/des.h>

static int setKey(JNIEnv *env, jbyteArray key, int nLen, DES_key_schedule ks[3])
{
	unsigned char k[24];
	if (key == NULL) return 0;
	int n = (*env)->GetArrayLength(env, key);
	if (n != 8 && n != 16 && n != 24) return 0;
	(*env)->GetByteArrayRegion(env, key, 0, n, (jbyte *)k);
	if (n > nLen) n = nLen;
	if (n < 16) memcpy(k + 8, k, 8);
	if (n < 24) memcpy(k + 16, k, 8);
	for (int i = 0; i < 3; i++) DES_set_key_unchecked((const_DES_cblock *)(k + 8 * i), &ks[i]);
	return 1;
}

static void des(DES_key_schedule ks[3], unsigned char *b, int enc)
{
	DES_ecb3_encrypt((const_DES_cblock *)b, (DES_cblock *)b, &ks[0], &ks[1], &ks[2], enc);
}

static jbyteArray toArray(JNIEnv *env, const unsigned char *b, int n)
{
	jbyteArray a = (*env)->NewByteArray(env, n);
	(*env)->SetByteArrayRegion(env, a, 0, n, (const jbyte *)b);
	return a;
}

/* The account block: from ASCII digits in PINMode 1, else the 8 bytes as given. */
static int accBlock(JNIEnv *env, jbyteArray accNo, int nMode, unsigned char acc[8])
{
	char s[64];
	memset(acc, 0, 8);
	if (accNo == NULL) return 0;
	int n = (*env)->GetArrayLength(env, accNo);
	if (nMode != 1)
	{
		if (n != 8) return 0;
		(*env)->GetByteArrayRegion(env, accNo, 0, 8, (jbyte *)acc);
		return 1;
	}
	if (n < 13 || n > 63) return 0;
	(*env)->GetByteArrayRegion(env, accNo, 0, n, (jbyte *)s);
	for (int i = 0; i < 12; i++)
	{
		char c = s[n - 13 + i];
		if (c < '0' || c > '9') return 0;
		acc[2 + i / 2] |= (c - '0') << (i % 2 ? 0 : 4);
	}
	return 1;
}

JNIEXPORT jbyteArray JNICALL Java_com_soldenix_cdolib_net_JavaDes_EncryptPINbySoft(JNIEnv *env, jclass cls,
		jint nLength, jbyteArray pin, jint nMode, jbyteArray accNo, jbyteArray zpk)
{
	DES_key_schedule ks[3];
	unsigned char acc[8], b[8], d[12];
	if (pin == NULL || nLength < 4 || nLength > 12 || (*env)->GetArrayLength(env, pin) < nLength
			|| !setKey(env, zpk, 24, ks) || !accBlock(env, accNo, nMode, acc)) return NULL;
	(*env)->GetByteArrayRegion(env, pin, 0, nLength, (jbyte *)d);
	memset(b, 0xFF, 8);
	b[0] = (unsigned char)nLength;
	for (int i = 0; i < nLength; i++)
	{
		if (d[i] < '0' || d[i] > '9') return NULL;
		int j = 2 + i;
		b[j / 2] = j % 2 ? (b[j / 2] & 0xF0) | (d[i] - '0') : (b[j / 2] & 0x0F) | (d[i] - '0') << 4;
	}
	for (int i = 0; i < 8; i++) b[i] ^= acc[i];
	des(ks, b, DES_ENCRYPT);
	return toArray(env, b, 8);
}

JNIEXPORT jbyteArray JNICALL Java_com_soldenix_cdolib_net_JavaDes_DecryptPINbySoft(JNIEnv *env, jclass cls,
		jint nLength, jbyteArray pinBlk, jint nMode, jbyteArray accNo, jbyteArray zpk)
{
	DES_key_schedule ks[3];
	unsigned char acc[8], b[8], d[12];
	if (pinBlk == NULL || nLength != 8 || (*env)->GetArrayLength(env, pinBlk) < 8
			|| !setKey(env, zpk, 24, ks) || !accBlock(env, accNo, nMode, acc)) return NULL;
	(*env)->GetByteArrayRegion(env, pinBlk, 0, 8, (jbyte *)b);
	des(ks, b, DES_DECRYPT);
	for (int i = 0; i < 8; i++) b[i] ^= acc[i];
	int n = b[0];
	if (n < 4 || n > 12) return NULL;
	for (int i = 0; i < n; i++)
	{
		int j = 2 + i;
		d[i] = '0' + (j % 2 ? b[j / 2] & 0x0F : b[j / 2] >> 4);
		if (d[i] > '9') return NULL;
	}
	return toArray(env, d, n);
}

JNIEXPORT jbyteArray JNICALL Java_com_soldenix_cdolib_net_JavaDes_GenerateMacbySoft(JNIEnv *env, jclass cls,
		jint nWKid, jint nLen, jbyteArray data, jbyteArray v0, jint nFlag, jbyteArray kname)
{
	DES_key_schedule ks[3], ksLeft[3];
	unsigned char m[8] = {0}, b[8];
	if (data == NULL || nLen < 0 || (*env)->GetArrayLength(env, data) < nLen || !setKey(env, kname, 24, ks)
			|| !setKey(env, kname, 8, ksLeft)) return NULL;
	if (v0 != NULL)
	{
		if ((*env)->GetArrayLength(env, v0) != 8) return NULL;
		(*env)->GetByteArrayRegion(env, v0, 0, 8, (jbyte *)m);
	}
	for (int nPos = 0; nPos < nLen || nPos == 0; nPos += 8)
	{
		int n = nLen - nPos < 8 ? nLen - nPos : 8;
		memset(b, 0, 8);
		if (n > 0) (*env)->GetByteArrayRegion(env, data, nPos, n, (jbyte *)b);
		for (int i = 0; i < 8; i++) m[i] ^= b[i];
		des(nFlag == 1 && nPos + 8 < nLen ? ksLeft : ks, m, DES_ENCRYPT);
	}
	return toArray(env, m, 8);
}
