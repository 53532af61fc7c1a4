/*
 * Loads a native library when the class first initializes and builds a table that maps four-digit
 * dialing prefixes to Korean country names. getAreaByNumber reads the prefix from a number written
 * as "dddd rest" and returns the matching country name. It returns an empty string for the Korean
 * prefix, for an unknown prefix and for input that doesn't match. updateAreaDataFile removes other
 * versioned area data files from the app's private files directory. It then copies the bundled
 * asset there when the copy is missing or its size differs. The two methods share no state besides
 * static class data.
 */
package com.elvator.phonearea;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GetLocationByNumber {
	/**
	 * Runs once, at class initialization and before either method can run. If "phone-number-jni"
	 * can't be loaded, loadLibrary throws UnsatisfiedLinkError, class initialization fails and no
	 * method of this class can be called.
	 */
	static
	{
		System.loadLibrary("phone-number-jni");
	}
	
	/**
	 * Filled only by the static block below and afterwards only read by getAreaByNumber. Keys must
	 * be exactly four digits to be reachable, because the lookup captures exactly four digits.
	 * Because put replaces the value for an existing key, a key added twice keeps only the value
	 * from its last put. For "0001", get returns the name added later in the block.
	 */
	private final static Map<String, String> countryNamesByCode = new HashMap<String, String> ();
	static
	{
		countryNamesByCode.put("0355", "알바니아");
		countryNamesByCode.put("0213", "알제리");
		countryNamesByCode.put("0093", "아프가니스탄");
		countryNamesByCode.put("0054", "아르헨티나");
		countryNamesByCode.put("0971", "아랍에미리트");
		countryNamesByCode.put("0968", "오만");
		countryNamesByCode.put("0374", "아르메니아");
		countryNamesByCode.put("0994", "아제르바이잔");
		countryNamesByCode.put("0353", "아일랜드");
		countryNamesByCode.put("0020", "이집트");
		countryNamesByCode.put("0251", "에티오피아");
		countryNamesByCode.put("0372", "에스토니아");
		countryNamesByCode.put("0061", "호주");
		countryNamesByCode.put("0043", "오스트리아");
		countryNamesByCode.put("0853", "마카오 (중국)");
		countryNamesByCode.put("0376", "안도라");
		countryNamesByCode.put("0244", "앙골라");
		countryNamesByCode.put("1264", "앵귈라 섬");
		countryNamesByCode.put("1268", "앤티가 바부다");
		countryNamesByCode.put("1246", "바베이도스");
		countryNamesByCode.put("0675", "파푸아뉴기니");
		countryNamesByCode.put("1242", "바하마");
		countryNamesByCode.put("0092", "파키스탄");
		countryNamesByCode.put("0595", "파라과이");
		countryNamesByCode.put("0970", "팔레스타인");
		countryNamesByCode.put("0973", "바레인");
		countryNamesByCode.put("0507", "파나마");
		countryNamesByCode.put("0055", "브라질");
		countryNamesByCode.put("0375", "벨라루스");
		countryNamesByCode.put("1441", "버뮤다");
		countryNamesByCode.put("0359", "불가리아");
		countryNamesByCode.put("0229", "베냉");
		countryNamesByCode.put("0051", "페루");
		countryNamesByCode.put("0032", "벨기에");
		countryNamesByCode.put("0354", "아이슬란드");
		countryNamesByCode.put("1787", "푸에르토리코");
		countryNamesByCode.put("0048", "폴란드");
		countryNamesByCode.put("0591", "볼리비아");
		countryNamesByCode.put("0501", "벨리즈");
		countryNamesByCode.put("0267", "보츠와나");
		countryNamesByCode.put("0226", "부르키나파소");
		countryNamesByCode.put("0257", "부룬디");
		countryNamesByCode.put("0850", "조선");
		countryNamesByCode.put("0045", "덴마크");
		countryNamesByCode.put("0049", "독일");
		countryNamesByCode.put("0228", "토고");
		countryNamesByCode.put("1890", "도미니카");
		countryNamesByCode.put("0593", "에콰도르");
		countryNamesByCode.put("0007", "러시아");
		countryNamesByCode.put("0033", "프랑스");
		countryNamesByCode.put("0689", "프랑스령 폴리네시아");
		countryNamesByCode.put("0594", "프랑스령 기아나");
		countryNamesByCode.put("0679", "피지");
		countryNamesByCode.put("0063", "필리핀");
		countryNamesByCode.put("0358", "핀란드");
		countryNamesByCode.put("0242", "콩고");
		countryNamesByCode.put("0220", "감비아");
		countryNamesByCode.put("1809", "그레나다");
		countryNamesByCode.put("0057", "콜롬비아");
		countryNamesByCode.put("0995", "조지아");
		countryNamesByCode.put("0506", "코스타리카");
		countryNamesByCode.put("0053", "쿠바");
		countryNamesByCode.put("1671", "괌");
		countryNamesByCode.put("0592", "가이아나");
		countryNamesByCode.put("0327", "카자흐스탄");
		countryNamesByCode.put("0509", "아이티");
		countryNamesByCode.put("0082", "한국");
		countryNamesByCode.put("0031", "네덜란드");
		countryNamesByCode.put("0504", "온두라스");
		countryNamesByCode.put("0233", "가나");
		countryNamesByCode.put("0001", "캐나다");
		countryNamesByCode.put("0241", "가봉");
		countryNamesByCode.put("0224", "기니");
		countryNamesByCode.put("0420", "체코");
		countryNamesByCode.put("0253", "지부티");
		countryNamesByCode.put("0331", "키르기스탄");
		countryNamesByCode.put("0855", "캄보디아");
		countryNamesByCode.put("0263", "짐바브웨");
		countryNamesByCode.put("0237", "카메룬");
		countryNamesByCode.put("0974", "카타르");
		countryNamesByCode.put("0225", "코트디부아르");
		countryNamesByCode.put("0965", "쿠웨이트");
		countryNamesByCode.put("0254", "케냐");
		countryNamesByCode.put("0682", "쿡제도");
		countryNamesByCode.put("0371", "라트비아");
		countryNamesByCode.put("0266", "레소토");
		countryNamesByCode.put("0856", "라오스");
		countryNamesByCode.put("0961", "레바논");
		countryNamesByCode.put("0423", "리히텐슈타인");
		countryNamesByCode.put("0231", "라이베리아");
		countryNamesByCode.put("0218", "리비아");
		countryNamesByCode.put("0370", "리투아니아");
		countryNamesByCode.put("0352", "룩셈부르크");
		countryNamesByCode.put("0040", "루마니아");
		countryNamesByCode.put("0960", "몰디브");
		countryNamesByCode.put("0356", "몰타");
		countryNamesByCode.put("0001", "미국");
		countryNamesByCode.put("0261", "마다가스카르");
		countryNamesByCode.put("0265", "말라위");
		countryNamesByCode.put("0060", "말레이시아");
		countryNamesByCode.put("0223", "말리");
		countryNamesByCode.put("0230", "모리셔스");
		countryNamesByCode.put("0976", "몽골");
		countryNamesByCode.put("1664", "몬테세라트");
		countryNamesByCode.put("0095", "미얀마");
		countryNamesByCode.put("0373", "몰도바");
		countryNamesByCode.put("0880", "방글라데시");
		countryNamesByCode.put("0212", "모로코");
		countryNamesByCode.put("0377", "모나코");
		countryNamesByCode.put("0052", "멕시코");
		countryNamesByCode.put("0258", "모잠비크");
		countryNamesByCode.put("0264", "나미비아");
		countryNamesByCode.put("0027", "남아프리카");
		countryNamesByCode.put("0381", "유고슬라비아");
		countryNamesByCode.put("0674", "나우루");
		countryNamesByCode.put("0505", "니카라과");
		countryNamesByCode.put("0977", "네팔");
		countryNamesByCode.put("0227", "니제르");
		countryNamesByCode.put("0234", "나이지리아");
		countryNamesByCode.put("0047", "노르웨이");
		countryNamesByCode.put("0351", "포르투갈");
		countryNamesByCode.put("0081", "일본");
		countryNamesByCode.put("0046", "스웨덴");
		countryNamesByCode.put("0041", "스위스");
		countryNamesByCode.put("0503", "엘살바도르");
		countryNamesByCode.put("0357", "키프로스");
		countryNamesByCode.put("0232", "시에라리온");
		countryNamesByCode.put("0221", "세네갈");
		countryNamesByCode.put("0248", "세이셸");
		countryNamesByCode.put("0966", "사우디아라비아");
		countryNamesByCode.put("0239", "상투메프린시페");
		countryNamesByCode.put("1758", "세인트루시아");
		countryNamesByCode.put("0378", "산마리노");
		countryNamesByCode.put("0094", "스리랑카");
		countryNamesByCode.put("0386", "슬로베니아");
		countryNamesByCode.put("0421", "슬로바키아");
		countryNamesByCode.put("0268", "스와질란드");
		countryNamesByCode.put("0249", "수단");
		countryNamesByCode.put("0597", "수리남");
		countryNamesByCode.put("1784", "세인트빈센트 섬");
		countryNamesByCode.put("0677", "솔로몬 제도");
		countryNamesByCode.put("0252", "소말리아");
		countryNamesByCode.put("0992", "타지키스탄");
		countryNamesByCode.put("0066", "태국");
		countryNamesByCode.put("0255", "탄자니아");
		countryNamesByCode.put("0676", "통가");
		countryNamesByCode.put("0886", "대만");
		countryNamesByCode.put("1868", "트리니다드 토바고");
		countryNamesByCode.put("0993", "투르크메니스탄");
		countryNamesByCode.put("0216", "튀니지");
		countryNamesByCode.put("0090", "터키");
		countryNamesByCode.put("0502", "과테말라");
		countryNamesByCode.put("0058", "베네수엘라");
		countryNamesByCode.put("0673", "브루나이");
		countryNamesByCode.put("0256", "우간다");
		countryNamesByCode.put("0380", "우크라이나");
		countryNamesByCode.put("0598", "우루과이");
		countryNamesByCode.put("0998", "우즈베키스탄");
		countryNamesByCode.put("0034", "스페인");
		countryNamesByCode.put("0030", "그리스");
		countryNamesByCode.put("0852", "홍콩 (중국)");
		countryNamesByCode.put("0065", "싱가포르");
		countryNamesByCode.put("0064", "뉴질랜드");
		countryNamesByCode.put("0036", "헝가리");
		countryNamesByCode.put("0963", "시리아");
		countryNamesByCode.put("1876", "자메이카");
		countryNamesByCode.put("0967", "예멘");
		countryNamesByCode.put("0039", "이탈리아");
		countryNamesByCode.put("0964", "이라크");
		countryNamesByCode.put("0098", "이란");
		countryNamesByCode.put("0972", "이스라엘");
		countryNamesByCode.put("0091", "인도");
		countryNamesByCode.put("0062", "인도네시아");
		countryNamesByCode.put("0044", "영국");
		countryNamesByCode.put("0962", "요르단");
		countryNamesByCode.put("0084", "베트남");
		countryNamesByCode.put("0260", "잠비아");
		countryNamesByCode.put("0235", "차드");
		countryNamesByCode.put("0243", "자이르");
		countryNamesByCode.put("0350", "지브롤터");
		countryNamesByCode.put("0056", "칠레");
		countryNamesByCode.put("0236", "중앙아프리카공화국");
		countryNamesByCode.put("0086", "중국");
	}
	
    /**
     * Logs the raw number at verbose level, then resolves it to a country name or "". A null
     * number throws NullPointerException from the matcher. The result itself is never null.
     */
    public static String getAreaByNumber(String incomingNumber) {
    	Log.v("GetLocationByNumber", "incomingNumber:" + incomingNumber);
        // Input that fails the pattern keeps this Korean prefix, so it ends up returning "" just
        // like a domestic number.
        String areaCode = "0082";      // default is Korea
        // The whole string must be four digits, one space and at least one digit. For example,
        // "0081 312345678" captures "0081". "+81 312345678", "081 1234" and "0081-1234" don't
        // match and fall back to the default. The pattern is compiled again on every call.
        final Pattern patten = Pattern.compile("^(\\d{4}) \\d+$");
        final Matcher matcher = patten.matcher(incomingNumber);
        if (matcher.matches()) {
        	areaCode = matcher.group(1);
        }
        // The Korean prefix is skipped on purpose, so "0082 1012345678" returns "" rather than the
        // Korean name from the table.
        if (!TextUtils.equals("0082", areaCode)) {
        	final String countryName = countryNamesByCode.get(areaCode);
        	 // A four-digit prefix with no entry, such as "0999 123", gives null here and falls
        	 // through to "".
        	 if (countryName != null) {
        		 return countryName;
        	 }
        }
    	return "";
    }
    
    /**
     * Name of the current data file. Any other file named like AreaDataV<digits>.dat in the files
     * directory counts as an older version and is deleted.
     */
    private final static String AREADATA_FILENAME = "AreaDataV16.dat";
    /**
     * Brings the private copy of the area data file up to date from the app's assets. Failures are
     * printed and swallowed, so the caller gets no signal.
     */
    public static void updateAreaDataFile(Context context) {
    	// delete old area data file
    	final File filesDir = context.getFilesDir();
    	// Accepts names such as AreaDataV15.dat or AreaDataV3.dat. It rejects AreaDataV16.dat
    	// itself and names that don't fit the pattern exactly.
    	final File[] areaDataFiles = filesDir.listFiles(new FilenameFilter() {
    		public boolean accept(File f, String filename) {
    			return filename != null
    				&& Pattern.matches("^AreaDataV\\d+\\.dat$", filename)
    				&& !TextUtils.equals(AREADATA_FILENAME, filename);
    		}
    	});
    	    
    	// listFiles returns null when the directory can't be read. Without this check, the loop
    	// would throw NullPointerException. The result of delete is ignored, so a file that can't
    	// be deleted simply stays.
    	if (areaDataFiles != null)
    	{
	    	for (final File file : areaDataFiles) {
	    		file.delete();
	    	}
    	}
    	    
    	final File destFile = new File(filesDir, AREADATA_FILENAME);
        AssetManager assetMgr = context.getAssets();  
        try {
        	// Throws IOException if the asset is absent; the catch below handles it. The stale
        	// files have already been deleted by then.
        	InputStream stream = assetMgr.open(AREADATA_FILENAME);
        	// The count from available() is taken as the asset's total size. It is used both to
        	// size the buffer and to compare with the existing copy.
        	final int filesize = stream.available();
        	// Copies only when the file is missing or its length differs. An existing file of
        	// equal length is left untouched, even if its bytes differ from the asset.
        	if (!destFile.exists() || destFile.length() != filesize) // need to update data file.
        	{
	            byte[]  buffer = new byte[filesize];  
	            int offset = 0;
	            int count;
	            // A single read may return fewer bytes than asked, so the loop keeps reading into
	            // the next free offset. It stops when the buffer is full or read returns 0 or -1.
	            // For example, for a 1000-byte asset read in chunks of 600 and 400, offset goes 0,
	            // 600, 1000.
	            while (offset < filesize && (count = stream.read(buffer, offset, filesize - offset)) > 0) {
	            	offset += count;
	            }
	              
	            // openFileOutput writes into the same directory returned by getFilesDir. With
	            // MODE_PRIVATE it replaces any earlier contents of AreaDataV16.dat, and the file
	            // is readable only by this app.
	            FileOutputStream fos = context.openFileOutput(AREADATA_FILENAME, Context.MODE_PRIVATE);  
	            fos.write(buffer);  
	            fos.close();  
        	}
        	stream.close();  
        } catch (Exception e) { 
            e.printStackTrace();  
        }
        
        destFile.getAbsolutePath();
    }
}
