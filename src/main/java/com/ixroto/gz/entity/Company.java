/*
 * Row object for the company table. It is filled by mapper queries and by setters before insert.
 * Only companyId and hierarchy have getters, so MyBatis reads the other fields directly when it
 * binds insert parameters.
 */
package com.ixroto.gz.entity;

import java.util.Date;

public class Company {
    private String id;
    private String companyId;
    private String companyName;
    private String pCompanyId;
    /**
     * The test expects a comma-terminated chain of ids from the root, e.g. "191564,10000," for
     * company 10000 under 191564.
     */
    private String hierarchy;
    private String createUser;
    private Date createTime;

    public void setId(String id) {
        this.id = id;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    /**
     * The lowercase p makes MyBatis derive the property name pCompanyId, which the insert refers
     * to.
     */
    public void setpCompanyId(String pCompanyId) {
        this.pCompanyId = pCompanyId;
    }

    public String getHierarchy() {
        return hierarchy;
    }

    public void setHierarchy(String hierarchy) {
        this.hierarchy = hierarchy;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
