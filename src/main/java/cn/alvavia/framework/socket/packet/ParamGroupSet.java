/*
 * Holds ParamGroup objects in list order and returns the first one whose code equals a given
 * string, matched case-sensitively.
 */
package cn.alvavia.framework.socket.packet;

import java.util.ArrayList;

/**
 * 参数包的组集合
 */
public class ParamGroupSet extends ArrayList<ParamGroup>
{
	private static final long serialVersionUID = -7115135300796661360L;
	
	/**
	 * 获取第一个ParamGroup
	 * @param paramGroupCode - 参数值组代码
	 * @return ParamGroup
	 */
	public ParamGroup getFirstParamGroup(String paramGroupCode)
	{
		if (paramGroupCode == null || paramGroupCode.trim().length() <= 0)
		{
			return null;
		}
		
		ParamGroup paramGroup = null;
		int paramSetSize = this.size();
		
		for (int i = 0; i < paramSetSize; i++)
		{
			paramGroup = this.get(i);
			
			// A null entry ends the search with null, even if a later group would match.
			if (paramGroup == null)
			{
				return null;
			}
			
			if (paramGroupCode.equals(paramGroup.getParamGroupCode()))
			{
				return paramGroup;
			}
		}
		
		return null;
	}
}
