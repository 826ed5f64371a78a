package com.zalvorio.Server.Database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zalvorio.Server.Application;
import com.zalvorio.Server.FMWWebServlet;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Scanner;

import javax.naming.Context;
import javax.naming.spi.InitialContextFactory;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.postgresql.ds.PGSimpleDataSource;

/**
 * The database layer against PostgreSQL, started as the server starts it: the servlet reads the
 * shipped parameters file, and the Application loads the executable objects from
 * system_executable_objects (schema db/system_executable_objects.sql) through a DataSource looked
 * up by its JNDI name. The database is -Dfmw.db.url (default jdbc:postgresql://127.0.0.1:5432/fmw,
 * user postgres).
 */
public class DBConnectionTest {

	private static final String URL = System.getProperty("fmw.db.url", "jdbc:postgresql://127.0.0.1:5432/fmw");

	private static Application application;

	/**
	 * JNDI for the test: a name under mail/ is a mail session with the system properties (such as
	 * mail.smtp.host and mail.smtp.port), every other name the test database.
	 */
	public static class TestContextFactory implements InitialContextFactory {
		public Context getInitialContext(Hashtable<?, ?> environment) {
			final PGSimpleDataSource ds = new PGSimpleDataSource();
			ds.setURL(URL);
			ds.setUser("postgres");
			return (Context)Proxy.newProxyInstance(DBConnectionTest.class.getClassLoader(), new Class<?>[] {Context.class},
					new InvocationHandler() {
						public Object invoke(Object p, Method m, Object[] args) {
							if (!m.getName().equals("lookup")) return null;
							return String.valueOf(args[0]).contains("mail/") ? javax.mail.Session.getInstance(System.getProperties()) : ds;
						}
					});
		}
	}

	/** An object of the interface whose method named answers value, and every other method null. */
	private static Object proxy(Class<?> type, final String method, final Object value) {
		return Proxy.newProxyInstance(DBConnectionTest.class.getClassLoader(), new Class<?>[] {type},
				new InvocationHandler() {
					public Object invoke(Object p, Method m, Object[] args) {
						return m.getName().equals(method) ? value : null;
					}
				});
	}

	@BeforeClass
	public static void startServer() throws Exception {
		Connection c = DriverManager.getConnection(URL, "postgres", "");
		try {
			Statement s = c.createStatement();
			InputStream in = DBConnectionTest.class.getResourceAsStream("/db/system_executable_objects.sql");
			s.execute(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			s.execute("drop table if exists db_layer_test_items");
			s.execute("create table db_layer_test_items (id integer primary key deferrable initially deferred, name varchar(40), "
					+ "amount double precision, created timestamp, active char(1), note text)");
			s.execute("delete from system_executable_objects where exobj_key like 'DBTEST_%'");
			addExecutableObject(c, "DBTEST_ITEM_INSERT", 1, 6, 0,
					"insert into db_layer_test_items values (?, ?, ?, ?, ?, ?)");
			addExecutableObject(c, "DBTEST_ITEM_GET", 0, 1, 1,
					"select id, name, amount, created, active, note from db_layer_test_items where id >= ? order by id");
			addExecutableObject(c, "DBTEST_ITEM_COUNT", 0, 0, 1, "select count(*) from db_layer_test_items");
			addExecutableObject(c, "DBTEST_ITEM_BAD", 0, 2, 1, "select name from db_layer_test_items where id = ?");
		} finally {
			c.close();
		}

		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, TestContextFactory.class.getName());
		final String paramsFile = new File("006_Server/src/main/webapp/WEB-INF/fmw.properties").getAbsolutePath();
		final ServletContext context = (ServletContext)proxy(ServletContext.class, "getServletContextName", "fmw");
		ServletConfig config = (ServletConfig)Proxy.newProxyInstance(DBConnectionTest.class.getClassLoader(),
				new Class<?>[] {ServletConfig.class}, new InvocationHandler() {
					public Object invoke(Object p, Method m, Object[] args) {
						if (m.getName().equals("getInitParameter")) return "paramsFile".equals(args[0]) ? paramsFile : null;
						if (m.getName().equals("getServletContext")) return context;
						if (m.getName().equals("getServletName")) return "FMWWebServlet";
						return null;
					}
				});
		new FMWWebServlet().init(config);
		application = Application.getInstance();
	}

	private static void addExecutableObject(Connection c, String key, int action, int noParameters,
			int noResultSets, String sql) throws Exception {
		PreparedStatement ps = c.prepareStatement("insert into system_executable_objects values (0, ?, 0, ?, ?, 'N', ?, 100, ?, '')");
		ps.setString(1, key);
		ps.setInt(2, action);
		ps.setInt(3, noParameters);
		ps.setInt(4, noResultSets);
		ps.setString(5, sql);
		ps.executeUpdate();
		ps.close();
	}

	@AfterClass
	public static void cleanUp() throws Exception {
		Connection c = DriverManager.getConnection(URL, "postgres", "");
		Statement s = c.createStatement();
		s.execute("delete from system_executable_objects where exobj_key like 'DBTEST_%'");
		s.execute("drop table if exists db_layer_test_items");
		c.close();
	}

	@Test
	public void namedStatementsBindParametersInOrderAndReturnTypedFields() throws Exception {
		DBConnection connection = application.createConnection();
		try {
			java.util.Date created = new java.util.Date(1700000000000L);
			DBStatement insert = connection.createStatement(0, "DBTEST_ITEM_INSERT");
			insert.addParameter(10);
			insert.addParameter("first");
			insert.addParameter(12.5);
			insert.addParameter(created);
			insert.addParameter(true);
			insert.addParameter("a note", -1);
			insert.execute();
			// the same object runs again with the parameters added since its last run
			insert.addParameter(11);
			insert.addParameter("second");
			insert.addParameter(-3.0);
			insert.addParameter((java.util.Date)null);
			insert.addParameter(false);
			insert.addParameter((String)null);
			insert.execute();

			DBStatement get = connection.createStatement(0, "DBTEST_ITEM_GET");
			get.addParameter(10);
			DBResults results = get.execute();
			assertEquals(1, results.getNoResultSets());
			DBResultSet rs = results.getResultSet(0);

			DBRow row = rs.getNextRow();
			assertEquals(10, row.getField(0).getIData());
			assertEquals("first", row.getField(1).getSData());
			assertEquals(12.5, row.getField(2).getFData(), 0);
			assertEquals(created.getTime(), row.getField(3).getTsData().getTime());
			assertTrue(row.getField(4).getBoolData());
			assertEquals("a note", row.getField(5).getSData());

			row = rs.getNextRow();
			assertEquals(11, row.getField(0).getIData());
			assertEquals(-3, row.getField(2).getIData());
			assertTrue(row.getField(3).isNull());
			assertFalse(row.getField(4).getBoolData());
			assertTrue(row.getField(5).isNull());
			assertFalse(rs.hasMoreRows());

			// a query with no parameters runs as a plain statement
			DBResults count = connection.createStatement(0, "DBTEST_ITEM_COUNT").execute();
			assertEquals(2, count.getResultSet(0).getNextRow().getField(0).getIData());
		} finally {
			connection.close();
		}
	}

	@Test
	public void aCommitTheDatabaseRefusesReachesTheCaller() throws Exception {
		DBConnection connection = application.createConnection();
		try {
			connection.setAutoCommit(false);
			for (int i = 0; i < 2; i++) {
				DBStatement insert = connection.createStatement(0, "DBTEST_ITEM_INSERT");
				insert.addParameter(20);
				insert.addParameter("twice");
				insert.addParameter(1.0);
				insert.addParameter((java.util.Date)null);
				insert.addParameter(true);
				insert.addParameter((String)null);
				insert.execute();
			}
			try {
				connection.commit();
				fail("the key 20 is there twice when the transaction ends");
			} catch (SQLException expected) {
			}
		} finally {
			connection.close();
		}
	}

	@Test
	public void anUnknownKeyIsRefused() throws Exception {
		DBConnection connection = application.createConnection();
		try {
			connection.createStatement(0, "DBTEST_NO_SUCH_STATEMENT");
			fail("no statement has this key");
		} catch (DBStatement.StatementNotCreatedException expected) {
		} finally {
			connection.close();
		}
	}

	@Test
	public void aParameterCountThatDoesNotMatchTheStatementIsRefused() throws Exception {
		DBConnection connection = application.createConnection();
		try {
			DBStatement stmt = connection.createStatement(0, "DBTEST_ITEM_BAD");
			stmt.addParameter(10);
			stmt.addParameter(11);
			stmt.execute();
			fail("the statement has one '?' and its object two parameters");
		} catch (DBStatement.StatementNotCreatedException expected) {
		} finally {
			connection.close();
		}
	}

	@Test
	public void aStatementChangedForOneRunLeavesTheNamedOneAsItWas() throws Exception {
		DBConnection connection = application.createConnection();
		try {
			DBExecutableObject eo = connection.getExecutableObject(0, "DBTEST_ITEM_COUNT");
			eo.setStatement(eo.getStatement() + " where id < 0");
			assertEquals(0, connection.createStatement(eo).execute(true).getResultSet(0).getNextRow().getField(0).getIData());

			DBStatement named = connection.createStatement(0, "DBTEST_ITEM_COUNT");
			assertEquals("select count(*) from db_layer_test_items", named.getExObject().getStatement());
			assertNotNull(named.execute().getResultSet(0).getNextRow());
		} finally {
			connection.close();
		}
	}
}
