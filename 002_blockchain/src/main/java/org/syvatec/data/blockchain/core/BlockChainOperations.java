package org.syvatec.data.blockchain.core;

import org.syvatec.data.blockchain.core.convert.BlockChainConverter;
import org.syvatec.data.blockchain.core.entity.BlockChainPersistentEntity;
import org.syvatec.data.blockchain.core.query.OperationCmd;

/**
 * 所有的区块链操作的动作规范
 *
 *
 */
public interface BlockChainOperations {
    /**
     * Returns the {@link BlockChainConverter} used in this {@link BlockChainOperations}.
     * @return
     */
    BlockChainConverter getBlockChainConverter();

    /**
     *  执行区块链命令
     * @param cmd
     * @return
     */
    String execute(OperationCmd cmd, Class<?> entityClass);

    /**
     * Returns the {@link BlockChainPersistentEntity} for the given {@link Class}.
     *
     * @param clazz
     * @return
     */
    BlockChainPersistentEntity getPersistentEntityFor(Class clazz);

}
