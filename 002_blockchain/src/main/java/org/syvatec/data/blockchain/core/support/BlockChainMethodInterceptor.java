/*
 * Wraps each call on a blockchain repository proxy and hands it unchanged to the rest of the chain
 * via proceed, returning its result; the repository metadata given at construction is only stored.
 */
package org.syvatec.data.blockchain.core.support;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.springframework.data.repository.core.RepositoryInformation;

/**
 * @Package org.syvatec.data.blockchain.core.support
 */
public class BlockChainMethodInterceptor implements MethodInterceptor {
    private RepositoryInformation repositoryInformation;

    public BlockChainMethodInterceptor(RepositoryInformation repositoryInformation) {
        this.repositoryInformation = repositoryInformation;
    }

    @Override
    public Object invoke(MethodInvocation methodInvocation) throws Throwable {
        return methodInvocation.proceed();
    }

}
