/*
 * Saves a sales order from request data by running named SQL queries that `getSaveQueries`
 * supplies, keyed by names such as `SEQ_UPD_QRY` and `INSERT_HEAD_QRY`. `create` first stores that
 * map in the `saveQueries` field. It then calls `processOrder`, which advances and reads a
 * sequence number and inserts one header row and a batch of detail rows. An optional batch of
 * pending rows follows. The helpers read their comma-separated parameter-name lists from
 * `saveQueries`, so they work only after `create` has assigned it.
 */
package com.rennero.raymedi.webreporter.handler;

import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.webreporter.servlet.InitWebReporterServlet;
import com.rennero.smart.api.db.DBUtils;
import com.rennero.smart.api.db.DataAccessException;
import com.rennero.smart.api.db.NamedPreparedStatement;
import com.rennero.smart.api.db.ResourceDataAccessor;
import com.rennero.smart.api.handler.DefaultAPISave;
import com.rennero.smart.api.metamodel.InvalidRequestDataException;
import com.rennero.smart.api.metamodel.RequestData;
import com.rennero.smart.api.util.APIErrorCodes;

import java.sql.Connection;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SalesOrder extends DefaultAPISave {

    private static final Logger logger = Logger.getLogger("SalesOrder.class");

    /**
     * Query text and parameter-name lists for one save, keyed by name; reassigned on each `create`
     * call and read by every insert helper.
     */
    private Map<String, String> saveQueries = null;

    /**
     * Returns the new order's sequence number; a missing base product is rejected before any query
     * runs.
     */
    @Override
    protected String create(ResourceDataAccessor obj, RequestData reqData) throws
            DataAccessException, InvalidRequestDataException {
        String baseProduct = InitWebReporterServlet.base_product;
        logger.log(Level.INFO, "Fetched BaseProduct:-   " + baseProduct);
        if (baseProduct == null) {
            throw new InvalidRequestDataException(APIErrorCodes.Errors.UNABLE_TO_PROCESS_REQUEST, "BASE PRODUCT", "BaseProduct not defined");
        }
        // Must happen before `processOrder`, because `insertHeader` and `insertDetails` read
        // `this.saveQueries` rather than their argument.
        this.saveQueries = this.getSaveQueries();
        String seqNo = processOrder(this.saveQueries, reqData, baseProduct);
        logger.log(Level.INFO, "Seq No " + seqNo);
        // The pending-row insert runs only when that query is configured, and only after the
        // header and details, so the sequence number is already known.
        if (saveQueries.get("INSERT_PENDING_QRY") != null) {
            insertPending(saveQueries.get("INSERT_PENDING_QRY"), getConnection(), reqData.getList("products"), reqData.getData(), seqNo);
        }
        return seqNo;
    }

    private String processOrder(Map<String, String> saveQueries, RequestData requestData, String baseProduct) throws DataAccessException,
            InvalidRequestDataException {
        String seqNo;
        String maxSeqNo = null;
        try {
            logger.info("Inside Process order::::" + saveQueries.toString());
            //to update seqNo 
            DatabaseUtil.executeUpdate(getConnection(), saveQueries.get("SEQ_UPD_QRY"));
            //to fetch seqNo
            seqNo = DatabaseUtil.getString(getConnection(), saveQueries.get("SEQ_GET_QRY"));
            // Only base product `de` advances and reads the second sequence; for other products
            // `maxSeqNo` stays null, and `insertDetails` still writes that null into every row.
            if (baseProduct.equalsIgnoreCase("de")) {
                DatabaseUtil.executeUpdate(getConnection(), saveQueries.get("SEQ_UPD_QRY_FOR_SQNO"));
                maxSeqNo = DatabaseUtil.getString(getConnection(), saveQueries.get("SEQ_GET_QRY_FOR_SQNO"));
                logger.log(Level.INFO, "Updated NEW SE NO:::::::::::::::val:::" + maxSeqNo);
            }
            // The header is inserted before the details, and both use the same `seqNo`.
            insertHeader(saveQueries.get("INSERT_HEAD_QRY"), getConnection(), requestData.getData(), seqNo, maxSeqNo);
            insertDetails(saveQueries.get("INSERT_DTL_QRY"), getConnection(), requestData.getList("products"), requestData.getData(), seqNo, maxSeqNo);
        } catch (Exception ex) {
            // Every failure is wrapped here, including the `DataAccessException` the insert
            // helpers already throw, so callers see one more level of cause.
            throw new DataAccessException("Exception while saving order ", ex);
        }
        return seqNo;
    }

    private void insertHeader(String headerQuery, Connection conn, Map<String, Object> params, String seqNo, String maxSeqNo) throws DataAccessException {
        String baseProduct = InitWebReporterServlet.base_product;
        // The parameter list names the map keys to bind, in order. For example,
        // "seqNo,customerCode" splits into two names, and each is bound from `params`. Entries are
        // not trimmed, so a space after a comma becomes part of the name.
        String[] headParams = this.saveQueries.get("INSERT_HEAD_QRY_PARAM").split(",");
        logger.log(Level.INFO, "Inside INSERT HEAd PROFOMAHEADER BEFORE INSERT:::::::::::::::" + maxSeqNo);
        // Writes into the caller's request-data map, so `seqNo` can be bound like any other header
        // field.
        params.put("seqNo", seqNo);
        // `maxSeqNo` is added only for base product `de`. Otherwise a header parameter of that
        // name is looked up without ever having been set.
        if (baseProduct.equalsIgnoreCase("de")) {
            params.put("maxSeqNo", maxSeqNo);
        }
        NamedPreparedStatement headerStmt = null;
        try {
            headerStmt = new NamedPreparedStatement(conn, headerQuery);
            headerStmt.prepare();

            for (int i = 0; i < headParams.length; i++) {
                logger.log(Level.INFO, "In Head :-  " + headParams[i] + " --- " + params.get(headParams[i]));
                headerStmt.setObject(headParams[i], params.get(headParams[i]));
            }
            headerStmt.executeUpdate();
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while saving order header");
            throw new DataAccessException("Exception", ex);
        } finally {
            // The statement is closed whether the insert succeeded or failed.
            DBUtils.closeStatement(headerStmt);
        }
    }

    private void insertDetails(String dtlQuery, Connection conn, List<Map<String, Object>> orders, Map<String, Object> params, String seqNo, String maxSeqNo) throws DataAccessException {
        NamedPreparedStatement dtlStmt = null;
        try {
            dtlStmt = new NamedPreparedStatement(conn, dtlQuery);
            dtlStmt.prepare();
            String[] dtlParams = this.saveQueries.get("INSERT_DTL_QRY_PARAM").split(",");
            // Each product map becomes one batch entry and also gains `seqNo` and `maxSeqNo` keys.
            // An empty product list executes an empty batch.
            for (Map<String, Object> rows : orders) {
                rows.put("seqNo", seqNo);
                logger.log(Level.INFO, "Inside INSERT DTL PROFOMA BEFORE INSERT:::::::::::::::" + maxSeqNo);
                rows.put("maxSeqNo", maxSeqNo);
                for (int i = 0; i < dtlParams.length; i++) {
                    logger.log(Level.INFO, " In dtl :-   " + dtlParams[i] + " --- " + rows.get(dtlParams[i]));
                    dtlStmt.setObject(dtlParams[i], rows.get(dtlParams[i]));
                    // After the row's own value is bound, `customerCode` is bound again from the
                    // header map. The header value always wins, converted to a string.
                    if (dtlParams[i].equalsIgnoreCase("customerCode")) {
                        logger.log(Level.INFO, " I no come here " + dtlParams[i] + " --- " + params.get(dtlParams[i]));
                        dtlStmt.setObject(dtlParams[i], "" + params.get("customerCode"));
                    }
                }
                dtlStmt.addBatch();
            }
            // All detail rows are sent in one batch after every row has been bound.
            dtlStmt.executeBatch();
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while saving order dtl");
            throw new DataAccessException("Exception", ex);
        } finally {
            DBUtils.closeStatement(dtlStmt);
        }
    }

    private void insertPending(String pndQuery, Connection conn, List<Map<String, Object>> orders, Map<String, Object> params, String seqNo) throws DataAccessException {
        NamedPreparedStatement pndStmt = null;
        try {
            pndStmt = new NamedPreparedStatement(conn, pndQuery);
            // Pending rows get `seqNo` but not `maxSeqNo`, so that name is bound only if the
            // product map already holds it.
            String[] pndParams = this.saveQueries.get("INSERT_PENDING_QRY_PARAM").split(",");
            pndStmt.prepare();
            for (Map<String, Object> rows : orders) {
                rows.put("seqNo", seqNo);
                for (int i = 0; i < pndParams.length; i++) {
                    logger.log(Level.INFO, " In pending Order " + pndParams[i] + " --- " + rows.get(pndParams[i]));
                    pndStmt.setObject(pndParams[i], rows.get(pndParams[i]));
                    // As in the detail insert, the header's `customerCode` replaces any value from
                    // the product row.
                    if (pndParams[i].equalsIgnoreCase("customerCode")) {
                        pndStmt.setObject(pndParams[i], "" + params.get("customerCode"));
                    }
                }
                pndStmt.addBatch();
            }
            pndStmt.executeBatch();
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while inserting into pending");
            throw new DataAccessException("Exception", ex);
        } finally {
            DBUtils.closeStatement(pndStmt);
        }
    }

}
