/*
 * Counter row holding one num per type, read and advanced through ZlSerialNumberMapper.
 */
package com.ixroto.gz.entity;

public class ZlSerialNumber {
    private Integer id;
    private String type;
    private Integer num;

    public void setType(String type) {
        this.type = type;
    }

    public Integer getNum() {
        return num;
    }

    public void setNum(Integer num) {
        this.num = num;
    }
}
