/*
 * Row object for the user table, populated by UserMapper queries and by setters before insert.
 * Getters exist only for id, userid, username and loginpassword.
 */
package com.ixroto.gz.entity;

import java.util.Date;

public class User {
    private String id;
    private String userid;
    private String username;
    /**
     * Holds CipherUtil ciphertext; the test checks that the stored value differs from the password
     * sent and that a value that cannot be decrypted makes login fail.
     */
    private String loginpassword;
    private String roleid;
    private String status;
    /**
     * The ip and port of the client's latest login, both kept as strings, which
     * UserMapper.selectByIp matches to find the user behind a message.
     */
    private String ip;
    private String port;
    private Integer companyId;
    private Date createtime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getLoginpassword() {
        return loginpassword;
    }

    public void setLoginpassword(String loginpassword) {
        this.loginpassword = loginpassword;
    }

    public void setRoleid(String roleid) {
        this.roleid = roleid;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public void setCompanyId(Integer companyId) {
        this.companyId = companyId;
    }

    public void setCreatetime(Date createtime) {
        this.createtime = createtime;
    }
}
