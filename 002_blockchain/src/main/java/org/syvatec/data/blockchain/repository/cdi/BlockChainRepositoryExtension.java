/*
 * Works in two container phases. While beans are processed it records every bean whose types
 * include BlockChainOperations, keyed by that bean's qualifier set. After discovery it pairs each
 * repository interface found by the base class with the operations bean that has exactly the same
 * qualifiers, then adds the resulting repository bean to the container.
 */
package org.syvatec.data.blockchain.repository.cdi;

import java.lang.annotation.Annotation;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.enterprise.event.Observes;
import javax.enterprise.inject.UnsatisfiedResolutionException;
import javax.enterprise.inject.spi.AfterBeanDiscovery;
import javax.enterprise.inject.spi.Bean;
import javax.enterprise.inject.spi.BeanManager;
import javax.enterprise.inject.spi.ProcessBean;

import org.syvatec.data.blockchain.core.BlockChainOperations;
import org.springframework.data.repository.cdi.CdiRepositoryExtensionSupport;

/**
 * CDI extension that creates a {@link BlockChainRepositoryBean} for each repository interface
 * found, backed by the application's BlockChainOperations bean with the same qualifiers.
 */
public class BlockChainRepositoryExtension extends CdiRepositoryExtensionSupport {

    /**
     * Filled during bean processing and read only after discovery, so every operations bean is
     * known before any repository is built; two beans with an equal qualifier set leave only the
     * later one.
     */
    private final Map<Set<Annotation>, Bean<BlockChainOperations>> blockChainOperationsMap = new HashMap<>();

    <T> void processBean(@Observes ProcessBean<T> processBean) {
        Bean<T> bean = processBean.getBean();
        if (bean.getTypes().contains(BlockChainOperations.class)) {
            // The qualifiers are copied into a HashSet so that a lookup by the repository's
            // qualifier set compares contents, whatever set type the container hands back.
            blockChainOperationsMap.put(new HashSet<>(bean.getQualifiers()), (Bean<BlockChainOperations>) bean);
        }
    }

    void afterBeanDiscovery(@Observes AfterBeanDiscovery afterBeanDiscovery, BeanManager beanManager) {
        for (Entry<Class<?>, Set<Annotation>> entry : getRepositoryTypes()) {
            Class<?> repositoryType = entry.getKey();
            Set<Annotation> qualifiers = entry.getValue();
            // The sets must match exactly: an operations bean with one extra qualifier does not
            // satisfy a repository that asks for fewer.
            Bean<BlockChainOperations> blockChainOperationsBean = blockChainOperationsMap.get(qualifiers);
            if (blockChainOperationsBean == null) {
                // Thrown from a container lifecycle observer, this stops the container from
                // starting instead of leaving the repository unresolved.
                throw new UnsatisfiedResolutionException(String.format("Unable to resolve a bean for '%s' with qualifiers %s.",
                        BlockChainOperations.class.getName(), qualifiers));
            }
            BlockChainRepositoryBean<?> repositoryBean = new BlockChainRepositoryBean<>(blockChainOperationsBean, qualifiers,
                    repositoryType, beanManager, getCustomImplementationDetector());
            // registerBean lets the base support class track the bean, while addBean is what makes
            // it available for injection.
            registerBean(repositoryBean);
            afterBeanDiscovery.addBean(repositoryBean);
        }
    }
}
