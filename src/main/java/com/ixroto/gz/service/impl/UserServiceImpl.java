/*
 * Handles login requests. An existing user name is checked against its decrypted stored password,
 * while an unknown name is registered as a new user with an encrypted password and the sender's
 * address. The reply is a $$$...### frame carrying the result, the current date and an errcode.
 * getSerialNumber supplies the new user id from the same per-type counter table the device service
 * uses. Everything runs in one transaction, so a failed insert also rolls back the counter
 * increment.
 */
package com.ixroto.gz.service.impl;

import com.ixroto.gz.common.CipherUtil;
import com.ixroto.gz.common.DateUtil;
import com.ixroto.gz.dao.UserMapper;
import com.ixroto.gz.dao.ZlSerialNumberMapper;
import com.ixroto.gz.entity.User;
import com.ixroto.gz.entity.ZlSerialNumber;
import com.ixroto.gz.service.UserService;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Isolation;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class UserServiceImpl implements UserService {
    private static Logger logger = LoggerFactory.getLogger(UserServiceImpl.class);
    @Autowired
    private UserMapper userDao;

    @Autowired
    private ZlSerialNumberMapper zlSerialNumberMapper;

    @Autowired
    private CipherUtil cipherUtil;

    @Override
    @Transactional(isolation = Isolation.DEFAULT, propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public String addUser(Map<String,String> map) {
        User user = userDao.selectByUserName(map.get("userID"));
        if(user!=null){
            String decPwd = "";
            try {
                // A decryption failure is only logged; decPwd keeps its initial value and is still
                // compared below.
                decPwd = cipherUtil.decrypt(user.getLoginpassword());
            } catch (Exception e) {
                logger.error(user.getId()+"base64解密解析错误");
            }
            // If the request has no password, equals receives null and the wrong-password reply is
            // sent.
            if (decPwd.equals(map.get("password"))){
                logger.info(user.getId()+"用户存在，登陆成功！");
                // The map already carries clientIP and clientPort from the handler, so
                // updateLandIp can record the address this login came from. The device service
                // later looks users up by that address.
                map.put("user",user.getUserid());
                userDao.updateLandIp(map);
                return"$$$msgType=loginReply&result=0"+"&time="+ DateUtil.getCurrentDateStr()+"&errcode=0###" ;
            }else {
                logger.info(user.getId()+"用户已存在，密码错误");
                return"$$$msgType=loginReply&result=1"+"&time="+ DateUtil.getCurrentDateStr()+"&errcode=1###" ;
            }
        }else{
            logger.info(map.get("userID")+"用户不存在，新增用户");
            user = new User();
            user.setId(getSerialNumber("用户编号"));
            user.setUsername(map.get("userID"));
            user.setUserid(user.getId());
            // Every new user gets company 100067 and role "2", whatever the request contains.
            user.setCompanyId(100067);
            user.setRoleid("2");
            try {
                user.setLoginpassword(cipherUtil.encrypt(map.get("password")));
            } catch (CipherUtil.EncryptionException e) {
                logger.error(user.getId()+"base64解密解析错误");
                // Rethrowing as an unchecked exception rolls back the transaction, undoing the
                // serial-number increment drawn above.
                throw new IllegalStateException(e);
            }
            user.setStatus("1");
            user.setCreatetime(DateUtil.getCurrentDate());
            // 设置ip和端口
            user.setIp(map.get("clientIP"));
            user.setPort(map.get("clientPort"));
            int rows = userDao.insert(user);
            logger.info(String.valueOf(rows));
            // A new registration gets the same reply as a successful login, result=0 and
            // errcode=0.
            return "$$$msgType=loginReply&result=0"+"&time="+ DateUtil.getCurrentDateStr()+"&errcode=0###" ;
        }
    }

    /**
     * 查询编号
     * @return
     */
    public String getSerialNumber(String type) {
        int num = 10000;
        ZlSerialNumber zlSerialNumber = new ZlSerialNumber();
        // The counter logic matches the device service's getSerialNumber: 10000 on the first use
        // of a type, then one more than the stored number, padded to four characters below 1000.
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
}
