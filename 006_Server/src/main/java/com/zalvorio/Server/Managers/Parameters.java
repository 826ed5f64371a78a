package com.zalvorio.Server.Managers;

import com.zalvorio.Server.Application;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;

/**
 * The server's settings, read from the parameters file that the servlet's init parameter
 * paramsFile names: a java.util.Properties file, found as a file path or else as a resource of the
 * web application (such as /WEB-INF/fmw.properties). A key left out takes the default shown in the
 * shipped file.
 */
public class Parameters {
	private String databaseClass = "com.zalvorio.Server.Database.GenericDatabase";
	private String jdbcDatasource = "java:comp/env/jdbc/FMW";
	private String jdbcSchedulerDelegate = "";
	private String coreDataSourceClass = "com.zalvorio.Server.Datasource.CoreGenericDatasource";
	private String capitalPlanDataSourceClass = "com.zalvorio.Server.Datasource.CapitalPlanGenericDatasource";
	private String salaryPlanDataSourceClass = "com.zalvorio.Server.Datasource.SalaryPlanGenericDatasource";
	private String planRequestDataSourceClass = "com.zalvorio.Server.Datasource.PlanRequestGenericDatasource";
	private Locale locale = new Locale("en", "US");
	private int networkCompressionLevel = 1;
	private boolean disableEncryption = false;
	private double oomProtectionBufferPercent = 10;
	private boolean utilizeMultiCore = false;
	private int maxMultiCoreThreads = 1;
	private int elementItemSecurityFetchAllThreshold = 100;
	private String passwordPolicyClass = "com.zalvorio.ClientServer.Data.SecurityAdmin.DefaultPasswordPolicy";
	private Properties passwordPolicyAttributes = new Properties();
	private final SessionParameters sessionParameters = new SessionParameters();
	private final SchedulerParameters schedulerParameters = new SchedulerParameters();
	private final MailParameters mailParameters = new MailParameters();
	private final License license = new License();

	/**
	 * The licence of this installation: which modules may be used and how many users may have a
	 * login (NAMED_USERS) or a session at once (CONCURRENT_USERS). With no licence installed no
	 * module is licensed and no user is allowed.
	 */
	public static class License {
		public static final int NAMED_USERS = 0;
		public static final int CONCURRENT_USERS = 1;

		public int getLicenseType() {
			return NAMED_USERS;
		}

		public int getNoLicenses() {
			return 0;
		}

		public boolean isModuleLicensed(int appId) {
			return false;
		}
	}

	/** Keys session.*: how sessions time out, are swept, logged and cached. */
	public static class SessionParameters {
		private int sessionTimeOutMins = 60;
		private int sessionSweepSecs = 60;
		private boolean logInDB = false;
		private boolean allowMultipleSessionsPerUser = true;
		private boolean tcpPersistent = false;
		private double cacheSizeMB = 50;

		public int getSessionTimeOutMins() {
			return sessionTimeOutMins;
		}

		public int getSessionSweepSecs() {
			return sessionSweepSecs;
		}

		public boolean isLogInDB() {
			return logInDB;
		}

		public boolean isAllowMultipleSessionsPerUser() {
			return allowMultipleSessionsPerUser;
		}

		public boolean isTcpPersistent() {
			return tcpPersistent;
		}

		public double getCacheSizeMB() {
			return cacheSizeMB;
		}
	}

	/** Keys scheduler.*: the Quartz job scheduler's threads, logging and start. */
	public static class SchedulerParameters {
		private int noThreads = 2;
		private boolean detailLogging = false;
		private boolean startSchedulerAutomatically = false;

		public int getNoThreads() {
			return noThreads;
		}

		public boolean isDetailLogging() {
			return detailLogging;
		}

		public boolean isStartSchedulerAutomatically() {
			return startSchedulerAutomatically;
		}
	}

	/** Keys mail.*: the JNDI name of the javax.mail Session and the sender address. */
	public static class MailParameters {
		private String mailSession = "java:comp/env/mail/Session";
		private String fromAddress = "";
		private boolean forceFromAddress = false;

		public String getMailSession() {
			return mailSession;
		}

		public String getFromAddress() {
			return fromAddress;
		}

		public boolean isForceFromAddress() {
			return forceFromAddress;
		}
	}

	/**
	 * Reads the parameters file at paramPath.
	 * @throws Exception when paramPath is not set or the file can not be read
	 */
	public void getParametersFromFile(Application application, String paramPath) throws Exception {
		if (paramPath == null || paramPath.trim().length() == 0) {
			throw new Exception("Init parameter paramsFile is not set");
		}
		Properties p = new Properties();
		File file = new File(paramPath);
		InputStream in = null;
		if (file.isFile()) {
			in = new FileInputStream(file);
		}
		else if (application != null) {
			in = application.getServlet().getServletContext().getResourceAsStream(paramPath);
		}
		if (in == null) {
			throw new Exception("Parameters file " + paramPath + " not found");
		}
		try {
			p.load(in);
		}
		finally {
			in.close();
		}

		databaseClass = p.getProperty("databaseClass", databaseClass).trim();
		jdbcDatasource = p.getProperty("jdbcDatasource", jdbcDatasource).trim();
		jdbcSchedulerDelegate = p.getProperty("jdbcSchedulerDelegate", jdbcSchedulerDelegate).trim();
		coreDataSourceClass = p.getProperty("coreDataSourceClass", coreDataSourceClass).trim();
		capitalPlanDataSourceClass = p.getProperty("capitalPlanDataSourceClass", capitalPlanDataSourceClass).trim();
		salaryPlanDataSourceClass = p.getProperty("salaryPlanDataSourceClass", salaryPlanDataSourceClass).trim();
		planRequestDataSourceClass = p.getProperty("planRequestDataSourceClass", planRequestDataSourceClass).trim();
		String loc = p.getProperty("locale");
		if (loc != null && loc.trim().length() > 0) {
			locale = Locale.forLanguageTag(loc.trim().replace('_', '-'));
		}
		networkCompressionLevel = getInt(p, "networkCompressionLevel", networkCompressionLevel);
		disableEncryption = getBoolean(p, "disableEncryption", disableEncryption);
		oomProtectionBufferPercent = getDouble(p, "oomProtectionBufferPercent", oomProtectionBufferPercent);
		utilizeMultiCore = getBoolean(p, "utilizeMultiCore", utilizeMultiCore);
		maxMultiCoreThreads = getInt(p, "maxMultiCoreThreads", maxMultiCoreThreads);
		elementItemSecurityFetchAllThreshold = getInt(p, "elementItemSecurityFetchAllThreshold", elementItemSecurityFetchAllThreshold);
		passwordPolicyClass = p.getProperty("passwordPolicyClass", passwordPolicyClass).trim();
		String prefix = "passwordPolicy.";
		for (String key : p.stringPropertyNames()) {
			if (key.startsWith(prefix)) {
				passwordPolicyAttributes.setProperty(key.substring(prefix.length()), p.getProperty(key).trim());
			}
		}

		SessionParameters s = sessionParameters;
		s.sessionTimeOutMins = getInt(p, "session.timeOutMins", s.sessionTimeOutMins);
		s.sessionSweepSecs = getInt(p, "session.sweepSecs", s.sessionSweepSecs);
		s.logInDB = getBoolean(p, "session.logInDB", s.logInDB);
		s.allowMultipleSessionsPerUser = getBoolean(p, "session.allowMultipleSessionsPerUser", s.allowMultipleSessionsPerUser);
		s.tcpPersistent = getBoolean(p, "session.tcpPersistent", s.tcpPersistent);
		s.cacheSizeMB = getDouble(p, "session.cacheSizeMB", s.cacheSizeMB);

		SchedulerParameters sc = schedulerParameters;
		sc.noThreads = getInt(p, "scheduler.noThreads", sc.noThreads);
		sc.detailLogging = getBoolean(p, "scheduler.detailLogging", sc.detailLogging);
		sc.startSchedulerAutomatically = getBoolean(p, "scheduler.startAutomatically", sc.startSchedulerAutomatically);

		MailParameters m = mailParameters;
		m.mailSession = p.getProperty("mail.session", m.mailSession).trim();
		m.fromAddress = p.getProperty("mail.fromAddress", m.fromAddress).trim();
		m.forceFromAddress = getBoolean(p, "mail.forceFromAddress", m.forceFromAddress);
	}

	private static int getInt(Properties p, String key, int value) {
		String s = p.getProperty(key);
		return s == null || s.trim().length() == 0 ? value : Integer.parseInt(s.trim());
	}

	private static double getDouble(Properties p, String key, double value) {
		String s = p.getProperty(key);
		return s == null || s.trim().length() == 0 ? value : Double.parseDouble(s.trim());
	}

	private static boolean getBoolean(Properties p, String key, boolean value) {
		String s = p.getProperty(key);
		return s == null || s.trim().length() == 0 ? value : Boolean.parseBoolean(s.trim());
	}

	public String getDatabaseClass() {
		return databaseClass;
	}

	/** The JNDI name of the DataSource that connections come from. */
	public String getJdbcDatasource() {
		return jdbcDatasource;
	}

	public String getJdbcSchedulerDelegate() {
		return jdbcSchedulerDelegate;
	}

	public String getCoreDataSourceClass() {
		return coreDataSourceClass;
	}

	public String getCapitalPlanDataSourceClass() {
		return capitalPlanDataSourceClass;
	}

	public String getSalaryPlanDataSourceClass() {
		return salaryPlanDataSourceClass;
	}

	public String getPlanRequestDataSourceClass() {
		return planRequestDataSourceClass;
	}

	public Locale getLocale() {
		return locale;
	}

	public int getNetworkCompressionLevel() {
		return networkCompressionLevel;
	}

	public boolean isDisableEncryption() {
		return disableEncryption;
	}

	public double getOomProtectionBufferPercent() {
		return oomProtectionBufferPercent;
	}

	public boolean isUtilizeMultiCore() {
		return utilizeMultiCore;
	}

	public int getMaxMultiCoreThreads() {
		return maxMultiCoreThreads;
	}

	public int getElementItemSecurityFetchAllThreshold() {
		return elementItemSecurityFetchAllThreshold;
	}

	public String getPasswordPolicyClass() {
		return passwordPolicyClass;
	}

	public Properties getPasswordPolicyAttributes() {
		return passwordPolicyAttributes;
	}

	public SessionParameters getSessionParameters() {
		return sessionParameters;
	}

	public SchedulerParameters getSchedulerParameters() {
		return schedulerParameters;
	}

	public MailParameters getMailParameters() {
		return mailParameters;
	}

	public License getLicense() {
		return license;
	}
}
