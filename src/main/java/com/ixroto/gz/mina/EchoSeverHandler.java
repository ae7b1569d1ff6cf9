/*
 * Handles each UDP datagram received by the MINA acceptor. It decodes the payload as UTF-8 text
 * and checks it against the $$$key=value&...### frame. For a valid frame it builds a map of the
 * fields plus the sender's IP and port. transfer then routes that map by its msgType value to the
 * user or device service, and the string the service returns becomes the reply. Whatever text
 * results, including the format error, is written back on the same session.
 */
package com.ixroto.gz.mina;

import com.ixroto.gz.common.ResolverUtil;
import com.ixroto.gz.service.impl.NeServiceImpl;
import com.ixroto.gz.service.impl.UserServiceImpl;

import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.future.WriteFuture;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;

@Controller
public class EchoSeverHandler extends IoHandlerAdapter {

    @Autowired
    private UserServiceImpl userService;

    @Autowired
    private NeServiceImpl neService;

    private static Logger logger = LoggerFactory.getLogger(EchoSeverHandler.class);

    /**
     * A CharsetDecoder keeps internal state and is not thread-safe. The executor filter runs
     * handlers on pooled threads, so each thread gets its own decoder.
     */
    public static final ThreadLocal<CharsetDecoder> decoder = ThreadLocal.withInitial(() -> Charset.forName("UTF-8").newDecoder());

    @Override
    public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
        logger.error("[IMCORE]exceptionCaught捕获到错了，原因是：" + cause.getMessage(), cause);
        // close(true) closes the session at once without flushing queued writes.
        session.close(true);
    }

    /**
     * 接受客户端数据，并回复客户端
     *
     * @param session
     * @param message
     * @throws Exception
     */
    @Override
    public void messageReceived(IoSession session, Object message) throws Exception {
        // 读取数据存入到字节缓冲中，并解码转为string 类型
        IoBuffer buffer = (IoBuffer) message;
        // getString decodes until a NUL byte or the buffer limit and consumes what it reads.
        String rptCode = buffer.getString(decoder.get());

        logger.info("接受客户端信息：" + rptCode);
        String retMsg = "";
        // The frame is one or more word-character key=value pairs joined by & between $$$ and ###.
        // For example "$$$msgType=login&userID=u1&password=p1###" matches, while a value
        // containing '.' or '-' does not, because \w covers only letters, digits and underscore.
        String regex = "^\\$\\$\\$(\\w{1,}=\\w{1,}&){0,}\\w{1,}=\\w{1,}###$";

        // 验证接受字符是否满足格式
        boolean matched = Pattern.compile(regex).matcher(rptCode.trim()).matches();
        if(!matched){
            int clientPort = ((InetSocketAddress) session.getRemoteAddress()).getPort();
            String clientIP = ((InetSocketAddress) session.getRemoteAddress()).getAddress().getHostAddress();
            logger.info("客户端访问IP：  "+clientIP+":"+clientPort);
            retMsg+="Error sending message format";
        }else {
            // 解析客户端数据
            Map<String,String> acceptMap = ResolverUtil.stringToMap(rptCode.trim());
            // 将客户端访问ip 和端口添加至acceptMap 中
            int clientPort = ((InetSocketAddress) session.getRemoteAddress()).getPort();
            String clientIP = ((InetSocketAddress) session.getRemoteAddress()).getAddress().getHostAddress();
            // The address is added after parsing, so a client field named clientIP or clientPort
            // is overwritten by the real sender address. The services use these keys to record a
            // login and later find it.
            acceptMap.put("clientIP",clientIP);
            acceptMap.put("clientPort",String.valueOf(clientPort));
            logger.info("客户端访问IP：  "+clientIP+":"+clientPort);
            retMsg += transfer(acceptMap);
        }

        logger.info("向客户端发送信息：" + retMsg);
        System.out.println("_________________________________________________________________________________");
        byte[] res = retMsg.getBytes("UTF-8");
        IoBuffer buf = IoBuffer.wrap(res);
        WriteFuture future = session.write(buf);
        // Waits at most 100 ms. A write that has not finished is only logged, not retried, and the
        // handler returns either way.
        future.awaitUninterruptibly(100);
        if (!future.isWritten()) {
            logger.warn("[IMCORE]回复给客户端的数据发送失败！");
        }
    }

    public String  transfer(Map<String,String> dataMap){

        // Any other or missing msgType gets the same reply text as a badly formatted frame.
        if ("login".equals(dataMap.get("msgType"))){
            return userService.addUser(dataMap);
        }else if ("createNe".equals(dataMap.get("msgType"))){
            return neService.addNeInfo(dataMap);
        }else {
            return "Error sending message format";
        }
    }
}
