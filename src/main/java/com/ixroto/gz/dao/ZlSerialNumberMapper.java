/*
 * Keeps one counter row per type in zl_serial_number, with a count, a locking read, an insert and
 * an update by id.
 */
package com.ixroto.gz.dao;

import com.ixroto.gz.entity.ZlSerialNumber;

import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface ZlSerialNumberMapper {
    @Select("SELECT COUNT(*) FROM zl_serial_number WHERE type = #{type}")
    int countByType(String type);

    /**
     * FOR UPDATE holds a row lock until the surrounding transaction ends, so concurrent callers
     * reading the same type wait instead of seeing the same num; under autocommit the lock is
     * released as soon as the statement ends.
     */
    @Select("SELECT * FROM zl_serial_number WHERE type = #{type} FOR UPDATE")
    ZlSerialNumber selectByType(String type);

    @Insert("INSERT INTO zl_serial_number (type, num) VALUES (#{type}, #{num})")
    int insert(ZlSerialNumber zlSerialNumber);

    /**
     * The id comes from the row loaded by selectByType, since insert supplies only type and num.
     */
    @Update("UPDATE zl_serial_number SET type = #{type}, num = #{num} WHERE id = #{id}")
    int updateByPrimaryKey(ZlSerialNumber zlSerialNumber);
}
