/*
 * Runs SQL for one entity type over a connection supplied by the caller, binding parameters in
 * list order. Each result row becomes either a new entity, by matching column labels to field
 * column names, or an ordered label-to-value map. The statement and result set are closed
 * afterwards while the connection stays open. The paged variants append a limit clause and its two
 * parameters before delegating.
 */
package cn.alvavia.framework.dao.jdbc;

import cn.alvavia.framework.global.AppVariables;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JDBC基础DAO：执行SQL并将结果行映射为实体或Map，连接由调用方关闭
 */
public class BaseGenericDAO<E> {

	private static final Logger logger = LoggerFactory.getLogger(BaseGenericDAO.class);

	protected Class<E> entityClass;

	/**
	 * Climbs the superclass chain of the runtime class to the first parameterized supertype and
	 * takes its first type argument; for DemoMessageDAO that supertype is GenericDAO<DemoMessage>,
	 * so entityClass becomes DemoMessage.
	 */
	@SuppressWarnings("unchecked")
	public BaseGenericDAO() {
		Type type = getClass().getGenericSuperclass();
		while (!(type instanceof ParameterizedType)) {
			type = ((Class<?>) type).getGenericSuperclass();
		}
		entityClass = (Class<E>) ((ParameterizedType) type).getActualTypeArguments()[0];
	}

	/**
	 * Returns the first mapped row, or null when the query yields none.
	 */
	public E findUnique(Connection con, String sql, List<Object> params) throws Exception {
		List<E> list = findList(con, sql, params);
		return list.isEmpty() ? null : list.get(0);
	}

	public Map<?, ?> findUniqueForMap(Connection con, String sql, List<Object> params) throws Exception {
		List<Map<?, ?>> list = findListForMap(con, sql, params);
		return list.isEmpty() ? null : list.get(0);
	}

	public List<E> findList(Connection con, String sql, List<Object> params) throws Exception {
		List<E> list = new ArrayList<E>();
		PreparedStatement ps = prepare(con, sql, params);
		ResultSet rs = null;
		try {
			rs = ps.executeQuery();
			ResultSetMetaData metaData = rs.getMetaData();
			// 列序号对应的字段，按列名忽略大小写匹配
			Field[] columnFields = new Field[metaData.getColumnCount() + 1];
			// Only fields declared on the entity class itself take part. JDBC columns count from
			// 1, so slot 0 stays empty, and a column matching no field keeps a null slot that is
			// skipped; for example, label CREATE_TIME fills the slot of createTime.
			for (Field field : MappingConvertor.getColumnFields(entityClass)) {
				field.setAccessible(true);
				for (int i = 1; i < columnFields.length; i++) {
					if (MappingConvertor.toColumnName(field).equalsIgnoreCase(metaData.getColumnLabel(i))) {
						columnFields[i] = field;
					}
				}
			}
			while (rs.next()) {
				E entity = entityClass.newInstance();
				for (int i = 1; i < columnFields.length; i++) {
					Object value = columnFields[i] == null ? null : convert(rs.getObject(i), columnFields[i].getType());
					// Null values are never assigned, so such a field keeps its default.
					if (value != null) {
						columnFields[i].set(entity, value);
					}
				}
				list.add(entity);
			}
		} finally {
			close(ps, rs);
		}
		return list;
	}

	public List<Map<?, ?>> findListForMap(Connection con, String sql, List<Object> params) throws Exception {
		List<Map<?, ?>> list = new ArrayList<Map<?, ?>>();
		PreparedStatement ps = prepare(con, sql, params);
		ResultSet rs = null;
		try {
			rs = ps.executeQuery();
			ResultSetMetaData metaData = rs.getMetaData();
			while (rs.next()) {
				Map<String, Object> map = new LinkedHashMap<String, Object>();
				for (int i = 1; i <= metaData.getColumnCount(); i++) {
					// Keys are column labels in result order; SQL NULL gives a null value.
					map.put(metaData.getColumnLabel(i), rs.getObject(i));
				}
				list.add(map);
			}
		} finally {
			close(ps, rs);
		}
		return list;
	}

	/**
	 * 分页查询：从第begin行(含，从0计)到第end行(不含)
	 */
	public List<E> findList(Connection con, String sql, List<Object> params, int begin, int end) throws Exception {
		// begin 20 and end 30 append the parameters 20 and 10 after the caller's own, giving limit
		// 20, 10, that is offset then row count.
		return findList(con, sql + " limit ?, ?", pageParams(params, begin, end));
	}

	public List<Map<?, ?>> findListForMap(Connection con, String sql, List<Object> params, int begin, int end) throws Exception {
		return findListForMap(con, sql + " limit ?, ?", pageParams(params, begin, end));
	}

	public int save(Connection con, String sql, List<Object> params) throws Exception {
		PreparedStatement ps = prepare(con, sql, params);
		try {
			return ps.executeUpdate();
		} finally {
			close(ps, null);
		}
	}

	public int[] batchBySeqParams(Connection con, String sql, List<List<Object>> params) throws Exception {
		// Prepared without parameters; each inner list is then bound and added as one batch entry,
		// and the result holds one update count per entry in that order.
		PreparedStatement ps = prepare(con, sql, null);
		try {
			for (List<Object> rowParams : params) {
				bind(ps, rowParams);
				ps.addBatch();
			}
			return ps.executeBatch();
		} finally {
			close(ps, null);
		}
	}

	private List<Object> pageParams(List<Object> params, int begin, int end) {
		List<Object> pageParams = params == null ? new ArrayList<Object>() : new ArrayList<Object>(params);
		pageParams.add(begin);
		pageParams.add(end - begin);
		return pageParams;
	}

	private PreparedStatement prepare(Connection con, String sql, List<Object> params) throws SQLException {
		if (AppVariables.APP_SQL_LOG) {
			logger.info("[SQL]: " + sql + " " + params);
		}
		PreparedStatement ps = con.prepareStatement(sql);
		bind(ps, params);
		return ps;
	}

	private void bind(PreparedStatement ps, List<Object> params) throws SQLException {
		for (int i = 0; params != null && i < params.size(); i++) {
			Object value = params.get(i);
			// JDBC indexes start at 1; any java.util.Date, its java.sql subclasses included, is
			// bound as a Timestamp so the time of day survives.
			ps.setObject(i + 1, value instanceof Date ? new Timestamp(((Date) value).getTime()) : value);
		}
	}

	/**
	 * Closes the result set first, then the statement; the connection stays open.
	 */
	private void close(PreparedStatement ps, ResultSet rs) throws SQLException {
		if (rs != null) {
			rs.close();
		}
		ps.close();
	}

	/**
	 * 将列值转换为字段类型
	 */
	private static Object convert(Object value, Class<?> type) {
		if (value == null || type.isInstance(value)) {
			return value;
		}
		if (type == String.class) {
			return value.toString();
		}
		// Numeric column values are converted to a numeric field type: a Long 7 for an Integer
		// field gives 7, and for a boolean field any non-zero number is true. Other pairs return
		// the value unchanged.
		if (value instanceof Number) {
			Number number = (Number) value;
			if (type == Integer.class || type == int.class) {
				return number.intValue();
			} else if (type == Long.class || type == long.class) {
				return number.longValue();
			} else if (type == Double.class || type == double.class) {
				return number.doubleValue();
			} else if (type == Float.class || type == float.class) {
				return number.floatValue();
			} else if (type == Short.class || type == short.class) {
				return number.shortValue();
			} else if (type == BigDecimal.class) {
				// Built from the number's text, so a Double 0.1 gives 0.1, not its binary
				// expansion.
				return new BigDecimal(number.toString());
			} else if (type == Boolean.class || type == boolean.class) {
				return number.intValue() != 0;
			}
		}
		return value;
	}
}
