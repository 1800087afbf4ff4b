/*
 * Builds two independent Redis connections from the spring.redis.one and spring.redis.two property
 * groups and exposes a RedisTemplate over each. Each connection factory is created from an
 * injected host and port. Each template bean receives its factory by qualifier and is then
 * configured by initRedisTemplate. The first factory and template are marked primary, so any
 * unqualified injection of either type gets the first server. Code reaches the second server only
 * by the bean name redis2Template.
 */
package org.eu.bunnyabc.redis.config;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.connection.lettuce.LettuceConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.Jackson2JsonRedisSerializer;
import org.springframework.data.redis.serializer.RedisSerializer;
import org.springframework.data.redis.serializer.StringRedisSerializer;

@Configuration
public class RedisTemplateConfiguration {

    private static final Logger LOGGER = LoggerFactory.getLogger(RedisTemplateConfiguration.class);

    /**
     * Injected from the spring.redis.one group; no defaults are given, so startup fails if one of
     * these placeholders cannot be resolved.
     */
    @Value("${spring.redis.one.host}")
    private String host1;

    @Value("${spring.redis.one.port}")
    private Integer port1;

    @Value("${spring.redis.one.password}")
    private String passwd1;

    @Value("${spring.redis.one.database}")
    private Integer db1;

    /**
     * The same four settings for the second server, read from the spring.redis.two group.
     */
    @Value("${spring.redis.two.host}")
    private String host2;

    @Value("${spring.redis.two.port}")
    private Integer port2;

    @Value("${spring.redis.two.password}")
    private String passwd2;

    @Value("${spring.redis.two.database}")
    private Integer db2;

    private static final int MAX_IDLE = 1000;

    private static final int MAX_TOTAL = 1024;

    private static final long MAX_WAIT_MILLIS = 100000;

    /**
     * Primary, so this factory is chosen whenever a RedisConnectionFactory is injected without a
     * qualifier.
     */
    @Primary
    @Bean(name = "primaryRedisConnectionFactory")
    @ConfigurationProperties(prefix = "spring.redis.one")
    public RedisConnectionFactory primaryRedisConnectionFactory() {
        return new LettuceConnectionFactory(host1, port1);
    }

    @Primary
    @Bean(name = "redis1Template")
    public RedisTemplate<String, Object> primaryRedisTemplate(@Qualifier("primaryRedisConnectionFactory") RedisConnectionFactory redisConnectionFactory) {
        return initRedisTemplate(redisConnectionFactory, new RedisTemplate<>());
    }

    @Bean(name = "secondaryRedisConnectionFactory")
    @ConfigurationProperties(prefix = "spring.redis.two")
    public RedisConnectionFactory secondaryRedisConnectionFactory() {
        return new LettuceConnectionFactory(host2, port2);
    }


    /**
     * Not primary, so it is only obtained by the name redis2Template or a matching qualifier.
     */
    @Bean(name = "redis2Template")
    public RedisTemplate<String, Object> secondaryRedisTemplate(@Qualifier("secondaryRedisConnectionFactory") RedisConnectionFactory redisConnectionFactory) {
        return initRedisTemplate(redisConnectionFactory, new RedisTemplate<>());
    }

    /**
     * Produces a JSON serializer whose mapper reads and writes fields of any visibility and embeds
     * class type information for non-final types, so such values can be deserialized back to their
     * original classes.
     */
    private Jackson2JsonRedisSerializer<Object> jacksonSerializer() {
        Jackson2JsonRedisSerializer<Object> jackson2JsonRedisSerializer = new Jackson2JsonRedisSerializer<>(Object.class);
        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.ANY);
        objectMapper.enableDefaultTyping(ObjectMapper.DefaultTyping.NON_FINAL);
        jackson2JsonRedisSerializer.setObjectMapper(objectMapper);

        return jackson2JsonRedisSerializer;
    }

    /**
     * Wires the given factory into the given template and uses string serialization for keys,
     * values, hash keys and hash values, so every stored item is plain UTF-8 text.
     * afterPropertiesSet must run last because the template initializes itself from the factory
     * and serializers set above.
     */
    private RedisTemplate<String, Object> initRedisTemplate(RedisConnectionFactory lettuceConnectionFactory, RedisTemplate<String, Object> redisTemplate) {
        Jackson2JsonRedisSerializer<Object> jackson2JsonRedisSerializer = jacksonSerializer();

        // 配置连接工厂
        redisTemplate.setConnectionFactory(lettuceConnectionFactory);

        // 使用StringRedisSerializer来序列化和反序列化redis的key值
        RedisSerializer<String> stringSerializer = new StringRedisSerializer();
        redisTemplate.setKeySerializer(stringSerializer);
        redisTemplate.setValueSerializer(stringSerializer);
        // 设置hash key 和value序列化模式
        redisTemplate.setHashKeySerializer(stringSerializer);
        // Hash values come back as Strings, which RedisController relies on when it casts each
        // field value before parsing it as JSON.
        redisTemplate.setHashValueSerializer(stringSerializer);
        redisTemplate.afterPropertiesSet();

        return redisTemplate;
    }

}
