/*
 * Holds one row of named string parameters in insertion order and counts its columns. Every typed
 * addParam overload turns its value into text, with null becoming an empty string, and ends in the
 * String overload, which rejects a blank code and bumps colsCount. Lookups scan the list and
 * return the first entry whose code matches exactly, so with duplicate codes the later entries are
 * never found.
 */
package cn.alvavia.framework.socket.packet;

import cn.alvavia.framework.utils.DateTimeUtils;

import java.math.BigDecimal;
import java.util.Date;

public class ParamRow {
	/**
	 * colsCount follows additions made through addParam and is reset to the set's size by
	 * setParamSet; setColsCount overwrites it without touching the set.
	 */
	private ParamSet paramSet = new ParamSet();
	private int colsCount = 0;

	public void setParamSet(ParamSet paramSet) {
		this.paramSet = paramSet;
		this.colsCount = paramSet == null ? 0 : paramSet.size();
	}

	public ParamSet getParamSet() {
		return paramSet;
	}

	public void setColsCount(int colsCount) {
		this.colsCount = colsCount;
	}

	public int getColsCount() {
		return colsCount;
	}

	public boolean addParam(Param param) {
		if (param == null)
			return false;
		this.paramSet.add(param);
		this.colsCount++;
		return true;
	}

	public boolean addParam(String code, String value) {
		// The blank test trims, but the code is stored as given, so " a " is accepted and later
		// matched only by " a ", not by "a".
		if (code == null || code.trim().length() <= 0)
			return false;
		String paramValue = value == null ? "" : value;
		this.paramSet.add(new Param(code, paramValue));
		this.colsCount++;
		return true;
	}

	public boolean addParam(String code, Integer value) {
		if (value == null)
			return addParam(code, "");
		return addParam(code, value.toString());
	}

	public boolean addParam(String code, Boolean value) {
		if (value == null)
			return addParam(code, "");
		return addParam(code, value.toString());
	}

	public boolean addParam(String code, Long value) {
		if (value == null)
			return addParam(code, "");
		return addParam(code, value.toString());
	}

	public boolean addParam(String code, Float value) {
		if (value == null)
			return addParam(code, "");
		return addParam(code, value.toString());
	}

	public boolean addParam(String code, Double value) {
		if (value == null)
			return addParam(code, "");
		return addParam(code, value.toString());
	}

	public boolean addParam(String code, BigDecimal value) {
		if (value == null)
			return addParam(code, "");
		return addParam(code, value.toString());
	}

	public boolean addParam(String code, Date value) {
		if (value == null)
			return addParam(code, "");
		return addParam(code, DateTimeUtils.formatDate(value));
	}

	/**
	 * Primitive overloads never pass null; for example 1.5f is stored as "1.5".
	 */
	public boolean addParam(String code, int value) {
		return addParam(code, Integer.toString(value));
	}

	public boolean addParam(String code, boolean value) {
		return addParam(code, Boolean.toString(value));
	}

	public boolean addParam(String code, long value) {
		return addParam(code, Long.toString(value));
	}

	public boolean addParam(String code, float value) {
		return addParam(code, Float.toString(value));
	}

	public boolean addParam(String code, double value) {
		return addParam(code, Double.toString(value));
	}

	public Param getParam(String paramCode) {
		if (paramCode == null || paramCode.trim().length() <= 0)
			return null;

		int paramSize = this.paramSet.size();
		for (int i = 0; i < paramSize; i++) {
			Param param = this.paramSet.get(i);
			// A null entry ends the search with null, even if a later entry would match.
			if (param == null)
				return null;

			if (paramCode.equals(param.getParamCode()))
				return param;
		}

		return null;
	}

	/**
	 * Same scan as getParam, but returns the value instead of the Param; a missing code and a null
	 * entry both give null.
	 */
	public String getParamValue(String paramCode) {
		if (paramCode == null || paramCode.trim().length() <= 0)
			return null;

		int paramSize = this.paramSet.size();
		for (int i = 0; i < paramSize; i++) {
			Param param = this.paramSet.get(i);
			if (param == null)
				return null;

			if (paramCode.equals(param.getParamCode()))
				return param.getParamValue();
		}

		return null;
	}
}
