/*
 * Builds command packets for vehicle terminals and decodes the packets they send back into
 * position and status records. Every outgoing frame starts with 0x29 0x29, then a command byte, a
 * two-byte big-endian length, four IP bytes and a payload, and ends with an XOR checksum and 0x0D.
 * Analyze reads the command byte at index 2 and the IP at indexes 5-8 of a received buffer. For
 * some commands it picks a decoder by looking up the terminal model in the application's vehicle
 * set (isAo1G). The decoders fill a Position_Center with time, coordinates, speed, direction,
 * mileage and status or warning text, and the text comes from Android string resources through
 * getStringSpit. The number formats, date formats and Resources are instance fields shared by
 * every call.
 */
package com.galravio.model.center;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.galravio.adapter.TreeNode;
import com.galravio.baidu.fht.R;
import com.galravio.model.SouceModel;
import com.galravio.tool.DEBug;
import com.galravio.vehcile.bean.Vehcile;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;

public class DBProtocol_Center {

	/**
	 * Rounds coordinates to four decimals by formatting and then parsing back, so 22.51254 becomes
	 * 22.5125.
	 */
	DecimalFormat df = new DecimalFormat("0.0000");
	/**
	 * Formats with no fraction digits under DecimalFormat's default HALF_EVEN rounding, so 12.5
	 * becomes "12" and 13.5 becomes "14" before Integer.parseInt.
	 */
	DecimalFormat df_int = new DecimalFormat("0");
	
	/**
	 * Output form of every decoded timestamp produced through parsing.
	 */
	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
	/**
	 * Parses the twelve-digit yyMMddHHmmss string that spitTQ2A assembles from a date field and an
	 * hour-adjusted time field.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
	/**
	 * Used by isAo1G to reach the application object that holds the vehicle set.
	 */
	Context context ;
	/**
	 * Taken from the context once in the constructor; every label and bit table comes from here.
	 */
	Resources res ;
	/**
	 * Reassigned on every isAo1G call, not in the constructor.
	 */
	SouceModel souceModel ;
	
	/**
	 * The context must be non-null, because its resources are read here at once.
	 */
	public DBProtocol_Center(Context context)
	{
		this.context = context;
		res = context.getResources();
	}
	
	/**
	 * Writes the low 32 bits big-endian, most significant byte first: 0x12345678 gives 12 34 56
	 * 78, and any higher bits are dropped.
	 */
	ArrayList<Byte> DWORD(long obj) { 
        ArrayList<Byte> result = new ArrayList<Byte>();; 
        result.add((byte) (obj >> 24 & 0xFF)); 
        result.add((byte) (obj >> 16 & 0xFF)); 
        result.add((byte) (obj >> 8  & 0xFF)); 
        result.add((byte) (obj & 0xFF)); 
        return result; 
	}

	/**
	 * Keeps only the lowest byte, so 300 (0x12C) is written as 0x2C.
	 */
	ArrayList<Byte> DWORDto1(long obj) { 
		ArrayList<Byte> result = new ArrayList<Byte>();; 
		result.add((byte) (obj & 0xFF)); 
		return result; 
	}
	
	/**
	 * Two-byte big-endian length encoding: 26 gives 00 1A, and values above 65535 lose their upper
	 * bits.
	 */
	ArrayList<Byte> DWORDto2(long obj) { 
        ArrayList<Byte> result = new ArrayList<Byte>();; 
        result.add((byte) (obj >> 8  & 0xFF)); 
        result.add((byte) (obj & 0xFF)); 
        return result; 
	}

	/**
	 * Reads the first four bytes as an unsigned big-endian number. The first byte is widened to
	 * long before it is multiplied, so FF FF FF FF gives 4294967295 instead of overflowing int.
	 * The remaining terms fit in int. Arrays shorter than four bytes throw
	 * ArrayIndexOutOfBoundsException.
	 */
	long UnDWORD(byte[] obj) {
         long result = 0;
         int result1 = obj[0] & 0xFF;
         int result2 = obj[1] & 0xFF;
         int result3 = obj[2] & 0xFF;
         int result4 = obj[3] & 0xFF;
         result += (long) result1 * 256 * 256 * 256;
         result += result2 * 256 * 256;
         result += result3 * 256;
         result += result4;
         return result;
    }
	
	/**
	 * Unsigned three-byte big-endian value: 01 00 00 gives 65536 and FF FF FF gives 16777215.
	 */
	long UnDWORDto3(byte[] obj) {
        long result = 0;
        int result1 = obj[0] & 0xFF;
        int result2 = obj[1] & 0xFF;
        int result3 = obj[2] & 0xFF;
        result += result1 * 256 * 256;
        result += result2 * 256;
        result += result3;
        return result;
   }

	/**
	 * Unsigned two-byte big-endian value: 01 2C gives 300.
	 */
	long UnDWORDto2(byte[] obj) {
        long result = 0;
        int result1 = obj[0] & 0xFF;
        int result2 = obj[1] & 0xFF;
        result += result1 * 256;
        result += result2;
        return result;
   }

	/**
	 * Frames a login-style command in which each parameter is written as a one-byte length
	 * followed by its encoding from GetContextbytes. Only parameters whose encoding is non-empty
	 * are written.
	 */
	public byte[] GetCMDBytesForVehLogin(long iDBCmdKey,String ip,String[] vehIps,String[] parms,int[] pType,int[] pLength){ 
        ArrayList<Byte> abyte = new ArrayList<Byte>();
        abyte.add((byte)0x29);
        abyte.add((byte)0x29);
        abyte.add((byte) (iDBCmdKey & 0xFF));
	        // The length counts the bytes after the length field: 4 IP bytes, the checksum and
	        // 0x0D make 6, plus one prefix byte and pLength[i] data bytes per parameter. One
	        // two-byte parameter gives 1 + 6 + 2 = 9.
	        int size = parms.length + 6;
	        for(int i = 0; i < pLength.length; i++){
	        	size += pLength[i];
	        }
        abyte.addAll(DWORDto2(size));

        // The address must have four dot-separated decimal parts. Otherwise NoSuchElementException
        // or NumberFormatException reaches the caller, and each part is cut to its low byte.
        StringTokenizer st = new StringTokenizer(ip, "." );
        
        abyte.add((byte) (Long.parseLong(st.nextToken()) & 0xFF));
        abyte.add((byte) (Long.parseLong(st.nextToken()) & 0xFF));
        abyte.add((byte) (Long.parseLong(st.nextToken()) & 0xFF));
        abyte.add((byte) (Long.parseLong(st.nextToken()) & 0xFF));
        
		ArrayList<Byte> aContext = new ArrayList<Byte>();
		for(int i=0; i<parms.length; i++){
			ArrayList<Byte> con = GetContextbytes(pLength[i],pType[i],parms[i]);
			if(con.size()>0){
				aContext.addAll(DWORDto1(pLength[i]));
				aContext.addAll(con);
			}
		}
		abyte.addAll(aContext);
        
        // XOR runs over every byte added so far, from the first 0x29 through the last payload
        // byte, and the result is placed before the 0x0D terminator.
        byte check = 0;
        for (int i = 0; i < abyte.size(); i++) {
            check ^= abyte.get(i);
        }
        abyte.add(check);
        abyte.add((byte)0x0D);

		// Copies the boxed list into the primitive array the caller sends.
		byte[] a=new byte[abyte.size()];	
		for(int i=0;i<abyte.size();i++)
		{
			a[i]=abyte.get(i);
		}
        return a;
        
	}
	
	/**
	 * Frames a command in which every parameter fills a fixed 20-byte slot padded with 0x20. With
	 * two parameters the length is 6 + 2 * 20 = 46, sent as 00 2E. Encodings of 20 bytes or more
	 * are added unchanged.
	 */
	public byte[] GetCMDBytes(long iDBCmdKey,String ip,String[] parms,int[] pType,int[] pLength){ 
        ArrayList<Byte> abyte = new ArrayList<Byte>();
        abyte.add((byte)0x29);
        abyte.add((byte)0x29);
        abyte.add((byte) (iDBCmdKey & 0xFF));
        int size = 6;
        size += parms.length * 20;
        abyte.addAll(DWORDto2(size));

        StringTokenizer st = new StringTokenizer(ip, "." );
        
        abyte.add((byte) (Long.parseLong(st.nextToken()) & 0xFF));
        abyte.add((byte) (Long.parseLong(st.nextToken()) & 0xFF));
        abyte.add((byte) (Long.parseLong(st.nextToken()) & 0xFF));
        abyte.add((byte) (Long.parseLong(st.nextToken()) & 0xFF));
		//每个参数补足20字节
		ArrayList<Byte> aContext = new ArrayList<Byte>();
		for(int i=0; i<parms.length; i++){
			ArrayList<Byte> con = GetContextbytes(pLength[i],pType[i],parms[i]);
			for(int x = con.size(); x < 20; x++){
				con.add((byte) 0x20);
			}
			aContext.addAll(con);
		}
		abyte.addAll(aContext);
        
        byte check = 0;
        for (int i = 0; i < abyte.size(); i++) {
            check ^= abyte.get(i);
        }
        abyte.add(check);
        abyte.add((byte)0x0D);

		byte[] a=new byte[abyte.size()];	
		for(int i=0;i<abyte.size();i++)
		{
			a[i]=abyte.get(i);
		}
        return a;
        
	}

	/**
	 * Type 0x01 encodes the string as GB2312 bytes and type 0x02 encodes Integer.parseInt of it as
	 * four big-endian bytes. Any other type gives an empty list, which GetCMDBytesForVehLogin then
	 * skips.
	 */
	ArrayList<Byte> GetContextbytes(int length,int type,String str)
	{
		ArrayList<Byte> contextArrary = new ArrayList<Byte>();
		switch (type)
		{
                case 0x01:
                	contextArrary.addAll(StrToAscii(str));
                    break;
                case 0x02:
                	contextArrary.addAll(DWORD(Integer.parseInt(str)));
                    break;
		}
		return contextArrary;
	}

	/**
	 * Reverses the parameter types: 0x01 gives a trimmed GB2312 string and 0x02 an unsigned 32-bit
	 * value cast to int, so values above Integer.MAX_VALUE turn negative. 0x04 gives a
	 * little-endian double and 0x05 the low bit as a boolean. Other types return a bare Object.
	 */
	Object GetContextObj(int type,byte[] buffer)
	{
		Object obj = new Object();
		switch (type)
		{
                case 0x01:
                	obj = AsciiToStr(buffer);
                    break;
                case 0x02:
                	obj = (int) UnDWORD(buffer);
                    break;
                case 0x04:
                	obj = byteToDou(buffer);
                    break;
                case 0x05:
                	obj = byteToBoolean(buffer);
                    break;
		}
		return obj;
	}

	/**
	 * Returns the GB2312 bytes of the string, or an empty list if that charset is not supported.
	 */
	ArrayList<Byte> StrToAscii(String str) {
		ArrayList<Byte> alist = new ArrayList<Byte>();
		try {
			byte[] byt = str.getBytes("GB2312");
			for(byte b : byt){
				alist.add(b);
			}
			
			return alist;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return alist;
	}
	
	
	/**
	 * Decodes GB2312 text and trims it, which strips leading and trailing characters at or below a
	 * space, such as NUL padding. If the charset is missing, the preset text is returned trimmed.
	 */
	public String AsciiToStr(byte[] tRecvCount){
		String nRcvString = "123";
		try {
			nRcvString = new String(tRecvCount, "GB2312");
		} catch (UnsupportedEncodingException e) {
		}
				return nRcvString.trim();
		}
	
	/**
	 * Assembles eight little-endian bytes into IEEE-754 double bits. After each OR, the mask
	 * clears the sign-extension bits that a negative byte spread above its own position, so the
	 * next byte lands on clean bits. Bytes 00 00 00 00 00 00 F0 3F give 1.0.
	 */
	public double byteToDou(byte[] b) {     
		long l;  
		l = b[0];  
		l &= 0xff;  
		l |= ((long) b[1] << 8);  
		l &= 0xffff;  
		l |= ((long) b[2] << 16);   
		l &= 0xffffff;  
		l |= ((long) b[3] << 24);  
		l &= 0xffffffffl;  
		l |= ((long) b[4] << 32);  
		l &= 0xffffffffffl;  
		l |= ((long) b[5] << 40);  
		l &= 0xffffffffffffl;  
		l |= ((long) b[6] << 48);  
		l &= 0xffffffffffffffl;  
		l |= ((long) b[7] << 56);  
		return Double.longBitsToDouble(l);  
	} 
	
	/**
	 * Same little-endian assembly over four bytes, read as float bits and widened to double: 00 00
	 * 80 3F gives 1.0.
	 */
	public double byteToDou4(byte[] b) {     
		long i;  
		i = b[0];  
		i &= 0xff;  
		i |= ((long) b[1] << 8);  
		i &= 0xffff;  
		i |= ((long) b[2] << 16);   
		i &= 0xffffff;  
		i |= ((long) b[3] << 24);    
		return Float.intBitsToFloat((int) i);  
	} 
	
	/**
	 * Only the lowest bit of the first byte counts, so 0x03 is true and 0x02 is false.
	 */
	public boolean byteToBoolean(byte[] b) {
		if((b[0]&1) == 1){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Looks up the vehicle for this IP in the application's vehicle set. It returns 1 for either
	 * A01G spelling of TaxiNo, 2 for either 12 spelling, and 0 for any other model or an unknown
	 * IP. The application context must be a SouceModel, or the cast throws.
	 */
	int isAo1G(String ip){
		souceModel = (SouceModel)context.getApplicationContext();
		Vehcile veh = (Vehcile) souceModel.GetVehSet().get(ip);
		if(null!=veh&&(veh.TaxiNo.equals("GPRS_A01G型")||veh.TaxiNo.equals("GPRS_A01G"))){
			return 1;
		}else if(null!=veh&&(veh.TaxiNo.equals("GPRS_12型")||veh.TaxiNo.equals("GPRS_12"))){
			return 2;
		}else{
			return 0;
		}
	}
	
	/**
	 * Returns null for command 0xA9 and whenever decoding hits an IndexOutOfBoundsException, which
	 * includes string index errors, or a NegativeArraySizeException from a buffer shorter than 12
	 * bytes. Other runtime exceptions from the decoders reach the caller. Commands with no
	 * matching branch return a FieldSet_Center holding only cmdKey, and the IP where it was read.
	 */
	public FieldSet_Center Analyze(byte[] buff){
		FieldSet_Center fieldSet = new FieldSet_Center();
		try {
		fieldSet.cmdKey = buff[2]&0xFF;
		if (fieldSet.cmdKey == 0xA9) {
			fieldSet = null;
			//暂不解析
		}
		else
        {
			if (fieldSet.cmdKey == 0xE3 || fieldSet.cmdKey == 0xE0)
            {
            	// For the 0xE3 and 0xE0 replies, byte 5 equal to 1 means the login succeeded, and
            	// no IP is read.
            	if((buff[5]&0xFF) == 1){
            		fieldSet.isLoginSuc = true;
            	}else{
            		int loginState = buff[5];
            	}
            }
            else
            {
                StringBuffer sb = new StringBuffer();
                sb.append(setInt(buff[5]&0xFF));
                sb.append(".");
                sb.append(setInt(buff[6]&0xFF));
                sb.append(".");
                sb.append(setInt(buff[7]&0xFF));
                sb.append(".");
                sb.append(setInt(buff[8]&0xFF));
                fieldSet.ip = sb.toString();
                DEBug.i("IP", fieldSet.ip);
                if (fieldSet.cmdKey == 0xBA)
                {
                	// For command 0xBA, byte 9 equal to 255 marks a successful login.
                	if((buff[9]&0xFF) == 255){
                		fieldSet.isLoginSuc =true;
                	}else{
                		int loginType = buff[9];
                	}
                }
                else if(fieldSet.cmdKey == 0x80 || fieldSet.cmdKey == 0x85 || fieldSet.cmdKey == 0x81){
                	// getKindData decodes the common time, position, speed and direction from
                	// bytes 9-26. The model-specific decoder adds status and mileage, and the
                	// common values are then copied over whatever the decoder set for those five
                	// fields.
                	Position_Center psc1 = getKindData(buff);
                	Position_Center psc = null;
                	//是否是A01G型
            		int type = isAo1G(fieldSet.ip);
            		if(type == 1){
            			psc = spitA01G_80(buff);
            		}else if(type == 2){
            			psc = spit80_12E(buff);
            		}else{
            			psc = spit80(buff);
            		}
            		
                	psc.ip = sb.toString();
                	psc.time = psc1.time;
                	psc.lat = psc1.lat;
                	psc.lon = psc1.lon;
                	psc.speed = psc1.speed;
                	psc.dir = psc1.dir;
                	fieldSet.FieldContext = psc;
                }
                else
                {
                    if(fieldSet.cmdKey == 0x82)
                    {
                    	// Command 0x82 takes the same common-field path as 0x80/0x81/0x85, but
                    	// with the 0x82 alarm decoders.
                    	Position_Center psc1 = getKindData(buff);
                    	Position_Center psc = null;
                    	int type = isAo1G(fieldSet.ip);
                    	if(type == 1){
                    		psc = spitA01G_82(buff);
                		}else if(type == 2){
                			psc = spit82_12E(buff);
                		}else{
                			psc = spit82(buff);
                		}
                    	psc.ip = sb.toString();
                    	psc.time = psc1.time;
                    	psc.lat = psc1.lat;
                    	psc.lon = psc1.lon;
                    	psc.speed = psc1.speed;
                    	psc.dir = psc1.dir;
                    	fieldSet.FieldContext = psc;
                    }else if(fieldSet.cmdKey == 0xAA){
                    	// Byte 9 chooses the sub-format. With value 5, bytes 11-12 equal to 2,0
                    	// are decoded by splitBuBiao, and 2,1 are decoded the same way but also
                    	// flagged as a reply to a point call. Value 1 is followed by a marker in
                    	// byte 10, and value 10 goes to spitHQ. Any other combination leaves
                    	// FieldContext unset.
                    	if((buff[9]&0xFF) == 5 && (buff[11]&0xFF) == 2 && (buff[12]&0xFF) == 0){
	            			Position_Center psc = splitBuBiao(buff);
	            			psc.ip = sb.toString();
	            			psc.position_what = res.getString(R.string.bean_position_bubiao);
	            			fieldSet.FieldContext = psc;
	            		}
                    	else if((buff[9]&0xFF) == 5 && (buff[11]&0xFF) == 2 && (buff[12]&0xFF) == 1){
	            			Position_Center psc = splitBuBiao(buff);
	            			psc.ip = sb.toString();
	            			psc.position_what = res.getString(R.string.bean_position_bubiao);
	            			fieldSet.isDianMing = true;
	            			fieldSet.FieldContext = psc;
	            		}
	            		else if((buff[9]&0xFF) == 1){
	            			//标准
	            			if((buff[10]&0xFF) == 0x2A){
	            				Position_Center psc = spitTQ2A(buff);
	            				psc.ip = sb.toString();
		            			psc.position_what = res.getString(R.string.bean_position_tq);
		            			fieldSet.FieldContext = psc;
	            			}else if((buff[10]&0xFF) == 0x24){
	            				Position_Center psc = spitTQ24(buff);
	            				psc.ip = sb.toString();
		            			psc.position_what = res.getString(R.string.bean_position_tq);
		            			fieldSet.FieldContext = psc;
	            			}
	            			
	            		}else if((buff[9]&0xFF) == 10){
	            			DEBug.i("华强", sb.toString());
	            			Position_Center psc = spitHQ(buff);
		            		psc.ip = sb.toString();
		            		psc.position_what = res.getString(R.string.bean_position_hq);
		            		fieldSet.FieldContext = psc;
	            		} 
	                }else if(fieldSet.cmdKey == 0xA5){
	                	//判断顶灯状态是否关闭
	                	if((buff[29]&0xFF) == 0){
	                			Position_Center psc = spitDB44(buff);
	                			psc.ip = sb.toString();
		            			psc.position_what = res.getString(R.string.bean_position_db44);
		            			fieldSet.FieldContext = psc;
	                	}	
	                }
                }
            }
        }
		} catch (IndexOutOfBoundsException e) {
			return null;
		} catch (NegativeArraySizeException e) {
			return null;
		}
		// The result is null only for 0xA9, and caught index errors return null earlier.
		return fieldSet;
		
	}	
	
	/**
	 * Absolute value for a negative int; non-negative input is returned unchanged.
	 */
	int setInt(int x){
		if(x<0){
			x = -x;
		}
		return x;
	}
	
	/**
	 * 获取经纬度，速度等
	 * **/
	Position_Center getKindData(byte[] buff){
		Position_Center psc = new Position_Center();
		//日期时间
		StringBuffer sb_time = new StringBuffer();
		sb_time.append(toHexMore(new byte[]{buff[9]}));
		sb_time.append("-");
		sb_time.append(toHexMore(new byte[]{buff[10]}));
		sb_time.append("-");
		sb_time.append(toHexMore(new byte[]{buff[11]}));
		sb_time.append(" ");
		sb_time.append(toHexMore(new byte[]{buff[12]}));
		sb_time.append(":");
		sb_time.append(toHexMore(new byte[]{buff[13]}));
		sb_time.append(":");
		sb_time.append(toHexMore(new byte[]{buff[14]}));
		psc.time = sb_time.toString();

		//纬度
		boolean isSouthLat = false;
		byte firbyte = buff[15];
		// The top bit of the first coordinate byte is a sign flag. It is cleared before the BCD
		// digits are read and then applied as a minus sign, so 0x82 is read as digit pair 02 with
		// a negative result.
		if((buff[15]&0xFF) >= 0x80){
    		firbyte = (byte) (buff[15] - 0x80);
    		isSouthLat = true;
    	}
		// The eight BCD digits hold three degree digits, two minute digits and fractional minutes.
		// Bytes 02 23 07 50 give "02230750", which is 22 + 30.750 / 60 = 22.5125.
		Double lat = toLatLon(toHexMore(new byte[]{firbyte,buff[16],buff[17],buff[18]}));//15-18 纬度
		if(isSouthLat){
			psc.lat = -Double.parseDouble(df.format(lat));
		}else{
			psc.lat = Double.parseDouble(df.format(lat));
		}
		//经度
		boolean isSouthLon = false;
		firbyte = buff[19];
		if((buff[19]&0xFF) >= 0x80){
    		firbyte = (byte) (buff[19] - 0x80);
    		isSouthLon = true;
    	}
		Double lon = toLatLon(toHexMore(new byte[]{firbyte,buff[20],buff[21],buff[22]}));//19-22 经度
		if(isSouthLon){
			psc.lon = -Double.parseDouble(df.format(lon));
		}else{
			psc.lon = Double.parseDouble(df.format(lon));
		}
		//速度
		int speed = 0;
		try {
			// The BCD digits are read as a decimal number, so 01 20 gives 120. A nibble from A to
			// F makes the parse fail, and speed stays 0.
			speed = Integer.parseInt(toHexMore(new byte[]{buff[23],buff[24]}));//23-24 速度
		} catch (Exception e) {
			System.out.println(e);
		}
		psc.speed = speed;
		//方向
		int dir = 0;
		try {
			// Direction uses the same BCD decoding: 03 59 gives 359. A parse failure leaves 0.
			dir = Integer.parseInt(toHexMore(new byte[]{buff[25],buff[26]}));//25-26 方向
		} catch (Exception e) {
			System.out.println(e);
		}
		psc.dir = dir;
		return psc;
	}
	
	/**
	 * Default decoder for 0x80-type reports. It reads status flags from byte 27, mileage from
	 * bytes 28-30, vehicle flags from byte 31 and, when present, extra warnings from byte 32. Flag
	 * strings are MSB first, so subSequence(0, 1) is bit 7.
	 */
	Position_Center spit80(byte[] buff){
		Position_Center psc = new Position_Center();
		//状态和报警
		String str = toBinaryString(buff[27]);
    	StringBuffer sb = new StringBuffer();
    	StringBuffer sb_Warn = new StringBuffer();
    	//0：1有效，0：0无效
    	if(str.subSequence(0, 1).equals("1")){
    		sb.append(res.getString(R.string.bean_position)).append(" ");
    	}else{
    		sb.append(res.getString(R.string.bean_noposition)).append(" ");
    	}
    	//1:0工作，1短路；2:0正常，1断路
    	if(str.subSequence(1, 2).equals("1") && str.subSequence(2, 3).equals("1")){
    		sb.append(res.getString(R.string.gps_nomal)).append(" ");
    	}else if(str.subSequence(1, 2).equals("0") && str.subSequence(2, 3).equals("1")){
    		sb.append(res.getString(R.string.gps_open)).append(" ");
    		sb_Warn.append(res.getString(R.string.gps_open)).append(" ");
    		psc.isWarn = true;
    	}
    	//3:0正常，1掉电；4:0正常，1断路
    	if(str.subSequence(3, 4).equals("1") && str.subSequence(4, 5).equals("1")){
    		sb.append(res.getString(R.string.power_nomal)).append(" ");
    	}else if(str.subSequence(3, 4).equals("1") && str.subSequence(4, 5).equals("0")){
    		sb.append(res.getString(R.string.power_error)).append(" ");
    		sb_Warn.append(res.getString(R.string.power_error)).append(" ");
    		psc.isWarn = true;
    	}else if(str.subSequence(3, 4).equals("0") && str.subSequence(4, 5).equals("1")){
    		sb.append(res.getString(R.string.power_lower)).append(" ");
    		sb_Warn.append(res.getString(R.string.power_lower)).append(" ");
    		psc.isWarn = true;
    	}
    	psc.state = sb.toString();
    	
    	//里程：
    	long mile = UnDWORDto3(new byte[]{buff[28],buff[29],buff[30]});
    	psc.mile = (int) mile;
    	
    	//车辆状态和状态补充
    	str = toBinaryString(buff[31]);
    	sb = new StringBuffer();
    	//0：ACC状态
    	if(str.subSequence(0, 1).equals("1")){
    		sb.append(res.getString(R.string.acc_off)).append(" ");
    	}else{
    		sb.append(res.getString(R.string.acc_on)).append(" ");
    	}
    	//5:油路状态
    	if(str.subSequence(5, 6).equals("1")){
    		sb.append(res.getString(R.string.oil_on)).append(" ");
    	}else{
    		sb.append(res.getString(R.string.oil_off)).append(" ");
    	}
    	
		psc.veh_State = sb.toString();
		
    	// Byte 32 is optional. Each clear bit adds its entry from warn_80_32, because that array
    	// is passed as the zero-bit table.
    	if(buff.length >32){
			String[] msg = res.getStringArray(R.array.warn_80_32);
			String message = getStringSpit(toBinaryString(buff[32]), null, msg);
    		if(!message.equals("")){
    			sb_Warn.append(message);
    			psc.isWarn = true;
    		}
    	}
		psc.warn_State = sb_Warn.toString();
			return psc;	
    }
	
	/**
	 * The 12-model layout uses only bit 7 of byte 27, as the positioned or not-positioned label.
	 * Unlike spit80, no space follows it.
	 */
	Position_Center spit80_12E(byte[] buff){
		Position_Center psc = new Position_Center();
		//状态和报警
		String str = toBinaryString(buff[27]);
    	StringBuffer sb = new StringBuffer();
    	if(str.subSequence(0, 1).equals("1")){
    		sb.append(res.getString(R.string.bean_position));
    	}else{
    		sb.append(res.getString(R.string.bean_noposition));
    	}
    	psc.state = sb.toString();
    	
			return psc;	
    }
	
	/**
	 * 接收 返回定位数据的解析
	 * **/
	Position_Center spit82(byte[] buff){
		Position_Center psc = new Position_Center();
		String str = toBinaryString(buff[30]);
//		对应相应的报警信息的解析
		String[] msg0 = res.getStringArray(R.array.warn_82_1);
		String quyu = getStringSpit(str, msg0, null);
        if(!quyu.equals("")){
        	psc.warn_State += quyu;
        	psc.isWarn = true;
		}
        str = toBinaryString(buff[31]);
		String[] msg = res.getStringArray(R.array.warn_82_2);
		String message = getStringSpit(str, msg, null);
        if(!message.equals("")){
        	psc.warn_State += message;
        	psc.isWarn = true;
		}
        str = toBinaryString(buff[32]);
		String[] msg1 = res.getStringArray(R.array.warn_82_3);
		message = getStringSpit(str, msg1, null);
        if(!message.equals("")){
        	psc.warn_State += message;
        	psc.isWarn = true;
		}
		// When byte 30 produced a region alarm, every occurrence of that text in warn_State gets a
		// bracketed label holding byte 33 as two hex digits.
		str = toHexMore(new byte[]{buff[33]});
        if(!quyu.equals("")){
        	psc.warn_State = psc.warn_State.replace(quyu, quyu + "[编号：" + str + "]");
        }
        
        return psc;
    }
	
	
	/**
	 * Same scheme as spit82, but only bytes 30 and 31 are read, against the 12-model arrays.
	 */
	Position_Center spit82_12E(byte[] buff){
		Position_Center psc = new Position_Center();
		String str = toBinaryString(buff[30]);
//		对应相应的报警信息的解析
		String[] msg0 = res.getStringArray(R.array.warn_82_12e_1);
		String quyu = getStringSpit(str, msg0, null);
        if(!quyu.equals("")){
        	psc.warn_State += quyu;
        	psc.isWarn = true;
		}
        str = toBinaryString(buff[31]);
		String[] msg = res.getStringArray(R.array.warn_82_12e_2);
		String message = getStringSpit(str, msg, null);
        if(!message.equals("")){
        	psc.warn_State += message;
        	psc.isWarn = true;
		}
        
        return psc;
    }
	
	/**
	 * Decodes the report checked for in the 0xAA branch. Set bits of bytes 23-26 select warning
	 * texts, and when the buffer is longer than 27 bytes, status, position, speed, direction, time
	 * and mileage follow from byte 27 on.
	 */
	Position_Center splitBuBiao(byte[] buff){
		Position_Center psc = new Position_Center();
		String msg ;
		
		String currentTime = toHexMore(new byte[]{buff[15],buff[16],buff[17],buff[18],buff[19],buff[20]});
	
		//相应的状态和报警信息
		String[] msg_23 = res.getStringArray(R.array.bubiao_23);
		msg = getStringSpit(toBinaryString(buff[23]), msg_23, null);
		if(!msg.equals("")){
			psc.warn_State += msg;
    		psc.isWarn = true;
		}
		
		String[] msg_24 = res.getStringArray(R.array.bubiao_24);
		msg = getStringSpit(toBinaryString(buff[24]), msg_24, null);
		if(!msg.equals("")){
			psc.warn_State += msg;
    		psc.isWarn = true;
		}
	
		String[] msg_25 = res.getStringArray(R.array.bubiao_25);
		msg = getStringSpit(toBinaryString(buff[25]), msg_25, null);
		if(!msg.equals("")){
			psc.warn_State += msg;
    		psc.isWarn = true;
		}
	
		String[] msg_26 = res.getStringArray(R.array.bubiao_26);
		msg = getStringSpit(toBinaryString(buff[26]), msg_26, null);
		if(!msg.equals("")){
			psc.warn_State += msg;
    		psc.isWarn = true;
		}
		// Bytes 30, 29, 28 and 27 are read in that order against the tables named 27, 28, 29 and
		// 30. Reads reach byte 56, so a buffer shorter than 51 bytes ends in the index exception
		// that Analyze maps to null.
		if(buff.length > 27){
			String str = toBinaryString(buff[30]);
			String[] msg_27_0 = res.getStringArray(R.array.bubiao_27_0);
			String[] msg_27_1 = res.getStringArray(R.array.bubiao_27_1);
			msg = getStringSpit(str, msg_27_1, msg_27_0);
			if(!msg.equals("")){
				psc.state += msg;
			}
			
			// The two top bits of byte 30 choose the satellite-mode label: 01 gives the first
			// single-system text, 10 the second, and 11 the dual-mode text. 00 adds nothing.
			if(str.subSequence(1, 2).toString().equals("1") && str.subSequence(0, 1).toString().equals("0")){
				psc.state += res.getString(R.string.single_dipper);
			}else if(str.subSequence(1, 2).toString().equals("0") && str.subSequence(0, 1).toString().equals("1")){
				psc.state += res.getString(R.string.single_gps);
			}else if(str.subSequence(1, 2).toString().equals("1") && str.subSequence(0, 1).toString().equals("1")){
				psc.state += res.getString(R.string.double_mode);
			}
			
			String[] msg_28_0 = res.getStringArray(R.array.bubiao_28_0);
			String[] msg_28_1 = res.getStringArray(R.array.bubiao_28_1);
			msg = getStringSpit(toBinaryString(buff[29]), msg_28_1, msg_28_0);
			if(!msg.equals("")){
				psc.veh_State += msg;
			}
			
			String[] msg_29_0 = res.getStringArray(R.array.bubiao_29_0);
			String[] msg_29_1 = res.getStringArray(R.array.bubiao_29_1);
			msg = getStringSpit(toBinaryString(buff[28]), msg_29_1, msg_29_0);
			if(!msg.equals("")){
				psc.veh_State += msg;
			}
			
			String[] msg_30_0 = res.getStringArray(R.array.bubiao_30_0);
			String[] msg_30_1 = res.getStringArray(R.array.bubiao_30_1);
			msg = getStringSpit(toBinaryString(buff[27]), msg_30_1, msg_30_0);
			if(!msg.equals("")){
				psc.veh_State += msg;
			}
			
			// Coordinates are unsigned millionths of a degree, so 22512500 becomes 22.5125. Unlike
			// the BCD layouts, they are not rounded through df.
			Long longlat = UnDWORD(new byte[]{buff[31],buff[32],buff[33],buff[34]});
			Double lat = Double.valueOf(longlat)/1000000;
			psc.lat = lat;
			
			Long lon_long = UnDWORD(new byte[]{buff[35],buff[36],buff[37],buff[38]});
			Double lon = Double.valueOf(lon_long)/1000000;
			psc.lon = lon;
			
			int mile = 0;
			try {
				mile = (int)UnDWORDto2(new byte[]{buff[39],buff[40]});
			} catch (Exception e) {
				System.out.println("里程"+e);
			}
			psc.mile = mile;
			
			try {
				long longspeed = UnDWORDto2(new byte[]{buff[41],buff[42]});
				// Speed is in tenths, and integer division truncates it before formatting, so 605
				// gives 60.
				psc.speed = Integer.parseInt(df_int.format(longspeed/10L));
			} catch (Exception e) {
				System.out.println("速度"+e);
			}
			
			int dir = 0;
			try {
				dir = (int)UnDWORDto2(new byte[]{buff[43],buff[44]});
			} catch (Exception e) {
				System.out.println("方向"+e);
			}
			psc.dir = dir;
			// BCD time in bytes 45-50, in the same layout as getKindData.
			StringBuffer sb_time = new StringBuffer();
			sb_time.append(toHexMore(new byte[]{buff[45]}));
			sb_time.append("-");
			sb_time.append(toHexMore(new byte[]{buff[46]}));
			sb_time.append("-");
			sb_time.append(toHexMore(new byte[]{buff[47]}));
			sb_time.append(" ");
			sb_time.append(toHexMore(new byte[]{buff[48]}));
			sb_time.append(":");
			sb_time.append(toHexMore(new byte[]{buff[49]}));
			sb_time.append(":");
			sb_time.append(toHexMore(new byte[]{buff[50]}));
			psc.time = sb_time.toString();

			int mileTemp = 0;
			try {
				// This mileage, bytes 53-56 times 100, replaces the two-byte value read earlier.
				// If the buffer ends before byte 56, the catch leaves 0, so a 51- to 56-byte
				// buffer yields mileage 0.
				mileTemp = (int)UnDWORD(new byte[]{buff[53],buff[54],buff[55],buff[56]})*100;
			} catch (Exception e) {
				System.out.println("里程"+e);
			}
			psc.mile = mileTemp;
			
			
			
		}
		
		return psc;
    }
	
	
	
	/**
	 * A01G解析,80
	 * **/
	Position_Center spitA01G_80(byte[] buff){
		Position_Center psc = new Position_Center();
		
		StringBuffer sb = new StringBuffer();
    	StringBuffer sb_Warn = new StringBuffer();
    	//0：1有效，0：0无效
    	if(toBinaryString(buff[27]).subSequence(0, 1).equals("1")){
    		sb.append(res.getString(R.string.bean_position));
    	}else{
    		sb.append(res.getString(R.string.bean_noposition));
    	}
    	
    	String[] msg_28_0 = res.getStringArray(R.array.a01g_80_28_0);
		String[] msg_28_1 = res.getStringArray(R.array.a01g_80_28_1);
		sb.append(getStringSpit(toBinaryString(buff[28]), msg_28_1, msg_28_0));
		
		String[] msg_29_0 = res.getStringArray(R.array.a01g_80_29_0);
		String[] msg_29_1 = res.getStringArray(R.array.a01g_80_29_1);
		sb.append(getStringSpit(toBinaryString(buff[29]), msg_29_1, msg_29_0));
		
    	psc.state = sb.toString();
		psc.warn_State = sb_Warn.toString();
		
		//32-33为0x88时，34-37为里程
		if((buff.length > 37) && (UnDWORDto2(new byte[]{buff[32],buff[33]}) == 0x88)){
			long mile = UnDWORD(new byte[]{buff[34],buff[35],buff[36],buff[37]});
			psc.mile = (int) mile;
		}

		return psc;
	}
	     

	/**
	 * A01G解析,82
	 * **/
	Position_Center spitA01G_82(byte[] buff){
		Position_Center psc = new Position_Center();
		String str = toBinaryString(buff[30]);
		String[] msg0 = res.getStringArray(R.array.a01g_82_0);
		String quyu = getStringSpit(str, msg0, null);
        if(!quyu.equals("")){
        	psc.warn_State += quyu;
        	psc.isWarn = true;
		}
        str = toBinaryString(buff[31]);
		String[] msg = res.getStringArray(R.array.a01g_82_1);
		String message = getStringSpit(str, msg, null);
        if(!message.equals("")){
        	psc.warn_State += message;
        	psc.isWarn = true;
		}
		return psc;
    }

	/**
	 * DB44解析
	 * **/
	Position_Center spitDB44(byte[] buff){
		Position_Center psc = new Position_Center();
		
		//时间
		StringBuffer sb_time = new StringBuffer();
		sb_time.append(toHexMore(new byte[]{buff[30]}));
		sb_time.append("-");
		sb_time.append(toHexMore(new byte[]{buff[31]}));
		sb_time.append("-");
		sb_time.append(toHexMore(new byte[]{buff[32]}));
		sb_time.append(" ");
		sb_time.append(toHexMore(new byte[]{buff[33]}));
		sb_time.append(":");
		sb_time.append(toHexMore(new byte[]{buff[34]}));
		sb_time.append(":");
		sb_time.append(toHexMore(new byte[]{buff[35]}));
		psc.time = sb_time.toString();

		//经度
		Double lon = toLatLon(toHexMore(new byte[]{buff[36],buff[37],buff[38],buff[39]}));//36-39 经度
		psc.lon = Double.parseDouble(df.format(lon));
		//纬度
		Double lat = toLatLon(toHexMore(new byte[]{buff[40],buff[41],buff[42],buff[43]}));//40-43 纬度	
		psc.lat = Double.parseDouble(df.format(lat));
		//速度
		int speed = 0;
		try {
			// Speed and direction are single unsigned bytes, 0-255, so 0xB4 gives 180.
			speed = buff[44] & 0xFF;//44 速度
		} catch (Exception e) {
			System.out.println(e);
		}
		psc.speed = speed;	
		//方向
		int dir = 0;
		try {
			dir = buff[45] & 0xFF;//45 方向
		} catch (Exception e) {
			System.out.println(e);
		}
		psc.dir = dir;	
		
		int mile = 0;
		try {
			// Eight BCD digits times 100: 00 01 23 45 gives 12345 * 100 = 1234500. A hex digit
			// makes the parse fail and leaves 0.
			mile = Integer.parseInt(toHexMore(new byte[]{buff[48],buff[49],buff[50],buff[51]})) * 100;//48-51 里程
		} catch (Exception e) {
			System.out.println(e);
		}
		psc.mile = mile;
		
		String str ;
		String quyu;
		String message;
		
		//疲劳
		str = toBinaryString(buff[52]);
		String[] msg0 = res.getStringArray(R.array.db44_msg_0);
		quyu = getStringSpit(str, msg0, null);
        if(!quyu.equals("")){
        	psc.warn_State += quyu;
        	psc.isWarn = true;
		}
		
        //车辆状态
		str = toBinaryString(buff[53]);
		//终端状态
		String[] msg_32_0 = res.getStringArray(R.array.db44_msg_32_0);
		String[] msg_32_1 = res.getStringArray(R.array.db44_msg_32_1);
		message = getStringSpit(str, msg_32_1, msg_32_0);
		psc.veh_State += message;
		
		//定位状态
		str = toBinaryString(buff[54]);
		
		// Byte 54 feeds the positioning state. Byte 53 before it and byte 55 after it append to
		// veh_State rather than to warnings.
		String[] msg_33_0 = res.getStringArray(R.array.db44_msg_33_0);
		String[] msg_33_1 = res.getStringArray(R.array.db44_msg_33_1);
		message = getStringSpit(str, msg_33_1, msg_33_0);
		if(!message.equals("")){
			psc.state += message;
		}
		
		//报警状态
		str = toBinaryString(buff[55]);
		String[] msg_34_0 = res.getStringArray(R.array.db44_msg_34_0);
		String[] msg_34_1 = res.getStringArray(R.array.db44_msg_34_1);
		message = getStringSpit(str, msg_34_1, msg_34_0);
        if(!message.equals("")){
        	psc.veh_State += message;
		}
        //疲劳报警
        if(str.substring(4, 5).equals("1")){
        	psc.warn_State += res.getString(R.string.fatigue);
        	psc.isWarn = true;
        }
		return psc;
    }

	/**
	 * TQ(0x24)解析
	 * **/
	Position_Center spitTQ24(byte[] buff){
		Position_Center psc = new Position_Center();

		//不使用
		String tranNo = toHexMore(new byte[]{buff[11],buff[12],buff[13],buff[14],buff[15]});
		//时间
		String time = toHexMore(new byte[]{buff[16],buff[17],buff[18]});
		// The hour has 8 added and is re-padded, so "163005" becomes "243005". The lenient
		// SimpleDateFormat then rolls hour 24 into the next day.
		time = setTime(Integer.parseInt(time.subSequence(0, 2).toString()) + 8 + "") + time.subSequence(2, time.length()).toString() ;
		
		String date = toHexMore(new byte[]{buff[19],buff[20],buff[21]});
		// The ddMMyy digit pairs are reversed into yyMMdd, so they line up with the yyMMddHHmmss
		// pattern.
		date = date.subSequence(4, 6).toString() + date.subSequence(2, 4).toString() + date.subSequence(0, 2).toString();

		time = date + time;
		SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");  
		try {
			// If parsing fails, the raw twelve-digit string stays as the time.
			time = format.format(sdf.parse(time));
		} catch (ParseException e) {
			e.printStackTrace();
		} 
		psc.time = time;

		//纬度
		Double lat = toLatLon("0" + toHexMore(new byte[]{buff[22],buff[23],buff[24],buff[25]}));//纬度	
		//经度
		String lonString = toHexMore(new byte[]{buff[27],buff[28],buff[29],buff[30],buff[31]});
		// The ten BCD digits of longitude lose their last digit, leaving dddmm plus four fraction
		// digits: "1134560000" becomes "113456000", which is 113.76.
		Double lon = toLatLon(lonString.substring(0, lonString.length() - 1));//经度	
		//速度、方向
		String speedAndDir = toHexMore(new byte[]{buff[32],buff[33],buff[34]});

		String message;

		psc.lat = Double.parseDouble(df.format(lat));	
		psc.lon = Double.parseDouble(df.format(lon));

		int speed = 0;
		int dir = 0;
		try {
			// The six digits split into three for speed and three for direction, so 06 01 80 gives
			// speed 60 and direction 180. A failed parse leaves the value not yet set at 0.
			speed = Integer.parseInt(speedAndDir.subSequence(0, 3).toString());
			dir = Integer.parseInt(speedAndDir.subSequence(3, 6).toString());
		} catch (Exception e) {
		}
		psc.speed = speed;	
		psc.dir = dir;

		//状态和报警
		//短路断路
		String[] msg_35_0 = res.getStringArray(R.array.tq24_msg_35_0);
		// Byte 35 has its table passed as the zero-bit table, so clear bits raise warnings. Bytes
		// 36 and 38 below work the same way, byte 36 adding state text instead of warnings.
		message = getStringSpit(toBinaryString(buff[35]), null, msg_35_0);
		if(!message.equals("")){
			psc.warn_State += message;
			psc.isWarn = true;
		}

		String str36 = toBinaryString(buff[36]);
		
		//GPS工作状态
		String[] msg_36_0 = res.getStringArray(R.array.tq24_msg_36_0);
		psc.state += getStringSpit(toBinaryString(buff[36]), null, msg_36_0);

		//车辆状态
		String[] msg_37_1 = res.getStringArray(R.array.tq24_msg_37_1);
		String[] msg_37_0 = res.getStringArray(R.array.tq24_msg_37_0);
		psc.veh_State += getStringSpit(toBinaryString(buff[37]), msg_37_1, msg_37_0);

		//报警状态
		String[] msg_38_0 = res.getStringArray(R.array.tq24_msg_38_0);
		message = getStringSpit(toBinaryString(buff[38]), null, msg_38_0);
		if(!message.equals("")){
			psc.warn_State += message;
			psc.isWarn = true;
		}

		//GPS天线状态
		if(str36.subSequence(2, 3).equals("0") && str36.subSequence(1, 2).equals("0")){
			psc.warn_State += res.getString(R.string.gps_error) + " ";
			psc.isWarn = true;
		}else if(str36.subSequence(2, 3).equals("1") && str36.subSequence(1, 2).equals("1")){
			psc.state += res.getString(R.string.gps_nomal) + " ";
		}else if(str36.subSequence(2, 3).equals("1") && str36.subSequence(1, 2).equals("0")){
			psc.state += res.getString(R.string.gps_short) + " ";
		}else if(str36.subSequence(2, 3).equals("0") && str36.subSequence(1, 2).equals("1")){
			psc.state += res.getString(R.string.gps_open) + " ";
		}

		//电池开路短路
		if(str36.subSequence(4, 5).equals("0") && str36.subSequence(3, 4).equals("0")){
			psc.veh_State += res.getString(R.string.battery_error) + " ";
		}else if(str36.subSequence(4, 5).equals("1") && str36.subSequence(3, 4).equals("1")){
			psc.veh_State += res.getString(R.string.battery_nomal) + " ";
		}else if(str36.subSequence(4, 5).equals("1") && str36.subSequence(3, 4).equals("0")){
			psc.warn_State += res.getString(R.string.battery_error1) + " ";
			psc.isWarn = true;
		}else if(str36.subSequence(4, 5).equals("0") && str36.subSequence(3, 4).equals("1")){
			psc.warn_State += res.getString(R.string.battery_error2) + " ";
			psc.isWarn = true;
		}
		DEBug.i("24veh_State",psc.veh_State);
		DEBug.i("24State",psc.state);
		DEBug.i("24报警",psc.warn_State+"");
		return psc;
	}
	
	/**
	 * 接收 TQ(0x2A)定位的解析
	 * **/
	Position_Center spitTQ2A(byte[] buff){
		Position_Center psc = new Position_Center();
		
		// The buffer must be at least 12 bytes, or the negative size throws the exception that
		// Analyze maps to null.
		byte[] newByte = new byte[buff.length - 12];
		System.arraycopy(buff, 10, newByte, 0, newByte.length);
		
		String str = AsciiToStr(newByte);
		//去掉首尾字符
		str = str.substring(1, str.length() - 1).toString();
		String strings[] ;
		if(str.indexOf(",") != -1){
			strings = str.split(",");//以，分段
		}else{
			strings = str.split(" ");//以空格分段
		}
		//字符串部分
		String zfc = strings[1];
		
		//协议，协议类型不同导致解析方式不同
		if(strings[2].toString().equals("V1")){
			//协议1的解析
			Double lat = toLatLon("0" + strings[5].replace(".", ""));//纬度
			Double lon = toLatLon(strings[7].replace(".", ""));//经度

			psc.lat = lat;	
			psc.lon = lon;
			//速度
			int speed = 0;
			if(!strings[9].equals("")){
				// Speed is rounded HALF_EVEN through df_int, so "12.5" gives 12. An empty field
				// leaves 0.
				speed = Integer.parseInt(df_int.format(Double.parseDouble(strings[9])) + "");
			}
			psc.speed = speed;	
			//方向
			int dir = 0;
			if(!strings[10].equals("")){
				dir = Integer.parseInt(df_int.format(Double.parseDouble(strings[10])) + "");
			}
			psc.dir = dir;	
			//时间
			String time = strings[3];
			time = setTime(Integer.parseInt(time.substring(0, 2).toString()) + 8 + "") + time.substring(2, 6);

			String date = strings[11];

			// An all-zero date replaces the whole timestamp with the current device time.
			// Otherwise the date is rearranged and joined with the hour-adjusted time, as in
			// spitTQ24.
			if(date.equals("000000")){
				date = format.format(new Date());
			}else{
				date = date.subSequence(4, 6).toString() + date.subSequence(2, 4).toString() + date.subSequence(0, 2).toString();
				date = date + time;

				try {
					date = format.format(sdf.parse(date));
				} catch (ParseException e) {
					e.printStackTrace();
				} 			
			}
			psc.time = date;

			// The status field is hex text for four flag bytes, decoded with the same rules as
			// bytes 35-38 of spitTQ24. toByte recognises only digits and uppercase A-F.
			byte[] stateByte = hexStringToByte(strings[12]);
			
			//报警状态
			//短路断路
			String[] msg_35_0 = res.getStringArray(R.array.tq24_msg_35_0);
			String message35 = getStringSpit(toBinaryString(stateByte[0]), null, msg_35_0);
			if(!message35.equals("")){
				psc.warn_State += message35;
				psc.isWarn = true;
			}

			String str36 = toBinaryString(stateByte[1]);
			
			//GPS工作状态
			String[] msg_36_0 = res.getStringArray(R.array.tq24_msg_36_0);
			psc.state += getStringSpit(str36, null, msg_36_0);

			//车辆状态
			String[] msg_37_1 = res.getStringArray(R.array.tq24_msg_37_1);
			String[] msg_37_0 = res.getStringArray(R.array.tq24_msg_37_0);
			psc.veh_State += getStringSpit(toBinaryString(stateByte[2]), msg_37_1, msg_37_0);

			//报警状态
			String[] msg_38_0 = res.getStringArray(R.array.tq24_msg_38_0);
			String message = getStringSpit(toBinaryString(stateByte[3]), null, msg_38_0);
			if(!message.equals("")){
				psc.warn_State += message;
				psc.isWarn = true;
			}

			//GPS天线状态
			if(str36.subSequence(2, 3).equals("0") && str36.subSequence(1, 2).equals("0")){
				psc.warn_State += res.getString(R.string.gps_error) + " ";
				psc.isWarn = true;
			}else if(str36.subSequence(2, 3).equals("1") && str36.subSequence(1, 2).equals("1")){
				psc.state += res.getString(R.string.gps_nomal) + " ";
			}else if(str36.subSequence(2, 3).equals("1") && str36.subSequence(1, 2).equals("0")){
				psc.state += res.getString(R.string.gps_short) + " ";
			}else if(str36.subSequence(2, 3).equals("0") && str36.subSequence(1, 2).equals("1")){
				psc.state += res.getString(R.string.gps_open) + " ";
			}

			//电池开路短路
			if(str36.subSequence(4, 5).equals("0") && str36.subSequence(3, 4).equals("0")){
				psc.veh_State += res.getString(R.string.battery_error) + " ";
			}else if(str36.subSequence(4, 5).equals("1") && str36.subSequence(3, 4).equals("1")){
				psc.veh_State += res.getString(R.string.battery_nomal) + " ";
			}else if(str36.subSequence(4, 5).equals("1") && str36.subSequence(3, 4).equals("0")){
				psc.warn_State += res.getString(R.string.battery_error1) + " ";
				psc.isWarn = true;
			}else if(str36.subSequence(4, 5).equals("0") && str36.subSequence(3, 4).equals("1")){
				psc.warn_State += res.getString(R.string.battery_error2) + " ";
				psc.isWarn = true;
			}
		}else if(strings[2].toString().equals("V4")){
			//协议4的解析
			Double lat = toLatLon("0" + strings[8].replace(".", ""));//纬度
			Double lon = toLatLon(strings[10].replace(".", ""));//经度

			psc.lat = lat;	
			psc.lon = lon;
			//速度
			int speed = 0;
			if(!strings[12].equals("")){
				speed = Integer.parseInt(df_int.format(Double.parseDouble(strings[12])) + "");
			}
			psc.speed = speed;	

			//方向
			int dir = 0;
			if(!strings[13].equals("")){
				dir = Integer.parseInt(df_int.format(Double.parseDouble(strings[13])) + "");
			}
			
			psc.dir = dir;	
			//时间
			String time = strings[6];
			time = setTime(Integer.parseInt(time.substring(0, 2).toString()) + 8 + "") + time.substring(2, 6);

			String date = strings[14];

			if(date.equals("000000")){
				date = format.format(new Date());
			}else{
				date = date.subSequence(4, 6).toString() + date.subSequence(2, 4).toString() + date.subSequence(0, 2).toString();
				date = date + time;

				try {
					date = format.format(sdf.parse(date));
				} catch (ParseException e) {
					e.printStackTrace();
				} 			
			}
			psc.time = date;	
			byte[] stateByte = hexStringToByte(strings[15]);
			
			//报警状态
			//短路断路
			String[] msg_35_0 = res.getStringArray(R.array.tq24_msg_35_0);
			String message35 = getStringSpit(toBinaryString(stateByte[0]), null, msg_35_0);
			if(!message35.equals("")){
				psc.warn_State += message35;
				psc.isWarn = true;
			}

			String str36 = toBinaryString(stateByte[1]);
			//GPS工作状态
			String[] msg_36_0 = res.getStringArray(R.array.tq24_msg_36_0);
			psc.state += getStringSpit(str36, null, msg_36_0);

			//车辆状态
			String[] msg_37_1 = res.getStringArray(R.array.tq24_msg_37_1);
			String[] msg_37_0 = res.getStringArray(R.array.tq24_msg_37_0);
			psc.veh_State += getStringSpit(toBinaryString(stateByte[2]), msg_37_1, msg_37_0);

			//报警状态
			String[] msg_38_0 = res.getStringArray(R.array.tq24_msg_38_0);
			String message = getStringSpit(toBinaryString(stateByte[3]), null, msg_38_0);
			if(!message.equals("")){
				psc.warn_State += message;
				psc.isWarn = true;
			}

			//GPS天线状态
			if(str36.subSequence(2, 3).equals("0") && str36.subSequence(1, 2).equals("0")){
				psc.warn_State += res.getString(R.string.gps_error) + " ";
				psc.isWarn = true;
			}else if(str36.subSequence(2, 3).equals("1") && str36.subSequence(1, 2).equals("1")){
				psc.state += res.getString(R.string.gps_nomal) + " ";
			}else if(str36.subSequence(2, 3).equals("1") && str36.subSequence(1, 2).equals("0")){
				psc.state += res.getString(R.string.gps_short) + " ";
			}else if(str36.subSequence(2, 3).equals("0") && str36.subSequence(1, 2).equals("1")){
				psc.state += res.getString(R.string.gps_open) + " ";
			}

			//电池开路短路
			if(str36.subSequence(4, 5).equals("0") && str36.subSequence(3, 4).equals("0")){
				psc.veh_State += res.getString(R.string.battery_error) + " ";
			}else if(str36.subSequence(4, 5).equals("1") && str36.subSequence(3, 4).equals("1")){
				psc.veh_State += res.getString(R.string.battery_nomal) + " ";
			}else if(str36.subSequence(4, 5).equals("1") && str36.subSequence(3, 4).equals("0")){
				psc.warn_State += res.getString(R.string.battery_error1) + " ";
				psc.isWarn = true;
			}else if(str36.subSequence(4, 5).equals("0") && str36.subSequence(3, 4).equals("1")){
				psc.warn_State += res.getString(R.string.battery_error2) + " ";
				psc.isWarn = true;
			}
		}
		return psc;
	}
	
	/**
	 * HQ定位的解析
	 * **/
	Position_Center spitHQ(byte[] buff){
		Position_Center psc = new Position_Center();
		String str;
		
		byte[] newByte = new byte[buff.length - 12];
		System.arraycopy(buff, 10, newByte, 0, newByte.length);

		str = AsciiToStr(newByte);
		Log.e("HQ", str);
		String gpsData = str.subSequence(20,56).toString();
		System.out.println(gpsData);
		if(str.subSequence(20, 22).equals("&A")){//数据标识
			StringBuffer sb = new StringBuffer();
			// Year, month and day come from columns 50-55, and hour, minute and second from 22-27.
			// The result is "yy-MM-dd HH:mm:ss" with a two-digit year, unlike the other decoders.
			sb.append(str.subSequence(54, 56)).append("-");//年
			sb.append(str.subSequence(52, 54)).append("-");//月
			sb.append(str.subSequence(50, 52)).append(" ");//日
			sb.append(str.subSequence(22, 24)).append(":");//时
			sb.append(str.subSequence(24, 26)).append(":");//分
			sb.append(str.subSequence(26, 28));//秒
			System.out.println(sb.toString());
			String time = sb.toString();
			psc.time = time;
			
			// Latitude has eight digits in columns 28-35 and gets a leading "0". Longitude already
			// has nine, in columns 36-44.
			Double lat = toLatLon("0" + str.subSequence(28, 36).toString());//纬度
			Double lon = toLatLon(str.subSequence(36, 45).toString());//经度
			
			System.out.println(str.subSequence(28, 36).toString() + "<>" + lat);
			System.out.println(str.subSequence(36, 45).toString() + "<>" + lon);
			psc.lat = lat;	
			psc.lon = lon;	
			
			// Table of eight combined hemisphere and fix labels. It is indexed by the first hex
			// digit of column 45's character code.
			String[] gpss = {"西经、南纬、定位","西经、南纬、非定位","西经、北纬、定位","西经、北纬、非定位","东经、南纬、定位","东经、南纬、非定位","东经、北纬、定位","东经、北纬、非定位"};
			String gpsStation = "";
			try {
				// The character's code in hex picks the label: '3' is 0x33, which selects entry 3.
				// An index past 7 or a parse error leaves the state empty.
				String gpsandweek = toHexMore(str.subSequence(45,46).toString().getBytes());
				gpsStation = gpss[Integer.parseInt(gpsandweek.subSequence(0, 1).toString())];
				System.out.println("星期：" + gpsandweek.subSequence(1, 2));
			} catch (Exception e) {
			}
			System.out.println("GPS标志位" + gpsStation);
			psc.state = gpsStation; 
			
			int speed = 0;
			try {
				// The two-digit value is multiplied by 1.852 * 2 and truncated, so "30" gives 111.
				speed = (int) (Double.parseDouble(str.subSequence(46, 48).toString()) * 1.852 * 2);
			} catch (Exception e) {
			}
			
			System.out.println("GPS速度" + speed);
			psc.speed = speed; 

			int dir = 0;
			try {
				// Direction comes in tens of degrees, so "18" gives 180.
				dir = Integer.parseInt(str.subSequence(48, 50).toString()) * 10;
			} catch (Exception e) {
			}
			 

			System.out.println("方向"+dir);
			psc.dir = dir; 
			
		}
		//&B后为报警标志位字符，各字符值减48
		if (str.subSequence(56, 58).equals("&B")){
			// Each of the ten flag characters has 48 subtracted, turning '5' into 5, which is
			// "00000101". Set bits then select entries, the first five bytes feeding veh_State and
			// the last five warnings.
			String warn_str = str.subSequence(58, 68).toString();
			byte[] bmile = warn_str.getBytes();
			for (int j = 0; j < bmile.length; j++){
				bmile[j] -= 48;
			}
			
			String[] msg_s0 = res.getStringArray(R.array.hq_s0);
			psc.veh_State += getStringSpit(toBinaryString(bmile[0]), msg_s0, null);
			String[] msg_s1 = res.getStringArray(R.array.hq_s1);
			psc.veh_State += getStringSpit(toBinaryString(bmile[1]), msg_s1, null);
			// Finding the door-open text replaces warn_State with a fixed door-open warning. The
			// alarm bytes after it append to that text.
			if(psc.veh_State.indexOf("车门开") != -1){
				psc.warn_State = "车门开  ";
				psc.isWarn = true;
			}
			String[] msg_s2 = res.getStringArray(R.array.hq_s2);
			psc.veh_State += getStringSpit(toBinaryString(bmile[2]), msg_s2, null);
			
			String[] msg_s3 = res.getStringArray(R.array.hq_s3);
			psc.veh_State += getStringSpit(toBinaryString(bmile[3]), msg_s3, null);
			
			String[] msg_s4 = res.getStringArray(R.array.hq_s4);
			psc.veh_State += getStringSpit(toBinaryString(bmile[4]), msg_s4, null);
			String[] msg_a0 = res.getStringArray(R.array.hq_a0);
			String message = getStringSpit(toBinaryString(bmile[5]), msg_a0, null);
			if(!message.equals("")){
				psc.warn_State += message;
				psc.isWarn = true;
			}
			String[] msg_a1 = res.getStringArray(R.array.hq_a1);
			message = getStringSpit(toBinaryString(bmile[6]), msg_a1, null);
			if(!message.equals("")){
				psc.warn_State += message;
				psc.isWarn = true;
			}
			
			String[] msg_a2 = res.getStringArray(R.array.hq_a2);
			message = getStringSpit(toBinaryString(bmile[7]), msg_a2, null);
			if(!message.equals("")){
				psc.warn_State += message;
				psc.isWarn = true;
			}
			String[] msg_a3 = res.getStringArray(R.array.hq_a3);
			message = getStringSpit(toBinaryString(bmile[8]), msg_a3, null);
			if(!message.equals("")){
				psc.warn_State += message;
				psc.isWarn = true;
			}
			String[] msg_a4 = res.getStringArray(R.array.hq_a4);
			message = getStringSpit(toBinaryString(bmile[9]), msg_a4, null);
			if(!message.equals("")){
				psc.warn_State += message;
				psc.isWarn = true;
			}
			Log.e("pc.veh_State", "<>"+psc.veh_State);
			Log.e("pc.warn_State", "<>"+psc.warn_State);
		} 
		//仪表里程
		if (str.subSequence(68, 70).equals("&C")) {
			// Columns 70-77 hold the eight mileage characters decoded by HQMileage.
			double mile = HQMileage(str.subSequence(70, 78).toString());
			psc.mile = (int)mile;
		} 
		return psc;
	}
	
	/**
	 * Subtracting 48 turns each character into one nibble, with ':' to '?' standing for 10-15. The
	 * nibbles are joined into hex and read as an unsigned 32-bit count, then multiplied by 2 *
	 * 1.852 / 3600 * 1000 and rounded. "00000708" gives 1800, which becomes 1852.
	 */
	double HQMileage(String smile){
		System.out.println(smile);
		byte[] bmile = smile.getBytes();
		for (int j = 0; j < bmile.length; j++){
			bmile[j] -= 48;
		}

		String s = toHexMoreHQ(bmile).toUpperCase();
		double mile = 0;
			// Any character below '0' becomes a negative byte rendered as two hex digits. The
			// string then is not 8 long, and the result stays 0.
			if(s.length() == 8){
					bmile = hexStringToByte(s);
					long ll = UnDWORD(bmile);
					mile = ll * 2 * 1.852/3600 * 1000;
			}

		return Math.round(mile);
	}
	
	/**
	 * Unlike toHexMore there is no zero padding: 0x0A gives "a" and 0x1A gives "1a". This lets one
	 * nibble per character make one hex digit.
	 */
	public static String toHexMoreHQ(byte[] arr){
        String hs="";

        for(int n=0;n<arr.length;n++)
        {
          String tmp=Integer.toHexString(((int)arr[n])&0xFF);
          hs=hs+tmp;
        }
         return hs;
    }
	
	/**
	 * 不足两位时前补0
	 * **/
	String setTime(String time){
		if(time.length() < 2){
			time = "0" + time;
		}
		return time;
	}
	
	/**
	 * 解析状态与报警信息
	 * **/
	String getStringSpit(String str,String[] msg1,String[] msg0){
		String message = "";
		for(int x =0 ; x < str.length(); x++){
			String msg;
			//取出每位上的值
			if(new Character(str.charAt(x)).toString().equals("1")){
				if(null!=msg1){
					msg = msg1[x];
					message += msg;
					if(!msg.equals("")){
						message += " ";
					}
				}
			}else{
				if(null!=msg0){
					msg = msg0[x];
					message += msg;
					if(!msg.equals("")){
						message += " ";
					}
				}
			}
		}
		return message;
	}
	
	//将16进制的字符串转换成byte数组
	byte[] hexStringToByte(String hex) {
		int len = (hex.length() / 2);
		byte[] result = new byte[len];
		char[] achar = hex.toCharArray();
		for (int i = 0; i < len; i++) {
			int pos = i * 2;
			result[i] = (byte) (toByte(achar[pos]) << 4 | toByte(achar[pos + 1]));
		}
		return result;
		}
	byte toByte(char c) {
		return (byte) "0123456789ABCDEF".indexOf(c);
	}

	//将0-255的数据转换成8位的二进制字符串
	String toBinaryString(byte b){
		String str = Integer.toBinaryString(((int)b)&0xFF);
		int leth = 8 - str.length();
		if(leth <8){
			for(int x =0; x <leth ; x++){
				str = "0" + str;
			}
		}
		return str;
	}
	

   /**
    * Two lowercase hex digits per byte. For BCD fields this prints the decimal digits directly, so
    * 0x12 gives "12".
    */
   public String toHexMore(byte[] arr){
        String hs="";

        for(int n=0;n<arr.length;n++)
        {
          String tmp=Integer.toHexString(((int)arr[n])&0xFF);
          if(tmp.length()==1)
              hs=hs+"0"+tmp;
          else
            hs=hs+tmp;
        }
         return hs;
    }
   
	/**
	 * The first three characters are degrees, the next two whole minutes and the rest the
	 * fractional minutes. "113456000" gives 113 + 45.6000 / 60 = 113.76, rounded to four decimals.
	 * Input shorter than five characters, or with non-digits, returns 0.0.
	 */
	Double toLatLon(String str){
		Double result = 0.0;
        try {
             Double dou1 = 0.0,dou2 = 0.0;
             dou1 = Double.parseDouble(str.subSequence(0, 3).toString());
             
             String b_str = str.subSequence(3, 5).toString();
             
             String c_str = str.substring(5).toString();
             Double dob = Double.parseDouble(b_str+"."+c_str)/60.0;
             
             dou2 = Double.parseDouble(dob+"");
             double dou = dou1+dou2;
             
             result = Double.parseDouble(df.format(dou));
        } catch (Exception e) {
        }
        return result;
    }
	
	/**
	 * Builds a point-call packet chosen by the vehicle's TaxiNo. The A6 and A01G spellings get the
	 * short 0x30 frame and the GB spellings an 0xAA frame wrapping an inner 0x7E message, while
	 * any other model returns null. sIpAddress must have four numeric parts.
	 */
	public byte[] GetDianMing(TreeNode node)
    {
		if(node.getVehcile().TaxiNo.equals("GPRS_A6") || node.getVehcile().TaxiNo.equals("GPRS_A6型")
				|| node.getVehcile().TaxiNo.equals("GPRS_A01G") || node.getVehcile().TaxiNo.equals("GPRS_A01G型")){
		        byte[] b1 = new byte[11];
		        b1[0] = 0x29;
		        b1[1] = 0x29;
		        b1[2] = (byte) 0x30;
		        b1[3] = 0x00;
		        b1[4] = 0x06;
		        String ips[] = node.getVehcile().sIpAddress.split("[.]");
		        b1[5] = (byte) (Long.parseLong(ips[0]) & 0xFF);
		        b1[6] = (byte) (Long.parseLong(ips[1]) & 0xFF);
		        b1[7] = (byte) (Long.parseLong(ips[2]) & 0xFF);
		        b1[8] = (byte) (Long.parseLong(ips[3]) & 0xFF);
		        b1[9] = (byte) 0x00;//检验位
		        b1[10] = (byte)0x0D;
		
		        byte check = 0;
		        // The checksum covers the first nine bytes and skips the checksum slot and the
		        // 0x0D terminator.
		        for (int i = 0; i < b1.length - 2; i++) {
		            check ^= b1[i];
		        }
		        b1[9] = check;
		        return b1;
		    }else if(node.getVehcile().TaxiNo.equals("GPRS_GB") || node.getVehcile().TaxiNo.equals("GPRS_GB型")){
		    	byte[] b1 = new byte[27];
		        b1[0] = 0x29;
		        b1[1] = 0x29;
		        b1[2] = (byte) 0xAA;
		        b1[3] = 0x00;
		        // 0x16 is 22, the bytes after the length field: 4 IP bytes, the type byte, 15
		        // inner bytes, the checksum and 0x0D.
		        b1[4] = 0x16;
		        String ips[] = node.getVehcile().sIpAddress.split("[.]");
		        b1[5] = (byte) (Long.parseLong(ips[0]) & 0xFF);
		        b1[6] = (byte) (Long.parseLong(ips[1]) & 0xFF);
		        b1[7] = (byte) (Long.parseLong(ips[2]) & 0xFF);
		        b1[8] = (byte) (Long.parseLong(ips[3]) & 0xFF);
		        b1[9] = (byte) 0x05;//数据类型
		        b1[b1.length - 2] = (byte) 0x00;
		        b1[b1.length - 1] = (byte)0x0D;
		        
		        byte[] byteFor7E = new byte[15];
		        byteFor7E[0] = 0x7E;
		        byteFor7E[1] = (byte)0x82;//消息ID
		        byteFor7E[2] = (byte)0x01;
		        byteFor7E[3] = (byte)0x00;//消息头
		        byteFor7E[4] = (byte)0x00;
		        // The terminal number plus a leading "0" is packed as BCD from index 5. It has to
		        // fit the eight bytes up to index 12: an 11-digit number becomes 12 hex
		        // characters, which fill indexes 5-10.
		        byte[] codeByte = hexStringToByte("0" + node.getVehcile().sTerminalNo);
		        System.arraycopy(codeByte, 0, byteFor7E, 5, codeByte.length);//终端ID
		        byteFor7E[byteFor7E.length - 2] = 0x00;
		        byteFor7E[byteFor7E.length - 1] = 0x7E;//消息尾
		        
        		byte check = 0;
		        // The inner XOR includes both 0x7E markers and the zero placeholder, which does
		        // not change the result.
		        for (int i = 0; i < byteFor7E.length; i++) {
		            check ^= byteFor7E[i];
		        }
		        byteFor7E[byteFor7E.length - 2] = check;
		        System.arraycopy(byteFor7E, 0, b1, 10, byteFor7E.length);
        		
		        // The outer checksum covers the first 25 bytes, including the already-checked
		        // inner message.
		        check = 0;
		        for (int i = 0; i < b1.length - 2; i++) {
		            check ^= b1[i];
		        }
		        b1[b1.length - 2] = check;
		        return b1;
		    }else{
		    	return null;
		    }
    }
}
