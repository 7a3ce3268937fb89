/*
 * Loads the application configuration with its database, recreates the framework_dao_user table
 * once for the class and destroys the pool afterwards. One test drives a UserDAO through adding,
 * finding, updating and deleting on a single pooled connection and commits after the inserts and
 * at the end. The other test checks that an entity without an @Id field cannot be looked up by id.
 */
package cn.alvavia.framework.dao.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.alvavia.framework.annotation.Column;
import cn.alvavia.framework.annotation.Id;
import cn.alvavia.framework.config.ConfigHandler;
import cn.alvavia.framework.exception.MappingHandleException;
import cn.alvavia.framework.global.AppVariables;

import java.sql.Connection;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Database access against the machine's MariaDB.
 */
public class GenericDAOTest {

	public static class FrameworkDaoUser {
		@Id
		private Integer id;
		private String userName;
		@Column("user_nick")
		private String nick;
		private Integer age;
		private Date createTime;

		public FrameworkDaoUser() {
		}

		/**
		 * createTime stays null here, so rows added through this constructor keep a null
		 * create_time unless a custom value supplies one.
		 */
		FrameworkDaoUser(Integer id, String userName, String nick, Integer age) {
			this.id = id;
			this.userName = userName;
			this.nick = nick;
			this.age = age;
		}

		public Integer getId() {
			return id;
		}
		public String getUserName() {
			return userName;
		}
		public String getNick() {
			return nick;
		}
		public Integer getAge() {
			return age;
		}
		public Date getCreateTime() {
			return createTime;
		}
	}

	/**
	 * Adds nothing of its own and only fixes the entity type to FrameworkDaoUser.
	 */
	public static class UserDAO extends GenericDAO<FrameworkDaoUser> {
	}

	public static class NoKey {
		private String name;

		public String getName() {
			return name;
		}
	}

	public static class NoKeyDAO extends GenericDAO<NoKey> {
	}

	@BeforeClass
	public static void createTable() throws Exception {
		assertTrue(ConfigHandler.loadConfigWithDB(AppVariables.class));
		Connection con = ConnectionPool.getConnection();
		try (Statement statement = con.createStatement()) {
			// Dropping and recreating the table gives each run an empty table whose auto_increment
			// starts at 1, and the expected ids below depend on that.
			statement.execute("drop table if exists framework_dao_user");
			statement.execute("create table framework_dao_user (id int auto_increment primary key, user_name varchar(50), "
					+ "user_nick varchar(50), age int, create_time datetime)");
		} finally {
			ConnectionPool.closeConnection(con);
		}
	}

	@AfterClass
	public static void destroyPool() throws Exception {
		ConnectionPool.destroy();
	}

	/**
	 * Collects ids in list order as Objects, so the result compares equal to
	 * Arrays.<Object>asList(...).
	 */
	private static List<Object> ids(List<FrameworkDaoUser> users) {
		Object[] ids = new Object[users.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = users.get(i).getId();
		}
		return Arrays.asList(ids);
	}

	@Test
	public void entitiesAreAddedFoundUpdatedAndDeleted() throws Exception {
		UserDAO dao = new UserDAO();
		Connection con = ConnectionPool.getConnection();
		try {
			assertEquals(1, dao.add(con, new FrameworkDaoUser(1, "zhangSan", "zs", 20)));
			// The 99 is not stored, because auto_increment assigns the next id after 1. That makes
			// the id 2, as the findListByProperty check expects.
			assertEquals(1, dao.addWithoutId(con, new FrameworkDaoUser(99, "liSi", "ls", 30)));
			assertEquals(2, dao.batchAdd(con, Arrays.asList(new FrameworkDaoUser(10, "wangWu", "ww", 40),
					new FrameworkDaoUser(11, "zhaoLiu", "zl", 50))).length);
			Map<String, Object> custom = new HashMap<String, Object>();
			// Maps the property createTime to the text now(). The later non-null createTime for
			// row 20 shows it is applied, while row 1 stays null.
			custom.put("createTime", "now()");
			assertEquals(1, dao.batchAdd(con, Arrays.asList(new FrameworkDaoUser(20, "sunQi", "sq", 60)), custom).length);
			con.commit();

			FrameworkDaoUser found = dao.findById(con, 1);
			assertEquals("zhangSan", found.getUserName());
			assertEquals("zs", found.getNick());
			assertEquals(Integer.valueOf(20), found.getAge());
			assertNull(found.getCreateTime());
			assertNotNull(dao.findById(con, 20).getCreateTime());
			assertEquals(Arrays.<Object>asList(2), ids(dao.findListByProperty(con, "userName", "liSi")));
			assertEquals(Arrays.<Object>asList(10, 11), ids(dao.findByIds(con, Arrays.<Object>asList(10, 11))));
			Map<String, Object> condition = new HashMap<String, Object>();
			condition.put("age", 40);
			// The condition mixes a property name (age) with a column name (user_nick), and only
			// row 10 matches both.
			condition.put("user_nick", "ww");
			assertEquals(Arrays.<Object>asList(10), ids(dao.findList(con, condition)));
			// With ids 1, 2, 10, 11 and 20 stored and no condition, the arguments 1 and 3 are
			// expected to give ids 2 and 10.
			assertEquals(Arrays.<Object>asList(2, 10), ids(dao.findList(con, null, 1, 3)));
			assertEquals(Integer.valueOf(11), dao.findUniqueByProperty(con, "userName", "zhaoLiu").getId());
			// The map result is keyed by column name, so the nick is found under user_nick and not
			// under nick.
			assertEquals("zs", dao.findByIdForMap(con, 1).get("user_nick"));

			// Only nick is set, and the following checks show that the null userName and age leave
			// their columns unchanged.
			assertEquals(1, dao.updateById(con, new FrameworkDaoUser(null, null, "newNick", null), 1));
			found = dao.findById(con, 1);
			assertEquals("newNick", found.getNick());
			assertEquals("zhangSan", found.getUserName());
			assertEquals(Integer.valueOf(20), found.getAge());

			// An empty condition map is expected to update and delete nothing, not the whole
			// table, which is why findAll still returns 5.
			Map<String, Object> empty = Collections.emptyMap();
			assertEquals(0, dao.update(con, new FrameworkDaoUser(null, "x", null, null), empty));
			assertEquals(0, dao.delete(con, empty));
			assertEquals(5, dao.findAll(con).size());
			assertEquals(2, dao.deleteByIds(con, Arrays.<Object>asList(10, 11)));
			// After ids 10 and 11 are removed, rows 1, 2 and 20 remain, hence 3.
			assertEquals(3, dao.deleteAll(con));
			assertEquals(0, dao.findAll(con).size());
			con.commit();
		} finally {
			ConnectionPool.closeConnection(con);
		}
	}

	@Test(expected = MappingHandleException.class)
	public void anEntityWithoutIdCannotBeFoundById() throws Exception {
		// No connection is passed, yet the exception is still expected, because the entity has no
		// @Id.
		new NoKeyDAO().findById(null, 1);
	}
}
