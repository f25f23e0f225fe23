package com.rennero.nettrade.servlet;

import com.rennero.common.fw.comm.communication.FileTransactionUtil;
import com.rennero.common.fw.comm.util.CmnlUtil;
import com.rennero.nettrade.util.BackUpValidator;
import com.rennero.nettrade.util.HQItemStockSync;
import com.rennero.nettrade.util.NTCustomProcessDataImpl;
import com.rennero.raymedi.common.nettrade.NetTradeUtil;
import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.common.util.SPMetaData;
import com.rennero.raymedi.common.util.SetupConfig;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

/**
 * Servlet whose static block and init() fill the public static fields below from SetupConfig, the
 * database and conf.ini; other code reads these fields directly, so they hold their final values
 * only after init() returns.
 */
public class InitNetTradeServlet extends HttpServlet {

	/**
	 * Platform path separator; the static block appends it to each canonical directory so later
	 * code can concatenate file names directly.
	 */
	public static final String fs = System.getProperty("file.separator");

	private static final Logger logger = Logger.getLogger("InitNetTrade servlet");
	/**
	 * Starts as the parent of the app directory (appDir plus ".."), then is replaced by its
	 * canonical path with a trailing separator, e.g. ntHome + "conf.ini".
	 */
	public static String ntHome = null;
	public static String ntJavaHome = null;

	public static String moduleName = "NetTradeJava";
	public static String webDir = "";
	/**
	 * Default edition, kept when shop_mast returns no row in updateDynamicProperties.
	 */
	public static String chkEdition = "5";
	public static String dbYear = "";
	/**
	 * Placeholder that stays until getBuildVersionNumber reads build.properties.
	 */
	public static String ntbuilddate = "00-00-0000";
	public static String sqlScriptDir = "";
	
	/**
	 * Filled with the nt_ver and ext_verid columns of shop_mast by getNTBuildVersion; stays empty
	 * if that table has no row.
	 */
	public static String NT_MAIN_VERSION = "";
	public static String NT_RADICAL_VERSION = "";
	/**
	 * True when ftp_settings has a registered row of ptype H or SC; set near the end of
	 * updateDynamicProperties.
	 */
	public static boolean isHQActive = false;
	public static String NT_service_port = "";
	public static String regPort = "";
	
	static {
		// Runs once at class load, before init(); a RuntimeException thrown here makes class
		// initialization fail, so the servlet cannot be used at all.
		logger.log(Level.INFO, "InitNetTradeServlet=================================================");
		if (SetupConfig.appDir == null) {
			logger.log(Level.SEVERE,
					"In InitNetTradeServlet, raymedi.app.path=" + System.getProperty("raymedi.app.path"));
			throw new RuntimeException(
					"Common module is not initialized. If you are running from main() - check raymedi.app.path is set properly");
		}

		webDir = SetupConfig.webDir;

		ntJavaHome = SetupConfig.appDir;
		ntHome = SetupConfig.appDir + fs + "..";

		sqlScriptDir = SetupConfig.sqlScriptDir;

		ConnectionUtil.moduleName = moduleName;

		// The three canonicalizations share one try, so if one throws, it and the ones after it
		// keep their raw, uncanonicalized values and the error is only logged.
		try {

			DatabaseUtil.pos_nt = true;

			File f = new File(ntHome);
			ntHome = f.getCanonicalPath() + fs;

			f = new File(ntJavaHome);
			ntJavaHome = f.getCanonicalPath() + fs;

			f = new File(sqlScriptDir);
			sqlScriptDir = f.getCanonicalPath() + fs;

		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}

	}

	/**
	 * Builds the metadata path from the database type name, e.g. type "X" gives sqlScriptDir +
	 * "output/X_common_procedure_mdata.xml"; sqlScriptDir already ends with a separator, and load
	 * errors are only logged.
	 */
	public static void initSPMetaData() {
		try {
			String dbname = com.rennero.raymedi.common.util.ConnectionUtil.getDatabaseTypeName();
			SPMetaData.loadMetaDataXml(sqlScriptDir + "output/" + dbname + "_common_procedure_mdata.xml");
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	/**
	 * Steps run in this order; printNetTradeProperties comes last so it logs the values that the
	 * earlier steps stored.
	 */
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		
		// If reading the version throws, proccesGroupID is not set either, because it follows in
		// the same try.
		try {
			getNTBuildVersion();
			ConnectionUtil.proccesGroupID="0";
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}

		String ntTransDir = ntHome + "Transactions";
		NetTradeUtil.setNetTradeTransactionDir(ntTransDir);


		updateDynamicProperties();
		initSPMetaData();
		isVersionUpdated();
		initDataSync();
		initStockSync();	
		getNTServicePort();
		getregPort();
		printNetTradeProperties();
	}

	/**
	 * Only the first row of shop_mast is read; ifnull turns a null ext_verid into "0". Exceptions
	 * are rethrown to init, and the result set is closed in finally.
	 */
	public void getNTBuildVersion() throws Exception {
		ResultSet rs = null;
		try {
			rs = DatabaseUtil.getResultSet("select nt_ver,ifnull(ext_verid,'0') ext_verid from shop_mast");
			if (rs.next()) {
				NT_MAIN_VERSION = rs.getString("nt_ver");
				NT_RADICAL_VERSION = rs.getString("ext_verid");
			}
		} catch (Exception ex) {
			throw ex;
		} finally {
			if (rs != null) {
				DatabaseUtil.closeResultSet(rs);
			}
		}
	}

	/**
	 * If the resource is absent, load fails and the error is logged, leaving ntbuilddate
	 * unchanged; if the key is absent, getProperty returns null and ntbuilddate becomes null.
	 */
	public void getBuildVersionNumber() {
		Properties bprop = new Properties();
		InputStream ios = null;
		try {
			ios = getClass().getResourceAsStream("/com/rennero/nettrade/build.properties");
			bprop.load(ios);
			ntbuilddate = bprop.getProperty("build.datetime");

		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		} finally {
			if (ios != null) {
				try {
					ios.close();
				} catch (Exception e) {
					logger.log(Level.SEVERE, e.getMessage(), e);
				}
			}
			bprop.clear();
			bprop = null;
		}
	}

	/**
	 * Runs several queries on one connection; the first exception ends the method at the catch, so
	 * any later steps (edition mapping, DNS posts, isHQActive) are skipped and the error is logged
	 * at INFO.
	 */
	public static void updateDynamicProperties() {
		Connection con = null;
		ResultSet rso = null;

		try {
			con = ConnectionUtil.getConnection();

			com.rennero.common.fw.comm.util.CmnlUtil.isProxyEnabled();
			com.rennero.common.fw.comm.util.CmnlUtil.setPeerGroupIdentity();
			com.rennero.common.fw.comm.util.CmnlUtil.setDirectoryInfo();

			// isnull supplies a fixed host when url is null; only the first matching row is used.
			rso = DatabaseUtil.getResultSet(con,
					"select isnull(url,'peer.example') url from transconfig where transfer_type='C'");
			if (rso.next()) {
				com.rennero.common.fw.comm.util.CmnlUtil.PEER_GROUP_SITE = rso.getString("url");
			}
			rso.close();
			rso = null;

			StringBuilder sb = new StringBuilder();
			sb.setLength(0);
			sb.append("select nc_tran_type,isnull(nc_tran_slno,'0') nc_tran_slno,isnull(nc_tran_entry,'') ");
			sb.append(
					"nc_tran_entry from nt_config where nc_tran_type in "
					+ " ('WEBPORT','HTTP_PROXY_HOST','HTTP_PROXY_PORT','FTPTIMEOUT','FILESPLITCOUNT')");
			rso = DatabaseUtil.getResultSet(con, sb.toString());

			// For each config row, an empty proxy host or port keeps the previous value.
			// FTPTIMEOUT and FILESPLITCOUNT apply only when greater than zero, so slno "0" keeps
			// the existing setting. A non-numeric slno throws NumberFormatException, which ends
			// the whole method.
			while (rso.next()) {

				if ("HTTP_PROXY_HOST".equals(rso.getString("nc_tran_type"))) {
					if (rso.getString("nc_tran_entry") != null && rso.getString("nc_tran_entry").length() > 0) {
						com.rennero.common.fw.comm.util.CmnlUtil.PROXY_HOST = rso.getString("nc_tran_entry");
					}
				} else if ("HTTP_PROXY_PORT".equals(rso.getString("nc_tran_type"))) {
					if (rso.getString("nc_tran_entry") != null && rso.getString("nc_tran_entry").length() > 0) {
						com.rennero.common.fw.comm.util.CmnlUtil.PROXY_PORT = rso.getString("nc_tran_entry");
					}
				} else if ("WEBPORT".equals(rso.getString("nc_tran_type"))) {
					if (rso.getString("nc_tran_slno") != null) {
						com.rennero.common.fw.comm.util.CmnlUtil.PEER_GROUP_PORT = Integer
								.parseInt(rso.getString("nc_tran_slno"));
					}
				} else if ("FTPTIMEOUT".equals(rso.getString("nc_tran_type"))) {
					if (Integer.parseInt(rso.getString("nc_tran_slno")) > 0) {
						com.rennero.common.fw.comm.util.CmnlUtil.CONNECT_TIMEOUT = Integer
								.parseInt(rso.getString("nc_tran_slno"));
					}
				} else if ("FILESPLITCOUNT".equals(rso.getString("nc_tran_type"))) {
					if (Integer.parseInt(rso.getString("nc_tran_slno")) > 0) {
						FileTransactionUtil.maxFileCount = Integer.parseInt(rso.getString("nc_tran_slno"));
					}
				}

			}
			rso.close();
			rso = null;

			rso = DatabaseUtil.getResultSet(con, "select sw_ver,edition from shop_mast");
			if (rso.next()) {
				dbYear = rso.getString("sw_ver");
				chkEdition = rso.getString("edition");
				// Edition "1" maps to DE/RAYMEDI, "3" to RPOS6/MEDISHOPDB and "5" to RPOS7/RPOS7;
				// any other edition gets product RPOS7 and the fallback schema text.
				BackUpValidator.baseProduct = "1".equalsIgnoreCase(chkEdition) ? "DE"
						: "3".equalsIgnoreCase(chkEdition) ? "RPOS6" : "RPOS7";
				BackUpValidator.baseSchema = "1".equalsIgnoreCase(chkEdition) ? "RAYMEDI"
						: "3".equalsIgnoreCase(chkEdition) ? "MEDISHOPDB"
								: "5".equalsIgnoreCase(chkEdition) ? "RPOS7" : "Not Able To Get Base Schema";
				BackUpValidator.financialyear = dbYear;
			}
			rso.close();
			rso = null;
			// Register a DNS post per company and transaction year
			if ("1".equals(chkEdition)) {
				// replace removes every 'C' in the code, not only a leading one; e.g. "C01"
				// becomes "01" and is posted as "01_" followed by sw_ver.
				rso = DatabaseUtil.getResultSet(con, "select distinct replace(cmpcode,'C','') cmpcode "
						+ "from " + "raymedi.dbo.companymast");

				while (rso.next()) {
					String cmpCode = rso.getString("cmpcode");
					String companyWithTranYear = cmpCode + "_" + dbYear;
					NTCustomProcessDataImpl.doDNSPost(companyWithTranYear, cmpCode);
				}
				rso.close();
				rso = null;
			}
			isHQActive = DatabaseUtil.isRecordExists(con,
					"select CODE from ftp_settings where ptype in ('H','SC') and reg_status='R'");
		} catch (Exception e) {
			logger.log(Level.INFO, e.getMessage(), e);
		} finally {
			// The finally closes whichever result set is still open and the connection, including
			// on the exception path.
			DatabaseUtil.closeStatement(rso);
			DatabaseUtil.closeConnection(con);
		}

	}

	/**
	 * Loads headquarters, table version, transaction year, license and process state into one
	 * BackUpValidator instance, then calls cronInit last so scheduling happens after that state is
	 * set; failures are logged.
	 */
	public static void initDataSync() {
		Connection con = null;
		BackUpValidator bv = new BackUpValidator();
		try {
			con = ConnectionUtil.getConnection();
			bv.isHeadQuartersExists(con);
			bv.setPOSTableVersion(con);
			bv.setTranYear(con);
			bv.setOutletLicense(con);
			bv.isBunProcessCheck(con);
			bv.cronInit();
			con.close();

		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		} finally {
			// The finally also releases the connection when a step throws before the explicit
			// close.
			try {
				DatabaseUtil.closeConnection(con);
			} catch (Exception ee) {
				logger.log(Level.SEVERE, ee.getMessage(), ee);
			}
		}
	}

	/**
	 * Repeats the headquarters and license checks on a fresh BackUpValidator instance before
	 * starting the HQItemStockSync cron; errors are logged and do not stop init.
	 */
	public static void initStockSync() {
		Connection con = null;
		BackUpValidator bv = new BackUpValidator();
		HQItemStockSync stkSync = new HQItemStockSync();
		try {
			con = ConnectionUtil.getConnection();
			bv.isHeadQuartersExists(con);
			bv.setOutletLicense(con);
			stkSync.cronInit();
			con.close();

		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		} finally {
			try {
				DatabaseUtil.closeConnection(con);
			} catch (Exception ee) {
				logger.log(Level.SEVERE, ee.getMessage(), ee);
			}
		}
	}

	/**
	 * Logs the static values as they stand at the end of init, then delegates to CmnlUtil for its
	 * own details.
	 */
	private static void printNetTradeProperties() {

		logger.log(Level.INFO, "==============  NetTrade Properties ===============");
		logger.log(Level.INFO, "NetTrade Home : " + ntHome);
		logger.log(Level.INFO, "NetTrade Java Home : " + ntJavaHome);
		logger.log(Level.INFO, "CHKEDITION : " + chkEdition);
		logger.log(Level.INFO, "DBYEAR : " + dbYear);
		logger.log(Level.INFO, "ISHQACTIVE : " + isHQActive);
		logger.log(Level.INFO, "BASE PRODUCT : " + BackUpValidator.baseProduct);
		logger.log(Level.INFO, "BASE SCHEMA : " + BackUpValidator.baseSchema);
		logger.log(Level.INFO, "FINANCIAL YEAR : " + BackUpValidator.financialyear);
		logger.log(Level.INFO, "POS TABLE VERSION : " + BackUpValidator.posTableVersion);
		logger.log(Level.INFO, "NT Service PORT : " + NT_service_port);
		logger.log(Level.INFO, "Reg Port : " + regPort);
		CmnlUtil.printDetails();

	}
	
	/**
	 * Acts only when headquarters is registered and the AFTERERPPATCH flag is 1. If sending
	 * throws, the flag stays 1 and the send is retried at the next startup; on success the update
	 * resets the flag so it fires once.
	 */
	private void isVersionUpdated() {
		Connection con = null;
		try {
			con = ConnectionUtil.getConnection();
			 
			if(DatabaseUtil.isRecordExists(con, "select code from ftp_settings where ptype in ('H','SC') and reg_status='R'") && 
					DatabaseUtil.isRecordExists(con, "Select nc_tran_slno  from nt_config where nc_tran_type='AFTERERPPATCH' and nc_tran_slno=1")){
				NetTradeConfiguration nt = new NetTradeConfiguration();
				nt.sendOutboundTransaction(null,"900418 PARAM_MASTER_ID="+900418);
				DatabaseUtil.executeQuery(con, "update nt_config set nc_tran_slno=0 where nc_tran_type='AFTERERPPATCH'");
			}
		} catch (Exception e) {
			logger.log(Level.INFO, e.getMessage(), e);
		} finally {
			if (con != null)
				DatabaseUtil.closeConnection(con);

		}
	}
	
	/**
	 * A line must match entirely, so "Port=8080" gives "8080", while " Port=8080", "Port = 8080"
	 * and "RegPort=..." do not match. The first match wins, and no match gives "".
	 */
	private void getNTServicePort() {

		Path ntconfigpath = Paths.get(ntHome + "conf.ini");
		if (Files.exists(ntconfigpath)) {
			try (Stream<String> lines = Files.lines(ntconfigpath, Charset.forName("Cp1252"))) {
				NT_service_port = lines
						.filter(a -> a.matches("(Port=[0-9]+)")).map(a -> a.substring(a.indexOf("=") + 1)).findFirst()
						.orElse("");
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else
			logger.log(Level.INFO, "NT config file not found : " + ntconfigpath);
	}
	
	/**
	 * Same scan of conf.ini for RegPort, falling back to "6565" when no line matches; if the file
	 * is missing, regPort stays at its initial empty value.
	 */
	private void getregPort() {

		Path ntconfigpath = Paths.get(ntHome + "conf.ini");
		if (Files.exists(ntconfigpath)) {
			try (Stream<String> lines = Files.lines(ntconfigpath, Charset.forName("Cp1252"))) {
				regPort = lines
						.filter(a -> a.matches("(RegPort=[0-9]+)")).map(a -> a.substring(a.indexOf("=") + 1)).findFirst()
						.orElse("");
				
				if(regPort.equals("")) regPort = "6565";

			} catch (IOException e) {
				e.printStackTrace();
			}
		} else
			logger.log(Level.INFO, "NT config file not found : " + ntconfigpath);
	}

}
