/*
 * Spring factory bean that produces one blockchain repository proxy per interface. The config
 * extension injects the operations bean through setBlockChainOperations, and afterPropertiesSet
 * then checks it before the factory is created.
 */
package org.syvatec.data.blockchain.repository;

import java.io.Serializable;

import org.syvatec.data.blockchain.core.BlockChainOperations;
import org.springframework.data.repository.Repository;
import org.springframework.data.repository.core.support.RepositoryFactoryBeanSupport;
import org.springframework.data.repository.core.support.RepositoryFactorySupport;
import org.springframework.util.Assert;

/**
 * @Package org.syvatec.data.blockchain.repository
 */
public class BlockChainRepositoryFactoryBean<T extends Repository<S,ID>,S,ID extends Serializable> extends RepositoryFactoryBeanSupport<T,S,ID> {

    private BlockChainOperations operations;

    public BlockChainRepositoryFactoryBean(Class<? extends T> repositoryInterface) {
        super(repositoryInterface);
    }

    public void setBlockChainOperations(BlockChainOperations operations) {
        Assert.notNull(operations, "BlockChainOperations must not be null!");
        // Also hands the converter's mapping context to the base class, so both come from the same
        // operations.
        setMappingContext(operations.getBlockChainConverter().getMappingContext());
        this.operations = operations;
    }

    @Override
    public void afterPropertiesSet() {
        super.afterPropertiesSet();
        // Checked after the base setup so a missing property fails at startup rather than at first
        // use.
        Assert.notNull(operations, "BlockChainOperations must be configured!");
    }

    @Override
    protected RepositoryFactorySupport createRepositoryFactory() {
        return new BlockChainRepositoryFactory(operations);
    }

}
