package cn.alvavia.framework.socket.packet;

/**
 * 参数包的组<br>
 * 参数包的组，由头部信息以及参数包内容对象串组成<br>
 * 头部信息由组代码(3位)、参数行数及参数列数组成<br>
 */
public class ParamGroup
{
	/** 参数组标识(3位,函数代码) */
	private String paramGroupCode = "";
	
	/** 参数行数 */
	private int rowsCount = 0;
	
	/** 字段数/列数 */
	private int colsCount = 0;
	
	/** 参数值对行的集合 */
	private ParamRowSet paramRowSet = new ParamRowSet();
	
	/**
	 * 构造函数
	 */
	public ParamGroup()
	{
	}
	
	/**
	 * 构造函数<br/>
	 * @param paramGroupCode
	 */
	public ParamGroup(String paramGroupCode)
	{
		this.paramGroupCode = paramGroupCode;
	}
	
	/**
	 * 设置参数组标识(3位,函数代码)
	 * @param paramGroupCode [String] 参数组标识(3位,函数代码)
	 */
	public void setParamGroupCode(String paramGroupCode)
	{
		this.paramGroupCode = paramGroupCode;
	}
	
	/**
	 * 获取参数组标识(3位,函数代码)
	 * @return 参数组标识(3位,函数代码)
	 */
	public String getParamGroupCode()
	{
		return this.paramGroupCode;
	}
	
	/**
	 * 设置参数行数
	 * @param rowsCount [int] 参数行数
	 */
	public void setRowsCount(int rowsCount)
	{
		this.rowsCount = rowsCount;
	}
	
	/**
	 * 获取参数行数
	 * @return 参数行数
	 */
	public int getRowsCount()
	{
		return this.rowsCount;
	}
	
	/**
	 * 设置字段数/列数
	 * @param colsCount [int] 字段数/列数
	 */
	public void setColsCount(int colsCount)
	{
		this.colsCount = colsCount;
	}
	
	/**
	 * 获取字段数/列数
	 * @return 字段数/列数
	 */
	public int getColsCount()
	{
		return this.colsCount;
	}
	
	/**
	 * 设置参数值对行的集合
	 * @param paramRowSet [ParamRowSet] 参数值对行的集合
	 */
	public void setParamRowSet(ParamRowSet paramRowSet)
	{
		this.paramRowSet = paramRowSet;
		this.rowsCount = paramRowSet == null ? 0 : paramRowSet.size();
		// Counts are derived from the new rows, with the column count taken from the first row. A
		// null or empty set gives 0 and 0.
		this.colsCount = paramRowSet == null || paramRowSet.size() == 0 ? 0 : paramRowSet.getFirstParamRow().getColsCount();
	}
	
	/**
	 * 获取参数值对行的集合
	 * @return 参数值对行的集合
	 */
	public ParamRowSet getParamRowSet()
	{
		return this.paramRowSet;
	}
	
	/**
	 * 添加参数
	 * @param paramRow - 参数行
	 * @return true 添加成功；false 添加失败
	 */
	public boolean addParamRow(ParamRow paramRow)
	{
		if (paramRow == null)
		{
			return false;
		}
		
		// The first row fixes the column count when none is set. Later rows with a different count
		// return false and are not added.
		if (colsCount == 0)
		{
			colsCount = paramRow.getColsCount();
		}
		else
		{
			if (colsCount != paramRow.getColsCount())
			{
				return false;
			}
		}
		
		paramRowSet.add(paramRow);
		// rowsCount counts only rows that were actually added.
		rowsCount++;
		
		return true;
	}
	
	/**
	 * 获取第一个参数代码的值
	 * @param paramCode - 参数代码
	 * @return 参数代码值
	 */
	public String getFirstParam(String paramCode)
	{
		// Blank codes and empty groups give null.
		if (paramCode == null || paramCode.trim().length() <= 0)
		{
			return null;
		}
		if (paramRowSet == null || paramRowSet.size() <= 0)
		{
			return null;
		}
		
		return paramRowSet.getFirstParam(paramCode);
	}
}
