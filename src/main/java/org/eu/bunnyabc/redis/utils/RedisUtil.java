/*
 * Wraps a RedisTemplate with a key-existence check and a whole-hash read; setRedisTemplate must be
 * called before either, since the field is not injected and starts null.
 */
package org.eu.bunnyabc.redis.utils;

import java.util.Map;

import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Component;

/**
 * Redis helper; every call goes through the template last set with setRedisTemplate.
 */
@Component
public class RedisUtil {

    private RedisTemplate<String, Object> redisTemplate;

    public void setRedisTemplate(RedisTemplate<String, Object> redisTemplate) {
        this.redisTemplate = redisTemplate;
    }

    public boolean hasKey(String key) {
        // A null reply from hasKey counts as absent.
        return Boolean.TRUE.equals(redisTemplate.hasKey(key));
    }

    public Map<Object, Object> hmget(String key) {
        return redisTemplate.opsForHash().entries(key);
    }
}
