/*
 * Request body for one page of inbound or outbound records. Unlike the other request bodies,
 * companyId is a string here, and RecordFragment passes the configured value unparsed.
 */
package com.garnetec.digitalscale.http.req;

/**
 * Body of storeLog.html and outboundLog.html: one page of records, filtered by date, keyword or
 * barcode when those are set.
 */
public class StoreLogReq {
    private String companyId;
    private String equipmentNo;
    /**
     * Page numbers start at 1, and each RecordFragment refresh begins with page 1.
     */
    private int page;
    /**
     * Set from the caller's fixed page size, 20 in RecordFragment.
     */
    private int pageSize;
    private String date;
    private String keyword;
    private String barcode;

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public void setEquipmentNo(String equipmentNo) {
        this.equipmentNo = equipmentNo;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }
}
