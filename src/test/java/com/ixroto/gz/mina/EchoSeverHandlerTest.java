package com.ixroto.gz.mina;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixroto.gz.common.DateUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

@SpringBootTest(properties = {"udpserver.port=19000", "spring.datasource.url=jdbc:mariadb://localhost:3306/gz_test"})
class EchoSeverHandlerTest {
    private static final String LOGIN_OK = "\\$\\$\\$msgType=loginReply&result=0&time=\\d{14}&errcode=0###";
    private static final String LOGIN_FAILED = "\\$\\$\\$msgType=loginReply&result=1&time=\\d{14}&errcode=1###";

    @Value("${udpserver.port}")
    private int port;

    @Autowired
    private JdbcTemplate jdbc;

    @BeforeEach
    void clean() {
        jdbc.update("DELETE FROM user");
        jdbc.update("DELETE FROM ne");
        jdbc.update("DELETE FROM zl_serial_number");
        jdbc.update("DELETE FROM company WHERE company_id <> '191564'");
    }

    private DatagramSocket socket() throws IOException {
        DatagramSocket socket = new DatagramSocket();
        socket.setSoTimeout(5000);
        return socket;
    }

    private String send(DatagramSocket socket, String msg) throws IOException {
        byte[] data = msg.getBytes(StandardCharsets.UTF_8);
        socket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), port));
        DatagramPacket reply = new DatagramPacket(new byte[1024], 1024);
        socket.receive(reply);
        return new String(reply.getData(), 0, reply.getLength(), StandardCharsets.UTF_8);
    }

    @Test
    void formatCheck() throws IOException {
        try (DatagramSocket socket = socket()) {
            assertEquals("Error sending message format", send(socket, "hello"));
            assertEquals("Error sending message format", send(socket, "$$$msgType=ping###"));
        }
    }

    @Test
    void login() throws IOException {
        try (DatagramSocket first = socket(); DatagramSocket second = socket()) {
            assertTrue(send(first, "$$$msgType=login&userID=u1&password=p1###").matches(LOGIN_OK));
            Map<String, Object> row = jdbc.queryForMap("SELECT * FROM user WHERE username = 'u1'");
            assertEquals(List.of("10000", "10000", "127.0.0.1", String.valueOf(first.getLocalPort()), 100067, "2", "1"),
                    List.of(row.get("id"), row.get("userid"), row.get("ip"), row.get("port"), row.get("company_id"), row.get("roleid"), row.get("status")));
            assertNotEquals("p1", row.get("loginpassword"));

            assertTrue(send(second, "$$$msgType=login&userID=u1&password=p1###").matches(LOGIN_OK));
            row = jdbc.queryForMap("SELECT * FROM user WHERE username = 'u1'");
            assertEquals(String.valueOf(second.getLocalPort()), row.get("port"));

            assertTrue(send(first, "$$$msgType=login&userID=u1&password=bad###").matches(LOGIN_FAILED));
            assertEquals(row, jdbc.queryForMap("SELECT * FROM user WHERE username = 'u1'"));

            // 存储的密码无法解密时登录失败
            jdbc.update("UPDATE user SET loginpassword = 'x' WHERE username = 'u1'");
            assertTrue(send(second, "$$$msgType=login&userID=u1&password=p1###").matches(LOGIN_FAILED));

            // 第二个新用户取下一个编号
            send(first, "$$$msgType=login&userID=u2&password=p2###");
            assertEquals("10001", jdbc.queryForObject("SELECT id FROM user WHERE username = 'u2'", String.class));
        }
    }

    @Test
    void createNe() throws IOException {
        String ne = "$$$msgType=createNe&neNo=860001&IMEI=i%1$s&IMSI=s%1$s&ICCID=c%1$s&DeModel=m%1$s"
                + "&batchNo=b%1$s&hardVer=h%1$s&softVer=v%1$s&neModel=%1$s&PrType=%1$s###";
        try (DatagramSocket socket = socket()) {
            assertEquals("$$$msgType=createNeReply&result=0&errcode=255###", send(socket, String.format(ne, 1)));
            assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM ne", Integer.class));

            send(socket, "$$$msgType=login&userID=dev1&password=p1###");
            assertEquals("$$$msgType=createNeReply&result=0&errcode=0###", send(socket, String.format(ne, 1)));
            Map<String, Object> company = jdbc.queryForMap("SELECT * FROM company WHERE company_name = ?",
                    "i7_" + DateUtil.getCurrentDateStrYear() + "_" + DateUtil.getCurrentWeek());
            assertEquals(List.of("10000", "191564", "191564,10000,"),
                    List.of(company.get("company_id"), company.get("p_company_id"), company.get("hierarchy")));
            assertNe(1);

            assertEquals("$$$msgType=createNeReply&result=0&errcode=2###", send(socket, String.format(ne, 2)));
            assertNe(2);
        }
    }

    private void assertNe(int n) {
        Map<String, Object> row = jdbc.queryForMap("SELECT ne_id, company_id, hierarchy, create_user, device_imei, device_imsi, "
                + "device_iccid, ne_type, made_number, device_hard, device_soft, ne_model_id, protocol_type FROM ne");
        assertEquals(List.of(10000, 10000, "191564,10000,10000,", "dev1", "i" + n, "s" + n, "c" + n, "m" + n, "b" + n,
                "h" + n, "v" + n, n, n), new ArrayList<>(row.values()));
    }
}
