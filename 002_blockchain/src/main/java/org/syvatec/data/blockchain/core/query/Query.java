package org.syvatec.data.blockchain.core.query;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 查询注解，用于查询接口方法
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
@Documented
public @interface Query {

    /**
     * 执行参数
     *
     * @return
     */
    String value() default "";

    /**
     * 在适用的情况下，配置要使用的命名查询的名称
     *
     * @return
     */
    String name() default "";
}
