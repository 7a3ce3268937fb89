/*
 * Binds the generic DAO to DemoMessage; BaseGenericDAO reads the entity class from this type
 * argument.
 */
package cn.alvavia.example;

import cn.alvavia.framework.dao.jdbc.GenericDAO;

public class DemoMessageDAO extends GenericDAO<DemoMessage> {
}
