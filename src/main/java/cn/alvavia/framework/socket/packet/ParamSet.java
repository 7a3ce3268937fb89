/*
 * Ordered list of Param entries holding the columns of one ParamRow.
 */
package cn.alvavia.framework.socket.packet;

import java.util.ArrayList;

public class ParamSet extends ArrayList<Param> {
	private static final long serialVersionUID = -6275260747532281003L;

}
