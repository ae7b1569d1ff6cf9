package com.ixroto.gz.service;

import java.util.Map;

/**
 * Registers or updates a device. The returned string is written back to the client as it is.
 */
public interface NeService {
    /**
     * 添加改设备信息
     * @param map
     * @return
     */
    String addNeInfo(Map<String,String> map);
}
