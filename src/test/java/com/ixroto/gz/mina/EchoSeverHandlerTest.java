/*
 * Drives the UDP message handler end to end against a MariaDB test database. Single requests go
 * over a real socket to the configured port. Concurrency cases instead call the injected IoHandler
 * directly from many threads with fake sessions. Each test starts from emptied user, ne and
 * counter tables, keeping only company 191564, the parent of new companies. Results are checked
 * through the exact or regex-matched reply and through JdbcTemplate queries on the tables.
 */
package com.ixroto.gz.mina;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixroto.gz.common.DateUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.IntFunction;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.service.IoHandler;
import org.apache.mina.core.session.DummySession;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Fixes the UDP port and points the datasource at the gz_test schema for these tests.
 */
@SpringBootTest(properties = {"udpserver.port=19000", "spring.datasource.url=jdbc:mariadb://localhost:3306/gz_test"})
class EchoSeverHandlerTest {
    // The time field is checked only as fourteen digits, the yyyyMMddHHmmss stamp; result and
    // errcode are 0 on success and 1 on failure.
    private static final String LOGIN_OK = "\\$\\$\\$msgType=loginReply&result=0&time=\\d{14}&errcode=0###";
    private static final String LOGIN_FAILED = "\\$\\$\\$msgType=loginReply&result=1&time=\\d{14}&errcode=1###";

    @Value("${udpserver.port}")
    private int port;

    @Autowired
    private JdbcTemplate jdbc;

    @Autowired
    private IoHandler ioHandler;

    @BeforeEach
    void clean() {
        jdbc.update("DELETE FROM user");
        jdbc.update("DELETE FROM ne");
        jdbc.update("DELETE FROM zl_serial_number");
        // Company 191564 survives cleanup because the tests expect new companies to use it as
        // their parent id and hierarchy root.
        jdbc.update("DELETE FROM company WHERE company_id <> '191564'");
    }

    private DatagramSocket socket() throws IOException {
        DatagramSocket socket = new DatagramSocket();
        // The five-second timeout makes receive throw instead of blocking forever if no reply
        // arrives.
        socket.setSoTimeout(5000);
        return socket;
    }

    private String send(DatagramSocket socket, String msg) throws IOException {
        byte[] data = msg.getBytes(StandardCharsets.UTF_8);
        socket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), port));
        // Each send expects exactly one reply datagram, and a reply longer than 1024 bytes would
        // be cut off.
        DatagramPacket reply = new DatagramPacket(new byte[1024], 1024);
        socket.receive(reply);
        return new String(reply.getData(), 0, reply.getLength(), StandardCharsets.UTF_8);
    }

    /** 多个客户端的报文同时交给处理器（各自的地址 127.0.0.1:20000+k） */
    private void receiveAll(int count, IntFunction<String> msg) throws Exception {
        // One thread per message, so all of them can wait on the barrier together; with fewer
        // threads the barrier would never trip.
        ExecutorService pool = Executors.newFixedThreadPool(count);
        // The barrier releases every thread at once, so the handler calls overlap as much as
        // possible.
        CyclicBarrier barrier = new CyclicBarrier(count);
        List<Future<?>> futures = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            DummySession session = new DummySession();
            session.setRemoteAddress(new InetSocketAddress("127.0.0.1", 20000 + i));
            byte[] data = msg.apply(i).getBytes(StandardCharsets.UTF_8);
            futures.add(pool.submit(() -> {
                barrier.await();
                // Calling messageReceived directly bypasses the network, and any reply written to
                // the dummy session goes unchecked.
                ioHandler.messageReceived(session, IoBuffer.wrap(data));
                return null;
            }));
        }
        pool.shutdown();
        // All tasks finish before any result is inspected, so no thread is still running when the
        // caller moves on.
        pool.awaitTermination(1, TimeUnit.MINUTES);
        for (Future<?> future : futures) {
            // get rethrows the first failed task as ExecutionException, which the
            // concurrent-duplicate cases catch.
            future.get();
        }
    }

    @Test
    void formatCheck() throws IOException {
        try (DatagramSocket socket = socket()) {
            // Unframed text and a framed ping message both get the same plain-text error reply.
            assertEquals("Error sending message format", send(socket, "hello"));
            assertEquals("Error sending message format", send(socket, "$$$msgType=ping###"));
        }
    }

    @Test
    void login() throws Exception {
        try (DatagramSocket first = socket(); DatagramSocket second = socket()) {
            // The first login of an unknown name creates the user, so it succeeds.
            assertTrue(send(first, "$$$msgType=login&userID=u1&password=p1###").matches(LOGIN_OK));
            Map<String, Object> row = jdbc.queryForMap("SELECT * FROM user WHERE username = 'u1'");
            // Numbering starts at 10000 for both id and userid, and the stored address is the
            // sending socket's; company, role and status are fixed literals.
            assertEquals(List.of("10000", "10000", "127.0.0.1", String.valueOf(first.getLocalPort()), 100067, "2", "1"),
                    List.of(row.get("id"), row.get("userid"), row.get("ip"), row.get("port"), row.get("company_id"), row.get("roleid"), row.get("status")));
            assertNotEquals("p1", row.get("loginpassword"));

            // Logging in again from another socket moves the stored port to that socket.
            assertTrue(send(second, "$$$msgType=login&userID=u1&password=p1###").matches(LOGIN_OK));
            row = jdbc.queryForMap("SELECT * FROM user WHERE username = 'u1'");
            assertEquals(String.valueOf(second.getLocalPort()), row.get("port"));

            // A wrong password fails and leaves the row exactly as it was, address included.
            assertTrue(send(first, "$$$msgType=login&userID=u1&password=bad###").matches(LOGIN_FAILED));
            assertEquals(row, jdbc.queryForMap("SELECT * FROM user WHERE username = 'u1'"));

            // 存储的密码无法解密时登录失败
            jdbc.update("UPDATE user SET loginpassword = 'x' WHERE username = 'u1'");
            assertTrue(send(second, "$$$msgType=login&userID=u1&password=p1###").matches(LOGIN_FAILED));

            // 第二个新用户取下一个编号
            send(first, "$$$msgType=login&userID=u2&password=p2###");
            assertEquals("10001", jdbc.queryForObject("SELECT id FROM user WHERE username = 'u2'", String.class));
        }

        // 多个新用户同时登录，各取不同的编号
        receiveAll(20, k -> "$$$msgType=login&userID=c" + k + "&password=p" + k + "###");
        // The 22 distinct ids are u1, u2 and the 20 concurrent users, so no two concurrent logins
        // got the same counter value.
        assertEquals(22, jdbc.queryForObject("SELECT COUNT(DISTINCT id) FROM user", Integer.class));

        // 同一新用户同时登录，只存一个用户，其余的请求失败
        try {
            // The catch makes the failure optional: the check passes whether or not a losing
            // thread threw, as long as only one row remains.
            receiveAll(5, k -> "$$$msgType=login&userID=same&password=p###");
        } catch (ExecutionException e) {
            assertTrue(e.getCause() instanceof DuplicateKeyException);
        }
        assertEquals(1, jdbc.queryForObject("SELECT COUNT(*) FROM user WHERE username = 'same'", Integer.class));
    }

    @Test
    void createNe() throws Exception {
        // %1$s reuses the single argument in every field, so format(ne, 1) yields i1, s1, c1 and
        // so on, and neModel and PrType become the number itself.
        String ne = "$$$msgType=createNe&neNo=860001&IMEI=i%1$s&IMSI=s%1$s&ICCID=c%1$s&DeModel=m%1$s"
                + "&batchNo=b%1$s&hardVer=h%1$s&softVer=v%1$s&neModel=%1$s&PrType=%1$s###";
        try (DatagramSocket socket = socket()) {
            // With no login from this address yet, the reply carries errcode 255 and nothing is
            // stored.
            assertEquals("$$$msgType=createNeReply&result=0&errcode=255###", send(socket, String.format(ne, 1)));
            assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM ne", Integer.class));

            // Logging in from the same socket binds dev1 to its address, so the next createNe is
            // credited to dev1.
            send(socket, "$$$msgType=login&userID=dev1&password=p1###");
            assertEquals("$$$msgType=createNeReply&result=0&errcode=0###", send(socket, String.format(ne, 1)));
            // The first device creates a company named from i7_, the year and the week of year,
            // with id 10000 under 191564.
            Map<String, Object> company = jdbc.queryForMap("SELECT * FROM company WHERE company_name = ?",
                    "i7_" + DateUtil.getCurrentDateStrYear() + "_" + DateUtil.getCurrentWeek());
            assertEquals(List.of("10000", "191564", "191564,10000,"),
                    List.of(company.get("company_id"), company.get("p_company_id"), company.get("hierarchy")));
            assertNe(1);

            // Resending the same neNo answers errcode 2 and overwrites the stored device with the
            // new values, and assertNe(2) still finds a single row.
            assertEquals("$$$msgType=createNeReply&result=0&errcode=2###", send(socket, String.format(ne, 2)));
            assertNe(2);
        }

        // 多个用户同时新增设备，创建人各是其本人
        receiveAll(20, k -> "$$$msgType=login&userID=c" + k + "&password=p###");
        // Device number k is sent from client k's address, so create_user must equal 'c' followed
        // by k.
        receiveAll(20, k -> String.format(ne, k).replace("860001", String.valueOf(k)));
        assertEquals(20, jdbc.queryForObject("SELECT COUNT(*) FROM ne WHERE create_user = CONCAT('c', ne_no)", Integer.class));

        // 同一设备同时新增，只存一个设备，其余的请求失败
        try {
            // All five calls share neNo 99.
            receiveAll(5, k -> String.format(ne, k).replace("860001", "99"));
        } catch (ExecutionException e) {
            assertTrue(e.getCause() instanceof DuplicateKeyException);
        }
        assertEquals(1, jdbc.queryForObject("SELECT COUNT(*) FROM ne WHERE ne_no = '99'", Integer.class));

        // 本周公司不存在时同时新增设备，只建一个公司
        jdbc.update("DELETE FROM company WHERE company_id <> '191564'");
        try {
            // The numbers 100 to 104 differ, but this week's company was just deleted, so each
            // concurrent call may try to create it.
            receiveAll(5, k -> String.format(ne, k).replace("860001", "10" + k));
        } catch (ExecutionException e) {
            assertTrue(e.getCause() instanceof DuplicateKeyException);
        }
        assertEquals(1, jdbc.queryForObject("SELECT COUNT(*) FROM company WHERE company_id <> '191564'", Integer.class));
    }

    private void assertNe(int n) {
        // queryForMap requires exactly one row, so this also asserts that the ne table holds a
        // single device.
        Map<String, Object> row = jdbc.queryForMap("SELECT ne_id, company_id, hierarchy, create_user, device_imei, device_imsi, "
                + "device_iccid, ne_type, made_number, device_hard, device_soft, ne_model_id, protocol_type FROM ne");
        // Relies on the returned map keeping the SELECT column order; for n = 1 the imei must be
        // i1, and ne_model_id and protocol_type must both be 1.
        assertEquals(List.of(10000, 10000, "191564,10000,10000,", "dev1", "i" + n, "s" + n, "c" + n, "m" + n, "b" + n,
                "h" + n, "v" + n, n, n), new ArrayList<>(row.values()));
    }
}
