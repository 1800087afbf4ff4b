/*
 * Checks that the redis2Template bean targets the second Redis settings. One test writes through
 * it and reads the key back with a separate Lettuce client built from the spring.redis.two
 * properties, then confirms redis1Template cannot see that key. The other test starts a fresh
 * non-web context with a host that cannot resolve and expects a write to fail with a connection
 * error.
 */
package org.eu.bunnyabc.redis.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import io.lettuce.core.RedisClient;
import io.lettuce.core.RedisURI;
import io.lettuce.core.api.StatefulRedisConnection;

import java.util.UUID;

import javax.annotation.Resource;

import org.eu.bunnyabc.redis.RedisApplication;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.data.redis.RedisConnectionFailureException;
import org.springframework.data.redis.core.RedisTemplate;

@SpringBootTest
class RedisTemplateConfigurationTest {

    @Resource(name = "redis1Template")
    private RedisTemplate<String, Object> redis1Template;

    @Resource(name = "redis2Template")
    private RedisTemplate<String, Object> redis2Template;

    @Value("${spring.redis.two.host}")
    private String host2;

    @Value("${spring.redis.two.port}")
    private int port2;

    @Value("${spring.redis.two.database}")
    private int db2;

    @Test
    void redis2TemplateWritesToTheSecondDatabase() {
        String key = "redis2-template-test:" + UUID.randomUUID();
        redis2Template.opsForValue().set(key, "value");
        // This client is built apart from Spring, so reading the key proves which host, port and
        // database the template wrote to.
        RedisClient client = RedisClient.create(RedisURI.builder().withHost(host2).withPort(port2).withDatabase(db2).build());
        try (StatefulRedisConnection<String, String> connection = client.connect()) {
            assertEquals("value", connection.sync().get(key));
            // Absence in redis1 shows the two templates use separate databases.
            assertFalse(redis1Template.hasKey(key));
        } finally {
            // Cleanup goes through the template before shutdown, so the key is removed even if an
            // assertion fails.
            redis2Template.delete(key);
            client.shutdown();
        }
    }

    @Test
    void redis2TemplateConnectsToTheHostItsSettingsName() {
        // The .invalid domain never resolves, and overriding only the host shows that the template
        // takes its host from this property.
        try (ConfigurableApplicationContext context = new SpringApplicationBuilder(RedisApplication.class)
                .web(WebApplicationType.NONE).run("--spring.redis.two.host=nohost.invalid")) {
            @SuppressWarnings("unchecked")
            RedisTemplate<String, Object> template = context.getBean("redis2Template", RedisTemplate.class);
            assertThrows(RedisConnectionFailureException.class, () -> template.opsForValue().set("redis2-template-test", "value"));
        }
    }
}
