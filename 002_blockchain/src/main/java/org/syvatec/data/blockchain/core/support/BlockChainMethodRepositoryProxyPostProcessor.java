/*
 * Hooks into Spring Data proxy creation: for each repository proxy built, postProcess adds a
 * BlockChainMethodInterceptor bound to that repository's metadata, so every repository method call
 * passes through it.
 */
package org.syvatec.data.blockchain.core.support;

import org.springframework.aop.framework.ProxyFactory;
import org.springframework.data.repository.core.RepositoryInformation;
import org.springframework.data.repository.core.support.RepositoryProxyPostProcessor;

/**
 * @Package org.syvatec.data.blockchain.core.support
 */
public class BlockChainMethodRepositoryProxyPostProcessor implements RepositoryProxyPostProcessor {

    @Override
    public void postProcess(ProxyFactory proxyFactory, RepositoryInformation repositoryInformation) {
        proxyFactory.addAdvice(new BlockChainMethodInterceptor(repositoryInformation));
    }
}
