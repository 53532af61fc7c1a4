package app.common;

import android.util.Base64;

/**签名密文的传输编码：Base64，不换行（作为请求头发送）*/
public class ByteCodec {
	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
