/*
 * Starts the Spring Boot application, and the scan annotation turns every mapper interface in the
 * dao package into an injectable bean.
 */
package com.ixroto.gz;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
@MapperScan("com.ixroto.gz.dao")
public class GzApplication {
    public static void main(String[] args) {
        SpringApplication.run(GzApplication.class, args);
    }
}
