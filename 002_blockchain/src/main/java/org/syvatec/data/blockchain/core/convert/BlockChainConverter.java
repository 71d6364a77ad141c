/*
 * Gives template code access to the mapping metadata of chain entities, a conversion service and
 * the application context; BlockChainTemplate reads its Fabric client properties from that
 * context.
 */
package org.syvatec.data.blockchain.core.convert;

import org.syvatec.data.blockchain.core.entity.BlockChainPersistentEntity;
import org.syvatec.data.blockchain.core.mapping.BlockChainPersistentProperty;
import org.springframework.context.ApplicationContext;
import org.springframework.core.convert.ConversionService;
import org.springframework.data.mapping.context.MappingContext;

public interface BlockChainConverter {

    /**
     * 获取映射上下文
     * @return
     */
    MappingContext<? extends BlockChainPersistentEntity<?>, BlockChainPersistentProperty> getMappingContext();

    /**
     * 转换服务
     * @return
     */
    ConversionService getConversionService();

    ApplicationContext getApplicationContext();

}
