/*
 * Turns text into an encoded string keyed on the app's signing certificate. buildSignedQuery sorts
 * the parameter keys, joins them as key=value& pairs and passes the result to encryptText. On
 * first use, encryptText loads the certificate signature bytes and caches them in the shared
 * static signature field. It then XORs each text byte with a signature byte and a fixed key and
 * encodes the result through ByteCodec.
 */
package app.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**基于应用签名证书的加密工具类*/
public class SignatureHelper {
	public static byte[] signature;
	
	public static byte computeXorKey(){
    	byte[] mask = new byte[] { 0, 0, 0, 3 };
    	
    	// The mask's only nonzero byte is 3, so the result is always 88 ^ 3 = 91.
    	byte xorKey = 88;
  		for(byte b : mask){
  			xorKey ^= b;
  		}
  		return xorKey;
    }
    
    /**
     * 对文本进行加密
     * @param context	应用程序当前上下文。
     * @param text		用于待加密的字符串
     * @return		加密后的密文字符串，文本为空时返回null。
     */
    public static String encryptText(Context context, String text) {
    	if(null == SignatureHelper.signature) {
    		SignatureHelper.signature = SignatureHelper.loadSignature(context);
    	}
    	byte xorKey = SignatureHelper.computeXorKey();
    	
    	// The signature is loaded before this check, so even empty or null input fills the cache.
    	if (AppHelper.isEmptyValue(text)) {
    		return null;
    	}
    	
    	byte[] original = text.getBytes();
    	byte[] buffer = new byte[original.length];
    	for(int i = 0; i < original.length; ++i){
    		byte ch = original[i]; // 获得每个原始字节 
    		// Text positions past the end of the signature all reuse its last byte; with a 3-byte
    		// signature, text index 5 uses signature[2].
    		byte kb = signature[i <= signature.length-1 ? i : signature.length - 1]; // 获得密钥 
    		
    		byte cb = (byte)(ch ^ kb ^ xorKey); // 获得xor加密以后的字节 
    		
    		buffer[i] = cb;
    	}
    	
    	return ByteCodec.encode(buffer);
    }
    
    /**
	 * 将参数进行签名
	 * 
	 * @param signData 待签名的参数，值为空或"null"的项被忽略
	 * 
	 * @return 签名字串
	 */
	public static String buildSignedQuery(Context context,
			Map<String, String> signData) {
          /*得到参数的排序字串*/
		List<String> keys = new ArrayList<String>();
		Iterator<Entry<String, String>> iterator = signData.entrySet()
				.iterator();

		while (iterator.hasNext()) {
			Entry<String, String> entry = iterator.next();
			String val = entry.getValue();
			// Drops null values and the literal "null"; for {b=2, a=1, c=null} the string becomes
			// a=1&b=2&, ending with an ampersand.
			if (null == entry.getValue() || "null".equals(val)) {
				continue;
			}
			keys.add(entry.getKey());
		}
		// 排序
		Collections.sort(keys);
		  /*根据规则组成待加密字串*/
		StringBuilder sb = new StringBuilder();
		for (String key : keys) {
			sb.append(key).append("=").append(signData.get(key)).append("&");
		}
		//得到签名字串
		return encryptText(context, sb.toString());
	}
	
	/**读取应用签名证书的签名字节，有多个证书时取最后一个*/
	public static byte[] loadSignature(Context context){
    	try {
			Signature[] sigs = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
			
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			// If the package has no signatures, the loop never runs and the field keeps its
			// earlier value.
			for (int index = 0; index < sigs.length; index++) {
				ByteArrayInputStream bais = new ByteArrayInputStream(sigs[index].toByteArray());
				X509Certificate cert = (X509Certificate)cf.generateCertificate(bais);
				SignatureHelper.signature = cert.getSignature();
			}
		} catch (Exception e) {
			// 读取失败时保留原值
		}
		
		return SignatureHelper.signature;
    }
}
