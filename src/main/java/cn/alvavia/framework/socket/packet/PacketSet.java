package cn.alvavia.framework.socket.packet;

import cn.alvavia.framework.utils.RandomUtils;

/**
 * 包对象
 */
public class PacketSet
{
	/** 包头 */
	private String packetHead;
	
	/** 流水号 */
	private String packetToken;
	
	/** 包长度 */
	private long packetLen;
	
	/** 包请求类型 */
	private String requestType;
	
	/** 包类型 */
	private int packetType;
	
	/** 校验类型 */
	private int checkType;
	
	/** 参数包数量 */
	private int paramGroupCount;
	
	/** 发送方系统标识 */
	private String sendSystemId;
	
	/** 接收方系统标识 */
	private String recvSystemId;
	
	/** 包保留区 */
	private String reserveStr;
	
	/** 包校验MAC */
	private String packetMAC;
	
	/** 参数值组数据 */
	private byte[] paramGroupSetData;
	
	/** 参数值组的套 */
	private ParamGroupSet paramGroupSet;
	
	/**
	 * 创建一个新的实例 PacketSet
	 */
	public PacketSet()
	{
		// Fills in defaults so a new packet can be written without setting every field.
		init();
	}
	
	/**
	 * 创建一个新的实例 PacketSet
	 * @param requestType
	 */
	public PacketSet(String requestType)
	{
		// Assigned before init, so init keeps the value and only turns null into "".
		this.requestType = requestType;
		
		init();
	}
	
	/**
	 * 初始化包
	 */
	private void init()
	{
		// The defaults give a header-only packet of 72 bytes with the standard head and a token of
		// the 10-character standard width. The reserve area starts with two non-digits, so the
		// parser uses count widths 3 and 2.
		packetHead = "FFFF";
		packetToken = RandomUtils.generateMixNumber(10);
		packetLen = 72L;
		requestType = requestType == null ? "" : requestType;
		packetType = 1;
		checkType = 0;
		paramGroupCount = 0;
		sendSystemId = "11";
		recvSystemId = "22";
		reserveStr = "ABCDEFGHIJKLMNOPQRSTURWXYZ";
		packetMAC = "00000000";
		paramGroupSetData = null;
		// Each packet gets its own empty group set.
		paramGroupSet = new ParamGroupSet(); // 参数值组的清空
	}
	
	/**
	 * 设置包头
	 * @param packetHead [String][包头]
	 */
	public void setPacketHead(String packetHead)
	{
		this.packetHead = packetHead;
	}
	
	/**
	 * 获取包头
	 * @return 包头
	 */
	public String getPacketHead()
	{
		return this.packetHead;
	}
	
	/**
	 * 设置流水号
	 * @param packetToken [String][流水号]
	 */
	public void setPacketToken(String packetToken)
	{
		this.packetToken = packetToken;
	}
	
	/**
	 * 获取流水号
	 * @return 流水号
	 */
	public String getPacketToken()
	{
		return this.packetToken;
	}
	
	/**
	 * 设置包长度
	 * @param packetLen [long][包长度]
	 */
	public void setPacketLen(long packetLen)
	{
		this.packetLen = packetLen;
	}
	
	/**
	 * 获取包长度
	 * @return 包长度
	 */
	public long getPacketLen()
	{
		return this.packetLen;
	}
	
	/**
	 * 设置包请求类型
	 * @param requestType [String][包请求类型]
	 */
	public void setRequestType(String requestType)
	{
		this.requestType = requestType;
	}
	
	/**
	 * 获取包请求类型
	 * @return 包请求类型
	 */
	public String getRequestType()
	{
		return this.requestType;
	}
	
	/**
	 * 设置包类型
	 * @param packetType [int][包类型]
	 */
	public void setPacketType(int packetType)
	{
		this.packetType = packetType;
	}
	
	/**
	 * 获取包类型
	 * @return 包类型
	 */
	public int getPacketType()
	{
		return this.packetType;
	}
	
	/**
	 * 设置校验类型
	 * @param checkType [int][校验类型]
	 */
	public void setCheckType(int checkType)
	{
		this.checkType = checkType;
	}
	
	/**
	 * 获取校验类型
	 * @return 校验类型
	 */
	public int getCheckType()
	{
		return this.checkType;
	}
	
	/**
	 * 设置参数包数量
	 * @param paramGroupCount [int][参数包数量]
	 */
	public void setParamGroupCount(int paramGroupCount)
	{
		this.paramGroupCount = paramGroupCount;
	}
	
	/**
	 * 获取参数包数量
	 * @return 参数包数量
	 */
	public int getParamGroupCount()
	{
		return this.paramGroupCount;
	}
	
	/**
	 * 设置发送方系统标识
	 * @param sendSystemId [String][发送方系统标识]
	 */
	public void setSendSystemId(String sendSystemId)
	{
		this.sendSystemId = sendSystemId;
	}
	
	/**
	 * 获取发送方系统标识
	 * @return 发送方系统标识
	 */
	public String getSendSystemId()
	{
		return this.sendSystemId;
	}
	
	/**
	 * 设置接收方系统标识
	 * @param recvSystemId [String][接收方系统标识]
	 */
	public void setRecvSystemId(String recvSystemId)
	{
		this.recvSystemId = recvSystemId;
	}
	
	/**
	 * 获取接收方系统标识
	 * @return 接收方系统标识
	 */
	public String getRecvSystemId()
	{
		return this.recvSystemId;
	}
	
	/**
	 * 设置包保留区
	 * @param reserveStr [String][包保留区]
	 */
	public void setReserveStr(String reserveStr)
	{
		this.reserveStr = reserveStr;
	}
	
	/**
	 * 获取包保留区
	 * @return 包保留区
	 */
	public String getReserveStr()
	{
		return this.reserveStr;
	}
	
	/**
	 * 设置包校验MAC
	 * @param packetMAC [String][包校验MAC]
	 */
	public void setPacketMAC(String packetMAC)
	{
		this.packetMAC = packetMAC;
	}
	
	/**
	 * 获取包校验MAC
	 * @return 包校验MAC
	 */
	public String getPacketMAC()
	{
		return this.packetMAC;
	}
	
	/**
	 * 设置参数值组数据
	 * @param paramGroupSetData [byte[]][参数值组数据]
	 */
	public void setParamGroupSetStr(byte[] paramGroupSetData)
	{
		// Holds the raw body bytes copied by the parser. The writer rebuilds the body from the
		// groups instead.
		this.paramGroupSetData = paramGroupSetData;
	}
	
	/**
	 * 获取参数值组数据
	 * @return 参数值组数据
	 */
	public byte[] paramGroupSetData()
	{
		return this.paramGroupSetData;
	}
	
	/**
	 * 设置参数值组的套
	 * @param paramGroupSet [ParamGroupSet]参数值组的套
	 */
	public void setParamGroupSet(ParamGroupSet paramGroupSet)
	{
		this.paramGroupSet = paramGroupSet;
		// Keeps the group count in step with the set, and a null set gives 0.
		this.paramGroupCount = paramGroupSet == null ? 0 : paramGroupSet.size();
	}
	
	/**
	 * 获取参数值组的套
	 * @return 参数值组的套
	 */
	public ParamGroupSet getParamGroupSet()
	{
		return this.paramGroupSet;
	}
	
	/**
	 * 添加参数值组
	 * @param paramGroup - 参数值组
	 * @return
	 */
	public boolean addParamGroup(ParamGroup paramGroup)
	{
		if (paramGroup == null)
		{
			return false;
		}
		
		paramGroupSet.add(paramGroup);
		// The count follows the set size after each add.
		paramGroupCount = paramGroupSet.size();
		
		return true;
	}
	
	/**
	 * 删除参数值组
	 * @param paramGroupCode - 参数值组代码
	 * @return
	 */
	public boolean delParamGroup(String paramGroupCode)
	{
		// Removes only the first group whose code matches exactly. It returns true even when
		// nothing matched, and only a null or blank code gives false.
		if (paramGroupCode == null || paramGroupCode.trim().length() <= 0)
		{
			return false;
		}
		
		int paramSetLen = paramGroupSet.size();
		ParamGroup paramGroup = null;
		
		for (int i = 0; i < paramSetLen; i++)
		{
			paramGroup = paramGroupSet.get(i);
			
			if (paramGroupCode.equals(paramGroup.getParamGroupCode()))
			{
				paramGroupSet.remove(i);
				paramGroupCount--;
				
				break;
			}
		}
		
		return true;
	}
	
	/**
	 * 获取第一个ParamGroup
	 * @param paramGroupCode - 参数值组代码(区分大小写)
	 * @return ParamGroup
	 */
	public ParamGroup getFirstParamGroup(String paramGroupCode)
	{
		if (paramGroupCode == null || paramGroupCode.trim().length() <= 0)
		{
			return null;
		}
		
		// Matching is case-sensitive, and a blank code gives null.
		return paramGroupSet.getFirstParamGroup(paramGroupCode);
	}
}
