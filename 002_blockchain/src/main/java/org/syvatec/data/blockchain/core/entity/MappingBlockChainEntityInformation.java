/*
 * Adapts a BlockChainPersistentEntity to Spring Data entity information: the base class derives
 * the id and entity type from the entity, and the three chaincode getters read straight through to
 * it.
 */
package org.syvatec.data.blockchain.core.entity;

import java.io.Serializable;

import org.springframework.data.repository.core.support.PersistentEntityInformation;

/**
 * Entity information backed by a {@link BlockChainPersistentEntity}.
 */
public class MappingBlockChainEntityInformation<T, ID extends Serializable> extends PersistentEntityInformation<T, ID>
        implements BlockChainEntityInformation<T, ID> {

    /**
     * Held again here so the chaincode getters can delegate without casting the base class's
     * entity.
     */
    private final BlockChainPersistentEntity<T> persistentEntity;

    public MappingBlockChainEntityInformation(BlockChainPersistentEntity<T> persistentEntity) {
        super(persistentEntity);
        this.persistentEntity = persistentEntity;
    }

    @Override
    public String getChannel() {
        return persistentEntity.getChannel();
    }

    @Override
    public String getChainCode() {
        return persistentEntity.getChainCode();
    }

    @Override
    public String getVersion() {
        return persistentEntity.getVersion();
    }
}
