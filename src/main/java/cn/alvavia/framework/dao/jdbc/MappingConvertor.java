/*
 * Derives SQL fragments from an entity class by reflection. Field names become snake_case column
 * names unless @Column supplies one, and the @Id field supplies the key column. Each builder
 * appends its bind values to the caller's parameter list in exactly the order its placeholders
 * appear. The where and insert fragments start with a space so they can follow a table name
 * directly.
 */
package cn.alvavia.framework.dao.jdbc;

import cn.alvavia.framework.annotation.Column;
import cn.alvavia.framework.annotation.Id;
import cn.alvavia.framework.entity.EntityHandler;
import cn.alvavia.framework.exception.MappingHandleException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 实体类与数据表的映射转换：生成SQL片段，并按顺序收集参数
 */
public class MappingConvertor {

	/**
	 * 驼峰名转为下划线名，如UserInfo转为user_info
	 */
	public static String toTableName(String entitySimpleName) {
		return toSnakeName(entitySimpleName);
	}

	/**
	 * Puts an underscore before each upper-case letter except the first and lower-cases that
	 * letter: createTime gives create_time and URLPath gives u_r_l_path, while other characters
	 * pass through.
	 */
	public static String toSnakeName(String name) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (Character.isUpperCase(c)) {
				if (i > 0) {
					sb.append('_');
				}
				sb.append(Character.toLowerCase(c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * 字段对应的列名：有@Column时取其值，否则为下划线名
	 */
	public static String toColumnName(Field field) {
		Column column = field.getAnnotation(Column.class);
		return column != null ? column.value() : toSnakeName(field.getName());
	}

	/**
	 * 映射为列的字段(不含static、final字段)
	 */
	public static List<Field> getColumnFields(Class<?> clazz) {
		List<Field> fields = new ArrayList<Field>();
		// Only fields declared on this class are returned, not inherited ones; each builder takes
		// its columns and values from one traversal of this list, so they line up.
		for (Field field : clazz.getDeclaredFields()) {
			int modifiers = field.getModifiers();
			if (!Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)) {
				fields.add(field);
			}
		}
		return fields;
	}

	public static String toSelectItem(Class<?> clazz) {
		StringBuilder sb = new StringBuilder();
		for (Field field : getColumnFields(clazz)) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(toColumnName(field));
		}
		return sb.toString();
	}

	private static String toIdColumnName(Class<?> clazz) throws MappingHandleException {
		for (Field field : getColumnFields(clazz)) {
			if (field.isAnnotationPresent(Id.class)) {
				return toColumnName(field);
			}
		}
		throw new MappingHandleException("5001", "实体类" + clazz.getSimpleName() + "缺少@Id主键");
	}

	public static String toIdConditionItem(Class<?> clazz, Object id, List<Object> params) throws MappingHandleException {
		String idColumnName = toIdColumnName(clazz);
		params.add(id);
		return " where " + idColumnName + " = ?";
	}

	/**
	 * ids 3 and 5 give where id in (?, ?) and append 3, then 5, to params.
	 */
	public static String toIdConditionItem(Class<?> clazz, List<Object> ids, List<Object> params) throws MappingHandleException {
		StringBuilder sb = new StringBuilder(" where " + toIdColumnName(clazz) + " in (");
		for (int i = 0; i < ids.size(); i++) {
			sb.append(i > 0 ? ", ?" : "?");
			params.add(ids.get(i));
		}
		return sb.append(")").toString();
	}

	/**
	 * 条件项，键可为属性名或列名；条件为空时返回""
	 */
	public static String toConditionItem(Map<String, Object> condition, List<Object> params) {
		if (condition == null || condition.isEmpty()) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Object> entry : condition.entrySet()) {
			sb.append(sb.length() > 0 ? " and " : " where ");
			// Keys go through toSnakeName only, so createTime and create_time both yield
			// create_time and @Column names are not consulted; placeholders and values follow the
			// map's iteration order.
			sb.append(toSnakeName(entry.getKey())).append(" = ?");
			params.add(entry.getValue());
		}
		return sb.toString();
	}

	public static String toInsertItem(Object entity, List<Object> params, boolean withoutId) throws Exception {
		List<List<Object>> rows = new ArrayList<List<Object>>();
		// Reuses the batch builder with a one-element list and appends that entity's single row of
		// values to params.
		String insertItem = toBatchInsertItem(entity.getClass(), Collections.singletonList(entity), rows, withoutId);
		params.addAll(rows.get(0));
		return insertItem;
	}

	public static String toUpdateNotNullItem(Object entity, List<Object> params) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (Field field : getColumnFields(entity.getClass())) {
			Object value = EntityHandler.getVariableValue(entity, field.getName());
			// Null values and the @Id field are skipped; the result has no set keyword and is
			// empty when every other field is null.
			if (value == null || field.isAnnotationPresent(Id.class)) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(toColumnName(field)).append(" = ?");
			params.add(value);
		}
		return sb.toString();
	}

	public static String toBatchInsertItem(Class<?> clazz, List<?> list, List<List<Object>> params, boolean withoutId) throws Exception {
		return toBatchInsertCustomItem(clazz, list, params, null, withoutId);
	}

	/**
	 * map中的属性以其值(如now())代替占位符写入SQL，不再绑定参数
	 */
	public static String toBatchInsertCustomItem(Class<?> clazz, List<?> list, List<List<Object>> params, Map<String, Object> map, boolean withoutId) throws Exception {
		List<Field> fields = new ArrayList<Field>();
		StringBuilder columns = new StringBuilder();
		StringBuilder values = new StringBuilder();
		for (Field field : getColumnFields(clazz)) {
			if (withoutId && field.isAnnotationPresent(Id.class)) {
				continue;
			}
			if (columns.length() > 0) {
				columns.append(", ");
				values.append(", ");
			}
			columns.append(toColumnName(field));
			// A field named in map gets that value's text spliced into the SQL and no bind value.
			// For example, mapping createTime to now() gives values (?, now()) for DemoMessage
			// without id. Keys are field names, not column names.
			if (map != null && map.containsKey(field.getName())) {
				values.append(map.get(field.getName()));
			} else {
				values.append("?");
				fields.add(field);
			}
		}
		// Builds one value list per entity, in the order of the fields that kept a placeholder.
		for (Object entity : list) {
			List<Object> entityParams = new ArrayList<Object>();
			for (Field field : fields) {
				entityParams.add(EntityHandler.getVariableValue(entity, field.getName()));
			}
			params.add(entityParams);
		}
		return " (" + columns + ") values (" + values + ")";
	}
}
