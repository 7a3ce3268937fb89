/*
 * Converts socket packets between raw bytes and PacketSet objects in both directions.
 * parseToPacketSet reads a fixed 72-byte header, then walks the body as groups of rows of
 * parameters; the width of each group's row and column counts comes from the first two characters
 * of the header's reserve field. parseToSocketData does the reverse: it sizes those count fields
 * from the data, writes the widths into the reserve field when they grow, and switches to the
 * "FFFX" header layout when the length needs ten digits. The pad helpers at the end give codes and
 * lengths their fixed widths.
 */
package cn.alvavia.framework.socket.packet;

import cn.alvavia.framework.utils.RandomUtils;
import cn.alvavia.framework.utils.StringUtils;

import java.util.regex.Pattern;

/**
 * 包解析器
 */
public class PacketParser
{
	/** 包体参数组 行数长度 */
	private static final int PARAM_GROUP_ROW_LENGTH = 3;
	
	/** 包体参数组 列数长度 */
	private static final int PARAM_GROUP_COL_LENGTH = 2;
	
	/**
	 * 获取包体参数组的行数长度(保留区第1位为4~8的数字时取该值，否则取默认值)
	 * @param reserveStr
	 * @return
	 */
	private static int getParamGroupRowsLength(String reserveStr)
	{
		// The first reserve character sets the width of the row-count field. Only digits 4 to 8
		// are taken; for example, '5' gives 5, while '3', '9' or 'A' all fall back to 3.
		String str = reserveStr.substring(0, 1);
		if (!Pattern.compile("[0-9]*").matcher(str).matches())
		{
			return PacketParser.PARAM_GROUP_ROW_LENGTH;
		}
		
		int rowsLength = Integer.parseInt(str);
		if (rowsLength <= PacketParser.PARAM_GROUP_ROW_LENGTH
				|| rowsLength >= 9)
		{
			return PacketParser.PARAM_GROUP_ROW_LENGTH;
		}
		
		return rowsLength;
	}
	
	/**
	 * 获取包体参数组的列数长度(保留区第2位为3~8的数字时取该值，否则取默认值)
	 * @param reserveStr
	 * @return
	 */
	private static int getParamGroupColsLength(String reserveStr)
	{
		// The second reserve character sets the width of the column-count field. Only digits 3 to
		// 8 are taken; for example, '4' gives 4, while '2', '9' or 'B' fall back to 2.
		String str = reserveStr.substring(1, 2);
		if (!Pattern.compile("[0-9]*").matcher(str).matches())
		{
			return PacketParser.PARAM_GROUP_COL_LENGTH;
		}
		
		int colLength = Integer.parseInt(str);
		if (colLength <= PacketParser.PARAM_GROUP_COL_LENGTH
				|| colLength >= 9)
		{
			return PacketParser.PARAM_GROUP_COL_LENGTH;
		}
		
		return colLength;
	}
	
	/**
	 * 将字符串socket数据转换成包
	 * @param data - 字符串socket数据
	 * @return 包对象
	 * @throws Exception 
	 */
	public static PacketSet parseToPacketSet(String data) throws Exception
	{
		// Encodes with the platform default charset, as every getBytes and new String call in this
		// parser does.
		return parseToPacketSet(data.getBytes());
	}
	
	/**
	 * 将byte[]的数据转换成包
	 * @param data - byte[]
	 * @return 包对象
	 * @throws Exception 
	 */
	public static PacketSet parseToPacketSet(byte[] data) throws Exception
	{
		PacketSet packetSet = new PacketSet();
		
		int len = 0;
		int beginIndex = 0;
		byte[] tmpByteArray = null;
		
		/*
		 * 包头
		 */
		len = 4;
		beginIndex = 0;
		tmpByteArray = new byte[len];
		
		for (int i = 0; i < len; i++)
		{
			tmpByteArray[i] = data[i + beginIndex];
		}
		
		packetSet.setPacketHead(new String(tmpByteArray));
		
		/*
		 * 扩展包头标识
		 */
		boolean exFlag = false;
		
		// Standard layout: token 10 bytes at offsets 4-13, length 8 bytes at 14-21. Extended
		// "FFFX" layout: token 8 bytes at 4-11, length 10 bytes at 12-21. Both end at offset 22,
		// so every later offset is fixed.
		if ("FFFX".equals(packetSet.getPacketHead()))
		{
			exFlag = true;
		}
		
		/*
		 * 流水号
		 */
		len = exFlag ? 8 : 10;
		beginIndex = 4;
		tmpByteArray = new byte[len];
		
		for (int i = 0; i < len; i++)
		{
			tmpByteArray[i] = data[i + beginIndex];
		}
		
		packetSet.setPacketToken(new String(tmpByteArray));
		
		/*
		 * 包长度
		 */
		len = exFlag ? 10 : 8;
		beginIndex = exFlag ? 12 : 14;
		tmpByteArray = new byte[len];
		
		for (int i = 0; i < len; i++)
		{
			tmpByteArray[i] = data[i + beginIndex];
		}
		
		// Non-digit text throws NumberFormatException. The value is stored as read.
		packetSet.setPacketLen(Long.parseLong(new String(tmpByteArray)));
		
		/*
		 * 请求类型(8位)
		 */
		len = 8;
		beginIndex = 22; // 12 + 10
		tmpByteArray = new byte[len];
		
		for (int i = 0; i < len; i++)
		{
			tmpByteArray[i] = data[i + beginIndex];
		}
		
		packetSet.setRequestType(new String(tmpByteArray));
		
		/*
		 * 包类型
		 */
		len = 1;
		beginIndex = 30; // 22 + 8
		tmpByteArray = new byte[len];
		
		for (int i = 0; i < len; i++)
		{
			tmpByteArray[i] = data[i + beginIndex];
		}
		
		// This is a single byte; a non-digit throws NumberFormatException.
		packetSet.setPacketType(Integer.parseInt(new String(tmpByteArray)));
		
		/*
		 * 校验类型
		 */
		len = 1;
		beginIndex = 31;
		tmpByteArray = new byte[len];
		
		for (int i = 0; i < len; i++)
		{
			tmpByteArray[i] = data[i + beginIndex];
		}
		
		packetSet.setCheckType(Integer.parseInt(new String(tmpByteArray)));
		
		/*
		 * 参数包数量
		 */
		len = 2;
		beginIndex = 32;
		tmpByteArray = new byte[len];
		
		for (int i = 0; i < len; i++)
		{
			tmpByteArray[i] = data[i + beginIndex];
		}
		
		packetSet.setParamGroupCount(Integer.parseInt(new String(tmpByteArray)));
		
		/*
		 * 发送方系统标识
		 */
		len = 2;
		beginIndex = 34;
		tmpByteArray = new byte[len];
		
		for (int i = 0; i < len; i++)
		{
			tmpByteArray[i] = data[i + beginIndex];
		}
		
		packetSet.setSendSystemId(new String(tmpByteArray));
		
		/*
		 * 接收方系统标识
		 */
		len = 2;
		beginIndex = 36;
		tmpByteArray = new byte[len];
		
		for (int i = 0; i < len; i++)
		{
			tmpByteArray[i] = data[i + beginIndex];
		}
		
		packetSet.setRecvSystemId(new String(tmpByteArray));
		
		/*
		 * 包保留区
		 */
		len = 26;
		beginIndex = 38; // 36 + 2
		tmpByteArray = new byte[len];
		
		for (int i = 0; i < len; i++)
		{
			tmpByteArray[i] = data[i + beginIndex];
		}
		
		// The first two characters of this field later decide the count widths used for every
		// group in the body.
		packetSet.setReserveStr(new String(tmpByteArray));
		
		/*
		 * 包校验MAC
		 */
		len = 8;
		beginIndex = 64; // 12 + 10 + 8 + 1 + 1 + 2 + 2 + 2 + 26 = 64
		tmpByteArray = new byte[len];
		
		for (int i = 0; i < len; i++)
		{
			tmpByteArray[i] = data[i + beginIndex];
		}
		
		packetSet.setPacketMAC(new String(tmpByteArray));
		
		/*
		 * 包体参数数据
		 */
		len = data.length - 72;
		beginIndex = 72;
		tmpByteArray = new byte[len];
		
		byte[] tmpParamByteArray = null;
		
		int tmpLen = 0;
		int j = 0;
		int k = 0;
		int r = 0;
		
		Param param = null;
		ParamRow paramRow = null;
		int paramLen = 0;
		ParamGroup paramGroup = null;
		int rowsCount = 0;
		int colsCount = 0;
		
		// The loop has no increment step; each inner copy loop advances i. tmpByteArray keeps a
		// copy of every body byte consumed. A body that ends mid-field throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < len;)
		{
			paramGroup = new ParamGroup();
			
			// 参数组标识(3位,函数代码)
			tmpLen = 3;
			tmpParamByteArray = new byte[tmpLen];
			
			for (j = 0; j < tmpLen; j++, i++)
			{
				tmpByteArray[i] = data[i + beginIndex];
				tmpParamByteArray[j] = data[i + beginIndex];
			}
			
			paramGroup.setParamGroupCode(new String(tmpParamByteArray));
			
			// 参数行数(由addParamRow逐行累加)
			tmpLen = getParamGroupRowsLength(packetSet.getReserveStr());
			tmpParamByteArray = new byte[tmpLen];
			
			for (j = 0; j < tmpLen; j++, i++)
			{
				tmpByteArray[i] = data[i + beginIndex];
				tmpParamByteArray[j] = data[i + beginIndex];
			}
			
			// This value only drives the row loop; the group's own row count grows through
			// addParamRow.
			rowsCount = Integer.parseInt(new String(tmpParamByteArray));
			
			// 参数列数
			tmpLen = getParamGroupColsLength(packetSet.getReserveStr());
			tmpParamByteArray = new byte[tmpLen];
			
			for (j = 0; j < tmpLen; j++, i++)
			{
				tmpByteArray[i] = data[i + beginIndex];
				tmpParamByteArray[j] = data[i + beginIndex];
			}
			
			colsCount = Integer.parseInt(new String(tmpParamByteArray));
			paramGroup.setColsCount(colsCount);
			
			for (k = 0; k < rowsCount; k++)
			{
				paramRow = new ParamRow();
				
				for (r = 0; r < colsCount; r++)
				{
					param = new Param();
					
					// 参数代码(4位)
					tmpLen = 4;
					tmpParamByteArray = new byte[tmpLen];
					
					for (j = 0; j < tmpLen; j++, i++)
					{
						tmpByteArray[i] = data[i + beginIndex];
						tmpParamByteArray[j] = data[i + beginIndex];
					}
					
					param.setParamCode(new String(tmpParamByteArray));
					
					// 参数长度(4位，FF开头的文件参数为10位)
					if (param.getParamCode().toUpperCase().startsWith("FF"))
					{
						tmpLen = 10;
					}
					else
					{
						tmpLen = 4;
					}
					
					tmpParamByteArray = new byte[tmpLen];
					
					for (j = 0; j < tmpLen; j++, i++)
					{
						tmpByteArray[i] = data[i + beginIndex];
						tmpParamByteArray[j] = data[i + beginIndex];
					}
					
					paramLen = Integer.parseInt(new String(tmpParamByteArray));
					// The value must fit in the body bytes that remain. For example, with len 100
					// and i 95, a paramLen of 6 throws.
					if (paramLen > len - i)
					{
						throw new Exception("参数长度超出包体长度");
					}
					param.setParamLen(paramLen);
					
					// 参数值
					tmpLen = paramLen;
					tmpParamByteArray = new byte[tmpLen];
					
					for (j = 0; j < tmpLen; j++, i++)
					{
						tmpByteArray[i] = data[i + beginIndex];
						tmpParamByteArray[j] = data[i + beginIndex];
					}
					
					param.setParamValue(new String(tmpParamByteArray));
					
					paramRow.addParam(param);
				}
				
				paramGroup.addParamRow(paramRow);
			}
			
			packetSet.addParamGroup(paramGroup);
		}
		
		// Stores the raw body bytes alongside the parsed groups.
		packetSet.setParamGroupSetStr(tmpByteArray);
		
		return packetSet;
	}
	
	/**
	 * 将包对象转为socket数据
	 * @return socket数据
	 * @throws Exception 
	 */
	public static byte[] parseToSocketData(PacketSet packetSet) throws Exception
	{
		if (packetSet == null)
		{
			return null;
		}
		
		String packetHead = packetSet.getPacketHead();
		String packetToken = packetSet.getPacketToken();
		int packetType = packetSet.getPacketType();
		int checkType = packetSet.getCheckType();
		String sendSystemId = packetSet.getSendSystemId();
		String recvSystemId = packetSet.getRecvSystemId();
		String reserveStr = packetSet.getReserveStr();
		String packetMAC = packetSet.getPacketMAC();
		// Starts at the fixed header size; the body's byte count is added later.
		int packetLen = 72;
		
		String requestType = packetSet.getRequestType();
		ParamGroupSet paramGroupSet = packetSet.getParamGroupSet();
		
		if (paramGroupSet == null)
		{
			return null;
		}
		
		int paramGroupSetSize = paramGroupSet.size();
		
		// 计算包体参数行列数表示的字节数，默认分别为3位和2位
		int rowsDefineLength = PacketParser.PARAM_GROUP_ROW_LENGTH;
		int colsDefineLength = PacketParser.PARAM_GROUP_COL_LENGTH;
		
		// Each width is the largest digit count seen across all groups, never below the defaults.
		// For example, 1234 rows gives a row width of 4, and 12 columns keeps the width at 2.
		for (int i = 0; i < paramGroupSetSize; i++)
		{
			ParamGroup paramGroup = paramGroupSet.get(i);
			int tmpLength = Integer.toString(paramGroup.getRowsCount()).length();
			rowsDefineLength = (rowsDefineLength > tmpLength) ? rowsDefineLength
					: tmpLength;
			
			tmpLength = Integer.toString(paramGroup.getColsCount()).length();
			colsDefineLength = (colsDefineLength > tmpLength) ? colsDefineLength
					: tmpLength;
		}
		
		// When either width grows, the reserve field is rebuilt as the two width digits plus 24
		// letters, keeping it at 26 characters; for example, "42CDEF...". parseToPacketSet reads
		// these two digits back. Otherwise the existing reserveStr is sent unchanged.
		if (rowsDefineLength > PacketParser.PARAM_GROUP_ROW_LENGTH
				|| colsDefineLength > PacketParser.PARAM_GROUP_COL_LENGTH)
		{
			reserveStr = rowsDefineLength + "" + colsDefineLength
					+ "CDEFGHIJKLMNOPQRSTURWXYZ";
		}
		
		ParamRowSet paramRowSet = null;
		Param param = null;
		ParamSet paramSet = null;
		ParamGroup paramGroup = null;
		int paramRowsCount = 0;
		int paramColsCount = 0;
		int packetTokenStrLen = 10;
		int packetLenStrLen = 8;
		
		StringBuilder packetBody = new StringBuilder();
		
		for (int i = 0; i < paramGroupSetSize; i++)
		{
			paramGroup = paramGroupSet.get(i);
			paramRowSet = paramGroup.getParamRowSet();
			paramRowsCount = paramGroup.getRowsCount();
			paramColsCount = paramGroup.getColsCount();
			
			/*
			 * 函数代码
			 */
			packetBody.append(PacketParser.toGroupCode(paramGroup.getParamGroupCode()));
			
			/*
			 * 参数行数
			 */
			packetBody.append(StringUtils.appendLeftZero(paramRowsCount, rowsDefineLength));
			
			/*
			 * 参数列数
			 */
			packetBody.append(StringUtils.appendLeftZero(paramColsCount, colsDefineLength));
			
			/*
			 * 参数组
			 */
			for (int j = 0; j < paramRowsCount; j++)
			{
				paramSet = paramRowSet.get(j).getParamSet();
				
				for (int r = 0; r < paramColsCount; r++)
				{
					param = paramSet.get(r);
					
					/*
					 * 参数代码
					 */
					packetBody.append(PacketParser.toParamCode(param.getParamCode()));
					
					/*
					 * 参数长度
					 */
					if (param.getParamCode().toUpperCase().startsWith("FF"))
					{
						packetBody.append(PacketParser.toFileParamCode(Integer.toString(param.getParamLen())));
					}
					else
					{
						packetBody.append(PacketParser.toParamCode(Integer.toString(param.getParamLen())));
					}
					
					/*
					 * 参数值
					 */
					packetBody.append(param.getParamValue());
				}
			}
		}
		
		// The length is counted in encoded bytes, not characters, so it matches what the parser
		// consumes.
		byte[] bodyBytes = packetBody.toString().getBytes();
		packetLen += bodyBytes.length;
		
		// 超过8位长度，或已指定FFFX包头(如回复扩展包头的请求)时，使用扩展包头格式
		if (packetLen > 99999999 || "FFFX".equals(packetHead))
		{
			packetHead = "FFFX";
			packetSet.setPacketHead(packetHead);
			packetTokenStrLen = 8;
			packetLenStrLen = 10;
			
			// 包头设置为FFFX时，流水号控制在8位以内
			if (packetToken.length() > 8)
			{
				// A longer token would not fit the 8-byte field, so it is replaced with a new
				// value from RandomUtils.generateMixNumber(8).
				packetToken = RandomUtils.generateMixNumber(8);
				packetSet.setPacketToken(packetToken);
			}
		}
		
		/*
		 * 组合包信息
		 */
		StringBuilder socketHeader = new StringBuilder();
		
		socketHeader.append(packetHead);
		socketHeader.append(StringUtils.appendRightZero(packetToken, packetTokenStrLen));
		socketHeader.append(StringUtils.appendLeftZero(packetLen, packetLenStrLen));
		socketHeader.append(StringUtils.appendRightZero(requestType, 8));
		// These are written as decimal text, but the parser reads one byte each, so only values
		// 0-9 round-trip.
		socketHeader.append(packetType).append(checkType);
		// The group count is written in 2 digits, matching the parser's 2-byte field.
		socketHeader.append(StringUtils.appendLeftZero(paramGroupSetSize, 2));
		socketHeader.append(sendSystemId).append(recvSystemId);
		socketHeader.append(reserveStr);
		socketHeader.append(packetMAC);
		
		socketHeader.append(packetBody);
		
		return socketHeader.toString().getBytes();
	}
	
	/**
	 * 获取固定长度的参数代码字符串
	 * @param str [String][参数代码]
	 * @return 固定长度的参数代码
	 */
	public static String toParamCode(String str)
	{
		// Left-pads with zeros to 4 characters; for example, "12" becomes "0012". Null becomes
		// "0000", and longer strings are returned unchanged.
		int strLen = str == null ? 0 : str.length();
		
		switch (strLen)
		{
			case 0:
				return "0000";
				
			case 1:
				return "000" + str;
				
			case 2:
				return "00" + str;
				
			case 3:
				return "0" + str;
				
			case 4:
				return str;
				
			default:
				return str;
		}
	}
	
	/**
	 * 获取固定长度的参数值对的组代码字符串
	 * @param str [String][参数值对的组代码]
	 * @return 参数值对的组代码
	 */
	public static String toGroupCode(String str)
	{
		// Left-pads with zeros to 3 characters; for example, "7" becomes "007". Null becomes
		// "000", and longer strings are returned unchanged.
		int strLen = str == null ? 0 : str.length();
		
		switch (strLen)
		{
			case 0:
				return "000";
				
			case 1:
				return "00" + str;
				
			case 2:
				return "0" + str;
				
			case 3:
				return str;
				
			default:
				return str;
		}
	}
	
	/**
	 * 获取固定长度(10位)的文件参数长度字符串
	 * @param str [String][文件参数长度]
	 * @return 固定长度的文件参数长度
	 */
	public static String toFileParamCode(String str)
	{
		// Left-pads with zeros to 10 characters; for example, "123" becomes "0000000123". Null
		// becomes ten zeros, and longer strings are returned unchanged.
		int strLen = str == null ? 0 : str.length();
		
		switch (strLen)
		{
			case 0:
				return "0000000000";
				
			case 1:
				return "000000000" + str;
				
			case 2:
				return "00000000" + str;
				
			case 3:
				return "0000000" + str;
				
			case 4:
				return "000000" + str;
				
			case 5:
				return "00000" + str;
				
			case 6:
				return "0000" + str;
				
			case 7:
				return "000" + str;
				
			case 8:
				return "00" + str;
				
			case 9:
				return "0" + str;
				
			case 10:
				return str;
				
			default:
				return str;
		}
	}
}
