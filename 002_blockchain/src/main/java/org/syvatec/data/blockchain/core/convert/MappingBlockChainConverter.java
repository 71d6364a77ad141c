/*
 * Default converter. It holds the mapping context it is given, a new DefaultConversionService, and
 * the application context once Spring injects it. When the mapping context is itself
 * context-aware, it receives that application context too. Until setApplicationContext runs,
 * getApplicationContext returns null.
 */
package org.syvatec.data.blockchain.core.convert;

import org.syvatec.data.blockchain.core.entity.BlockChainPersistentEntity;
import org.syvatec.data.blockchain.core.mapping.BlockChainPersistentProperty;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.core.convert.ConversionService;
import org.springframework.core.convert.support.DefaultConversionService;
import org.springframework.core.convert.support.GenericConversionService;
import org.springframework.data.mapping.context.MappingContext;
import org.springframework.util.Assert;

public class MappingBlockChainConverter implements BlockChainConverter, ApplicationContextAware {
    private final MappingContext<? extends BlockChainPersistentEntity<?>, BlockChainPersistentProperty> mappingContext;
    /**
     * Built for each instance with Spring's default converters registered; nothing here adds more.
     */
    private final GenericConversionService conversionService;
    /**
     * BlockChainTemplate reads the Environment from this context.
     */
    private ApplicationContext applicationContext;

    public MappingBlockChainConverter(MappingContext<? extends BlockChainPersistentEntity<?>, BlockChainPersistentProperty> mappingContext) {
        // A null mapping context fails here with an IllegalArgumentException rather than later, at
        // the first lookup.
        Assert.notNull(mappingContext, "MappingContext must not be null!");
        this.mappingContext = mappingContext;
        this.conversionService = new DefaultConversionService();
    }


    @Override
    public MappingContext<? extends BlockChainPersistentEntity<?>, BlockChainPersistentProperty> getMappingContext() {
        return this.mappingContext;
    }

    @Override
    public ConversionService getConversionService() {
        return conversionService;
    }

    @Override
    public ApplicationContext getApplicationContext() {
        return applicationContext;
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
        // Only a context-aware mapping context receives the context; any other is left unchanged.
        if(mappingContext instanceof ApplicationContextAware){
            ((ApplicationContextAware) mappingContext).setApplicationContext(applicationContext);
        }
    }
}
