CREATE TABLE IF NOT EXISTS user (
    id VARCHAR(32) PRIMARY KEY,
    userid VARCHAR(32),
    username VARCHAR(64) UNIQUE,
    loginpassword VARCHAR(255),
    roleid VARCHAR(8),
    status VARCHAR(8),
    ip VARCHAR(64),
    port VARCHAR(8),
    company_id INT,
    createtime DATETIME
);

CREATE TABLE IF NOT EXISTS company (
    company_id VARCHAR(32) PRIMARY KEY,
    id VARCHAR(32),
    company_name VARCHAR(64) UNIQUE,
    p_company_id VARCHAR(32),
    hierarchy VARCHAR(255),
    create_user VARCHAR(64),
    create_time DATETIME
);

CREATE TABLE IF NOT EXISTS ne (
    ne_id INT PRIMARY KEY,
    id VARCHAR(32),
    company_id INT,
    ne_no VARCHAR(32) UNIQUE,
    ne_model_id INT,
    max_locat_count INT,
    is_used TINYINT,
    is_visible TINYINT,
    hierarchy VARCHAR(255),
    device_imei VARCHAR(32),
    device_imsi VARCHAR(32),
    device_iccid VARCHAR(32),
    create_time VARCHAR(19),
    create_user VARCHAR(64),
    reuserateid INT,
    paytypeid VARCHAR(8),
    stockstatusid VARCHAR(8),
    ne_type VARCHAR(64),
    offlineid VARCHAR(8),
    made_number VARCHAR(64),
    device_hard VARCHAR(64),
    device_soft VARCHAR(64),
    protocol_type INT
);

CREATE TABLE IF NOT EXISTS zl_serial_number (
    id INT AUTO_INCREMENT PRIMARY KEY,
    type VARCHAR(32) UNIQUE,
    num INT
);

INSERT IGNORE INTO company (company_id, id, hierarchy) VALUES ('191564', '191564', '191564,');
