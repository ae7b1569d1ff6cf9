/*
 * Row object for the ne device table, mirrored column for column by NeMapper's insert and update,
 * which bind every field. Only neId has a getter, and MyBatis reads the other fields directly.
 */
package com.ixroto.gz.entity;

public class Ne {
    private String id;
    /**
     * The test expects the first device to get 10000, the same starting value as the first company
     * and user ids.
     */
    private Integer neId;
    private Integer companyId;
    /**
     * Stored as a String, while NeMapper.selectByNeNo takes a Long.
     */
    private String neNo;
    private Integer neModelId;
    private Integer maxLocatCount;
    private Byte isUsed;
    private Byte isVisible;
    /**
     * Extends the owning company's hierarchy with this device's id and a trailing comma; the test
     * expects "191564,10000,10000," for device 10000 in company 10000.
     */
    private String hierarchy;
    private String deviceImei;
    private String deviceImsi;
    private String deviceIccid;
    /**
     * A String here, while Company and User use Date, so the caller supplies the time as formatted
     * text.
     */
    private String createTime;
    /**
     * The test checks that this is the login name of the user whose address sent the createNe
     * message.
     */
    private String createUser;
    private Integer reuserateid;
    private String paytypeid;
    private String stockstatusid;
    private String neType;
    private String offlineid;
    private String madeNumber;
    private String deviceHard;
    private String deviceSoft;
    /**
     * The test sends the same digits for neModel and PrType and reads both back as integers, n and
     * n.
     */
    private Integer protocolType;

    public void setId(String id) {
        this.id = id;
    }

    public Integer getNeId() {
        return neId;
    }

    public void setNeId(Integer neId) {
        this.neId = neId;
    }

    public void setCompanyId(Integer companyId) {
        this.companyId = companyId;
    }

    public void setNeNo(String neNo) {
        this.neNo = neNo;
    }

    public void setNeModelId(Integer neModelId) {
        this.neModelId = neModelId;
    }

    public void setMaxLocatCount(Integer maxLocatCount) {
        this.maxLocatCount = maxLocatCount;
    }

    public void setIsUsed(Byte isUsed) {
        this.isUsed = isUsed;
    }

    public void setIsVisible(Byte isVisible) {
        this.isVisible = isVisible;
    }

    public void setHierarchy(String hierarchy) {
        this.hierarchy = hierarchy;
    }

    public void setDeviceImei(String deviceImei) {
        this.deviceImei = deviceImei;
    }

    public void setDeviceImsi(String deviceImsi) {
        this.deviceImsi = deviceImsi;
    }

    public void setDeviceIccid(String deviceIccid) {
        this.deviceIccid = deviceIccid;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }

    public void setReuserateid(Integer reuserateid) {
        this.reuserateid = reuserateid;
    }

    public void setPaytypeid(String paytypeid) {
        this.paytypeid = paytypeid;
    }

    public void setStockstatusid(String stockstatusid) {
        this.stockstatusid = stockstatusid;
    }

    public void setNeType(String neType) {
        this.neType = neType;
    }

    public void setOfflineid(String offlineid) {
        this.offlineid = offlineid;
    }

    public void setMadeNumber(String madeNumber) {
        this.madeNumber = madeNumber;
    }

    public void setDeviceHard(String deviceHard) {
        this.deviceHard = deviceHard;
    }

    public void setDeviceSoft(String deviceSoft) {
        this.deviceSoft = deviceSoft;
    }

    public void setProtocolType(Integer protocolType) {
        this.protocolType = protocolType;
    }
}
