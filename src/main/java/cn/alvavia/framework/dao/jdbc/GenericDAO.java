/*
 * Gives single-table CRUD on top of BaseGenericDAO for entity type E, with the table named from
 * the entity's simple class name through MappingConvertor.toTableName. Each method builds SQL text
 * from MappingConvertor pieces (select list, conditions, insert or update parts) together with a
 * fresh params list. It then hands the text and that list to a base-class method, which runs it on
 * the Connection the caller passes in. Each find method comes in a pair: one returns E and a
 * ForMap twin returns maps, and the two differ only in which base method reads the rows.
 */
package cn.alvavia.framework.dao.jdbc;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Description: 基于简单JDBC的DAO，包含简单的CRUD方法
 */
public class GenericDAO<E> extends BaseGenericDAO<E> {
	
	protected static final Logger logger = LoggerFactory.getLogger(GenericDAO.class);
	
	/**
	 * Set once in the constructor and joined directly into every statement this class builds.
	 */
	protected String tableName;
	
	public GenericDAO() {
		super();
		// entityClass is read here, after super() has run, so the base constructor is where it
		// must be set.
		tableName = MappingConvertor.toTableName(this.entityClass.getSimpleName());
	}

	public E findById(Connection con, Object id) throws Exception {
		// A null id returns null without running a query.
		if(id == null) {
			return null;
		}
		
		List<Object> params = new ArrayList<Object>();
		// toSelectItem takes no params, so the list holds only what the id condition puts there.
		String idConditionItem = MappingConvertor.toIdConditionItem(entityClass, id, params);
		// No space is added between the table name and the condition text, so the condition
		// supplies any spacing it needs.
		String sql = "select " + MappingConvertor.toSelectItem(entityClass) + " from " + tableName + idConditionItem;
		return super.findUnique(con, sql, params);
	}
	
	public Map<?, ?> findByIdForMap(Connection con, Object id) throws Exception {
		if(id == null) {
			return null;
		}
		
		List<Object> params = new ArrayList<Object>();
		String idConditionItem = MappingConvertor.toIdConditionItem(entityClass, id, params);
		String sql = "select " + MappingConvertor.toSelectItem(entityClass) + " from " + tableName + idConditionItem;
		return super.findUniqueForMap(con, sql, params);
	}
	
	public List<E> findByIds(Connection con, List<Object> idList) throws Exception {
		// A null or empty id list returns null rather than an empty list, and no query runs.
		if(idList == null || idList.size() <= 0) {
			return null;
		}
		
		List<Object> params = new ArrayList<Object>();
		// This is the same builder as in findById, reached through its list-taking form.
		String idConditionItem = MappingConvertor.toIdConditionItem(entityClass, idList, params);
		String sql = "select " + MappingConvertor.toSelectItem(entityClass) + " from " + tableName + idConditionItem;
		return super.findList(con, sql, params);
	}
	
	public List<Map<?, ?>> findByIdsForMap(Connection con, List<Object> idList) throws Exception {
		if(idList == null || idList.size() <= 0) {
			return null;
		}
		
		List<Object> params = new ArrayList<Object>();
		String idConditionItem = MappingConvertor.toIdConditionItem(entityClass, idList, params);
		String sql = "select " + MappingConvertor.toSelectItem(entityClass) + " from " + tableName + idConditionItem;
		return super.findListForMap(con, sql, params);
	}
	
	public List<E> findAll(Connection con) throws Exception {
		// Without a condition, params is null and every row of the table is read.
		List<Object> params = null;
		String sql = "select " + MappingConvertor.toSelectItem(entityClass) + " from " + tableName;
		return super.findList(con, sql, params);
	}
	
	public List<Map<?, ?>> findAllForMap(Connection con) throws Exception {
		List<Object> params = null;
		String sql = "select " + MappingConvertor.toSelectItem(entityClass) + " from " + tableName;
		return super.findListForMap(con, sql, params);
	}
	
	public E findUnique(Connection con, Map<String, Object> condition) throws Exception {
		// The condition map goes to toConditionItem as given, and this method does not check it
		// for null or empty.
		List<Object> params = new ArrayList<Object>();							
		String conditionItem = MappingConvertor.toConditionItem(condition, params);
		String sql = "select " + MappingConvertor.toSelectItem(entityClass) + " from " + tableName + conditionItem;
		// The result is decided by the base findUnique, which gets the full text in the form
		// "select <columns> from <table><condition>".
		return super.findUnique(con, sql, params);
	}
	
	public Map<?, ?> findUniqueForMap(Connection con, Map<String, Object> condition) throws Exception {
		List<Object> params = new ArrayList<Object>();							
		String conditionItem = MappingConvertor.toConditionItem(condition, params);
		String sql = "select " + MappingConvertor.toSelectItem(entityClass) + " from " + tableName + conditionItem;
		return super.findUniqueForMap(con, sql, params);
	}

    public E findUniqueByProperty(Connection con, String propertyName, Object propertyValue) throws Exception {
    	// A null or blank property name, such as "  ", returns null without a query. The value
    	// itself may be null and is passed on.
    	if(propertyName == null || propertyName.trim().length()<=0) {
    		return null;
    	}
    	// A one-entry map lets the property lookup reuse findUnique's condition building for a
    	// single column.
    	Map<String, Object> condition = new HashMap<String, Object>();
    	condition.put(propertyName, propertyValue);
    	return findUnique(con, condition);
    }
    
	public Map<?, ?> findUniqueByPropertyForMap(Connection con, String propertyName, Object propertyValue) throws Exception {
    	if(propertyName == null || propertyName.trim().length()<=0) {
    		return null;
    	}
    	Map<String, Object> condition = new HashMap<String, Object>();
    	condition.put(propertyName, propertyValue);
    	return findUniqueForMap(con, condition);
    }
	
	public List<E> findList(Connection con, Map<String, Object> condition) throws Exception {
		List<Object> params = new ArrayList<Object>();							
		String conditionItem = MappingConvertor.toConditionItem(condition, params);
		String sql = "select " + MappingConvertor.toSelectItem(entityClass) + " from " + tableName + conditionItem;
		return super.findList(con, sql, params);
	}
	
	public List<Map<?, ?>> findListForMap(Connection con, Map<String, Object> condition) throws Exception {
		List<Object> params = new ArrayList<Object>();							
		String conditionItem = MappingConvertor.toConditionItem(condition, params);
		String sql = "select " + MappingConvertor.toSelectItem(entityClass) + " from " + tableName + conditionItem;
		return super.findListForMap(con, sql, params);
	}
	
	/**
	 * begin and end go unchanged to the base findList, and how they limit the rows is decided
	 * there.
	 */
	public List<E> findList(Connection con, Map<String, Object> condition, int begin, int end) throws Exception {
		List<Object> params = new ArrayList<Object>();							
		String conditionItem = MappingConvertor.toConditionItem(condition, params);
		String sql = "select " + MappingConvertor.toSelectItem(entityClass) + " from " + tableName + conditionItem;
		return super.findList(con, sql, params, begin, end);
	}
	
	public List<Map<?, ?>> findListForMap(Connection con, Map<String, Object> condition, int begin, int end) throws Exception {
		List<Object> params = new ArrayList<Object>();							
		String conditionItem = MappingConvertor.toConditionItem(condition, params);
		String sql = "select " + MappingConvertor.toSelectItem(entityClass) + " from " + tableName + conditionItem;
		return super.findListForMap(con, sql, params, begin, end);
	}
    
    public List<E> findListByProperty(Connection con, String propertyName, Object propertyValue) throws Exception {
    	if(propertyName == null || propertyName.trim().length()<=0) {
    		return null;
    	}
    	Map<String, Object> condition = new HashMap<String, Object>();
    	condition.put(propertyName, propertyValue);
    	return findList(con, condition);
    }
    
	public List<Map<?, ?>> findListByPropertyForMap(Connection con, String propertyName, Object propertyValue) throws Exception {
    	if(propertyName == null || propertyName.trim().length()<=0) {
    		return null;
    	}
    	Map<String, Object> condition = new HashMap<String, Object>();
    	condition.put(propertyName, propertyValue);
    	return findListForMap(con, condition);
    }
    
    /**
     * Applies the same blank-name rule, then calls the paged findList with the begin and end
     * given.
     */
    public List<E> findListByProperty(Connection con, String propertyName, Object propertyValue, int begin, int end) throws Exception {
    	if(propertyName == null || propertyName.trim().length()<=0) {
    		return null;
    	}
    	Map<String, Object> condition = new HashMap<String, Object>();
    	condition.put(propertyName, propertyValue);
    	return findList(con, condition, begin, end);
    }
    
	public List<Map<?, ?>> findListByPropertyForMap(Connection con, String propertyName, Object propertyValue, int begin, int end) throws Exception {
    	if(propertyName == null || propertyName.trim().length()<=0) {
    		return null;
    	}
    	Map<String, Object> condition = new HashMap<String, Object>();
    	condition.put(propertyName, propertyValue);
    	return findListForMap(con, condition, begin, end);
    }

	public int add(Connection con, E entity) throws Exception {
		// A null entity returns 0, the same count as a statement that changed no rows.
		if(entity == null) {
			return 0;
		}
		
		List<Object> params = new ArrayList<Object>();
		// add and addWithoutId differ only in this last flag, which is false here and true in
		// addWithoutId.
		String insertItem = MappingConvertor.toInsertItem(entity, params, false);
		String sql = "insert into " + tableName + insertItem;
		// The int returned is whatever the base save returns for the statement.
		return super.save(con, sql, params);
	}
	
	public int addWithoutId(Connection con, E entity) throws Exception {
		if(entity == null) {
			return 0;
		}
		
		List<Object> params = new ArrayList<Object>();
		String insertItem = MappingConvertor.toInsertItem(entity, params, true);
		String sql = "insert into " + tableName + insertItem;
		return super.save(con, sql, params);
	}
	
	public int updateById(Connection con, E entity, Object id) throws Exception {
		if(entity == null) {
			return 0;
		}

		List<Object> params = new ArrayList<Object>();
		// Both builders share one params list, with the update part first, so any values they add
		// follow the placeholder order of "update <table> set <items><condition>".
		String updateItem = MappingConvertor.toUpdateNotNullItem(entity, params);
		String conditionItem = MappingConvertor.toIdConditionItem(entityClass, id, params);
		String sql = "update " + tableName + " set " + updateItem + conditionItem;
		return super.save(con, sql, params);
	}
	
	public int updateByIds(Connection con, E entity, List<Object> idList) throws Exception {
		if(entity == null) {
			return 0;
		}

		List<Object> params = new ArrayList<Object>();
		String updateItem = MappingConvertor.toUpdateNotNullItem(entity, params);
		// Same order as in updateById: the update values come before the id-list condition in the
		// shared list.
		String conditionItem = MappingConvertor.toIdConditionItem(entityClass, idList, params);
		String sql = "update " + tableName + " set " + updateItem + conditionItem;
		return super.save(con, sql, params);
	}
	
	public int update(Connection con, E entity, Map<String, Object> condition) throws Exception {
		// A null or empty condition returns 0 instead of running an update with no condition.
		// updateAll is the method that runs without one.
		if(entity == null || condition == null || condition.size()<=0) {
			return 0;
		}

		List<Object> params = new ArrayList<Object>();
		String updateItem = MappingConvertor.toUpdateNotNullItem(entity, params);
		String conditionItem = MappingConvertor.toConditionItem(condition, params);
		String sql = "update " + tableName + " set " + updateItem + conditionItem;
		return super.save(con, sql, params);
	}
	
	public int updateAll(Connection con, E entity) throws Exception {
		if(entity == null) {
			return 0;
		}
		
		List<Object> params = new ArrayList<Object>();
		String updateItem = MappingConvertor.toUpdateNotNullItem(entity, params);
		// With no condition, the statement applies to every row of the table.
		String sql = "update " + tableName + " set " + updateItem;
		return super.save(con, sql, params);
	}
	
	public int deleteById(Connection con, Object id) throws Exception {
		List<Object> params = new ArrayList<Object>();
		// The id goes to toIdConditionItem as given.
		String idConditionItem = MappingConvertor.toIdConditionItem(entityClass, id, params);
		String sql = "delete from " + tableName + idConditionItem;
		return super.save(con, sql, params);
	}
	
	public int deleteByIds(Connection con, List<Object> idList) throws Exception {
		// A null or empty list returns 0 and runs no statement.
		if(idList == null || idList.size() <= 0) {
			return 0;
		}
		
		List<Object> params = new ArrayList<Object>();
		String conditionItem = MappingConvertor.toIdConditionItem(entityClass, idList, params);
		String sql = "delete from " + tableName + conditionItem;
		return super.save(con, sql, params);
	}
	
	public int delete(Connection con, Map<String, Object> condition) throws Exception {
		// The same guard as in update: an empty condition returns 0, which leaves deleteAll as
		// this class's only way to delete without a condition.
		if(condition == null || condition.size()<=0) {
			return 0;
		}

		List<Object> params = new ArrayList<Object>();
		String conditionItem = MappingConvertor.toConditionItem(condition, params);
		String sql = "delete from " + tableName + conditionItem;
		return super.save(con, sql, params);
	}
	
	public int deleteAll(Connection con) throws Exception {
		List<Object> params = null;
		// params stays null because the statement has no condition values, and every row of the
		// table is deleted.
		String sql = "delete from " + tableName;
		return super.save(con, sql, params);
	}
	
	public int[] batchAdd(Connection con, List<E> list) throws Exception {
		// A null or empty list returns null, not an empty array.
		if(list == null || list.size() <= 0) {
			return null;
		}
		
		List<List<Object>> params = new ArrayList<List<Object>>();
		// One statement text serves the whole batch. params is a list of lists, filled by
		// toBatchInsertItem and run by batchBySeqParams, whose int array is returned.
		String batchInsertItem = MappingConvertor.toBatchInsertItem(entityClass, list, params, false);
		String sql = "insert into " + tableName + batchInsertItem;
		return super.batchBySeqParams(con, sql, params);
	}
	
	public int[] batchAddWithoutId(Connection con, List<E> list) throws Exception {
		if(list == null || list.size() <= 0) {
			return null;
		}
		
		List<List<Object>> params = new ArrayList<List<Object>>();
		// Passes true here where batchAdd passes false, mirroring the flag used by addWithoutId.
		String batchInsertItem = MappingConvertor.toBatchInsertItem(entityClass, list, params, true);
		String sql = "insert into " + tableName + batchInsertItem;
		return super.batchBySeqParams(con, sql, params);
	}
	
	public int[] batchAdd(Connection con, List<E> list, Map<String, Object> map) throws Exception {
		if(list == null || list.size() <= 0) {
			return null;
		}
		
		List<List<Object>> params = new ArrayList<List<Object>>();
		// The extra map goes to toBatchInsertCustomItem along with the rows. The flag is false
		// here and true in the map form of batchAddWithoutId.
		String batchInsertItem = MappingConvertor.toBatchInsertCustomItem(entityClass, list, params, map, false);
		String sql = "insert into " + tableName + batchInsertItem;
		return super.batchBySeqParams(con, sql, params);
	}
	
	public int[] batchAddWithoutId(Connection con, List<E> list, Map<String, Object> map) throws Exception {
		// Same empty-list guard as the other batch methods: null comes back and no statement runs.
		if(list == null || list.size() <= 0) {
			return null;
		}
		
		List<List<Object>> params = new ArrayList<List<Object>>();
		String batchInsertItem = MappingConvertor.toBatchInsertCustomItem(entityClass, list, params, map, true);
		String sql = "insert into " + tableName + batchInsertItem;
		return super.batchBySeqParams(con, sql, params);
	}
}
