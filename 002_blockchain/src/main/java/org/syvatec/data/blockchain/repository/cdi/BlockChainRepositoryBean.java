/*
 * Makes Spring Data repositories available as CDI beans backed by a block chain operations bean.
 * When the container needs a repository, create looks up the BlockChainOperations instance, builds
 * a BlockChainRepositoryFactory around it and returns the repository it produces. The repository
 * also takes its scope from the operations bean.
 */
package org.syvatec.data.blockchain.repository.cdi;

import java.lang.annotation.Annotation;
import java.util.Set;

import javax.enterprise.context.spi.CreationalContext;
import javax.enterprise.inject.spi.Bean;
import javax.enterprise.inject.spi.BeanManager;

import org.syvatec.data.blockchain.core.BlockChainOperations;
import org.syvatec.data.blockchain.repository.BlockChainRepositoryFactory;
import org.springframework.data.repository.cdi.CdiRepositoryBean;
import org.springframework.data.repository.config.CustomRepositoryImplementationDetector;
import org.springframework.util.Assert;

public class BlockChainRepositoryBean<T> extends CdiRepositoryBean<T> {

    /**
     * Operations bean that every created repository is built on. It also supplies the scope.
     */
    private final Bean<BlockChainOperations> blockChainOperationsBean;

    public BlockChainRepositoryBean(Bean<BlockChainOperations> operations, Set<Annotation> qualifiers, Class<T> repositoryType, BeanManager beanManager, CustomRepositoryImplementationDetector detector) {
        super(qualifiers, repositoryType, beanManager, detector);
        // Fails at construction with IllegalArgumentException, so a null dependency never reaches
        // create.
        Assert.notNull(operations, "Cannot create repository with 'null' for BlockChainOperations.");
        this.blockChainOperationsBean = operations;
    }

    protected T create(CreationalContext<T> creationalContext, Class<T> repositoryType, Object customImplementation) {
        // The operations instance is resolved on each create call, so each repository gets its own
        // factory.
        BlockChainOperations blockChainOperations = getDependencyInstance(blockChainOperationsBean, BlockChainOperations.class);
        BlockChainRepositoryFactory blockChainRepositoryFactory = new BlockChainRepositoryFactory(blockChainOperations);
        return blockChainRepositoryFactory.getRepository(repositoryType, customImplementation);
    }

    public Class<? extends Annotation> getScope() {
        // Repositories live in the same scope as the operations instance they wrap.
        return blockChainOperationsBean.getScope();
    }

}
