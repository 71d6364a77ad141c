/*
 * Tells Spring Data's repository scanning how to set up blockchain repositories: which factory
 * bean class to use, which interfaces or annotated domain types count as blockchain repositories,
 * and how to wire the operations bean into each factory bean from either annotation or XML
 * configuration.
 */
package org.syvatec.data.blockchain.repository;

import java.lang.annotation.Annotation;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import org.syvatec.data.blockchain.annotations.ChainCode;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.core.annotation.AnnotationAttributes;
import org.springframework.data.repository.config.AnnotationRepositoryConfigurationSource;
import org.springframework.data.repository.config.RepositoryConfigurationExtensionSupport;
import org.springframework.data.repository.config.XmlRepositoryConfigurationSource;
import org.w3c.dom.Element;

/**
 * @Package org.syvatec.data.blockchain.repository
 */
public class BlockChainRepositoryConfigExtension extends RepositoryConfigurationExtensionSupport {

    @Override
    public String getRepositoryFactoryClassName() {
        return BlockChainRepositoryFactoryBean.class.getName();
    }

    @Override
    protected String getModulePrefix() {
        // Prefix Spring Data uses when naming module-specific configuration for this store.
        return "blockChain";
    }

    @Override
    public void postProcess(BeanDefinitionBuilder builder, AnnotationRepositoryConfigurationSource config) {
        AnnotationAttributes attributes = config.getAttributes();
        // The blockChainTemplateRef attribute names the bean injected into the factory bean's
        // blockChainOperations property.
        builder.addPropertyReference("blockChainOperations", attributes.getString("blockChainTemplateRef"));

    }

    @Override
    public void postProcess(BeanDefinitionBuilder builder, XmlRepositoryConfigurationSource config) {
        Element element = config.getElement();
        // XML counterpart of the annotation attribute, read from blockchain-template-ref on the
        // configuring element.
        builder.addPropertyReference("blockChainOperations", element.getAttribute("blockchain-template-ref"));
    }

    @Override
    protected Collection<Class<? extends Annotation>> getIdentifyingAnnotations() {
        // Domain types annotated with ChainCode, or repositories extending BlockChainRepository,
        // are claimed by this module.
        return Collections.singleton(ChainCode.class);
    }

    @Override
    protected Collection<Class<?>> getIdentifyingTypes() {
        return Arrays.asList(BlockChainRepository.class);
    }
}
