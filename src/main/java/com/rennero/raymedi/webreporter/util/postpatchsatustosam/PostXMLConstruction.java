/*
 * Builds a one-line patch report XML from the configured BaseProduct, this web reporter's version,
 * the host name and whether any patch log reports success, for example <status>true</status>. Any
 * lookup failure propagates and no XML is returned.
 */
package com.rennero.raymedi.webreporter.util.postpatchsatustosam;

import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.webreporter.util.WebReporterUtil;

import java.net.InetAddress;

public class PostXMLConstruction {

	public static String constructXml() throws Exception {
		return "<patch><product>WebReporter</product><baseProduct>" + ConnectionUtil.getDBConfigProperty("BaseProduct")
				+ "</baseProduct><version>" + WebReporterUtil.getWebReporterVersionNumber() + "</version><systemName>"
				+ InetAddress.getLocalHost().getHostName() + "</systemName><status>" + PatchSuccessStatus.getPatchStatus()
				+ "</status></patch>";
	}
}
