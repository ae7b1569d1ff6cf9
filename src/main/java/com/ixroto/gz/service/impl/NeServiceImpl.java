/*
 * Registers or updates a device for a client that has logged in from the same address. addNeInfo
 * first looks up the user from the request map, then either updates the existing device record or
 * inserts a new one. defaultParam builds the record, getCompany supplies a per-week company
 * created on demand, and getSerialNumber hands out sequential ids from a per-type counter table.
 * All of this runs inside addNeInfo's transaction, so a failure also rolls back counter increments
 * and company inserts.
 */
package com.ixroto.gz.service.impl;

import com.ixroto.gz.common.DateUtil;
import com.ixroto.gz.dao.CompanyMapper;
import com.ixroto.gz.dao.NeMapper;
import com.ixroto.gz.dao.UserMapper;
import com.ixroto.gz.dao.ZlSerialNumberMapper;
import com.ixroto.gz.entity.Company;
import com.ixroto.gz.entity.Ne;
import com.ixroto.gz.entity.User;
import com.ixroto.gz.entity.ZlSerialNumber;
import com.ixroto.gz.service.NeService;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Isolation;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class NeServiceImpl implements NeService {
    private static Logger logger = LoggerFactory.getLogger(NeServiceImpl.class);

    @Autowired
    private NeMapper neMapper;
    @Autowired
    private ZlSerialNumberMapper zlSerialNumberMapper;
    @Autowired
    private CompanyMapper companyMapper;
    @Autowired
    private UserMapper userMapper;

    /**
     * 新增设备
     * 1、查询用户是否登录过，登录过是否使用本机ip
     * @param map
     * @return
     */
    @Transactional(isolation = Isolation.DEFAULT, propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    @Override
    public String addNeInfo(Map<String, String> map) {
        logger.info("查询用户已是否使用本机ip和post登录");
        // The map still holds clientIP and clientPort from the handler. If no user matches, the
        // request is refused with errcode=255 before anything is written.
        User user = userMapper.selectByIp(map);
        if (user == null){
            logger.info(map.get("neNo")+"用户未登录，请先登录");
            return "$$$msgType=createNeReply&result=0&errcode=255###";
        }
        // Long.valueOf throws NumberFormatException for a missing or non-numeric neNo. That rolls
        // back the transaction and reaches the handler's exceptionCaught.
        Ne ne  = neMapper.selectByNeNo(Long.valueOf(map.get("neNo")));
        map.put("userName",user.getUsername());
        if(ne!=null){
            // The existing id is kept in the map so that defaultParam in update mode reuses it
            // instead of drawing a new serial number.
            map.put("neId",String.valueOf(ne.getNeId()));
            logger.info(map.get("neNo")+"改设备已存在！根据neNo修改数据");
            ne = defaultParam(map,1);
            neMapper.updateByNeNo(ne);
            // Both branches answer result=0; errcode 2 marks an update and errcode 0 marks an
            // insert.
            return "$$$msgType=createNeReply&result=0&errcode=2###";
        }else{
            logger.info(map.get("neNo")+"改设备不存在，进行新增");
            ne = defaultParam(map,0);
            neMapper.insert(ne);
            return "$$$msgType=createNeReply&result=0&errcode=0###";
        }
    }

    /**
     * 获取指定类型的下一个编号
     * @return
     */
    public String getSerialNumber(String type) {
        int num = 10000;
        ZlSerialNumber zlSerialNumber = new ZlSerialNumber();
        // A type with no row starts at 10000. Each later call increments the row's number and
        // stores it, so the sequence runs 10000, then 10001.
        int exists = zlSerialNumberMapper.countByType(type);
        if (exists==0) {
            zlSerialNumber.setNum(num);
            zlSerialNumber.setType(type);
            zlSerialNumberMapper.insert(zlSerialNumber);
            return "10000";
        }else{
            zlSerialNumber = zlSerialNumberMapper.selectByType(type);
            num = zlSerialNumber.getNum() + 1;
            zlSerialNumber.setNum(num);
            zlSerialNumberMapper.updateByPrimaryKey(zlSerialNumber);
            // Numbers below 1000 are padded to four characters, e.g. 7 becomes "0007" and 42
            // becomes "0042". Numbers of four or more digits are returned unchanged.
            if (num<10){
                return "000"+num;
            }else if (num<100){
                return "00"+num;
            }else if (num<1000){
                return "0"+num;
            }else{
                return String.valueOf(num);
            }
        }

    }

    /**
     * 设置信息
     * @param map
     * @param mode  设备更新方式：0表示新增，1更新
     * @return
     */
    public Ne defaultParam(Map<String,String>map,int mode){
        // The company is resolved first, which may create it and use up a company serial number
        // before the device's own number is drawn.
        Company c = getCompany(map.get("userName"));
        Ne ne = new Ne();
        // Mode 1 reuses the neId that addNeInfo put in the map. Mode 0 draws the next device
        // number, and Integer.valueOf turns e.g. "10005" into 10005.
        ne.setNeId((mode==1? Integer.valueOf(map.get("neId")):Integer.valueOf(getSerialNumber("设备编号"))));
        ne.setCompanyId(Integer.valueOf(c.getCompanyId()));
        ne.setId(ne.getNeId().toString());
        ne.setNeNo(map.get("neNo"));
        ne.setNeModelId(201);
        ne.setMaxLocatCount(1);
        ne.setIsUsed((byte)(0));
        ne.setIsVisible((byte)(1));
        // The device's hierarchy is the company's path with the device id and a comma appended,
        // e.g. "A,B," plus 10005 gives "A,B,10005,".
        ne.setHierarchy(c.getHierarchy()+ne.getNeId()+",");
        ne.setDeviceImei(map.get("IMEI"));
        ne.setDeviceImsi(map.get("IMSI"));
        ne.setDeviceIccid(map.get("ICCID"));
        ne.setCreateTime(DateUtil.getCurrentDateTimeStr());
        ne.setCreateUser(map.get("userName"));
        ne.setReuserateid(0);
        ne.setPaytypeid("0");
        ne.setStockstatusid("0");
        ne.setNeType(map.get("DeModel"));
        ne.setOfflineid("0");
        ne.setMadeNumber(map.get("batchNo"));
        ne.setDeviceHard(map.get("hardVer"));
        ne.setDeviceSoft(map.get("softVer"));
        // This overwrites the 201 set above. Both neModel and PrType must be integer strings, or
        // Integer.valueOf throws and the transaction rolls back.
        ne.setNeModelId(Integer.valueOf(map.get("neModel")));
        ne.setProtocolType(Integer.valueOf(map.get("PrType")));
        return ne;
    }

    /**
     * 根据当前年份和周数查询公司信息，不存在则创建，存在则直接使用
     * @param userName 创建公司时记为创建人
     * @return
     */
    public Company getCompany(String userName){
        // 公司名称 = i7_年份_周数
        String companyName = "i7_"+DateUtil.getCurrentDateStrYear()+"_"+ DateUtil.getCurrentWeek();
        Company company = companyMapper.selectByComName(companyName);
        if (company!=null){
            logger.info(companyName+"存在");
            return company;
        } else {
            logger.info(companyName+"不存在，创建公司");
            company = new Company();
            company.setCompanyId(getSerialNumber("公司编号"));
            company.setId(company.getCompanyId());
            company.setCompanyName(companyName);
            company.setpCompanyId("191564");
            // The new company sits under parent 191564. Its hierarchy is the parent's path
            // followed by its own id and a comma.
            company.setHierarchy(getComHierarchy("191564")+company.getCompanyId()+",");
            company.setCreateUser(userName);
            company.setCreateTime(DateUtil.getCurrentDate());
            companyMapper.insert(company);
            return company;
        }
    }
    public String getComHierarchy(String companyId) {
        // 查询公司分层
        Company company = companyMapper.selectByComId(companyId);
        if(company!=null){
            return company.getHierarchy();
        }else {
            logger.error("companyId:"+companyId+"不存在！请确认公司信息表中该company的hierarchy是否存在");
            // Returns the literal text "null", which then becomes the start of the new company's
            // hierarchy string.
            return "null";
        }
    }
}
