/*
 * Builds blockchain repository proxies for Spring Data. For each repository interface it checks
 * the ID type, creates a SimpleBlockChainRepository target by reflection with entity metadata and
 * the shared BlockChainOperations, and answers query methods through BlockChainPartQuery. Each
 * proxy also gets the method interceptor via the post-processor registered in the constructor.
 */
package org.syvatec.data.blockchain.repository;

import java.io.Serializable;
import java.lang.reflect.Method;

import org.syvatec.data.blockchain.core.BlockChainOperations;
import org.syvatec.data.blockchain.core.entity.BlockChainEntityInformation;
import org.syvatec.data.blockchain.core.entity.BlockChainEntityInformationCreator;
import org.syvatec.data.blockchain.core.entity.BlockChainEntityInformationCreatorImpl;
import org.syvatec.data.blockchain.core.query.BlockChainPartQuery;
import org.syvatec.data.blockchain.core.query.BlockChainQueryMethod;
import org.syvatec.data.blockchain.core.support.BlockChainMethodRepositoryProxyPostProcessor;
import org.springframework.data.projection.ProjectionFactory;
import org.springframework.data.querydsl.QueryDslPredicateExecutor;
import org.springframework.data.querydsl.QueryDslUtils;
import org.springframework.data.repository.core.NamedQueries;
import org.springframework.data.repository.core.RepositoryInformation;
import org.springframework.data.repository.core.RepositoryMetadata;
import org.springframework.data.repository.core.support.RepositoryFactorySupport;
import org.springframework.data.repository.query.QueryLookupStrategy;
import org.springframework.data.repository.query.RepositoryQuery;
import org.springframework.util.Assert;

/**
 * @Package org.syvatec.data.blockchain.repository
 */
public class BlockChainRepositoryFactory extends RepositoryFactorySupport{
    private final BlockChainOperations blockChainOperations;
    private final BlockChainEntityInformationCreator entityInformationCreator;

    public BlockChainRepositoryFactory(BlockChainOperations blockChainOperations) {
        Assert.notNull(blockChainOperations, "BlockChainOperations must not be null!");
        this.blockChainOperations = blockChainOperations;
        // Entity metadata is derived from the converter's mapping context of the operations passed
        // in.
        this.entityInformationCreator = new BlockChainEntityInformationCreatorImpl(blockChainOperations.getBlockChainConverter().getMappingContext());
        // Registered once here, so every proxy this factory creates receives the interceptor.
        addRepositoryProxyPostProcessor(new BlockChainMethodRepositoryProxyPostProcessor());
    }

    @Override
    public <T, ID extends Serializable> BlockChainEntityInformation<T, ID> getEntityInformation(Class<T> domainClass) {
        return entityInformationCreator.getEntityInformation(domainClass);
    }
    @Override
    protected Object getTargetRepository(RepositoryInformation metadata) {
        // Reflection picks the constructor matching (entity information, operations), which
        // SimpleBlockChainRepository declares.
        return getTargetRepositoryViaReflection(metadata,getEntityInformation(metadata.getDomainType()), blockChainOperations);
    }

    @Override
    protected Class<?> getRepositoryBaseClass(RepositoryMetadata metadata) {
        if(isQueryDslRepository(metadata.getRepositoryInterface())){
            //TODO querydsl
            throw new IllegalArgumentException("QueryDsl Support has not been implemented yet.");
        }
        // A Long or Integer ID fails here, a String ID selects SimpleBlockChainRepository, and any
        // other type such as UUID reaches the final else.
        if(Integer.class.isAssignableFrom(metadata.getIdType()) || Long.class.isAssignableFrom(metadata.getIdType()) || Double.class.isAssignableFrom(metadata.getIdType())){
            throw new IllegalArgumentException("Unsupported ID must String type");
        }else if(metadata.getIdType() == String.class){
            return SimpleBlockChainRepository.class;
        }else {
            throw new IllegalArgumentException("Unsupported ID type "+metadata.getIdType());
        }
    }

    private static boolean isQueryDslRepository(Class<?> repositoryInterface) {
        // Needs Querydsl on the classpath and the interface to extend QueryDslPredicateExecutor.
        return QueryDslUtils.QUERY_DSL_PRESENT
                && QueryDslPredicateExecutor.class.isAssignableFrom(repositoryInterface);
    }

    @Override
    protected QueryLookupStrategy getQueryLookupStrategy(QueryLookupStrategy.Key key) {
        // The lookup key is ignored; every query method gets the same strategy.
        return new BlockChainQueryLookupStrategy();
    }

    private class BlockChainQueryLookupStrategy implements QueryLookupStrategy {
        @Override
        public RepositoryQuery resolveQuery(Method method, RepositoryMetadata repositoryMetadata, ProjectionFactory projectionFactory, NamedQueries namedQueries) {
            BlockChainQueryMethod queryMethod = new BlockChainQueryMethod(method, repositoryMetadata, projectionFactory);
            // Each repository query method becomes a BlockChainPartQuery executed through this
            // factory's operations.
            return new BlockChainPartQuery(queryMethod, blockChainOperations);
        }
    }
}
