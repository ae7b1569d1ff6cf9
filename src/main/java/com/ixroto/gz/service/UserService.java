/*
 * Handles a login request's fields and returns the reply frame.
 */
package com.ixroto.gz.service;

import java.util.Map;

public interface UserService {
    /**
     * 新增用户
     * @return
     */
    String addUser(Map<String,String> map);
}
