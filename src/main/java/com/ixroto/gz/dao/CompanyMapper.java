/*
 * MyBatis mapper for the company table, with two single-row lookups (by name or by company id) and
 * an insert that writes every Company property.
 */
package com.ixroto.gz.dao;

import com.ixroto.gz.entity.Company;

import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Select;

public interface CompanyMapper {
    /**
     * Returns null when no row matches, and MyBatis throws if more than one does.
     */
    @Select("SELECT * FROM company WHERE company_name = #{companyName}")
    Company selectByComName(String companyName);

    @Select("SELECT * FROM company WHERE company_id = #{companyId}")
    Company selectByComId(String companyId);

    @Insert("INSERT INTO company (id, company_id, company_name, p_company_id, hierarchy, create_user, create_time) "
            + "VALUES (#{id}, #{companyId}, #{companyName}, #{pCompanyId}, #{hierarchy}, #{createUser}, #{createTime})")
    int insert(Company company);
}
