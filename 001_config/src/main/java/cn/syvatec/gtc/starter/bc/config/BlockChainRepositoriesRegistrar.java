/*
 * Supplies the three hooks Spring Boot's repository registrar base class needs: the annotation
 * whose attributes are read, a class carrying that annotation with its default attributes, and the
 * store-specific extension that turns the scanned interfaces into bean definitions.
 */
package cn.syvatec.gtc.starter.bc.config;

import java.lang.annotation.Annotation;

import org.syvatec.data.blockchain.repository.BlockChainRepositoryConfigExtension;
import org.syvatec.data.blockchain.repository.EnableBcRepositories;
import org.springframework.boot.autoconfigure.data.AbstractRepositoryConfigurationSourceSupport;
import org.springframework.data.repository.config.RepositoryConfigurationExtension;

/**
 * 注册应用自动配置包中的区块链仓储，效果等同于在应用上声明 @EnableBcRepositories
 */
class BlockChainRepositoriesRegistrar extends AbstractRepositoryConfigurationSourceSupport {

    @Override
    protected Class<? extends Annotation> getAnnotation() {
        return EnableBcRepositories.class;
    }

    @Override
    protected Class<?> getConfiguration() {
        return EnableBcRepositoriesConfiguration.class;
    }

    @Override
    protected RepositoryConfigurationExtension getRepositoryConfigurationExtension() {
        return new BlockChainRepositoryConfigExtension();
    }

    /**
     * Only its default annotation attributes matter here, because the base packages come from the
     * application's auto-configuration packages and not from this class's package.
     */
    @EnableBcRepositories
    private static class EnableBcRepositoriesConfiguration {
    }
}
