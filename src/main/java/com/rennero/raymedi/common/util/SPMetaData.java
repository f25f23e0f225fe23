/*
 * Parses an XML file into a static DOM that each later load replaces, and logs the count of
 * procedure elements. The field is assigned only after parsing succeeds, so a parse failure
 * propagates and leaves the previous document in place.
 */
package com.rennero.raymedi.common.util;

import java.io.File;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class SPMetaData {

	private static final Logger logger = Logger.getLogger("SPMetaData");
	private static Document metaData;

	public static void loadMetaDataXml(String path) throws Exception {
		metaData = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path));
		logger.info("SP metadata loaded from " + path + ": "
				+ metaData.getElementsByTagName("procedure").getLength() + " procedures");
	}
}
