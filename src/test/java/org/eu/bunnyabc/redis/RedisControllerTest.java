/*
 * Starts the whole application on a random port, seeds a hash in the redis1 database, and checks
 * that POST /redis with that key returns each field value parsed as JSON into one object.
 */
package org.eu.bunnyabc.redis;

import java.util.Map;
import java.util.UUID;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.skyscreamer.jsonassert.JSONAssert;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.data.redis.core.RedisTemplate;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class RedisControllerTest {

    @Autowired
    private TestRestTemplate rest;

    @Resource(name = "redis1Template")
    private RedisTemplate<String, Object> redis1Template;

    private String post(String key) {
        return rest.postForObject("/redis", Map.of("key", key), String.class);
    }

    @Test
    void answersEachHashFieldParsedAsJson() throws Exception {
        // A random suffix keeps runs from colliding on shared Redis data.
        String key = "redis-controller-test:" + UUID.randomUUID();
        redis1Template.opsForHash().putAll(key, Map.of(
                "profile", "{\"name\":\"Ann\",\"age\":30}", "tags", "[\"a\",\"b\"]", "score", "42", "title", "\"hello\""));
        try {
            JSONAssert.assertEquals(
                    "{\"profile\":{\"name\":\"Ann\",\"age\":30},\"tags\":[\"a\",\"b\"],\"score\":42,\"title\":\"hello\"}",
                    post(key), true);
            // A key with no hash must yield an empty object; strict mode also rejects any extra
            // fields.
            JSONAssert.assertEquals("{}", post(key + ":missing"), true);
        } finally {
            // Removes the seeded hash even when an assertion fails.
            redis1Template.delete(key);
        }
    }
}
