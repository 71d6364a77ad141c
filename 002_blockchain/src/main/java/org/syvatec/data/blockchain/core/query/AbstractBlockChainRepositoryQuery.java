/*
 * Base for repository queries that keeps the query method and the operations object for
 * subclasses. Spring Data reads the method back through getQueryMethod.
 */
package org.syvatec.data.blockchain.core.query;

import org.syvatec.data.blockchain.core.BlockChainOperations;
import org.springframework.data.repository.query.QueryMethod;
import org.springframework.data.repository.query.RepositoryQuery;

public abstract class AbstractBlockChainRepositoryQuery implements RepositoryQuery {
    protected BlockChainQueryMethod queryMethod;
    /**
     * Subclasses send their commands through this object.
     */
    protected BlockChainOperations blockChainOperations;

    public AbstractBlockChainRepositoryQuery(BlockChainQueryMethod queryMethod,
                                             BlockChainOperations blockChainOperations) {
        this.queryMethod = queryMethod;
        this.blockChainOperations = blockChainOperations;
    }

    @Override
    public QueryMethod getQueryMethod() {
        return queryMethod;
    }
}
