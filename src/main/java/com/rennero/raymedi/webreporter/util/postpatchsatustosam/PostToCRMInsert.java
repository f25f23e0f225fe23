/*
 * Inserts one POST_TO_CRM row describing a web reporter patch: fixed purpose, remarks and status
 * 'P', a database-side timestamp, and five bound values. These are the XML metadata, the
 * patchLog.zip bytes, the host name, the web reporter version and the patch status. main performs
 * the insert only when the BaseProduct setting is RPOS7, and then always prints the constructed
 * XML. Any failure ends the process with status 5021.
 */
package com.rennero.raymedi.webreporter.util.postpatchsatustosam;

import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.SetupConfig;
import com.rennero.raymedi.webreporter.util.WebReporterUtil;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.PreparedStatement;

/**
 * This class will be used to insert the update status of the patch into the POST_TO_CRM table
 *
 */
public class PostToCRMInsert {

    /**
     * This method inserts the patch status, the patch log attachment and the
     * web reporter version into the POST_TO_CRM table
     *
     * @throws java.lang.Exception
     */
    public static void insertIntoPostCRM() throws Exception {
        // Placeholders bind in order: metadata XML, attachment bytes, system name, patch version,
        // patch status.
        String query = " Insert into POST_TO_CRM (PTC_PURPOSE,PTC_META_DATA,PTC_ATTACHMENT,PTC_REMARKS,"
                + "PTC_STATUS,PTC_DATETIME,PTC_SYSTEM_NAME,PTC_PATCH_VERSION,PTC_PATCH_STATUS  ) VALUES('WEBREPORTER PATCH',?,"
                + "?,'Web Reporter Patch','P', getDate(),"
                + "?,?,?)";

        try (Connection connection = ConnectionUtil.getConnection()) {

            // Runs before patchLog.zip is opened from the working directory; if the file is
            // absent, FileInputStream throws and no row is inserted.
            AttachementFile.getFile();
            System.out.println(" ------------  " + new File("patchLog.zip").exists());
            File logfile = new File("patchLog.zip");
            try (FileInputStream fileInputStream = new FileInputStream(logfile);
                    PreparedStatement statement = connection.prepareStatement(query)) {
                statement.setString(1, PostXMLConstruction.constructXml());
                // The file length is passed so the driver reads exactly that many bytes from the
                // stream.
                statement.setBinaryStream(2, fileInputStream, (int) logfile.length());
                statement.setString(3, InetAddress.getLocalHost().getHostName());
                statement.setString(4, WebReporterUtil.getWebReporterVersionNumber() + "");
                statement.setString(5, String.valueOf(PatchSuccessStatus.getPatchStatus()));
                statement.execute();
            }
        }
    }

    public static void main(String arg[]) {
        try {
            SetupConfig.connection_standalone = true;
            // The literal comes first, so a null setting compares false instead of throwing.
            if (("RPOS7").equalsIgnoreCase(ConnectionUtil.getDBConfigProperty("BaseProduct"))) {
                PostToCRMInsert.insertIntoPostCRM();
            }
            System.out.println("xmlPostBody.toString() ::: "+PostXMLConstruction.constructXml());
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(5021);
        }
    }
}
