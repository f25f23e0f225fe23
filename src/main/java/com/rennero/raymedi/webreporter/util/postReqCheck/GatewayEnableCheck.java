/*
 * Reads gateway settings from nt_config on a fresh connection per call. The gateway counts as
 * enabled only when a GATEWAY row has slno 1. The port is the WEBPORT row's slno as a string, or
 * null when that row is absent.
 */
package com.rennero.raymedi.webreporter.util.postReqCheck;

import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;

import java.sql.Connection;

public class GatewayEnableCheck {

	public static boolean checkisGatewayEnabled() throws Exception {
		try (Connection con = ConnectionUtil.getConnection()) {
			return DatabaseUtil.isRecordExists(con,
					"select nc_tran_slno from nt_config where nc_tran_type='GATEWAY' and nc_tran_slno=1");
		}
	}

	public static String getPortValue() throws Exception {
		try (Connection con = ConnectionUtil.getConnection()) {
			return DatabaseUtil.getString(con, "select nc_tran_slno from nt_config where nc_tran_type='WEBPORT'");
		}
	}
}
