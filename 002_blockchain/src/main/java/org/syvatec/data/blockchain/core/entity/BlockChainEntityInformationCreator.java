package org.syvatec.data.blockchain.core.entity;

import java.io.Serializable;

/**
 * 根据实体类创建 {@link BlockChainEntityInformation}
 *
 */
public interface BlockChainEntityInformationCreator {

    <T, ID extends Serializable> BlockChainEntityInformation<T, ID> getEntityInformation(Class<T> domainClass);
}
