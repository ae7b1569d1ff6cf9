/*
 * MyBatis mapper for device rows keyed by ne_no: a lookup, an insert of all 23 columns, and an
 * update that rewrites every column except ne_id, id and ne_no. The update has no conditional
 * columns, so any property left null on the passed Ne writes NULL over the stored value,
 * create_time and create_user included. Callers must therefore fill the whole object before
 * updating, not only the changed fields.
 */
package com.ixroto.gz.dao;

import com.ixroto.gz.entity.Ne;

import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface NeMapper {
    /**
     * Takes neNo as a Long, while the entity holds it as a String; returns null when no row
     * matches.
     */
    @Select("SELECT * FROM ne WHERE ne_no = #{neNo}")
    Ne selectByNeNo(Long neNo);

    /**
     * The column list and the property list must stay in the same order; an unset property is
     * inserted as NULL.
     */
    @Insert("INSERT INTO ne (ne_id, id, company_id, ne_no, ne_model_id, max_locat_count, is_used, is_visible, hierarchy, "
            + "device_imei, device_imsi, device_iccid, create_time, create_user, reuserateid, paytypeid, stockstatusid, "
            + "ne_type, offlineid, made_number, device_hard, device_soft, protocol_type) "
            + "VALUES (#{neId}, #{id}, #{companyId}, #{neNo}, #{neModelId}, #{maxLocatCount}, #{isUsed}, #{isVisible}, #{hierarchy}, "
            + "#{deviceImei}, #{deviceImsi}, #{deviceIccid}, #{createTime}, #{createUser}, #{reuserateid}, #{paytypeid}, #{stockstatusid}, "
            + "#{neType}, #{offlineid}, #{madeNumber}, #{deviceHard}, #{deviceSoft}, #{protocolType})")
    int insert(Ne ne);

    /**
     * 根据neNo修改设备
     */
    @Update("UPDATE ne SET company_id = #{companyId}, ne_model_id = #{neModelId}, "
            + "max_locat_count = #{maxLocatCount}, is_used = #{isUsed}, is_visible = #{isVisible}, hierarchy = #{hierarchy}, "
            + "device_imei = #{deviceImei}, device_imsi = #{deviceImsi}, device_iccid = #{deviceIccid}, create_time = #{createTime}, "
            + "create_user = #{createUser}, reuserateid = #{reuserateid}, paytypeid = #{paytypeid}, stockstatusid = #{stockstatusid}, "
            + "ne_type = #{neType}, offlineid = #{offlineid}, made_number = #{madeNumber}, device_hard = #{deviceHard}, "
            + "device_soft = #{deviceSoft}, protocol_type = #{protocolType} WHERE ne_no = #{neNo}")
    int updateByNeNo(Ne ne);
}
