/*
 * Exposes POST /redis, which reads the Redis hash named by the request's key field and returns its
 * fields as a JSON object. Before each use it points the shared RedisUtil at the primary template,
 * then logs whether the key exists and reads every hash entry. Each field value is stored as JSON
 * text and parsed back into a structured value for the response.
 */
package org.eu.bunnyabc.redis.controller;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson2.JSON;

import java.util.Map;

import javax.annotation.Resource;

import org.eu.bunnyabc.redis.utils.RedisUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class RedisController {
    private static final Logger logger = LoggerFactory.getLogger(RedisController.class);

    @Resource(name = "redis1Template")
    private RedisTemplate<String, Object> redisTemplate;


    @Resource
    private RedisUtil redisUtil;


    @PostMapping("/redis")
    public JSONObject demo(@RequestBody JSONObject json) {
        // Done on every request, before any RedisUtil call, so the helper talks to the first Redis
        // server.
        redisUtil.setRedisTemplate(redisTemplate);
        String key = json.getString("key");
        logger.info("key: {}", key);
        // Only logged; the hash is read whatever the result.
        boolean hasKey = redisUtil.hasKey(key);
        logger.info("key in redis: {}", hasKey);
        Map<Object, Object> redisValueMap = redisUtil.hmget(key);
        JSONObject resp = new JSONObject();
        // Example: a field a holding the text {"x":1} yields the response {"a":{"x":1}}.
        for (Object k : redisValueMap.keySet()) {
            resp.put((String) k, JSON.parse((String) redisValueMap.get(k)));
        }
        return resp;
    }

}
