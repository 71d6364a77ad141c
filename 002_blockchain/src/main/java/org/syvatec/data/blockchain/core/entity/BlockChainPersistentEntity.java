package org.syvatec.data.blockchain.core.entity;

import org.syvatec.data.blockchain.core.mapping.BlockChainPersistentProperty;
import org.springframework.data.mapping.PersistentEntity;

/**
 * 区块链实体的元数据，取自实体类上的 {@link org.syvatec.data.blockchain.annotations.ChainCode}
 *
 */
public interface BlockChainPersistentEntity<T> extends PersistentEntity<T, BlockChainPersistentProperty> {

    /**
     *  channel 名称
     * @return
     */
    String getChannel();

    /**
     *  ChainCode 名称
     * @return
     */
    String getChainCode();

    /**
     *  ChainCode 版本号
     * @return
     */
    String getVersion();
}
