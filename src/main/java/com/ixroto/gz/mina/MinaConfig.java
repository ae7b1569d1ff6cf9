/*
 * Builds and binds a UDP server while the Spring context starts. The acceptor bean wires in a
 * thread-pool filter, the message handler and a session recycler, applies socket buffer and reuse
 * options, and binds to the port taken from udpserver.port.
 */
package com.ixroto.gz.mina;

import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

import org.apache.mina.core.service.IoAcceptor;
import org.apache.mina.core.service.IoHandler;
import org.apache.mina.core.session.ExpiringSessionRecycler;
import org.apache.mina.filter.executor.ExecutorFilter;
import org.apache.mina.transport.socket.DatagramSessionConfig;
import org.apache.mina.transport.socket.nio.NioDatagramAcceptor;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class MinaConfig {
    /**
     * 将配置文件中的服务器端口绑定到port成员变量
     */
    @Value("${udpserver.port}")
    private Integer port;
    @Bean
    public IoHandler ioHandler() {
        return new EchoSeverHandler();
    }
    /**
     * 创建线程池
     *
     * @return
     */
    @Bean
    public ExecutorFilter executorFilter() {
        // A cached pool creates threads as messages arrive and reuses idle ones, so handlers run
        // off the acceptor's I/O thread.
        return new ExecutorFilter(Executors.newCachedThreadPool());
    }
    /**
     *
     * 设置session超时时间，到期之后将被清除（单位秒）
     * @return
     */
    @Bean
    public ExpiringSessionRecycler expiringSessionRecycler(){
        // UDP has no connections, so the per-remote-address sessions are kept by this recycler
        // with a time-to-live of 15000 seconds.
        return new ExpiringSessionRecycler(15000);
    }
    /**
     * 设置服务器端口
     * @return
     */
    @Bean
    public InetSocketAddress inetSocketAddress(){
        return new InetSocketAddress(port);
    }
    /**
     * NioDatagramAcceptor构造方法
     * @return
     * @throws Exception
     */
    @Bean
    public IoAcceptor ioAcceptor() throws Exception {
        NioDatagramAcceptor acceptor = new NioDatagramAcceptor();
        //加入线程池
        acceptor.getFilterChain().addLast("threadPool", executorFilter());
        //设置请求处理类
        acceptor.setHandler(ioHandler());
        //设置session回收方式
        acceptor.setSessionRecycler(expiringSessionRecycler());
        DatagramSessionConfig dcfg = acceptor.getSessionConfig();
        //设置地址重用
        dcfg.setReuseAddress(true);
        //设置接收缓冲区的字节数
        dcfg.setReceiveBufferSize(1024);
        //设置发送缓冲区的字节数
        dcfg.setSendBufferSize(1024);
        //绑定服务器端口
        acceptor.bind(inetSocketAddress());
        System.out.println("[IMCORE]UDP服务器正在端口 " + port + " 上监听中...");
        return acceptor;
    }

}
