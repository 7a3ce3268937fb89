/*
 * List of parameter rows whose helpers read only the first row; getFirstParam gives null for a
 * blank code, a null first row or a missing code, while on an empty list get(0) throws
 * IndexOutOfBoundsException.
 */
package cn.alvavia.framework.socket.packet;

import java.util.ArrayList;

public class ParamRowSet extends ArrayList<ParamRow>
{
    private static final long serialVersionUID = -7168855476654038212L;

    public ParamRow getFirstParamRow()
    {
        return get(0);
    }

    public String getFirstParam(String paramCode)
    {
        if (paramCode == null || paramCode.trim().length() <= 0)
            return null;

        ParamRow paramRow = get(0);
        if (paramRow == null)
            return null;

        Param param = paramRow.getParam(paramCode);
        if (param == null)
            return null;

        return param.getParamValue();
    }
}
