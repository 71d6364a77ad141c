/*
 * Adds to Spring Data's entity information the channel, chaincode name and version that a
 * repository needs, beside the id type, to address the entity's chaincode.
 */
package org.syvatec.data.blockchain.core.entity;

import java.io.Serializable;

import org.springframework.data.repository.core.EntityInformation;

/**
 * 仓储使用的实体信息，附带实体的 channel、chainCode 与版本号
 *
 */
public interface BlockChainEntityInformation<T, ID extends Serializable> extends EntityInformation<T, ID> {

    String getChannel();

    String getChainCode();

    String getVersion();
}
