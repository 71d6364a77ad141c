package org.syvatec.data.blockchain.core.entity;

import org.syvatec.data.blockchain.annotations.ChainCode;
import org.syvatec.data.blockchain.core.mapping.BlockChainPersistentProperty;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.data.mapping.model.BasicPersistentEntity;
import org.springframework.data.util.TypeInformation;

/**
 * Takes channel, chainCode and version from the type's @ChainCode. A type without it, such as a
 * nested property type, leaves all three null.
 */
public class SimpleBlockChainPersistentEntity<T> extends BasicPersistentEntity<T, BlockChainPersistentProperty>
        implements BlockChainPersistentEntity<T>, ApplicationContextAware {

    private final String channel;
    private final String chainCode;
    private final String version;

    public SimpleBlockChainPersistentEntity(TypeInformation<T> typeInformation) {
        super(typeInformation);
        ChainCode chainCodeAnnotation = typeInformation.getType().getAnnotation(ChainCode.class);
        this.channel = chainCodeAnnotation == null ? null : chainCodeAnnotation.channel();
        this.chainCode = chainCodeAnnotation == null ? null : chainCodeAnnotation.chainCode();
        this.version = chainCodeAnnotation == null ? null : chainCodeAnnotation.version();
    }

    @Override
    public String getChannel() {
        return channel;
    }

    @Override
    public String getChainCode() {
        return chainCode;
    }

    @Override
    public String getVersion() {
        return version;
    }

    @Override
    public void setApplicationContext(ApplicationContext context) throws BeansException {
        // The entity's values come from @ChainCode alone; nothing here depends on the context.
    }
}
