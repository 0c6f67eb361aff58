/*
 * Converts serial-port frames into typed readings: decodeToHexString renders the byte frame of a
 * Message as comma-separated hex, and decodeHex parses that text into numbers that decodingCore
 * classifies by byte 2. Results come back as a map with DATATYPE set to a DATATYPE_ code or -1,
 * and with DATA set for logical codes.
 */
package rocks.wubo.common;

import android.os.Message;
import android.util.Log;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

public class DecodeUtil {
	/**
	 * Debug
	 */
	public static final String TAG = "DecodeUtil";
	
	/**
	 * 数据类型 字段名
	 */
	public static final String DATATYPE = "com.notivs.antifakeverification_mobile.util.DecodeUtil.datatype";
	/**
	 * 心跳包
	 */
	public static final int DATATYPE_HEARTBEAT = 0;
	/**
	 * 电池电量
	 */
	public static final int DATATYPE_BATTERY = 1;
	/**
	 * 物流码
	 */
	public static final int DATATYPE_LOGICALCODE = 2;
	/**
	 * 起始移动点
	 */
	public static final int DATATYPE_STARTFRAME = 3;  
	/**
	 * 数据内容 字段名
	 */
	public static final String DATA = "com.notivs.antifakeverification_mobile.util.DecodeUtil.data";
	
	public static Map<String, Object> decodeHex(String hexCode){
		return decodeHex(hexCode, 1);
	}
	
	/**
	 * Any dataSourceType but 1 returns an empty map. A non-hex token throws NumberFormatException.
	 * The trailing comma left by decodeToHexString adds no token, because split drops trailing
	 * empty strings.
	 */
	public static Map<String, Object> decodeHex(String hexCode, int dataSourceType){
		Map<String, Object> data = new HashMap<String, Object>();
		
		//将16进制字符序列 按照 ',' 分离
		String[] codes = hexCode.split(",");
		
		//将16进制字符序列 逐个转化成int
		BigInteger[] biCodes = new BigInteger[codes.length];
		for (int i = 0; i < codes.length; i++) {
			biCodes[i] = new BigInteger(codes[i], 16);
		}
		
		switch (dataSourceType) {
		//1：来自于USB串口
		case 1:
			// 核心解码流程
			data = decodingCore(data, biCodes);
			break;

		default:
			break;
		}
		
		return data;
	}
	
	/**
	 * 适用于USB通讯的解码核心流程
	 * @param data 用于保存数据的Map
	 * @param biCodes 待解码数据流
	 * @return data 保存数据的Map
	 */
	private static Map<String, Object> decodingCore(Map<String, Object> data, BigInteger[] biCodes){
		try {
			// Fewer than three tokens land in the catch below and give type -1.
			switch(biCodes[2].intValue()){
			case 0xee:{	//心跳包
				data.put(DATATYPE, DATATYPE_HEARTBEAT);
				break;
			}case 0x01:{	//电池
				data.put(DATATYPE, DATATYPE_BATTERY);
				break;
			}case 0x02:{ 	//物流码
				data.put(DATATYPE, DATATYPE_LOGICALCODE);
				int ilogicalCode = 0;
				//长度在biCodes[4]，数据从biCodes[5]起
				for (int i = 0; i < biCodes[4].intValue(); i++) {
					// Byte 4 is the count and bytes 5 onward are the value, big-endian: count 2
					// with 0x12, 0x34 gives 0x1234 = 4660.
					ilogicalCode = ilogicalCode << 8;
					ilogicalCode = ilogicalCode + biCodes[5+i].intValue();
				}
				Log.i(TAG, String.valueOf(ilogicalCode));
				data.put(DATA, ilogicalCode);
				break;
			}case 0x03:{ 	//按biCodes[1]区分起始帧与电池
				// Only the low 8 bits of byte 1 count; any value but 4 or 9 leaves DATATYPE unset.
				if((byte)biCodes[1].intValue()==0x04){
					data.put(DATATYPE, DATATYPE_STARTFRAME);
				}else if((byte)biCodes[1].intValue()==0x09){
					data.put(DATATYPE, DATATYPE_BATTERY);
				}
				break;
			}default:{	//出错
				data.put(DATATYPE, -1);
			}
			}
		}catch (ArrayIndexOutOfBoundsException aiobe) {
			data.put(DATATYPE, -1);
			aiobe.printStackTrace();
			System.out.println(biCodes);
		}
		return data;
	}
	
	
	/**
	 * 将16进制的有效数据拼装成数据位
	 * @param msg 接收的信息
	 * @return 有效的数据位
	 */
	public static String decodeToHexString(Message msg) {
		// 读出串口数据
		byte[] readBuf = (byte[]) msg.obj;
		String code = "";
		try {
			// Byte 1 sets how many bytes, starting from byte 0, are rendered. A negative count
			// renders nothing, and a count past the end of the buffer returns what was built so
			// far.
			for (int i = 0; i < readBuf[1]; i++) {
				// Bytes below 0x10 get a leading zero and negative bytes are masked, so -1 renders
				// as "ff".
				byte b = readBuf[i];
				//小于0F加0 
				if (b < 0x10 && b >= 0x00) {
					code = code + "0";
				}
				//处理负数情况
				code = code + Integer.toHexString(b & 0xff);
				code = code + ",";
			}
		}catch (ArrayIndexOutOfBoundsException e) {
			Log.w(TAG, "ArrayIndexOutOfBoundsException");
		}
		return code;
	}
}
