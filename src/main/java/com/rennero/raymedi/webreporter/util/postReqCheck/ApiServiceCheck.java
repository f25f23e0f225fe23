/*
 * Checks whether the web reporter's product version endpoint answers with HTTP 200, and ends the
 * process with an exit status: 0 on success, 1 on failure, 2 when the domain file is missing. If
 * the gateway is enabled, main probes the domain from domain.txt first and falls back to
 * localhost; otherwise it probes only localhost. Each check method stores its success and failure
 * messages in shared static fields before probing, so main reports the messages of the last check
 * that ran.
 */
package com.rennero.raymedi.webreporter.util.postReqCheck;

import com.rennero.raymedi.common.util.SetupConfig;

import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class checks whether the web reporter api service responds, through the gateway domain
 * when the gateway is enabled or through localhost, and exits with a status code based on the result
 *
 */
public class ApiServiceCheck {

   
    private static final Logger LOGGER = Logger.getLogger("ApiServiceCheck.class");
    /**
     * Overwritten by each check method, so a failed gateway check followed by a local check leaves
     * the local failure text here.
     */
    private static String failureMessage = "";
    private static String successMessage = "";
    /**
     * Appended to both the gateway host and the localhost port, so both checks hit the same
     * endpoint.
     */
    private static String productVersionPath = "/WebReporter/webreporter/ProductVersionList";

    /**
     *
     *Based on urlString it will check the response code
     */
    public static int getResponseCode(String urlString) throws Exception {
        LOGGER.info("URl Is:::::" + urlString);
        // Any exception, such as a malformed URL or a refused connection, is logged and turned
        // into -1, which callers treat like any other non-200 result.
        try {
            URL url = new URL(urlString);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            LOGGER.info("Response Code::::::" + connection.getResponseCode());
            return connection.getResponseCode();
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "Error on fetching response code", e);
            return -1;
        }
    }

    /**
     *
     *Based on domain_url it will check the response code of the api service through the gateway
     */
    public static int gatewayCheck(Properties properties) throws Exception {
        String domainUrl = properties.getProperty("domain_url");
        String url = "http://" + domainUrl + productVersionPath;
        failureMessage = "Api service is not success in TrueOrder link";
        successMessage = "Webreporter Works in Trueorder Link!!!!!";
        return getResponseCode(url);
    }

    /**
     *
     *It will check Api service is up or not
     */
    public static int localHostCheck(boolean trueOrderLink) throws Exception {
        String localHostUrl = "http://localhost:" + GatewayEnableCheck.getPortValue() + productVersionPath;
        // True means the gateway probe has already failed, so a local success is reported as
        // local-only.
        if (trueOrderLink) {
            successMessage = "Failed via True order link.Webreporter " + "Works in Local only.!!!!!";
        } else {
            successMessage = "Webreporter Works in Local!!!!!";
        }
        failureMessage = "Api service is not success in local itself";
        return getResponseCode(localHostUrl);
    }

    public static void main(String[] args) {
        int exitCode = 1;
        try {
            // Cleared because the fields are static and the check methods only ever assign to
            // them.
            failureMessage = "";
            successMessage = "";
            SetupConfig.connection_standalone = true;
            Properties properties = new Properties();
            int responseCode = 0;
            boolean gateWayEnabled = GatewayEnableCheck.checkisGatewayEnabled();
            LOGGER.info("ISGateway Enabled::::::::" + gateWayEnabled);
            if (gateWayEnabled) {
                // Resolved against the process's working directory, three levels up, so the launch
                // location decides which domain.txt is found.
                String absolutePath = new File("../../../gft_gateway/").getAbsolutePath();
                LOGGER.info("Check File:::" + new File(absolutePath + "/domain.txt").exists());
                if (!new File(absolutePath + "/domain.txt").exists()) {
                    // Set before throwing so the catch block exits with 2, separating a missing
                    // domain file from a failed probe.
                    exitCode = 2;
                    throw new Exception("Cannot find DomainURLNAME file");
                } else {
                    try (FileInputStream domainFile = new FileInputStream(absolutePath + "/domain.txt")) {
                        // Read as Java properties, so domain.txt must hold key=value lines such as
                        // domain_url=host:port.
                        properties.load(domainFile);
                    }
                    responseCode = gatewayCheck(properties);
                    // Any non-200 gateway result, including -1, triggers the localhost probe with
                    // the gateway-failure wording.
                    if (responseCode != 200) {
                        responseCode = localHostCheck(true);
                    }
                }
            } else {
                responseCode = localHostCheck(false);
            }
            // Only exactly 200 passes; for example, a 302 redirect exits with 1.
            if (responseCode != 200) {
                exitCode = 1;
                throw new Exception(failureMessage);
            } else {
                exitCode = 0;
                LOGGER.log(Level.INFO, successMessage);
            }
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "Exception while processing my ", e);
            System.exit(exitCode);
        }
        System.exit(exitCode);
    }
}
