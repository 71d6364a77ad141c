/*
 * Concrete repository target for String IDs, created by BlockChainRepositoryFactory with entity
 * metadata and operations.
 */
package org.syvatec.data.blockchain.repository;

import org.syvatec.data.blockchain.core.BlockChainOperations;
import org.syvatec.data.blockchain.core.entity.BlockChainEntityInformation;

/**
 * @Package org.syvatec.data.blockchain.repository
 */
public class SimpleBlockChainRepository<T> extends AbstractBlockChainRepository<T, String> {

    /**
     * Leaves the entity class unresolved; getEntityClass cannot resolve it on this class itself,
     * only in a subclass.
     */
    public SimpleBlockChainRepository() {
    }


    public SimpleBlockChainRepository(BlockChainEntityInformation<T, String> metadata,
                                        BlockChainOperations blockChainOperations) {
        super(metadata, blockChainOperations);
    }

    public SimpleBlockChainRepository(BlockChainOperations blockChainOperations) {
        super(blockChainOperations);
    }

    @Override
    protected String stringIdRepresentation(String id) {
        // String IDs are sent as-is.
        return id;
    }
}
