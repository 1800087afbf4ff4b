/*
 * Starts the Spring Boot application, whose component scanning and auto-configuration pick up the
 * Redis configuration and controller.
 */
package org.eu.bunnyabc.redis;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class RedisApplication {

    public static void main(String[] args) {
        SpringApplication.run(RedisApplication.class, args);
    }
}
