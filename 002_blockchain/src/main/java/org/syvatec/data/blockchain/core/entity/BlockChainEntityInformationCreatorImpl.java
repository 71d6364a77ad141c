/*
 * Looks up the domain class in the mapping context and wraps the resulting persistent entity, so
 * the id comes from Spring Data's metadata and the chaincode coordinates come from that entity.
 */
package org.syvatec.data.blockchain.core.entity;

import java.io.Serializable;

import org.syvatec.data.blockchain.core.mapping.BlockChainPersistentProperty;
import org.springframework.data.mapping.context.MappingContext;
import org.springframework.util.Assert;

/**
 * Builds entity information from the persistent entities of the given mapping context.
 */
public class BlockChainEntityInformationCreatorImpl implements BlockChainEntityInformationCreator {

    /**
     * The wildcard entity type accepts any mapping context whose entities implement
     * BlockChainPersistentEntity.
     */
    private final MappingContext<? extends BlockChainPersistentEntity<?>, BlockChainPersistentProperty> mappingContext;

    public BlockChainEntityInformationCreatorImpl(MappingContext<? extends BlockChainPersistentEntity<?>, BlockChainPersistentProperty> mappingContext) {
        Assert.notNull(mappingContext, "MappingContext must not be null!");
        this.mappingContext = mappingContext;
    }

    @Override
    public <T, ID extends Serializable> BlockChainEntityInformation<T, ID> getEntityInformation(Class<T> domainClass) {
        // The cast rests on the context's declared entity type. A type that the context does not
        // map comes back as null and is stopped by the assertion below.
        BlockChainPersistentEntity<T> persistentEntity = (BlockChainPersistentEntity<T>) mappingContext.getPersistentEntity(domainClass);
        // Assert.notNull throws IllegalArgumentException with this message, so a class with no
        // mapping fails here rather than inside the wrapper.
        Assert.notNull(persistentEntity, "Unable to obtain mapping metadata for " + domainClass);
        // A new wrapper is created on every call; nothing is cached here.
        return new MappingBlockChainEntityInformation<>(persistentEntity);
    }
}
