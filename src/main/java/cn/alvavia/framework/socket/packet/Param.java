package cn.alvavia.framework.socket.packet;

/**
 * 参数包<br>
 * 参数包结构：由参数代码、参数长度及参数值组成，且作为一个整体连续存放。<br>
 * 参数代码为4位。<br>
 * 参数长度为4位(FF开头的文件参数为10位)，左补零。 <br>
 */
public class Param
{
	/** 参数代码 */
	private String paramCode = "";
	
	/** 参数长度 */
	private int paramLen = 0;
	
	/** 参数值 */
	private String paramValue = "";
	
	/**
	 * 构造函数
	 */
	public Param()
	{
		
	}
	
	/**
	 * 构造函数<br/>
	 * @param code
	 * @param value
	 */
	public Param(String code, String value)
	{
		this.paramCode = code;
		this.paramValue = value;
		// The length is the value's byte count in the default charset, which is what the writer
		// sends. setParamValue does not update it, so a changed value also needs setParamLen.
		this.paramLen = value == null ? 0 : value.getBytes().length;
	}
	
	/**
	 * 设置参数代码
	 * @param paramCode [String][参数代码]
	 */
	public void setParamCode(String paramCode)
	{
		this.paramCode = paramCode;
	}
	
	/**
	 * 获取参数代码
	 * @return 参数代码
	 */
	public String getParamCode()
	{
		return this.paramCode;
	}
	
	/**
	 * 设置参数长度
	 * @param paramLen [int][参数长度]
	 */
	public void setParamLen(int paramLen)
	{
		this.paramLen = paramLen;
	}
	
	/**
	 * 获取参数长度
	 * @return 参数长度
	 */
	public int getParamLen()
	{
		return this.paramLen;
	}
	
	/**
	 * 设置参数值
	 * @param paramValue [String][参数值]
	 */
	public void setParamValue(String paramValue)
	{
		this.paramValue = paramValue;
	}
	
	/**
	 * 获取参数值
	 * @return 参数值
	 */
	public String getParamValue()
	{
		return this.paramValue;
	}
}
