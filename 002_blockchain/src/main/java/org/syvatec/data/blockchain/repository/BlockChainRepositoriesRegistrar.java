/*
 * Registers repository bean definitions when the EnableBcRepositories annotation is present,
 * delegating scanning and bean setup to BlockChainRepositoryConfigExtension.
 */
package org.syvatec.data.blockchain.repository;

import java.lang.annotation.Annotation;

import org.springframework.data.repository.config.RepositoryBeanDefinitionRegistrarSupport;
import org.springframework.data.repository.config.RepositoryConfigurationExtension;

/**
 * @Package org.syvatec.data.blockchain.repository
 */
public class BlockChainRepositoriesRegistrar extends RepositoryBeanDefinitionRegistrarSupport {
    @Override
    protected Class<? extends Annotation> getAnnotation() {
        return EnableBcRepositories.class;
    }

    @Override
    protected RepositoryConfigurationExtension getExtension() {
        return new BlockChainRepositoryConfigExtension();
    }
}
