/*
 * Reads outlet settings from the database and uses them to decide whether to queue periodic
 * NetTrade transactions. isHeadQuartersExists and setOutletLicense store their answers in static
 * flags, and schedule reads those flags. Both methods must run before cronInit, or before
 * HQItemStockSync's cronInit, or schedule logs and returns without scheduling anything. A
 * scheduled job writes its transaction through NetTradeConfiguration every 15 minutes. All jobs
 * share one static scheduler thread, and the other static fields are shared across every instance.
 */
package com.rennero.nettrade.util;

import com.rennero.nettrade.servlet.NetTradeConfiguration;
import com.rennero.raymedi.common.util.DatabaseUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BackUpValidator {

	private static final Logger logger = Logger.getLogger("BackUpValidator");
	/**
	 * One daemon thread runs every scheduled send, so sends wait their turn, and the thread does
	 * not keep the JVM from exiting.
	 */
	private static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "NetTrade sync");
		t.setDaemon(true);
		return t;
	});

	public static String baseProduct = "";
	public static String baseSchema = "";
	public static String financialyear = "";
	public static String posTableVersion = "";
	/**
	 * Both flags stay false until their query methods run, and schedule refuses to start while
	 * either is false.
	 */
	private static boolean headQuartersExists = false;
	private static boolean outletLicenseValid = false;

	public boolean isHeadQuartersExists(Connection con) throws SQLException {
		// True when any ftp_settings row of type H or SC has reg_status R. The answer is also
		// cached for schedule.
		headQuartersExists = DatabaseUtil.isRecordExists(con,
				"select code from ftp_settings where ptype in ('H','SC') and reg_status='R'");
		return headQuartersExists;
	}

	public void setPOSTableVersion(Connection con) throws SQLException {
		posTableVersion = DatabaseUtil.getString(con, "select pos_tbl_ver from shop_mast");
	}

	public void setTranYear(Connection con) throws SQLException {
		// Takes sw_ver from the first shop_mast row, or null when the table has no rows.
		financialyear = DatabaseUtil.getString(con, "select sw_ver from shop_mast");
	}

	public void setOutletLicense(Connection con) throws SQLException {
		// True only when some shop_mast row has lic_expiry on or after the database's current
		// date, as returned by getDate().
		outletLicenseValid = DatabaseUtil.isRecordExists(con, "select lic_expiry from shop_mast where lic_expiry >= getDate()");
	}

	public boolean isBunProcessCheck(Connection con) throws SQLException {
		// True only for an nt_config BUNPROCESS row with slno 1. Unlike the checks above, it
		// caches nothing.
		return DatabaseUtil.isRecordExists(con,
				"select nc_tran_slno from nt_config where nc_tran_type='BUNPROCESS' and nc_tran_slno=1");
	}

	public void cronInit() {
		schedule("Data sync", "DATASYNC");
	}

	/** Sends the transaction every 15 minutes, only while HQ is linked and the outlet licence is valid. */
	static void schedule(String name, String transaction) {
		// The flags are read only when the job is scheduled, so a later change to them neither
		// starts nor stops a job already running.
		if (!headQuartersExists || !outletLicenseValid) {
			logger.info(name + " not scheduled: HQ linked " + headQuartersExists + ", outlet licence valid "
					+ outletLicenseValid);
			return;
		}
		// An initial delay of 0 sends once at once. The catch inside the task matters because
		// scheduleAtFixedRate stops all later runs after one uncaught exception.
		scheduler.scheduleAtFixedRate(() -> {
			try {
				// The first word of the transaction text names the queued file, for example
				// DATASYNC_.
				new NetTradeConfiguration().sendOutboundTransaction(null, transaction);
			} catch (Exception e) {
				logger.log(Level.SEVERE, e.getMessage(), e);
			}
		}, 0, 15, TimeUnit.MINUTES);
		logger.info(name + " scheduled");
	}
}
