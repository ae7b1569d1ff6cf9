/*
 * MyBatis mapper for user rows: a lookup by username, a full insert, and two map-driven statements
 * that tie a user to the client address of its latest login. Both map statements read the keys
 * clientIP and clientPort. The update matches the key user against the userid column, not
 * username.
 */
package com.ixroto.gz.dao;

import com.ixroto.gz.entity.User;

import java.util.Map;

import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface UserMapper {
    /**
     * Returns null for an unknown username.
     */
    @Select("SELECT * FROM user WHERE username = #{username}")
    User selectByUserName(String username);

    @Insert("INSERT INTO user (id, userid, username, loginpassword, roleid, status, ip, port, company_id, createtime) "
            + "VALUES (#{id}, #{userid}, #{username}, #{loginpassword}, #{roleid}, #{status}, #{ip}, #{port}, #{companyId}, #{createtime})")
    int insert(User user);

    /**
     * 更新用户登录的ip和端口
     */
    @Update("UPDATE user SET ip = #{clientIP}, port = #{clientPort} WHERE userid = #{user}")
    int updateLandIp(Map<String, String> map);

    /**
     * 查询使用该ip和端口登录的用户
     */
    @Select("SELECT * FROM user WHERE ip = #{clientIP} AND port = #{clientPort}")
    User selectByIp(Map<String, String> map);
}
