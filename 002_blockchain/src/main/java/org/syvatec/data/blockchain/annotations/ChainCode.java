package org.syvatec.data.blockchain.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.data.annotation.Persistent;

/**
 * 主要用来申明 ChainCode 对象
 *
 */

@Persistent
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
public @interface ChainCode {
    /**
     *  channel 名称 （fabric 概念）
     * @return
     */
    String channel();

    /**
     *  ChainCode 名称
     * @return
     */
    String chainCode();

    /**
     *  Chaincode  版本号（升级）
     * @return
     */
    String version();
}
