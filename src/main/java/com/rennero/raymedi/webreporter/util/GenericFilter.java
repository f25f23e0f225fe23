/*
 * Runs on each request to fill the HTTP session with user identity, device-type flags and, on a
 * non-API request with no `LOGIN_ID`, the login details looked up through `DisplayContent` and
 * `WebReporterUtil`. URIs containing "/smartreport/" skip those lookups and keep the bare login
 * id. A customer login under base product DE or RPOS6 is redirected to the sales order page, and
 * the chain is not continued. Otherwise the request is stored for the current thread through
 * `CurrentThreadUtil` before the chain continues. Every exception is logged and rethrown as a
 * `ServletException`.
 */
package com.rennero.raymedi.webreporter.util;

import com.rennero.raymedi.common.util.CurrentThreadUtil;
import com.rennero.raymedi.webreporter.servlet.InitWebReporterServlet;

import au.com.flyingkite.mobiledetect.UAgentInfo;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class GenericFilter implements Filter {

    private static final Logger logger = Logger.getLogger("GenericFilter.class");

    public void init(FilterConfig fc) throws ServletException {
    }

    public void destroy() {
    }

    /**
     * Non-HTTP requests skip all session work and go straight down the chain.
     */
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        try {
            if (request instanceof HttpServletRequest) {
                HttpServletRequest httpRequest = (HttpServletRequest) request;
                // `getSession()` creates a session when none exists, so every HTTP request here
                // has one.
                HttpSession session = httpRequest.getSession();
                String userId = (String) session.getAttribute("LOGIN_ID");
                String serviceUri = httpRequest.getRequestURI();
                boolean isSmartReportRequest = (serviceUri != null && serviceUri.contains("/smartreport/"));
                boolean isNotAPI = true;
                // Requiring an index above zero means a URI that starts with "/rest/" still counts
                // as non-API. For example, "/app/rest/x" gives 4 and is treated as an API call.
                if (serviceUri != null && serviceUri.indexOf("/rest/") > 0) {
                    isNotAPI = false;
                }

                // For an already logged-in user, `USER_ID` is recomputed on every request; smart
                // report requests store the login id unchanged.
                if (userId != null) {
                    String dsName = (String) session.getAttribute("dsname");
                    String sessionUserId = userId;
                    if (!isSmartReportRequest) {
                        sessionUserId = DisplayContent.getUserId(httpRequest, userId, dsName);
                    }
                    session.setAttribute("USER_ID", sessionUserId);
                }
                
                // Device flags are computed once per session, unless one of the three is missing,
                // and are stored as the strings "true" or "false". A screen is anything that is
                // neither a phone tier nor a tablet.
                if (session.getAttribute("IS_MOBILE") == null || session.getAttribute("IS_TAB") == null || session.getAttribute("IS_SCREEN") == null) {
                    UAgentInfo mobiledata = new UAgentInfo(httpRequest.getHeader("User-Agent"), httpRequest.getHeader("Accept"));
                    boolean isMobile = mobiledata.getIsTierIphone();
                    boolean isTab = mobiledata.getIsTierTablet();
                    boolean isScreen = !isMobile && !isTab;
                    session.setAttribute("IS_MOBILE", "" + isMobile);
                    session.setAttribute("IS_TAB", "" + isTab);
                    session.setAttribute("IS_SCREEN", "" + isScreen);
                }
                // One-time login setup runs only while `LOGIN_ID` is absent and the request is not
                // an API call.
                if (userId == null && isNotAPI) {
                    if (!isSmartReportRequest) {
                        WebReporterUtil.defaultCompanyProcess(httpRequest);
                    }
                    String dsName = (String) session.getAttribute("dsname");
                    String remoteUser = httpRequest.getRemoteUser();
                    // The container's remote user is preferred; the session attribute is only a
                    // fallback.
                    if (remoteUser == null) {
                        remoteUser = (String) session.getAttribute("LOGIN_ID");
                    }
                    logger.log(Level.INFO, "Remoteuser::" + remoteUser);
                    if (remoteUser != null) {
                        // Text up to the first colon is dropped, so "ab:user1" becomes "user1". A
                        // colon at index 0 fails `j > 0`, so the whole string is kept.
                        int j = remoteUser.indexOf(':');
                        String loginId = remoteUser;
                        if (j > 0) {
                            loginId = remoteUser.substring(j + 1);
                        }
                        session.setAttribute("USER_NAME", loginId);
                        // to fetch user type, admin rights, userid and roleid
                        logger.info("isSmartreportRequest:::" + isSmartReportRequest);
                        if (!isSmartReportRequest) {
                            session.setAttribute("USER_TYPE", DisplayContent.getUserType(httpRequest, dsName));
                        }
                        if (!isSmartReportRequest) {
                            session.setAttribute("HAS_ADMIN_RIGHTS", DisplayContent.getUserRights(dsName, loginId));
                        }
                        String sessionUserId = loginId;
                        if (!isSmartReportRequest) {
                            sessionUserId = DisplayContent.getUserId(httpRequest, loginId, dsName);
                            session.setAttribute("ROLE_ID", DisplayContent.getRoleId(loginId, dsName));
                        }
                        // Outlet and service user are fixed values, not looked up.
                        String retailOutletId = "1";
                        session.setAttribute("SERVICE_USER_ID", 1);
                        session.setAttribute("RETAIL_OUTLET_ID", retailOutletId);
                        // Setting `LOGIN_ID` makes later requests take the logged-in branch above
                        // and skip this setup block.
                        session.setAttribute("LOGIN_ID", loginId);
                        session.setAttribute("SWITCH_LOGIN_ID", loginId);
                        session.setAttribute("USER_ID", sessionUserId);
                        session.setAttribute("JSESSIONID_GF_INIT", "Init");
                        if (!isSmartReportRequest) {
                            try {
                                // Rep and customer codes are not looked up for base product RPOS6.
                                if (!"RPOS6".equalsIgnoreCase(InitWebReporterServlet.base_product)) {
                                    String repCode = DisplayContent.getRepCode(loginId, httpRequest, dsName);
                                    if (repCode != null) {
                                        // A value such as "R1#T" stores REP_CODE "R1" and REP_TYPE
                                        // "T". A value without '#' throws at index 1, which the
                                        // catch below logs, leaving `CUST_CODE` unset.
                                        String repCodeAndType[] = repCode.split("#");
                                        session.setAttribute("REP_CODE", repCodeAndType[0]);
                                        session.setAttribute("REP_TYPE", repCodeAndType[1]);
                                    } else {
                                        session.setAttribute("REP_CODE", repCode);
                                        session.setAttribute("REP_TYPE", repCode);
                                    }                                
                                    session.setAttribute("CUST_CODE", DisplayContent.getCustCode(loginId, httpRequest, dsName));
                                }
                            } catch (Exception ex) {
                                logger.log(Level.INFO, "Exception while setting rep and customer code ", ex);
                            }
                            try {
                                DisplayContent.updateUserSessionInfo(httpRequest, loginId, dsName);
                                String adminLoginId = (String)session.getAttribute("ADMIN_USER_LOGIN_ID");
                                // The admin login id is fetched only while the session lacks it,
                                // and a null result is not stored.
                                if(adminLoginId == null){
                                    String adminUserLoginId = WebReporterUtil.getAdminUserLoginId();
                                    if(adminUserLoginId != null){
                                        session.setAttribute("ADMIN_USER_LOGIN_ID", adminUserLoginId);
                                    }                                    
                                }
                            } catch (Exception ex) {
                                logger.log(Level.INFO, "Exception in generic filter ", ex);
                            }
                            // The redirect needs an HTTP response; the minute-precision `ts`
                            // parameter makes the URL differ from one minute to the next.
                            if (WebReporterUtil.isCustomerLogin(loginId, (String)session.getAttribute("dsname")) && ("DE".equalsIgnoreCase(InitWebReporterServlet.base_product) || "RPOS6".equalsIgnoreCase(InitWebReporterServlet.base_product)) && (response instanceof HttpServletResponse)) {
                                // customer logins are redirected to the sales order page
                                String salesOrderRedirectRequestURL = "/WebReporter/salesorder/index.html?version=" + WebReporterUtil.getWebReporterVersionNumber() + "&ts=" + new SimpleDateFormat("yyyyMMddHHmm").format(new Date());
                                ((HttpServletResponse) response).sendRedirect(salesOrderRedirectRequestURL);
                                // Returning here skips `chain.doFilter` and the thread
                                // registration below.
                                return;
                            }
                        }                        
                    }
                }
                CurrentThreadUtil.setHttpServletRequest(httpRequest);
            }
            chain.doFilter(request, response);
        } catch (Exception ex) {
            logger.log(Level.INFO, "error in generic filter", ex);
            throw new ServletException(ex);
        }
    }
    
}
